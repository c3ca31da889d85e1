/*
 * Draws an animated progress indicator into a host view's canvas: the caller sets the drawing
 * rectangle with setBounds, switches the timed animation with start and stop, and calls draw from
 * the view's own drawing pass. While running, draw picks a background color and up to four growing
 * circles from the time since start and keeps requesting frames. After stop it goes on for
 * FADE_DURATION under a widening transparent layer. When idle it only draws a center circle sized
 * by setProgress. The fields running, startTime, stopTime and progress decide which branch draw
 * takes.
 */
package com.galvavel.seetao.ui.base.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.galvavel.seetao.ui.base.BakedBezierInterpolator;

/**
 * 滑动时显示的进度条
 */
public final class SwipeProgressBar {

    /**
     * 默认滑动设置
     */

    private static final int ANIMATION_PERIOD = 2000; //周期
    private static final int FADE_DURATION = 1000; //消失的时长
    private static final int DEFAULT_COLOR_1 = 0xB3000000;//颜色集合
    private static final int DEFAULT_COLOR_2 = 0x80000000;
    private static final int DEFAULT_COLOR_3 = 0x4D000000;
    private static final int DEFAULT_COLOR_4 = 0x1A000000;
    private static final Interpolator INTERPOLATOR = BakedBezierInterpolator.getInstance();
    private final Paint paint = new Paint();
    private final RectF layerRect = new RectF();
    private int colorFirst;
    private int colorSecond;
    private int colorThird;
    private int colorFourth;
//显示是否已开始
    private boolean running;
    //设置要显示变量的视图
    private View view;
    //设置范围
    private Rect bounds = new Rect();

    /**
     * Time of the last start call; draw measures the position in the cycle from it.
     */
    private long startTime;
    /**
     * Set by stop and reset to 0 by draw once the fade has lasted FADE_DURATION; a nonzero value
     * means the fade is still going.
     */
    private long stopTime;

    private float progress;//滑动的长度



    public SwipeProgressBar(View parent) {
        view = parent;

        colorFirst = DEFAULT_COLOR_1;
        colorSecond = DEFAULT_COLOR_2;
        colorThird = DEFAULT_COLOR_3;
        colorFourth = DEFAULT_COLOR_4;

    }
    //设置颜色
    public void setColors(int first, int second, int third, int fourth) {
        this.colorFirst = first;
        this.colorSecond = second;
        this.colorThird = third;
        this.colorFourth = fourth;
    }

    //设置滑动的长度，刷新视图
    // progress is expected to be in the range 0.0f to 1.0f
    public void setProgress(float progress) {
        this.progress = progress;
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }


    //开始滑动
    public void start() {
        if (!running) {
            progress = 0.0f;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            running = true;
            view.postInvalidate();
        }
    }

    //停滑
    public void stop() {
        if (running) {
            progress = 0.0f;
            stopTime = AnimationUtils.currentAnimationTimeMillis();
            running = false;
            view.postInvalidate();
        }
    }

    //是否已经运行
    boolean isRunning() {
        // Stays true through the fade after stop, until a draw call after FADE_DURATION resets
        // stopTime to 0.
        return running || stopTime > 0;
    }

