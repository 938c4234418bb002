/*
 * Declares an empty interface; while an instance is registered, exit actions only log.
 */
package com.taltavik.riextensions.push;

public interface ExitListener
{
}
