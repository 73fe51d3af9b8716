package com.elvovel.html5engine.shared;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to store and handle callbacks for various events of any kind
 */
abstract public class GenericEvent {
	
	/**
	 * Created on first deferred change and reused afterwards; holds queued adds and removes in
	 * call order.
	 */
	private List<Change> changes;
	/**
	 * Insertion-ordered set: handlers fire in registration order, and registering the same handler
	 * twice keeps one entry.
	 */
	protected final Set<GenericEventHandler> handlers = new LinkedHashSet<>();


	/**
	 * True only between begin() and end(). While set, add/remove queue the change so the handler
	 * set is not modified during a fire loop.
	 */
	private boolean useChangeList = false;
	/** Marks the event as about to be fired. Handlers added/removed while this is in effect will be deferred until the corresponding {@link #end() end()} call. This method must
	 * be called before the relevant loop over {@link #handlers}. */
	synchronized void begin() {
		this.useChangeList = true;
	}

	/** Marks the event as having been fired, and deferred handler changes are processed */
	synchronized void end() {
		this.useChangeList = false;
		if (changes != null) {
			// Changes replay in the order queued. Add then remove of one handler during a fire
			// leaves it absent; remove then add leaves it present.
			for (Change change : changes) {
				if (change.remove) {
					handlers.remove(change.handler);
				} else {
					handlers.add(change.handler);
				}
			}
			// Cleared rather than discarded, so later deferred changes reuse the same list.
			changes.clear();
		}
	}

	/** Adds the handler to {@link #handlers}. If we are between {@link #begin()} and {@link #end()} the addition will be deferred. */
	synchronized void add(GenericEventHandler handler) {
		if (useChangeList) {
			getOrCreateChanges().add(new Change(handler, false));
		} else {
			handlers.add(handler);
		}
	}

	/** Removes the handler from {@link #handlers}. If we are between {@link #begin()} and {@link #end()} the removal will be deferred. */
	synchronized void remove(GenericEventHandler handler) {
		if (useChangeList) {
			getOrCreateChanges().add(new Change(handler, true));
		} else {
			handlers.remove(handler);
		}
	}

	/**
	 * Synchronized like its callers, so the list is never created twice.
	 */
	private synchronized List<Change> getOrCreateChanges() {
		if (changes == null) changes = new ArrayList<>();
		return changes;
	}

	/**
	 * One queued add (remove == false) or remove (remove == true) of a handler.
	 */
	private class Change {
		GenericEventHandler handler;
		boolean remove;

		public Change(GenericEventHandler handler, boolean remove) {
			this.handler = handler;
			this.remove = remove;
		}
	}

	/**
	 * Private marker type. Only the public per-arity interfaces below can be registered from
	 * outside.
	 */
	private interface GenericEventHandler {
		
	}
	
	public static interface GenericEventHandler0Args extends GenericEventHandler {
		public void handleEvent();
	}
	
	public static interface GenericEventHandler1Args<T1> extends GenericEventHandler {
		public void handleEvent(T1 arg1);
	}
	
	public static interface GenericEventHandler2Args<T1,T2> extends GenericEventHandler {
		public void handleEvent(T1 arg1, T2 arg2);
	}

	
	public static interface GenericEventHandler3Args<T1,T2,T3> extends GenericEventHandler {
		public void handleEvent(T1 arg1, T2 arg2, T3 arg3);
	}
	public static interface GenericEventHandler4Args<T1,T2,T3,T4> extends GenericEventHandler {
		public void handleEvent(T1 arg1, T2 arg2, T3 arg3, T4 arg4);
	}
	
	public static class GenericEvent0Args extends GenericEvent {
		public void registerHandler(GenericEventHandler0Args handler) {
			add(handler);
		}
		public void removeHandler(GenericEventHandler0Args onRenderHandler) {
			remove(onRenderHandler);
		}
		/**
		 * end() sits in finally so a throwing handler still applies queued changes and stops
		 * deferring.
		 */
		public synchronized void fire() {
			begin();
			try {
				for(GenericEventHandler handler : UPUtils.fastIterable(handlers)) {
					// A null handler in the set is skipped.
					if(handler == null) continue;
					((GenericEventHandler0Args) handler).handleEvent();
				}
			} finally {
				end();
			}
		}
	}
	
	public static class GenericEvent1Args<T1> extends GenericEvent {
		public void registerHandler(GenericEventHandler1Args<T1> handler) {
			add(handler);
		}
		public void removeHandler(GenericEventHandler1Args<T1> onRenderHandler) {
			remove(onRenderHandler);
		}
		/**
		 * Handlers are cast to the one-argument type; each receives the same arg1.
		 */
		public synchronized void fire(T1 arg1) {
			begin();
			try {
				for(GenericEventHandler handler : handlers) {
					((GenericEventHandler1Args<T1>) handler).handleEvent(arg1);
				}
			} finally {
				end();
			}
		}
	}
	
	public static class GenericEvent2Args<T1,T2> extends GenericEvent {
		public void registerHandler(GenericEventHandler2Args<T1,T2> handler) {
			add(handler);
		}
		public void removeHandler(GenericEventHandler2Args<T1,T2> onRenderHandler) {
			remove(onRenderHandler);
		}
		public synchronized void fire(T1 arg1, T2 arg2) {
			begin();
			try {
				for(GenericEventHandler handler : UPUtils.fastIterable(handlers)) {
					((GenericEventHandler2Args<T1,T2>) handler).handleEvent(arg1, arg2);
				}
			} finally {
				end();
			}
		}
	}

	public static class GenericEvent3Args<T1,T2,T3> extends GenericEvent {
		public void registerHandler(GenericEventHandler3Args<T1,T2,T3> handler) {
			add(handler);
		}
		public void removeHandler(GenericEventHandler3Args<T1,T2,T3> onRenderHandler) {
			remove(onRenderHandler);
		}
		public synchronized void fire(T1 arg1, T2 arg2, T3 arg3) {
			begin();
			try {
				for(GenericEventHandler handler : UPUtils.fastIterable(handlers)) {
					((GenericEventHandler3Args<T1,T2,T3>) handler).handleEvent(arg1, arg2, arg3);
				}
			} finally {
				end();
			}
		}
	}
	public static class GenericEvent4Args<T1,T2,T3,T4> extends GenericEvent {
		public void registerHandler(GenericEventHandler4Args<T1,T2,T3,T4> handler) {
			add(handler);
		}
		public void removeHandler(GenericEventHandler4Args<T1,T2,T3,T4> onRenderHandler) {
			remove(onRenderHandler);
		}
		public synchronized void fire(T1 arg1, T2 arg2, T3 arg3, T4 arg4) {
			begin();
			try {
				for(GenericEventHandler handler : UPUtils.fastIterable(handlers)) {
					((GenericEventHandler4Args<T1,T2,T3,T4>) handler).handleEvent(arg1, arg2, arg3, arg4);
				}
			} finally {
				end();
			}
		}
	}
}
