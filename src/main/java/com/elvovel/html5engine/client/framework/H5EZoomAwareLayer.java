/*
 * Contract for a layer that reports its current zoom factor.
 */
package com.elvovel.html5engine.client.framework;

public interface H5EZoomAwareLayer {

	public float getZoom();
	
}
