/*
 * Provides a sign-in page with phone-number login using an SMS code, plus three third-party
 * logins. After the views are injected, the sign-in button stays disabled until both fields
 * contain text, and the phone field may be prefilled from the device. Requesting a code checks the
 * number with AccountManager and, on success, starts a one-minute countdown on the code button.
 * Every login path ends in onLoginResult, which posts a SignInEvent on the event bus and closes
 * the page. Closing without a success posts a cancellation event instead. The countdown timer is
 * the only long-lived state and is cancelled when the view is destroyed.
 */
package com.galvavel.seetao.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.SignInLoader;

public class SignInPageFragment extends PageFragment {

    /**
     * Set only in onLoginResult, before closePage() runs, so the closePage() override can tell a finished login
     * from a cancelled one.
     */
    private boolean loginSucceeded = false;

    @InjectView(R.id.phone_number_edit)
    EditText mPhoneNumberEdit;
    @InjectView(R.id.msg_code_edit)
    EditText mMsgCodeEdit;
    @InjectView(R.id.code_send)
    TextView mCodeSend;
    @InjectView(R.id.sign_in)
    Button mSignIn;
    @InjectView(R.id.dash)
    View mDash;

    private CountDownTimer countDownTimer;

    AccountManager accountManager = null;

    /**
     * user and loginType are filled only on success, with loginType 0 to 2 for the third-party
     * buttons and 3 for phone sign-in. needsLogin is true only in the event posted from closePage.
     */
    public static class SignInEvent {
        public User user;
        public boolean needsLogin;
        public int loginType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountManager = AccountManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        ButterKnife.inject(this, view);
        // ButterKnife.inject has already attached the text watchers, so the setText in
        // prefillPhoneNumber re-runs this check through onInputChanged.
        mSignIn.setEnabled(isInputFilled());
        mDash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        prefillPhoneNumber();
        return view;
    }

