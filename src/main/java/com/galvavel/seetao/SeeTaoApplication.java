/*
 * Sets up the app's shared services once per process in onCreate, in a fixed order, then
 * initializes the Seetao SDK and routes its share requests into Socialize. When the system trims
 * memory, the image loader's memory cache is emptied.
 */
package com.galvavel.seetao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldezo.seetao.SeetaoSDK;
import com.galvavel.seetao.framework.EventBus;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.db.DbHelper;
import com.galvavel.seetao.model.network.HttpClient;
import com.galvavel.seetao.model.store.ObjectStore;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.utils.ImageHelper;
import com.galvavel.seetao.utils.NetworkMonitor;

public class SeeTaoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.init();
        DbHelper.init(this);
        NetworkMonitor.getInstance().init(this);
        HttpClient.init(this);
        ObjectStore.init(this);
        ImageHelper.initImageLoader(this);
        AccountManager.init(this);
        Socialize.init(this);

        // 框架初始化
        SeetaoSDK.getInstance().init(this, "YOUR_SEETAO_APP_KEY", "8");
        SeetaoSDK.getInstance().setShareListener(new SeetaoSDK.OnShareListener() {
            @Override
            public void onShare(Context context, String title, String desc, String url, String icon) {
                // The context from the SDK must be an Activity or the cast throws; shareWebContent
                // takes icon before url, the reverse of the listener's parameter order.
                Socialize.getInstance().shareWebContent((Activity) context, title, desc, icon, url, null);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Runs for every trim level passed in, not only the low-memory ones.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
