/*
 * Bundles a context, a spannable text and its URL spans with lookup data for emoticons: a table of
 * emoticon code groups, and a map from the first code of each group to a drawable resource. The
 * shown code only stores this data; no method here reads the text or the spans. Smile pairs one
 * emoticon string with a resource id and an index.
 */
package com.evneza.app.agakat2.view.spans;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.style.URLSpan;

import com.evneza.app.agakat2.R;

import java.util.Map;

public class AgakatSmileSpan {
    public final Context context;
    public final Spannable text;
    public final URLSpan[] urlSpans;
    public final Map<String, Integer> smileResourceIds;

    public static class Smile {
        public String emoticon;
        public int resourceId;
        public int index;

        public Smile(String emoticon, int resourceId, int index) {
            this.emoticon = emoticon;
            this.resourceId = resourceId;
            this.index = index;
        }

    }

    /**
     * Each row holds the variants of one emoticon, and only its first entry is a key in
     * smileResourceIds, so a variant such as ":(" is tied to a drawable only through its row's
     * first entry ":-((". Within a row, longer codes come before their prefixes, e.g. ":((" before
     * ":(", so a scan in array order meets the longer form first.
     */
    public final String[][] emoticonCodes = new String[][]{
            {":-P", ":P", ":p", ":-p"},
            {":-((", ":((", ":(", ":-(", "((("},
            {";-)", ";))", ";)"},
            {":-))", ":))", ":)", ":-)", ")))"},
            {":-D", ":D"},
            {":-0", ":0", ":-o", ":-O", ":o", ":O"},
            {":-s", ":s", ":-S", ":S", ":-?", ":?"},
            {":-|", ":|", ":-/", ":/", ":-\\", ":\\"},
            {"8-)", "8)"},
            {":-x", ":x", ":-X", ":X"},
            {":'("},
            {":-$"},
            {"3:)", ">:()", ">:0", "):()", "):0", "):\\"},
            {"(y)", "(Y)"},
            {"(n)", "(N)"}};

    public AgakatSmileSpan(Context context, Spannable text, URLSpan... urlSpans) {
        this.context = context;
        this.text = text;
        this.urlSpans = urlSpans;

        // The map is built anew for every instance, and its 15 keys match the first entries of the
        // 15 rows of emoticonCodes one to one; keys are case-sensitive, so "(Y)" is not a key.
        smileResourceIds = new ArrayMap<>();
        smileResourceIds.put(":-P", R.drawable.face_1);
        smileResourceIds.put(":-((", R.drawable.face_2);
        smileResourceIds.put(";-)", R.drawable.face_5);
        smileResourceIds.put(":-))", R.drawable.face_4);
        smileResourceIds.put(":-D", R.drawable.face_10);
        smileResourceIds.put(":-0", R.drawable.face_3);
        smileResourceIds.put(":-s", R.drawable.face_14);
        smileResourceIds.put(":-|", R.drawable.face_12);
        smileResourceIds.put("8-)", R.drawable.face_7);
        smileResourceIds.put(":-x", R.drawable.face_11);
        smileResourceIds.put(":'(", R.drawable.face_8);
        smileResourceIds.put(":-$", R.drawable.face_6);
        smileResourceIds.put("3:)", R.drawable.face_devil);
        smileResourceIds.put("(y)", R.drawable.face_like);
        smileResourceIds.put("(n)", R.drawable.face_13);
    }
}
