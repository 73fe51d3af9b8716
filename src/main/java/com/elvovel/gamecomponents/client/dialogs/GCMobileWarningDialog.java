/*
 * Notice for mobile players, built once in the constructor and shown through openIfApplicable. A
 * modal window with no title holds an image plus Dismiss and Visit Website buttons. Each close
 * bumps a counter in the "client" preferences, and openIfApplicable stops showing the window once
 * that counter reaches two. A touch listener on the whole layer closes the window when a touch
 * lands outside it.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

public class GCMobileWarningDialog {

    Preferences preferences = Gdx.app.getPreferences("client");
    private final H5ELayer layer;
    private final GCWindow mainWindow;
    private final H5EIcon graphic;
    private final H5EButton btnDismiss;
    private final H5EButton btnGotoWebsite;

    public GCMobileWarningDialog(H5ELayer layer) {
        this.layer = layer;

        mainWindow = new GCWindow(this.layer, 400, 450, StyleFactory.INSTANCE.windowStylePopup_NoTitle) {
            @Override
            protected void onClose() {
                super.onClose();
            }
        };
        mainWindow.setModal(true);

        //Setup the main table for the warning dialog
        mainWindow.defaults().center();
        mainWindow.setFullscreenOnMobile(false);
        mainWindow.setCloseButtonEnabled(false);
        // Counts each close and flushes so the count persists between sessions.
        mainWindow.onClose.registerHandler(()->{
            int count = preferences.getInteger("mobile-warning-dialog-popup-counter", 0);
            count++;
            preferences.putInteger("mobile-warning-dialog-popup-counter", count);
            preferences.flush();
        });

        //Close the popup when touching outside of it
        final GCMobileWarningDialog messageWindow = this;
        layer.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GCMobileWarningDialog w = messageWindow;
                Table messageWindowTable = w.mainWindow;
                // Layer coordinates are shifted by the window's position into its local space, so
                // a window at (100, 50) tested at (150, 80) checks local point (50, 30).
                Actor hitActor = messageWindowTable.hit(x - w.mainWindow.getX(), y - w.mainWindow.getY(), true);

                if (hitActor == null)
                    w.mainWindow.close();
                // Returning false leaves the touch unconsumed, so other actors still receive it.
                return false;
            }
        });

        //set the default graphic
        graphic = new H5EIcon(layer, "images/GUI/mobile-warning1.png", 400, 400);
        // Colspan 2 lets the image sit over both buttons in the next row.
        mainWindow.add(graphic).height(400).width(400).align(Align.center).colspan(2).pad(10f);
        mainWindow.row();

        btnDismiss = new H5EButton("Dismiss", layer);
        mainWindow.add(btnDismiss).align(Align.left).pad(4).width(170f);
        btnDismiss.addButtonListener(()->{
            mainWindow.close();
        });

        btnGotoWebsite = new H5EButton("Visit Website", layer);

        mainWindow.add(btnGotoWebsite).align(Align.right).pad(4).width(170f);
        btnGotoWebsite.addButtonListener(()->{
            Gdx.net.openURI("https://www.game-site.example/gamelist");
        });
    }

    public void openIfApplicable() {
        if(!layer.getEngine().isMobileMode()) {
            //only do this on mobile devices
            return;
        }
        // A counter of 0 or 1 shows the window; after two closes the counter is 2 and the dialog
        // is skipped from then on.
        if(preferences.getInteger("mobile-warning-dialog-popup-counter", 0) >= 2) {
            return;
        }

        mainWindow.open();
        // Packing after opening fits the size to the content before the 0.5 proportions centre it.
        mainWindow.pack();
        mainWindow.positionProportionally(0.5f, 0.5f);
        mainWindow.toFront();
    }
}
