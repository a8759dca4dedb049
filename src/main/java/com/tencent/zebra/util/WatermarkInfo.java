/*
 * Holds one watermark's sid and its word lists, read through getters only; Gson fills the private
 * fields.
 */
package com.tencent.zebra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom words of one watermark, an element of WatermarkWords (kept as JSON by Gson).
 */
public class WatermarkInfo {

    private String sid;
    /**
     * Starts empty so JSON without words gives an empty list, though an explicit null in the JSON
     * still sets null.
     */
    private List<Words> words = new ArrayList<Words>();

    public String getSid() {
        return sid;
    }

    public List<Words> getWords() {
        return words;
    }

    /** One list of words. */
    public static class Words {
        private List<String> wordlist = new ArrayList<String>();

        public List<String> getWordlist() {
            return wordlist;
        }
    }
}
