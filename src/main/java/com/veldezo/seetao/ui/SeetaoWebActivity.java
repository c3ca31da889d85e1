/*
 * Hosts a full-screen WebView that loads the page URL passed in the launching intent, with a title
 * bar, a back button and a settings popup that offers refresh and share. onCreate looks up the
 * layout and view ids by name through ResourceUtil. initWebView then configures storage, attaches
 * the page and chrome clients, a download handler and the JavaScript bridge, writes the stored
 * cookie and starts the load. PageWebViewClient and the activity share the loadFailed and
 * errorCode fields: an error callback records them, and the next onPageFinished swaps the WebView
 * for the error view. Sharing asks the page for content through the bridge when the bridge is
 * ready, then sends the result to the SDK-level share listener or to a built-in email/SMS chooser.
 */
package com.veldezo.seetao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldezo.seetao.SeetaoSDK;
import com.veldezo.seetao.util.ResourceUtil;
import com.veldezo.seetao.web.bridge.WebViewJavascriptBridge;
import com.veldezo.seetao.web.bridge.BridgeModule;
import com.veldezo.seetao.widgets.SeetaoProgressWebView;

import org.json.JSONObject;

public final class SeetaoWebActivity extends Activity implements OnClickListener, WebViewJavascriptBridge.ShareListener {

    private WebViewJavascriptBridge jsBridge;// JS与native交互桥梁

    SeetaoProgressWebView webView;
    /**
     * Built lazily by showPopupMenu and cleared by dismissPopupMenu, so a menu closed through its
     * refresh or share item is inflated anew the next time it opens.
     */
    private PopupWindow popupWindow;
    /**
     * Page address loaded at start and the fallback link for sharing when the page supplies no
     * share content; it is replaced by a default address when the intent extra is null or empty.
     */
    private String url;
    Context context;

    private TextView titleView;
    TextView errorTitleView, errorSubView;
    private ImageButton settingsButton;
    /**
     * Set by onReceivedError and consumed, reset to false, by the next onPageFinished, which then
     * shows the error view; errorCode holds the code reported with that error.
     */
    private boolean loadFailed = false;
    /**
     * Limits removeSessionCookie to the first syncCookies call of this activity instance, so later
     * syncs on page starts do not wipe session cookies set in between.
     */
    private boolean sessionCookiesCleared = false;
    View errorView;
    int errorCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取Context直接通过SeetaoSDK的上下文
        context = SeetaoSDK.getInstance().getContext();
        // Every ResourceUtil lookup in this class is passed this context, so a missing SDK init
        // stops the activity here.
        if (context == null) {
            throw new RuntimeException("must call SeetaoSDK.init() before open SeetaoWebActivity !");
        }

        // 从外部接收URL访问
        url = getIntent().getStringExtra("url");

