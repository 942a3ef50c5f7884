package com.tencent.ttpic.module.editor.panel;

/**
 * The options one launch of the editor gives its panels.
 */
public class EditorConfig {
}
