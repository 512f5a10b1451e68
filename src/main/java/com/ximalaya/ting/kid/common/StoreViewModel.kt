/*
 * Holds two observable values, a Boolean flag and an Int count, scoped to the Application; both
 * stay null until first set.
 */
package com.ximalaya.ting.kid.common

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class StoreViewModel(
    application: Application
) : AndroidViewModel(application) {

    val flag: MutableLiveData<Boolean> = MutableLiveData()
    val count: MutableLiveData<Int> = MutableLiveData()

}
