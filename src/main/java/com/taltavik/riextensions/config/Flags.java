/*
 * Holds one private static boolean switch, which starts out enabled.
 */
package com.taltavik.riextensions.config;

public class Flags
{
	private static boolean enabled = true;
}
