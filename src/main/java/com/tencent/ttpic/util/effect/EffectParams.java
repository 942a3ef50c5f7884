package com.tencent.ttpic.util.effect;

/**
 * Parameters that change an edit already in the history.
 */
public abstract class EffectParams {
}
