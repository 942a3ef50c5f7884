package com.tencent.ttpic.util.material;

import java.util.List;

/**
 * A makeup material: its folder and its items (MaterialItem), one a part.
 */
public class MaterialPackage {
    public String dir;
    public List items;
}
