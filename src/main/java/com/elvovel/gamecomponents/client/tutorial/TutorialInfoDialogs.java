/*
 * Builds tutorial info dialogs. register stores a title and paragraphs under an id in a shared
 * static map. openDialog then builds a window at least 480x360: it shows those texts as wrapped
 * labels, or else the picture found under the id. It adds an OK button and opens the window
 * centred.
 */
package com.elvovel.gamecomponents.client.tutorial;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.HashMap;
import java.util.Map;

/**
 * Info dialogs tutorial stages open by id. A dialog registered under the id shows its title and
 * text; otherwise the id names the picture to show. Closing the dialog fires the stage's trigger.
 */
public final class TutorialInfoDialogs {
    public static final String IMAGE_PATH = "images/tutorial/";

    /**
     * Each value holds the title at index 0 and the paragraphs after it. Registering an id again
     * replaces its entry.
     */
    private static final Map<String, String[]> DIALOGS = new HashMap<>();

    private TutorialInfoDialogs() {
    }

    /**
     * Registers the title and paragraphs shown for the dialog id.
     */
    public static void register(String dialogId, String title, String... paragraphs) {
        // Example: register("x", "T", "a", "b") stores {"T", "a", "b"}; with no paragraphs only
        // {"T"}.
        String[] content = new String[paragraphs.length + 1];
        content[0] = title;
        System.arraycopy(paragraphs, 0, content, 1, paragraphs.length);
        DIALOGS.put(dialogId, content);
    }

    public static GCWindow openDialog(H5ELayer layer, String dialogId, String trigger) {
        GCWindow window = new GCWindow(layer, 480, 360) {
            @Override
            protected void onClose() {
                // Both OK and the close button end in close(), which runs onClose only while the
                // window is open, so the trigger fires once per opening.
                super.onClose();
                if (trigger != null) Tutorials.trigger(trigger);
            }
        };
        String[] content = DIALOGS.get(dialogId);
        if (content != null) {
            window.setTitle(content[0]);
            for (int i = 1; i < content.length; i++) {
                H5ELabel label = new H5ELabel(content[i], layer);
                label.setWrap(true);
                label.setAlignment(Align.topLeft);
                window.add(label).growX().pad(5).row();
            }
        } else {
            window.setTitle("Tutorial");
            window.add(H5EIcon.fromSpriteType(layer, IMAGE_PATH + dialogId + ".png", Scaling.fit, Align.center)).grow().pad(5).row();
        }
        window.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("OK").withButtonListener(() -> window.close()).build()).right().pad(5);
        window.open();
        // Runs after open() so centring uses the packed size; the fractions are kept and applied
        // again on screen resizes.
        window.positionProportionally(0.5f, 0.5f);
        return window;
    }
}
