/*
 * Edits the current user's nickname. onCreateView styles the inner EditText and fills it with the
 * current nickname. It keeps the check button disabled until the text changes, and clearing the
 * text disables it again. A click sends the field's text through the User object while a progress
 * view is shown, then closes the page on success or shows a toast on failure.
 */
package com.galvavel.seetao.ui.me;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.ui.widgets.ProgressView;
import com.galvavel.seetao.ui.widgets.STEditText;

public class NickNameEditPageFragment extends PageFragment {

    @InjectView(R.id.nick_name_edit)
    STEditText mEditText;

    @InjectView(R.id.check_btn)
    View mCheckButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_me_nick_name_edit, container, false);
        ButterKnife.inject(this, rootView);

        EditText editText = mEditText.getEditText();
        Resources resources = getResources();
        editText.setBackgroundColor(resources.getColor(R.color.base_color));
        editText.setTextColor(resources.getColor(R.color.dark_gray_text));
        editText.setHint(R.string.please_input_nick_name);
        // The keyboard shows a Done action with a localized label. onSearchSubmit below is empty,
        // so only the check button saves.
        editText.setImeActionLabel(getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Requires a current user, since its nickname is read directly.
        User user = getCurrentUser();
        mEditText.setEditText(user.nickname);
        // Starts disabled so the unchanged nickname cannot be sent; any text change enables it.
        mCheckButton.setEnabled(false);

        mEditText.setEditTextListener(new STEditText.EditTextListener() {
            @Override
            public void onTextChanged(String text) {
                mCheckButton.setEnabled(true);
            }

            @Override
            public void onTextCleared() {
                mCheckButton.setEnabled(false);
            }

            @Override
            public void onSearchSubmit(String text) {
            }
        });

        return rootView;
    }

    @OnClick(R.id.check_btn)
    public void onCheckBtnClick() {
        User user = getCurrentUser();
        final FragmentActivity activity = getActivity();
        ProgressView.show(activity, true);
        // Reads the text from the STEditText wrapper when the button is clicked.
        user.updateUserNickName(mEditText.getText().toString(), new User.UserProfileUpdateListener() {
            @Override
            public void onSuccess(User newUser) {
                ProgressView.hide(activity);
                // The update event has stored the new nickname in AccountManager already.
                closePage();
            }

            @Override
            public void onError(int errorCode) {
                ProgressView.hide(activity);

                // A token-expiry error gets its own message; every other code gets the generic
                // nickname failure text.
                if (AccountManager.getInstance().isTokenExpired(errorCode)) {
                    Toast.makeText(activity, R.string.error_token_expired, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.failure_to_update_user_nickname, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
