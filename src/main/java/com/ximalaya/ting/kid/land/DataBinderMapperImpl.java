/*
 * Registers no bindings; its static block only creates an empty SparseIntArray.
 */
package com.ximalaya.ting.kid.land;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
    static {
        new SparseIntArray(0);
    }
}
