/*
 * Lays out, draws, hit-tests and saves one collage page built from three child lists: main items,
 * layer items and text items. The expected order is prepare, which sorts and prepares main and
 * layer children, then layout, which takes the page offset and size from params, lays out main and
 * layer items and then fits the text items into the final height. When layerCount exceeds 12,
 * layout merges main and layer items into overrideItems, which then stand in for both lists in
 * hitTest, draw and drawAt. Separately, loadParams turns the current selections into per-resource
 * value tables, and children pull these into their own ParamArray through applyParams.
 */
package com.tencent.ttpic.module.collage.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.ttpic.common.ParamArray;
import com.tencent.ttpic.module.collage.CollageSelectionManager;
import com.tencent.ttpic.module.collage.CollageComparators;
import com.tencent.ttpic.module.collage.CollageManager;
import com.tencent.ttpic.module.collage.CollageData;
import com.tencent.ttpic.util.DateUtils;
import com.tencent.ttpic.util.Dimension;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.ScreenUtil;
import com.tencent.ttpic.util.attribute.AttributeUtil;
import com.tencent.ttpic.util.attribute.StretchType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollageStyle extends CollageSizedItem {
    private static final String TAG = CollageStyle.class.getSimpleName();

    /**
     * Bitmap scale passed to CollageManager when text elements load their images during layout;
     * draw takes its own scale argument instead.
     */
    public float scale;
    /**
     * Created lazily and filled by updateRenderState; it keeps its previous values when no
     * listener qualifies.
     */
    public CollageItemInfo renderState;
    /** How the photos are ordered (a SortType value), ascending or not. */
    public int sortType;
    public boolean sortAscending;
    /** Whether the photos are drawn over a background bitmap. */
    public boolean needBackground;

    public int margin;
    public int mode;
    /**
     * A value above 12 makes layout build overrideItems.
     */
    public int layerCount;
    public boolean enabled;
    /**
     * Keys 1 and 2 give the page offset, and keys 3 and 4 give its width and height, read by
     * layout and getMargins.
     */
    public ParamArray params;
    public ArrayList namedItems;
    public ArrayList mainItems;
    public ArrayList layerItems;
    public ArrayList textItems;
    /**
     * Middle part of the "<data hash>_<key>_<name>" tags used for selections and render titles.
     */
    public String key;
    public boolean dirty;

    /**
     * Reused by draw and drawAt so no rectangle is allocated per frame; drawAt also clips the
     * canvas to it.
     */
    private RectF drawRect = new RectF();
    /**
     * Created by the first addListener call; updateRenderState reads the first qualifying entry,
     * and release clears the list.
     */
    private ArrayList listeners;
    /**
     * Only layout fills this list, clearing it first; once non-empty it replaces the main and
     * layer lists for hit testing and drawing.
     */
    private ArrayList overrideItems = new ArrayList();
    /**
     * Maps a selection name to a map from selection value (or "DEFAULT") to a map from resource
     * path to ParamArray.
     */
    private HashMap resourceMaps = new HashMap();
    /**
     * Maps resource path to the merged key/value table built by loadParams and read by
     * applyParams.
     */
    private Map paramArrays;
    /**
     * Last selection applied per name, so loadParams redoes a name only when its selection
     * changes.
     */
    private Map appliedKeys = new HashMap();

    /**
     * Spans the page width minus the side margins and places the element below prevItem. With
     * ORIGIN stretch and an image, the height follows the bitmap's aspect: width 680 and a 340x100
     * bitmap give ratio 2 and height 200. If the bitmap is not valid, top and bottom keep their
     * old values. In every other case the element fills the gap from prevItem.bottom plus
     * topMargin to nextItem.top minus bottomMargin.
     */
    private void layoutTextItem(CollageElement el, String folder, RectF prevItem, RectF nextItem) {
        int stretchType = AttributeUtil.getInt(el.attributes, 201);
        float sideMarginLeft = (float) AttributeUtil.getDouble(el.attributes, 207);
        float sideMarginRight = (float) AttributeUtil.getDouble(el.attributes, 209);
        float topMargin = (float) AttributeUtil.getDouble(el.attributes, 208);
        float bottomMargin = (float) AttributeUtil.getDouble(el.attributes, 210);
        if (stretchType == StretchType.ORIGIN.getValue()) {
            el.bounds.left = sideMarginLeft;
            el.bounds.right = sizeWidth - sideMarginRight;
            if (!TextUtils.isEmpty(el.file)) {
                Bitmap bmp = CollageManager.getInstance().getBitmap(el.file, folder, false, true, scale);
                if (BitmapUtil.isValid(bmp)) {
                    float ow = bmp.getWidth();
                    float oh = bmp.getHeight();
                    float ratio = el.bounds.width() / ow;
                    el.bounds.top = prevItem.bottom + topMargin;
                    el.bounds.bottom = el.bounds.top + ratio * oh;
                }
            } else {
                el.bounds.left = sideMarginLeft;
                el.bounds.right = sizeWidth - sideMarginRight;
                el.bounds.top = prevItem.bottom + topMargin;
                el.bounds.bottom = nextItem.top - bottomMargin;
            }
        } else {
            el.bounds.left = sideMarginLeft;
            el.bounds.right = sizeWidth - sideMarginRight;
            el.bounds.top = prevItem.bottom + topMargin;
            el.bounds.bottom = nextItem.top - bottomMargin;
            // Only the non-ORIGIN branch loads targets; the ORIGIN branches rely on the image
            // alone.
            el.loadTargets(folder);
        }
    }

    /**
     * Pins the element to the top or bottom edge. With a height of zero or less, a bottom element
     * collapses to a zero-height line at sizeHeight, and a top element's bounds are left
     * untouched.
     */
    private void layoutTextItemAt(CollageElement el, String folder, boolean top) {
        float height = AttributeUtil.getFloat(el.attributes, 213);
        if (height <= 0) {
            if (!top) {
                el.bounds.left = 0;
                el.bounds.right = sizeWidth;
                el.bounds.top = sizeHeight;
                el.bounds.bottom = sizeHeight;
            }
        } else {
            int stretchType = AttributeUtil.getInt(el.attributes, 201);
            float sideMarginLeft = (float) AttributeUtil.getDouble(el.attributes, 207);
            float sideMarginRight = (float) AttributeUtil.getDouble(el.attributes, 209);
            float topMargin = (float) AttributeUtil.getDouble(el.attributes, 208);
            float bottomMargin = (float) AttributeUtil.getDouble(el.attributes, 210);
            // Without an image, both margins are counted inside the box: top margin 10, height 50
            // and bottom margin 5 give a top box spanning 10 to 65.
            if (TextUtils.isEmpty(el.file)) {
                el.bounds.left = sideMarginLeft;
                el.bounds.right = sizeWidth - sideMarginRight;
                if (top) {
                    el.bounds.top = topMargin;
                    el.bounds.bottom = topMargin + height + bottomMargin;
                } else {
                    el.bounds.bottom = sizeHeight - bottomMargin;
                    el.bounds.top = el.bounds.bottom - topMargin - height;
                }
            } else {
                if (stretchType == StretchType.ORIGIN.getValue()) {
                    el.bounds.left = sideMarginLeft;
                    el.bounds.right = sizeWidth - sideMarginRight;
                    Bitmap bmp = CollageManager.getInstance().getBitmap(el.file, folder, false, true, scale);
                    if (BitmapUtil.isValid(bmp)) {
                        float ow = bmp.getWidth();
                        float oh = bmp.getHeight();
                        float ratio = el.bounds.width() / ow;
                        if (top) {
                            el.bounds.top = topMargin;
                            // Height keeps the bitmap aspect but is truncated to whole pixels; for
                            // example, 100.7 becomes 100.
                            el.bounds.bottom = el.bounds.top + (int) (oh * ratio);
                        } else {
                            el.bounds.bottom = sizeHeight - bottomMargin;
                            el.bounds.top = el.bounds.bottom - (int) (oh * ratio);
                        }
                    }
                } else {
                    el.bounds.left = sideMarginLeft;
                    el.bounds.right = sizeWidth - sideMarginRight;
                    if (top) {
                        el.bounds.top = topMargin;
                        el.bounds.bottom = el.bounds.top + height;
                    } else {
                        el.bounds.bottom = sizeHeight - bottomMargin;
                        el.bounds.top = el.bounds.bottom - height;
                    }
                    // With a fixed height the margins sit outside the box, unlike the no-image
                    // case above.
                    el.loadTargets(folder);
                }
            }
        }
    }

    /**
     * Needs the final sizeHeight, so layout calls it last. A single item fills the whole page
     * height. With two or more, the first is pinned to the top and the last to the bottom before
     * the middle ones are placed between them.
     */
    private void layoutTexts(CollageData data) {
        if (textItems.size() > 0) {
            if (textItems.size() == 1) {
                RectF prevItem = new RectF(0, 0, sizeWidth, 0);
                RectF nextItem = new RectF(0, sizeHeight, sizeWidth, sizeHeight);
                layoutTextItem((CollageElement) textItems.get(0), data.folder, prevItem, nextItem);
            } else {
                CollageElement firstElement = (CollageElement) textItems.get(0);
                CollageElement lastElement = (CollageElement) textItems.get(textItems.size() - 1);
                layoutTextItemAt(firstElement, data.folder, true);
                layoutTextItemAt(lastElement, data.folder, false);

                // the items in between fill the space left by the first and last ones
                for (int i = 1; i < textItems.size() - 1; i++) {
                    layoutTextItem((CollageElement) textItems.get(i), data.folder, firstElement.bounds, lastElement.bounds);
                }
            }
            // Re-sorted by position, so after layout the list no longer follows the TEXT_ORDER set
            // by prepare; draw uses this order.
            Collections.sort(textItems, CollageComparators.TEXT_POSITION_ORDER);
        }
    }

    /**
     * Linear search that returns the first group whose id equals the argument, or null when the
     * list is null, empty or has no match.
     */
    public CollageGroup findNamedItem(String id) {
        if (namedItems != null && namedItems.size() > 0) {
            Iterator iterator = namedItems.iterator();
            while (iterator.hasNext()) {
                CollageGroup group = (CollageGroup) iterator.next();
                if (group.id.equals(id)) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public CollageNode hitTest(float x, float y) {
        CollageNode item = null;
        if (overrideItems.size() <= 0) {
            for (int i = layerItems.size() - 1; i >= 0; i-- ) {
                item = ((CollageClickableItem) layerItems.get(i)).hitTest(x, y);
                if (item != null) {
                    return item;
                }
            }
            for (int i = mainItems.size() - 1; i >= 0; i-- ) {
                item = ((CollageSizedItem) mainItems.get(i)).hitTest(x, y);
                if (item != null) {
                    return item;
                }
            }
        } else {
            for (int i = overrideItems.size() - 1; i >= 0; i-- ) {
                item = ((CollageNode) overrideItems.get(i)).hitTest(x, y);
                if (item != null) {
                    return item;
                }
            }
        }
        return item;
    }

    /**
     * Returns one file path per CollageImageNode in SAVE_ORDER. Other node types are skipped. Each
     * save result other than 1 posts a toast on the UI thread and returns null, and the paths of
     * images already written are dropped from the return.
     */
    public ArrayList saveImages(final Activity activity, CollageData data, Paint paint, int quality) {
        // This sort reorders mainItems in place; layout restores LAYER_ORDER.
        Collections.sort(mainItems, CollageComparators.SAVE_ORDER);
        ArrayList result = new ArrayList(mainItems.size());
        int code;
        for (int i = 0; i < mainItems.size(); i++ ) {
            CollageNode node = (CollageNode) mainItems.get(i);
            if (node instanceof CollageImageNode) {
                long time = System.currentTimeMillis();
                String timeStr = DateUtils.formatTime(time);
                // Each path is derived from the current time, read per image.
                String filePath = ScreenUtil.getSavePath(timeStr);
                code = ((CollageImageNode) node).saveImage(activity, data, paint, quality, filePath, timeStr, time);
                if (code != 1) {
                    activity.runOnUiThread(new ToastRunnable(this, activity, code));
                    return null;
                }
                result.add(filePath);
            }
        }
        return result;
    }

    /**
     * Takes icon and path from the first listener whose attribute 422 is not -1, then stops. The
     * title uses the same tag format as loadParams, and level is set only when a named group
     * shares the listener's id.
     */
    public void updateRenderState(CollageData data) {
        if (renderState == null) {
            renderState = new CollageItemInfo();
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                CollageListener listener = (CollageListener) listeners.get(i);
                if (AttributeUtil.getInt(listener.attributes, 422) != -1) {
                    renderState.icon = listener.getItemInfo().icon;
                    renderState.path = listener.getItemInfo().path;
                    renderState.title = String.valueOf(data.hashCode()) + "_" + key + "_" + listener.id;
                    CollageGroup group = findNamedItem(listener.id);
                    if (group != null) {
                        renderState.level = group.length;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void release() {
        if (listeners != null) {
            listeners.clear();
        }
        for (int i = 0; i < textItems.size(); i++ ) {
            CollageElement element = (CollageElement) textItems.get(i);
            element.release();
        }
        for (int i = 0; i < layerItems.size(); i++ ) {
            CollageClickableItem element = (CollageClickableItem) layerItems.get(i);
            element.release();
        }
        for (int i = 0; i < mainItems.size(); i++ ) {
            CollageSizedItem element = (CollageSizedItem) mainItems.get(i);
            element.release();
        }
    }

    @Override
    public void recycle() {
        for (int i = 0; i < textItems.size(); i++ ) {
            CollageElement element = (CollageElement) textItems.get(i);
            element.recycle();
        }
        for (int i = 0; i < layerItems.size(); i++ ) {
            CollageClickableItem element = (CollageClickableItem) layerItems.get(i);
            element.recycle();
        }
        for (int i = 0; i < mainItems.size(); i++ ) {
            CollageSizedItem element = (CollageSizedItem) mainItems.get(i);
            element.recycle();
        }
    }

    /**
     * Names are processed alphabetically after "place_len", so for a key set by several names the
     * later name wins. Values are merged into paramArrays rather than replaced, so keys from an
     * earlier selection stay until overwritten.
     */
    public void loadParams(CollageData data) {
        long time = System.currentTimeMillis();

        if (paramArrays == null) {
            paramArrays = new HashMap();
        }
        // Copied into a list so it can be sorted and reordered.
        List names = new ArrayList(this.resourceMaps.keySet());
        Collections.sort(names);
        // "place_len" is always applied first
        if (names.contains("place_len")) {
            names.remove("place_len");
            names.add(0, "place_len");
        }
        int i = 0;
        while (i < names.size()) {
            HashMap resources;
            String name = (String) names.get(i);
            String tagName = String.valueOf(data.hashCode()) + "_" + key + "_" + name;

            // A selection made for this data and style overrides the plain per-name selection.
            String property = CollageSelectionManager.getInstance().getSelection(tagName);
            if (TextUtils.isEmpty(property)) {
                property = CollageSelectionManager.getInstance().getSelection(name);
            }
            String lastProperty = (String) appliedKeys.get(name);
            // A name whose selection is unchanged is skipped. An empty or missing record, or any
            // difference including a null selection, re-runs the merge.
            if ((TextUtils.isEmpty(lastProperty)) || (!lastProperty.equals(property))) {
                appliedKeys.put(name, property);
                // 检查是否选择该效果
                resources = null;
                if (!TextUtils.isEmpty(property)) {
                    resources = (HashMap) ((HashMap) this.resourceMaps.get(name)).get(property);
                }

                // An unknown non-empty selection falls back to the "DEFAULT" table, but no
                // selection at all applies nothing.
                if ((property != null) && (resources == null)) {
                    resources = (HashMap) ((HashMap) this.resourceMaps.get(name)).get("DEFAULT");
                }
                if (resources != null) {
                    Iterator resourceIterator = resources.keySet().iterator();
                    while (resourceIterator.hasNext()) {
                        String resource = (String) resourceIterator.next();

                        SparseArray array = (SparseArray) this.paramArrays.get(resource);
                        if (array == null) {
                            array = new SparseArray();
                            this.paramArrays.put(resource, array);
                        }
                        ParamArray params = (ParamArray) resources.get(resource);
                        // Entries are copied key by key, overwriting existing values under the
                        // same key.
                        for (int j = 0; j < params.size(); j++) {
                            int index = params.keyAt(j);
                            array.put(index, params.get(index));
                        }
                    }
                }
            }
            i++ ;
        }
    }

    @Override
    public void prepare(CollageData data) {
        Collections.sort(mainItems, CollageComparators.PREPARE_ORDER);
        Collections.sort(layerItems, CollageComparators.LAYER_ORDER);
        Collections.sort(textItems, CollageComparators.TEXT_ORDER);
        for (int i = 0; i < mainItems.size(); i++ ) {
            CollageSizedItem node = (CollageSizedItem) mainItems.get(i);
            node.prepare(data);
        }
        for (int i = 0; i < layerItems.size(); i++ ) {
            CollageClickableItem clickable = (CollageClickableItem) layerItems.get(i);
            clickable.prepare(data);
        }
    }

    @Override
    public void layout(CollageData data) {
        Collections.sort(mainItems, CollageComparators.LAYER_ORDER);

        offsetX = AttributeUtil.getFloat(params, 1);
        offsetY = AttributeUtil.getFloat(params, 2);
        sizeWidth = AttributeUtil.getFloat(params, 3);
        sizeHeight = AttributeUtil.getFloat(params, 4);
        // without a fixed height the main items are stacked vertically
        if (sizeHeight <= 0) {
            sizeHeight = 0;
            for (int i = 0; i < mainItems.size(); i++ ) {
                CollageSizedItem node = (CollageSizedItem) mainItems.get(i);
                node.offsetY = sizeHeight;
                node.layout(data);
                sizeHeight = (sizeHeight + node.sizeHeight);
            }
        } else {
            for (int i = 0; i < mainItems.size(); i++ ) {
                CollageSizedItem node = (CollageSizedItem) mainItems.get(i);
                node.layout(data);
            }
        }
        for (int i = 0; i < layerItems.size(); i++ ) {
            CollageClickableItem clickable = (CollageClickableItem) layerItems.get(i);
            clickable.layout(data);
        }

        layoutTexts(data);

        // main and layer items are merged into one ordered list
        if (layerCount > 12) {
            overrideItems.clear();
            overrideItems.addAll(mainItems);
            overrideItems.addAll(layerItems);
            Collections.sort(overrideItems, CollageComparators.LAYER_ORDER);
        }
    }

    @Override
    public void draw(Canvas canvas, CollageData data, float scale, Paint paint, Bitmap searchBmp) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        drawRect.set(offsetX * scale, offsetY * scale, (offsetX + sizeWidth) * scale, (offsetY + sizeHeight) * scale);
        canvas.drawRect(drawRect, paint);
        canvas.save();
        for (int i = 0; i < textItems.size(); i++ ) {
            CollageElement item = (CollageElement) textItems.get(i);
            item.draw(canvas, data, scale, paint);
        }
        canvas.restore();
        if (overrideItems.size() <= 0) {
            for (int i = 0; i < mainItems.size(); i++ ) {
                CollageSizedItem scaleItem = (CollageSizedItem) mainItems.get(i);
                scaleItem.draw(canvas, data, scale, paint, searchBmp);
            }
            for (int i = 0; i < layerItems.size(); i++ ) {
                CollageClickableItem scaleItem = (CollageClickableItem) layerItems.get(i);
                scaleItem.draw(canvas, data, scale, paint, searchBmp);
            }
        } else {
            for (int i = 0; i < overrideItems.size(); i++ ) {
                CollageNode node = (CollageNode) overrideItems.get(i);
                node.draw(canvas, data, scale, paint, searchBmp);
            }
        }
    }

    @Override
    public void drawAt(Canvas canvas, CollageData data, int offsetX, int offsetY, Paint paint, Bitmap searchBmp) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        drawRect.set(offsetX + this.offsetX, offsetY + this.offsetY, offsetX + this.offsetX + sizeWidth, offsetY + this.offsetY + sizeHeight);
        canvas.drawRect(drawRect, paint);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        for (int i = 0; i < textItems.size(); i++ ) {
            CollageElement item = (CollageElement) textItems.get(i);
            item.drawDefault(canvas, data, paint);
        }
        canvas.restore();
        // Applied after restore, so the clip stays on the caller's canvas once this returns.
        canvas.clipRect(drawRect);
        if (overrideItems.size() <= 0) {
            for (int i = 0; i < mainItems.size(); i++ ) {
                CollageSizedItem scaleItem = (CollageSizedItem) mainItems.get(i);
                scaleItem.drawAt(canvas, data, offsetX, offsetY, paint, searchBmp);
            }

            for (int i = 0; i < layerItems.size(); i++ ) {
                CollageClickableItem scaleItem = (CollageClickableItem) layerItems.get(i);
                scaleItem.drawAt(canvas, data, offsetX, offsetY, paint, searchBmp);
            }
        } else {
            for (int i = 0; i < overrideItems.size(); i++ ) {
                CollageNode node = (CollageNode) overrideItems.get(i);
                node.drawAt(canvas, data, offsetX, offsetY, paint, searchBmp);
            }
        }
    }

    /* 监听事件机制 */
    public void addListener(CollageListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /* 保存item拥有的资源映射关系 */
    public void putResourceMap(String path, HashMap map) {
        synchronized (resourceMaps) {
            resourceMaps.put(path, map);
        }
    }

    /* 应用资源对应的属性 */
    // returns {any value applied, entries found}
    protected boolean[] applyParams(String path, ParamArray params) {
        long begin = System.currentTimeMillis();
        boolean used = false, contained = false;
        boolean[] result = null;
        if (!TextUtils.isEmpty(path) && !paramArrays.containsKey(path)) {
            result = new boolean[] {
                    false, false
            };
        } else {
            SparseArray itemArray = (SparseArray) paramArrays.get(path);
            for (int k = 0; k < itemArray.size(); k++ ) {
                int key = itemArray.keyAt(k);
                Object o = itemArray.get(key);
                if (o != null) {
                    params.put(key, o);
                    used = true;
                }
                // 是否已经包含对应的资源
                contained = true;
            }
            result = new boolean[] {
                    used, contained
            };
        }
        return result;
    }

    /**
     * Reads the same keys 3 and 4 that layout uses as page width and height; when params is null,
     * the Dimension keeps its defaults.
     */
    public Dimension getMargins() {
        Dimension result = new Dimension();
        if (params != null) {
            result.width = AttributeUtil.getFloat(params, 3);
            result.height = AttributeUtil.getFloat(params, 4);
        }
        return result;
    }
}
