/*
 * Receives volume levels from a ScanManager while started and draws them as bars mirrored around
 * the vertical center. startAnimating sets the bar count and update rate and registers this view.
 * stopAnimating unregisters the view only if it is still the registered listener, then zeroes the
 * levels and redraws flat bars.
 */
package com.galvavel.seetao.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galvavel.audio.AudioIDExtractor;
import com.galvavel.seetao.R;
import com.galvavel.seetao.model.scan.ScanManager;

import java.util.Arrays;

/**
 * Listening animation drawn from the microphone: one vertical bar per level that the ScanManager
 * reports (each level between -0.85 and 0.85), redrawn on every report while animating.
 */
public class ScanAnimateViewV2 extends View implements AudioIDExtractor.AudioVolumeChangedListener {
    private static final int BAR_COUNT = 32;
    private static final int UPDATES_PER_SECOND = 20;

    private final float[] levels = new float[BAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScanManager scanManager;

    public ScanAnimateViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.pink));
    }

    public void setScanManager(ScanManager scanManager) {
        this.scanManager = scanManager;
    }

    public void startAnimating() {
        if (scanManager != null) {
            scanManager.setAudioParams(BAR_COUNT, UPDATES_PER_SECOND);
            // setScanManager must be called first; without a manager nothing is registered and the
            // bars stay still.
            scanManager.setVolumeChangedListener(this);
        }
    }

    public void stopAnimating() {
        // This check keeps a listener registered later by someone else from being removed.
        if (scanManager != null && scanManager.getVolumeChangedListener() == this) {
            scanManager.setVolumeChangedListener(null);
        }
        Arrays.fill(levels, 0f);
        invalidate();
    }

    @Override
    public void onVolumeChanged(float[] newVolumeLevels) {
        // At most BAR_COUNT values are copied. A shorter report leaves the remaining bars at their
        // previous heights.
        System.arraycopy(newVolumeLevels, 0, levels, 0, Math.min(levels.length, newVolumeLevels.length));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getWidth() / BAR_COUNT;
        float mid = getHeight() / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Half the bar's height is the level's size times half the view height, with a minimum
            // of 1 pixel. For a 200-pixel-high view, a level of 0.5 gives a bar from 50 to 150,
            // and a level of -0.5 draws the same bar.
            float half = Math.max(1f, Math.abs(levels[i]) * mid);
            // Each bar fills the middle half of its slot. At 320 pixels wide a slot is 10 pixels,
            // so bar 3 spans 32.5 to 37.5.
            float left = i * slot + slot / 4;
            canvas.drawRect(left, mid - half, left + slot / 2, mid + half, paint);
        }
    }
}
