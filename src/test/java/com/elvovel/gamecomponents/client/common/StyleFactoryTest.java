/*
 * Builds the skin from the UI atlas through the shared test support. It checks that named styles
 * for several widget types exist with the parts the UI uses, and that the skin's default font is
 * the factory's own font instance.
 */
package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.elvovel.gamecomponents.client.GCTestSupport;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class StyleFactoryTest {

    @Test
    public void buildsTheNamedStylesFromTheAtlas() {
        Skin skin = GCTestSupport.skin();
        ImageTextButton.ImageTextButtonStyle button = skin.get("default", ImageTextButton.ImageTextButtonStyle.class);
        // Checks that the up and down drawables are different objects, not that they look
        // different.
        assertNotSame("pressed and idle buttons look different", button.up, button.down);
        assertNotNull(skin.get("login-window", Window.WindowStyle.class).titleFont);
        assertNotNull(skin.get("gc-list-item", Button.ButtonStyle.class).checked);
        assertNotNull(skin.get("btn-close-window", ImageButton.ImageButtonStyle.class).imageUp);
        assertNotNull(skin.get("label-bold", Label.LabelStyle.class));
        assertNotNull(skin.get("inventory-background", Drawable.class));
        // skin() has just replaced StyleFactory.INSTANCE, so this ties the skin's default font to
        // that same factory instance.
        assertSame(StyleFactory.INSTANCE.font, skin.get("default", BitmapFont.class));
    }
}
