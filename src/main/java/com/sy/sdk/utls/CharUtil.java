package com.sy.sdk.utls;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.security.SecureRandom;

/**
 * Text helpers: random digits, masked phone/ID/name, coloured parts of a text.
 */
public class CharUtil {

    /** Colour of the highlighted part in getSpannableTextColor. */
    private static final int HIGHLIGHT = Color.parseColor("#FF6600");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** len random decimal digits. */
    public static String getRandomNum(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** text with the first occurrence of colored shown in the highlight colour. */
    public static CharSequence getSpannableTextColor(String text, String colored) {
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(colored)) {
            int start = text.indexOf(colored);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + colored.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /** 13812345678 -> 138****5678; shorter than 8 characters is returned as it is. */
    public static String getVisiblePhone(String phone) {
        return mask(phone, 3, 4);
    }

    /** Keeps the first 4 and last 4 characters of an ID number. */
    public static String getVisibleIDNo(String idNo) {
        return mask(idNo, 4, 4);
    }

    /** Keeps the first character (the surname) of a name. */
    public static String getVisibleName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name == null ? "" : name;
        }
        return mask(name, 1, 0);
    }

    private static String mask(String s, int head, int tail) {
        if (s == null) {
            return "";
        }
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
