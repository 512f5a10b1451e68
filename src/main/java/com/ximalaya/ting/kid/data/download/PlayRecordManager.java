/*
 * Keeps a local database of play records for one account and child in step with a server, with all
 * database work done on one handler thread. The public methods only wrap their arguments in a
 * Message and post it to PlayRecordHandler. The exception is getLocalRecords, which reads the
 * table on the caller's thread. The handler adds, replaces, deletes or clears rows and answers
 * queries through callbacks. After each change it posts NOTIFY_MSG, so the registered listener
 * gets the full list sorted newest first. Added and deleted records are also posted to the server,
 * and a refresh pulls the server's full history and replaces the table with it.
 */
package com.ximalaya.ting.kid.data.download;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.QuitSafeHandler;
import com.ximalaya.ting.kid.data.database.DatabaseHelper;
import com.ximalaya.ting.kid.data.database.greendao.PlayRecordMDao;
import com.ximalaya.ting.kid.data.database.model.PlayRecordM;
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BriefRecordsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BulkPlayRecord;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PlayRecordWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.PlayRecordsWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.account.ResponseWrapper;
import com.ximalaya.ting.kid.domain.exception.response.ResponseCodeException;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class PlayRecordManager {

    private static final String TAG = "g";

    private Account account;
    private Child child;
    private DatabaseHelper databaseHelper;
    private PlayRecordListener listener;
    private WebUrlProvider urlProvider;
    private WebServiceClient recordService;
    private PlayRecordMDao recordDao;
    private QuitSafeHandler handler;

    /**
     * Message what codes. Each is distinct so processMessage can tell requests apart, and
     * refresh() uses REFRESH_MSG to drop pending duplicates.
     */
    private static final int QUIT_MSG = 0x6660;
    private static final int ADD_RECORDS = 0x6661;
    private static final int RELEASE_MSG = 0x6665;
    private static final int REFRESH_MSG = 0x6666;
    private static final int NOTIFY_MSG = 0x6664;
    private static final int REPLACE_MSG = 0x6662;
    private static final int DELETE_MSG = 0x6663;
    private static final int GET_BY_ID_MSG = 0x6667;
    private static final int CLEAR_MSG = 0x6668;
    private static final int GET_LATEST_MSG = 0x6669;

    /**
     * Orders records newest first by endTime, with null entries placed before all non-null ones.
     * Example: endTimes 100, 300, 200 sort to 300, 200, 100, because compare returns 1 whenever o2
     * ended later, which puts o2 ahead.
     */
    private Comparator<PlayRecord> timeComparator = new Comparator<PlayRecord>() {

        @Override
        public int compare(PlayRecord o1, PlayRecord o2) {

            if (o1 == null && o2 == null) {
                return 0;
            }

            if (o1 == null) {
                return -1;
            }

            if (o2 == null) {
                return 1;
            }

            if (o2.endTime > o1.endTime) {
                return 1;
            } else if (o2.endTime < o1.endTime) {
                return -1;
            } else {
                return 0;
            }
        }
    };


    /**
     * The database helper is obtained for the given account and child, so the table this class
     * reads and writes belongs to that pair. A first REFRESH_MSG is queued only when both are
     * non-null, since fetchRemoteRecords dereferences both.
     */
    public PlayRecordManager(WebServiceClient recordService,
                             WebUrlProvider urlProvider,
                             Context context,
                             Looper looper,
                             Account uninitAccount,
                             Child uninitChild) {

        this.recordService = recordService;
        this.urlProvider = urlProvider;
        this.account = uninitAccount;
        this.child = uninitChild;
        databaseHelper = DatabaseHelper.obtain(context, uninitAccount, uninitChild);
        recordDao = databaseHelper.getDaoSession().getPlayRecordMDao();
        handler = new PlayRecordHandler(looper);

        if (uninitAccount != null && uninitChild != null) {
            sendMessage(REFRESH_MSG, null);
        }
    }

    /**
     * Posts the full fields of the given records to the merge endpoint. It is skipped when there
     * is no account, no child or no records. A response with ret 0 triggers another listener
     * notification. Any other ret becomes a ResponseCodeException passed to bulkUploadCallback,
     * which only logs it.
     */
    private void uploadBulkRecords(List<PlayRecord> records) {

        if(account == null || child == null) {
            return ;
        }

        if(records == null || records.size() == 0) {
            return;
        }

        BulkPlayRecord bulkPlayRecord = new BulkPlayRecord();
        bulkPlayRecord.uid = account.getId();
        bulkPlayRecord.babyId = child.getId();
        bulkPlayRecord.recordList = toPlayRecordWrappers(records);
        recordService.postObject(
                urlProvider.mergeRecordUrl(),
                bulkPlayRecord,
                new ResponseHandler<Void, ResponseWrapper>(bulkUploadCallback) {
                    @Override
                    protected void handleResult(ResponseWrapper response,
                                                TingService.Callback<Void> callback) {

                        try {
                            if (response.ret == 0) {
                                callback.onSuccess(null);
                                PlayRecordManager.this.sendMessage(NOTIFY_MSG, null);
                            } else {
                                throw new ResponseCodeException(response.ret);
                            }
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Keeps only the album, track and type of a record, which are the fields the delete endpoint
     * receives.
     */
    private BriefRecordsWrapper.BriefRecordWrapper toBriefWrapper(PlayRecord record) {
        BriefRecordsWrapper.BriefRecordWrapper wrapper = new BriefRecordsWrapper.BriefRecordWrapper();
        wrapper.itemId = record.albumId;
        wrapper.trackId = record.trackId;
        wrapper.type = record.type;
        return wrapper;
    }

    /**
     * Copies each record field by field into the wire format: endTime becomes endedAt, startTime
     * becomes startedAt, duration becomes length and albumId becomes itemId. A null list yields an
     * empty list.
     */
    private List<PlayRecordWrapper> toPlayRecordWrappers(List<PlayRecord> records) {
        List<PlayRecordWrapper> wrappers = new ArrayList<>();
        if(records != null) {
            for (PlayRecord playRecord : records) {
                PlayRecordWrapper playRecordWrapper = new PlayRecordWrapper();
                playRecordWrapper.breakSecond = playRecord.breakSecond;
                playRecordWrapper.endedAt = playRecord.endTime;
                playRecordWrapper.itemId = playRecord.albumId;
                playRecordWrapper.length = playRecord.duration;
                playRecordWrapper.startedAt = playRecord.startTime;
                playRecordWrapper.trackId = playRecord.trackId;
                playRecordWrapper.trackIndex = playRecord.trackIndex;
                playRecordWrapper.trackTitle =  playRecord.trackName;
                playRecordWrapper.type = playRecord.type;
                playRecordWrapper.recordId = playRecord.recordId;
                wrappers.add(playRecordWrapper);
            }
        }
        return wrappers;
    }

    /**
     * Tells the server which records to delete by posting their brief form. Unlike the bulk
     * upload, an empty list is still posted. Success here is judged by response.success rather
     * than ret, and failures go to briefUploadCallback.
     */
    private void uploadBriefRecords(List<PlayRecord> records) {

        if (account == null || child == null || records == null) {
            return;
        }

        BriefRecordsWrapper wrapper = new BriefRecordsWrapper();
        wrapper.uid = account.getId();
        wrapper.babyId = child.getId();
        wrapper.albumIdList = new ArrayList<>();

        for(PlayRecord pr : records) {
            wrapper.albumIdList.add(toBriefWrapper(pr));
        }

        recordService.postObject(
                urlProvider.deleteRecordUrl(),
                wrapper,
                new ResponseHandler<Void, ResponseWrapper>(briefUploadCallback) {
                    @Override
                    protected void handleResult(ResponseWrapper response,
                                                TingService.Callback<Void> callback) {

                        try {
                            if (response.success) {
                                callback.onSuccess(null);
                                PlayRecordManager.this.sendMessage(NOTIFY_MSG, null);
                            } else {
                                throw new ResponseCodeException(response.ret);
                            }
                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                }
        );
    }


    /**
     * Gathers the distinct album ids of the records, so two records of album 7 contribute one id.
     * A null list gives an empty set.
     */
    private Set<Long> collectAlbumIds(List<PlayRecord> unCollected) {

        Set<Long> result = new HashSet<>();

        if(unCollected == null) {
            return result;
        }

        for(PlayRecord r : unCollected) {
            result.add(r.albumId);
        }

        return result;
    }

    /**
     * Runs a blocking GET of the whole history for the current account and child, parses the body
     * with the shared Gson instance and converts each row. Any network or parse error propagates
     * to the caller; on the refresh path, that leaves the table unchanged.
     */
    private List<PlayRecord> fetchRemoteRecords() throws Exception {

        Map<String, Object> params = new HashMap<>();
        params.put("uid", account.getId());
        params.put("babyId", child.getId());
        List<PlayRecord> ret = new ArrayList<>();
        Response response = recordService.executeGet(
                urlProvider.historyAllUrl(),
                params
        );
        PlayRecordsWrapper data = ResponseHandler.gson.fromJson(
                response.body().string(),
                PlayRecordsWrapper.class
        );
        for(PlayRecordM m : data.data.content) {
            ret.add(m.convert());
        }
        return ret;
    }

    /**
     * A failed bulk upload is only logged, and success and cancel do nothing, so local rows stay
     * as written either way.
     */
    private TingService.CallbackAdapter<Void> bulkUploadCallback =
            new TingService.CallbackAdapter<Void>() {
                @Override
                protected void handleError(Throwable t) {
                    Logger2.logThrowable(TAG, t);
                }

                @Override
                protected void handleCancel() {
                }

                @Override
                protected void handleSuccess(Void data) {
                }
            };


    /**
     * Delete uploads are handled the same way: errors are logged, and the local deletion in
     * DELETE_MSG does not depend on the outcome.
     */
    private TingService.CallbackAdapter<Void> briefUploadCallback =
            new TingService.CallbackAdapter<Void>() {

                @Override
                protected void handleError(Throwable t) {
                    Logger2.logThrowable(TAG, t);
                }

                @Override
                protected void handleCancel() {
                }

                @Override
                protected void handleSuccess(Void data) {
                }
            };


    /**
     * Every request and every notification reaches the handler through here, so all of them run in
     * queue order on the looper's thread.
     */
    private void sendMessage(int what, Object obj) {

        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Posts NOTIFY_MSG right away so a new listener gets the current list without waiting for a
     * change. Only one listener is kept; a later call replaces it.
     */
    public void registerListener(PlayRecordListener listener) {
        this.listener = listener;
        sendMessage(NOTIFY_MSG, null);
    }

    /**
     * Wraps the single record in a list so the ADD_RECORDS path serves both add methods. The
     * record must be non-null, since toString is called here.
     */
    public void addRecord(PlayRecord record) {
        Logger2.log(TAG, record.toString());
        List<PlayRecord> ls = new ArrayList<>();
        ls.add(record);
        sendMessage(ADD_RECORDS, ls);
    }

    /**
     * A null list is ignored. The list object itself is handed to the handler thread, not a copy.
     */
    public void addRecords(List<PlayRecord> records) {

        if(records == null) {
            return;
        }
        sendMessage(ADD_RECORDS, records);
    }

    /**
     * Queues a stop that quits the looper and clears the database data. unregisterListener, by
     * contrast, quits and closes the database.
     */
    public void release() {
        sendMessage(RELEASE_MSG, null);
    }

    public void clearAll() {
        sendMessage(CLEAR_MSG, null);
    }
    
    /**
     * The callback is boxed in an array, like the parameters of GET_BY_ID_MSG. It is called on the
     * handler thread, and with null when the table is empty.
     */
    public void getLatestRecord(TingService.Callback<PlayRecord> callback) {
        sendMessage(GET_LATEST_MSG, new Object[] {callback});
    }

    /**
     * Reads the table synchronously on the calling thread, not through the handler, and sorts the
     * records newest first. Any failure is printed and yields null rather than an empty list.
     */
    public List<PlayRecord> getLocalRecords() {
        try {
            List<PlayRecord> recordList = new ArrayList<>();
            List<PlayRecordM> source = recordDao.loadAll();
            for(PlayRecordM m : source) {
                recordList.add(m.convert());
            }
            Collections.sort(recordList, timeComparator);
            return recordList;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * albumId is autoboxed to Long here and unboxed in GET_BY_ID_MSG. The callback runs on the
     * handler thread.
     */
    public void getRecordByAlbumId(long albumId, TingService.Callback<PlayRecord> callback) {
        sendMessage(GET_BY_ID_MSG, new Object[] {albumId, callback});
    }

    /**
     * Ignored without an account and child. Pending refreshes are removed first, so repeated calls
     * made before the handler runs collapse into one server fetch.
     */
    public void refresh() {

        if(account == null || child == null) {
            return;
        }
        handler.removeMessages(REFRESH_MSG);
        sendMessage(REFRESH_MSG, null);
    }

    /**
     * Clears the listener at once, so notifications still queued find null and return. It then
     * queues a quit that also closes the database on the handler thread.
     */
    public void unregisterListener() {
        listener = null;
        sendMessage(QUIT_MSG, null);
    }

    public void removeRecords(List<PlayRecord> records) {
        sendMessage(DELETE_MSG, records);
    }

    /**
     * A null list is turned into an empty one, so a replace with null still empties the table and
     * notifies.
     */
    public void replaceRecords(List<PlayRecord> records) {
        if(records == null) {
            records = new ArrayList<>();
        }
        sendMessage(REPLACE_MSG, records);
    }

    /**
     * Runs every queued request on the looper passed to the constructor. Database access, the
     * blocking fetch on the refresh path, and listener and callback calls all happen on that
     * thread.
     */
    private class PlayRecordHandler extends QuitSafeHandler {

        public PlayRecordHandler(Looper looper) {
            super(looper);
        }

        private void processMessage(Message msg) {
            
            switch (msg.what) {

                case QUIT_MSG: {

                    handler.quitLooper();
                    databaseHelper.close(); //在此线程关闭数据库
                    break;
                }

                // Replaces existing rows per album: rows whose album id appears among the new
                // records are deleted, then the new rows are inserted. Example: with a stored row
                // for album 7 at track 3, adding album 7 at track 5 leaves one album 7 row, at
                // track 5. Two new records of the same album both get inserted, since deletion
                // happens before the insert.
                case ADD_RECORDS: {
                    List<PlayRecord> newRecords = (List<PlayRecord>) msg.obj;
                    List<PlayRecordM> oldRecords = recordDao.queryBuilder()
                            .where(PlayRecordMDao.Properties.AlbumId.in(collectAlbumIds(newRecords)))
                            .build()
                            .list();
                    recordDao.deleteInTx(oldRecords);
                    List<PlayRecordM> mList = new ArrayList<>();

                    for(PlayRecord r : newRecords) {
                        mList.add(PlayRecordM.from(r));
                    }
                    recordDao.insertInTx(mList);

                    // The server upload and the listener notification follow the local write, so
                    // the listener sees the inserted rows.
                    uploadBulkRecords(newRecords);
                    PlayRecordManager.this.sendMessage(NOTIFY_MSG, null);
                    break;
                }

                case REPLACE_MSG: {

                    List<PlayRecord> replacements = (List<PlayRecord>) msg.obj;
                    // The whole table is dropped before inserting, so the result holds exactly the
                    // given records.
                    recordDao.deleteAll();
                    List<PlayRecordM> replacementRows = new ArrayList<>();
                    for(PlayRecord pr : replacements) {
                        replacementRows.add(PlayRecordM.from(pr));
                    }
                    recordDao.insertInTx(replacementRows);
                    PlayRecordManager.this.sendMessage(NOTIFY_MSG, null);
                    break;
                }

                case GET_LATEST_MSG: {

                    Object[] params = (Object[]) msg.obj;
                    TingService.Callback<PlayRecord> latestCallback = (TingService.Callback<PlayRecord>) params[0];
                    // Sorts by EndedAt, highest first, with a limit of 1, so only the most
                    // recently ended record is loaded.
                    List<PlayRecordM> latestRows = recordDao.queryBuilder()
                            .orderDesc(PlayRecordMDao.Properties.EndedAt)
                            .limit(1)
                            .build()
                            .list();
                    if( latestRows == null || latestRows.size() == 0) {
                        latestCallback.onSuccess(null);
                    } else {
                        PlayRecord record = latestRows.get(0).convert();
                        latestCallback.onSuccess(record);
                    }
                    break;
                }

                case DELETE_MSG: {

                    List<PlayRecord> records = (List<PlayRecord>) msg.obj;
                    uploadBriefRecords(records);    //先通知服务器然后才删除
                    // Rows are matched by album id alone, so every stored row of each given album
                    // is removed, whatever its track.
                    List<Long> ids = new ArrayList<>();
                    for(PlayRecord r : records) {
                        ids.add(r.albumId);
                    }
                    List<PlayRecordM> mRecords = recordDao.queryBuilder()
                            .where(PlayRecordMDao.Properties.AlbumId.in(ids))
                            .build()
                            .list();
                    recordDao.deleteInTx(mRecords);
                    PlayRecordManager.this.sendMessage(NOTIFY_MSG, null);
                    break;
                }

                case RELEASE_MSG: {
                    handler.quitLooper();
                    databaseHelper.clearData();
                    break;
                }

                case REFRESH_MSG: {

                    try {
                        // replaceRecords does not write here. It queues REPLACE_MSG behind any
                        // messages already waiting, and that later message swaps the table and
                        // notifies.
                        replaceRecords(fetchRemoteRecords());
                    } catch (Exception e) {
                        // a failed fetch leaves the local records as they are
                    }
                    break;
                }

                case CLEAR_MSG: {
                    recordDao.deleteAll();
                    PlayRecordManager.this.sendMessage(NOTIFY_MSG, null);
                    break;
                }

                case NOTIFY_MSG: {

                    // The listener is read once into a local, so the null check and the call use
                    // the same listener even if unregisterListener clears the field meanwhile. The
                    // early return skips the break but ends processing the same way.
                    PlayRecordListener currentListener = listener;
                    if (currentListener == null) {
                        return;
                    }

                    List<PlayRecordM> ls = recordDao.loadAll();
                    List<PlayRecord> records = new ArrayList<>();

                    for(PlayRecordM m : ls) {
                        records.add(m.convert());
                    }

                    Collections.sort(records, timeComparator);
                    currentListener.onPlayRecordChanged(records);
                    break;
                }

                case GET_BY_ID_MSG: {

                    Object[] params = (Object[]) msg.obj;
                    long albumId = (Long)params[0];
                    TingService.Callback<PlayRecord> callback = (TingService.Callback<PlayRecord>)params[1];
                    List<PlayRecordM> records = recordDao.queryBuilder()
                            .where(PlayRecordMDao.Properties.AlbumId.eq(albumId))
                            .build()
                            .list();
                    // If several rows share the album id, the first row the query returns is
                    // reported.
                    if(records == null || records.size() == 0) {
                        callback.onSuccess(null);
                    } else {
                        callback.onSuccess(records.get(0).convert());
                    }
                    break;
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Exceptions from any request, such as a cast or database failure, are logged and
            // swallowed. That way one failing message does not stop the thread from handling later
            // ones.
            try {
                processMessage(msg);
            } catch (Exception e) {
                Log.w("TingMajorTag", "PlayRecordManager handle", e);
            }
        }
    }
}
