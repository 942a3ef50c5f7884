/*
 * Holds one stroke segment in image pixels: a start point (srcX, srcY), an end point (x, y) and a
 * brush extent, built by the controller for each applied touch move.
 */
package com.tencent.ttpic.module.editor.regionselect;

public class RegionOption {

	private int srcX;
	private int srcY;
	private int x;
	private int y;
	private int selectSize;
	private int extendSize;

	public int getSrcX() {
		return srcX;
	}

	public int getSrcY() {
		return srcY;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getExtendSize() {
		return extendSize;
	}

	public RegionOption(int srcX, int srcY, int x, int y, int extendSize) {
		super();
		this.srcX = srcX;
		this.srcY = srcY;
		this.x = x;
		this.y = y;
		// selectSize is fixed at 20 and is read only by toString.
		selectSize = 20;
		this.extendSize = extendSize;
	}

	@Override
	public String toString() {
		return "RegionOpt [x=" + x + ", y=" + y + ", selectSize=" + selectSize +
				", extendSize=" + extendSize + "]";
	}
}
