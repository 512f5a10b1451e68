package com.jaltalor.platform.http.bean.qiwu;

import java.util.List;

/**
 * 作品搜索结果
 */
public class SearchWorks {

    /**
     * No accessors are declared, so these fields can only be read reflectively.
     */
    private List<Works> works;

    private int page;
    private int pageSize;
    private int pageCount;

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
    }
}
