/*
 * Wraps a product response whose data may carry an album detail, a course detail or both. It
 * converts that data to a ProductDetail carrying a type code.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.ProductDetail;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;

public class ProductWrapper extends BaseWrapper<ProductWrapper.Data> {

    public static class Data implements Convertible<ProductDetail> {
        public AlbumDetailWrapper albumDetail;
        public CourseDetail courseDetail;
        public int type;

        @Override
        public ProductDetail convert() {
            ProductDetail product = new ProductDetail();
            // Each part is set only when present, so an absent part is left as ProductDetail holds
            // it. The album is converted, while the course is already a domain object.
            if (albumDetail != null) {
                product.setAlbumDetail(albumDetail.convert());
            }
            if (courseDetail != null) {
                product.setCourseDetail(courseDetail);
            }
            product.setType(type);
            return product;
        }
    }
}
