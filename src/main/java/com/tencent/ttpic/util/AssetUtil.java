package com.tencent.ttpic.util;

import android.content.Context;

/**
 * Where a file of the app's assets is read: the assets hold it under its own name.
 */
public class AssetUtil {

    public static String getAssetPath(Context context, String name) {
        return name;
    }
}
