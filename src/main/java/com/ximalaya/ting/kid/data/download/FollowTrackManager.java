/*
 * Keeps follow-track records in a greenDAO table from a database chosen per account and child, and
 * runs all reads and writes on one background thread. insert, updateUploadId, delete and
 * loadFollowTracks are queued on a single-thread executor, so they run in submission order and a
 * load sees earlier writes. Loaded rows are converted to FollowTrack and posted to the main
 * thread, where each registered DbFollowListener receives the list. release drops pending
 * deliveries and listeners and stops the executor from accepting new tasks.
 */
package com.ximalaya.ting.kid.data.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ximalaya.ting.kid.data.database.DatabaseHelper;
import com.ximalaya.ting.kid.data.database.greendao.FollowTrackMDao;
import com.ximalaya.ting.kid.data.database.model.FollowTrackM;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.domain.service.listener.DbFollowListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FollowTrackManager {
    private FollowTrackMDao dao;

    private List<DbFollowListener> listeners;

    /**
     * Bound to the main looper so listener callbacks run on the UI thread. Only messages with what
     * 0 carry load results.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                List<FollowTrack> list = (List<FollowTrack>) msg.obj;
                // Iterates over a copy, so a listener may add or remove listeners during its
                // callback without a ConcurrentModificationException.
                for (DbFollowListener listener : new ArrayList<>(listeners)) {
                    listener.queryFollows(list);
                }
            }
        }
    };

    private ExecutorService executor;

    public FollowTrackManager(Context context, Account account, Child child) {
        DatabaseHelper helper = DatabaseHelper.obtain(context, account, child);
        dao = helper.getDaoSession().getFollowTrackMDao();
        // One worker thread runs tasks one at a time in order. For example, insert followed by
        // updateUploadId for the same track finds the newly inserted row.
        executor = Executors.newSingleThreadExecutor();
        listeners = new ArrayList<>();
    }

    public void insert(final FollowTrack track) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                dao.insert(FollowTrackM.from(track));
            }
        });
    }

    public void updateUploadId(final FollowTrack track) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                long recordId = track.getSetRecordId();
                long createTime = track.getCreateTime();

                // Rows are matched on the pair of record id and create time. If several rows
                // match, greenDAO's unique() throws and the task ends without updating anything.
                FollowTrackM followTrackM = dao.queryBuilder()
                    .where(FollowTrackMDao.Properties.RecordId.eq(recordId),
                        FollowTrackMDao.Properties.CreateTime.eq(createTime))
                    .unique();

                // When no stored row has this pair, nothing is updated and the caller is not told.
                if (followTrackM != null) {
                    followTrackM.setUploadId(track.getUploadId());

                    dao.update(followTrackM);
                }
            }
        });
    }

    public void delete(final FollowTrack track) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                long recordId = track.getSetRecordId();
                long createTime = track.getCreateTime();

                // Uses the same key lookup as updateUploadId; a track with no stored row is
                // ignored.
                FollowTrackM followTrackM = dao.queryBuilder()
                    .where(FollowTrackMDao.Properties.RecordId.eq(recordId),
                        FollowTrackMDao.Properties.CreateTime.eq(createTime))
                    .unique();

                if (followTrackM != null) {
                    dao.delete(followTrackM);

                }
            }
        });
    }

    public void loadFollowTracks() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                List<FollowTrackM> list = dao.loadAll();
                List<FollowTrack> followTracks = new ArrayList<>();
                for (FollowTrackM m : list) {
                    followTracks.add(m.convert());
                }
                // Message.obtain reuses a pooled message. what 0 is the value handleMessage checks
                // for.
                Message message = Message.obtain();
                message.obj = followTracks;
                message.what = 0;
                mainHandler.sendMessage(message);
            }
        });
    }

    public void addListener(DbFollowListener listener) {
        // Adding the same listener twice has no effect, so each listener gets one callback per
        // load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DbFollowListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        // Pending deliveries are dropped first. A load still running on the executor may post
        // after this, and its list then reaches only listeners added after release.
        mainHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        // shutdown lets queued tasks finish but rejects new submissions, so later calls to insert
        // or load throw RejectedExecutionException.
        executor.shutdown();
    }
}
