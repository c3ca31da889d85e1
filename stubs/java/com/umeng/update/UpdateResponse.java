/*
 * Stand-in for the Umeng update SDK class com.umeng.update.UpdateResponse (not served by any
 * registry): the result of an update check. See UmengUpdateAgent.
 */
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    /** The newest version name. */
    public final String version;

    public UpdateResponse(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }
}
