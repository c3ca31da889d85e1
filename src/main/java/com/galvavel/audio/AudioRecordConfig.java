/*
 * Chooses AudioRecord settings: 48 kHz mono 16-bit PCM from the camcorder source, with the source
 * overridden for specific devices identified by a lowercased manufacturer_brand_model key. The
 * buffer size is the platform minimum for those settings.
 */
package com.galvavel.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.util.HashMap;

public class AudioRecordConfig {
	private static HashMap<String, Integer> deviceOverrides = createDeviceOverrides();
	public int audioSource = MediaRecorder.AudioSource.CAMCORDER;
	public int sampleRate = 48000;
	public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	public int bufferSize = 0;

	public AudioRecordConfig() {
		// Key example: manufacturer Acme, brand Acme and model X1 give acme_acme_x1, the same form
		// as the map entries.
		String str = String
				.format("%1$s_%2$s_%3$s",
						android.os.Build.MANUFACTURER,
						android.os.Build.BRAND,
						android.os.Build.MODEL
						).toLowerCase();

		// The prefix match is checked before the map, so it covers every model beginning with that
		// prefix, not just one exact key.
		if (isXiaomiMi4(str)) {
			audioSource = MediaRecorder.AudioSource.CAMCORDER;
		} else if (deviceOverrides.containsKey(str)) {
			audioSource = deviceOverrides.get(str);
		}
		
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);
	}

	private static HashMap<String, Integer> createDeviceOverrides() {
		// manufacturer_brand_model
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("bbk_vivo_vivo x520l", MediaRecorder.AudioSource.VOICE_RECOGNITION);
		map.put("bbk_vivo_vivo x5l", MediaRecorder.AudioSource.MIC);
		map.put("lenovo_lenovo_lenovo k920", MediaRecorder.AudioSource.MIC);
		map.put("sony_sony_xm50h", MediaRecorder.AudioSource.VOICE_RECOGNITION);
		map.put("htc_htc_htc m8st", MediaRecorder.AudioSource.VOICE_RECOGNITION);

		return map;
	}

	private static boolean isXiaomiMi4(String model) {
		return model.startsWith("xiaomi_xiaomi_mi 4");
	}
}
