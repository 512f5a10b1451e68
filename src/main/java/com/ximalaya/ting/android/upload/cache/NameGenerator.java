/*
 * Contract that turns an alias and a file into a single record name.
 */
package com.ximalaya.ting.android.upload.cache;

import java.io.File;

/**
 * generate unique name.
 */
public interface NameGenerator {

    String generateName(String alias, File file);
}
