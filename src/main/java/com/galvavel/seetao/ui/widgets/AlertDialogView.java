/*
 * Builds a custom alert dialog from one of two inflated layouts: one shows a row of buttons, the
 * other a list of menu items. Callers first configure the title, buttons or items, cancelability
 * and blur. They then call show(), which creates a fresh AlertDialog, swaps the inflated view in
 * as its content and, when the context is an Activity whose decor view is a FrameLayout, lays a
 * blurred snapshot of that window over it as a foreground. Button taps and list row taps both
 * report their index through the same OnButtonClickListener. Cancel and dismiss both remove the
 * blurred foreground, so the activity window is restored whichever way the dialog closes.
 */
package com.galvavel.seetao.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.helpers.BitmapHelper;

/**
 * A general view to show a alert dialog which is only contains simple contents.
 */
public class AlertDialogView {
    private Context context;
    /**
     * Inflated root that becomes the dialog window's content each time show() runs; the injected
     * fields below all live inside it.
     */
    View view;
    @InjectView(R.id.alert_title)
    TextView mTitle;
    @InjectView(R.id.alert_buttons_container)
    @Optional
    LinearLayout mButtonsContainer;
    @InjectView(R.id.alert_list_view)
    @Optional
    ListView mListView;
    /**
     * Optional callback forwarded from the dialog's own cancel event, before the blur is cleared.
     */
    DialogInterface.OnCancelListener cancelListener;

    /**
     * Read when show() builds the dialog and again on every button click, so changing it after
     * showing affects only whether buttons dismiss.
     */
    boolean cancelable = true;
    private boolean blurBackground = true;
    /**
     * Window layout whose foreground currently holds the blur, kept so clearForeground can undo
     * it; null when nothing is blurred.
     */
    private FrameLayout foregroundLayout;
    /**
     * Dialog created by the latest show(); null until then, which dismiss() tolerates.
     */
    private AlertDialog dialog;
    /**
     * Set only by showItems; show() refreshes it so row backgrounds reflect the title state at
     * that moment.
     */
    ContextMenuAdapter contextMenuAdapter;

    /**
     * Shared by the bottom buttons and the list rows; each reports its zero-based position.
     */
    OnButtonClickListener buttonClickListener;

    /**
     * ButterKnife.inject must run on the inflated view so the annotated fields are filled before
     * any setter uses them.
     */
    private AlertDialogView(Context context, View view) {
        this.context = context;
        this.view = view;
        ButterKnife.inject(this, view);
    }

