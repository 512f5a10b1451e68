/*
 * Converts a subscribed album record into a domain Subscription through its builder, turning
 * integer flags into booleans along the way.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;

public class SubscriptionWrapper implements Convertible<Subscription> {

    public long albumId;
    public long albumUid;
    public String title;
    public String coverPath;
    public String shortIntro;
    public String richIntro;
    public int isFinished;
    public int status;
    public long lastTrackUpAt;
    public String lastUpTrackTitle;
    public boolean isPaid;
    public int vipType;

    @Override
    public Subscription convert() {
        // Only the value 1 counts as true. An isFinished of 1 marks the album finished and a
        // status of 1 marks it on shelf; 0 or any other number gives false. albumUid and both
        // intros pass through unchanged.
        return Subscription.createBuilder()
                .setAlbumId(albumId)
                .setAlbumUid(albumUid)
                .setAlbumName(title)
                .setCoverImageUrl(coverPath)
                .setIsFinished(isFinished == 1)
                .setPaid(isPaid)
                .setLastUpdateTime(lastTrackUpAt)
                .setLastUpdateTrackName(lastUpTrackTitle)
                .setShortIntro(shortIntro)
                .setRichIntro(richIntro)
                .setIsOnShelf(status == 1)
                .setVipType(vipType)
                .build();
    }

}
