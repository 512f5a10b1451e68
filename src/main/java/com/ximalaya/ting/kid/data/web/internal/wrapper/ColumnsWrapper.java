package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Column;

import java.util.List;

/**
 * The columns (categories) of an age group; each maps one-to-one onto a Column.
 */
public class ColumnsWrapper extends BaseWrapper<ColumnsWrapper.Data> {

    public static class Data {
        public List<CategoryWrapper> categoryList;
    }

    public static class CategoryWrapper implements Convertible<Column> {
        public long categoryId;
        public String categoryName;

        @Override
        public Column convert() {
            return new Column(categoryId, categoryName);
        }
    }
}
