package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard and gamepad navigation through the controls of a window: the d-pad moves a highlight to
 * the nearest control in that direction, enter clicks it, exit closes the window. Extensions take over
 * for particular kinds of controls (sliders, drop-downs, ...) and shortcuts bind triggers to actions.
 * While a window is the active one its navigation is registered with the window manager, which hands
 * the input to the active navigation.
 */
public class UINavigation {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    public static final String HIGHLIGHT_DRAWABLE = "navigation-highlight";

    protected final H5ELayer layer;
    protected GCWindow window;
    protected Group area;
    private boolean active = true;
    private Actor focused;
    private final List<Extension> extensions = new ArrayList<>();
    private final List<NavigationShortcut> shortcuts = new ArrayList<>();
    private Image highlight;

    public UINavigation(H5ELayer layer) {
        this.layer = layer;
    }

    public UINavigation(H5ELayer layer, GCWindow window) {
        this(layer);
        setWindow(window, window);
    }

    /**
     * @param window the window the navigation belongs to (closed on exit)
     * @param area   the part of it whose controls are navigated
     */
    public void setWindow(GCWindow window, Group area) {
        this.window = window;
        this.area = area;
        update();
    }

    public GCWindow getWindow() {
        return window;
    }

    public <T extends Extension> T addExtension(T extension) {
        extensions.add(extension);
        return extension;
    }

    public void addShortcut(NavigationShortcut shortcut) {
        shortcuts.add(shortcut);
    }

    public boolean isActive() {
        return active;
    }

    public void setActiveState(boolean active) {
        this.active = active;
        updateHighlight();
    }

    public Actor getFocused() {
        return focused;
    }

    public void setFocus(Actor actor) {
        this.focused = actor;
        updateHighlight();
    }

    /**
     * Looks at the content again after it changed: the focus stays where it is if that control is still
     * shown, else it goes to the first control.
     */
    public void update() {
        List<Actor> candidates = getFocusables();
        if (focused == null || !candidates.contains(focused)) {
            focused = candidates.isEmpty() ? null : candidates.get(0);
        }
        updateHighlight();
    }

    /** The groups searched for controls. */
    protected List<Group> getAreas() {
        List<Group> areas = new ArrayList<>();
        if (area != null) areas.add(area);
        return areas;
    }

    /** All visible, touchable controls of the areas, in layout order. */
    public List<Actor> getFocusables() {
        List<Actor> result = new ArrayList<>();
        for (Group group : getAreas()) {
            collect(group, result);
        }
        return result;
    }

    private void collect(Group group, List<Actor> result) {
        for (Actor child : group.getChildren()) {
            if (!child.isVisible() || child == highlight || child.getTouchable() == Touchable.disabled) continue;
            if (isFocusable(child)) {
                result.add(child);
            } else if (child instanceof Group) {
                collect((Group) child, result);
            }
        }
    }

    protected boolean isFocusable(Actor actor) {
        for (Extension extension : extensions) {
            if (extension.isFocusable(actor)) return true;
        }
        return (actor instanceof Button && !((Button) actor).isDisabled()) || actor instanceof TextField;
    }

    /* ---------- input ---------- */

    public void dpadPress(Direction direction, boolean pressed) {
        if (!active) return;
        for (Extension extension : extensions) {
            if (extension.dpadPress(focused, direction, pressed)) return;
        }
        if (!pressed) return;
        List<Actor> candidates = getFocusables();
        if (candidates.isEmpty()) return;
        if (focused == null || !candidates.contains(focused)) {
            setFocus(candidates.get(0));
            return;
        }
        Actor next = findNext(focused, direction, candidates);
        if (next != null) setFocus(next);
    }

