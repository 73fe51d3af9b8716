/*
 * Builds two pairs of zoom buttons. A "+" and "-" text pair sits in this table, which serves as
 * the normal UI toolbar. An image-backed pair sits in a separate table added to the map UI layer.
 * No listeners are attached here; the four buttons are public fields for other code to use.
 * changeToolbarButtonScale resizes only the toolbar pair, and updatePosition moves only the map
 * pair.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.map.MapUILayer;

public class ZoomControls extends Table {

    public static final String MAP_BTN_ZOOM_IN_KEY = "images/map-indicators/button-zoom-in1.png";
    public static final String MAP_BTN_ZOOM_OUT_KEY = "images/map-indicators/button-zoom-out1.png";
    private static final int TOOLBAR_BUTTON_HEIGHT = 33;
    private static final int TOOLBAR_BUTTON_WIDTH = 33;

    public final H5EButton btnZoomIn_Normal;
    public final H5EButton btnZoomOut_Normal;

    public final H5EButton btnZoomIn_Map;
    public final H5EButton btnZoomOut_Map;

    private final Table mapUiTable;

    public ZoomControls(GameClient gameClient) {
        // Create buttons for Normal UI Layer
        final UILayer uiLayer = gameClient.getGraphicsEngine().getUILayer();
        final MapUILayer mapUILayer = gameClient.getGraphicsEngine().getMapUILayer();

        // ToolBar button
        btnZoomIn_Normal = ButtonBuilder.inLayer(uiLayer).withStyle("top-graphic-button").withText("+").build();
        btnZoomOut_Normal = ButtonBuilder.inLayer(uiLayer).withStyle("top-graphic-button").withText("-").build();

        add(btnZoomIn_Normal).size(TOOLBAR_BUTTON_WIDTH, TOOLBAR_BUTTON_HEIGHT).left().top();
        add(btnZoomOut_Normal).size(TOOLBAR_BUTTON_WIDTH, TOOLBAR_BUTTON_HEIGHT).left().top();

        // Create buttons for Map UI Layer
        mapUILayer.topRight.row();
        btnZoomIn_Map = createButton(mapUILayer, MAP_BTN_ZOOM_IN_KEY);
        btnZoomOut_Map = createButton(mapUILayer, MAP_BTN_ZOOM_OUT_KEY);

        mapUiTable = new Table();
        mapUiTable.add(btnZoomIn_Map).right();
        mapUiTable.add(btnZoomOut_Map).right();
        mapUILayer.addActorToTop(mapUiTable);
    }

    /**
     * Map buttons take their look from a sprite key used as the background and have no text.
     */
    private H5EButton createButton(H5ELayer uiLayer, String spriteTypeKey) {
        return ButtonBuilder.inLayer(uiLayer)
                .withBackground(spriteTypeKey)
                .build();
    }

    public void changeToolbarButtonScale(float desiredScale) {
        // Cells keep their sizes, so the old cells are dropped and the same buttons are added
        // again at the new size. For example, a scale of 1.5 gives 49.5 by 49.5.
        clearChildren();

        add(btnZoomIn_Normal).size(desiredScale * TOOLBAR_BUTTON_WIDTH, desiredScale * TOOLBAR_BUTTON_HEIGHT).left().top();
        add(btnZoomOut_Normal).size(desiredScale * TOOLBAR_BUTTON_WIDTH, desiredScale * TOOLBAR_BUTTON_HEIGHT).left().top();
    }

    public void updatePosition(int x, int viewportHeight) {
        // Offsets the table by half its preferred width and height, then 2 more units down from
        // the top. For example, with a preferred size of 66 by 33, x of 10 and a viewport height
        // of 600, the position is (43, 581.5).
        mapUiTable.setPosition(x + mapUiTable.getPrefWidth() / 2, viewportHeight - mapUiTable.getPrefHeight() / 2 - 2);
    }
}
