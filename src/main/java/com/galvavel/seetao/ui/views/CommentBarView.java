package com.galvavel.seetao.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.galvavel.seetao.R;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ReviewLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.widgets.TopicAttacher;
import com.galvavel.seetao.utils.UIUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view containing a horizontal bar for divert sharing product review to third party social network,
 * a single line of edit text for user entering the review content and a send button fire final review posting.
 */
public class CommentBarView extends LinearLayout {
    /**
     * Preference keys for persisted state. Renaming one drops the values users already saved under
     * it.
     */
    private static final String SINA_SELECTED_KEY = "KeySinaSelected";

    private static final String CIRCLE_SELECTED_KEY = "KeyCirCleSelected";

    private static final String WECHAT_SELECTED_KEY = "KeyWeChatSelected";

    private static final String QZONE_SELECTED_KEY = "KeyQZoneSelected";

    /**
     * These two keys hold a single draft and the id of the entity that owns it. Every comment bar
     * in the app shares them through the default preferences.
     */
    private static final String REVIEW_INPUT_KEY = "KeyReviewInput";

    private static final String LAST_INPUT_ENTITY_ID_KEY = "KeyLastInputEntityId";

    /**
     * These fields are package-private so the injector in this package can assign them. They are
     * null until inflation finishes.
     */
    @InjectView(R.id.comment_share_pane) ViewGroup mSharePane;

    @InjectView(R.id.sync_weibo) View mWeiboIcon;

    @InjectView(R.id.sync_circle) View mCircleIcon;

    @InjectView(R.id.sync_qzone) View mQzoneIcon;

    @InjectView(R.id.sync_wechat) View mWechatIcon;

    @InjectView(R.id.edit_text) EditText mEditText;

    @InjectView(R.id.send) View mSendButton;

    protected ReviewLoader reviewLoader = new ReviewLoader();

    private Socialize socialize;

    private int entityType;

    private String entityId;

    private String presetText;

    /**
     * Created on the first add, so it can be null. inputCheckers is never null.
     */
    private ArrayList<InputConverter> inputConverters;

    private ArrayList<InputChecker> inputCheckers = new ArrayList<InputChecker>();

    private ReviewPostListener reviewPostListener;

    ReviewPostInterceptor reviewPostInterceptor;

    public CommentBarView(Context context) {
        super(context);
        initSocialize();
    }

