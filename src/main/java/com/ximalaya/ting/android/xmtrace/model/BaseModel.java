package com.ximalaya.ting.android.xmtrace.model;

/**
 * Common base type of the trace models.
 */
public class BaseModel {
}