    /**
     * The control closest to the current one in the given direction, preferring controls in line with
     * it.
     */
    protected Actor findNext(Actor from, Direction direction, List<Actor> candidates) {
        Vector2 origin = center(from);
        Actor best = null;
        float bestScore = Float.MAX_VALUE;
        for (Actor candidate : candidates) {
            if (candidate == from) continue;
            Vector2 c = center(candidate);
            float dx = c.x - origin.x, dy = c.y - origin.y;
            float along, across;
            switch (direction) {
                case UP: along = dy; across = dx; break;
                case DOWN: along = -dy; across = dx; break;
                case LEFT: along = -dx; across = dy; break;
                default: along = dx; across = dy; break;
            }
            if (along <= 1f) continue;
            float score = along + 2f * Math.abs(across);
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    protected static Vector2 center(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
    }

    /** Clicks the focused control. */
    public void enter() {
        if (!active) return;
        if (runShortcut(NavigationShortcut.Trigger.Enter)) return;
        for (Extension extension : extensions) {
            if (extension.enter(focused)) return;
        }
        if (focused instanceof TextField) {
            Stage stage = focused.getStage();
            if (stage != null) stage.setKeyboardFocus(focused);
        } else if (focused != null) {
            click(focused);
        }
    }

    /** Leaves the window: a shortcut for it runs, else the window closes if the user may close it. */
    public void exit() {
        if (!active) return;
        if (runShortcut(NavigationShortcut.Trigger.Exit)) return;
        for (Extension extension : extensions) {
            if (extension.exit(focused)) return;
        }
        if (window != null && window.isCloseButtonEnabled()) {
            window.close(true);
        }
    }

    public void delete() {
        if (active) runShortcut(NavigationShortcut.Trigger.Delete);
    }

    public void leftTriggerPress() {
        if (active) runShortcut(NavigationShortcut.Trigger.LeftTrigger);
    }

    public void rightTriggerPress() {
        if (active) runShortcut(NavigationShortcut.Trigger.RightTrigger);
    }

    private boolean runShortcut(NavigationShortcut.Trigger trigger) {
        for (NavigationShortcut shortcut : shortcuts) {
            if (shortcut.matches(trigger, focused)) {
                if (shortcut.getTarget() != null) setFocus(shortcut.getTarget());
                shortcut.run();
                return true;
            }
        }
        return false;
    }

    /** Sends a touch down and up at the middle of the actor, as a click would. */
    public static void click(Actor actor) {
        Stage stage = actor.getStage();
        Vector2 c = center(actor);
        InputEvent down = new InputEvent();
        down.setStage(stage);
        down.setType(InputEvent.Type.touchDown);
        down.setStageX(c.x);
        down.setStageY(c.y);
        actor.fire(down);
        InputEvent up = new InputEvent();
        up.setStage(stage);
        up.setType(InputEvent.Type.touchUp);
        up.setStageX(c.x);
        up.setStageY(c.y);
        actor.fire(up);
    }

    /* ---------- highlight ---------- */

    private void updateHighlight() {
        if (highlight != null) highlight.remove();
        if (!active || focused == null || focused.getStage() == null) return;
        Group host = hostOf(focused);
        if (host == null) return;
        if (highlight == null) {
            Drawable drawable = layer.getEngine().getSkin().getDrawable(HIGHLIGHT_DRAWABLE);
            highlight = new Image(drawable);
            highlight.setTouchable(Touchable.disabled);
        }
        Vector2 pos = focused.localToActorCoordinates(host, new Vector2(0, 0));
        highlight.setBounds(pos.x, pos.y, focused.getWidth(), focused.getHeight());
        host.addActor(highlight);
    }

    /** The window holding the actor, where the highlight is drawn. */
    private Group hostOf(Actor actor) {
        for (Group g = actor.getParent(); g != null; g = g.getParent()) {
            if (g instanceof GCWindow) return g;
        }
        return window;
    }

    /**
     * Takes over the navigation for some kinds of controls. Each method returns whether it handled the
     * input.
     */
    public abstract static class Extension {
        protected final UINavigation navigation;

        protected Extension(UINavigation navigation) {
            this.navigation = navigation;
        }

        /** Whether the actor can get the focus, besides buttons and text fields. */
        protected boolean isFocusable(Actor actor) {
            return false;
        }

        protected boolean dpadPress(Actor focused, Direction direction, boolean pressed) {
            return false;
        }

        protected boolean enter(Actor focused) {
            return false;
        }

        protected boolean exit(Actor focused) {
            return false;
        }
    }
}
