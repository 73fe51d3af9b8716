package com.elvovel.html5engine.shared;

import com.badlogic.gdx.graphics.Color;

/**
 * What an action-bar slot shows: the action's icon, optionally the icon of the item it acts on,
 * a tint (dark grey for an action that cannot run now) and whether it stands for several targets.
 */
public class ActionIconData {

    public final String actionIcon;
    public final String itemIcon;
    public final Color color;
    public final boolean multiple;

    public ActionIconData(String actionIcon, String itemIcon, Color color, boolean multiple) {
        this.actionIcon = actionIcon;
        this.itemIcon = itemIcon;
        this.color = color == null ? Color.WHITE : color;
        this.multiple = multiple;
    }

    public ActionIconData(String actionIcon, String itemIcon, boolean darkened, boolean multiple) {
        this(actionIcon, itemIcon, darkened ? Color.DARK_GRAY : Color.WHITE, multiple);
    }

    public static ActionIconData enabled(String actionIcon) {
        return new ActionIconData(actionIcon, null, false, false);
    }

    public static ActionIconData disabled(String actionIcon) {
        return new ActionIconData(actionIcon, null, true, false);
    }

    public boolean isDarkened() {
        return Color.DARK_GRAY.equals(color);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionIconData)) return false;
        ActionIconData that = (ActionIconData) o;
        return multiple == that.multiple && java.util.Objects.equals(actionIcon, that.actionIcon)
                && java.util.Objects.equals(itemIcon, that.itemIcon) && color.equals(that.color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(actionIcon, itemIcon, color, multiple);
    }
}
