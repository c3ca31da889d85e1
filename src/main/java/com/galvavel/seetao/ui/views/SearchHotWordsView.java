/*
 * Lays out search hot words as a grid of fixed-height rows, each four equal cells wide, with a
 * non-clickable header word first. setHotWords drops null and empty entries, packs the words so
 * every row except possibly the last fills exactly four cells, then rebuilds one TextView child
 * per packed word. onMeasure, onLayout and drawDividers each walk hotWords and the children in the
 * same index order, and each works out a word's width of one or two cells from isShortWord, so
 * hotWords and the children must stay in step. Divider lines are drawn on top of the children.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvavel.seetao.R;

import java.util.ArrayList;

/**
 * 自动排列根据热词字数排列
 * 4为基本数, 短词(6个字以下)占用1格, 长词占用2格
 */
public class SearchHotWordsView extends android.view.ViewGroup {

    private static final int COLUMN_COUNT = 4;
    private static final String TAG = "SearchHotWordsView";
    /**
     * Height in pixels of every row and of every child, read from a dimension resource in init.
     */
    private int rowHeight;
    /**
     * Inset in pixels that shortens horizontal dividers at both ends and vertical dividers at top
     * and bottom.
     */
    private int sideMargin;
    private int dividerWidth;
    private int dividerColor;
    private Paint dividerPaint;
    /**
     * Packed words in display order, with the header at index 0; null until setHotWords is first
     * called. Each entry pairs with the child at the same index.
     */
    private ArrayList<String> hotWords = null;

    public SearchHotWordsView(Context context) {
        super(context);
        init();
    }

    public SearchHotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHotWordsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Read when a word is clicked, not when its child is created, so setting it after setHotWords
     * still takes effect.
     */
    SearchHotWordsClickListener clickListener;

    public interface SearchHotWordsClickListener {
        void onWordClick(String word);
    }

    public void setSearchHotWordsListener(SearchHotWordsClickListener listener) {
        this.clickListener = listener;
    }

