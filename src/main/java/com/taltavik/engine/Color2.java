/*
 * Holds an RGBA colour as four shorts on a 0–255 scale; the public constructor gives opaque white,
 * and the shared constants are opaque colours built by the private constructor.
 */
package com.taltavik.engine;

public final class Color2
{
	public short red, green, blue, alpha;
	
	public Color2() {
		alpha = 255;
		blue = 255;
		green = 255;
		red = 255;
	}
	
	private Color2(int r, int g, int b) {
		red = (short) r;
		green = (short) g;
		blue = (short) b;
		alpha = 255;
	}
	
	public static final Color2 WHITE = new Color2(255, 255, 255);
	public static final Color2 RED = new Color2(255, 0, 0);
	public static final Color2 BLUE = new Color2(0, 0, 255);
    public static final Color2 YELLOW = new Color2(255, 255, 0);
    public static final Color2 LIGHT_GRAY = new Color2(211, 211, 211);
	public static final Color2 MAROON = new Color2(128, 0, 0);
	public static final Color2 GREEN = new Color2(0, 255, 0);
	public static final Color2 BLACK = new Color2(0, 0, 0);
}
