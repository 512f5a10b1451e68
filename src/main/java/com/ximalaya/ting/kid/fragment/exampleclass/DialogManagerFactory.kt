/*
 * Singleton factory that returns a new UploadFailDialog2 each time it is invoked.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import com.ximalaya.ting.kid.widget.dialog.UploadFailDialog2

object DialogManagerFactory : () -> UploadFailDialog2 {

    override fun invoke(): UploadFailDialog2 {
        return UploadFailDialog2.newInstance()
    }


}
