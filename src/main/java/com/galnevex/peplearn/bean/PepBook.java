/*
 * A textbook entry that adds a checked flag to the inherited book fields and can be cloned or
 * passed through an Android Parcel. Parcelling writes every field as a flat sequence, with the
 * flag first. The protected constructor reads the fields back in that same sequence, and CREATOR
 * hands that constructor to the platform.
 */
package com.galnevex.peplearn.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvalix.frame.diandu.bean.BookList;

public class PepBook extends BookList.TextbooksBean implements Cloneable, Parcelable {
    /**
     * No method here sets it; it takes its value from a parcel or from JSON decoded by Gson, which
     * writes fields reflectively.
     */
    private boolean checked;

    /**
     * Must read fields in exactly the order and with the same types that writeToParcel uses. A
     * field added, removed or moved on one side only shifts every later read and corrupts the
     * object.
     */
    protected PepBook(Parcel parcel) {
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        checked = parcel.readByte() != 0;
        book_id = parcel.readString();
        book_name = parcel.readString();
        book_url = parcel.readString();
        catalog_url = parcel.readString();
        download_url = parcel.readString();
        evaluation_support = parcel.readByte() != 0;
        grade = parcel.readString();
        icon_url = parcel.readString();
        modify_time = parcel.readString();
        preview_url = parcel.readString();
        size = parcel.readDouble();
        term = parcel.readString();
        version = parcel.readString();
        isHeader = parcel.readByte() != 0;
        type = parcel.readString();
        time_consume_sum = parcel.readInt();
        track_count = parcel.readInt();
        powertime = parcel.readString();
        download_state = parcel.readInt();
        heard_num = parcel.readInt();
        heard_time = parcel.readFloat();
        subState = parcel.readInt();
        test_flag = parcel.readByte() != 0;
        hasTest = parcel.readByte() != 0;
        is_practise = parcel.readByte() != 0;
        ex_pages = parcel.readInt();
        titlePages = parcel.readInt();
        titlePrefix = parcel.readString();
        titleOffset = parcel.readInt();
        subject_id = parcel.readString();
        total_words = parcel.readInt();
    }

    public static final Creator<PepBook> CREATOR = new Creator<PepBook>() {
        @Override
        public PepBook createFromParcel(Parcel in) {
            return new PepBook(in);
        }

        @Override
        public PepBook[] newArray(int size) {
            return new PepBook[size];
        }
    };

    /**
     * Returns the copy made by super.clone, or null if that throws CloneNotSupportedException,
     * which is only logged.
     */
    @Override
    public PepBook clone() {
        PepBook clone = null;
        try {
            clone = (PepBook) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public String getBookId() {
        return book_id;
    }

    public String getBookName() {
        return book_name;
    }

    public String getIconUrl() {
        return icon_url;
    }

    /**
     * Overrides the inherited getter and returns the grade field as stored.
     */
    @Override
    public String getGrade() {
        return grade;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; the write order here is the order the parcel constructor
     * reads by.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(book_id);
        dest.writeString(book_name);
        dest.writeString(book_url);
        dest.writeString(catalog_url);
        dest.writeString(download_url);
        dest.writeByte((byte) (evaluation_support ? 1 : 0));
        dest.writeString(grade);
        dest.writeString(icon_url);
        dest.writeString(modify_time);
        dest.writeString(preview_url);
        dest.writeDouble(size);
        dest.writeString(term);
        dest.writeString(version);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(time_consume_sum);
        dest.writeInt(track_count);
        dest.writeString(powertime);
        dest.writeInt(download_state);
        dest.writeInt(heard_num);
        dest.writeFloat(heard_time);
        dest.writeInt(subState);
        dest.writeByte((byte) (test_flag ? 1 : 0));
        dest.writeByte((byte) (hasTest ? 1 : 0));
        dest.writeByte((byte) (is_practise ? 1 : 0));
        dest.writeInt(ex_pages);
        dest.writeInt(titlePages);
        dest.writeString(titlePrefix);
        dest.writeInt(titleOffset);
        dest.writeString(subject_id);
        dest.writeInt(total_words);
    }
}
