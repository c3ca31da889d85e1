/*
 * Runs one audio-ID scan at a time and turns its outcome into exactly one listener callback per
 * scan. start() turns on the AudioIDExtractor and posts a timeout on the main looper. If
 * onIdDetected fires first, the timeout is cancelled and the full ScanResult for that id is
 * loaded. If the timeout fires first, a ScanPreview is loaded instead. The idle flag and the
 * scanCount generation number are shared by both paths, and each load callback checks them so that
 * responses from a stopped or superseded scan are dropped.
 */
package com.galvavel.seetao.model.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvavel.audio.AudioIDExtractor;
import com.galvavel.audio.BaseAudioIDExtractor;
import com.galvavel.seetao.model.entities.ScanPreview;
import com.galvavel.seetao.model.loaders.Loader;

public class ScanManager implements BaseAudioIDExtractor.AudioIDExtractorListener {

  private static final String TAG = "ScanManager";
  private static final boolean DEBUG = false;

  /**
   * How long listening may run without a detected id before the manager falls back to a preview:
   * 18 × 1000 = 18000 ms.
   */
  private static final int SCAN_TIMEOUT_MS = 18 * 1000;

  private Context appContext;

  private AudioIDExtractor audioExtractor;
  private Loader loader;

  ScanResultListener listener;
  /**
   * False from start() until stop() or until a load callback reports; every callback that reaches
   * the listener sets it back to true first.
   */
  boolean idle = true;
  /**
   * Generation number, bumped once per fresh start(). For example, start (1), stop, start (2): a
   * late response captured as 1 no longer equals 2 and is ignored.
   */
  private int scanCount = 0;

  /**
   * Created lazily on the first start() and bound to the main looper, so the timeout always runs
   * on the main thread.
   */
  private Handler handler = null;
  private Runnable timeoutRunnable = null;

  @Override
  public void onIdDetected(long id) {
    // Ids that arrive while no scan is active are ignored; otherwise the pending timeout is
    // cancelled so no preview is also requested.
    if (idle) return;

    if (handler != null) handler.removeCallbacks(timeoutRunnable);
    audioExtractor.stop();
    if (!idle) {
      requestScanResult(id);
    }
  }

  public void setResultListener(ScanResultListener listener) {
    this.listener = listener;
  }

  public void setVolumeChangedListener(AudioIDExtractor.AudioVolumeChangedListener listener) {
    audioExtractor.setVolumeListener(listener);
  }

  public AudioIDExtractor.AudioVolumeChangedListener getVolumeChangedListener() {
    return audioExtractor.getVolumeListener();
  }

  public interface ScanResultListener {
    void onResultLoaded(ScanResult result);
    void onPreviewLoaded(ScanPreview preview);
    void onScanFailed();
  }

  /**
   * Registers itself with the extractor, so detected ids reach onIdDetected.
   */
  public ScanManager(Context context) {
    appContext = context.getApplicationContext();

    audioExtractor = new AudioIDExtractor();
    audioExtractor.setListener(this);

    loader = new Loader();
    timeoutRunnable = new TimeoutRunnable();
  }

  public void start() {
    // A second start() during a scan keeps the same extractor run and scanCount and only pushes
    // the deadline a full 18 s further out.
    if (!idle) {
      restartTimeout();
      return;
    }

    idle = false;
    scanCount++;
    audioExtractor.start();

    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    handler.postDelayed(timeoutRunnable, SCAN_TIMEOUT_MS);
  }

  public void stop() {
    // Marking idle makes any load still in flight drop its response, because every callback
    // requires !idle.
    idle = true;
    audioExtractor.stop();
    if (handler != null) handler.removeCallbacks(timeoutRunnable);
  }

  private void restartTimeout() {
    // Removing before posting keeps at most one pending timeout.
    if (handler != null) handler.removeCallbacks(timeoutRunnable);
    handler.postDelayed(timeoutRunnable, SCAN_TIMEOUT_MS);
  }

  public void setAudioParams(int bufferSampleLength, int sampleRate) {
    audioExtractor.setBufferConfig(bufferSampleLength, sampleRate);
  }

  public float[] getAudioData() {
    return audioExtractor.getVolumeLevels();
  }

  private void requestScanResult(long id) {
    // Captured so the callback can tell whether a newer scan has begun since this request was
    // sent.
    final int scan = scanCount;
    String url = loader.getUrlBuilder().getScanResultUrl(id);
    loader.load(url, new Loader.Listener<ScanResult>() {
      @Override
      public void onResult(ScanResult result) {
        // The listener hears back only if this scan was not stopped while loading. Idle is set
        // before the listener is called, so the listener may call start() from this callback.
        if (!idle && scan == scanCount) {
          idle = true;
          if (listener != null) listener.onResultLoaded(result);
        }
      }

      @Override
      public void onError(int errorCode) {
        if (!idle && scan == scanCount) {
          idle = true;
          if (listener != null) listener.onScanFailed();
        }
      }
    }, ScanResult.class);
  }

  /**
   * Reached from TimeoutRunnable once no id was detected in time; uses the same idle and
   * generation guard as requestScanResult.
   */
  void requestPreview() {
    final int scan = scanCount;
    String url = loader.getUrlBuilder().getScanPreviewUrl();
    loader.load(url, new Loader.Listener<ScanPreview>() {
      @Override
      public void onResult(ScanPreview preview) {
        if (!idle && scan == scanCount) {
          idle = true;
          // A null preview counts as a failure, so the listener sees onScanFailed rather than a
          // null preview.
          if (preview == null && listener != null) {
            listener.onScanFailed();
          } else if (listener != null) {
            listener.onPreviewLoaded(preview);
          }
        }
      }

      @Override
      public void onError(int errorCode) {
        if (!idle && scan == scanCount) {
          idle = true;
          if (listener != null) listener.onScanFailed();
        }
      }
    }, ScanPreview.class);
  }

  /**
   * Posted by start() and restartTimeout(); it stops listening and, if the scan is still active,
   * asks for a preview instead of a result.
   */
  private class TimeoutRunnable implements Runnable {
    @Override
    public void run() {
      if (handler != null) handler.removeCallbacks(timeoutRunnable);
      audioExtractor.stop();
      if (!idle) {
        requestPreview();
      }
    }
  }
}
