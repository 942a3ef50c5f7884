package com.tencent.ttpic.util.material;

/**
 * One parameter of a filter: type 0 an int, 1 a texture file in the material's folder, 2 a float.
 */
public class FilterMaterialParam {

    public int type;

    public String key;

    public String value;
}
