/*
 * Builds an in-app web page from fragment arguments. The open helpers pack the URL, the title and
 * two display flags into a Bundle and push the fragment, and onCreateView reads them back. Before
 * the first load, the view enables JavaScript, builds the bridge and registers its domains, and it
 * routes page start, finish, error and link loads through the bridge. onBackPressed walks the
 * WebView's history, and onDestroyView tears the WebView down.
 */
package com.galvavel.seetao.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.ui.web.bridge.Domain;
import com.galvavel.seetao.ui.web.bridge.WebViewJavascriptBridge;

/**
 * A web page inside the app: a title bar (back, the page title) over a WebView, with the JS bridge
 * of ui/web/bridge (its handlers registered through Domain.registerDomains) on trusted pages.
 */
public class WebPageFragment extends PageFragment {
    /**
     * These argument keys are written by openWithTitle and read by isTranslucent and onCreateView.
     */
    private static final String KEY_URL = "KeyUrl";
    private static final String KEY_TITLE = "KeyTitle";
    private static final String KEY_FULL_SCREEN = "KeyFullScreen";
    private static final String KEY_SHOW_TITLE_BAR = "KeyShowTitleBar";

    /**
     * How the page is shown: isFullScreen hides the system bars, showTitleBar shows the page's title
     * bar.
     */
    public static class WebConfig {
        public boolean isGame;
        public boolean isFullScreen;
        public boolean showTitleBar;
    }

    private WebView webView;
    private WebViewJavascriptBridge bridge;

    /**
     * Every other open helper ends here, so a fragment opened through them carries all four keys.
     * A null title is stored as null, and the page's own title is then shown.
     */
    public static void openWithTitle(Context context, String url, String title, WebConfig config) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_FULL_SCREEN, config.isFullScreen);
        args.putBoolean(KEY_SHOW_TITLE_BAR, config.showTitleBar);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    public static void open(Context context, String url, WebConfig config) {
        openWithTitle(context, url, null, config);
    }

    public static void openWithOptions(Context context, String url, String imageUrl, boolean isGame, boolean isFullScreen) {
        WebConfig config = new WebConfig();
        config.isGame = isGame;
        config.isFullScreen = isFullScreen;
        // The option helpers always show the title bar; only a caller passing its own WebConfig
        // can hide it.
        config.showTitleBar = true;
        open(context, url, config);
    }

    public static void openPage(Context context, String url, String imageUrl, boolean isGame, boolean isFullScreen) {
        openWithOptions(context, url, imageUrl, isGame, isFullScreen);
    }

    public static void open(Context context, String url, String imageUrl) {
        openWithOptions(context, url, imageUrl, false, false);
    }

    public static void openUrl(Context context, String url, String imageUrl) {
        open(context, url, imageUrl);
    }

    /**
     * The cast selects the String overload of open, because a bare null would match both
     * open(Context, String, String) and open(Context, String, WebConfig).
     */
    public static void openUrl(Context context, String url) {
        open(context, url, (String) null);
    }

    /**
     * The call chain runs start, then openUrl, then open, then openWithOptions with both flags
     * false, then open with a config, and finally openWithTitle with a null title.
     */
    public static void start(Context context, String url) {
        openUrl(context, url);
    }

    @Override
    public boolean isTranslucent() {
        // Returns false when no arguments are set, so a fragment not built by the helpers is never
        // translucent.
        return getArguments() != null && getArguments().getBoolean(KEY_FULL_SCREEN);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        // The arguments are read without a null check, so the fragment must have been built by
        // openWithTitle or one of the helpers above.
        Bundle args = getArguments();
        String url = args.getString(KEY_URL);
        final String title = args.getString(KEY_TITLE);
        final TextView titleView = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        }
        // A missing flag reads as false, which hides the bar.
        if (!args.getBoolean(KEY_SHOW_TITLE_BAR)) {
            view.findViewById(R.id.web_title_bar).setVisibility(View.GONE);
        }

        webView = (WebView) view.findViewById(R.id.web_view);
        // JavaScript, the bridge and its domains are all set up before the loadUrl at the end of
        // this method, so the first page already runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        bridge = new WebViewJavascriptBridge(webView);
        Domain.registerDomains(getActivity(), this, webView, bridge);
        // Each callback keeps the default behavior by calling super and then tells the bridge.
        // shouldOverrideUrlLoading leaves the decision to the bridge, and a true result means the
        // WebView does not load that URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return bridge.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                bridge.onPageStarted(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                bridge.onPageFinished(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                bridge.onReceiveError(view);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title given by the opener stays.
                if (title == null) {
                    titleView.setText(pageTitle);
                }
            }
        });
        // shouldOverrideUrlLoading is not called for loadUrl, so the first page is checked here.
        bridge.determineInjectJavascriptBridge(webView, url);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Loading is stopped before destroy, and the field is then nulled so later calls such
            // as onBackPressed skip the destroyed WebView.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press by going back while the WebView has history; otherwise it
        // returns false and leaves the press unconsumed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
