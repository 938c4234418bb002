package com.taltavik.engine2;

import java.util.HashMap;

/**
 * A map class with added convenient functionality.
 *
 * @param <K> Key
 * @param <V> Value
 */
public final class KeyValueMap<K, V> {
    /**
     * Map
     */
    public HashMap<K, V> map;

    /**
     * Constructor
     */
    public KeyValueMap() {
        this.map = new HashMap<K, V>();
    }

    /**
     * Get the value at key.
     *
     * @param key Key
     * @return Value
     */
    public final V get(K key) {
        // Returns null both for a missing key and for a key stored with a null value; use
        // containsKey to tell them apart.
        return map.get(key);
    }

    /**
     * Get all the keys stored in the map.
     *
     * @return Cursor<K>
     */
    public final Cursor<K> keys() {
        // Iterates the live key set in HashMap order, which is unspecified. Changing the map
        // during the loop can make advance throw ConcurrentModificationException.
        return new Cursor<K>(map.keySet().iterator());
    }

    /**
     * Enter a key value pair to map.
     *
     * @param key   Key
     * @param value Value
     */
    public final void put(K key, V value) {
        map.containsKey(key);
        map.put(key, value);
    }

    /**
     * Is this key stored in the map.
     *
     * @param key Key
     * @return boolean
     */
    public final boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public final void remove(K key) {
        map.remove(key);
    }
}
