/*
 * Static helpers for styling text with spans and for soft-keyboard and display queries. The span
 * helpers wrap the input in a new SpannableString and attach one bold or color span over a
 * computed range, leaving the characters unchanged. The keyboard helpers look up
 * InputMethodManager through the target view's context.
 */
package com.galvavel.seetao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {

    /**
     * Make the matching substring bold
     */
    public static SpannableString boldSubstring(String string, String substring) {
        SpannableString spannableStr = new SpannableString(string);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Only the first occurrence is bolded; when the substring is absent, indexOf returns -1
        // and the text comes back unstyled.
        int start = string.indexOf(substring);
        if (start >= 0) {
            int end = start + substring.length();
            spannableStr.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableStr;
    }

    public static SpannableString appendBoldSuffix(String string, String suffix) {
        // The bold span covers exactly the appended suffix: for "Total" and ":5" it spans indices
        // 5 to 7.
        SpannableString spannableStr = new SpannableString(string + suffix);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        int start = string.length();
        if (start >= 0) {
            int end = start + suffix.length();
            spannableStr.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableStr;
    }

    /**
     * Colors one continuous range from the first digit to the last, including any non-digits
     * between them: "abc12x3y" gets indices 3 to 7, "12x3". A null input returns null, and text
     * without digits returns unstyled.
     */
    public static SpannableString colorDigits(String orign, int redColorFont) {
        if (null == orign) {
            return null;
        }
        SpannableString spannableStr = new SpannableString(orign);
        int length = orign.length();
        int dContentStart = -1;
        for (int i = 0; i < length; i++) {
            char ch = orign.charAt(i);
            if (ch >= '0' && ch <= '9') {
                dContentStart = i;
                break;
            }
        }
        if (dContentStart == -1) {
            return spannableStr;
        }
        boolean isEnd = false;
        int dContentEnd = length - 1;
        // Scans back from the last character; a digit exists at dContentStart, so the loop stops
        // at or after that index.
        for (; dContentEnd >= 0; dContentEnd--) {
            char ch = orign.charAt(dContentEnd);
            if (ch >= '0' && ch <= '9') {
                isEnd = true;
                break;
            }
        }
        // Span ends are exclusive, so the end is one past the last digit.
        int end = isEnd ? dContentEnd + 1 : dContentEnd;
        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                redColorFont);
        spannableStr.setSpan(redSpan, dContentStart, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableStr;
    }

    /**
     * The top of the decor view's visible display frame, in pixels; unlike the other helpers this
     * is an instance method, so it needs a UIUtils object.
     */
    public int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static void logScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Debug log under the tag "tag" of the screen size in pixels and the density factor.
        Log.d("tag", "w: " + metrics.widthPixels + " h:" + metrics.heightPixels
        + " density:" + metrics.density);
    }

    public static void hideKeyboard(View target) {
        InputMethodManager imm = (InputMethodManager) target.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the manager is checked first; hiding uses the
        // view's window token, so the view should be attached to a window.
        if (null != imm) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View target) {
        InputMethodManager imm = (InputMethodManager) target.getContext()
                .getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // SHOW_FORCED asks the input method to show the keyboard even without an explicit user
            // request.
            imm.showSoftInput(target, InputMethodManager.SHOW_FORCED);
        }
    }
}
