/*
 * Converts the tag filter payload into a TagDetail that holds three lists of TagMetaData: kid,
 * study and album type. The two nested wrappers refer to each other. A filter type holds its
 * values, and a value holds further filter types, so bulkConvert walks the tree until a level has
 * no children. Both wrappers map to the same TagMetaData shape, which is why one model serves both
 * levels.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.search.TagDetail;
import com.ximalaya.ting.kid.domain.model.search.TagMetaData;

import java.util.List;

public class TagDetailWrapper extends BaseWrapper<TagDetailWrapper.Data> implements Convertible<TagDetail> {

    @Override
    public TagDetail convert() {
        // The three lists share one type, so the argument order must match the TagDetail
        // constructor. Swapping two of them would still compile but would mix up the groups.
        return new TagDetail(
                bulkConvert(data.kidMetadatas),
                bulkConvert(data.studyMetadatas),
                bulkConvert(data.metadataAlbumType)
        );
    }

    //筛选值wraper
    private static class TagMetaValWrapper implements Convertible<TagMetaData> {
        /**
         * A filter value. Its metadatas list holds the next level of filter types, which convert
         * recursively.
         */
        int id;
        String name;
        String displayName;
        int displayType;
        List<TagMetaDataWrapper> metadatas;

        @Override
        public TagMetaData convert() {
            return new TagMetaData(
                    id,
                    name,
                    displayName,
                    displayType,
                    bulkConvert(metadatas)
            );
        }
    }

    //筛选类型wrapper
    private static class TagMetaDataWrapper implements Convertible<TagMetaData> {
        /**
         * A filter type. Its metadataValues list holds the selectable values, which are converted
         * before the parent TagMetaData is built.
         */
        int id;
        String name;
        String displayName;
        int displayType;
        List<TagMetaValWrapper> metadataValues;
        @Override
        public TagMetaData convert() {
            return new TagMetaData(
                    id,
                    name,
                    displayName,
                    displayType,
                    bulkConvert(metadataValues)
            );
        }
    }

    /**
     * Each list is a top-level group of filter types for one category of the payload.
     */
    static class Data {
        List<TagMetaDataWrapper> kidMetadatas;

        List<TagMetaDataWrapper> studyMetadatas;

        List<TagMetaDataWrapper> metadataAlbumType;
    }
}
