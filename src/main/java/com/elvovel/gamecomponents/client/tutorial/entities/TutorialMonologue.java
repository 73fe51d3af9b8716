package com.elvovel.gamecomponents.client.tutorial.entities;

/**
 * What the player's character says while a stage is active, with an optional icon beside it.
 */
public class TutorialMonologue {
    private final String text;
    private final String icon;

    public TutorialMonologue(String text, String icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
