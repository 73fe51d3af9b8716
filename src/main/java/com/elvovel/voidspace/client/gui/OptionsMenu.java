/*
 * Builds the OPTIONS tab button and the centred game menu window it opens, whose body is a stack
 * of Submenu containers of which only one is shown at a time. Clicking the tab calls toggleMenu,
 * which opens the window on the main submenu or closes it. Opening and closing the window pause
 * and resume the game simulation through handlers registered on the window. updatePosition pins
 * the tab to a corner of the viewport and recentres the window, and changeActorScale resizes the
 * tab.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EStack;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EDropDown;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.ClientActions;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

import java.util.LinkedList;
import java.util.List;

public class OptionsMenu extends H5EContainer {

	/**
	 * Base size of the tab; changeActorScale multiplies both values but caps the width at this
	 * default.
	 */
	private static final int DEFAULT_HEIGHT = 42;
	private static final int DEFAULT_WIDTH = 100;
	/**
	 * Every submenu created by addSubmenu, walked by Submenu.open to hide all but the one being
	 * shown.
	 */
	private final List<Submenu> submenus = new LinkedList<>();

	private final H5EButton btnOptions;
	private final GCSimpleWindow window;
	private final H5EStack stack;
	private final GCSettingsDialog settingsMenu;
	private final Submenu mainSubmenu;
	/**
	 * Last scale given to changeActorScale, read only by getActorScale.
	 */
	private float actorScale = 1;
	private final UILayer windowLayer;

	public OptionsMenu(GameClient gameClient) {
		// Uses the UI overlay layer as the tab's own layer, the same layer the window is built in.
		this(gameClient, gameClient.getGraphicsEngine().getUiOverlayLayer());
	}

	public OptionsMenu(final GameClient gameClient, final H5ELayer layer) {
		super(layer);
		final ClientActions clientActions = gameClient.getClientActions();
		final VoidspaceGraphicsEngine engine = gameClient.getGraphicsEngine();

		windowLayer = engine.getUiOverlayLayer();

		final HelpScreen helpScreen = new HelpScreen(gameClient.getGraphicsEngine().getUiOverlayLayer(),gameClient);

		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setBackground("top-graphic-right-corner");

		btnOptions = ButtonBuilder.inLayer(windowLayer)
				.withStyle("top-graphic-button")
				.withText("OPTIONS")
				.build();

		// The same padding is reapplied by changeActorScale after it clears the children.
		add(btnOptions).grow().pad(2, 15, 7, 4);

		btnOptions.addButtonListener(this::toggleMenu);

		// Window stuff
		window = new GCSimpleWindow(windowLayer, "options-window", "GAME MENU", 200, 460, false, "ui2-window");
		window.positionProportionally(0.5f, 0.5f);
		window.defaults().center();
		window.enableNavigation();
		window.getNavigation().setActiveState(true);

		// Holds each submenu's container on top of one another; the visibility set by Submenu.open
		// decides which one shows.
		stack = new H5EStack();
		window.add(stack).grow();

		settingsMenu = new GCSettingsDialog(windowLayer, gameClient);

		mainSubmenu = addSubmenu("GAME MENU");
		mainSubmenu.addButton("Refresh", () -> {
			clientActions.refresh();
			// Closing here fires onClose, so the simulation resumes after a refresh.
			window.close();
		});
		mainSubmenu.addButton("Settings", this::openSettings);
		mainSubmenu.addButton("Help", helpScreen::open);

		// Character switching is offered only outside single-player.
		if (!gameClient.isSinglePlayer()) {
			mainSubmenu.addButton("Switch character", clientActions::switchCharacter);
		}
		mainSubmenu.addButton("Leave Game", clientActions::logout);

		// Starts a new row so the return button sits below the stack rather than beside it.
		window.row();
		H5EButton resumeBtn = ButtonBuilder.inLayer(windowLayer)
				.withDefaultStyle()
				.withText("Return to Game")
				.build();
		resumeBtn.addButtonListener(this::closeMenu);
		window.add(resumeBtn).bottom().center().pad(5);

		// These handlers stay registered for the window's lifetime, so opening pauses and closing
		// through closeMenu or Refresh resumes.
		window.onOpen.registerHandler(gameClient::pauseSimulation);
		window.onClose.registerHandler(gameClient::resumeSimulation);
	}

	private Submenu addSubmenu(String title) {
		Submenu submenu = new Submenu(title);
		submenus.add(submenu);
		return submenu;
	}

	private boolean isMenuOpen() {
		return window.isOpen();
	}

	public void toggleMenu() {
		if (isMenuOpen()) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void openMenu() {
		this.window.open();
		// Recentres after opening, as updatePosition also does, so the window stays centred in the
		// viewport.
		this.window.positionProportionally(0.5f, 0.5f);
		// Resets the view to the main submenu, hiding any other submenu left visible.
		mainSubmenu.open();
	}

	private void closeMenu() {
		window.close();
	}

	private void openSettings() {
		settingsMenu.open();
	}

	/**
	 * Anchors the tab to the viewport corner: with width 1280 and a tab 100 wide, x is 1181, so
	 * the tab overlaps the right edge by one pixel; with height 720 and a tab 42 high, y is 678.
	 */
	public void updatePosition(int width, int height) {
		this.setX(width - getWidth() + 1);
		this.setY(height - getHeight());
		this.window.positionProportionally(0.5f, 0.5f);
	}

	public void changeActorScale(final float scale) {
		actorScale = scale;
		// Width grows only up to its default while height scales freely: scale 1.5 gives 100 by
		// 63, scale 0.5 gives 50 by 21.
		this.setSize(UPMath.min(scale * DEFAULT_WIDTH, DEFAULT_WIDTH), DEFAULT_HEIGHT * scale);
		// Clearing and re-adding the button makes its cell lay out again at the new size; skipping
		// the add would leave the tab empty.
		this.clearChildren();
		add(btnOptions).grow().pad(2, 15, 7, 4);
	}

	public float getActorScale() {
		return this.actorScale;
	}

	/**
	 * One titled page of the menu; its container is added to the stack when it is constructed.
	 */
	private class Submenu {

		private final String title;
		private final H5EContainer container;

		Submenu(String title) {
			this.title = title;
			this.container = new H5EContainer(windowLayer);
			this.container.top();
			stack.add(this.container);
		}

		/**
		 * Each add method starts a new row, so controls stack vertically and stretch to the
		 * container's width; a null callback leaves the control without a listener.
		 */
		H5EButton addButton(String text, Callable0Args callable) {
			container.row();
			H5EButton btn = ButtonBuilder.inLayer(windowLayer)
					.withDefaultStyle()
					.withText(text)
					.build();
			container.add(btn).growX();
			if (callable != null) {
				btn.addButtonListener(callable);
			}
			return btn;
		}

		H5EDropDown addDropDown(List<String> options, Callable1Args<String> callable) {
			this.container.row();
			H5EDropDown dropDown = new H5EDropDown(options, windowLayer);
			this.container.add(dropDown).growX();
			if (callable != null) {
				dropDown.addDropDownTextHandler(callable);
			}
			return dropDown;
		}

		H5ELabel addLabel(String text) {
			this.container.row();
			H5ELabel label = new H5ELabel(windowLayer);
			label.setText(text);
			this.container.add(label).growX();
			return label;
		}

		void close() {
			container.setVisible(false);
		}

		/**
		 * Hides every other submenu before showing this one and putting its title on the window.
		 */
		void open() {
			for (Submenu submenu : submenus) {
				if (submenu != this) {
					submenu.close();
				}
			}
			container.setVisible(true);
			window.setTitle(title);
		}

	}

}