    /**
     * A SecurityException from getLine1Number is treated like a missing number, and the field is
     * then left untouched. For a found number, the cursor goes to its end and focus moves to the
     * code field. A 14-character "+86" number keeps its last 11 characters, which is the length
     * isValidPhoneNumber requires.
     */
    void prefillPhoneNumber() {
        FragmentActivity activity = getActivity();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber;
        try {
            phoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
            phoneNumber = null;
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Drop the +86 country code so only the 11-digit local number remains
            if (phoneNumber.startsWith("+86")) {
                phoneNumber = phoneNumber.substring(3);
            }
            mPhoneNumberEdit.setText(phoneNumber);
            mPhoneNumberEdit.setSelection(phoneNumber.length());
            mMsgCodeEdit.requestFocusFromTouch();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText(R.string.sign_in);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks from writing to mCodeSend once the view is gone. Nulling
        // the field lets a later countdown start fresh.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @OnClick(R.id.weibo_sign_in)
    public void onWeiboSignInClick() {
        // The number passed selects the provider (0 here, 1 for QQ, 2 for Weixin) and is reported
        // back as loginType. onLoginResult ignores a null user.
        accountManager.authorizeThirdParty(getActivity(), 0, new AccountManager.OnUserLoginListener() {
            @Override
            public void onUserLogin(User user) {
                onLoginResult(user, 0);
            }
        });
    }

    @OnClick(R.id.qq_sign_in)
    public void onQQSignInClick() {
        accountManager.authorizeThirdParty(getActivity(), 1, new AccountManager.OnUserLoginListener() {
            @Override
            public void onUserLogin(User user) {
                onLoginResult(user, 1);
            }
        });
    }

    @OnClick(R.id.weixin_sign_in)
    public void onWeixinSignInClick() {
        accountManager.authorizeThirdParty(getActivity(), 2, new AccountManager.OnUserLoginListener() {
            @Override
            public void onUserLogin(User user) {
                onLoginResult(user, 2);
            }
        });
    }

    @OnClick(R.id.sign_in)
    public void onSignInClick() {
        // The phone number is checked before the code. Each check shows its own toast and returns
        // early, so a click produces at most one toast.
        boolean phoneValid = checkPhoneNumberInput(mPhoneNumberEdit);
        if (!phoneValid) {
            return;
        }
        boolean msgCodeValid = checkMsgCode(mMsgCodeEdit);
        if (!msgCodeValid) {
            return;
        }
        // The button stays disabled while the request runs. It is restored only when the callback
        // gets a null user; on success the page closes instead. The null check covers the field
        // having been cleared, as reset does.
        mSignIn.setEnabled(false);
        mSignIn.setText(R.string.sign_in_progress);
        String phoneNumber = mPhoneNumberEdit.getText().toString();
        String msgCode = mMsgCodeEdit.getText().toString();
        final FragmentActivity activity = getActivity();
        accountManager.signIn(activity, phoneNumber, msgCode, new AccountManager.OnUserLoginListener() {
            @Override
            public void onUserLogin(User user) {
                if (user != null) {
                    onLoginResult(user, 3);
                } else {
                    if (mSignIn != null) {
                        mSignIn.setText(R.string.sign_in);
                        mSignIn.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void closePage() {
        // super.closePage runs first, then the cancellation event is posted if no login succeeded.
        super.closePage();
        // Leaving without a successful login reports a cancelled sign-in
        if (!loginSucceeded) {
            SignInEvent e = new SignInEvent();
            e.needsLogin = true;
            getEventBus().post(e);
        }
    }

    @OnClick(R.id.code_send)
    public void onCodeSendClick() {
        final FragmentActivity activity = getActivity();
        boolean phoneValid = checkPhoneNumberInput(mPhoneNumberEdit);
        if (!phoneValid) {
            return;
        }
        // The button is re-enabled either by onError or by the countdown's onFinish.
        mCodeSend.setEnabled(false);
        mCodeSend.setText(R.string.get_msg_progress);
        String phoneNumber = mPhoneNumberEdit.getText().toString();
        accountManager.checkSignInStatus(phoneNumber, new Loader.Listener<Loader.Status>() {
            @Override
            public void onResult(Loader.Status status) {
                // A failed status is routed to onError with its errCode, so both failure paths
                // show the same toast and restore the button.
                if (status.isSuccess()) {
                    if (mCodeSend != null) {
                        startCodeSendCountDown();
                    }
                } else {
                    onError(status.errCode);
                }
            }

            @Override
            public void onError(int statusCode) {
                // The message comes from SignInLoader.getErrorMessage, using the activity captured
                // when the button was clicked.
                String message = SignInLoader.getErrorMessage(activity, statusCode);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (mCodeSend != null) {
                    mCodeSend.setEnabled(true);
                    mCodeSend.setText(R.string.get_msg);
                }
            }
        });
    }

    void startCodeSendCountDown() {
        // An existing timer is cancelled first so two timers never write to the same view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mCodeSend.setEnabled(false);
        // Runs 60 seconds and ticks every second. onTick shows the remaining whole seconds, and
        // onFinish restores the label and re-enables the button.
        countDownTimer = new CodeSendCountDownTimer(60 * 1000L,
                1000L,
                mCodeSend);
        countDownTimer.start();
    }

    void onLoginResult(User user, int loginType) {
        // Nothing happens unless isAlive() is true and user is non-null. A null user leaves
        // loginSucceeded false.
        if (isAlive()) {
            if (user != null) {
                // Must be set before closePage() runs, otherwise the override would also post a cancelled
                // event.
                loginSucceeded = true;
                SignInEvent event = new SignInEvent();
                event.user = user;
                event.needsLogin = false;
                event.loginType = loginType;
                getEventBus().post(event);
                closePage();
            }
        }
    }

    @OnTextChanged(value = {R.id.phone_number_edit, R.id.msg_code_edit}, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onInputChanged() {
        // Runs on every text change in either field. It only enables the button; validation
        // happens on click.
        mSignIn.setEnabled(isInputFilled());
    }


    /**
     * The code is valid only if it is exactly 6 characters long and each character is an ASCII
     * digit. For example, "12345" fails on length and "12a456" fails at index 2. Any failure shows
     * a single toast.
     */
    private boolean checkMsgCode(EditText textView) {
        Editable msgCodeEditable = textView.getEditableText();
        boolean msgCodeValid = false;
        if (!TextUtils.isEmpty(msgCodeEditable)) {
            msgCodeValid = true;
        }
        if (msgCodeValid) {
            String msgCode = msgCodeEditable.toString();
            int length = msgCode.length();
            if (length == 6) {
                for (int i = 0; i < length; ++i) {
                    char ch = msgCode.charAt(i);
                    if (ch < '0' || ch > '9') {
                        msgCodeValid = false;
                        break;
                    }
                }
            } else {
                msgCodeValid = false;
            }
        }
        if (!msgCodeValid) {
            Toast.makeText(getActivity(), R.string.please_input_6_bit_msg_code, Toast.LENGTH_SHORT).show();
        }
        return msgCodeValid;
    }

    private boolean checkPhoneNumberInput(EditText textView) {
        FragmentActivity activity = getActivity();
        Editable phoneNumberEditable = textView.getEditableText();
        // An empty field and a badly formed number get different toasts.
        if (TextUtils.isEmpty(phoneNumberEditable)) {
            Toast.makeText(activity, R.string.please_input_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        String phoneNumber = phoneNumberEditable.toString();
        if (!isValidPhoneNumber(phoneNumber)) {
            Toast.makeText(activity, R.string.please_input_valid_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The trimmed text must pass PhoneNumberUtils.isGlobalPhoneNumber and be exactly 11 characters
     * long. " 13800000000 " passes after trimming, while a 14-character "+86…" form fails on
     * length.
     */
    private boolean isValidPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        phone = phone.trim();
        return PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.length() == 11;
    }

    /**
     * This checks emptiness only, not format, so the button can be enabled for input that the
     * click checks will reject.
     */
    private boolean isInputFilled() {
        Editable phoneNumberEditable = mPhoneNumberEdit.getText();
        Editable msgCodeEditable = mMsgCodeEdit.getText();
        return !TextUtils.isEmpty(phoneNumberEditable) &&
                !TextUtils.isEmpty(msgCodeEditable);
    }

    /**
     * The timer holds only the view passed in, not the fragment. onDestroyView's cancel is what
     * stops it from touching that view afterwards.
     */
    static class CodeSendCountDownTimer extends CountDownTimer {

        private TextView codeSendView;

        public CodeSendCountDownTimer(long millisInFuture, long countDownInterval,
                                      TextView codeSendView) {
            super(millisInFuture, countDownInterval);
            this.codeSendView = codeSendView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms shows "59s" and the last tick may show "0s".
            long second = millisUntilFinished / 1000L;
            codeSendView.setText(String.format("%ds", second));
        }

        @Override
        public void onFinish() {
            codeSendView.setText(R.string.get_msg);
            codeSendView.setEnabled(true);
        }
    }

}