    void init() {
        Resources res = getResources();
        rowHeight = res.getDimensionPixelSize(R.dimen.medium_bar_height);
        sideMargin = res.getDimensionPixelSize(R.dimen.side_margin);
        dividerWidth = 1;
        dividerColor = res.getColor(R.color.gray_divider);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dividerWidth);
        dividerPaint.setStyle(Paint.Style.STROKE);
        // Clears the flag that ViewGroup sets by default, so this view takes part in the normal
        // draw pass.
        setWillNotDraw(false);
    }

    public void setHotWords(ArrayList<String> words) {
        // Cleaning runs first, so arrangeWords never sees a null that isShortWord would
        // dereference. For a non-empty input, arrangeWords reorders the cleaned copy, so the
        // caller's list is not changed.
        hotWords = arrangeWords(removeEmptyWords(words));
        // Old children must go first, because setupChildrenByWords only appends.
        removeAllViews();
        setupChildrenByWords(hotWords);
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children have drawn, so the lines land on top of them.
        drawDividers(canvas);
    }

    /**
     * Replays onLayout's cell counting. After each word that leaves its row unfilled, a vertical
     * line is drawn at that word's right edge. When a word completes a row, a horizontal line is
     * drawn under that row, except under the last counted row. Example: for a row of header (1
     * cell), long word (2) and short word (1), vertical lines fall at one and three column widths,
     * and a horizontal line follows the short word.
     */
    private void drawDividers(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int width = getWidth() - paddingLeft - getPaddingRight();
        int childCount = getChildCount();
        int currentIndex = 0;
        int currentLen = 0;
        int rows = calcRowCount();

        int bandWidth = width - sideMargin * 2;
        int bandHeight = rowHeight - sideMargin * 2;

        int columnWidth = width / COLUMN_COUNT;
        for (int i = 0; i < childCount; i++) {
            int len = isShortWord(hotWords.get(i)) ? 1 : 2;
            currentLen += len;
            if (currentLen == COLUMN_COUNT) {
                currentIndex++;
                currentLen = 0;
                // rows comes from calcRowCount, so a fully filled last row gets no trailing line.
                if (currentIndex != rows) {
                    int lineHeight = paddingTop + rowHeight * currentIndex;
                    // draw horizontal line
                    canvas.drawLine(paddingLeft + sideMargin, lineHeight, paddingLeft + sideMargin + bandWidth, lineHeight, dividerPaint);
                }
            } else {
                // currentLen now counts the cells used so far in this row, so xPos is the right
                // edge of the word just counted.
                int lineTop = paddingTop + rowHeight * currentIndex + sideMargin;
                int xPos = paddingLeft + columnWidth * currentLen;
                canvas.drawLine(xPos, lineTop, xPos, lineTop + bandHeight, dividerPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // Width of one cell, not of the whole view.
        int width = (r - l - paddingLeft - getPaddingRight()) / COLUMN_COUNT;
        ArrayList<String> words = hotWords;
        int wordsSize = words == null ? 0 : words.size();

        int childCount = getChildCount();
        if (wordsSize == 0 || childCount == 0) {
            return;
        }
        // Children and words are paired by index, so on a size mismatch the children are left
        // unplaced rather than reading past either list.
        if (wordsSize != childCount) {
            return;
        }
        int currentRow = 0;
        int currentLen = 0;
        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            int len = isShortWord(words.get(i)) ? 1 : 2;

            int cl = paddingLeft + currentLen * width;
            int ct = paddingTop + rowHeight * currentRow;

            int cr = cl + width * len;
            int cb = ct + rowHeight;

            child.layout(cl, ct, cr, cb);

            currentLen += len;
            // A row wraps only when it is filled exactly.
            if (currentLen == COLUMN_COUNT) {
                currentRow++;
                currentLen = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode != MeasureSpec.EXACTLY) {
            // UNSPECIFIED and AT_MOST heights are computed from the rows, and AT_MOST is capped at
            // the offered size. EXACTLY takes the whole offered size.
            height = rowHeight * calcRowCount() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }

        int childCount = getChildCount();

        // Exact specs fix each child's size, whatever its own layout params say. A long word gets
        // two cells' width.
        int shortWidthSpec = MeasureSpec.makeMeasureSpec(widthSize / COLUMN_COUNT, MeasureSpec.EXACTLY);
        int longWidthSpec = MeasureSpec.makeMeasureSpec(widthSize * 2 / COLUMN_COUNT, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isShortWord(hotWords.get(i))) {
                child.measure(shortWidthSpec, heightSpec);
            } else {
                child.measure(longWidthSpec, heightSpec);
            }
        }
        setMeasuredDimension(widthSize, height);
    }

    /**
     * 短单词定义为短于6个字
     */
    final boolean isShortWord(String word) {
        // Counts chars: five or fewer take one cell, six or more take two. An empty placeholder
        // counts as short.
        return word.length() < 6;
    }

    /**
     * Starts at one row, with the header taken as one cell. It adds a row each time the running
     * total reaches exactly four. A last row that closed exactly was already counted by that
     * increment, so it is taken back. Example: header plus three short words gives totals 2, 3,
     * then 4, so rowCount rises to 2 and is cut back to 1. With no words it still returns 1, so
     * onMeasure reserves one row.
     */
    private int calcRowCount() {
        int rowCount = 1;
        if (hotWords == null || hotWords.size() == 0) {
            return rowCount;
        }
        int size = hotWords.size();
        int currentLen = 1;
        for (int i = 1; i < size; i++) {
            String word = hotWords.get(i);
            int wordLen = isShortWord(word) ? 1 : 2;
            if (currentLen + wordLen < COLUMN_COUNT) {
                currentLen += wordLen;
            } else if (currentLen + wordLen == COLUMN_COUNT) {
                currentLen = 0;
                rowCount++;
            } else {
                // A word that would overflow the row is only logged; its cells are not added.
                Log.e(TAG, "should never happen in calc rows, forgot to shuffleWords?");
                Log.e(TAG, "currentLen:" + currentLen + " wordLen: " + wordLen + " index: " + i);
            }
        }
        if (currentLen == 0) {
            rowCount--;
        }
        return rowCount;
    }


    /**
     * Returns the same reference for null or empty input. Otherwise it returns a new list of the
     * non-null, non-empty entries in order, keeping whitespace-only entries.
     */
    private ArrayList<String> removeEmptyWords(ArrayList<String> words) {
        if (words == null || words.size() == 0) {
            return words;
        }
        int size = words.size();
        ArrayList<String> clearWords = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String word = words.get(i);
            if (word != null && word.length() > 0) {
                clearWords.add(word);
            }
        }
        words = clearWords;
        return words;
    }

    /**
     * Packs words greedily into four-cell rows behind a header string counted as one cell. When a
     * long word meets a row with one free cell, the nearest later short word is moved ahead of it
     * to close the row. If none is left, an empty placeholder closes the row. Example: long A,
     * long B, short c packs as header, A, c, B; long A, long B alone packs as header, A, empty, B.
     */
    private ArrayList<String> arrangeWords(ArrayList<String> words) {
        if (words == null || words.size() == 0) {
            return words;
        }
        ArrayList<String> newList = new ArrayList<String>();

        int currentLen = 1;

        // 增加第一个没有点击事件的提示词
        newList.add(getResources().getString(R.string.others_are_searching));

        int size = words.size();

        for (int i = 0; i < size; i++) {
            String word = words.get(i);
            int wordLen = isShortWord(word) ? 1 : 2;
            if (currentLen + wordLen < COLUMN_COUNT) {
                currentLen += wordLen;
                newList.add(word);
            } else if (currentLen + wordLen == COLUMN_COUNT) {
                currentLen = 0;
                newList.add(word);
            } else {
                boolean found = false;
                for (int j = i + 1; j < size; j++) {
                    String moreWord = words.get(j);
                    int newLen = isShortWord(moreWord) ? 1 : 2;
                    if (newLen == 1) {
                        found = true;
                        // Reorders the working list in place, so the long word now sits at i + 1
                        // and is handled on the next pass.
                        words.remove(j);
                        words.add(i, moreWord);
                        break;
                    }
                }
                if (found) {
                    newList.add(words.get(i));
                    currentLen = 0;
                } else {
                    // no short word left, fill the row with an empty placeholder
                    // and place the current word again on the next row
                    newList.add("");
                    // The loop revisits the same long word with currentLen reset to zero, where
                    // two cells always fit.
                    i--;
                    currentLen = 0;
                }
            }
        }
        words = newList;
        return words;
    }

    void setupChildrenByWords(ArrayList<String> words) {
        int size = words == null ? 0 : words.size();
        Resources res = getResources();
        for (int i = 0; i < size; i++) {
            final String word = words.get(i);
            TextView wordView = createWordView();
            wordView.setText(word);
            // Index 0 is the header added by arrangeWords; it gets the accent color and no click
            // listener.
            if (i == 0) {
                wordView.setTextColor(res.getColor(R.color.pink));
            }
            // Blank placeholders are left unclickable as well.
            if (i != 0 && word.trim().length() > 0) {
                wordView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onWordClick(word);
                        }
                    }
                });
            }
            addView(wordView);
        }
    }

    /**
     * The width and height set here are overridden by the exact specs that onMeasure passes.
     */
    TextView createWordView() {

        Context context = getContext();
        TextView wordView = new TextView(context);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
        wordView.setTextColor(getResources().getColorStateList(R.color.sel_gray_text));
        int barHeight = getResources().getDimensionPixelSize(R.dimen.medium_bar_height);
        wordView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        wordView.setGravity(Gravity.CENTER);
        return wordView;
    }
}