    public CommentBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSocialize();
    }

    public CommentBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSocialize();
    }

    /**
     * Add an {@link InputConverter} which will be invoked upon review posting.
     * @param inputConverter the converter to convert user inputed review content and returns a converted copy for post.
     */
    public void addInputConverter(InputConverter inputConverter) {
        if (inputConverters == null) {
            inputConverters = new ArrayList<InputConverter>();
        }
        inputConverters.add(inputConverter);
    }

    /**
     * Remove the specified {@link InputConverter}.
     * @param inputConverter the converter to be removed.
     */
    public void removeInputConverter(InputConverter inputConverter) {
        if (inputConverters != null) {
            inputConverters.remove(inputConverter);
        }
    }

    /**
     * Add an {@link InputChecker} which will be invoked to check the user inputs before start posting
     * @param inputChecker the checker to check the user inputed review content and not let invalid content pass
     *                     to network posting.
     */
    public void addInputChecker(InputChecker inputChecker) {
        inputCheckers.add(inputChecker);
    }

    /**
     * Remove an existed {@link InputChecker}.
     * @param inputChecker the checker to be removed.
     */
    public void removeInputChecker(InputChecker inputChecker) {
        inputCheckers.remove(inputChecker);
    }

    /**
     * Set a listener which will be notified when a review is posted.
     * @param reviewPostListener the listener for review posting event.
     */
    public void setReviewPostListener(ReviewPostListener reviewPostListener) {
        this.reviewPostListener = reviewPostListener;
    }

    /**
     * Set an interceptor which can intercept review post action and start post by itself.
     * @param reviewPostInterceptor the interceptor to be set.
     */
    public void setReviewPostInterceptor(ReviewPostInterceptor reviewPostInterceptor) {
        this.reviewPostInterceptor = reviewPostInterceptor;
    }

    private void initSocialize() {
        socialize = Socialize.getInstance();
    }

    /**
     * Bind the comment bar with an entity.
     * @param entityType entity type
     * @param entityId entity id
     * @param presetText the text to preset in edit box; if empty, the previously saved input is restored.
     */
    public void bindEntity(int entityType, String entityId, String presetText) {
        this.entityId = entityId;
        this.entityType = entityType;
        this.presetText = presetText;

        // onFinishInflate does not call restoreInput, so binding before inflation leaves the box
        // unrestored.
        if (mEditText != null) {
            restoreInput(mEditText);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        restoreShareSelection();
        // The share pane is shown only while the edit text has focus.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    mSharePane.setVisibility(View.VISIBLE);
                } else {
                    mSharePane.setVisibility(View.GONE);
                }
            }
        });

        TopicAttacher.attach(mEditText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Both the custom R.id.send action id and the standard IME send action submit.
                // Other actions fall through to default handling.
                if (actionId == R.id.send || actionId == EditorInfo.IME_ACTION_SEND) {
                    submitReview();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Any non-empty text enables send, including whitespace-only text. hasValidText rejects such
     * text later, at submit time.
     */
    @OnTextChanged(R.id.edit_text)
    public void updateSendButtonState() {
        Editable inputText = mEditText.getText();
        String inputStr = inputText == null ? "" : inputText.toString();
        mSendButton.setEnabled(inputStr.length() > 0);
    }

    @OnClick(R.id.send)
    public void submitReview() {
        // Checkers run first on the raw text, and the first one that fails aborts silently.
        // Converters then run in insertion order, each getting the previous one's output.
        Editable inputText = mEditText.getText();
        String inputStr = inputText == null ? null : inputText.toString();
        if (inputCheckers != null) {
            for (InputChecker checker : inputCheckers) {
                if (!checker.isValidInput(inputStr)) {
                    return;
                }
            }
        }
        if (inputConverters != null) {
            for (InputConverter converter : inputConverters) {
                inputStr = converter.convertInput(inputStr);
            }
        }

        final String reviewText = inputStr;
        validateAndLogin(inputStr, new AccountManager.OnUserLoginListener() {
            @Override
            public void onUserLogin(final User user) {
                if (user != null) {
                    // Send stays unclickable until onReviewSuccess or onReviewFailure sets it
                    // back.
                    mSendButton.setClickable(false);
                    // An interceptor that returns true takes over posting, and this view does not
                    // post.
                    if (reviewPostInterceptor == null || !reviewPostInterceptor.interceptPost(reviewText)) {
                        postReview(reviewText);
                    }
                }
            }
        });
    }

    @OnClick(R.id.sync_weibo)
    public void toggleSinaShare() {
        toggleShare(mWeiboIcon, SHARE_MEDIA.SINA);
    }

    @OnClick(R.id.sync_circle)
    public void toggleCircleShare() {
        toggleShare(mCircleIcon, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    @OnClick(R.id.sync_qzone)
    public void toggleQzoneShare() {
        toggleShare(mQzoneIcon, SHARE_MEDIA.QQ);
    }

    @OnClick(R.id.sync_wechat)
    public void toggleWeChatShare() {
        toggleShare(mWechatIcon, SHARE_MEDIA.WEIXIN);
    }

    /**
     * Deselecting is immediate. Selecting an SSO platform that is not yet authorized waits for
     * authorization: success selects and saves, error only shows a toast, and cancel leaves it
     * unselected.
     */
    void toggleShare(final View view, final SHARE_MEDIA platform) {
        if (view.isSelected()) {
            view.setSelected(false);
            saveShareSelection();
        } else {
            if (socialize.isSsoMedia(platform)
                    && !socialize.isAuthorized(platform)) {
                // The view must be hosted in an Activity, or this cast throws.
                final Activity context = (Activity) getContext();
                socialize.authorize(context, platform, new Socialize.AuthorizeListener() {
                    @Override
                    public void onSuccess() {
                        view.setSelected(true);
                        saveShareSelection();
                    }

                    @Override
                    public void onError() {
                        Toast toast = Toast.makeText(getContext(), R.string.authorize_failure, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing.
                    }
                });
            } else {
                view.setSelected(true);
                saveShareSelection();
            }
        }
    }

    /**
     * Circle defaults to the opposite of the Sina value actually restored, whether that value was
     * saved or derived. Example: with nothing saved and Sina unauthorized, Sina is off and circle
     * is on. With Sina saved as true and circle unsaved, circle is off.
     */
    private void restoreShareSelection() {
        // 如果用户已经绑定微博账号，则默认为选中，否则为未选中；朋友圈默认与微博相反，其他SNS账号默认为未选中
        boolean preSelected = socialize.isAuthorized(SHARE_MEDIA.SINA);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        preSelected = prefs.getBoolean(SINA_SELECTED_KEY, preSelected);
        mWeiboIcon.setSelected(preSelected);

        preSelected = prefs.getBoolean(CIRCLE_SELECTED_KEY, !preSelected);
        mCircleIcon.setSelected(preSelected);

        preSelected = prefs.getBoolean(WECHAT_SELECTED_KEY, false);
        mWechatIcon.setSelected(preSelected);

        preSelected = prefs.getBoolean(QZONE_SELECTED_KEY, false);
        mQzoneIcon.setSelected(preSelected);
    }

    /**
     * Writes all four flags together. commit writes synchronously.
     */
    final void saveShareSelection() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SINA_SELECTED_KEY, mWeiboIcon.isSelected());
        editor.putBoolean(WECHAT_SELECTED_KEY, mWechatIcon.isSelected());
        editor.putBoolean(QZONE_SELECTED_KEY, mQzoneIcon.isSelected());
        editor.putBoolean(CIRCLE_SELECTED_KEY, mCircleIcon.isSelected());
        editor.commit();
    }

    /**
     * The saved draft is used when presetText is empty and the draft belongs to this entity or has
     * no owner. Otherwise a non-null presetText is used, and otherwise the box is left untouched.
     * Example: presetText "" with another entity's draft clears the box.
     */
    protected void restoreInput(EditText inputBox) {
        Context context = getContext();
        if (inputBox != null && TextUtils.isEmpty(presetText) && isLastInputFromEntity(context)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String preInput = prefs.getString(REVIEW_INPUT_KEY, "");
            inputBox.setText(preInput);
            if (preInput != null) {
                inputBox.setSelection(preInput.length());
            }
        } else if (inputBox != null && presetText != null) {
            inputBox.setText(presetText);
            inputBox.setSelection(presetText.length());
        }

        // This only disables. Enabling is left to updateSendButtonState on text change.
        if (inputBox != null && TextUtils.isEmpty(inputBox.getText())) {
            mSendButton.setEnabled(false);
        }
    }

    /**
     * An empty stored id counts as a match, so an ownerless draft is restored to any entity.
     */
    private boolean isLastInputFromEntity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lastEntityId = prefs.getString(LAST_INPUT_ENTITY_ID_KEY, "");
        return TextUtils.isEmpty(lastEntityId)?true:lastEntityId.equals(Entity.globalUniqueId(entityType, entityId));
    }

    private void saveInput(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editable inputText = mEditText == null ? null : mEditText.getText();
        String input = inputText == null ? null : inputText.toString();

        SharedPreferences.Editor editor = prefs.edit();
        // Only one draft is kept, so non-empty text overwrites another entity's draft. Empty text
        // clears the draft only when it is this entity's, so an empty bar does not erase someone
        // else's draft.
        if (TextUtils.isEmpty(input)) {
            if (isLastInputFromEntity(context)) {
                editor.remove(REVIEW_INPUT_KEY);
                editor.remove(LAST_INPUT_ENTITY_ID_KEY);
            }
        } else {
            editor.putString(LAST_INPUT_ENTITY_ID_KEY, Entity.globalUniqueId(entityType, entityId));
            editor.putString(REVIEW_INPUT_KEY, input);
        }
        editor.commit();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every detach. After a successful post has cleared the box, this removes the
        // entity's draft.
        saveInput(getContext());
    }

    /**
     * Punctuation-only text gets a toast and returns false. Otherwise this returns whatever
     * ensureSignedIn returns.
     */
    boolean validateAndLogin(String comment, AccountManager.OnUserLoginListener listener) {
        Activity activity = (Activity) getContext();
        if (!hasValidText(comment)) {
            Toast toast = Toast.makeText(activity, R.string.add_review_invalid_tip, Toast.LENGTH_SHORT);
            toast.show();
            return false;
        } else {
            return AccountManager.getInstance().ensureSignedIn(activity, listener);
        }
    }

    /**
     * Strips the listed ASCII and full-width punctuation, then trims; the text is valid only if
     * something remains. Example: "?! " becomes "" and fails, while "ok?" becomes "ok" and passes.
     */
    private static boolean hasValidText(String content) {
        final String mask = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pattern = Pattern.compile(mask);
        Matcher matcher = pattern.matcher(content);
        String filteredContent = matcher.replaceAll("").trim();
        return filteredContent.length() > 0;
    }

    /**
     * Start review posting to server.
     * @param reviewText the text to post.
     */
    protected void postReview(final String reviewText) {
        final Activity context = (Activity) getContext();
        // The toast appears before the request. The outcome arrives through the loader listener.
        Toast.makeText(context, R.string.review_post_in_progress, Toast.LENGTH_SHORT).show();
        reviewLoader.postReviewWithType(entityType, entityId, reviewText, new Loader.Listener<ReviewLoader.ReviewPostStatus>() {
            @Override
            public void onResult(final ReviewLoader.ReviewPostStatus reviewStatus) {
                onReviewSuccess(context, reviewText, reviewStatus.id);
            }

            @Override
            public void onError(final int errorCode) {
                onReviewFailure(context, reviewText, errorCode);
            }
        });
    }

    /**
     * Event to be triggered when a review is successfully posted.
     * @param context the context, normally we use an activity.
     * @param reviewText the content of the posted review.
     * @param reviewId the posted review's id returned by server after successfully posted.
     */
    public void onReviewSuccess(Activity context, String reviewText, String reviewId) {
        Toast toast = Toast.makeText(context, R.string.review_success, Toast.LENGTH_SHORT);
        toast.show();

        if (mEditText != null) {
            // setText(null) fires updateSendButtonState, which disables send for the empty box.
            // Clickable is restored for the next review. The listener is notified only while the
            // edit text is still bound.
            mEditText.setText(null);
            UIUtils.hideKeyboard(mEditText);
            if (reviewPostListener != null) {
                reviewPostListener.onReviewPosted();
            }
            mSendButton.setClickable(true);
        }
        shareReview(reviewText, reviewId);
    }

    /**
     * Event to be triggered when a review is failed to be posted.
     * @param context the context, normally we use an activity.
     * @param reviewText the content of the posted review.
     * @param errorCode the reason of failure.
     */
    public void onReviewFailure(Activity context, String reviewText, int errorCode) {
        // The text is kept on failure so the user can send it again.
        if (mSendButton != null) {
            mSendButton.setClickable(true);
        }

        // An expired token also signs the user out. Unlisted codes get the generic failure toast.
        if (errorCode == Loader.loginRequiredCode) {
            // token expired
            Toast toast = Toast.makeText(context, R.string.error_token_expired, Toast.LENGTH_SHORT);
            toast.show();
            AccountManager.getInstance().signOut(context);
        } else if (errorCode == 70002) {
            // review contains a sensitive word
            Toast toast = Toast.makeText(context, R.string.review_add_error_sensitive_word, Toast.LENGTH_LONG);
            toast.show();
        } else if (errorCode == 70006) {
            // reviews posted too quickly
            Toast toast = Toast.makeText(context, R.string.error_review_too_quick, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, R.string.review_failure, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Share the posted review text with the pre-set SNS selection.
     * @param reviewText the text to share.
     * @param reviewId the id of the shared review.
     */
    public void shareReview(String reviewText, String reviewId) {
        final Activity context = (Activity) getContext();
        // Sina is shared on its own. Among circle, WeChat and QZone, only the first selected in
        // that order is shared. Example: with circle and QZone both selected, only circle gets the
        // review, plus Sina if selected.
        if (mWeiboIcon.isSelected()) {
            socialize.shareReviewTo(context, reviewText, null, reviewId, SHARE_MEDIA.SINA);
        }
        boolean shared = false;
        if (mCircleIcon.isSelected()) {
            socialize.shareReviewTo(context, reviewText, null, reviewId, SHARE_MEDIA.WEIXIN_CIRCLE);
            shared = true;
        }
        if (!shared && mWechatIcon.isSelected()) {
            socialize.shareReviewTo(context, reviewText, null, reviewId, SHARE_MEDIA.WEIXIN);
            shared = true;
        }
        // toggleQzoneShare authorizes this icon as QQ, but the review is shared to QZONE here.
        if (!shared && mQzoneIcon.isSelected()) {
            socialize.shareReviewTo(context, reviewText, null, reviewId, SHARE_MEDIA.QZONE);
        }
    }

    /**
     * Get if the edit box is focused.
     * @return True if edit box is focused otherwise false.
     */
    public boolean isInputFocused() {
        return mEditText.isFocused();
    }

    /**
     * Append text to the end of current edit box.
     * @param text the text to append.
     */
    public void appendText(String text) {
        mEditText.append(text);
    }

    /**
     * A generic interceptor.
     */
    public interface ReviewPostInterceptor {

        /**
         * Intercept review posting operation by its own and return true, otherwise return false.
         * @param reviewContent the review content inputed by user.
         * @return true if action intercepted otherwise false which means the caller will continue the original action.
         */
        boolean interceptPost(final String reviewContent);
    }

    /**
     * A listener which will be notified after review posting event done.
     */
    public interface ReviewPostListener {
        /**
         * Called when review is posted.
         */
        void onReviewPosted();
    }

    /**
     * A generic interface to verify user input.
     */
    public interface InputChecker {

        /**
         * Verify user input and return a boolean value to indicate the result.
         * @param userInput the user input to be verify
         * @return true if valid, otherwise false
         */
        boolean isValidInput(String userInput);
    }

    /**
     * A generic interface to convert review before post it to server.
     */
    public interface InputConverter {

        /**
         * Convert review content.
         * @param userInput the original review content.
         * @return the converted output.
         */
        String convertInput(String userInput);
    }
}
