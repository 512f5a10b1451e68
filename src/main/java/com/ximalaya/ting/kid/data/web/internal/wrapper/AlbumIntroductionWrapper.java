package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.album.AlbumIntroduction;

import java.util.List;

/**
 * Rich-text introduction of an album, one entry per section.
 */
public class AlbumIntroductionWrapper extends BaseWrapper<AlbumIntroductionWrapper.Data> {

    public static class Data {
        public List<TextPictureWrapper> textPictures;
    }

    /**
     * One section; content is HTML and passes through unchanged.
     */
    public static class TextPictureWrapper implements Convertible<AlbumIntroduction.Section> {
        public String content;

        @Override
        public AlbumIntroduction.Section convert() {
            return new AlbumIntroduction.Section(content);
        }
    }
}
