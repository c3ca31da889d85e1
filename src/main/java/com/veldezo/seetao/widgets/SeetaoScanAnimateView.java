/*
 * Swings the container's first child back and forth around its bottom centre like a scanner. The
 * animation is built in the constructors. The target is taken once inflation finishes or on the
 * first startScan. The animation stops whenever the view stops being visible.
 */
package com.veldezo.seetao.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * 扫描效果动画
 */
public class SeetaoScanAnimateView extends FrameLayout {

	/** 动画 */
	private Animation animation;
	
	/* 需要执行动画用的视图, 即容器的第一个子视图 */
	private View target;

	/** 创建动画 */
	private void initAnimation() {
		// 相对视图区从左偏移-15度到右偏移15度, 无限循环, 来回模式, 加减速插值器, 一次时长350毫秒
		animation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		// Each 350 ms sweep covers 30 degrees, and reversing makes a full left-right-left cycle
		// take 700 ms.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(350);
	}
	
	public SeetaoScanAnimateView(Context context) {
		super(context);
		initAnimation();
	}

	public SeetaoScanAnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	public SeetaoScanAnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}
	
	/** 初始化完成事件, 锁定需要执行动画用的视图 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is animated; without a child, startScan and stopScan do nothing.
		this.target = getChildAt(0);
	}

	/** 开始执行扫描动画 */
	public void startScan() {
		if (null == this.animation) {
			initAnimation();
		}
		if (null == this.target) {
			this.target = getChildAt(0);
		}
		// Clearing first restarts the swing from its start angle, even if it was already running.
		stopScan();
		
		if (null != this.target) {
			this.target.startAnimation(this.animation);
		}
	}

	/** 停止执行扫描动画 */
	public void stopScan() {
		if (null != this.target) {
			this.target.clearAnimation();
		}
	}
	
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    	
    	// Both INVISIBLE and GONE stop the swing, and it is not restarted when the view becomes
    	// visible again, so startScan must be called.
    	if (VISIBLE != visibility) {
    		stopScan();
    	}
    }
	
}
