/*
 * Moves an aiming cursor across the screen with a joystick. committedPosition carries over between
 * gestures, each drag adds an offset scaled to the screen, and stop folds that offset into
 * committedPosition. The cursor is kept within [0, width] x [0, height]. The combat mode manager
 * is told when aiming starts, on each target change and when it stops, and the pointer sprite is
 * drawn rotated towards the target as seen from the player.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.controls.CombatModeManager;
import com.elvovel.voidspace.client.gui.UILayer;

public class AimController extends AbstractControl {
    /**
     * Reference axis from which the pointer rotation angle is measured.
     */
    private static final Vector2 Y_DOWN = new Vector2(0f, -1f);

    /**
     * Cursor position that carries over between gestures; only stop or setCommittedPosition change
     * it.
     */
    private final Vector2 committedPosition = new Vector2();
    private final Vector2 currentControllerOffset = new Vector2();

    private final Vector2 tempVector = new Vector2();
    private final Vector2 effectiveCursorPosition = new Vector2();
    private final GameClient gameClient;
    private final TextureRegion pointerTexture;

    private float rotation = 0f;

    public AimController(GameClient client) {
        super(client.getGraphicsEngine(), "images/mobile-control-right1.png");
        gameClient = client;
        pointerTexture = ((H5ESpriteType) client.getGraphicsEngine()
                .getResourceManager()
                .getSpriteType("images/mobile-control-pointer1.png"))
                .getTextureRegion();
    }

    public void init(float x, float y) {
        super.init(x, y);
        currentControllerOffset.setZero();
        tempVector.setZero();
        // A new gesture starts where the previous one was committed, with zero offset.
        effectiveCursorPosition.set(committedPosition);
        rotation = 0f;

        getCombatModeManager().startCombatMode(effectiveCursorPosition.x, effectiveCursorPosition.y, getUILayer());
        updateRotation();
    }

    protected CombatModeManager getCombatModeManager() {
        return gameClient.getGameControls().combatModeManager;
    }

    protected UILayer getUILayer() {
        return gameClient.getGraphicsEngine().getUILayer();
    }

    @Override
    public void stop() {
        getCombatModeManager().stopCombatMode();
        // Clamping before the add keeps the committed cursor on screen.
        clamp();
        committedPosition.add(currentControllerOffset);
    }

    private void updateRotation() {
        tempVector.set(effectiveCursorPosition);
        getCombatModeManager().stageToPlayerCoordinates(tempVector, getUILayer());
        // Signed angle in degrees between the player-relative target vector and Y_DOWN, used as
        // the sprite rotation.
        rotation = tempVector.angle(Y_DOWN);
    }

    @Override
    protected void onMove() {
        // Full deflection moves the cursor by half the smaller screen side; at 1280x720, side =
        // min(640, 360) = 360, so x = 0.5 gives an offset of 180. Both divisions are integer
        // divisions.
        float side = Math.min(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        currentControllerOffset.set(joystickPosition.x * side, joystickPosition.y * side);

        clamp();

        effectiveCursorPosition.set(
                committedPosition.x + currentControllerOffset.x,
                committedPosition.y + currentControllerOffset.y
        );

        getCombatModeManager().setTarget(effectiveCursorPosition.x, effectiveCursorPosition.y, getUILayer());
        updateRotation();
    }

    /**
     * Trims the offset so that committed plus offset stays on screen; with committed.x 1200,
     * offset 200 and width 1280, the offset becomes 80. Both axes are tested against one sum
     * computed before any change.
     */
    private void clamp() {
        tempVector.set(committedPosition);
        tempVector.add(currentControllerOffset);
        if (tempVector.x > Gdx.graphics.getWidth()) {
            currentControllerOffset.x = Gdx.graphics.getWidth() - committedPosition.x;
        }
        if (tempVector.y > Gdx.graphics.getHeight()) {
            currentControllerOffset.y = Gdx.graphics.getHeight() - committedPosition.y;
        }
        if (tempVector.x < 0) {
            currentControllerOffset.x = 0 - committedPosition.x;
        }
        if (tempVector.y < 0) {
            currentControllerOffset.y = 0 - committedPosition.y;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The pointer is centred on the cursor and rotated about its own centre; it gets no
        // Y_OFFSET.
        batch.draw(
                pointerTexture,
                effectiveCursorPosition.x - pointerTexture.getRegionWidth() / 2f,
                effectiveCursorPosition.y - pointerTexture.getRegionHeight() / 2f,
                pointerTexture.getRegionWidth() / 2f,
                pointerTexture.getRegionHeight() / 2f,
                pointerTexture.getRegionWidth(),
                pointerTexture.getRegionHeight(),
                1f,
                1f,
                rotation);
    }

    public void setCommittedPosition(float x, float y) {
        committedPosition.set(x, y);
    }
}
