/*
 * Draws the edges of the simulator's effective game field as four strips of a border texture in
 * game-viewport coordinates, with the field centred on the origin. The simulator is attached after
 * construction through setSimulator. Until then, or while either field dimension is null or the
 * layer's root is hidden, nothing is drawn.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class BoundariesLayer extends H5ELayer {

	private VoidspaceSimulator simulator;
	private static final int BOUNDARY_THICKNESS = 20;
	private final TextureRegion borderTexture;

	public BoundariesLayer(H5EEngine engine) {
		super(engine, "Boundaries", engine.getGameViewport());

		this.setEventTransparent(false);

		// The border texture region is resolved once here and reused every frame.
		borderTexture = ((H5ESpriteType)engine.getResourceManager().getSpriteType("images/GUI/basic-world-border.png")).getTextureRegion();
	}

	public void setSimulator(VoidspaceSimulator simulator){
		this.simulator = simulator;
	}
	
	public void doTick() {
	}

	@Override
	public void draw() {
		Group root = getRoot();
		if (!root.isVisible()) return;

		if (simulator == null) return;

		int x = 0;
		int y = 0;

		Integer width = simulator.getEffectiveGamefieldWidth();
		Integer height = simulator.getEffectiveGamefieldHeight();

		if(width == null || height == null){
			return;
		}
		else {
			// Integer halving around the origin: width 1000 and height 600 give left -500, right
			// 500, top 300 and bottom -300. The strips then lie along y 300 and y -300, and run
			// upward from x -500 and x 500, each 20 units thick.
			int widthHalf = width / 2;
			int heightHalf = height / 2;

			//Get the x and y coordinates of each point of the edges of the world.
			int top = (y + heightHalf);
			int bottom = (y  - heightHalf);
			int left = (x - widthHalf);
			int right = (x + widthHalf);

			//Batch is in charge of rendering.
			Batch batch = getBatch();
			//Draw the border on each side: top, bottom, left and right.
			batch.draw(this.borderTexture, left, top, width, BOUNDARY_THICKNESS);
			batch.draw(this.borderTexture, left, bottom, width + BOUNDARY_THICKNESS, BOUNDARY_THICKNESS);
			batch.draw(this.borderTexture, left, bottom, BOUNDARY_THICKNESS, height);
			batch.draw(this.borderTexture, right, bottom + BOUNDARY_THICKNESS, BOUNDARY_THICKNESS, height);
		}
	}
}
