package com.tencent.ttpic.logic.model;

/**
 * One question and its answer from the Q&A operation; higher priority sorts first.
 */
public class QuestionItem implements Comparable<QuestionItem> {

    public String title;

    public String answer;

    public int priority;

    @Override
    public int compareTo(QuestionItem another) {
        return Integer.compare(another.priority, priority);
    }
}
