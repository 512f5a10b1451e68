/*
 * Holds a shared item's fields and flattens them into one "##"-separated string, starting with
 * "1", with id and createTime in hex.
 */
package com.ximalaya.ting.kid.share;

public class ShareRecord {

    public long id;
    public  String name;
    public String description;
    public long createTime;
    public String url;
    public String imageUrl;
    public String thumbUrl;
    public String shareUrl;


    /**
     * Example: id 255 and createTime 16 appear as "ff" and "10". Null fields appear as "null", and
     * a "##" inside a field is not escaped.
     */
    public String toShareString() {
        String s = "1##"
                + Long.toHexString(id) + "##"
                + name + "##"
                + description + "##"
                + Long.toHexString(createTime) + "##"
                + url + "##"
                + imageUrl + "##"
                + thumbUrl + "##"
                + shareUrl;
        return s;
    }

}