    public void draw(Canvas canvas) {

        int width = bounds.width();// 整个控件的宽度
        int height = bounds.height();// 整个控件的高度
        int cx = width / 2;
        int cy = height / 2;//控件的中心x，y
        boolean drawTriggerWhileFinishing = false;
        int restoreCount = canvas.save();
        // Drawing is confined to the bounds from setBounds; the save above lets restoreToCount
        // undo the clip and any layer together.
        canvas.clipRect(bounds);

        //正在滑动或正在消失
        if (running || (stopTime > 0)) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            //已开始的时间和周期
            long swipeTime = (now - startTime) % ANIMATION_PERIOD;
            // Number of whole periods elapsed; 0 means the first cycle, which always uses a plain
            // colorFirst background.
            long swipeCount = (now - startTime) / ANIMATION_PERIOD;
            // Dividing by 20 maps the 2000 ms period onto 0..100, e.g. 1500 ms into a cycle gives
            // 75.
            float swipeProgress = ((float) swipeTime) / 20;//由画面决定的时间百分比

            // 停止后的消失动画
            if (!running) {
                // Once the fade has run its full length, stopTime goes back to 0 and nothing more
                // is drawn or scheduled, so the bar is idle.
                if ((now - stopTime) >= FADE_DURATION) {
                    stopTime = 0;
                    return;
                }

                float interpolatedTimeMs = (float) ((now - stopTime) % FADE_DURATION);
                // Elapsed fade time as a 0..1 fraction, e.g. 400 ms after stop gives 0.4.
                float input = (interpolatedTimeMs / 10) / 100;
                float interpolatedRatio = INTERPOLATOR.getInterpolation(input);
                float rightBound = width /2;
                float xPos = rightBound * interpolatedRatio;
                // Strip centered on cx whose half-width grows with the interpolated ratio, e.g.
                // width 400 at ratio 0.5 spans 100..300.
                layerRect.set(cx - xPos, 0, cx + xPos, height);
                // Alpha 0 means whatever is drawn into this layer is composited fully transparent
                // when the canvas is restored.
                canvas.saveLayerAlpha(layerRect, 0, 0);
                //表示绘制动画并绘制中心
                drawTriggerWhileFinishing = true;
            }
            // After the first cycle the background follows the quarter of the period: colorFourth,
            // colorFirst, colorSecond, then colorThird.
            if (swipeCount == 0) { //如果是第一次画
                canvas.drawColor(colorFirst);
            } else {
                //根据x的值，设置画布背景
                if (swipeProgress >= 0 && swipeProgress < 25) {
                    canvas.drawColor(colorFourth);
                } else if (swipeProgress >= 25 && swipeProgress < 50){
                    canvas.drawColor(colorFirst);
                } else if (swipeProgress >= 50 && swipeProgress < 75){
                    canvas.drawColor(colorSecond);
                } else {
                    canvas.drawColor(colorThird);
                }
            }

            //根据x值，设置圆的颜色
            if (swipeProgress >= 0 && swipeProgress <= 25) {
                // Each circle grows over a window of 50 units, scaled to 0..1 by subtracting the
                // window start and multiplying by 2/100; this one starts at 0.5 so it carries on
                // the 75..100 circle of the previous period. At 30 the second circle is at 0.6 and
                // the third at 0.1; later calls paint over earlier ones.
                float inc = (25 + swipeProgress) * 2 / 100;
                drawSegmentCircle(canvas, cx, cy, colorFirst, inc);
            }

            if (swipeProgress >= 0 && swipeProgress <= 50) {
                float inc = swipeProgress * 2 / 100;
                drawSegmentCircle(canvas, cx, cy, colorSecond, inc);
            }

            if (swipeProgress >= 25 && swipeProgress <= 75) {
                float inc = (swipeProgress - 25) * 2 / 100;
                drawSegmentCircle(canvas, cx, cy, colorThird, inc);
            }

            if (swipeProgress >= 50 && swipeProgress <= 100) {
                float inc = (swipeProgress - 50) * 2 / 100;
                drawSegmentCircle(canvas, cx, cy, colorFourth, inc);
            }

            if (swipeProgress >= 75 && swipeProgress <= 100) {
                float inc = (swipeProgress - 75) * 2 / 100;
                drawSegmentCircle(canvas, cx, cy, colorFirst, inc);
            }

            // 绘画中心，对于变化量大的动画来说
            if (progress > 0.0f && drawTriggerWhileFinishing) {
                // Drops the transparent layer and opens a fresh clipped state so the center circle
                // shows at full opacity over the fade.
                canvas.restoreToCount(restoreCount);

                restoreCount = canvas.save();
                canvas.clipRect(bounds);
                drawCenterCircle(canvas, cx, cy);
            }
            // Schedules the next frame so the cycle or fade advances without outside calls.
            ViewCompat.postInvalidateOnAnimation(view);

        //在滑动过程中画出中心点
        } else if (progress > 0.0f && progress <= 1.0) {
            // Idle: only the center circle, e.g. width 400 and progress 0.5 give radius 100.
            drawCenterCircle(canvas, cx, cy);
        }
        canvas.restoreToCount(restoreCount);
    }

    //绘制中心点
    private void drawCenterCircle(Canvas canvas, int cx, int cy) {
        paint.setColor(colorFirst);
        float radius = ((float) cx) * (progress);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    //绘制中间点的圆
    private void drawSegmentCircle(Canvas canvas, float cx, float cy,
                                   int color, float swipeProgress) {
        paint.setColor(color);
        canvas.save();
        // The circle has radius cx at the origin and is then scaled, so its real radius is cx
        // times the interpolated ratio.
        canvas.translate(cx, cy);
        float interpolatedRatio = INTERPOLATOR.getInterpolation(swipeProgress);
        canvas.scale(interpolatedRatio, interpolatedRatio);
        canvas.drawCircle(0, 0, cx, paint);
        canvas.restore();
    }

    //设置view绘制的范围
    public void setBounds(int left, int top, int right, int bottom) {
        // draw reads the size from this rectangle on every call, so it must be set before drawing
        // and again whenever the drawing area changes.
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }
}
