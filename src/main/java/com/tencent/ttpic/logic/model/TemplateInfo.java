package com.tencent.ttpic.logic.model;

/**
 * A collage template's details, as a collage keeps them.
 */
public class TemplateInfo {
}
