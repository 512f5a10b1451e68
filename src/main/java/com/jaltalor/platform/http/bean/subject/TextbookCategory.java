/*
 * Textbook category tree: result is a list of categories, each with an id, a title and a list of
 * TagList filters. TagList, a name with several string values, is Parcelable so it can be handed
 * between Android components. Its Parcel constructor is the only constructor declared.
 */
package com.jaltalor.platform.http.bean.subject;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltalor.platform.http.bean.BaseResult;

import java.util.List;

public class TextbookCategory extends BaseResult {

    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public class Result {
        private String id;
        private int sort;
        private String title;
        private List<TagList> tagList;

        public String getId() {
            return id;
        }

        public List<TagList> getTagList() {
            return tagList;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Declared static, unlike Result, so the static CREATOR can build it without an enclosing
     * instance.
     */
    public static class TagList implements Parcelable {
        private String name;
        private String[] value;

        protected TagList(Parcel in) {
            name = in.readString();
            // createStringArray restores the array written by writeStringArray in the same order;
            // the read order must match writeToParcel.
            value = in.createStringArray();
        }

        public String getName() {
            return name;
        }

        public String[] getValue() {
            return value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeStringArray(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TagList> CREATOR = new Creator<TagList>() {
            @Override
            public TagList createFromParcel(Parcel in) {
                return new TagList(in);
            }

            @Override
            public TagList[] newArray(int size) {
                return new TagList[size];
            }
        };
    }
}
