package com.tencent.ttpic;

import android.app.Application;
import android.content.ContentProviderClient;

import com.tencent.ttpic.util.AppContext;
import com.tencent.view.BitmapLoader;
import com.tencent.view.ContextHolder;

/**
 * Sets the context holders when the process starts, and makes sure the material provider is up
 * before any screen reads the row URIs, which take the provider's authority when first loaded.
 */
public class TTPicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setContext(this);
        BitmapLoader.appContext = this;
        ContextHolder.appContext = this;
        ContentProviderClient client = getContentResolver()
                .acquireContentProviderClient(getPackageName() + ".provider.ResourceProvider");
        if (client != null) {
            client.close();
        }
    }
}
