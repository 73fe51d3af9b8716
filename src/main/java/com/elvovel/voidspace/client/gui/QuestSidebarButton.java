/*
 * Places an arrow image button on top of the layer beside a quest sidebar; a click toggles the
 * sidebar and swaps the button's style to match its new state, and disableBar hides or shows the
 * button along with disabling or enabling the bar.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.gamecomponents.client.dialogs.quests.GCQuestSidebar;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class QuestSidebarButton {

    private final H5ELayer layer;
    private final GCQuestSidebar sidebar;
    private final ImageButton button;

    public QuestSidebarButton(H5ELayer layer, GCQuestSidebar sidebar) {
        this.layer = layer;
        this.sidebar = sidebar;
        // Starts with the same style toggle picks while the sidebar is toggled on.
        this.button = new ImageButton(layer.getEngine().getSkin(), "btn-arrow-right");

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggle();
                event.handle();
            }
        });

        layer.addActorToTop(button);
    }

    public void updatePosition() {
        // Puts the button 16 px left of the sidebar's x and 22 px below its top edge: a sidebar at
        // (800, 100) that is 400 high gives (784, 478).
        button.setPosition(sidebar.getX() - 16, sidebar.getY() + sidebar.getHeight() - 22);
    }

    public void toggle() {
        // Toggles the sidebar, then sets the button style from the sidebar's new state.
        sidebar.toggle();
        String buttonStyle;
        if (sidebar.isToggledOn()) {
            buttonStyle = "btn-arrow-right";
        } else {
            buttonStyle = "btn-quest";
        }
        button.setStyle(layer.getEngine().getSkin().get(buttonStyle, ImageButton.ImageButtonStyle.class));
    }

    public void disableBar(boolean disable) {
        this.sidebar.disableBar(disable);
        // The button is hidden whenever the bar is disabled and shown otherwise.
        button.setVisible(!disable);
    }

    public float getButtonHeight() {
        return button.getHeight();
    }
}
