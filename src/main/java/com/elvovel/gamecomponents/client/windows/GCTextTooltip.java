package com.elvovel.gamecomponents.client.windows;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;

/**
 * A text tooltip in the skin's tooltip style, padded around its text.
 */
public class GCTextTooltip extends TextTooltip {

    public static final float PADDING = 4f;

    public GCTextTooltip(String text, Skin skin) {
        super(text, skin);
        getContainer().pad(PADDING);
        getActor().setWrap(false);
    }
}
