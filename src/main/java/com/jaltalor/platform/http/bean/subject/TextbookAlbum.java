/*
 * Textbook album page: result holds a total count and a list of Data items. Each item points to an
 * album by albumOriginId and carries a name, image and type.
 */
package com.jaltalor.platform.http.bean.subject;

import com.jaltalor.platform.http.bean.BaseResult;

import java.util.List;

/**
 * 教材专辑
 */
public class TextbookAlbum extends BaseResult {

    private Result result;

    public Result getResult() {
        return result;
    }

    public class Result {
        /**
         * Only totalCount and the list are exposed; pageNo and pageSize have no getters.
         */
        private int totalCount;
        private int pageNo;
        private int pageSize;
        private List<Data> data;

        public List<Data> getData() {
            return data;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    public class Data {
        private String name;
        private String imgUrl;
        private String originSupplierId;
        private String albumOriginId; //专辑ID
        private String sort;
        private int isPaid;//1、2、3 为付费，2、3 为 VIP
        private String categoryId;
        private String tags;
        private int type;

        public String getAlbumOriginId() {
            return albumOriginId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /**
         * Same paid rule as subject albums: codes 1 to 3 are paid, and 2 and 3 are also VIP. For
         * example, isPaid 2 makes both true, while 0 makes both false.
         */
        public boolean isPaid() {
            return isPaid == 1 || isPaid == 2 || isPaid == 3;
        }

        public boolean isVip() {
            return isPaid == 2 || isPaid == 3;
        }
    }
}
