package com.taltavik.engine;

import com.taltavik.engine2.GameImage;

/**
 * Per-character font data: image region, horizontal advance, vertical offset.
 */
final class Glyph
{
	public GameImage region;
	public int advance;
	public int yOffset;
}
