/*
 * Draws a drifting dust field on the UI viewport. The constructor scatters particles at random
 * positions and depths. Each tick, doTick moves every particle against the given speed, scaled by
 * that particle's depth factor. An embedded widget draws each particle every frame, either as a
 * dot or as a short trail. The tick and draw paths share the particle list and angularVelocity:
 * the dx/dy written during a tick decide at draw time whether a particle is a dot or a line.
 * Positions wrap inside fieldWidth by fieldHeight, so the field repeats endlessly.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.FrameworkSettings;

import java.util.ArrayList;
import java.util.List;

public class DustfieldLayer extends H5ELayer {
	private float xSpeed = 0;
	private float ySpeed = 0;
	private float angularVelocity;

	private final int fieldWidth;
	private final int fieldHeight;

	private final List<Particle> particles;

	public DustfieldLayer(final H5EEngine engine, final int numParticles, final int fieldWidth, final int fieldHeight, final int fieldDepth) {
		super(engine, "Dustfield", engine.getUiViewport());

		setEventTransparent(true);

		this.fieldWidth = fieldWidth;
		this.fieldHeight = fieldHeight;

		// The first fifth of the particles keep depth 0, giving speedFactor 1 and the brightest
		// colour. For example, 100 particles gives 20 front particles, and the other 80 take a
		// depth from RandomUtils.random(0, fieldDepth).
		final int highDepthNumParticles = numParticles / 5;

		particles = new ArrayList<>();
		for (int i = 0; i < numParticles; i++) {
			float x = RandomUtils.random(0, (float) fieldWidth);
			float y = RandomUtils.random(0, (float) fieldHeight);
			int depth = 0;
			if (i >= highDepthNumParticles) {
				depth = RandomUtils.random(0, fieldDepth);
			}
			particles.add(new Particle(x, y, depth, fieldDepth));
		}
		final ShapeRenderer shapeRenderer = new ShapeRenderer();
		final Widget widget = new Widget() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);

				float zoomFade;
				// zoomFade works out to min(1, 1/zoom). At zoom 2 the dust is drawn at half
				// brightness and half alpha, while at zoom 0.5 it stays at full strength.
				if ((1.0f / engine.getGameZoom()) < 1) {
					zoomFade = 1.0f / engine.getGameZoom();
				} else {
					zoomFade = 1;
				}
				
				// The shape renderer copies the batch matrices, then scales by 1/zoom around the
				// screen centre, so the dust zooms with the game. In rotation mode it also rotates
				// around that same centre.
				shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
		        shapeRenderer.translate(engine.getWidth() / 2f, engine.getHeight() / 2f, 0);
		        shapeRenderer.scale(1f / engine.getGameZoom(), 1f / engine.getGameZoom(), 1);
		        shapeRenderer.translate(-engine.getWidth() / 2f, -engine.getHeight() / 2f, 0);
		        if (engine.isRotationMode()) {
	                shapeRenderer.translate(engine.getWidth() / 2f, engine.getHeight() / 2f, 0);
	                shapeRenderer.rotate(0, 0, 1, engine.getRotation());
	                shapeRenderer.translate(-engine.getWidth() / 2f, -engine.getHeight() / 2f, 0);
		        }
				// The batch is ended here so the ShapeRenderer can draw, and batch.begin()
				// afterwards returns the batch in the state the parent drawing expects.
				batch.end();
				// Auto shape type lets set(Filled) switch the shape type while the renderer is
				// begun with Line.
				shapeRenderer.setAutoShapeType(true);
				shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
				for (Particle p : particles) {
					float t2x = p.dx * p.dx;
					float t2y = p.dy * p.dy;
					float lineLength2 = t2x + t2y;
					// A squared step under 9 means the particle moved less than 3 units this tick.
					// For example, dx=2 and dy=2 gives 8, so while the rotation speed is below 30
					// the particle is drawn as a 1.5 square instead of a line.
					if (lineLength2 < 3 * 3 && Math.abs(angularVelocity) < 30) {
						// The trail is too short, draw a dot
						final float color = ((float) p.dotColor / 255) * zoomFade;
						shapeRenderer.setColor(color, color, color, zoomFade);
						shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
						shapeRenderer.rect(p.x, p.y, 1.5f, 1.5f);
					} else {
						// The trail is long enough, draw a line
						final float color = ((float) p.lineColor / 255) * zoomFade;
						shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
						shapeRenderer.setColor(color, color, color, parentAlpha * zoomFade);
						
						// Based on the particle's position relative to the middle of the screen, we determine the direction
						// of the "orbital" movement
						final float angle = (float)Math.atan2(p.y - ((float)engine.getHeight()/2), p.x - ((float)engine.getWidth()/2)) - MathUtils.HALF_PI;
						
						// Based on that, we adjust the particle vector by the "orbital" difference
						final float angularVelocityLineModifier = (float)Math.cos(angle) * angularVelocity / 30.0f;
						final float angularVelocityLineModifier1 = (float)Math.sin(angle) * angularVelocity / 30.0f;
						
						// At angularVelocity 30, the trail end is bent by one unit along the
						// tangent around the screen centre.
						shapeRenderer.rectLine(p.x, p.y, p.x + p.dx + angularVelocityLineModifier, p.y + p.dy + angularVelocityLineModifier1, 1.5f);
					}
				}
				shapeRenderer.end();
				batch.begin();
			}
		};
		widget.setFillParent(true);
		this.addActor(widget);
	}

	/**
	 * Returns early while the layer is hidden, so the particles freeze. The speed is negated so
	 * the dust moves opposite to the ship, and it is multiplied by secondsPerTick to turn it into
	 * displacement per tick.
	 */
	public void doTick(final UPVector newSpeed, final float newAngularVelocity) {

		if(!isVisible()) return;
		
		angularVelocity = newAngularVelocity;
		// The pooled vector goes back to the pool once its components are copied out.
		final Vector2 vec = Pools.obtain(Vector2.class);
		vec.set(-newSpeed.x, -newSpeed.y).scl(FrameworkSettings.secondsPerTick);
		this.xSpeed = vec.x;
		this.ySpeed = vec.y;
		Pools.free(vec);

		// With no motion, dx/dy are zeroed so the draw pass shows dots instead of the last trails.
		if (this.xSpeed == 0 && this.ySpeed == 0) {
			for (Particle p : particles) {
				p.dx = 0;
				p.dy = 0;
			}
			return;
		}

		for (Particle p : particles) {
			updateParticle(p);
		}

	}

	/**
	 * The step is the tick velocity times speedFactor. The while loops wrap the position back into
	 * the field; for example, x=810 with width 800 becomes 10.
	 */
	private void updateParticle(final Particle p) {

		p.dx = xSpeed * p.speedFactor;
		p.dy = ySpeed * p.speedFactor;

		p.x += p.dx;
		p.y += p.dy;

		while (p.x > fieldWidth)
			p.x -= fieldWidth;
		while (p.y > fieldHeight)
			p.y -= fieldHeight;
		while (p.x < 0)
			p.x += fieldWidth;
		while (p.y < 0)
			p.y += fieldHeight;

	}

	private static class Particle {

		public Particle(float x, float y, final int particleDepth, final int depth) {
			Dev.check(depth >= 1);
			Dev.check(particleDepth >= 0 && particleDepth <= depth);
			this.x = x;
			this.y = y;
			// With depth 10 and particleDepth 4, speedFactor is 0.6 and dotColor is
			// UPMath.cap(153, 75, 255). lineColor is 50 less, so trails are dimmer than dots.
			this.speedFactor = ((float) (depth - particleDepth)) / depth;
			Dev.check(speedFactor >= 0 && speedFactor <= 1);
			dotColor = UPMath.cap((int) (255 * speedFactor), 75, 255);
			lineColor = dotColor - 50;
		}

		/**
		 * Changes in position from previous frame.
		 */
		float dx, dy;

		/**
		 * Position of particle
		 */
		float x, y;

		/**
		 * The particle will move this fraction of the amount of the spaceship/camera.
		 * Closer or farther away can be simulated by increasing/decreasing this
		 * fraction.
		 */
		float speedFactor;
		
		final int dotColor, lineColor;

	}
}
