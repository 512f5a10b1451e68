/*
 * Extends the data-binding mapper base class without overriding or adding any methods.
 */
package com.jaltalor.platform.dynamicpage;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
    static {
        new SparseIntArray(0);
    }
}
