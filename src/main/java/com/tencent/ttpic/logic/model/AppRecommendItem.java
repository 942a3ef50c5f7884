package com.tencent.ttpic.logic.model;

/**
 * One recommended app from the app recommendation operation; higher priority sorts first.
 */
public class AppRecommendItem implements Comparable<AppRecommendItem> {

    public String appName;

    public String iconUrl;

    public String openUrl;

    public String downloadUrl;

    public int priority;

    @Override
    public int compareTo(AppRecommendItem another) {
        return Integer.compare(another.priority, priority);
    }
}
