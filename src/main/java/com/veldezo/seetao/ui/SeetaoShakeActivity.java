/*
 * Screen that runs the shake-to-scan flow. A shake from ShakeSensor starts the scan animation and
 * a ShakeScanner audio scan, and the scan's result or timeout opens a web page built from the
 * stored client config and fresh request parameters. The sensor listens only between onResume and
 * onPause, and a scan that a pause stopped restarts at resume. An extractor error stops the scan
 * and shows a prompt dialog, which blocks new scans while it is showing. Both page openers fall
 * back to a login and a retry when the parameters or the stored config are empty.
 */
package com.veldezo.seetao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvavel.audio.AudioIDExtractor;
import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.client.SeetaoClient;
import com.veldezo.seetao.model.Response;
import com.veldezo.seetao.network.RequestSender;
import com.veldezo.seetao.shake.ShakeScanner;
import com.veldezo.seetao.shake.ShakeSensor;
import com.veldezo.seetao.util.ResourceUtil;
import com.veldezo.seetao.widgets.PromptDialog;
import com.veldezo.seetao.widgets.SeetaoScanAnimateView;

import org.json.JSONObject;

import java.util.Map;

public final class SeetaoShakeActivity extends Activity implements
		View.OnClickListener, AudioIDExtractor.OnErrorListener,
		ShakeScanner.ResultListener, ShakeScanner.TimeoutListener,
		ShakeSensor.ShakeCallback {

	private SeetaoScanAnimateView scanView;
	
	Context context;
	private PromptDialog promptDialog;
	private ShakeScanner shakeScanner;
	private ShakeSensor shakeSensor;
	private boolean resumeScan;

	@Override
	protected void onCreate(Bundle seed) {
		super.onCreate(seed);

		// The SDK's stored context, not this activity, is used for resource lookup, preferences
		// and intents, so the SDK must be initialized first.
		context = SeetaoSDK.getInstance().getContext();

		if (context == null) {
			throw new RuntimeException(
					"must call SeetaoSDK.init() before open SeetaoShakeActivity !");
		}

		setContentView(ResourceUtil
				.getResourceId(context, "layout", "seetao_shake_activity"));

		initViews();
	}

	private void initViews() {

		scanView = (SeetaoScanAnimateView) findViewById(ResourceUtil
				.getResourceId(context, "id",
						"seetao_main_activity_type_animate"));

		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"seetao_main_activity_type_back")).setOnClickListener(
				this);
		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"seetao_main_activity_type_title"))
				.setOnClickListener(this);
		findViewById(
				ResourceUtil.getResourceId(context, "id",
						"seetao_main_activity_type_history"))
				.setOnClickListener(this);
		
		shakeScanner = new ShakeScanner();
		shakeSensor = new ShakeSensor(this);
		shakeScanner.setResultListener(this);
		shakeScanner.setTimeoutListener(this);
		shakeScanner.addProgressListener(this);
	}

	@Override
	public void onShake() {
		// No scan starts while the error dialog is up. A shake during a scan reaches start()
		// again, which only re-arms its timeout.
		if (promptDialog == null || !promptDialog.isShowing()) {
			scanView.startScan();
			shakeScanner.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		shakeSensor.register(sm);
		// A scan that a pause stopped starts again.
		if (resumeScan) {
			resumeScan = false;
			onShake();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		shakeSensor.unregister();
		// Read before stopScanning(), which leaves the scanner idle.
		resumeScan = !shakeScanner.isIdle();
		stopScanning();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getResourceId(context, "id",
				"seetao_main_activity_type_back")) {
			onBackPressed();

		} else if (view.getId() == ResourceUtil.getResourceId(context, "id",
				"seetao_main_activity_type_history")) {
			openHistory();
		}
	}

	void openHistory() {

		try {
			stopScanning();

			// The request parameters take the timestamp in seconds.
			long timestamp = System.currentTimeMillis() / 1000L;
			Map<String, String> content = RequestSender.buildParams("", timestamp);
			String params = RequestSender.toQueryString(content);
			String clientConfig = ResourceUtil.getPref("ClientConfig", "");
			String url;
			// Both the built query and the stored ClientConfig JSON are needed; without either, a
			// login runs and this method is retried on success.
			if (!TextUtils.isEmpty(params) && !TextUtils.isEmpty(clientConfig)) {
				JSONObject js = new JSONObject(clientConfig);
				if (js.has("history_url")) {
					// The configured address gets the parameters after a question mark; without a
					// history_url key a built-in address is used instead.
					url = js.getString("history_url") + "?" + params;
				} else {
					Log.d("SeetaoSDK",
							"history url is null and use default url");
					url = "https://client.vendor.example/interact/history?" + params;
				}
			} else {
				// 现在服务器重新获取一边数据
				Log.d("SeetaoSDK",
						"params is null and request server again !");
				SeetaoClient.Holder.instance
						.login(new RequestSender.ResponseCallback() {

							@Override
							public void onSuccess(Response resp) {
								openHistory();
							}

							@Override
							public void onFailure(Response resp) {
								// A failed login only shows a toast, and the scan stays stopped.
								Toast.makeText(context, "网络异常，请稍后再试！",
										Toast.LENGTH_SHORT).show();
							}
						});
				return;
			}
			startWebActivity(url, SeetaoWebActivity.class);

		} catch (Exception e) {
			// JSON parse errors and other exceptions end here: they are logged and no page opens.
			Log.e("SeetaoSDK", e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		stopScanning();
		finish();
	}

	/**
	 * 当扫描中时停止扫描
	 */
	private void stopScanning() {
		// The null checks let this run at any point in the lifecycle; stop() is called only while
		// a scan runs.
		if (shakeScanner != null && !shakeScanner.isIdle()) {
			shakeScanner.stop();
		}
		if (scanView != null) {
			scanView.stopScan();
		}
	}

	@Override
	public void onResult(long id) {
		Log.d("SeetaoSDK", "scan result id:" + id);
		openShakeResult(id);
	}

	@Override
	public void onTimeout() {
		// A timeout still opens the result page, with 0 as the watermark id.
		openShakeResult(0);
		Log.d("SeetaoSDK", "scan time out !");
	}

	/**
	 * 摇到一个watermark_id的内容展示界面
	 */
	void openShakeResult(final long id) {

		try {
			stopScanning();

			long timestamp = System.currentTimeMillis() / 1000L;
			Map<String, String> content = RequestSender.buildParams("", timestamp);
			String params = RequestSender.toQueryString(content);
			String clientConfig = ResourceUtil.getPref("ClientConfig", "");
			String url;
			if (!TextUtils.isEmpty(params) && !TextUtils.isEmpty(clientConfig)) {
				JSONObject js = new JSONObject(clientConfig);
				if (js.has("shake_url")) {
					// The id goes first as watermark_id, followed by the shared parameters after
					// an ampersand.
					url = js.getString("shake_url") + "?watermark_id=" + id
							+ "&" + params;
				} else {
					Log.d("SeetaoSDK",
							"shake url is null and use default url");
					url = "https://client.vendor.example/interact/index?watermark_id="
							+ id + "&" + params;
				}
			} else {
				Log.d("SeetaoSDK",
						"find id but params is null and request server again !");
				// On login success the retry uses the same id, which is captured as final.
				SeetaoClient.Holder.instance
						.login(new RequestSender.ResponseCallback() {
							public void onSuccess(Response resp) {
								openShakeResult(id);
							}

							public void onFailure(Response resp) {
								Toast.makeText(context, "网络异常，请稍后再试！",
										Toast.LENGTH_SHORT).show();
							}
						});
				return;
			}
			startWebActivity(url, SeetaoWebActivity.class);

		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
	}

	private void startWebActivity(String url, Class<?> target) {
		// The intent is built on the SDK context, and the page address goes in the url extra.
		Intent intent = new Intent(context, target);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public void onError() {
		// Stops the scan directly. A dialog is created only when none is showing, so repeated
		// errors show a single dialog.
		scanView.stopScan();
		shakeScanner.stop();
		if(promptDialog == null || !promptDialog.isShowing()){
			promptDialog = new PromptDialog(this);
			promptDialog.show();
		}
	}
}
