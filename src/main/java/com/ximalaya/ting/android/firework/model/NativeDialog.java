package com.ximalaya.ting.android.firework.model;

/**
 * A dialog of the app itself that the firework rules may switch off or put under frequency
 * control. nativeId identifies it; dialogId is its name, dialogClass the dialog's key.
 */
public class NativeDialog {
    public String nativeId;
    public String pageKey;
    public String dialogId;
    public String title;
    public String dialogClass;
    /**
     * Off blocks the dialog. A dialog the server has no switch for is on.
     */
    public boolean on = true;
    public boolean inFrequency;

    public NativeDialog(String nativeId) {
        this.nativeId = nativeId;
    }

    public NativeDialog(String nativeId, String pageKey, String dialogId, String title, String dialogClass) {
        this.nativeId = nativeId;
        this.pageKey = pageKey;
        this.dialogId = dialogId;
        this.title = title;
        this.dialogClass = dialogClass;
    }

    public boolean isOn() {
        return on;
    }

    public boolean isInFrequency() {
        return inFrequency;
    }

    public void setInFrequency(boolean inFrequency) {
        this.inFrequency = inFrequency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NativeDialog)) {
            return false;
        }
        NativeDialog other = (NativeDialog) o;
        return nativeId != null ? nativeId.equals(other.nativeId) : other.nativeId == null;
    }

    @Override
    public int hashCode() {
        return nativeId != null ? nativeId.hashCode() : 0;
    }
}
