package com.elvovel.networking.framework.fieldTypes;

import com.elvovel.common.shared.types.UPListImpl;

import java.util.ListIterator;

/**
 * ListIterator over a UPListWrapper that calls the wrapper's onChange before set, add and remove.
 * Over a null wrapped list it behaves as empty.
 */
public class UPListIterator<E> implements ListIterator<E> {
	private final UPListWrapper<E> listWrapper;
	private ListIterator<E> it;
	private int index;

	protected UPListIterator(UPListWrapper<E> listWrapper, int index) {
		UPListImpl<E> list = listWrapper.getWrappedList();
		this.listWrapper = listWrapper;

		// With no wrapped list, the iterator keeps no delegate until the first set or add: hasNext
		// is false, next returns null and both indices are -1.
		if(list == null) {
			this.it = null;
		} else {
			this.it = list.listIterator(index);
		}
		this.index = index;
	}

	protected UPListIterator(UPListWrapper<E> listWrapper) {
		UPListImpl<E> list = listWrapper.getWrappedList();
		this.listWrapper = listWrapper;

		if(list == null) {
			this.it = null;
		} else {
			this.it = list.listIterator();
		}
		index = -1;
	}

	/**
	 * Tells the wrapper a mutation is about to happen. An iterator created over a null list gets its
	 * delegate on the list the wrapper then creates.
	 */
	private void onItChange() {
		UPListImpl<E> before = listWrapper.getWrappedList();
		listWrapper.onChange();
		UPListImpl<E> list = listWrapper.getWrappedList();

		if(this.it == null) {
			this.it = list.listIterator(Math.max(index, 0));
		} else if(list != before) {
			// The wrapper now holds a different list: continue on it at the same position.
			int cursor = it.nextIndex();
			if(index >= 0 && cursor == index + 1) {
				this.it = list.listIterator(index);
				this.it.next();
			} else if(index >= 0 && cursor == index && it.hasNext()) {
				this.it = list.listIterator(index + 1);
				this.it.previous();
			} else {
				this.it = list.listIterator(cursor);
			}
		}
	}

	@Override
	public boolean hasNext() {
		if(it == null) return false;

		return it.hasNext();
	}

	@Override
	public E next() {
		if(it == null) return null;

		// Records the position of the element about to be returned.
		index = it.nextIndex();
		return it.next();
	}

	@Override
	public void remove() {
		if(it == null) return;

		onItChange();

		it.remove();
	}

	@Override
	public boolean hasPrevious() {
		if(it == null) return false;

		return it.hasPrevious();
	}

	@Override
	public E previous() {
		if(it == null) return null;

		index = it.previousIndex();
		return it.previous();
	}

	@Override
	public int nextIndex() {
		if(it == null) return -1;

		return it.nextIndex();
	}

	@Override
	public int previousIndex() {
		if(it == null) return -1;

		return it.previousIndex();
	}

	@Override
	public void set(E e) {
		onItChange();

		it.set(e);
	}

	@Override
	public void add(E e) {
		onItChange();

		it.add(e);
	}

}
