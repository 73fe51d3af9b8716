/*
 * Turns a click position in screen coordinates into a two-component world position, using the game
 * camera from the graphics engine, and wraps it as the single argument of a command.
 */
package com.elvovel.voidspace.client.controls;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

public class WorldCoordinatesTranslator implements H5ECommandInputTranslator1Args<Vector2, H5ECommand1Args<UPVector>> {
	private static final Logger log = Logger.getLogger(WorldCoordinatesTranslator.class);
	/**
	 * The camera is taken from this engine on each call, not cached, so the camera's current
	 * position and zoom apply to every conversion.
	 */
	private final VoidspaceGraphicsEngine engine;
	public WorldCoordinatesTranslator(VoidspaceGraphicsEngine engine) {
		this.engine = engine;
	}

	/**
	 * libGDX Camera.unproject reads the point as screen pixels with y counting down from the top
	 * and maps it, through the camera's inverse projection over the full screen viewport, to world
	 * space in place. A fresh Vector3 is built so the caller's Vector2 is left unchanged.
	 */
	@Override
	public H5ECommandParams<H5ECommand1Args<UPVector>> generateParams(H5ECommand1Args<UPVector> command, Vector2 clickLocation) {
		// Convert coordinates
		Vector3 projected = engine.getGameCamera().unproject(new Vector3(clickLocation.x, clickLocation.y, 0));
		// The z component of the result is dropped, since the world position here has only x and
		// y.
		UPVector worldLocation = new UPVector(projected.x, projected.y);
		log.debug("Click location: "+clickLocation+", world location: "+worldLocation);
		return new H5ECommandParams1Args<>(worldLocation);
	}
	
}
