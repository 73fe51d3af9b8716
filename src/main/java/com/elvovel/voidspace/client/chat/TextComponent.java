package com.elvovel.voidspace.client.chat;

/**
 * One piece of a chat message: its text, an optional colour code (like "[#FFFFFF]") and an
 * optional action (a link). The pieces of a message form a chain through getNextComponent.
 */
public class TextComponent {
    private String message;
    private String color;
    private TextAction action;
    private TextComponent nextComponent;

    public TextComponent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getColor() {
        return color;
    }

    /**
     * Sets the colour of this piece and of every piece after it.
     */
    public void setColor(String color) {
        for (TextComponent component = this; component != null; component = component.nextComponent) {
            component.color = color;
        }
    }

    public TextAction getAction() {
        return action;
    }

    public void setAction(TextAction action) {
        this.action = action;
    }

    public TextComponent getNextComponent() {
        return nextComponent;
    }

    public void setNextComponent(TextComponent nextComponent) {
        this.nextComponent = nextComponent;
    }

    /**
     * Drops the contents of this piece and of the rest of its chain once it has been displayed.
     */
    public void release() {
        TextComponent component = this;
        while (component != null) {
            TextComponent next = component.nextComponent;
            component.message = null;
            component.color = null;
            component.action = null;
            component.nextComponent = null;
            component = next;
        }
    }
}
