package com.tencent.ttpic.util.collage;

import android.graphics.Color;
import android.graphics.RectF;

import com.tencent.ttpic.common.IntKeyMap;
import com.tencent.ttpic.common.ParamArray;
import com.tencent.ttpic.module.collage.model.CollageCategory;
import com.tencent.ttpic.module.collage.model.CollageElement;
import com.tencent.ttpic.module.collage.model.CollageImageNode;
import com.tencent.ttpic.module.collage.model.CollageStyle;
import com.tencent.ttpic.util.AppContext;
import com.tencent.ttpic.util.attribute.StretchType;
import com.tencent.util.StreamUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads a collage template: the file layout.json in its folder (a path in the assets, or an
 * absolute one), whose "styles" give a style for each number of photos, in the template's units:
 * <pre>
 * {"name": "Grid", "styles": {"2": {"width": 600, "height": 600, "sort": "DATE", "ascending": true,
 *     "elements": [{"file": "bg.png"}], "slots": [[20, 20, 295, 580], [305, 20, 580, 580]]}}}
 * </pre>
 * sort is a SortType name; an element fills the style with a template image ("stretch": ORIGIN,
 * TILE or SCALE) or, with no file, a "color"; the slots are where the sorted photos go.
 */
public class LayoutParser {

    public static final String FILE_NAME = "layout.json";

    /** The template as the key's; null when it can't be read. The view's size is not needed. */
    public static CollageCategory parse(String folder, String key, int width, int height) {
        try (InputStream in = folder.startsWith("/") ? new FileInputStream(new File(folder, FILE_NAME))
                : AppContext.getContext().getAssets().open(folder + "/" + FILE_NAME)) {
            JSONObject json = new JSONObject(new String(StreamUtil.readAll(in), "UTF-8"));
            CollageCategory category = new CollageCategory();
            category.categoryId = key;
            category.folder = folder;
            category.name = json.optString("name");
            category.styles = new IntKeyMap();
            JSONObject styles = json.getJSONObject("styles");
            for (Iterator<String> counts = styles.keys(); counts.hasNext();) {
                String count = counts.next();
                category.styles.put(Integer.parseInt(count), parseStyle(styles.getJSONObject(count), key));
            }
            return category;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static CollageStyle parseStyle(JSONObject json, String key) throws JSONException {
        CollageStyle group = new CollageStyle();
        group.key = key;
        group.scale = 1;
        group.width = json.getInt("width");
        group.height = json.getInt("height");
        group.sortType = SortType.valueOf(json.optString("sort", "DEFAULT")).value();
        group.sortAscending = json.optBoolean("ascending", true);
        group.params = new ParamArray();
        group.params.put(3, group.width);
        group.params.put(4, group.height);
        group.mainItems = new ArrayList();
        group.layerItems = new ArrayList();
        group.textItems = new ArrayList();
        JSONArray elements = json.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject item = elements.getJSONObject(i);
            CollageElement element = new CollageElement();
            element.index = i;
            element.zIndex = i;
            element.style = group;
            element.file = item.optString("file");
            element.attributes = new IntKeyMap();
            element.attributes.put(201, StretchType.valueOf(item.optString("stretch", "ORIGIN")).getValue());
            element.attributes.put(211, Color.parseColor(item.optString("color", "#FFFFFFFF")));
            group.textItems.add(element);
        }
        CollageImageNode node = new CollageImageNode();
        node.width = group.width;
        node.height = group.height;
        JSONArray slots = json.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            JSONArray slot = slots.getJSONArray(i);
            node.slots.add(new RectF((float) slot.getDouble(0), (float) slot.getDouble(1), (float) slot.getDouble(2),
                    (float) slot.getDouble(3)));
        }
        group.mainItems.add(node);
        return group;
    }
}
