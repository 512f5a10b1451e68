/*
 * Nests the card list as result, then page, then list, below the fields inherited from BaseResult.
 * Any level may be null, so callers check result and page before reading list.
 */
package com.jaltalor.platform.http.bean.dynamicpage;

import com.jaltalor.platform.http.bean.BaseResult;

import java.util.List;

/**
 * 动态卡片接口返回数据实体
 */

public class ChannelCardPage extends BaseResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public class Result{
        private Page page;

        public Page getPage() {
            return page;
        }
    }

    public class Page{
        private int count;
        private int pageNo;
        private int pageSize;
        private int totalPage;
        private List<CardBean> list;

        public List<CardBean> getList() {
            return list;
        }
    }
}
