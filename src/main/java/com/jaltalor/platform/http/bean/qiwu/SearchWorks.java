/*
 * Paged work search result; each Works entry exposes an id, name and cover drawn from its
 * aipioneerUsername, workName and image fields.
 */
package com.jaltalor.platform.http.bean.qiwu;

import java.util.List;

/**
 * 作品搜索结果
 */
public class SearchWorks {

    private List<Works> works;

    /**
     * The paging numbers come with the result but have no getters here.
     */
    private int page;
    private int pageSize;
    private int pageCount;

    public List<Works> getWorks() {
        return works;
    }

    public class Works {

        /** 作品作者名字 */
        private String authorName;

        /** 作品名称 */
        private String workName;

        private int hot;

        private boolean free;

        /** 作品封面url */
        private String image;

        /** 作品介绍 */
        private String tip;

        private String aipioneerUsername;

        /** The work is identified by its aipioneer user name. */
        public String getId() {
            return aipioneerUsername;
        }

        public String getName() {
            return workName;
        }

        /**
         * The cover maps to the image URL field.
         */
        public String getCover() {
            return image;
        }
    }
}