    /**
     * Uses the layout with a buttons container, so setButtons can be called on the result.
     */
    public static AlertDialogView create2(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null, false);
        AlertDialogView dialogView = new AlertDialogView(context, view);
        return dialogView;
    }

    /**
     * Uses the context menu layout; showItems and setItemsFromResources need its list view,
     * because they set the adapter on it.
     */
    public static AlertDialogView createContextMenu(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_context_menu_dialog, null, false);
        AlertDialogView alertDialogView = new AlertDialogView(context, view);
        return alertDialogView;
    }


    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Each call builds a new AlertDialog and replaces the dialog field. Only an Activity context
     * gives a parent window, so other contexts show the dialog without blur.
     */
    public void show() {
        Window parentWindow = null;
        if (context instanceof Activity) {
            parentWindow = ((Activity)context).getWindow();
        }


        View parent = parentWindow != null ? parentWindow.getDecorView() : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();
        // The content view is set when the dialog appears, so it replaces the default AlertDialog
        // content installed while showing; setting it on the builder earlier would not give this
        // layout.
        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            private final AlertDialog dialog = alertDialog;
            private final View view = AlertDialogView.this.view;

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getWindow().setContentView(view);
            }
        };

        alertDialog.setOnShowListener(showListener);
        this.dialog = alertDialog;
        // A back press or outside touch lands here; the caller's listener runs first, then the
        // blur is removed.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            private final AlertDialogView view = AlertDialogView.this;

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (view.cancelListener != null) {
                    view.cancelListener.onCancel(dialogInterface);
                }
                view.clearForeground();
            }
        });
        alertDialog.setCancelable(cancelable);
        // Removes any blur left by an earlier show() before a new snapshot is taken, so the
        // snapshot is of the plain window and not of the old blur.
        clearForeground();
        // The snapshot is taken from the decor view before the dialog is shown, so it captures
        // only the activity. The layout is remembered even when no bitmap was produced, and
        // clearing then just sets a null foreground.
        if (blurBackground && parent != null && parent instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) parent;
            Bitmap bitmap = BitmapHelper.createBlurredViewBitmap(parent, 3);
            if (bitmap != null) {
                layout.setForeground(new BitmapDrawable(context.getResources(), bitmap));
            }
            foregroundLayout = layout;
        }

        //根据内容是否有标题判断而改变显示内容
        if (mListView != null && mTitle != null)
            mTitle.setVisibility(hasTitle() ? View.VISIBLE : View.GONE);
        // Row backgrounds depend on hasTitle(), so the list is rebound after the title visibility
        // is decided.
        if (contextMenuAdapter != null) {
            contextMenuAdapter.notifyDataSetChanged();
        }
        alertDialog.show();
    }

    /**
     * True only for a non-null title with at least one character; an empty string counts as no
     * title.
     */
    private boolean hasTitle() {
        if (mTitle != null) {
            CharSequence titleText = mTitle.getText();
            return titleText != null && titleText.length() != 0;
        }
        return false;
    }

    /**
     * Idempotent: after the first call foregroundLayout is null, so later calls from cancel,
     * dismiss or show do nothing.
     */
    final void clearForeground() {
        if (foregroundLayout != null) {
            foregroundLayout.setForeground(null);
            foregroundLayout = null;
        }
    }

    /**
     * Before any show() the dialog is null, so only the foreground is cleared.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        clearForeground();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    /**
     * Rebuilds the row from scratch, so repeated calls replace rather than append. With three
     * labels the container gets button, divider, button, divider, button, five children in all. An
     * empty array leaves it empty. The buttons container must exist, so this suits the create2
     * layout.
     */
    public void setButtons(String[] items) {
        mButtonsContainer.removeAllViews();
        int length = items.length;
        for (int i = 0; i < length; ++i) {
            String text = items[i];
            // Create button
            View button = createButton(i, length, text);
            mButtonsContainer.addView(button);

            // if not last item, then add divider view
            if (i < length - 1) {
                View dividerView = createDivider();
                mButtonsContainer.addView(dividerView);
            }
        }
    }

    /**
     * Resolves the string ids in order and passes them to setButtons, so click indices match the
     * order of the array.
     */
    public void setButtonsFromResources(int[] resIds) {
        String[] items = getStrings(context.getResources(), resIds);
        setButtons(items);
    }

    /**
     * Returns one string per id in the same order; an empty id array gives an empty result.
     */
    private static String[] getStrings(Resources res, final int[] resIds) {
        int n = resIds.length;
        String[] ret = new String[n];
        for (int i = 0; i < n; ++i) {
            String text = res.getString(resIds[i]);
            ret[i] = text;
        }
        return ret;
    }

    public void setItemsFromResources(int[] resIds) {
        String[] items = getStrings(context.getResources(), resIds);
        showItems(items);
    }

    /**
     * Each call installs a new adapter, and contextMenuAdapter then points at the one in use.
     */
    public void showItems(String[] items) {
        ContextMenuAdapter adapter = new ContextMenuAdapter();
        adapter.setItems(items);
        mListView.setAdapter(adapter);
        contextMenuAdapter = adapter;
    }

    public void setCancelable(boolean flag) {
        cancelable = flag;
    }

    public void setBlurBackground(boolean flag) {
        blurBackground = flag;
    }

    public static interface OnButtonClickListener {
        public void onButtonClick(int buttonIndex);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Width 0 with weight 1 makes every button take an equal share of the container width. The
     * index and count choose the rounded background.
     */
    private View createButton(int buttonIndex, int length, String text) {
        Context context = this.context;
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_large));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        button.setLayoutParams(layoutParams);

        // If the dialog is cancelable it is dismissed before the listener runs; if not, the dialog
        // stays open and only the listener is told.
        button.setOnClickListener(new View.OnClickListener() {
            private final AlertDialogView view = AlertDialogView.this;
            private final int position = buttonIndex;

            @Override
            public void onClick(View view) {
                if (this.view.cancelable) {
                    this.view.dismiss();
                }
                if (this.view.buttonClickListener != null) {
                    this.view.buttonClickListener.onButtonClick(this.position);
                }
            }
        });

        button.setTextColor(context.getResources().getColorStateList(R.color.sel_black_text));
        button.setText(text);
        // One button gets the bottom background. Otherwise the first button gets the left one, the
        // last gets the right one and any between get the middle one; with three buttons that
        // gives left, mid, right.
        Drawable bg = length == 1 ?
                this.context.getResources().getDrawable(R.drawable.sel_bg_btn_alert_bottom)
                : buttonIndex == 0 ? this.context.getResources().getDrawable(R.drawable.sel_bg_btn_alert_left)
                : buttonIndex == length - 1 ? this.context.getResources().getDrawable(R.drawable.sel_bg_btn_alert_right)
                : this.context.getResources().getDrawable(R.drawable.sel_bg_btn_alert_mid);
        button.setBackgroundDrawable(bg);
        return button;
    }

    /**
     * A 1-pixel-wide full-height line placed between adjacent buttons.
     */
    private View createDivider() {
        View dividerView = new View(context);
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        dividerView.setBackgroundColor(context.getResources().getColor(R.color.alert_divider));
        return dividerView;
    }

    public static interface OnDeleteCancelListener {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Shows a two-button confirmation, Delete at index 0 and Cancel at index 1, with a delete icon
     * drawn above the title text. The bounds are set because setCompoundDrawables draws nothing
     * without them.
     */
    public static void showDeleteConfirm(Context context, String title, final OnDeleteCancelListener listener) {
        final AlertDialogView alert = AlertDialogView.create2(context);
        alert.setButtonsFromResources(new int[]{R.string.delete, R.string.cancel});
        alert.setTitle(title);
        Drawable delete = context.getResources().getDrawable(R.drawable.ic_delete_pink);
        delete.setBounds(0, 0, delete.getIntrinsicWidth(), delete.getIntrinsicHeight());
        alert.getTitleView().setCompoundDrawables(null, delete, null, null);
        alert.setOnButtonClickListener(new OnButtonClickListener() {
            private final OnDeleteCancelListener listener0 = listener;

            @Override
            public void onButtonClick(int buttonIndex) {
                // Index 0 is the Delete button and index 1 the Cancel button; a null listener
                // means clicks only dismiss.
                if (buttonIndex == 0) {
                    if (this.listener0 != null) {
                        listener0.onConfirm();
                    }
                } else if (buttonIndex == 1) {
                    if (this.listener0 != null) {
                        listener0.onCancel();
                    }
                }
            }
        });
        // Tapping the title with its icon also confirms. Here the listener runs before the
        // dismiss, the reverse of the button path.
        alert.getTitleView().setOnClickListener(new View.OnClickListener() {
            private final OnDeleteCancelListener listener0 = listener;
            private final AlertDialogView view = alert;

            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                if (this.listener0 != null) {
                    listener0.onConfirm();
                }
                if (this.view.cancelable) {
                    this.view.dismiss();
                }
            }
        });
        alert.show();
    }

    /******************************
     class ContextMenuAdapter
     presenting an adapter for ListView
     *******************************/
    class ContextMenuAdapter extends BaseAdapter {
        /**
         * Adapter for the context menu list: one centered text row per string, each row reporting
         * its position through the dialog's buttonClickListener. The array is held as given; the
         * list shows nothing while it is null.
         */
        private String[] items;

        private ContextMenuAdapter() {

        }

        public void setItems(String[] items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Treats a null array as empty, so a list shown before setItems has no rows.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // Assumes items has been set and position is within range.
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Recycled rows keep their styling, so only text, click listener and background are
            // set on every bind.
            TextView textView = (TextView) view;
            if (textView == null) {
                Context context = parent.getContext();
                Resources res = context.getResources();
                textView = new TextView(context);
                textView.setTextColor(res.getColorStateList(R.color.sel_black_text));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_size_large));
                int height = res.getDimensionPixelSize(R.dimen.alert_button_height);
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            textView.setText(items[position]);
            // A new listener is attached on every bind because a recycled row can move to another
            // position. Row taps always dismiss, whatever the cancelable flag says.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (buttonClickListener != null) {
                        buttonClickListener.onButtonClick(position);
                    }

                }
            });

            int n = items.length;
            Resources resources = parent.getResources();
            // The last row gets the bottom background. The first row gets the top background only
            // when there is no title, otherwise the middle one. With three rows and no title that
            // gives top, mid, bottom, and a single row gets bottom.
            Drawable background = position == n - 1 ?
                    resources.getDrawable(R.drawable.sel_bg_btn_alert_bottom)
                    : position <= 0 && !hasTitle() ? resources.getDrawable(R.drawable.sel_bg_btn_alert_top)
                    : resources.getDrawable(R.drawable.sel_bg_btn_alert_mid);
            textView.setBackgroundDrawable(background);
            return textView;
        }
    }


}
