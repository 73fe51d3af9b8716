/*
 * Generic supplier of one graphic data object of type T.
 */
package com.elvovel.html5engine.shared.abstractFramework;

public interface GraphicSource<T> {
	public T getGraphicData();
}
