/*
 * Base for media sources that turn a media item into playable data sources. getDataSources calls
 * the subclass's startLoad, then blocks on a one-count latch until onSuccess or onError fills a
 * single result slot. onError also translates failures into the player's exception types.
 * checkCopyright lets subclasses stop a load early. Subclasses also supply the MediaSource that
 * lists their items.
 */
package com.ximalaya.ting.kid.xmplayeradapter.mediasource;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.service.CopyrightService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.exception.CopyrightException;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaSource;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlaybackHelper;
import com.ximalaya.ting.kid.xmplayeradapter.exception.DecodeException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.DrmException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.NetworkException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.RetryableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SkippableException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.SourceException;
import com.ximalaya.ting.kid.xmplayeradapter.exception.UnsupportedFormatException;

import java.util.concurrent.CountDownLatch;

public abstract class BaseMediaSource<M extends Media> {

    /**
     * Uses the base class name, so every subclass logs under the same tag.
     */
    protected final String logTag = BaseMediaSource.class.getSimpleName();

    protected void checkCopyright(ServiceLocator services, ResId resId) throws CopyrightException {
        CopyrightService.CheckResult result = services.getCopyrightService().hasCopyright(resId);
        if (!result.getHasCopyright()) {
            throw CopyrightException.forType(result.getCheckLevel());
        }
    }

    /**
     * Precondition for subclasses: every path of startLoad must end in exactly one onSuccess or
     * onError, or this call waits forever. The slot holds a DataSources on success and a Throwable
     * on failure, and a stored error goes through mapError once more before being thrown.
     */
    public DataSources getDataSources(M media) throws Throwable {
        final Object[] results = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        startLoad(media, latch, results);
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }
        if (results[0] instanceof Throwable) {
            throw PlaybackHelper.mapError((Throwable) results[0]);
        }
        return (DataSources) results[0];
    }

    protected abstract void startLoad(M media, CountDownLatch latch, final Object[] results);

    public abstract MediaSource getMediaSource(M media);

    protected void onError(Throwable e, CountDownLatch latch, Object[] results) {
        Throwable throwable = PlaybackHelper.mapError(e);
        if (throwable instanceof SourceException) {
            results[0] = throwable;
        } else if (throwable instanceof PayloadException) {
            if (((PayloadException) throwable).getCode() == 2) {
                results[0] = new NetworkException();
            } else {
                results[0] = new UnsupportedFormatException();
            }
        } else if (throwable instanceof ResponseException) {
            results[0] = new DrmException();
        } else if (throwable instanceof SkippableException) {
            results[0] = throwable;
        } else if (throwable instanceof RetryableException) {
            results[0] = throwable;
        } else if (throwable instanceof CopyrightException) {
            results[0] = throwable;
        } else {
            results[0] = new DecodeException();
        }
        latch.countDown();
    }

    protected void onSuccess(DataSources dataSources, CountDownLatch latch, Object[] results) {
        results[0] = dataSources;
        latch.countDown();
    }
}
