/*
 * Wraps a public Hashtable of untyped keys and values, logging whenever a put replaces an existing
 * key. Hashtable throws NullPointerException on a null key or value.
 */
package com.taltavik.riextensions.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public final class KeyValueDictionary {

    public Hashtable table;

    /*
     * Constructor
     */

    public KeyValueDictionary() {
        table = new Hashtable();
    }

    /*
     * Methods
     */

    public final void putValue(Object key, Object value) {
        if (table.containsKey(key)) {
            Logger.log("DictionaryKeyValue: key (" + key + ") exists already, replacing");
        }

        table.put(key, value);
    }

    public final Object getValue(Object key) {
        return table.get(key);
    }

    public final Object removeValue(Object key) {
        return table.remove(key);
    }

    /**
     * Returns a new array of the current keys, in Hashtable enumeration order, which is
     * unspecified.
     */
    public final Object[] getKeys() {
        Enumeration keys = table.keys();
        Object[] keysArray = new Object[table.size()];
        int i = 0;
        while (keys.hasMoreElements()) {
            keysArray[i] = keys.nextElement();
            i++;
        }

        return keysArray;
    }
}
