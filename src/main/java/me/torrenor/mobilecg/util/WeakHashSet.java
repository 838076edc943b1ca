/*
 * A Set view over a WeakHashMap's keys, where every key maps to the same dummy TRUE value.
 * Iteration and size come straight from the map, so both can shrink between calls as elements are
 * collected.
 */
package me.torrenor.mobilecg.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Set that holds its elements weakly: an element no longer referenced elsewhere drops out.
 * Backed by a WeakHashMap, so it is not thread-safe.
 */
public class WeakHashSet<E> extends AbstractSet<E> {
    private final Map<E, Boolean> map = new WeakHashMap<E, Boolean>();

    @Override
    public boolean add(E e) {
        // put returns the previous value, which is null only for a new element, so add reports
        // true exactly when the element was absent.
        return map.put(e, Boolean.TRUE) == null;
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
