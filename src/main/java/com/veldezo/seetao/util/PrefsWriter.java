/*
 * Runnable that stores one string under its key in the SDK's "SeetaoSDK" preferences file,
 * committing synchronously on whatever thread runs it; ResourceUtil.saveAsync hands it to a
 * scheduler.
 */
package com.veldezo.seetao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldezo.seetao.SeetaoSDK;

final class PrefsWriter implements Runnable {
    private final String key;
    private final String value;

    PrefsWriter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
    	SharedPreferences.Editor ed = SeetaoSDK.getInstance().getContext()
        .getSharedPreferences("SeetaoSDK", Context.MODE_APPEND).edit();
        ed.putString(key, value);
        ed.commit();
    }
}
