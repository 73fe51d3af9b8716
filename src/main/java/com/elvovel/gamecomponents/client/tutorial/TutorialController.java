package com.elvovel.gamecomponents.client.tutorial;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarker;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.gamecomponents.client.tutorial.visualization.animations.TutorialArrowAnimation;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the tutorial: keeps the active stages, completes a stage when one of its objectives is
 * triggered or one of its checkers reports it done, then activates the stages that follow. The
 * objects the active stages point at get a bouncing arrow. Completed stages are stored through the
 * {@link TutorialManager}.
 * <p>
 * A checker is given the object registered under its id or the id's leading part
 * ({@link #registerCheckerObject}); for ids with no registered object ("controlling:Old Ship",
 * "world:Old Ship:100") it is given the id.
 */
public class TutorialController {
    public static final Hook<Callable1Args<TutorialStage>> HOOK_StageBecameActive = Hooks.createHook1Args();
    /**
     * Asks the game to register the listed world objects (marker ids such as "world:Old Ship").
     */
    public static final Hook<Callable1Args<List<String>>> HOOK_RequestTutorialObject = Hooks.createHook1Args();
    /**
     * Asks whether objects with these names are within these distances; answers come back
     * through {@link Tutorials#triggerNearbyObject}.
     */
    public static final Hook<Callable1Args<Map<String, Integer>>> HOOK_RequestNearbyObject = Hooks.createHook1Args();
    /**
     * Asks whether the player controls an object of this name; answered through
     * {@link Tutorials#triggerControlledObject}.
     */
    public static final Hook<Callable1Args<String>> HOOK_RequestControlledObject = Hooks.createHook1Args();

    public static final String ARROW_ICON = "images/GUI/ui2/tutorial-arrow1.png";
    private static final String PREFIX_CONTROLLING = "controlling:";
    private static final String PREFIX_WORLD = "world:";

    private H5ELayer layer;
    private TutorialConfig config;
    private TutorialManager service;
    private TutorialSystemState state = TutorialSystemState.UNINITIALIZED;
    private final Map<String, TutorialStage> stages = new LinkedHashMap<>();
    private final Set<TutorialStage> activeStages = new LinkedHashSet<>();
    private final Set<String> completedStages = new HashSet<>();
    private final Map<String, Actor> objects = new HashMap<>();
    private final Map<String, Object> checkerObjects = new HashMap<>();
    private final Map<TutorialMarker, Actor> arrows = new HashMap<>();
    private final Set<String> nearbyObjects = new HashSet<>();
    private String controlledObject;

    public void setLayer(H5ELayer layer) {
        this.layer = layer;
    }

    public void setConfig(TutorialConfig config) {
        this.config = config;
        reloadStages();
    }

    public TutorialConfig getConfig() {
        return config;
    }

    public void setService(TutorialManager service) {
        this.service = service;
    }

    public TutorialSystemState getState() {
        return state;
    }

    /**
     * Loads the player's tutorial settings and completed stages, then starts the default stages.
     */
    public void onNetworkReady() {
        if (service == null) {
            setStateInternal(TutorialSystemState.ENABLED);
            return;
        }
        service.requestCompletedStages(
                enabled -> setStateInternal(enabled ? TutorialSystemState.ENABLED : TutorialSystemState.DISABLED),
                completed -> {
                    completedStages.addAll(completed);
                    if (state == TutorialSystemState.ENABLED) activateDefaultStages();
                });
    }

    /**
     * Turns the tutorial on or off and stores the choice.
     */
    public void setSystemState(TutorialSystemState newState) {
        if (service != null) service.setTutorialToggleStatus(newState == TutorialSystemState.ENABLED);
        setStateInternal(newState);
        if (newState == TutorialSystemState.ENABLED) activateDefaultStages();
    }

    private void setStateInternal(TutorialSystemState newState) {
        state = newState;
        if (newState != TutorialSystemState.ENABLED) {
            for (TutorialStage stage : new ArrayList<>(activeStages)) deactivate(stage);
        }
    }

    /**
     * Forgets every completed stage; with restart the default stages begin again at once.
     */
    public void resetTutorialStages(boolean restart) {
        completedStages.clear();
        for (TutorialStage stage : new ArrayList<>(activeStages)) deactivate(stage);
        if (service != null) service.resetCompletedStages(() -> {
        });
        if (restart && state == TutorialSystemState.ENABLED) activateDefaultStages();
    }

    // ------------------------------------------------------------------ stages

    private void reloadStages() {
        stages.clear();
        if (config == null) return;
        for (TutorialStage stage : config.getTutorialStages()) stages.put(stage.getId(), stage);
    }

    public TutorialStage getStage(String id) {
        return stages.get(id);
    }

    public List<TutorialStage> getActiveStages() {
        return new ArrayList<>(activeStages);
    }

    public boolean isCompleted(String stageId) {
        return completedStages.contains(stageId);
    }

    private void activateDefaultStages() {
        for (TutorialStage stage : new ArrayList<>(stages.values())) {
            if (stage.isActiveByDefault() && !completedStages.contains(stage.getId())) activate(stage);
        }
    }

    /**
     * Starts the tutorial with the given root stage, building it first when the config builds
     * tutorials on demand.
     */
    public void setActive(String rootStageId) {
        if (config == null || rootStageId == null) return;
        config.buildTutorialStages(rootStageId);
        reloadStages();
        TutorialStage stage = stages.get(rootStageId);
        if (stage == null) {
            Log.warn("Unknown tutorial stage " + rootStageId);
            return;
        }
        completedStages.remove(rootStageId);
        if (state == TutorialSystemState.UNINITIALIZED) state = TutorialSystemState.ENABLED;
        activate(stage);
    }

    public void addTutorialElements(String tutorialId, Object elements) {
        if (config != null) config.addTutorialElement(tutorialId, elements);
    }

    private void activate(TutorialStage stage) {
        if (state != TutorialSystemState.ENABLED || !activeStages.add(stage)) return;
        Hooks.call(HOOK_StageBecameActive, stage);
        List<String> missing = new ArrayList<>();
        for (TutorialMarker marker : stage.getMarkers()) {
            if (objects.containsKey(marker.getObjectId())) showMarker(marker);
            else missing.add(marker.getObjectId());
        }
        if (!missing.isEmpty()) Hooks.call(HOOK_RequestTutorialObject, missing);
        checkStage(stage);
    }

    private void deactivate(TutorialStage stage) {
        activeStages.remove(stage);
        for (TutorialMarker marker : stage.getMarkers()) hideMarker(marker);
    }

    private void complete(TutorialStage stage) {
        if (!activeStages.contains(stage)) return;
        deactivate(stage);
        completedStages.add(stage.getId());
        if (service != null) service.addCompletedStage(stage.getId());
        for (String nextId : stage.getNextStages()) {
            TutorialStage next = stages.get(nextId);
            if (next != null && !completedStages.contains(nextId)) activate(next);
        }
    }

    /**
     * The object registered under the id or, failing that, under its longest prefix that ends
     * before a ':' ("window:invention:boolean" gets the "window:invention" object); else the id.
     */
    private Object checkerObjectFor(String id) {
        for (String key = id; ; key = key.substring(0, key.lastIndexOf(':'))) {
            if (checkerObjects.containsKey(key)) return checkerObjects.get(key);
            if (key.indexOf(':') < 0) return id;
        }
    }

    /**
     * Completes the stage when one of its checkers says so.
     */
    @SuppressWarnings("unchecked")
    private boolean checkStage(TutorialStage stage) {
        for (Map.Entry<String, List<ReturningCallable1Args<?, ?>>> entry : stage.getCheckers().entrySet()) {
            Object argument = checkerObjectFor(entry.getKey());
            for (ReturningCallable1Args<?, ?> checker : entry.getValue()) {
                Object result;
                try {
                    result = ((ReturningCallable1Args<Object, Object>) checker).call(argument);
                } catch (RuntimeException ex) {
                    // A checker for an object that is not there (yet) can't tell anything
                    continue;
                }
                if (Boolean.TRUE.equals(result)) {
                    complete(stage);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the checkers of every active stage.
     */
    public void update() {
        for (TutorialStage stage : new ArrayList<>(activeStages)) {
            if (activeStages.contains(stage)) checkStage(stage);
        }
    }

    /**
     * Something happened in the game: stages with this objective are done.
     */
    public void trigger(String code) {
        if (code == null) return;
        if (Tutorials.watchTutorialCodes) Log.info("Tutorial code: " + code);
        if (code.startsWith(PREFIX_CONTROLLING)) controlledObject = code.substring(PREFIX_CONTROLLING.length());
        for (TutorialStage stage : new ArrayList<>(activeStages)) {
            if (activeStages.contains(stage) && stage.hasObjective(code)) complete(stage);
        }
        update();
    }

    public void triggerControlledObject(String worldId) {
        trigger(PREFIX_CONTROLLING + worldId);
    }

    /**
     * An object "name:distance" is within that distance.
     */
    public void triggerNearbyObject(String nameAndDistance) {
        nearbyObjects.add(nameAndDistance);
        trigger(PREFIX_WORLD + nameAndDistance);
    }

    /**
     * Checker for "controlling:NAME": whether the player controls NAME, asking the game again.
     */
    public static boolean checkControlled(Object checkerId) {
        TutorialController controller = Tutorials.getInstance();
        if (controller == null || !(checkerId instanceof String)) return false;
        String name = ((String) checkerId).startsWith(PREFIX_CONTROLLING) ? ((String) checkerId).substring(PREFIX_CONTROLLING.length()) : (String) checkerId;
        if (name.equals(controller.controlledObject)) return true;
        Hooks.call(HOOK_RequestControlledObject, name);
        return false;
    }

    /**
     * Checker for "world:NAME:DISTANCE": whether NAME was found within DISTANCE, asking the game
     * again.
     */
    public static boolean updateNearbyObjectRequests(Object checkerId) {
        TutorialController controller = Tutorials.getInstance();
        if (controller == null || !(checkerId instanceof String)) return false;
        String id = (String) checkerId;
        if (id.startsWith(PREFIX_WORLD)) id = id.substring(PREFIX_WORLD.length());
        int split = id.lastIndexOf(':');
        if (split < 0) return false;
        String name = id.substring(0, split);
        int distance;
        try {
            distance = (int) Float.parseFloat(id.substring(split + 1));
        } catch (NumberFormatException ex) {
            return false;
        }
        if (controller.nearbyObjects.contains(name + ":" + distance)) return true;
        Map<String, Integer> request = new HashMap<>();
        request.put(name, distance);
        Hooks.call(HOOK_RequestNearbyObject, request);
        return false;
    }

    // ------------------------------------------------------------------ objects and markers

    public <A extends Actor> A registerObject(String id, A actor) {
        objects.put(id, actor);
        for (TutorialStage stage : activeStages) {
            for (TutorialMarker marker : stage.getMarkers()) {
                if (id.equals(marker.getObjectId())) showMarker(marker);
            }
        }
        return actor;
    }

    public void removeObject(String id) {
        objects.remove(id);
        for (TutorialStage stage : activeStages) {
            for (TutorialMarker marker : stage.getMarkers()) {
                if (id.equals(marker.getObjectId())) hideMarker(marker);
            }
        }
    }

    public Actor getObject(String id) {
        return objects.get(id);
    }

    /**
     * Registers what checkers with this id are given.
     */
    public void registerCheckerObject(String id, Object object) {
        checkerObjects.put(id, object);
    }

    /**
     * Fires a {@link TutorialDismissEvent} on every object an active stage points at.
     */
    public void dismissMarked() {
        for (TutorialStage stage : new ArrayList<>(activeStages)) {
            for (TutorialMarker marker : stage.getMarkers()) {
                Actor target = objects.get(marker.getObjectId());
                if (target != null) target.fire(new TutorialDismissEvent());
            }
        }
    }

    public boolean isMarkerShown(TutorialMarker marker) {
        return arrows.containsKey(marker);
    }

    private void showMarker(TutorialMarker marker) {
        if (layer == null) return;
        Actor target = objects.get(marker.getObjectId());
        if (target == null) return;
        MarkerArrow current = (MarkerArrow) arrows.get(marker);
        if (current != null && current.target == target) return;
        hideMarker(marker);
        MarkerArrow arrow = new MarkerArrow(layer, target, marker);
        layer.addActor(arrow);
        arrows.put(marker, arrow);
    }

    private void hideMarker(TutorialMarker marker) {
        Actor arrow = arrows.remove(marker);
        if (arrow != null) arrow.remove();
    }

    /**
     * Arrow bouncing above the marked actor, following it in screen space, hidden while the
     * actor is not shown. A marker with a trigger fires it when the arrow is clicked.
     */
    private static class MarkerArrow extends Group {
        private final Actor target;
        private final TutorialArrowAnimation animation = new TutorialArrowAnimation(1f, 12f);
        private final Vector2 tmp = new Vector2();

        MarkerArrow(H5ELayer layer, Actor target, TutorialMarker marker) {
            this.target = target;
            H5EIcon icon = H5EIcon.fromSpriteType(layer, ARROW_ICON);
            icon.setSize(32, 32);
            icon.setPosition(-16, 0);
            addActor(icon);
            if (marker.getTrigger() != null) {
                icon.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                    @Override
                    public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                        Tutorials.trigger(marker.getTrigger());
                    }
                });
            } else {
                setTouchable(Touchable.disabled);
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            Stage targetStage = target.getStage();
            boolean shown = targetStage != null && getStage() != null && target.isVisible();
            setVisible(shown);
            if (!shown) return;
            tmp.set(target.getWidth() / 2f, target.getHeight());
            target.localToStageCoordinates(tmp);
            if (targetStage != getStage()) {
                targetStage.stageToScreenCoordinates(tmp);
                getStage().screenToStageCoordinates(tmp);
            }
            setPosition(tmp.x, tmp.y + 4 + animation.animate(delta), Align.bottom);
            toFront();
        }
    }
}
