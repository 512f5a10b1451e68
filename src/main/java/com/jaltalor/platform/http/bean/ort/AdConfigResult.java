/*
 * Holds a list of AdConfig entries under data, beside the header fields inherited from
 * ORTBaseResult; neither the list nor the entry fields have getters here.
 */
package com.jaltalor.platform.http.bean.ort;

import java.util.List;

/**
 * 广告信息
 */

public class AdConfigResult extends ORTBaseResult {

    private List<AdConfig> data;

    public static class AdConfig {
        private int id;
        private int sortId;
        private String linkUrl;
        private String pictureUrl;
        private int linkType;
        private Object title;
        private Object typeId;
    }
}
