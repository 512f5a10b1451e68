/*
 * Maps one frequently played entry onto the domain FrequentlyPlaying through its builder, passing
 * ids, cover, vip, paid and album-type fields through unchanged.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying;

public class FrequentlyPlayingWrapper implements Convertible<FrequentlyPlaying>{

    public long albumId;
    public long trackId;
    public String title;
    public String coverPath;
    public int length;
    public int breakSecond;
    public int vipType;
    public boolean isPaid;
    public int albumType;

    @Override
    public FrequentlyPlaying convert() {
        // The response title fills the album name, and length fills the duration, with no unit
        // conversion.
        return FrequentlyPlaying.createBuilder()
                .setAlbumId(albumId)
                .setAlbumName(title)
                .setDuration(length)
                .setVipType(vipType)
                .setAlbumType(albumType)
                .setTrackId(trackId)
                .setCoverImageUrl(coverPath)
                .setBreakSecond(breakSecond)
                .setPaid(isPaid)
                .build();
    }
}
