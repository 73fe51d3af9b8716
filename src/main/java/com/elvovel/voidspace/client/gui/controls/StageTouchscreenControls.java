/*
 * Routes raw touches to the on-screen joysticks, one slot per pointer. The input adapter
 * registered in the constructor copies each screen point into vector, calls the matching onTouch
 * method, and consumes the event only while enabled and a controlled object exists. Touch start
 * picks a controller by rotation mode, ignores the touch if another pointer already holds that
 * controller, unprojects the point through the UI viewport and calls init. The first drag adds the
 * actor to the layer and each drag feeds move; touch stop removes the actor, stops it and frees
 * the slot.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;

public class StageTouchscreenControls extends TouchscreenControls {

    /**
     * Screen-coordinate scratch shared with subclasses, which read it after a touch event.
     */
    protected final Vector2 vector = new Vector2();
    /**
     * Active controller per pointer index; negative indices share slot 0.
     */
    private final AbstractControl[] controllers = new AbstractControl[20];

    /**
     * There is only one instance of each controller, so beingUsed keeps each to one pointer at a
     * time.
     */
    private final MoveAndAimController moveAndAimController;
    private final MoveController moveController;

    public StageTouchscreenControls(GameClient client, UILayer layer, Stage stage) {
        super(client, layer);

        moveAndAimController = new MoveAndAimController(client);
        moveController = new MoveController(client);

        layer.getEngine().addInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                vector.set(x, y);
                onTouchStart(Math.round(vector.x), Math.round(vector.y), pointer);
                return enabled && client.getSimulator().getLocalControlledObject() != null;
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                vector.set(x, y);
                onTouchStop(Math.round(vector.x), Math.round(vector.y), pointer);
                return enabled && client.getSimulator().getLocalControlledObject() != null;
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                vector.set(x, y);
                onTouchMove(Math.round(vector.x), Math.round(vector.y), pointer);
                return enabled && client.getSimulator().getLocalControlledObject() != null;
            }
        });
    }

    @Override
    public void onTouchStart(int screenX, int screenY, int pointer) {
        if (!enabled || client.getSimulator().getLocalControlledObject() == null) {
            return;
        }
        AbstractControl controller = createControl();
        // The chosen controller is already held by another finger, so this touch is ignored.
        if (controller.isBeingUsed()) {
            return;
        }
        pointer = mapPointer(pointer);
        // Any controller left in this pointer's slot is released first; onTouchStop maps the
        // already-mapped pointer again without change.
        if (controllers[pointer] != null) {
            onTouchStop(screenX, screenY, pointer);
        }
        vector.set(screenX, screenY);
        client.getGraphicsEngine().getUiViewport().unproject(vector);
        // init does not add the actor, so a tap without a drag never shows the joystick.
        controller.init(vector.x, vector.y);
        controller.setBeingUsed(true);
        controllers[pointer] = controller;
    }

    protected AbstractControl createControl() {
        if (client.getGraphicsEngine().isRotationMode()) return moveController;
        else return moveAndAimController;
    }

    @Override
    public void onTouchStop(int screenX, int screenY, int pointer) {
        pointer = mapPointer(pointer);
        if (controllers[pointer] != null) {
            // The actor is removed from the stage before stop sends its zeroing commands, and the
            // slot is cleared last.
            controllers[pointer].remove();
            controllers[pointer].stop();
            controllers[pointer].setBeingUsed(false);
            controllers[pointer] = null;
        }
    }

    @Override
    public void onTouchMove(int screenX, int screenY, int pointer) {
        pointer = mapPointer(pointer);
        vector.set(screenX, screenY);
        client.getGraphicsEngine().getUiViewport().unproject(vector);
        AbstractControl controller = controllers[pointer];
        if (controller != null) {
            // The actor is added lazily on the first drag and kept on top of the layer.
            if (!controller.hasParent()) {
                layer.addActorToTop(controller);
            }
            controller.move(vector.x, vector.y);
        }
        // The hook fires on every drag, even when no controller holds this pointer.
        Hooks.call(AIControllerAspect.HOOK_HumanInput, true);
    }

    private int mapPointer(int pointer) {
        return pointer < 0 ? 0 : pointer;
    }

}
