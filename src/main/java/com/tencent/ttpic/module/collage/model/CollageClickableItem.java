/*
 * Base for collage nodes that can be tapped. hitTest accepts a point inside the node's box widened
 * by per-side margins, and applyAttributes loads those margins from defaultAttributes. Until
 * applyAttributes has run, the margins stay 0 and only the bare box is hit.
 */
package com.tencent.ttpic.module.collage.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.ttpic.common.IntKeyMap;
import com.tencent.ttpic.module.collage.CollageData;
import com.tencent.ttpic.util.MaterialConfig;
import com.tencent.ttpic.util.attribute.AttributeUtil;

public abstract class CollageClickableItem extends CollageNode {

    public IntKeyMap defaultAttributes = new IntKeyMap();
    public IntKeyMap attributes = new IntKeyMap();
    public String id;
    public int clickType;
    protected float marginLeft, marginTop, marginRight, marginBottom;

    public void drawItem(Context context, Canvas canvas, String folder, Paint paint, float progress) {
    }

    @Override
    public CollageNode hitTest(float x, float y) {
        // A NULL click type never hits; otherwise bounds are strict, e.g. left 10, boxWidth 100
        // and margins of 5 on each side accept x from just above 5 to just below 115.
        return clickType == MaterialConfig.ClickType.NULL.value() ? null : (x > left - marginLeft && x < left + boxWidth + marginRight && y > top - marginTop && y < top + boxHeight + marginBottom) ? this : null;
    }

    @Override
    public void applyAttributes(CollageData data) {
        // Keys 5 to 8 of defaultAttributes hold the margins in the order left, top, right, bottom.
        marginLeft = (float) AttributeUtil.getDouble(defaultAttributes, 5);
        marginRight = (float) AttributeUtil.getDouble(defaultAttributes, 7);
        marginTop = (float) AttributeUtil.getDouble(defaultAttributes, 6);
        marginBottom = (float) AttributeUtil.getDouble(defaultAttributes, 8);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{id=" + id + ", clickType=" + clickType);
        if (defaultAttributes != null && defaultAttributes.size() > 0) {
            sb.append(", defaultAttributes={");
            for (int i = 0; i < defaultAttributes.size(); i++) {
                Object value = defaultAttributes.valueAt(i);
                sb.append("{" + defaultAttributes.keyAt(i) + ":" + value + "}, ");
            }
            // Drops the trailing ", " left by the last entry.
            sb.delete(sb.length() - 2, sb.length());
            sb.append("}");
        }
        return sb.append("}").toString();
    }

}
