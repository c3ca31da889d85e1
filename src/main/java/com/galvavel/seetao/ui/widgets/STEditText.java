/*
 * A search-style text field made of an EditText and a clear button. After inflation Butter Knife
 * binds both views and wires text, focus and click handlers, then the view adds an IME action
 * listener and hides the clear button. The clear button is visible only while the field has focus
 * and holds text, and an optional listener hears each non-empty change, each change to empty, and
 * submits from the search, done or go keys when text is present.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.galvavel.seetao.R;
import com.galvavel.seetao.utils.UIUtils;

/**
 * 统一的 Edit Text 样式
 */
public class STEditText extends FrameLayout {

    EditTextListener listener;

    @InjectView(R.id.edit_text) EditText mEditText;
    @InjectView(R.id.clear) View mClearButton;

    public STEditText(Context context) {
        super(context);
    }

    public STEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEditTextListener(EditTextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Submit fires only for non-empty text and only for the search, done or go
                // actions.
                if (listener != null && ! isTextEmpty() && (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)) {
                    listener.onSearchSubmit(mEditText.getEditableText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for the key still runs.
                return false;
            }
        });

        // Starts hidden, since the field starts empty and unfocused; text and focus changes reveal
        // it.
        mClearButton.setVisibility(INVISIBLE);
        // Search label for the IME action key
        String search = getResources().getString(R.string.search);
        // Labels the IME action key with the search string for the search action.
        mEditText.setImeActionLabel(search, EditorInfo.IME_ACTION_SEARCH);
    }

    @OnTextChanged(R.id.edit_text)
    public void onSearchTextChanged() {
        // Empty text reports onTextCleared, not onTextChanged; this also fires after clearText or
        // setEditText("").
        if (isTextEmpty()) {
            mClearButton.setVisibility(INVISIBLE);
            if (listener != null) {
                listener.onTextCleared();
            }
        } else {
            // Text alone is not enough to show the button; the field must also have focus.
            mClearButton.setVisibility(mEditText.hasFocus() ? VISIBLE : INVISIBLE);
            if (listener != null) {
                listener.onTextChanged(mEditText.getEditableText().toString());
            }
        }
    }

    public void setEditText(String content) {
        mEditText.setText(content);
        // The cursor is moved to the end of the new text; content must not be null.
        mEditText.setSelection(content.length());
    }

    boolean isTextEmpty() {
        Editable text = mEditText.getEditableText();
        // A null editable counts as empty.
        return text == null || text.length() == 0;
    }

    @OnClick(R.id.clear)
    public void clearText() {
        if (mEditText != null) {
            // Setting empty text triggers onSearchTextChanged through the text watcher, which
            // hides the button and reports onTextCleared.
            mEditText.setText("");
        }
    }

    @OnFocusChange(R.id.edit_text)
    public void onEditTextFocusChange(boolean focus) {
        if (focus) {
            mClearButton.setVisibility(isTextEmpty() ? INVISIBLE : VISIBLE);
        } else {
            mClearButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void clearFocus() {
        // The keyboard is hidden and the inner field unfocused as well; losing focus also hides
        // the clear button through onEditTextFocusChange.
        super.clearFocus();
        UIUtils.hideKeyboard(mEditText);
        mEditText.clearFocus();
    }

    public String getText() {
        Editable editable = mEditText.getEditableText();
        // Never returns null; a missing editable gives an empty string.
        return editable == null ? "" : editable.toString();
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Config search icon and search IME action in edit text
     */
    public void setupSearchStyle() {
        // Sets only a left drawable; top, right and bottom are cleared.
        mEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_gray_small, 0, 0, 0);
        // Pairs with the search label set in onFinishInflate, so the IME key shows that label and
        // reports the search action.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Text Change 监听
     */
    public interface EditTextListener {
        void onTextChanged(String text);
        void onTextCleared();
        void onSearchSubmit(String text); // enter action
    }
}
