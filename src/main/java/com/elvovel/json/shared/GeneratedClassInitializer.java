package com.elvovel.json.shared;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the classes that register generated code. Subclasses put the work in initialize();
 * callers use runInitialization(), which runs it once per initializer class, however often and
 * from however many instances it is called.
 */
public abstract class GeneratedClassInitializer {

	private static final Set<Class<?>> initializedClasses = new HashSet<>();

	public final void runInitialization() {
		synchronized (initializedClasses) {
			if (!initializedClasses.add(getClass()))
				return;
			try {
				initialize();
			} catch (GeneratedClassInitializationException | RuntimeException e) {
				// A failed run may be retried
				initializedClasses.remove(getClass());
				if (e instanceof RuntimeException)
					throw (RuntimeException) e;
				throw new IllegalStateException("Initialization of " + getClass().getName() + " failed", e);
			}
		}
	}

	protected abstract void initialize() throws GeneratedClassInitializationException;
}
