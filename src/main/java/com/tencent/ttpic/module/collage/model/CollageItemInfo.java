/*
 * Plain data holder for an item's path, title, name, icon, level and enabled flag.
 */
package com.tencent.ttpic.module.collage.model;

public class CollageItemInfo {
    public String path;
    public String title;
    public String name;
    public String icon;
    public int level;
    public boolean enabled;
}
