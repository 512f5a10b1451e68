package com.velvalix.frame.diandu.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ini 文件读取。Sections are "[NAME]" lines, values are "key=value" lines; ";" and "#" start
 * comments. A key may occur more than once in a section, so each key keeps all its values in file
 * order.
 */
public class IniReader {

    private final Map<String, Map<String, List<String>>> sections = new HashMap<>();

    public IniReader(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            Map<String, List<String>> current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    current = sections.get(name);
                    if (current == null) {
                        current = new HashMap<>();
                        sections.put(name, current);
                    }
                } else if (current != null) {
                    int index = line.indexOf('=');
                    if (index > 0) {
                        String key = line.substring(0, index).trim();
                        String value = line.substring(index + 1).trim();
                        List<String> values = current.get(key);
                        if (values == null) {
                            values = new ArrayList<>();
                            current.put(key, values);
                        }
                        values.add(value);
                    }
                }
            }
        }
    }

    /**
     * All values of the key in the section, in file order; empty when either is absent.
     */
    public List<String> getValues(String section, String key) {
        Map<String, List<String>> values = sections.get(section);
        if (values == null || values.get(key) == null) {
            return new ArrayList<>();
        }
        return values.get(key);
    }
}
