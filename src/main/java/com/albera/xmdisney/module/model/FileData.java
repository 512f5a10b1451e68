package com.albera.xmdisney.module.model;

import androidx.annotation.Keep;

/**
 * A file's content, Base64 encoded.
 */
@Keep
public class FileData {

    private String data;

    public FileData(String data) {
        this.data = data;
    }
}
