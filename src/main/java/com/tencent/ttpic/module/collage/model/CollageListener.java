package com.tencent.ttpic.module.collage.model;

/**
 * An option node of a style: the option it shows now.
 */
public class CollageListener extends CollageClickableItem {

    private final CollageItemInfo itemInfo = new CollageItemInfo();

    public CollageItemInfo getItemInfo() {
        return itemInfo;
    }
}
