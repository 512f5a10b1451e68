/*
 * Holds one network type and carrier pair, fixed once built. NetworkMonitor sets the operator only
 * for MOBILE and leaves it null otherwise.
 */
package com.ximalaya.ting.kid.baseutils.network;

public class NetworkStatus {
    public final NetworkType type;
    public final Operator operator;

    public NetworkStatus(NetworkType type, Operator operator) {
        this.type = type;
        this.operator = operator;
    }

    /**
     * Leaves operator null, as used for the initial NONE status.
     */
    public NetworkStatus(NetworkType type) {
        this(type, null);
    }

    public boolean isNone() {
        return type == NetworkType.NONE;
    }

    public boolean isMobile() {
        return type == NetworkType.MOBILE;
    }

    public boolean isWifi() {
        return type == NetworkType.WIFI;
    }

    @Override
    public String toString() {
        // A null operator prints as null.
        return "Network{" +
                "type=" + type +
                ", operator=" + operator +
                '}';
    }

    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    public enum Operator {
        CMCC, UNICOM, TELECOM, OTHER
    }
}
