/*
 * Receives push-service broadcasts and dispatches them on the integer "action" extra: 10001
 * carries a JSON payload and 10002 a client id. Each payload is logged, counted through Analytics
 * and parsed with Gson into PushMessage, whose pushType picks one of three paths: open the action
 * URI at once, post a notification if Settings allows push messages, or convert the nested data to
 * PushTransmissionData and update the scan status. Any exception inside onReceive is caught and
 * printed, so a bad broadcast is dropped.
 */
package com.galvavel.seetao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.model.entities.UnConfusionable;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.scan.ScanStatusLoader;
import com.galvavel.seetao.utils.AppUtils;
import com.galvavel.seetao.utils.FileUtils;

public class PushReceiver extends BroadcastReceiver {
    /**
     * One shared Gson instance serves every broadcast, both to parse payloads and to re-serialize
     * nested data.
     */
    private static final Gson GSON = new Gson();
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing extras bundle, malformed JSON or a null pushType all throw inside this try and
        // end in the catch, so that broadcast is ignored.
        try {
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");

                    if (payload != null) {
                        String data = new String(payload);
                        Log.d(TAG, "receive data: " + data);
                        FileUtils.appendLog(data);

                        Analytics.onEventWithLabel(context, Analytics.EVENT_MSG_PUSH, "transmission_receive_payload");
                        // Fields absent from the JSON keep PushMessage's initializers, so a
                        // payload without pushType is handled as a transmission message.
                        PushMessage pushMessage = GSON.fromJson(data, PushMessage.class);

                        // A pushType matching none of the three branches is logged and counted
                        // above but otherwise ignored.
                        if (pushMessage.pushType.equals(PushMessage.PUSH_TYPE_NOTIFICATION)) {
                            context.startActivity(createActionIntent(pushMessage));
                            Analytics.onEventWithLabel(context, Analytics.EVENT_MSG_PUSH, "notification");
                        } else if (pushMessage.pushType.equals(PushMessage.PUSH_TYPE_TRANSMISSION)) {
                            Log.d(TAG, "transmission_handle_start");
                            Analytics.onEventWithLabel(context, Analytics.EVENT_MSG_PUSH, "transmission_handle_start");

                            // Transmission messages become notifications only while the push
                            // setting is on, which defaults to true; the start and end events are
                            // counted either way.
                            if (Settings.getInstance(context).isPushMsgOn()) {
                                Log.d(TAG, "push message settings is on");
                                showNotification(context, pushMessage);
                            }

                            Log.d(TAG, "transmission_handle_end");
                            Analytics.onEventWithLabel(context, Analytics.EVENT_MSG_PUSH, "transmission_handle_end");
                        } else if (pushMessage.pushType.equals(PushMessage.PUSH_TYPE_TRANSMISSION_DATA)) {
                            // Gson parses the untyped data field into generic maps and lists, so
                            // it is written back to JSON and parsed again to fill the typed
                            // PushTransmissionData fields.
                            String json = GSON.toJson(pushMessage.data);
                            handleTransmissionData(context, GSON.fromJson(json, PushTransmissionData.class));
                        }
                    }
                    break;
                case 10002:
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");
                    handleClientId(context, cid);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleClientId(final Context context, final String cid) {
        // The client id is stored locally and then reported; both callbacks are empty, so a failed
        // report is neither retried nor surfaced here.
        AppUtils.setPushToken(context, cid);

        Loader loader = new Loader();
        loader.load(loader.getUrlBuilder().pushTokenUrl(),
                new Loader.Listener<Loader.Status>() {
                    @Override
                    public void onResult(Loader.Status status) {

                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                }, Loader.Status.class);
    }

    Intent createActionIntent(PushMessage msg) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
        // context rather than an activity.
        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
        actionIntent.setData(Uri.parse(msg.action));
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return actionIntent;
    }

    void showNotification(final Context context, final PushMessage msg) {
        // Request code 0 is shared, so pending intents differ only by their intent's URI;
        // FLAG_ONE_SHOT lets each be sent once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                createActionIntent(msg), PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(msg.title)
                .setContentText(msg.content)
                .setSmallIcon(R.drawable.push)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Lights are always on and sound and vibration are OR'd in, e.g. isRing true with
        // isVibrate false gives DEFAULT_LIGHTS | DEFAULT_SOUND.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (msg.isRing) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (msg.isVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaults);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Long.hashCode XORs the high and low 32 bits, so id 5 becomes 5, and a repeat of the same
        // id replaces the earlier notification.
        notificationManager.notify(Long.valueOf(msg.id).hashCode(), notification);
    }

    private void handleTransmissionData(Context context, PushTransmissionData data) {
        if (data != null && data.dataType != null && data.dataType.equals(PushTransmissionData.DATA_TYPE_SCAN_STATUS)) {
            applyScanStatus(context, data.value);
        }
    }

    private void applyScanStatus(Context context, Object scanState) {
        if (scanState != null) {
            // Only the strings "true" and "false" change the status; a JSON boolean arrives as a
            // Boolean, equals neither string, and is ignored like any other value.
            if (scanState.equals("true")) {
                ScanStatusLoader.setScanStatus(context, true);
            } else if (scanState.equals("false")) {
                ScanStatusLoader.setScanStatus(context, false);
            }
        }
    }

    public static class PushMessage implements UnConfusionable {
        public static final String PUSH_TYPE_NOTIFICATION = "notification";
        public static final String PUSH_TYPE_TRANSMISSION = "transmission";
        public static final String PUSH_TYPE_TRANSMISSION_DATA = "transmissionData";

        String action;
        String title; // 标题
        String content; // 内容
        long id; // push id
        String pushType = PUSH_TYPE_TRANSMISSION; // 默认类型为透传消息
        boolean isRing; // 是否响铃
        boolean isVibrate; // 是否震动
        Object data; // transmission data
    }

    /**
     * The JSON key "type" is mapped onto dataType through SerializedName, while value stays
     * untyped.
     */
    public static class PushTransmissionData implements UnConfusionable {
        private static final String DATA_TYPE_SCAN_STATUS = "scanStatus";

        @SerializedName("type")
        public String dataType;
        public Object value;
    }
}
