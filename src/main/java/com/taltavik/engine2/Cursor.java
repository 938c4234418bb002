package com.taltavik.engine2;

import java.util.Iterator;

/**
 * A cursor which lets you iterate over the items of a list, with a for loop.
 * For example: for(Cursor<T> cursor = list.cursor(); cursor.advance(); ) {// loop body and e.g. cursor.current }
 *
 * @param <E> Item type
 */
public final class Cursor<E> {
    /**
     * Iterator
     */
    private Iterator<E> source;
    /**
     * Status
     */
    boolean hasCurrent = false;
    /**
     * Current object.
     */
    public E current;

    /**
     * Constructor
     *
     * @param source Iterator to read the items from
     */
    public Cursor(Iterator<E> source) {
        // The cursor holds no copy of the items; it reads them through this iterator.
        this.source = source;
    }

    /**
     * Advance the cursor to next item.
     *
     * @return boolean
     */
    public final boolean advance() {
        boolean advanced;
        // Once the source is exhausted, current keeps the last item returned and is not cleared.
        if (source.hasNext()) {
            current = source.next();
            advanced = true;
        } else {
            advanced = false;
        }
        return advanced;
    }
}
