/*
 * Keeps scan state in two places. A persisted flag in the default SharedPreferences is broadcast
 * whenever it changes. A separate static in-memory switch starts true in each process and is
 * flipped by disableScanning and enableScanning. loadScanStatus asks the server, through the
 * inherited Loader, whether scanning is available.
 */
package com.galvavel.seetao.model.scan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;
import com.galvavel.seetao.model.entities.UnConfusionable;
import com.galvavel.seetao.model.loaders.Loader;

public class ScanStatusLoader extends Loader {

  public static final String ACTION_SCAN_STATUS_CHANGED = "BroadcastScanStatusChange";

  private static final String KEY_SCAN_STATUS = "KeyScanStatus";

  /**
   * Process-wide and not persisted; it is independent of the stored status read by getScanStatus.
   */
  private static boolean scanEnabled = true;

  public static void setScanStatus(Context context, boolean isEnable) {
    // Saves and broadcasts only when the value differs from the stored one, so repeated calls with
    // the same value do nothing.
    boolean isScanStatusChanged = (getScanStatus(context) != isEnable);
    if (isScanStatusChanged) {
      saveScanStatus(context, isEnable);
      Intent intent = new Intent(ACTION_SCAN_STATUS_CHANGED);
      // With this flag only receivers registered at runtime receive the broadcast; receivers
      // declared in the manifest do not.
      intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
      context.sendBroadcast(intent);
    }
  }

  public static boolean getScanStatus(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // Reads false until a status has been saved.
    return sp.getBoolean(KEY_SCAN_STATUS, false);
  }

  public static boolean isScanEnabled() {
    return scanEnabled;
  }

  public static void disableScanning() {
    scanEnabled = false;
  }

  public static void enableScanning() {
    scanEnabled = true;
  }

  public static void saveScanStatus(Context context, boolean isEnable) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // commit() writes synchronously on the calling thread.
    sp.edit().putBoolean(KEY_SCAN_STATUS, isEnable).commit();
  }

  public void loadScanStatus(Loader.Listener<ScanStatus> listener) {
    String url = urlBuilder.getScanStatusUrl();
    load(url, listener, ScanStatus.class);
  }

  public static class ScanStatus implements UnConfusionable {
    @SerializedName("status")
    public boolean isScanAvailable;
  }
}
