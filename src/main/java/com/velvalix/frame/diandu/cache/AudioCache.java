/*
 * Process-wide singleton that maps a sentence id to the file path of its latest evaluation
 * recording. A put for an id already present replaces the older path.
 */
package com.velvalix.frame.diandu.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测评录音：句子 id 到本次录音文件路径
 */
public class AudioCache {

    private static final AudioCache INSTANCE = new AudioCache();

    private final Map<String, String> paths = new ConcurrentHashMap<>();

    private AudioCache() {
    }

    public static AudioCache getInstance() {
        return INSTANCE;
    }

    public void put(String sentenceId, String path) {
        // ConcurrentHashMap rejects null keys and values, so a null id or path is dropped without
        // error.
        if (sentenceId != null && path != null) {
            paths.put(sentenceId, path);
        }
    }

    /**
     * The recording of the sentence, or null when it has none.
     */
    public String get(String sentenceId) {
        return sentenceId == null ? null : paths.get(sentenceId);
    }
}
