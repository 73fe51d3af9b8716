/*
 * A background image kept centred and large enough to cover the screen under any rotation. Resize
 * and zoom events both re-run updateSize, and setRotation turns the image about its centre.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Check;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class GameBackgroundLayer extends H5ELayer {

	private float zoom = 1f;
	private Float rotation = null;

	public final Image backgroundImage;

	public GameBackgroundLayer(H5EEngine engine) {
		super(engine, "Background", engine.getUiViewport());

		backgroundImage = new Image(engine.getSkin(), "game-background") {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
			}
		};
		addActor(backgroundImage);
		backgroundImage.setScaling(Scaling.fill);

		engine.onResize.registerHandler(this::updateSize);
		engine.onZoom.registerHandler(this::updateZoom);

		updateSize();
	}

	private void updateZoom(Float newZoom) {
		zoom = newZoom;

		updateSize();
	}

	private void updateSize() {
		int width = engine.getWidth();
		int height = engine.getHeight();
		// mult is 1 at zoom 1, 0.875 at zoom 4 and 1.25 at zoom 0.25. Multiplying max(width,
		// height) by sqrt 2 covers the screen diagonal, so 1920x1080 at zoom 1 gives about 2715.
		float mult = (float) Math.sqrt(1 / zoom) * 0.25f + 0.75f;
		float size = UPMath.max(width, height) * UPMath.sqrt(2f) * mult;
		backgroundImage.setSize(size, size);
		// The origin is set to the centre so rotation pivots there, and subtracting it from half
		// the screen size centres the image.
		backgroundImage.setOrigin(Align.center);
		backgroundImage.setPosition(width / 2f - backgroundImage.getOriginX(), height / 2f - backgroundImage.getOriginY());
	}

	public void setRotation(Float rotation) {
		// Skips unchanged values. A null rotation resets the image to 0 degrees.
		if (Check.equal(this.rotation, rotation))
			return;

		this.rotation = rotation;

		if (rotation == null) {
			backgroundImage.setRotation(0);
		} else {
			backgroundImage.setRotation(rotation);
		}
	}

}
