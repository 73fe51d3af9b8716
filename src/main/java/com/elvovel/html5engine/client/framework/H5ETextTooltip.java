package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;

/**
 * A text tooltip from the skin's default tooltip style that shows at once and follows the pointer.
 */
public class H5ETextTooltip extends TextTooltip {

    private static TooltipManager manager;

    public H5ETextTooltip(String text, Skin skin) {
        super(text, sharedManager(), skin);
        setInstant(true);
    }

    private static synchronized TooltipManager sharedManager() {
        if (manager == null) {
            manager = new TooltipManager();
            manager.initialTime = 0;
            manager.subsequentTime = 0;
            manager.animations = false;
        }
        return manager;
    }
}
