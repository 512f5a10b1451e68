/*
 * Keeps background-music download records in the shared database, opened with no account or child.
 * saveAll and loadAll run on the caller's thread. save, removeTrack and removeAll are queued on
 * the given executor and return at once, so a load made right after them may not see their effect
 * yet. Removal reads each matching row's saved path, deletes that file, then deletes the row.
 */
package com.ximalaya.ting.kid.data.download

import android.content.Context
import android.text.TextUtils
import com.ximalaya.ting.kid.data.database.DatabaseHelper
import com.ximalaya.ting.kid.data.database.greendao.DownloadBgmMDao
import com.ximalaya.ting.kid.data.database.model.DownloadBgmM
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm
import java.io.File
import java.util.concurrent.ExecutorService

class DownloadBgmRepository(context: Context, private val threadPoll: ExecutorService) {

    private val dao: DownloadBgmMDao = DatabaseHelper.obtain(context, null, null).daoSession.downloadBgmMDao

    fun saveAll(bgms: List<DownloadBgm>) {
        dao.insertOrReplaceInTx(bgms.map { DownloadBgmM.from(it) })
    }

    fun save(bgm: DownloadBgm) {
        threadPoll.submit { saveBgm(bgm) }
    }

    fun removeTrack(trackId: Long) {
        threadPoll.submit { removeByTrackId(trackId) }
    }

    fun removeAll(list: List<DownloadBgm>) {
        // Track ids are copied on the calling thread, so later changes to the list do not reach
        // the queued removal.
        val trackIds = list.map { item -> item.trackId }
        threadPoll.submit { removeByTrackIds(trackIds) }
    }

    fun loadAll(): List<DownloadBgm> {
        val loadAll = dao.loadAll()
        return BaseWrapper.bulkConvert(loadAll)
    }

    private fun saveBgm(downloadTrack: DownloadBgm) {
        val m = DownloadBgmM.from(downloadTrack)
        dao.insertOrReplaceInTx(m)
    }

    private fun removeByTrackId(trackId: Long) {
        val query = dao.queryBuilder().where(DownloadBgmMDao.Properties.TrackId.eq(trackId)).build()
        // When no row has this track id, unique() gives null and neither the file nor the row is
        // touched.
        val downloadTrackM = query.unique()
        if (downloadTrackM != null) {
            deleteFile(downloadTrackM.savedFileToSdcardPath)
            dao.delete(downloadTrackM)
        }
    }

    private fun removeByTrackIds(trackIds: List<Long>) {
        val query = dao.queryBuilder()
            .where(DownloadBgmMDao.Properties.TrackId.`in`(trackIds))
            .build()
        val downloadBgmMs = query.list()
        for (downloadBgmM in downloadBgmMs) {
            deleteFile(downloadBgmM.savedFileToSdcardPath)
        }
        // Rows are deleted by primary key using the track ids, after every file the query found
        // has been removed.
        dao.deleteByKeyInTx(trackIds)
    }

    private fun deleteFile(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val file = File(path)
        // Empty paths, missing files and directories are skipped, and a failed delete is ignored.
        if (file.exists() && !file.isDirectory) {
            file.delete()
        }
    }
}
