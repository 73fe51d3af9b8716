/*
 * Builds a panel of three round fire buttons, labelled G, L and M. All three share one style made
 * from the joystick-inner sprite at scale 1.3 with the skin's default font at scale 2. The buttons
 * sit at fixed offsets inside the table. updatePosition anchors the table against the right edge
 * and near the bottom of the screen, and setyOffset shifts it vertically. hide and show toggle the
 * buttons themselves, not the table, and the button fields are public so that other code reaches
 * them directly.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.drawable.ScaledDrawable;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.GameClient;

/**
 * Control board displaying buttons to fire the weapons.
 */
public class WeaponControls extends Table {
    public static final String JOYSTICK_INNER_KEY = "images/joystick-inner.png";

    public final H5EButton btnFireGun, btnFireLaser, btnFireMissile;
    /**
     * Size of each button, also used as the unit for placing the table on screen.
     */
    private final int BUTTON_DIAMETER = 50;
    private final float CONTROLS_SCALE = 0.8F;

    /**
     * Extra vertical shift applied on top of the computed position.
     */
    private int yOffset = 0;

    public WeaponControls(GameClient gameClient) {
        UILayer layer = gameClient.getGraphicsEngine().getUILayer();

        Color color = Color.valueOf("#FFFFFF");
        final BitmapFont font = gameClient.getGraphicsEngine().getSkin().getFont("default");
        H5ESpriteType joystickInnerType = (H5ESpriteType) gameClient.getGraphicsEngine().getResourceManager().getSpriteType(JOYSTICK_INNER_KEY);
        TextureRegionDrawable drawable = new TextureRegionDrawable(joystickInnerType.getGraphicData());
        ScaledDrawable<TextureRegionDrawable> buttonDrawable = new ScaledDrawable<>(drawable);
        buttonDrawable.setScale(1.3f);

        ImageTextButton.ImageTextButtonStyle buttonStyle = StyleFactory.createButtonStyle(buttonDrawable, font);
        // With transform off, the table does not apply its own scale or rotation to its children.
        setTransform(false);

        // One builder is reused for all three buttons, and only the label text differs between
        // them.
        ButtonBuilder.StyledButtonBuilder buttonBuilder = ButtonBuilder.inLayer(layer).withStyle(buttonStyle).withOriginCenter().withTextColor(color).withFontScale(2f);
        btnFireGun = buttonBuilder.withText("G").build();
        // Offsets are relative to the table's origin: gun at (24,-16), laser at (-64,12) and
        // missile at (-4,76).
        btnFireGun.setX((float) (24));
        btnFireGun.setY((float) (-16));
        btnFireGun.setSize((float) BUTTON_DIAMETER, (float) BUTTON_DIAMETER);
        this.addActor(btnFireGun);

        btnFireLaser = buttonBuilder.withText("L").build();
        btnFireLaser.setX((float) (-64));
        btnFireLaser.setY((float) (12));
        btnFireLaser.setSize((float) BUTTON_DIAMETER, (float) BUTTON_DIAMETER);
        this.addActor(btnFireLaser);

        btnFireMissile = buttonBuilder.withText("M").build();
        btnFireMissile.setX((float) (-4));
        btnFireMissile.setY((float) (76));
        btnFireMissile.setSize((float) BUTTON_DIAMETER, (float) BUTTON_DIAMETER);
        this.addActor(btnFireMissile);
    }

    public void hide() {
        btnFireGun.setVisible(false);
        btnFireLaser.setVisible(false);
        btnFireMissile.setVisible(false);
    }
    public void show() {
        btnFireGun.setVisible(true);
        btnFireLaser.setVisible(true);
        btnFireMissile.setVisible(true);
    }

    public void updatePosition(int width, int height) {
        // For example, a width of 800 and a height of 600 with no offset gives x = 800 - 100 = 700
        // and y = 50 * 0.8 = 40.
        this.setX(width - (BUTTON_DIAMETER * 2));
        this.setY((BUTTON_DIAMETER) * CONTROLS_SCALE + yOffset);

        // In portrait the panel is raised by 2.6 button diameters. For example, 600 by 800 gives y
        // = 40 + 130 = 170.
        if(height > width) {
            this.setY(getY() + 2.6f * BUTTON_DIAMETER);
        }
    }

    public void setyOffset(int yOffset) {
        // The old offset is subtracted before the new one is added, so calls replace rather than
        // accumulate. For example, from y 40, an offset of 10 gives 50 and a later offset of 20
        // gives 60, not 70.
        this.setY(this.getY() - this.yOffset + yOffset);
        this.yOffset = yOffset;
    }
}
