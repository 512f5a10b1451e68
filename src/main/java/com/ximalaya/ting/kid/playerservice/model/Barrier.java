/*
 * Describes one hold on playback: a type string, whether the hold is breakable, whether playback
 * resumes on break, a resume ttl and a resume-before time. Instances come from Builder, which
 * passes type and ttl through Checks, or from a parcel. Only resumeBefore can change after
 * construction. Equality and hash code use the type alone, so two barriers of the same type with
 * different flags count as the same in sets, maps and list lookups.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.baseutils.Checks;

public class Barrier implements Parcelable {

    /**
     * The four known type names; Builder.setType does not check values against this array.
     */
    public static final String[] barrierTypes = new String[]{
            "BARRIER_PHONE_CALL",
            "BARRIER_AUDIO_FOCUS_LOSS",
            "BARRIER_AUDIO_FOCUS_LOSS_TRANSIENT",
            "BARRIER_HEADSET_EVENT"
    };

    private String type;
    private boolean breakable;
    private boolean resumeOnBreak;
    private int resumeTtl;
    /**
     * Set after construction through setResumeBefore, or read from a parcel; the builder leaves it
     * 0.
     */
    private long resumeBefore;

    public static Builder builder() {
        return new Builder();
    }

    public long getResumeBefore() {
        return resumeBefore;
    }

    public int getResumeTtl() {
        return resumeTtl;
    }

    public String getType() {
        return type;
    }

    public boolean isBreakable() {
        return breakable;
    }

    public boolean isResumeOnBreak() {
        return resumeOnBreak;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Barrier)) {
            return false;
        }
        // Flags, ttl and resumeBefore are ignored, which keeps this consistent with hashCode.
        return type.equals(((Barrier) obj).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    /**
     * Returns this so the call can chain after build(), as in
     * builder().setType(t).build().setResumeBefore(x).
     */
    public Barrier setResumeBefore(long resumeBefore) {
        this.resumeBefore = resumeBefore;
        return this;
    }

    @Override
    public String toString() {
        return "Barrier{" +
                "type='" + type + '\'' +
                ", isBreakable=" + breakable +
                ", resumeOnBreak=" + resumeOnBreak +
                ", resumeTtl=" + resumeTtl +
                ", resumeBefore=" + resumeBefore +

                '}';
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: type, two flag bytes, the ttl
     * int, then the resumeBefore long.
     */
    protected Barrier(Parcel in) {
        type = in.readString();
        breakable = in.readByte() != 0;
        resumeOnBreak = in.readByte() != 0;
        resumeTtl = in.readInt();
        resumeBefore = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeByte((byte) (breakable ? 1 : 0));
        out.writeByte((byte) (resumeOnBreak ? 1 : 0));
        out.writeInt(resumeTtl);
        out.writeLong(resumeBefore);
    }

    public static final Creator<Barrier> CREATOR = new Creator<Barrier>() {
        @Override
        public Barrier createFromParcel(Parcel in) {
            return new Barrier(in);
        }

        @Override
        public Barrier[] newArray(int size) {
            return new Barrier[size];
        }
    };

    /**
     * Validates before copying; resumeBefore is not part of the builder and stays 0.
     */
    private Barrier(Builder builder) {
        Checks.checkNotEmpty(builder.type);
        Checks.checkNotNegative(builder.resumeTtl);

        type = builder.type;
        breakable = builder.breakable;
        resumeOnBreak = builder.resumeOnBreak;
        resumeTtl = builder.resumeTtl;
    }

    public final static class Builder {
        private String type;
        /**
         * Defaults are breakable, no resume on break and ttl 0, so a bare
         * builder().setType(t).build() yields exactly those values.
         */
        private boolean breakable = true;
        private boolean resumeOnBreak = false;
        private int resumeTtl = 0;

        public Barrier build() {
            return new Barrier(this);
        }

        public Builder setBreakable(boolean breakable) {
            this.breakable = breakable;
            return this;
        }

        public Builder setResumeOnBreak(boolean resumeOnBreak) {
            this.resumeOnBreak = resumeOnBreak;
            return this;
        }

        public Builder setResumeTtl(int resumeTtl) {
            this.resumeTtl = resumeTtl;
            return this;
        }

        public Builder setType(String barrierType) {
            this.type = barrierType;
            return this;
        }

        private Builder() {
        }
    }
}
