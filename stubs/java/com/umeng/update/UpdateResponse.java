/*
 * Stand-in for the Umeng update SDK class com.umeng.update.UpdateResponse (not served by any
 * registry): the result of an update check. See UmengUpdateAgent.
 */
package com.umeng.update;

public class UpdateResponse {
    /** The newest version name. */
    public final String version;

    public UpdateResponse(String version) {
        this.version = version;
    }
}
