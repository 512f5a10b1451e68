/*
 * Keeps an on-disk cache of offline web resource packages and answers URL lookups from it. After
 * init sets the cache folder and network agent, refreshOfflineConfig fetches a config, saves it as
 * offline.json, and downloads each package not yet unpacked. Each archive is checked against its
 * hash, unzipped into a module-version-hash folder, and older folders of that module are pruned.
 * buildFileMap reads offline.json into a URL-to-CacheFile map, and findCacheFile resolves a URL
 * through that map to a file inside the matching package folder. Verification and unzipping run in
 * GlobalScope coroutines started from network callbacks.
 */
package selberen.cache

import android.content.Context
import android.util.Log
import com.galtefen.android.selberen.bean.CacheFile
import com.galtefen.android.selberen.bean.ConfigFail
import com.galtefen.android.selberen.bean.ConfigOk
import com.galtefen.android.selberen.bean.DownloadFail
import com.galtefen.android.selberen.bean.DownloadOk
import com.galtefen.android.selberen.bean.OffLinePackage
import com.galtefen.android.selberen.bean.OffLineResponse
import selberen.cache.util.FileUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object OfflineCacheManager {
    /**离线包存储路径*/
    private var cacheDir: String? = null
    /**是否正在请求*/
    @Volatile
    private var requesting = false
    private var debugEnabled = false

    private var net: OfflineNet? = null
    //是否开启离线模块
    private var enabled = false
    fun isEnable() = enabled
    /**
     * When false, fetchConfig returns at once; buildFileMap and findCacheFile do not check this
     * flag.
     */
    fun setEnable(enabled: Boolean) {
        this.enabled = enabled
    }
    fun init(application: Context, netAgent: OfflineNet, isDebug: Boolean,) {
        cacheDir = application.externalCacheDir?.absolutePath + File.separator + "selberen"
        this.debugEnabled = isDebug
        this.net = netAgent
    }


    /**
     * Keeps at most two package folders for one module. It lists directories under cacheDir whose
     * names contain s, and when there are three or more it deletes only the one with the oldest
     * modification time. Example: a-1-x, a-2-y, a-3-z leaves a-2-y and a-3-z.
     */
    private fun cleanExtraFolders(s: String) {
       val cacheFile=File(cacheDir?:"")
       cacheFile?.run {
           if (!exists()){
               return@run
           }
           // A plain file at the cache path ends the whole method, not just the run block.
           if (isFile){
              return
           }
           val listFiles=listFiles()
           val fileFolers=ArrayList<File>()
           listFiles?.forEach {
               if (it.isDirectory){
                   val name=it.name
                   if (name?.contains(s) == true){
                       fileFolers.add(it)
                   }
               }
           }
           if (fileFolers.size <=2){
               logDebug("$s:文件夹个数符合要求,大小:${fileFolers.size}")
               return@run
           }
           if (fileFolers.size >1){
               // Ascending order puts the oldest folder first.
               fileFolers.sortWith(ModifiedTimeComparator())
               val lastFile=fileFolers.first()
              logDebug("$s:清理多余文件，${lastFile.absolutePath}")
               FileUtils.deleteFile(lastFile)
           }
       }
    }

    /**
     * 比较修改时间比较器
     *
     */
    class ModifiedTimeComparator : Comparator<File> {

        /**
         * Orders files by ascending lastModified; a null argument throws at the !! assertion.
         */
        override fun compare(left: File?, right: File?): Int {
            return left!!.lastModified().compareTo(right!!.lastModified())
        }
    }

    /**
     * 开始下载
     */
    private fun downloadPackages(offLineResponse: OffLineResponse) {
        // A package is skipped only if its folder exists and the same key appears in the locally
        // saved config. A missing folder or a changed version or hash triggers a download. A null
        // packages list does nothing.
        offLineResponse.packages?.let { offLinePackages->
            val localOffLineResponse=loadLocalResponse()
            //本地存在的资源
            val packages=localOffLineResponse?.packages
            // Key format matches the folder name built by ensurePackageDir, so both checks refer
            // to the same package.
            val localPackageNames=ArrayList<String>()
            packages?.forEach {
                localPackageNames.add("${it.moduleName}-${it.version}-${it.hash}")
            }

            offLinePackages.forEach { offLinePackage->
                val folderName="${offLinePackage.moduleName}-${offLinePackage.version}-${offLinePackage.hash}"
                val fileFolderPath="${cacheDir}${File.separator}$folderName"
                val folder=File(fileFolderPath)

                //已经存在的文件目录
                if (folder.exists() && localPackageNames.contains(folderName)){
                    logDebug("本地有相同资源，不再下载"+offLinePackage.url)
                }else{//需要重新下载
                    downloadPackage(offLinePackage)
                }
            }
        }
    }


    /***
     * 下载资源
     */
    private fun downloadPackage(pkg: OffLinePackage) {
        // Packages without a url are skipped without logging.
        val url = pkg.url ?: return
        // The archive is written to a path derived from the url, separate from the unpacked
        // package folder.
        val target = resolveDownloadFile(url)
        this.net?.downloadFile(url, target) {
            when (it) {
                is DownloadOk -> {
                    val file = it.data
                    logDebug("下载success:"+file.absolutePath)
                    // Verification and unzipping run in a coroutine so the download callback
                    // returns at once.
                    GlobalScope.launch {
                        try {
                            val hash=pkg.hash?:""
                            val hearCode = checkFileHeader(hash,file)
                            if (hearCode) {
                                val targetDir = ensurePackageDir(pkg.moduleName ?: "", pkg.version ?: "",pkg.hash?:"")
                                FileUtils.unzip(file.absolutePath, targetDir.absolutePath)
                                logDebug("解压成功:"+targetDir.absolutePath)
                                // The archive is deleted after unpacking and on each failure path,
                                // so only unpacked folders remain.
                                file.delete()
                                // Pruning runs after the new folder exists; as the newest folder
                                // it counts toward the two that are kept.
                                cleanExtraFolders(pkg.moduleName?:"")
                            } else {
                                file.delete()
                                logDebug("文件校验失败")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            file.delete()
                            logDebug("解压失败")
                        }


                    }
                }

                is DownloadFail -> {
                    logDebug("请求失败$it")
                    it.throwable.printStackTrace()
                }
                else -> Unit
            }
        }
    }

    /***
     * 校验文件头
     */
    private fun checkFileHeader(s: String, file: File): Boolean {
        // Reads the file as text and passes only when its first eight characters equal s exactly.
        // For example, s = "ab12cd34" matches a file starting with those characters. Missing
        // files, files shorter than eight characters, and any s of another length fail.
        if (file.exists() && file.isFile) {
           val text= FileUtils.readText(file)
            if (text?.length?:0>=8){
                val fileType=text?.substring(0,8)
                return s==fileType
            }
            return false
        }
        return false
    }

    /**
     * 日志输出
     */
    private fun logDebug(s: String) {
        if (debugEnabled) Log.d("SelbeRen", s)
    }

    /**
     * 读取本地离线配置文件
     */
    private fun readOfflineJson(): String {
        // offline.json sits directly in cacheDir. Its lines are concatenated without line breaks,
        // and an empty string is returned when the file is missing.
        val offlineJsonFilePath=cacheDir+File.separator+"offline.json"
        val offlineJsonFiles= File(offlineJsonFilePath)
        if (offlineJsonFiles.exists() && offlineJsonFiles.isFile){
            val stringBuilder=StringBuilder()
            offlineJsonFiles?.run {
                BufferedReader(InputStreamReader(FileInputStream(offlineJsonFiles))).use {
                    it.forEachLine {line->
                       stringBuilder.append(line)
                    }
                    return stringBuilder.toString()
                }
            }
        }
        return ""
    }

    /**
     * 读取本地缓存的离线配置
     */
    private fun loadLocalResponse(): OffLineResponse?{
        // Any read or parse exception is printed and turned into null, so callers treat an
        // unreadable offline.json like a missing one.
        return runCatching {
            val json = readOfflineJson()
            FileUtils.fromJson(json, OffLineResponse::class.java)
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
    }


    /**
     * 保存响应到磁盘
     */
    private suspend fun saveResponse(response: OffLineResponse) {
        // Writing runs on the IO dispatcher. A blank serialization leaves the previous file in
        // place; otherwise the file is overwritten as UTF-8.
        withContext(Dispatchers.IO) {
            val json = FileUtils.toJson(response)
            if (json.isNullOrBlank()) return@withContext
            val target = File("$cacheDir${File.separator}offline.json")
            // Creates cacheDir on the first save.
            target.parentFile?.takeIf { !it.exists() }?.mkdirs()
            FileOutputStream(target).use { stream ->
                stream.write(json.toByteArray(Charsets.UTF_8))
            }
        }
    }

    /**
     * 加载离线配置
     */
    fun refreshOfflineConfig() {
        fetchConfig()
    }

    /**
     * 发起离线配置请求
     */
    private fun fetchConfig() {
        // A disabled module or an in-flight request makes this a no-op, so repeated refresh calls
        // issue at most one request at a time.
        if (!isEnable()) {
            return
        }
        if (requesting) {
            return
        }
        requesting = true
        this.net?.fetchConfig {
            // Cleared at the start of the callback for success and failure alike, so the next
            // refresh can start.
            requesting = false
            logDebug("请求成功")
            when (it) {
                is ConfigOk -> {
                    GlobalScope.launch {
                        try {
                            val response=it.data
                            // Saving comes before downloading, so the loadLocalResponse call in
                            // downloadPackages reads the config just written. The skip check there
                            // then depends on which folders exist.
                            saveResponse(response)
                            downloadPackages(response)
                        }catch (ex:Throwable){
                            // Any error from saving or from scheduling downloads is only printed.
                            ex.printStackTrace()
                        }
                    }
                }

                is ConfigFail -> {
                    logDebug("请求失败$it")
                    it.throwable.printStackTrace()
                }
                else -> Unit
            }
        }

    }

    /**
     * 构建file map
     */
    fun buildFileMap(): HashMap<String, CacheFile> {
        // Maps resource url to CacheFile from the saved offline.json; only packages with
        // appModuleStatus "0" contribute. A url seen twice keeps the entry of the last package
        // processed.
        val map = HashMap<String, CacheFile>()
        val response = loadLocalResponse()
        response?.packages?.let { packages ->
            packages.forEach { pkg ->
                if (pkg.appModuleStatus == "0"){//只加载状态为0
                    pkg.files?.forEach { file ->
                        val (url, fileName, filePath) = file
                        if (url.isNullOrEmpty() || fileName.isNullOrBlank() || filePath.isNullOrBlank()) {
                            return@forEach
                        }
                        val cacheFile = CacheFile(
                            fileName = fileName,
                            mimeType = filePath,
                            moduleName = pkg.moduleName ?: "",
                            version = pkg.version ?: "",
                            hash = pkg.hash ?: "",
                            fileAbsolutePath = ""
                        )
                        map[url] = cacheFile
                    }
                }

            }
        }
        return map
    }

    fun findCacheFile(
        offlineFileMap: Map<String, CacheFile>?,
        url: String?
    ): CacheFile? {
        if (url.isNullOrBlank()) return null
        val directMatch = offlineFileMap?.get(url)
        val resolved = directMatch ?: run {
            val trimmed = url.takeIf { it.contains("?") || it.contains("#") }
            if (trimmed != null) {
                val cleanUrl = trimmed.substringBefore('?').substringBefore('#')
                offlineFileMap?.get(cleanUrl)
            } else {
                null
            }
        }
        // A map entry is returned only when its file exists in the package folder; otherwise the
        // result is null.
        val resolvePath=resolveCacheFile(resolved)
        if (resolvePath?.exists() == true){
            // Sets the path on the CacheFile instance held in the map, so later lookups of that
            // entry see it too.
            resolved?.fileAbsolutePath=resolvePath.absolutePath
            return resolved
        }
        return null
    }


    private fun resolveCacheFile(cacheFile: CacheFile?): File? {
        if (cacheFile == null) return null
        return locateCachedFile(
            fileName = cacheFile.fileName,
            moduleName = cacheFile.moduleName,
            version = cacheFile.version,
            hash = cacheFile.hash
        )
    }

    /**
     * Looks for the file at cacheDir/module-version-hash/fileName, the layout produced by
     * ensurePackageDir and the unzip step.
     */
    private fun locateCachedFile(
        fileName: String,
        moduleName: String,
        version: String,
        hash: String
    ): File? {
        val packageDir = File("$cacheDir${File.separator}$moduleName-$version-$hash")
        val cacheFile = File(packageDir, fileName)
        return cacheFile.takeIf { it.exists() }
    }

    private fun resolveDownloadFile(url: String): File {
        // FileUtils.toPath maps the url to a relative path. Parent folders are created so the
        // download can write there.
        val path = FileUtils.toPath(url)
        val target = File("$cacheDir${File.separator}$path")
        target.parentFile?.takeIf { !it.exists() }?.mkdirs()
        return target
    }

    private fun ensurePackageDir(moduleName: String, version: String, hash: String): File {
        // Uses the same folder naming as the skip check in downloadPackages and as
        // locateCachedFile, so all three resolve a package to one location.
        val dir = File("$cacheDir${File.separator}$moduleName-$version-$hash")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
