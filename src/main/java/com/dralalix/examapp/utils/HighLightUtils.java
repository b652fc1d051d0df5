package com.dralalix.examapp.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Shows a text with every occurrence of a search key coloured.
 */
public class HighLightUtils {

    public static void setHighLightText(TextView textView, String text, String key) {
        setHighLightText(textView, text, key, Color.RED);
    }

    /**
     * A null text shows nothing; a null or empty key shows the text plain.
     */
    public static void setHighLightText(TextView textView, String text, String key, int color) {
        if (text == null || TextUtils.isEmpty(key)) {
            textView.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(key);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(key, start + key.length());
        }
        textView.setText(span);
    }
}
