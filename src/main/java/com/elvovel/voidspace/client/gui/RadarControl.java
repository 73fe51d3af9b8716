/*
 * Holds the MAP toolbar button on the UI layer and a second map toggle button on the map UI layer;
 * both call toggleMap, which switches the game zoom between a remembered normal level and a
 * remembered map level. Whether the map is active is read from the visibility of the map button's
 * layer. showRadar and hideRadar switch this container's visibility, and two layout methods re-add
 * the toolbar button either at a scaled size or padded to fill.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.map.MapUILayer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

/**
 * This is a manager control for the "radar" display and the map toggle buttons.
 */
public class RadarControl extends H5EContainer {

	public static final String EXPAND_ARROWS_KEY = "images/GUI/blue/expand-arrows.png";
	public static final String MAP_BUTTON_KEY = "images/GUI/blue/map-button.png";
	public static final String MAP_MAP_BUTTON_KEY = "images/map-indicators/map-map-button-2.png";

	/**
	 * Base toolbar button size, multiplied in changeToolbarButtonScale: scale 0.5 gives 35 by
	 * 16.5.
	 */
	private static final int TOOLBAR_BUTTON_HEIGHT = 33;
	private static final int TOOLBAR_BUTTON_WIDTH = 70;

	/**
	 * Zoom levels saved on each switch so each mode returns where the player left it: from zoom 1,
	 * toggling saves normalZoom 1 and zooms to 10; zooming to 12 on the map and toggling back
	 * saves mapZoom 12 and zooms to 1.
	 */
	private float mapZoom = 10.0f;
	private float normalZoom = 1f;

	protected final float radarOffsetX = -10;
	protected final float radarOffsetY = -10;
	private final int hideDx = 185;

	private boolean hidden = false;
	private boolean manualHide = false;

	private final GameClient gameClient;
	private final VoidspaceSimulator simulator;

	private final H5EButton btnToggleMap;
	private final H5EButton btnMapToggleMap;

	public RadarControl(GameClient gameClient) {
		super(gameClient.getGraphicsEngine().getUILayer());

		final UILayer uiLayer = gameClient.getGraphicsEngine().getUILayer();

		this.setStage(uiLayer);
		this.gameClient = gameClient;
		this.simulator = gameClient.getSimulator();

		this.btnToggleMap = ButtonBuilder.inLayer(uiLayer)
				.withStyle("top-graphic-button")
				.withText("MAP")
				.build();

		reAddButton();

		this.btnToggleMap.addButtonListener(this::toggleMap);

		final MapUILayer mapUILayer = gameClient.getGraphicsEngine().getMapUILayer();
		this.btnMapToggleMap = ButtonBuilder.inLayer(mapUILayer)
				.withBackground(MAP_MAP_BUTTON_KEY)
				.withButtonListener(this::toggleMap)
				.build();

		mapUILayer.addActorToTop(btnMapToggleMap);
	}

	public void enableMap() {
		// Does nothing when the map is already active, so normalZoom is not overwritten with the
		// map zoom.
		if (btnMapToggleMap.getLayer().isVisible()) {
			return;
		}

		normalZoom = this.gameClient.getGraphicsEngine().getGameZoom();
		this.gameClient.getGameControls().zoomTo(mapZoom);
	}

	public void toggleMap() {
		if (btnMapToggleMap.getLayer().isVisible()) {
			mapZoom = this.gameClient.getGraphicsEngine().getGameZoom();
			this.gameClient.getGameControls().zoomTo(normalZoom);
		} else {
			normalZoom = this.gameClient.getGraphicsEngine().getGameZoom();
			this.gameClient.getGameControls().zoomTo(mapZoom);
		}
	}

	public void doShowHide() {
		manualHide = true;
		if (!hidden) {
			hideRadar();
		} else {
			showRadar();
		}
	}

	public void showRadar() {
		// These guards make repeated show or hide calls no-ops, so the hierarchy is invalidated
		// only on a real change.
		if (!hidden) {
			return;
		}

		hidden = false;
		setVisible(true);
		invalidateHierarchy();
	}

	public void hideRadar() {
		if (hidden) {
			return;
		}

		hidden = true;
		setVisible(false);
		invalidateHierarchy();
	}

	public void changeToolbarButtonScale(final float scale) {
		this.clearChildren();
		add(btnToggleMap).size(TOOLBAR_BUTTON_WIDTH * scale, TOOLBAR_BUTTON_HEIGHT * scale).left().top();
	}

	public void updatePosition(int height) {
		// Places the map button 2 px from the left and 2 px in from the height edge.
		this.btnMapToggleMap.setPosition(2, height - btnMapToggleMap.getHeight() - 2);
	}

	public void reAddButton() {
		// Clears first so the button is never added twice; whichever of this and
		// changeToolbarButtonScale ran last sets the layout.
		this.clearChildren();
		add(btnToggleMap).grow().pad(2, 4, 7, 15);
	}
}
