/*
 * Shows a virtual joystick as a scene2d image: the background is centred on the touch point and
 * drawn Y_OFFSET higher, and a finger sprite follows the drag. init fixes the centre, then each
 * move call turns a drag point into a per-axis deflection in [-1, 1] and hands off to the subclass
 * through onMove. Every scale setter re-centres the image, because its bottom-left position
 * depends on its scaled size. The beingUsed flag is only stored here; the owner sets and reads it
 * to stop one instance serving two touches.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

public abstract class AbstractControl extends Image implements DragController {
    /**
     * Vertical lift applied only when drawing the background and finger; startPoint and the
     * deflection maths ignore it.
     */
    protected final float Y_OFFSET = 100f;
    /**
     * Normalised deflection with each axis in [-1, 1], read by subclasses inside onMove.
     */
    protected final Vector2 joystickPosition = new Vector2();
    protected final Vector2 fingerLocation = new Vector2();
    protected final Vector2 startPoint = new Vector2();
    protected final ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * Unscaled size of the input area; a drag of half this size times the actor scale gives full
     * deflection.
     */
    protected float joystickAreaWidth = 200f;
    protected float joystickAreaHeight = 200f;

    protected boolean debug = false;

    protected boolean beingUsed = false;

    protected final TextureRegion fingerTexture;
    protected final VoidspaceGraphicsEngine engine;

    public AbstractControl(VoidspaceGraphicsEngine engine, String joystickBackground) {
        super(((H5ESpriteType) engine.getResourceManager().getSpriteType(joystickBackground)).getTextureRegion());

        fingerTexture = ((H5ESpriteType) engine.getResourceManager().getSpriteType("images/mobile-control-finger.png")).getTextureRegion();
        this.engine = engine;
    }

    /**
     * Must run before move, since move measures every drag from startPoint; the finger starts at
     * the centre with zero deflection.
     */
    public void init(float x, float y) {
        startPoint.set(x, y);
        fingerLocation.set(startPoint);
        setPosition(
                startPoint.x - ((getWidth() * getScaleX()) / 2),
                startPoint.y - ((getHeight() * getScaleY()) / 2) + Y_OFFSET);
        joystickPosition.setZero();
    }

    private void updatePosition() {
        setPosition(
                startPoint.x - ((getWidth() * getScaleX()) / 2),
                startPoint.y - ((getHeight() * getScaleY()) / 2) + Y_OFFSET);

    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        updatePosition();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        updatePosition();
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        updatePosition();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        updatePosition();
    }

    @Override
    public void scaleBy(float scale) {
        super.scaleBy(scale);
        updatePosition();
    }

    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        updatePosition();
    }

    protected void setJoystickAreaWidth(float joystickAreaWidth) {
      this.joystickAreaWidth = joystickAreaWidth;
    }

    protected void setJoystickAreaHeight(float joystickAreaHeight) {
      this.joystickAreaHeight = joystickAreaHeight;
    }

    /**
     * Each axis is capped on its own: with width 200, scale 1 and startPoint.x 500, x = 550 gives
     * 50 / 100 = 0.5, while x = 700 gives 2, capped to 1, which puts the finger at 600.
     */
    public final void move(float x, float y) {
        joystickPosition.set(
                UPMath.cap((x - startPoint.x) / ((joystickAreaWidth / 2) * getScaleX()), -1f, 1f),
                UPMath.cap((y - startPoint.y) / ((joystickAreaHeight / 2) * getScaleY()), -1f, 1f));

        fingerLocation.set(startPoint.x + joystickPosition.x * ((joystickAreaWidth / 2) * getScaleX()), startPoint.y + joystickPosition.y * ((joystickAreaHeight / 2) * getScaleY()));
        onMove();
    }

    protected abstract void onMove();

    public boolean isBeingUsed() {
        return beingUsed;
    }

    public void setBeingUsed(boolean beingUsed) {
        this.beingUsed = beingUsed;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The finger is centred on fingerLocation and lifted by the same Y_OFFSET as the
        // background, so both line up.
        batch.draw(fingerTexture, fingerLocation.x - (fingerTexture.getRegionWidth() / 2f), fingerLocation.y - (fingerTexture.getRegionHeight() / 2f) + Y_OFFSET);
        if (debug) {
            // The batch is ended before the ShapeRenderer begins and restarted afterwards, so the
            // two never draw at the same time.
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(1f, 1f, 0f, 1f);
            // The outline marks the full-deflection area in input coordinates, so unlike the
            // sprites it is not lifted by Y_OFFSET.
            shapeRenderer.rect(
                    startPoint.x - (joystickAreaWidth / 2) * getScaleX(),
                    startPoint.y - (joystickAreaHeight / 2) * getScaleY(),
                    joystickAreaWidth * getScaleX(),
                    joystickAreaHeight * getScaleY());
            shapeRenderer.end();
            batch.begin();
        }
    }
}
