/*
 * Builds a FilterMaterial from the JSON descriptor in a material folder, reading from the file
 * system when the folder starts with "/" and from the app's assets otherwise. Any read or JSON
 * error returns null instead of a partial material.
 */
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
 * Reads an effect material's descriptor, material.json in its folder (an absolute folder, or one
 * in the assets): {"resultFilterId": "127", "previewFilterId": "0", "resultParams": [{"type": 2,
 * "key": "param", "value": "0.5"}], "previewParams": []}.
 */
public class FilterMaterialParser {

    /**
     * MaterialParser reads this same file name for makeup materials.
     */
    public static final String DESCRIPTOR = "material.json";

    /** Null when the descriptor is missing or not of that form. */
    public static FilterMaterial parse(Context context, String folder, String key) {
        if (folder == null) {
            return null;
        }
        String path = folder + "/" + DESCRIPTOR;
        // A folder such as "filters/soft" opens the asset "filters/soft/material.json", while
        // "/data/x" opens that absolute file.
        try (InputStream in = folder.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path)) {
            JSONObject json = new JSONObject(new String(StreamUtil.readAll(in), StandardCharsets.UTF_8));
            FilterMaterial material = new FilterMaterial();
            material.folder = folder;
            // Both ids are required: getString throws when one is missing, so the parse returns
            // null.
            material.resultFilterId = json.getString("resultFilterId");
            material.previewFilterId = json.getString("previewFilterId");
            material.resultParams = params(json.optJSONArray("resultParams"));
            material.previewParams = params(json.optJSONArray("previewParams"));
            return material;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static ArrayList<FilterMaterialParam> params(JSONArray array) throws JSONException {
        ArrayList<FilterMaterialParam> params = new ArrayList<>();
        // A missing array gives an empty list; an entry lacking type, key or value throws and
        // fails the whole parse.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            FilterMaterialParam param = new FilterMaterialParam();
            param.type = item.getInt("type");
            param.key = item.getString("key");
            param.value = item.getString("value");
            params.add(param);
        }
        return params;
    }
}
