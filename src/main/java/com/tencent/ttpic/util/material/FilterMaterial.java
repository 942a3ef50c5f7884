package com.tencent.ttpic.util.material;

import java.util.ArrayList;

/**
 * An effect material: the filters for the result and the preview, with their parameters, and the
 * folder its files are in.
 */
public class FilterMaterial {

    public String resultFilterId;

    public String previewFilterId;

    public String folder;

    public ArrayList<FilterMaterialParam> resultParams = new ArrayList<>();

    public ArrayList<FilterMaterialParam> previewParams = new ArrayList<>();
}
