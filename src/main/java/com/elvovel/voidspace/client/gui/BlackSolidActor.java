/*
 * Fills the whole stage with opaque black. It pauses the stage's batch and draws a filled
 * rectangle with a ShapeRenderer that is created lazily and disposed when the actor leaves its
 * stage.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class BlackSolidActor extends Actor {
	private ShapeRenderer renderer;

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// The renderer is freed when the actor is removed from its stage; draw creates a new one
		// if the actor is added again.
		if (stage == null && renderer != null) {
			renderer.dispose();
			renderer = null;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
    	// The batch is ended before the ShapeRenderer begins and restarted afterwards, because the
    	// caller continues drawing with it.
    	batch.end();
    	
		if (renderer == null) renderer = new ShapeRenderer();
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setColor(0.0f, 0.0f, 0.0f, 1f);
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		// The rectangle starts at the origin and covers the stage's size, whatever the actor's own
		// bounds are.
		renderer.rect(0, 0, getStage().getWidth(), getStage().getHeight());
		renderer.end();

		batch.begin();
	}
}
