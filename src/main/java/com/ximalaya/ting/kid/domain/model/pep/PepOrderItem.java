/*
 * Describes one purchasable item with its content id, name, type, availability, duration in days,
 * the books it bundles and its price. Nested BookId and Price hold the bundled book ids and the
 * raw amounts.
 */
package com.ximalaya.ting.kid.domain.model.pep;

import java.util.List;

public class PepOrderItem {

    /**
     * Equals the default of type, so an item whose type was never set reads as this kind.
     */
    public static final int ONE_VOLUME_WORK = 0;

    private List<BookId> comboBooks;

    private long contentId;

    private int type;

    private String contentName;

    /**
     * 是否上架
     */
    private boolean available;

    /**
     * 时长（单位天）
     */
    private long durationDays;
    private Price price;

    public List<BookId> getComboBooks() {
        return comboBooks;
    }

    public long getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public long getDurationDays() {
        return durationDays;
    }

    public Price getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }

    public static class BookId {

        long bookId;

        public long getBookId() {
            return bookId;
        }
    }

    /**
     * Raw amounts are longs in hundredths; getPrice and getVipPrice divide by 100, e.g. 2500 gives
     * 25.0, while getRmbPrice and getVipRmbPrice return the raw numbers.
     */
    public static class Price {
        private long rmbPrice;
        private long vipRmbPrice;

        public float getPrice() {
            return rmbPrice / 100F;
        }

        public float getVipPrice() {
            return vipRmbPrice / 100F;
        }

        public long getRmbPrice() {
            return rmbPrice;
        }

        public long getVipRmbPrice() {
            return vipRmbPrice;
        }
    }
}
