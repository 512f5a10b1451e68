/*
 * Stores reading progress for one picture book as a flat row of book id, marked page index,
 * completion flag and occurrence time. from keeps only the numeric id of the record's ResId.
 * convert rebuilds a ResId with the picture-book resource type.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.record.PictureBookRecord;

public class PictureBookRecordEntity implements Convertible<PictureBookRecord> {
    /**
     * Book id
     */
    private long bookId;

    /**
     * Mark page index
     */
    private int pageIndex;

    /**
     * Is read complete.
     */
    private boolean isComplete;

    private long occurTime;

    public PictureBookRecordEntity(long bookId, int pageIndex, boolean isComplete, long occurTime) {
        this.bookId = bookId;
        this.pageIndex = pageIndex;
        this.isComplete = isComplete;
        this.occurTime = occurTime;
    }

    public PictureBookRecordEntity() {
    }

    public static PictureBookRecordEntity from(PictureBookRecord record) {
        PictureBookRecordEntity entity = new PictureBookRecordEntity();
        // Only the id of the ResId is kept, so a record whose ResId has another type converts back
        // as a picture-book ResId with the same id.
        entity.setBookId(record.getResId().getId());
        entity.setPageIndex(record.getPageIndex());
        entity.setIsComplete(record.isComplete());
        entity.setOccurTime(record.getOccurTime());
        return entity;
    }

    public long getBookId() {
        return this.bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean getIsComplete() {
        return this.isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public long getOccurTime() {
        return this.occurTime;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    @Override
    public PictureBookRecord convert() {
        // Rebuilds the record through its constructor; for example, book 7 at page 3, not
        // complete, gives a picture-book ResId of 7 with page index 3 and completion false.
        return new PictureBookRecord(new ResId(ResId.RES_TYPE_PICTURE_BOOK, bookId), pageIndex, isComplete, occurTime);
    }
}
