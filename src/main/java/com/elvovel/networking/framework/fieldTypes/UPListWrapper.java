/*
 * Wraps a UPListImpl that may be null: reads go straight to it, and a null list acts as empty.
 * Each mutator calls onChange before delegating. The first call replaces the list with a new
 * UPListImpl, built from the current list or empty for elementClass, and sets the modified flag.
 * Iterators hold the wrapper and call onChange themselves before writing. Owners then read
 * wasModified and getWrappedList to pick up the list that holds the changes.
 */
package com.elvovel.networking.framework.fieldTypes;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPListImpl;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class UPListWrapper<E> implements UPList<E> {
	/**
	 * Used to create the empty list and to type arrays while no list is wrapped; taken from the
	 * list itself when one is given.
	 */
	private Class<E> elementClass;
	private UPListImpl<E> list;

	/**
	 * Once set, onChange returns at once, so later mutations keep going to the same replacement
	 * list.
	 */
	private boolean modified = false;

	private UPListWrapper() { }

	public static <T> UPListWrapper<T> wrap(Class<T> listClass, UPListImpl<T> list) {
		UPListWrapper<T> wrapper = new UPListWrapper<>();
		wrapper.list = list;
		if(list == null)
			wrapper.elementClass = listClass;
		else
			wrapper.elementClass = list.getElementClass();
		return wrapper;
	}

	/**
	 * Runs its body at most once per wrapper. A reference taken earlier from getWrappedList still
	 * points at the list that was replaced.
	 */
	protected void onChange() {
		if(modified) return;

		UPListImpl<E> newList;
		if(list == null)
			newList = new UPListImpl<>(elementClass);
		else
			newList = new UPListImpl<>(list);
		list = newList;

		this.modified = true;
	}

	/**
	 * True once any mutating call ran, even one that changed nothing, such as removing an absent
	 * element. Reads never set it, but subList on a wrapped list does, since the view is mutable.
	 */
	public boolean wasModified() {
		return modified;
	}

	public UPListImpl<E> getWrappedList() {
		return list;
	}

	@Override
	public Class<E> getElementClass() {
		return elementClass;
	}

	@Override
	public int size() {
		if(list == null) return 0;

		return list.size();
	}

	@Override
	public boolean isEmpty() {

		if(list == null) return true;

		return list.isEmpty();
	}

	@Override
	public boolean contains(Object o) {

		if(list == null) return false;

		return list.contains(o);
	}

	@Override
	public Iterator<E> iterator() {
		return new UPListIterator<>(this);
	}

	@Override
	public E[] toArray() {
		// Builds the array reflectively from elementClass, so its runtime type matches E even when
		// empty.
		if(list == null) return (E[]) Array.newInstance(elementClass, 0);

		return list.toArray((E[]) Array.newInstance(elementClass, list.size()));
	}

	@Override
	public <T> T[] toArray(T[] a) {
		if(list == null) return Collections.<T>emptyList().toArray(a);

		return list.toArray(a);
	}

	@Override
	public boolean add(E e) {
		onChange();

		return list.add(e);
	}

	@Override
	public boolean remove(Object o) {
		onChange();

		return list.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		// With no list, every element of c is missing, so the result is true only when c is empty.
		if(list == null) return c.isEmpty();

		return list.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		onChange();

		return list.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		onChange();

		return list.addAll(index, c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		onChange();

		return list.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		onChange();

		return list.retainAll(c);
	}

	@Override
	public void clear() {
		// Clearing an absent or empty list skips onChange, so wasModified stays false.
		if(list == null || list.isEmpty()) return;

		onChange();

		list.clear();
	}

	@Override
	public E get(int index) {
		// Returns null for any index while no list is wrapped, instead of throwing.
		if(list == null) return null;

		return list.get(index);
	}

	@Override
	public E set(int index, E element) {
		onChange();

		return list.set(index, element);
	}

	@Override
	public void add(int index, E element) {
		onChange();

		list.add(index, element);
	}

	@Override
	public E remove(int index) {
		onChange();

		return list.remove(index);
	}

	@Override
	public int indexOf(Object o) {
		if(list == null) return -1;

		return list.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o) {
		if(list == null) return -1;

		return list.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator() {
		return new UPListIterator<>(this);
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return new UPListIterator<>(this, index);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		if(list == null) return Collections.emptyList();

		// Swaps lists before creating the view, so the mutable sublist belongs to the list the
		// wrapper now holds.
		onChange();

		return list.subList(fromIndex, toIndex);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality depend only on the wrapped list, not on elementClass or the flag; two
		// wrappers over null lists are equal.
		result = prime * result + ((list == null) ? 0 : list.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(!(obj instanceof UPListWrapper))
			return false;
		UPListWrapper other = (UPListWrapper) obj;
		if(list == null) {
			if(other.list != null)
				return false;
		} else if(!list.equals(other.list))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "UPListWrap["+list+"]";
	}

}
