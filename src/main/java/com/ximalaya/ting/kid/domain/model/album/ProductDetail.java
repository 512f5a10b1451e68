/*
 * Holds a product's detail: type carries one of the TYPE_ codes, and the two detail fields hold
 * album or course data. Nothing here ties type to which field is set, so either getter may return
 * null.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.course.CourseDetail;

public class ProductDetail {

    /**
     * Codes for type. A new instance starts with type 0, which equals TYPE_ALBUM.
     */
    public static final int TYPE_ALBUM         = 0;
    public static final int TYPE_READ_ALBUM    = 1;
    public static final int TYPE_PICTURE_BOOK  = 2;
    public static final int TYPE_COURSE        = 3;
    public static final int TYPE_CLASS         = 4;

    private int type;
    private AlbumDetail albumDetail;
    private CourseDetail courseDetail;

    public AlbumDetail getAlbumDetail() {
        return albumDetail;
    }

    public CourseDetail getCourseDetail() {
        return courseDetail;
    }

    public int getType() {
        return type;
    }

    public void setAlbumDetail(AlbumDetail albumDetail) {
        this.albumDetail = albumDetail;
    }

    public void setCourseDetail(CourseDetail courseDetail) {
        this.courseDetail = courseDetail;
    }

    public void setType(int type) {
        this.type = type;
    }
}
