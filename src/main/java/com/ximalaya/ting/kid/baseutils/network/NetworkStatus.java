package com.ximalaya.ting.kid.baseutils.network;

/**
 * Immutable snapshot. The operator stays null unless set explicitly, and NetworkMonitor sets it
 * only for MOBILE.
 */
public class NetworkStatus {
    public final NetworkType2 type;
    public final Operator operator;

    public NetworkStatus(NetworkType2 type, Operator operator) {
        this.type = type;
        this.operator = operator;
    }

    /**
     * Leaves operator null.
     */
    public NetworkStatus(NetworkType2 type) {
        this(type, null);
    }

    public boolean isNone() {
        return type == NetworkType2.NONE;
    }

    public boolean isMobile() {
        return type == NetworkType2.MOBILE;
    }

    public boolean isWifi() {
        return type == NetworkType2.WIFI;
    }

    @Override
    public String toString() {
        return "Network{" +
                "type=" + type +
                ", operator=" + operator +
                '}';
    }

    public enum NetworkType2 {
        NONE, MOBILE, WIFI
    }

    public enum Operator {
        CMCC, UNICOM, TELECOM, OTHER
    }
}
