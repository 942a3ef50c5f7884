/*
 * Holds one collage template's metadata and a map from picture count to CollageStyle. It routes
 * hit testing, drawing, saving, preparing, attribute loading and release to the style stored under
 * a given count. Each operation finds its style through getStyle and does nothing, or returns
 * null, when no style is stored for that count. The one Paint is handed to whichever style draws,
 * so all styles of a category draw with the same Paint object.
 */
package com.tencent.ttpic.module.collage.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.ttpic.common.IntKeyMap;
import com.tencent.ttpic.module.collage.CollageData;

import java.util.ArrayList;

/**
 * One collage template. styles maps a picture count to the CollageStyle layout used for that many
 * pictures.
 */
public class CollageCategory {

    private static final String TAG = CollageCategory.class.getSimpleName();
    public String categoryId;
    public String folder;
    public String mainFileName;
    public String name;
    public String version;
    public int minAppVersion;
    public String thumb;
    public String type;
    public int styleMinCount;
    public int styleMaxCount;
    /**
     * Keyed by picture count; when null, every lookup through getStyle yields null.
     */
    public IntKeyMap styles;

    /**
     * Single Paint shared by every draw and save call of this category's styles; any style or
     * color set on it during one call stays set for the next.
     */
    private Paint paint = new Paint();

    public CollageCategory() {
    }

    /**
     * styleIndex is used as a picture-count key, so it must match a key in styles; a missing style
     * gives null rather than a hit.
     */
    public CollageNode findElementAt(float eventX, float eventY, int styleIndex) {
        CollageStyle group = getStyle(styleIndex);
        return group == null ? null : group.hitTest(eventX, eventY);
    }

    public CollageStyle getStyle(int itemCount) {
        return styles == null ? null : (CollageStyle) styles.get(itemCount);
    }

    /**
     * Chooses the style by how many items data holds, e.g. three items select the style stored
     * under key 3.
     */
    public ArrayList buildElements(Activity context, CollageData data, int size) {
        CollageStyle group = getStyle(data.items.size());
        return group == null ? null : group.saveImages(context, data, paint, size);
    }

    /**
     * Releases each stored style, then empties the map, so later getStyle calls return null until
     * styles is filled again.
     */
    public void releaseStyles() {
        for (int i = 0; i < styles.size(); i++) {
            int key = styles.keyAt(i);
            CollageStyle group = getStyle(key);
            if (group != null) {
                group.release();
            }
        }

        styles.clear();
    }

    public void drawElement(Canvas canvas, CollageData data, float progress, int styleIndex, Bitmap triangleBitmap) {
        CollageStyle group = getStyle(styleIndex);
        if (group != null) {
            group.draw(canvas, data, progress, paint,triangleBitmap);
        }
    }

    /**
     * Here size, not index, selects the style; index and degree are passed through to
     * CollageStyle.drawAt.
     */
    public void drawElementAt(Canvas canvas, CollageData data, int index, int degree, int size, Bitmap triangleBitmap) {
        CollageStyle group = getStyle(size);
        if (group != null) {
            group.drawAt(canvas, data, index, degree, paint,triangleBitmap);
        }
    }

    /**
     * loadParams runs before prepare, both on the style chosen by item count.
     */
    public void prepareElement(CollageData data) {
        CollageStyle group = getStyle(data.items.size());
        if (group != null) {
            group.loadParams(data);
            group.prepare(data);
        }
    }

    public void recycleStyle(int styleIndex) {
        CollageStyle group = getStyle(styleIndex);
        if (group != null) {
            group.recycle();
        }
    }

    /**
     * Applies attributes only to the style matching the current item count; other styles are not
     * touched.
     */
    public void loadElement(CollageData data) {
        CollageStyle group = getStyle(data.items.size());
        if (group != null) {
            group.applyAttributes(data);
        }
    }

    @Override
    public String toString() {
        return "{" + "categoryId='" + categoryId + '\'' + ", folder='" + folder + '\'' + ", mainFileName='" + mainFileName + '\'' + ", name='" + name + '\'' + ", version='" + version + '\'' + ", minAppVersion=" + minAppVersion + ", thumb='" + thumb + '\'' + ", type='" + type + '\'' + ", styleMinCount=" + styleMinCount + ", styleMaxCount=" + styleMaxCount + ", styles=" + styles + '}';
    }
}
