/*
 * Connects BaseZoomHandler to the graphics engine: the current zoom is read with getGameZoom, and
 * each final value is applied with modifyZoom.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

public class ZoomHandler extends BaseZoomHandler {

	private final VoidspaceGraphicsEngine engine;

	/**
	 * Protected, so only this package or subclasses can create it.
	 */
	protected ZoomHandler(VoidspaceGraphicsEngine engine) {
		this.engine = engine;

	}

	@Override
	protected void applyZoom(float finalZoom) {
		engine.modifyZoom(finalZoom);
	}

	@Override
	protected float getZoom() {
		return engine.getGameZoom();
	}

}
