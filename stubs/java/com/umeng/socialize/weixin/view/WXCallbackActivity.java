/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.view.WXCallbackActivity (not served
 * by any registry). The real one receives WeChat's callback; with no WeChat client here it is a plain
 * Activity that finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
