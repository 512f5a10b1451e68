package com.ximalaya.ting.kid.widget.dialog.copyright

interface ICopyrightExecute {
    fun setPositiveExecuteRunnable(runnable: Runnable)
    fun setNegativeExecuteRunnable(runnable: Runnable)
}
