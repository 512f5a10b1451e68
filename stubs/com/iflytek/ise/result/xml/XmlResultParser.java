/* Stand-in for the iFlytek ISE demo's XmlResultParser: reads the evaluation result XML
 * (xml_result / <category lan=..> / rec_paper / <category total_score=..> / sentence / word) with XmlPullParser. */
package com.iflytek.ise.result.xml;

import android.util.Log;
import android.util.Xml;

import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.entity.Sentence;
import com.iflytek.ise.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlResultParser {

    /** Returns null when the XML cannot be read or has no evaluation node. */
    public Result parse(String xml) {
        if (xml == null) {
            return null;
        }
        Result result = null;
        Sentence sentence = null;
        boolean inRecPaper = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (isCategory(name)) {
                        if (result == null) {
                            result = new Result();
                        }
                        if (inRecPaper) {
                            result.total_score = floatAttr(parser, "total_score");
                        } else {
                            result.language = parser.getAttributeValue(null, "lan");
                        }
                    } else if ("rec_paper".equals(name)) {
                        inRecPaper = true;
                    } else if ("sentence".equals(name) && result != null) {
                        sentence = new Sentence();
                        result.sentences.add(sentence);
                    } else if ("word".equals(name) && result != null) {
                        if (sentence == null) {
                            sentence = new Sentence();
                            result.sentences.add(sentence);
                        }
                        // Only content and total_score are read; the iFlytek demo parser also
                        // reads each word's positions and its syllable and phone children.
                        Word word = new Word();
                        word.content = parser.getAttributeValue(null, "content");
                        word.total_score = floatAttr(parser, "total_score");
                        sentence.words.add(word);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("rec_paper".equals(name)) {
                        inRecPaper = false;
                    } else if ("sentence".equals(name)) {
                        sentence = null;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.w("XmlResultParser", "cannot parse evaluation result", e);
            return null;
        }
        return result;
    }

    private static boolean isCategory(String name) {
        return "read_syllable".equals(name) || "read_word".equals(name)
                || "read_sentence".equals(name) || "read_chapter".equals(name);
    }

    private static float floatAttr(XmlPullParser parser, String attr) {
        String value = parser.getAttributeValue(null, attr);
        if (value == null || value.isEmpty()) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
