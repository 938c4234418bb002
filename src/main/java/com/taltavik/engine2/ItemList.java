package com.taltavik.engine2;

import java.util.ArrayList;

/**
 * A list class with added convenient functionality.
 *
 * @param <T> Item type
 */
public final class ItemList<T> {
    /**
     * A list which stores all the items
     */
    public ArrayList<T> items;

    /**
     * Constructor
     */
    public ItemList() {
        this.items = new ArrayList<>();
    }

    /**
     * Add an item to the list.
     *
     * @param item Item to add
     */
    public final void add(T item) {
        items.add(item);
    }

    /**
     * Get the item at index.
     *
     * @param index Index of the item
     * @return Item at index
     */
    public final T get(int index) {
        return items.get(index);
    }

    /**
     * Remove the item from the list.
     *
     * @param item Item to remove
     */
    public final void remove(T item) {
        // Since the parameter is T, this always calls ArrayList.remove(Object). It removes the
        // first equal item, even for Integer items, and does nothing if none matches.
        items.remove(item);
    }

    /**
     * String representation of the list.
     *
     * @return String
     */
    public final String toString() {
        return items.toString();
    }

    /**
     * Returns a cursor, with which you can to iterate over all the items.
     *
     * @return Cursor<T>
     */
    public final Cursor<T> cursor() {
        // The cursor reads the live list, so adding or removing items while iterating can make the
        // next advance throw ConcurrentModificationException.
        return new Cursor<T>(items.iterator());
    }
}
