/*
 * A WebView with a 3-pixel horizontal progress bar along its top edge. The bar is a child view
 * placed in absolute coordinates and moved on every scroll, so it stays at the top of the visible
 * area. The internal ProgressChromeClient drives the bar. Any client set by callers is kept aside
 * and receives only progress and title callbacks.
 */
package com.veldezo.seetao.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class SeetaoProgressWebView extends WebView {
	private ProgressBar progressBar;
	private WebChromeClient chromeClient;

	public SeetaoProgressWebView(Context context) {
		super(context);
		this.initView(context);
	}

	public SeetaoProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public SeetaoProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}
	
	/** 初始化视图 */
	private void initView(Context context) {
		this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 3 pixels tall, at x 0 and y 0 in the page's absolute layout.
		this.progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(this.progressBar);
		setWebChromeClient(new ProgressChromeClient());
	}
	
	/** 滚动改变时，配合进度条一同滚动 */
	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		final AbsoluteLayout.LayoutParams progressBarLayoutParams = (AbsoluteLayout.LayoutParams) this.progressBar.getLayoutParams();
		// Content scrolled to t 500 places the bar at y 500, which is the top of what is on
		// screen.
		progressBarLayoutParams.x = l;
		progressBarLayoutParams.y = t;
		this.progressBar.setLayoutParams(progressBarLayoutParams);
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/** 设置一个额外的 WebChromeClient, 不可以使用 WebView 提供的此方法设置, 这样会影响进度条 */
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Only the internal client reaches the WebView; any other client replaces the stored one,
		// and passing null clears it.
		if (client instanceof ProgressChromeClient) {
			super.setWebChromeClient(client);
		} else {
			this.chromeClient = client;
		}
	}
	
	final class ProgressChromeClient extends WebChromeClient {
		private SeetaoProgressWebView webView;
		
		/*package*/ProgressChromeClient() {
			super();
			this.webView = SeetaoProgressWebView.this;
		}

		@Override
		public final void onProgressChanged(final WebView view, final int newProgress) {
			// At 100 the bar hides, and the next lower value makes it visible again, so each new
			// load shows it.
			if (100 == newProgress) {
				this.webView.progressBar.setVisibility(View.GONE);
			} else {
				if (View.GONE == this.webView.progressBar.getVisibility()) {
					this.webView.progressBar.setVisibility(View.VISIBLE);
				}
				this.webView.progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
			
			if (null != this.webView.chromeClient) {
				this.webView.chromeClient.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public final void onReceivedTitle(final WebView view, final String title) {
			super.onReceivedTitle(view, title);
			
			if (null != this.webView.chromeClient) {
				this.webView.chromeClient.onReceivedTitle(view, title);
			}
		}
	}
}
