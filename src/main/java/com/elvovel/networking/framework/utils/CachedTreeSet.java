package com.elvovel.networking.framework.utils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A sorted set that iterates over a cached snapshot of its elements, like {@link CachedTreeMap}'s
 * values: the snapshot is taken on the first iteration after a change and reused until the next
 * change. Iterating therefore never fails when the set is changed meanwhile, and the iterator
 * cannot remove elements.
 *
 * @param <E> The element Type
 */
public class CachedTreeSet<E> extends AbstractSet<E> {

    /**
     * Null means the snapshot is stale. Every mutator resets it.
     */
    private List<E> elementsCache = null;
    private final TreeSet<E> treeSet;

    public CachedTreeSet(TreeSet<E> treeSet) {
        this.treeSet = treeSet;
    }

    public CachedTreeSet() {
        this(new TreeSet<>());
    }

    @Override
    public int size() {
        return treeSet.size();
    }

    @Override
    public boolean isEmpty() {
        return treeSet.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return treeSet.contains(o);
    }

    @Override
    public boolean add(E e) {
        boolean added = treeSet.add(e);
        if (added)
            elementsCache = null;
        return added;
    }

    @Override
    public boolean remove(Object o) {
        boolean removed = treeSet.remove(o);
        if (removed)
            elementsCache = null;
        return removed;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        elementsCache = null;
        return treeSet.addAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        elementsCache = null;
        return treeSet.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        elementsCache = null;
        return treeSet.retainAll(c);
    }

    @Override
    public void clear() {
        elementsCache = null;
        treeSet.clear();
    }

    @Override
    public Iterator<E> iterator() {
        if (elementsCache == null)
            elementsCache = Collections.unmodifiableList(new ArrayList<>(treeSet));
        return elementsCache.iterator();
    }

    @Override
    public String toString() {
        return treeSet.toString();
    }
}
