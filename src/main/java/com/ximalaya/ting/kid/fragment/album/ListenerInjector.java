/*
 * Static setters that write the given collection and record tasks straight into fields of a
 * PicBookAlbumFragment, which lets code outside that class supply them. Each setter performs a
 * plain assignment with no checks, so passing null clears the field.
 */
package com.ximalaya.ting.kid.fragment.album;

import com.ximalaya.ting.kid.domain.rx.userdata.AddCollectionTask;
import com.ximalaya.ting.kid.domain.rx.userdata.PutRecordTask;
import com.ximalaya.ting.kid.domain.rx.userdata.RemoveCollectionTask;

public final class ListenerInjector {

    /**
     * Stores the add-collection task in the fragment's addCollection field.
     */
    public static void setLoadCallback(PicBookAlbumFragment picBookAlbumFragment, AddCollectionTask addCollectionTask) {
        picBookAlbumFragment.addCollection = addCollectionTask;
    }

    public static void setErrorCallback(PicBookAlbumFragment picBookAlbumFragment, RemoveCollectionTask removeCollectionTask) {
        picBookAlbumFragment.removeCollection = removeCollectionTask;
    }

    /**
     * Stores the record task in the fragment's resultCallback field.
     */
    public static void setResultCallback(PicBookAlbumFragment picBookAlbumFragment, PutRecordTask putRecordTask) {
        picBookAlbumFragment.resultCallback = putRecordTask;
    }
}
