/*
 * Connects a SignInPageFragment to its inflated layout by looking up views by id, storing them in
 * the fragment's fields and attaching listeners that call the fragment's input and click handlers.
 * inject must run before the fragment reads any of those fields. reset clears the stored view
 * references afterwards.
 */
package com.galvavel.seetao.ui.me;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class SignInPageFragment$$ViewInjector {
    /**
     * Each findRequiredView call looks up one id in source; the string names the field and method
     * bound to it. The listeners capture target, which is why it is final, and forward to it on
     * every event.
     */
    public static void inject(ButterKnife.Finder finder, final SignInPageFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.phone_number_edit, "field 'mPhoneNumberEdit' and method 'onInputChanged'");
        target.mPhoneNumberEdit = (EditText) view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onInputChanged();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        view = finder.findRequiredView(source, R.id.msg_code_edit, "field 'mMsgCodeEdit' and method 'onInputChanged'");
        target.mMsgCodeEdit = (EditText) view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onInputChanged();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        view = finder.findRequiredView(source, R.id.code_send, "field 'mCodeSend' and method 'onCodeSendClick'");
        target.mCodeSend = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v
            ) {
                target.onCodeSendClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sign_in, "field 'mSignIn' and method 'onSignInClick'");
        target.mSignIn = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v
            ) {
                target.onSignInClick();
            }
        });
        // The dash view only gets a field and no listener.
        view = finder.findRequiredView(source, R.id.dash, "field 'mDash'");
        target.mDash = view;
        // The three third-party buttons get click listeners but no field, so reset has nothing of
        // theirs to clear.
        view = finder.findRequiredView(source, R.id.weibo_sign_in, "method 'onWeiboSignInClick'");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v
            ) {
                target.onWeiboSignInClick();
            }
        });
        view = finder.findRequiredView(source, R.id.qq_sign_in, "method 'onQQSignInClick'");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v
            ) {
                target.onQQSignInClick();
            }
        });
        view = finder.findRequiredView(source, R.id.weixin_sign_in, "method 'onWeixinSignInClick'");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v
            ) {
                target.onWeixinSignInClick();
            }
        });
    }

    /**
     * Only the five injected fields are nulled. The listeners set in inject are not removed here
     * and stay attached to the views.
     */
    public static void reset(SignInPageFragment target) {
        target.mPhoneNumberEdit = null;
        target.mMsgCodeEdit = null;
        target.mCodeSend = null;
        target.mSignIn = null;
        target.mDash = null;
    }
}
