/*
 * Declares an empty interface; PushMessageManager keeps an optional instance of it.
 */
package com.taltavik.riextensions.push;

public interface ActionHandler
{
}
