/*
 * Draws the login screen backdrop in the UI viewport: a background that fills the window, a logo
 * near the top and a border image. updateSize lays everything out again on every engine resize,
 * and it also centres any GCWindow placed in this layer. Double-clicking the layer toggles
 * fullscreen and saves the new state in the client configuration.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.DoubleClickListener;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.ClientConfiguration;

public class LoginBackgroundLayer extends H5ELayer {


    private final Image loginBackground;
    private final Image loginLogo;
    private final Image borders;

    public LoginBackgroundLayer(H5EEngine engine) {
        super(engine, "login background", engine.getUiViewport());

        loginBackground = new Image(engine.getSkin(), "login-background") {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
            }
        };
        addActor(loginBackground);
        // fill keeps the aspect ratio while covering the whole window, cropping any overflow.
        loginBackground.setScaling(Scaling.fill);

        loginLogo = new Image(engine.getSkin(), "login-logo") {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
            }
        };
        loginLogo.setScale(0.8f);
        // The origin is centred so that the 0.8 scale shrinks the logo around its middle.
        loginLogo.setOrigin(Align.center);
        addActor(loginLogo);

        borders = new Image(engine.getSkin(), "login-border");
        addActor(borders);
        // stretch ignores the aspect ratio so that the border matches the window exactly.
        borders.setScaling(Scaling.stretch);
        engine.onResize.registerHandler(this::updateSize);

        // Called once here so that the layout is correct before the first resize event arrives.
        updateSize();

        addListener(new DoubleClickListener() {
            @Override
            public boolean onDoubleClick(InputEvent event, float x, float y) {
                boolean fullscreen = LoginBackgroundLayer.this.getEngine().toggleFullscreen();
                // The flag returned by the toggle is saved as the fullscreen setting.
                ClientConfiguration.getInstance().setFullscreenConfig(fullscreen);
                return true;
            }
        });
    }

    public void updateBackgroundSize() {
        int width = engine.getWidth();
        int height = engine.getHeight();

        loginBackground.setWidth(width);
        loginBackground.setHeight(height);
    }

    public void updateSize() {
        // The logo is centred horizontally with its top 20 px below the window top. For example, a
        // 1280-wide window and a 400-wide logo give x = 440.
        int x = (int) ((engine.getWidth() / 2) - (loginLogo.getWidth() / 2));
        int y = (int) (engine.getHeight() - loginLogo.getHeight() - 20);
        loginLogo.setPosition(x, y);

        updateBackgroundSize();
        updateBorderSize();
        updateWindowSize();
    }

    public void updateBorderSize() {
        int width = engine.getWidth();
        int height = engine.getHeight();

        borders.setWidth(width);
        borders.setHeight(height);
        // Because the height was just set to the window height, the y position works out to 0.
        borders.setPosition(0, engine.getHeight() - borders.getHeight());
    }

    /**
     * Each GCWindow is centred horizontally and sits 50 px below the vertical centre. For example,
     * height 720 and a 300-tall window give y = 160. Other actors are left untouched.
     */
    public void updateWindowSize() {
        Array<Actor> actors = this.getActors();
        for (Actor currentActor: actors) {
            if (currentActor instanceof GCWindow) {
                int x = (int) ((engine.getWidth() / 2) - (currentActor.getWidth() / 2));
                int y = (int) ((engine.getHeight() / 2) - (currentActor.getHeight() / 2) - 50);
                currentActor.setPosition(x, y);
            }
        }
    }
}
