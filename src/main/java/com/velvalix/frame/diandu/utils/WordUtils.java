package com.velvalix.frame.diandu.utils;

import com.velvalix.frame.diandu.bean.Spelldata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Spelling helpers. Letters are the characters 'A'..'z'; other characters of a word (apostrophes,
 * spaces) are shown in the answer slots and not typed.
 */
public class WordUtils {

    /**
     * The delete key, last on the keyboard.
     */
    public static final String KEY_DELETE = "删除";
    private static final int COLUMNS = 6;
    private static final int MIN_KEYS = 12;

    public static boolean isLetter(String s) {
        return s != null && !s.isEmpty() && s.charAt(0) >= 'A' && s.charAt(0) <= 'z';
    }

    public static ArrayList<String> splitLetters(String word) {
        ArrayList<String> letters = new ArrayList<>();
        if (word != null) {
            for (char c : word.toCharArray()) {
                if (c >= 'A' && c <= 'z') {
                    letters.add(String.valueOf(c));
                }
            }
        }
        return letters;
    }

    /**
     * The word's letters plus random lower-case letters, shuffled, filling whole rows of six (at
     * least two rows) with the delete key in the last cell.
     */
    public static ArrayList<String> buildKeyboard(ArrayList<String> letters) {
        ArrayList<String> keys = new ArrayList<>(letters);
        int total = Math.max(MIN_KEYS, ((keys.size() + 1 + COLUMNS - 1) / COLUMNS) * COLUMNS);
        Random random = new Random();
        while (keys.size() < total - 1) {
            keys.add(String.valueOf((char) ('a' + random.nextInt(26))));
        }
        Collections.shuffle(keys, random);
        keys.add(KEY_DELETE);
        return keys;
    }

    /**
     * One slot per character of the word.
     */
    public static ArrayList<String> splitAnswer(String word) {
        ArrayList<String> chars = new ArrayList<>();
        if (word != null) {
            for (char c : word.toCharArray()) {
                chars.add(String.valueOf(c));
            }
        }
        return chars;
    }

    /**
     * The word as it is typed: its letters only.
     */
    public static String normalize(String word) {
        StringBuilder sb = new StringBuilder();
        for (String letter : splitLetters(word)) {
            sb.append(letter);
        }
        return sb.toString();
    }

    public static void removeEmpty(List<Spelldata> list) {
        if (list != null) {
            list.removeAll(Collections.singleton((Spelldata) null));
        }
    }
}