        if (TextUtils.isEmpty(url)) {
            url = "http://www.webapp.example";
        }
        // The layout and all view ids are looked up by resource name through ResourceUtil rather
        // than through generated constants.
        setContentView(ResourceUtil.getResourceId(context, "layout",
                "seetao_web_activity"));
        initViews();
        initWebView();
    }

    private void initViews() {
        webView = (SeetaoProgressWebView) findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_type_webview"));

        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_title"));
        settingsButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_settings"));
        errorView = findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_net_error"));
        errorTitleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_net_error_sup_textview"));
        errorSubView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_net_error_sub_textview"));

        findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_back")).setOnClickListener(this);

        findViewById(ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_settings")).setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置是否允许 JavaScript 脚本运行，默认为 false
        webSettings.setAppCacheEnabled(true);// 可以读取和写入缓存
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setDomStorageEnabled(true);// 启用 DOM storage

        // 设置可以访问数据库，你可以查到他的值，来决定要存的信息
        webSettings.setDatabaseEnabled(true);
        // Only below KitKat is an explicit database path set, pointing at web.db under this app's
        // database directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dbPath = getDatabasePath("web.db").getPath();
            webSettings.setDatabasePath(dbPath);
        }

        webView.setWebViewClient(new PageWebViewClient());
        // 根据网页标题更新标题栏
        webView.setWebChromeClient(new TitleChromeClient());

        // 使浏览器中下载按钮能够工作
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                // The download is not fetched here: its URL goes to whatever app handles
                // ACTION_VIEW, and if none exists startActivity throws and a toast is shown
                // instead.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "您没有安装浏览器用来下载文件", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 初始化js与original的桥梁
        jsBridge = new WebViewJavascriptBridge(webView);
        // 注册share操作
        jsBridge.setShareListener(this);
        // 注册其他操作
        BridgeModule.registerAll(this, jsBridge);
        // 同步cookie控制登录处理
        syncCookies(url);
        // Loads only after syncCookies, so the first request already carries the stored cookie;
        // later pages resync in PageWebViewClient.onPageStarted.
        webView.loadUrl(url);
    }

    /**
     * 将登陆等部分信息放入cookie同步
     * 
     * @param url
     */
    @SuppressLint("NewApi")
    private void syncCookies(String url) {
        try {
            // Reads the stored cookie string, which is empty when no preference is saved, and
            // writes it for the given url after enabling cookies; CookieSyncManager is created
            // before CookieManager is used and synced at the end. Any exception is only logged, so
            // the page still loads without the cookie.
            String cookie = ResourceUtil.getPref("Seetao_Cookie", "");

            CookieSyncManager.createInstance(SeetaoSDK.getInstance().getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (!sessionCookiesCleared) {
                cookieManager.removeSessionCookie();
                sessionCookiesCleared = true;
            }
            cookieManager.setCookie(url, cookie);

            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.e("SeetaoSDK", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the load and frees the WebView before the activity is torn down; the view cannot
        // be used after destroy.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title bar buttons and the popup items, so views are told apart
        // by ids resolved by name on every click.
        if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_back")) {
            this.finish();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "seetao_result_activity_type_settings")) {
            showPopupMenu();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "seetao_result_popup_type_refresh")) {
            reloadPage();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "seetao_result_popup_type_share")) {

            // bridge 就绪时由网页提供分享内容
            if (jsBridge.isReady()) {
                shareWebPage();
            } else {
                // Without the bridge the page cannot be asked, so the title bar text serves as
                // both title and content, with the activity's url and no image.
                showShareDialog(titleView.getText().toString(), titleView.getText().toString(), url, "");
            }

            dismissPopupMenu();
        }
    }

    private void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
        dismissPopupMenu();
    }

    private final void shareWebPage() {
        // 执行JS,分享SP文档内容
        WebViewJavascriptBridge.evaluateJs(this.webView,
                "window.NativeJavascriptBridge.share(JSON.stringify(document.shareContent))");
    }

    @Override
    public void onShare(String content) {
        // An empty or "undefined" string means the page gave no share data. The title bar text and
        // the activity's url are used instead, sent to the SDK share listener when one is
        // registered, else to the built-in dialog.
        if (TextUtils.isEmpty(content) || "undefined".equals(content)) {
            // 是否需要再次走其他的sdk share来分享
            if (SeetaoSDK.getInstance().getShareListener() != null) {
                SeetaoSDK.getInstance().getShareListener().onShare(this,
                        titleView.getText().toString(),
                        titleView.getText().toString(), url, "");
            } else {
                showShareDialog(titleView.getText().toString(), titleView.getText().toString(), url, "");
            }

            return;
        }

        try {
            // All four keys are read with getString, so a missing one throws JSONException and
            // lands in the catch; for example {"title":"T","content":"C","url":"U"} lacks imageUrl
            // and takes the fallback.
            JSONObject jsonObject = new JSONObject(content);
            String title = jsonObject.getString("title");
            String shareContent = jsonObject.getString("content");
            String urlString = jsonObject.getString("url");
            String imageUrl = jsonObject.getString("imageUrl");

            // 是否需要再次走其他的sdk share来分享
            if (SeetaoSDK.getInstance().getShareListener() != null) {
                SeetaoSDK.getInstance().getShareListener().onShare(this, title, shareContent, urlString, imageUrl);
            } else {
                showShareDialog(title, shareContent, urlString, imageUrl);
            }
        } catch (Exception e) {
            // This fallback always opens the built-in dialog, never the SDK share listener.
            showShareDialog(titleView.getText().toString(), titleView.getText().toString(), url, "");
            Log.e("SeetaoSDK", e.getMessage());
        }

    }

    private void showPopupMenu() {
        // The popup is built once and reused until dismissPopupMenu clears it; closing it by an
        // outside touch leaves the instance in place.
        if (this.popupWindow == null) {
            int layoutId = ResourceUtil.getResourceId(context, "layout",
                    "seetao_web_popup");
            View rootView = LayoutInflater.from(this).inflate(layoutId, null);
            rootView.findViewById(
                    ResourceUtil.getResourceId(context, "id", "seetao_result_popup_type_refresh"))
                    .setOnClickListener(this);
            rootView.findViewById(
                    ResourceUtil.getResourceId(context, "id", "seetao_result_popup_type_share"))
                    .setOnClickListener(this);

            this.popupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that the outside-touch dismissal enabled below takes
            // effect on older platform versions.
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
        }

        this.popupWindow.showAsDropDown(settingsButton);
    }

    private void dismissPopupMenu() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * Email /短信分享
     * 
     * @param title
     * @param content
     * @param url
     * @param imageUrl
     */
    public final void showShareDialog(final String title, final String content,
            final String url, final String imageUrl) {
        // Item index 0 sends email and 1 sends SMS; any other index does nothing. Each branch
        // dismisses the dialog first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择分享类型");
        builder.setItems(new String[] { "邮件", "短信" },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                sendEmail(title, content, url, imageUrl);
                                break;
                            case 1:
                                sendSms(title, content, url, imageUrl);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    final void sendEmail(String title, String content, String url, String imgUrl) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the body is the
        // content followed by the url, so content "C" and url "U" give "C，链接地址：U".
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + "，链接地址：" + url);
        startActivity(intent);
    }

    final void sendSms(String title, String content, String url, String imgUrl) {
        String smsBody = title + ":" + content + ":" + url;
        Uri smsToUri = Uri.parse("smsto://");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    final class TitleChromeClient extends WebChromeClient {
        private SeetaoWebActivity host = SeetaoWebActivity.this;

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
            if (host.titleView != null) {
                // A title containing 找不到 is replaced by the fixed text 摇一摇. Other titles longer
                // than 10 characters are cut to their first 9 plus "...", so a 15-character title
                // shows as 12 characters.
                if (!title.contains("找不到")) {
                    String realTitle = title;
                    if (realTitle.length() > 10) {
                        realTitle = title.substring(0, 9) + "...";
                    }
                    host.titleView.setText(realTitle);
                } else {
                    host.titleView.setText("摇一摇");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    final class PageWebViewClient extends WebViewClient {
        SeetaoWebActivity host = SeetaoWebActivity.this;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The stored cookie is rewritten only for urls that
            // WebViewJavascriptBridge.isTrustedUrl accepts.
            if (WebViewJavascriptBridge.isTrustedUrl(url)) {
                host.syncCookies(url);
            }

            // Visibility changes are posted to the error view's message queue; each page start
            // resets the screen to the WebView, undoing an error view left by an earlier failure.
            host.errorView.post(new Runnable() {
                @Override
                public void run() {
                    host.webView.setVisibility(View.VISIBLE);
                    host.errorView.setVisibility(View.GONE);
                }
            });
            super.onPageStarted(view, url, favicon);

            // 通知jsBridge新页面开始加载
            if (jsBridge != null && !url.startsWith("javascript")) {
                jsBridge.updateJavascriptInterface(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 注入JS代码
            if (jsBridge != null && !url.startsWith("javascript")) {
                // The bridge script is injected after each real page finishes, so every newly
                // loaded document gets it again.
                jsBridge.injectBridgeScript(view);
            }

            // loadFailed is reset before posting, so a later successful load does not show the
            // error view again.
            if (host.loadFailed) {
                host.loadFailed = false;
                host.errorView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the codes WebViewClient defines as ERROR_HOST_LOOKUP (-2) and
                        // ERROR_TIMEOUT (-8) change the texts; any other code shows the error view
                        // with whatever texts it last had.
                        if (-2 == host.errorCode) {
                            host.errorTitleView.setText("网络错误");
                            host.errorSubView.setVisibility(View.VISIBLE);
                        } else if (-8 == host.errorCode) {
                            host.errorTitleView.setText("APP访问异常");
                            host.errorSubView.setVisibility(View.GONE);
                        }

                        host.errorView.setVisibility(View.VISIBLE);
                        host.webView.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            if (jsBridge != null) {
                // The bridge is notified through its onPageStarted hook; the error itself is only
                // recorded here and shown later by onPageFinished.
                jsBridge.onPageStarted(view);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
            host.loadFailed = true;
            host.errorCode = errorCode;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bridge sees every navigation first; returning true stops the WebView from
            // loading that url itself.
            if (jsBridge != null && jsBridge.shouldOverrideUrl(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
