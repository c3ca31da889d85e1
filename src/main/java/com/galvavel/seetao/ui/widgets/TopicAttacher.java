/*
 * Turns each '#...#' pair in a TextView's text into a clickable span that reports the topic,
 * hashes included, to an OnTopicClickListener. An attacher stores itself in the view's tag and
 * installs a TextWatcher that calls refresh whenever the characters change; refresh rebuilds the
 * spans with the static parsers and sets the text back, keeping the selection for EditText. The
 * static helpers find hash pairs left to right, skip pairs with only separator characters inside,
 * and also build, wrap and unwrap topic strings.
 */
package com.galvavel.seetao.ui.widgets;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.model.entities.Topic;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TopicAttacher {

    /**
     * The same char opens and closes a topic, so a closing hash can be reused as the next opening
     * one when a pair is skipped.
     */
    private final static char TOPIC_START_CHAR = '#';
    private final static char TOPIC_END_CHAR   = '#';

    /**
     * Characters that do not count as topic content; the hash itself is not among them.
     */
    private static final Set<Character> separatorChars = createSeparatorSet();

    private TextChangeListener textChangeListener;
    private OnTopicClickListener topicClickListener;

    private TextView  textView;
    /**
     * Snapshot taken before each change and compared afterwards, so refresh's own setText, which
     * keeps the same characters, does not trigger another refresh.
     */
    private String    lastText;

    // ------------------------------------------------------------------
    // Constructors / Definitions

    @SuppressWarnings("unused")
    public static class Range {

        public static final int NONE = -1;

        /**
         * start is the index of the opening hash; end is exclusive, one past the closing hash.
         */
        public int start;
        public int end;

        public Range() {
            start = end = NONE;
        }

        @Override
        public String toString() {
            return "start:" + start + " end:" + end;
        }
    }

    public interface OnTopicClickListener {
        public void onTopicClick(String topic);
    }

    /**
     * Reuses the attacher already in the view's tag, so repeated calls on one view share one
     * instance; a new attacher binds itself in its constructor and is bound once more here.
     */
    public static TopicAttacher attach(TextView textView) {
        TopicAttacher attacher = (TopicAttacher) textView.getTag();
        if (attacher == null) {
            attacher = new TopicAttacher(textView);
        }

        attacher.bindView(textView);
        return attacher;
    }

    /**
     * Removes the watcher of whichever attacher the tag holds before adding a fresh one, so each
     * bind leaves a single watcher from this code on the view; it then tags the view and rebuilds
     * the spans.
     */
    private void bindView(TextView textView) {

        TopicAttacher attacher = (TopicAttacher) textView.getTag();
        if (attacher != null && attacher.textChangeListener != null) {
            textView.removeTextChangedListener(attacher.textChangeListener);
            attacher.textChangeListener = null;
        }

        textChangeListener = new TextChangeListener();
        textView.addTextChangedListener(textChangeListener);
        this.textView = textView;
        this.textView.setTag(this);

        refresh();
    }

    public TopicAttacher(TextView textView) {

        this.textView = textView;

        // Link and highlight colors are set only when a new attacher is created, not on later
        // attach calls.
        textView.setLinkTextColor(textView.getResources()
                                          .getColorStateList(R.color.sel_link_text));

        textView.setHighlightColor(textView.getResources()
                                           .getColor(R.color.gray_bg));

        bindView(textView);
    }

    private class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s == null) {
                lastText = "";
            } else {
                lastText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing to do
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only a change in characters triggers refresh; changes to spans alone are ignored.
            String currText = (s == null ? "" : s.toString());
            if (!lastText.equals(currText))
                refresh();
        }
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {

        // Spans capture the listener when built, so they are rebuilt to use the new one.
        topicClickListener = listener;
        refresh();
    }

    // ------------------------------------------------------------------
    // Methods

    private static Set<Character> createSeparatorSet() {

        Set<Character> result = new HashSet<Character>();

        result.add(' ');
        result.add('\n');
        result.add('\r');
        result.add('\'');
        result.add('\\');
        result.add('/');
        result.add('"');
        result.add('&');
        result.add('(');
        result.add(')');

        return result;
    }

    /**
     This method can be called any time the text of this TopicAttacher changes,
     to rebuild the topic links shown in the text view.
     */
    public void refresh() {

        CharSequence text = textView.getText();
        // Empty text is left as it is; buildSpannable would return null for it.
        if (text == null || text.length() == 0)
            return;

        Spannable spannable = buildSpannable(text.toString(), topicClickListener);

        // setText resets the cursor, so the selection is saved first and restored on EditText.
        int s = textView.getSelectionStart();
        int e = textView.getSelectionEnd();
        textView.setText(spannable);

        if (textView instanceof EditText) {
            ((EditText)textView).setSelection(s, e);
        }

        // make text view clickable
        if (!(textView instanceof EditText)) {
            // Only non-editable views get LinkMovementMethod, which lets the ClickableSpans
            // receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Parse topics and return its ranges.
     */
    public static ArrayList<Range> parseTopics(String text) {

        // Null or empty text gives an empty list, not null. Otherwise findNextRange runs from 0,
        // each search starting at the previous range's end; '#a# b #c#' yields 0..3 and 6..9.
        ArrayList<Range> topics = new ArrayList<Range>(1);

        if (text == null || text.length() <= 0)
            return topics;

        final int len = text.length();

        int offset = 0;
        Range range = findNextRange(text, offset);
        while (range != null) {

            if (range.start == -1 || range.end == -1)
                break;

            topics.add(range);
            offset = range.end;

            if (offset >= len)
                break;

            range = findNextRange(text, offset);
        }

        return topics;
    }

    /**
     Returns true if specified topic string range has any non-separator content.
     */
    public static boolean hasContent(String text, Range range) {

        if (range == null || range.start == -1 || range.end == -1)
            return false;

        char ch;
        // Only the characters strictly between the two hashes are checked, so '##' and '# #' have
        // no content.
        for (int i = range.start + 1; i < range.end - 1; i++) {

            ch = text.charAt(i);
            if (!separatorChars.contains(ch))
                return true;
        }

        return false;
    }

    /**
     * Finds the first hash at or after offset and the next hash after it, returning null unless
     * both exist and without checking content; 'a #b# c' from 0 gives start 2, end 5.
     */
    public static Range findRange(String text, int offset) {

        if (text == null)
            return null;

        int  index;
        Range range = new Range();

        final int len = text.length();

        // find the opening char
        //
        for (index = offset; index < len; index++) {

            if (text.charAt(index) == TOPIC_START_CHAR) {
                range.start = index;
                break;
            }
        }

        if (index >= len) {
            return null;
        }

        // find the closing char
        //
        for (index = range.start + 1; index < len; index++) {

            if (text.charAt(index) == TOPIC_END_CHAR) {
                break;
            }
        }

        if (index >= len)
            return null;

        range.end = index + 1;
        return range;
    }

    /**
     @param text
     @return A string containing all topics, or null if there are none
     */
    public static String extractTopics(String text) {

        // Topics are joined with nothing between them, so '#a# x #b#' gives '#a##b#'.
        ArrayList<Range> topics = parseTopics(text);
        if (topics == null || topics.size() <= 0)
            return null;

        StringBuilder sb = new StringBuilder();

        final int size = topics.size();

        int start;
        int end;

        Range range;
        for (int i = 0; i < size; i++) {

            range = topics.get(i);

            start = range.start;
            end = range.end;

            sb.append(text.substring(start, end));
        }

        String result = sb.toString();
        return result;
    }

    /**
     This method returns the range of the first topic with content at or after
     the given offset. Topics without content are skipped and their closing
     char is tried as the next opening char.
     @param text
     @return the range, or null if there is none
     */
    public static Range findNextRange(String text, int offset) {

        Range range = findRange(text, offset);
        if (range == null || range.start == -1 || range.end == -1)
            return null;

        int index;
        // For an empty pair the backward search starts at the closing hash and stops there, so the
        // search resumes with that hash as a new opening one. Example: '# #foo#' first gives 0..3
        // with no content, then resumes at 2 and returns 2..7.
        if (!hasContent(text, range)) {

            int min, max;
            min = range.start;
            max = range.end - 1;

            // search backwards for an opening char
            for (index = max; index >= min; index--) {
                if (text.charAt(index) == TOPIC_START_CHAR)
                    break;
            }

            if (index < min)
                index = min;

            if (index == range.start) {
                return findNextRange(text, range.end);
            } else {
                return findNextRange(text, index);
            }
        }

        return range;
    }

    /**
     * Returns null for null or empty text; otherwise a copy of the text with one span per range
     * from findNextRange, each search resuming after the previous closing hash.
     */
    public static Spannable buildSpannable(String text, OnTopicClickListener listener) {

        if (text == null || text.length() == 0)
            return null;

        SpannableStringBuilder spb = new SpannableStringBuilder(text);

        Range range = findNextRange(text, 0);
        while (range != null) {
            applySpan(spb, text, range, listener);
            range = findNextRange(text, range.end);
        }

        return spb;
    }

    public static void applySpan(Spannable content, final String text, final Range range,
                                 final OnTopicClickListener listener) {

        // The click handler reads the topic from the text and listener captured here, so later
        // changes to either need a rebuild; SPAN_EXCLUSIVE_INCLUSIVE lets text typed right after
        // the closing hash join the span until the next refresh.
        content.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                if (listener != null) {
                    listener.onTopicClick(text.substring(range.start, range.end));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, range.start, range.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public static String unwrapTopic(String topic) {
        // Drops the first and last characters and trims, so '# foo #' gives 'foo'; a string
        // shorter than two characters makes substring throw.
        return topic.substring(1, topic.length() - 1).trim();
    }

    public static String wrapTopic(String topic) {
        // Trims before wrapping, so ' foo ' gives '#foo#'.
        return TopicAttacher.TOPIC_START_CHAR + topic.trim() + TopicAttacher.TOPIC_END_CHAR;
    }

    /**
     * Lists each topic as its wrapped title followed by its AppUtils.formatCount count in
     * parentheses, separated by spaces; a null list counts as empty. currentTopic is put first,
     * wrapped, only when no title equals it exactly, e.g. topics A and B with currentTopic 'C'
     * give '#C# #A# (n) #B# (n)'.
     */
    public static String buildTopicText(ArrayList<Topic> topics, String currentTopic) {

        String result;

        int topicSize = (topics == null ? 0 : topics.size());
        boolean contains = false;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < topicSize; i++) {

            Topic current = topics.get(i);

            if (currentTopic != null && currentTopic.equals(current.title)) {
                contains = true;
            }

            builder.append(TopicAttacher.wrapTopic(current.title));
            builder.append(" (");
            builder.append(AppUtils.formatCount(current.reviewCount));
            builder.append(")");

            if (i < topicSize - 1) {
                builder.append(' ');
            }
        }

        if (!contains && currentTopic != null) {
            String titleTopic = TopicAttacher.wrapTopic(currentTopic) + " ";
            builder.insert(0, titleTopic);
        }

        result = builder.toString();
        return result;
    }
}
