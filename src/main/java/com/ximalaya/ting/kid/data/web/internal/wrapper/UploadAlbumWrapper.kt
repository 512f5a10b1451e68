/*
 * A BaseWrapper whose Data payload is an empty inner class.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

class UploadAlbumWrapper:BaseWrapper<UploadAlbumWrapper.Data>(){

    inner class Data{}

}
