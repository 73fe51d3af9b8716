/*
 * Checks the tutorial controller through the static Tutorials facade. A small helper builds
 * stages, and a stub config hands them to a new controller, which is then installed as the shared
 * Tutorials instance. State changes then reach the controller through Tutorials.update, trigger,
 * triggerControlledObject and registerObject rather than through direct calls. Because that
 * instance is static, tearDown clears it after every test, so no controller outlives its test.
 */
package com.elvovel.gamecomponents.client.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.gamecomponents.client.GCTestSupport;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarker;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.html5engine.client.framework.H5ELayer;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TutorialControllerTest {

    /**
     * Builds a stage with one objective. When next is non-null it also gets one follow-up stage
     * id; a null next makes it a last stage, like the second stage in the first test.
     */
    private static TutorialStage stage(String id, String objective, String next) {
        TutorialStage stage = new TutorialStage();
        stage.setId(id);
        stage.addObjective(objective);
        if (next != null) stage.getNextStages().add(next);
        return stage;
    }

    /**
     * Wraps the list in a config whose only working method is getTutorialStages, so the controller
     * sees exactly these stages and nothing is built from a config string. The controller also
     * becomes the Tutorials instance, which every static Tutorials call below relies on.
     */
    private static TutorialController controllerWith(List<TutorialStage> stages) {
        TutorialController controller = new TutorialController();
        controller.setConfig(new TutorialConfig() {
            public void addTutorialElement(String id, Object data) {
            }

            public void buildTutorialStages(String config) {
            }

            public List<TutorialStage> getTutorialStages() {
                return stages;
            }
        });
        Tutorials.setInstance(controller);
        return controller;
    }

    @After
    public void tearDown() {
        // Clearing the shared instance keeps one test's controller from receiving the next test's
        // static calls.
        Tutorials.setInstance(null);
    }

    @Test
    public void stageAdvancesWhenItsCheckerHolds() {
        TutorialStage first = stage("open-window", "window:open", "second");
        first.setActiveByDefault(true);
        // The cast picks the one-argument returning callable; the checker reads whatever object is
        // registered under the same key, so its answer follows the AtomicBoolean set later.
        first.addChecker("service:window", (ReturningCallable1Args<Boolean, AtomicBoolean>) AtomicBoolean::get);
        TutorialStage second = stage("second", "window:close", null);
        List<TutorialStage> stages = new ArrayList<>();
        stages.add(first);
        stages.add(second);
        TutorialController controller = controllerWith(stages);
        AtomicBoolean windowOpen = new AtomicBoolean(false);
        Tutorials.registerCheckerObject("service:window", windowOpen);

        // Enabling comes before the first update, which activates the default stage while its
        // checker still reads false, so that stage stays active.
        controller.setSystemState(TutorialSystemState.ENABLED);
        Tutorials.update();
        assertEquals(1, controller.getActiveStages().size());
        assertEquals("open-window", controller.getActiveStages().get(0).getId());

        // With the flag set, the next update finds the checker true, completes the stage and
        // activates the stage named in its next-stage list.
        windowOpen.set(true);
        Tutorials.update();
        assertTrue(controller.isCompleted("open-window"));
        assertEquals("second", controller.getActiveStages().get(0).getId());

        // An objective that isn't the active stage's does nothing; its own completes it
        Tutorials.trigger("window:open");
        assertFalse(controller.isCompleted("second"));
        Tutorials.trigger("window:close");
        assertTrue(controller.isCompleted("second"));
        assertTrue(controller.getActiveStages().isEmpty());
    }

    @Test
    public void controlledObjectCheckerUsesReportedControl() {
        TutorialStage board = stage("board", "window:sidebar:dismiss", null);
        board.setActiveByDefault(true);
        // The part after the prefix is the object name that triggerControlledObject must report
        // for checkControlled to hold.
        board.addChecker("controlling:Old Ship", TutorialController::checkControlled);
        List<TutorialStage> stages = new ArrayList<>();
        stages.add(board);
        TutorialController controller = controllerWith(stages);
        controller.setSystemState(TutorialSystemState.ENABLED);
        // Nothing has been reported as controlled yet, so enabling alone leaves the stage open.
        assertFalse(controller.isCompleted("board"));

        // No update follows: the report by itself completes the stage.
        Tutorials.triggerControlledObject("Old Ship");
        assertTrue(controller.isCompleted("board"));
    }

    @Test
    public void arrowMovesToTheActorRegisteredAgainUnderTheSameId() {
        TutorialStage stage = stage("press", "button:press", null);
        stage.setActiveByDefault(true);
        // The marker names an object id, not an actor, so its arrow follows whichever actor is
        // registered under that id.
        stage.getMarkers().add(new TutorialMarker("button:ok"));
        List<TutorialStage> stages = new ArrayList<>();
        stages.add(stage);
        TutorialController controller = controllerWith(stages);
        H5ELayer layer = GCTestSupport.uiLayerWithAtlas();
        controller.setLayer(layer);
        Actor oldButton = new Actor();
        layer.addActor(oldButton);
        Tutorials.registerObject("button:ok", oldButton);
        controller.setSystemState(TutorialSystemState.ENABLED);

        // The old button is replaced by a new one under the same id
        oldButton.remove();
        Actor newButton = new Actor();
        layer.addActor(newButton);
        Tutorials.registerObject("button:ok", newButton);
        // One act step gives the layer a frame in which the arrow is updated for the newly
        // registered actor.
        layer.act(0.1f);

        // Arrows are counted as visible Groups on the default level, where the two buttons are
        // plain Actors; exactly one means the arrow moved instead of a second one being left at
        // the removed button.
        int shownArrows = 0;
        for (Actor actor : layer.getLevel(layer.getDefaultLevel()).getChildren()) {
            if (actor instanceof Group && actor.isVisible()) shownArrows++;
        }
        assertEquals(1, shownArrows);
    }
}
