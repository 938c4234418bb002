/*
 * Holds process-wide shared objects in statics: three KeyValueMaps, two private pools of 100
 * preallocated Vector2s, and colour aliases that point at the same Color2 constant instances.
 */
package com.taltavik.engine;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine2.KeyValueMap;

public final class Caches
{
	public static KeyValueMap primaryCache;
	public static KeyValueMap secondaryCache;
	public static KeyValueMap tertiaryCache;

	private static Vector2[] scratchVectorsA;
	private static Vector2[] scratchVectorsB;

	public static final Color2 MAROON = Color2.MAROON;
	public static final Color2 RED = Color2.RED;
	public static final Color2 BLUE = Color2.BLUE;
    public static final Color2 YELLOW = Color2.YELLOW;
    public static final Color2 LIGHT_GRAY = Color2.LIGHT_GRAY;
	public static final Color2 BLACK = Color2.BLACK;

	
	/**
	 * Must run before any cache is used; calling it again replaces all three maps and both vector
	 * arrays with fresh ones.
	 */
	public static void initialize() 
	{
		primaryCache=new KeyValueMap();
		secondaryCache =new KeyValueMap();
		tertiaryCache = new KeyValueMap();
		
		/*
		 * Scratch vectors
		 */
		scratchVectorsA = new Vector2[100];
		scratchVectorsB = new Vector2[100];
		
		for(int i =0; i < scratchVectorsA.length; i++)
		{
			scratchVectorsA[i]= new Vector2();
			scratchVectorsB[i]= new Vector2();
		}
	}
	
}
