/*
 * Singleton registry mapping each graphic component class to a no-argument factory. The register
 * method stores a factory or replaces the existing one for that class. The construct method looks
 * up the exact class and calls its factory. A class must be registered before construct is asked
 * for it; otherwise construct throws IllegalStateException.
 */
package com.elvovel.networking.client;

import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.networking.framework.types.UPGraphicComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicComponentManager {

	public static final GraphicComponentManager INSTANCE = new GraphicComponentManager();

	private final Map<Class<? extends UPGraphicComponent>, ReturningCallable0Args> constructors = new LinkedHashMap<>();

	private GraphicComponentManager() {
	}

	public <T extends UPGraphicComponent> void register(Class<T> clazz, ReturningCallable0Args<T> constructor) {
		constructors.put(clazz, constructor);
	}

	public <T extends UPGraphicComponent> T construct(Class<T> clazz) {
		ReturningCallable0Args<T> constructor = constructors.get(clazz);
		if (constructor == null) {
			throw new IllegalStateException("Unable to find graphic component constructor for " + clazz);
		}
		return constructor.call();
	}
}
