/*
 * A footer view for paged lists that shows one of four load states as text, plus a spinner while
 * loading. After inflation it binds its child views with Butter Knife, makes the whole view
 * clickable so a click asks the listener for more items, and starts idle. setMode drives the text,
 * the message's enabled state and the spinner, and the current mode is saved into and restored
 * from instance state so it survives recreation.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;

public class LoadMoreView extends FrameLayout {
    /**
     * setMode ignores this value, so passing it leaves the current mode unchanged.
     */
    public static final int MODE_INVALID = -1;
    public static final int MODE_IDLE    = 1;
    public static final int MODE_LOADING = 2;
    public static final int MODE_FAILED  = 3;
    public static final int MODE_NO_MORE = 4;

    @InjectView(R.id.message) TextView mMessageView;
    @InjectView(R.id.anim) ProgressBar mAnimView;
    OnLoadMoreListener loadMoreListener;
    /**
     * Read by the click handler and getMoreMode; written only through setMode.
     */
    int mode = MODE_IDLE;


    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static LoadMoreView inflateFrom(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller must add the view itself; the cast
        // requires the layout's root to be a LoadMoreView.
        return (LoadMoreView) LayoutInflater.from(context).inflate(R.layout.view_load_more, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before setMode below, which reads both injected views.
        ButterKnife.inject(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks in every mode but no-more reach the listener, including loading, so
                // repeated clicks while loading each call onLoadMore again.
                if (loadMoreListener != null && mode != MODE_NO_MORE) {
                    loadMoreListener.onLoadMore(LoadMoreView.this);
                }
            }
        });

        setMode(MODE_IDLE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setMode(int newMode) {
        if (newMode == MODE_INVALID) {
            return;
        }

        mode = newMode;
        // A mode outside the four known ones gets a null message from getModeText.
        mMessageView.setText(getModeText(newMode));

        if (newMode == MODE_NO_MORE || newMode == MODE_LOADING) {
            // Only the message is disabled; the click listener sits on the whole frame and is
            // governed by the mode check instead.
            mMessageView.setEnabled(false);
        } else {
            mMessageView.setEnabled(true);
        }

        if (newMode == MODE_LOADING) {
            // The spinner shows only while loading and uses GONE otherwise, so it takes no layout
            // space.
            mAnimView.setVisibility(VISIBLE);
        } else {
            mAnimView.setVisibility(GONE);
        }
    }

    public int getMoreMode() {
        return mode;
    }

    private String getModeText(int mode) {
        Resources res = getResources();
        String message = null;

        switch (mode) {
            case MODE_IDLE:
                message = res.getString(R.string.click_load_more);
                break;
            case MODE_LOADING:
                message = res.getString(R.string.load_in_progress);
                break;
            case MODE_FAILED:
                message = res.getString(R.string.load_failure_click_reload);
                break;
            case MODE_NO_MORE:
                message = res.getString(R.string.no_more_items);
                break;
        }

        return message;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the mode is persisted; the message text is rebuilt from it on restore.
        savedState.mode = mode;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to come from onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // setMode regenerates the text, enabled state and spinner for the restored mode.
        setMode(savedState.mode);
    }

    public interface LoadMoreViewConfig {
        boolean isLoadMoreEnabled();
    }

    public interface OnLoadMoreListener {
        void onLoadMore(LoadMoreView loadMoreView);
    }

    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Written after the superclass data and read back in the same order by the Parcel
         * constructor.
         */
        int mode;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            mode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mode);
        }
    }
}
