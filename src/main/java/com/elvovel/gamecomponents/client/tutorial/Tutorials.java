package com.elvovel.gamecomponents.client.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Static entry point to the running {@link TutorialController}, so any part of the game can
 * report what happens and register what the tutorial may point at. Without a controller every
 * call does nothing.
 */
public final class Tutorials {
    /**
     * Logs every trigger code, for writing tutorials.
     */
    public static boolean watchTutorialCodes = false;

    private static TutorialController instance;

    private Tutorials() {
    }

    public static void setInstance(TutorialController controller) {
        instance = controller;
    }

    public static TutorialController getInstance() {
        return instance;
    }

    public static void trigger(String code) {
        if (instance != null) instance.trigger(code);
    }

    public static void update() {
        if (instance != null) instance.update();
    }

    public static void setActive(String rootStageId) {
        if (instance != null) instance.setActive(rootStageId);
    }

    public static void addTutorialElements(String tutorialId, Object elements) {
        if (instance != null) instance.addTutorialElements(tutorialId, elements);
    }

    public static <A extends Actor> A registerObject(String id, A actor) {
        if (instance != null) instance.registerObject(id, actor);
        return actor;
    }

    /**
     * Registers the actor under its user object, which must be the id string.
     */
    public static <A extends Actor> A registerObject(A actor) {
        return registerObject(String.valueOf(actor.getUserObject()), actor);
    }

    public static void removeObject(String id) {
        if (instance != null) instance.removeObject(id);
    }

    public static void registerCheckerObject(String id, Object object) {
        if (instance != null) instance.registerCheckerObject(id, object);
    }

    public static void triggerControlledObject(String worldId) {
        if (instance != null) instance.triggerControlledObject(worldId);
    }

    public static void triggerNearbyObject(String nameAndDistance) {
        if (instance != null) instance.triggerNearbyObject(nameAndDistance);
    }
}
