package com.tencent.ttpic.util.material;

import android.content.Context;

import com.tencent.util.StreamUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a makeup material's descriptor, material.json in its folder (an absolute folder, or one
 * in the assets): {"items": [{"part": "lips", "color": [350, 0.8, 0.8], "intensity": 70},
 * {"type": "COS_SHADOW", "texture": "shadow.png"}, {"part": "lips", "material": "lips_red"}]};
 * a part is named by "partId", "part" or "type", and "style" and "textureMode" may be given.
 */
public class MaterialParser {

    /** Null when the descriptor is missing or not of that form. */
    public static MaterialPackage parse(Context context, String dir, String id) {
        if (dir == null) {
            return null;
        }
        String path = dir + "/" + FilterMaterialParser.DESCRIPTOR;
        try (InputStream in = dir.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path)) {
            JSONArray items = new JSONObject(new String(StreamUtil.readAll(in), StandardCharsets.UTF_8))
                    .getJSONArray("items");
            MaterialPackage material = new MaterialPackage();
            material.dir = dir;
            material.items = new ArrayList();
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                MaterialItem item = new MaterialItem();
                item.partId = json.optInt("partId", -1);
                item.partName = json.optString("part", null);
                item.typeName = json.optString("type", null);
                JSONArray color = json.optJSONArray("color");
                if (color != null) {
                    item.applyType = 0;
                    item.hue = (float) color.getDouble(0);
                    item.saturation = (float) color.getDouble(1);
                    item.brightness = (float) color.getDouble(2);
                } else if (json.has("texture")) {
                    item.applyType = 1;
                    item.imageFile = json.getString("texture");
                    item.textureMode = json.optInt("textureMode");
                } else {
                    item.applyType = 2;
                    item.materialId = json.optString("material", null);
                }
                item.styleIndex = json.optInt("style");
                item.intensity = json.optInt("intensity", -1);
                material.items.add(item);
            }
            return material;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
