package com.tencent.ttpic.util.state;

/**
 * The doodle's coloured strokes, laid on the image as PathState lays brush strokes.
 */
public class PathCollector extends PathState {
}
