package com.ximalaya.ting.kid.data.internal.record

/**
 * Marks an Int that holds a record's resource type, the ResId resType (1 is a picture book).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RecordType
