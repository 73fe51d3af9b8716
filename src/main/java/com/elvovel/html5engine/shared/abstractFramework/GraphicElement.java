/*
 * Minimal contract for drawable elements: a visibility toggle, lookup of the owning engine and
 * layer, and self-removal with a boolean result.
 */
package com.elvovel.html5engine.shared.abstractFramework;

import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;

public interface GraphicElement {
	
	public void setVisible(boolean flag);
	public H5EEngine getEngine();
    public H5ELayer getLayer();
    public boolean remove();

}
