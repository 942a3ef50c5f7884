/*
 * Mutable state of one collage: its items, source pictures and the layout chosen for it. Its
 * hashCode together with layoutKey is the key under which CollageManager caches the parsed layout.
 */
package com.tencent.ttpic.module.collage;

import com.tencent.ttpic.logic.manager.ResourceManager;
import com.tencent.ttpic.logic.model.TemplateInfo;
import com.tencent.ttpic.module.collage.model.CollageCategory;

import java.util.ArrayList;

public class CollageData {
    public ArrayList<CollageItem> items = new ArrayList<>();
    public int layoutType;
    public ArrayList picFiles;
    public long updateTime;
    public String folder;
    public String layoutKey;
    public TemplateInfo templateInfo;
    public volatile int lockState = 0;
    public boolean visible = true;

    /**
     * When the key changes, the category cached under the old key gives back its style for the
     * current item count. Only then are the new folder, key and type stored. Setting the same key
     * again skips the give-back.
     */
    public void setLayout(int type, String layoutFolder, String layoutKey) {
        if (this.layoutKey == null || !this.layoutKey.equals(layoutKey)) {
            CollageCategory collage = ResourceManager.getInstance().getCollageCache().getCollage(hashCode(), this.layoutKey);
            if (collage != null) {
                collage.recycleStyle(items.size());
            }
        }
        this.folder = layoutFolder;
        this.layoutKey = layoutKey;
        this.layoutType = type;
    }
}
