/*
 * Declares an empty final class with no fields or methods.
 */
package com.ximalaya.ting.android.upload.http;

public final class Placeholder {
}
