/*
 * Stand-in for the Umeng update SDK listener com.umeng.update.UmengUpdateListener (not served by any
 * registry). See UmengUpdateAgent.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 update available, 1 up to date, 2 no Wi-Fi, 3 no answer (time out). */
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
