/*
 * Category listing for subjects: result holds a Page of SubjectCategory items, with page number
 * and total pages for paging, plus a single entity. SubjectCategory extends Select, so each item
 * also inherits Select's members.
 */
package com.jaltalor.platform.http.bean.subject;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.platform.http.bean.Select;

import java.util.List;

public class GetSubjectCategory extends BaseResult {

    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * A result may hold a page list, a single entity, or both; nothing here forces one shape.
     */
    public class Result {
        private Page page;
        private SubjectCategory entity;

        public SubjectCategory getEntity() {
            return entity;
        }

        public Page getPage() {
            return page;
        }
    }

    /**
     * Exposes the list together with pageNo and totalPage for paging; count and pageSize have no
     * getters.
     */
    public class Page {
        private int count;
        private int pageNo;
        private int pageSize;
        private int totalPage;
        private List<SubjectCategory> list;

        public List<SubjectCategory> getList() {
            return list;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getTotalPage() {
            return totalPage;
        }
    }

    /**
     * Only id, name and type are readable; the image, author and status fields are carried but
     * have no getters.
     */
    public class SubjectCategory extends Select {
        private String id;
        private String originSupplierId;
        private String name;
        private String description;
        private int styleId;
        private int type;
        private String categoryId;
        private String authorImgId;
        private String authorImgPath;
        private String authorName;
        private String backgroundId;
        private String backgroundPath;
        private String detailImgId;
        private String detailImgPath;
        private String imgId;
        private String imgUrl;
        private String status;
        private String language;
        private int isReward;
        private int isShare;
        private String sort;
        private String playCount;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }
}
