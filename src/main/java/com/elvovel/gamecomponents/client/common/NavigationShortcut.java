package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvovel.common.shared.callable.Callable0Args;

/**
 * Binds a trigger of a {@link UINavigation} to an action. A shortcut may be limited to one focused
 * control (source) and may move the focus to another one (target); null means any control / keep the
 * focus.
 */
public class NavigationShortcut {

    public enum Trigger {
        Enter, Exit, Delete, LeftTrigger, RightTrigger
    }

    private final Actor source;
    private final Actor target;
    private final Trigger trigger;
    private Callable0Args action;

    private NavigationShortcut(Actor source, Actor target, Trigger trigger) {
        this.source = source;
        this.target = target;
        this.trigger = trigger;
    }

    public static NavigationShortcut create(Actor source, Actor target, Trigger trigger) {
        return new NavigationShortcut(source, target, trigger);
    }

    public NavigationShortcut setAction(Callable0Args action) {
        this.action = action;
        return this;
    }

    public Actor getTarget() {
        return target;
    }

    boolean matches(Trigger trigger, Actor focused) {
        return this.trigger == trigger && (source == null || source == focused);
    }

    void run() {
        if (action != null) action.call();
    }
}
