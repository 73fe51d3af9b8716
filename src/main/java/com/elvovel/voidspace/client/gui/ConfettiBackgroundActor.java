/*
 * Animates a field of coloured shapes that drift down the stage, for use as a backdrop. On the
 * first act call the particle list is filled to max, each particle placed at a random spot within
 * the stage; every later act moves each particle down by its speed and respawns it near the top
 * once it falls below the bottom. draw pauses the stage Batch, paints all particles with a lazily
 * created ShapeRenderer in blended filled mode, then resumes the Batch. setStage frees the
 * renderer when the actor leaves its stage.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConfettiBackgroundActor extends Actor {
    private final int max = 80;
    private final int size = 1;
    private final ShapeType[] types = new ShapeType[]{ShapeType.CIRCLE, ShapeType.SQUARE, ShapeType.TRIANGLE, ShapeType.LINE};
    private final Color[] colors = new Color[]{getColor(0xA5, 0x68, 0xF6), getColor(0xE6, 0x3D, 0x87), getColor(0x00, 0xC7,
            0xE4), getColor(0xFD, 0xD6, 0x7E)};
    private final int clock = 25;
    private final Random random = new Random();
    private ShapeRenderer renderer;
    private final List<Particle> particles = new ArrayList<>();

    private static Color getColor(int r, int g, int b) {
        return new Color(r / 255F, g / 255F, b / 255F, 1f);
    }

    /**
     * Yields a whole number from 2 to 11, used as a triangle vertex offset from the particle
     * position.
     */
    private float randomAngle() {
        return random.nextInt(10) + 2;
    }

    /**
     * Reads the stage size, so it must only run while the actor is on a stage; radius ends up 1 to
     * 4 and line -30 to 34.
     */
    private Particle newParticle() {
        Particle particle = new Particle();
        particle.shape = types[random.nextInt(types.length)];
        particle.x = (float) (getStage().getWidth() * random.nextDouble());
        particle.y = (float) (getStage().getHeight() * random.nextDouble());
        particle.radius = random.nextInt(4) + 1;
        particle.line = random.nextInt(65) - 30;
        particle.angles = new float[]{randomAngle(), randomAngle(), randomAngle(), randomAngle()};
        particle.color = colors[random.nextInt(colors.length)];
        particle.speed = random.nextDouble() * 3.5714285373687744 + 0.8333333134651184;
        return particle;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible()) return;
        // The Batch must be ended before the ShapeRenderer begins, and restarted afterwards so
        // actors drawn later still find it active; blending is enabled so the alpha chosen per
        // particle takes effect.
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (renderer == null) renderer = new ShapeRenderer();
        // Using the batch projection keeps shapes in the same stage coordinates as the other
        // actors.
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        for (Particle p : particles) draw(p);
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Disposing on removal releases the renderer's GL resources; draw recreates it if the
        // actor is added to a stage again.
        if (stage == null && renderer != null) {
            renderer.dispose();
            renderer = null;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Fills only when the list is empty, so particles are created once and then reused by
        // update.
        if (particles.size() == 0) {
            while (particles.size() < max) particles.add(newParticle());
        }
        update();
    }

    private void draw(Particle p) {
        float a;
        // Radius 1 to 3 draws at 40% alpha and radius 4 at 80%, so larger shapes stand out.
        if (p.radius <= 3) a = 0.4f;
        else a = 0.8f;
        renderer.setColor(p.color.r, p.color.g, p.color.b, a);
        switch (p.shape) {
            case CIRCLE:
                renderer.circle(p.x, p.y, p.radius * size);
                break;
            case TRIANGLE:
                renderer.triangle(p.x, p.y, p.x + p.angles[0] * size, p.y + p.angles[1] * size, p.x + p.angles[2] * size,
                        p.y + p.angles[3] * size);
                break;
            case LINE:
                // Runs from the particle to (x + line, y + radius * 5), 2 wide; line -10 with
                // radius 2 ends 10 left and 10 up.
                renderer.rectLine(p.x, p.y, p.x + p.line * size, p.y + p.radius * 5f, 2);
                break;
            case SQUARE:
                // Spans (x - 15, y - 5) to (x, y), so the particle position is the top-right
                // corner and radius is not used.
                renderer.rect(p.x - 15f, p.y - 5f, 15f, 5f);
                break;
        }
    }

    private void update() {
        float height = getStage().getHeight();
        float width = getStage().getWidth();
        for (Particle p : particles) {
            // The step is per act call and not scaled by delta, so on-screen speed follows the
            // frame rate.
            p.y -= p.speed;
            // && binds tighter than ||, giving two cases; a particle respawns at a random x, and a
            // downward one 10 units below the top edge.
            if (p.speed < 0d && p.y > height || p.speed >= 0d && p.y < 0f) {
                p.x = (float) (random.nextDouble() * width);
                p.y = p.speed >= 0d ? height - 10f : height;
            }
        }
    }

    private enum ShapeType {CIRCLE, TRIANGLE, LINE, SQUARE}

    private static class Particle {
        private float[] angles;
        private Color color;
        private float line;
        private float radius;
        private ShapeType shape;
        private double speed;
        private float x, y;
    }
}
