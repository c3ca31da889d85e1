/*
 * Sends the SMS verification code and signs in with it, both as GET requests, and maps sign-in
 * error codes to user-facing string resources.
 */
package com.galvavel.seetao.model.loaders;

import android.content.Context;

import com.galvavel.seetao.R;
import com.galvavel.seetao.model.account.User;

public class SignInLoader extends Loader {

    /**
     * These codes are matched by getErrorMessage against errId values reported to sign-in
     * listeners.
     */
    public static final int phoneNumberInvalidCode = -11;
    public static final int phoneNumberErrorCode = -10004;
    public static final int verifyCodeErrorCode = -11003;
    public static final int smsReceiveTimeoutCode = -103;
    public static final int smsSendFailureCode = -102;
    public static final int smsSendTimeoutCode = -101;
    public static final int smsSendTooQuickCode = 70001;
    public static final int smsSendRetryLimitCode = 70009;
    public static final int verifyCodeRetryLimitCode = 70012;

    public void sendSmsCode(String phoneNumber, Listener<Status> listener) {
        String url = urlBuilder.getSendSmsUrl(phoneNumber);
        load(url, listener, Status.class);
    }

    /**
     * A successful reply parses straight into a User.
     */
    public void signIn(String phoneNumber, String code, Listener<User> listener) {
        String url = urlBuilder.getVerifySmsUrl(phoneNumber, code);
        load(url, listener, User.class);
    }

    /**
     * Unlisted codes, including emptyResultCode and loginRequiredCode, fall back to the generic
     * phone number or SMS code error. Example: errId 70001 matches smsSendTooQuickCode and returns
     * the sms_send_too_quick text, while -1 from notifyFailure returns network_error.
     */
    public static String getErrorMessage(Context context, int errId) {
        int resId = R.string.phone_number_or_sms_code_error;
        switch (errId) {
            // networkErrorCode comes from the base Loader; these case labels compile because all
            // the codes are compile-time constants.
            case networkErrorCode:
            resId = R.string.network_error;
            break;
            case phoneNumberInvalidCode: case phoneNumberErrorCode:
            resId = R.string.phone_number_error;
            break;
            case verifyCodeErrorCode:
            resId = R.string.verify_code_error;
            break;
            case smsReceiveTimeoutCode:
            resId = R.string.sms_receive_time_out;
            break;
            case smsSendFailureCode:
            resId = R.string.sms_send_failure;
            break;
            case smsSendTimeoutCode:
            resId = R.string.sms_send_time_out;
            break;
            case smsSendTooQuickCode:
            resId = R.string.sms_send_too_quick;
            break;
            case smsSendRetryLimitCode:
            resId = R.string.sms_send_retry_limit;
            break;
            case verifyCodeRetryLimitCode:
            resId = R.string.verify_code_retry_limit_2_hours_later;
            break;
        }
        return context.getString(resId);
    }
}
