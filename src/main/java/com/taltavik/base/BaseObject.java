/*
 * Empty abstract base type; it declares no fields or methods for subclasses.
 */
package com.taltavik.base;

public abstract class BaseObject {
}
