package com.tencent.ttpic.util.material;

/**
 * What a makeup material does to one part, named by id, name or type: a colour (applyType 0), a
 * texture image of its folder (1) or another material of the part (2); a style (0 leaves it) and
 * an intensity in percent (-1 leaves it).
 */
public class MaterialItem {
    public int partId = -1;
    public String partName;
    public String typeName;
    public int applyType;
    public String imageFile;
    public int textureMode;
    public float hue;
    public float saturation;
    public float brightness;
    public String materialId;
    public int styleIndex;
    public int intensity = -1;
}
