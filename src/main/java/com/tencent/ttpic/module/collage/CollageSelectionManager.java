package com.tencent.ttpic.module.collage;

import java.util.HashMap;

/**
 * The option chosen for each option tag of the styles; null when none was.
 */
public class CollageSelectionManager {

    private static final CollageSelectionManager INSTANCE = new CollageSelectionManager();

    private final HashMap<String, String> selections = new HashMap<>();

    public static CollageSelectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getSelection(String tag) {
        return selections.get(tag);
    }
}
