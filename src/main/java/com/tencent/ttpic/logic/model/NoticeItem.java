package com.tencent.ttpic.logic.model;

/**
 * One system notice from the notice operation; higher priority sorts first.
 */
public class NoticeItem implements Comparable<NoticeItem> {

    public int itemId;

    public String text;

    public String webUrl;

    public boolean isRead;

    public int priority;

    @Override
    public int compareTo(NoticeItem another) {
        return Integer.compare(another.priority, priority);
    }
}
