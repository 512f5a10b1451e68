/*
 * A grade with an id, a name and its books. It can be built empty by the no-argument constructor
 * for JSON decoding, or passed through an Android Parcel, with fields written and read in the same
 * order.
 */
package com.galnevex.peplearn.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PepGrade implements Parcelable {
    private int gradeId;
    private String gradeName;
    private List<PepBook> books;

    public PepGrade() {
    }

    public String getGradeName() {
        return gradeName;
    }

    public List<PepBook> getBooks() {
        return books;
    }

    public int getGradeId() {
        return gradeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gradeId);
        dest.writeString(gradeName);
        dest.writeList(books);
    }

    protected PepGrade(Parcel in) {
        gradeId = in.readInt();
        gradeName = in.readString();
        // After unparcelling, books is never null, and the class loader lets the platform rebuild
        // each item as a PepBook.
        books = new ArrayList<>();
        in.readList(books, PepBook.class.getClassLoader());
    }

    public static final Creator<PepGrade> CREATOR = new Creator<PepGrade>() {
        @Override
        public PepGrade createFromParcel(Parcel in) {
            return new PepGrade(in);
        }

        @Override
        public PepGrade[] newArray(int size) {
            return new PepGrade[size];
        }
    };
}
