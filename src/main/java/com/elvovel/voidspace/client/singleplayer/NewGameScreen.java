/*
 * Builds a window of checkable option buttons for field size, start resources, world resources and
 * enemy count, plus an attack-wave toggle, and turns the chosen options into a GameConfig and an
 * InstanceConfig. The constructor lays out the grid and pre-checks one default per row.
 * doBtnStartGame reads the checked buttons and maps each choice to fixed numbers, letting non-null
 * developer values from ClientConfiguration replace some of them. It then loads both configs,
 * closes the window and fires onAccept with a NewGameSettings. forceAccept runs that same path
 * without the window ever opening, so the constructor's defaults decide the result.
 */
package com.elvovel.voidspace.client.singleplayer;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.GenericEvent;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.GameConfig;
import com.elvovel.voidspace.shared.InstanceConfig;

public class NewGameScreen {

	private static final Logger log = Logger.getLogger(NewGameScreen.class);

	/**
	 * Written as "buildFactor" into every GameConfig produced here, whatever options are chosen.
	 */
	public static final int BUILD_FACTOR = 5;

	private final GCWindow window;
	
	/**
	 * Held so doBtnStartGame can query the developer overrides each time a game is accepted, not
	 * only once at construction.
	 */
	private final ClientConfiguration clientConfig;

	private final H5EButton buttonFieldSmall;

	private final H5EButton buttonFieldMedium;

	private final H5EButton buttonFieldLarge;

	private final H5EButton buttonStartResourcesNone;

	private final H5EButton buttonStartResourcesFew;

	private final H5EButton buttonStartResourcesSome;

	private final H5EButton buttonStartResourcesLots;

	private final H5EButton buttonWorldResourcesNone;

	private final H5EButton buttonWorldResourcesFew;

	private final H5EButton buttonWorldResourcesSome;

	private final H5EButton buttonWorldResourcesLots;

	private final H5EButton buttonEnemies0;

	private final H5EButton buttonEnemies1;

	private final H5EButton buttonEnemies2;

	private final H5EButton buttonEnemies3;

	/**
	 * Checkable but not placed in any ButtonGroup, so it toggles on its own; its state becomes
	 * NewGameSettings.towerDefence.
	 */
	private final H5EButton towerDefence;

	/**
	 * Fired once per accepted game, after the window has been closed.
	 */
	public final GenericEvent.GenericEvent1Args<NewGameSettings> onAccept = new GenericEvent.GenericEvent1Args<>();

	public NewGameScreen(H5ELayer layer, GameClient gameClient) {
		this.window = new GCWindow(layer, 720, 530);
		this.window.setTitle("CONFIGURE GAME SETTINGS");
		this.window.setFullscreenOnMobile(true);
		this.window.disableOptionsButtonInFullscreen(false);

		this.clientConfig = ClientConfiguration.getInstance();

		// The pane spans two columns so it sits above the start button and the attack-wave toggle,
		// which share the next window row.
		H5EScrollablePane pane = this.window.add(new H5EScrollablePane(layer)).grow().colspan(2).getActor();
		pane.setStyle(StyleFactory.INSTANCE.scrollPaneStyleBlueGridOpaque);
		pane.getContent().defaults().top().left().pad(10);

		// GAME FIELD SIZE
		H5ELabel labelField = pane.add(new H5ELabel(layer)).colspan(4).getActor();
		labelField.setText("Gamefield Size:");
		labelField.setX(10);
		labelField.setY(10);
		this.window.setCloseButtonEnabled(false);
		
		pane.getContent().row();
		// The same checkbox style is used for every option button and for the attack-wave toggle.
		ImageTextButton.ImageTextButtonStyle checkable = StyleFactory.INSTANCE.buttonStyleCheckbox;
		// uniform() gives every button cell in the pane the same size, so rows of three and four
		// buttons line up.
		this.buttonFieldSmall = pane.add(new H5EButton("Small", layer, checkable)).growX().uniform().getActor();
		this.buttonFieldMedium = pane.add(new H5EButton("Medium", layer, checkable)).growX().uniform().getActor();
		this.buttonFieldLarge = pane.add(new H5EButton("Large", layer, checkable)).growX().uniform().getActor();

		this.buttonFieldSmall.setChecked(true);
		// With libGDX's ButtonGroup defaults, at most one button in the group stays checked, so
		// clicking one unchecks the others in its row.
		new ButtonGroup<>(this.buttonFieldMedium, this.buttonFieldSmall, this.buttonFieldLarge);

		// START RESOURCES
		pane.getContent().row();
		H5ELabel labelResources = pane.add(new H5ELabel(layer)).colspan(4).getActor();
		labelResources.setText("Start Resources:");
		pane.getContent().row();
		this.buttonStartResourcesNone = pane.add(new H5EButton("None", layer, checkable)).growX().uniform().getActor();
		this.buttonStartResourcesFew = pane.add(new H5EButton("Few", layer, checkable)).growX().uniform().getActor();
		this.buttonStartResourcesSome = pane.add(new H5EButton("Some", layer, checkable)).growX().uniform().getActor();
		this.buttonStartResourcesLots = pane.add(new H5EButton("Lots", layer, checkable)).growX().uniform().getActor();

		// Few is the preset start-resource choice, which maps to 0 ore, 100 hydrogen and 0
		// missiles when accepted unchanged.
		this.buttonStartResourcesFew.setChecked(true);
		new ButtonGroup<>(this.buttonStartResourcesFew, this.buttonStartResourcesSome, this.buttonStartResourcesNone,
				this.buttonStartResourcesLots);

		// WORLD RESOURCES
		pane.getContent().row();
		H5ELabel labelWorldResources = pane.add(new H5ELabel(layer)).colspan(4).getActor();
		labelWorldResources.setText("World Resources:");
		pane.getContent().row();
		this.buttonWorldResourcesNone = pane.add(new H5EButton("None", layer, checkable)).growX().uniform().getActor();
		this.buttonWorldResourcesFew = pane.add(new H5EButton("Few", layer, checkable)).growX().uniform().getActor();
		this.buttonWorldResourcesSome = pane.add(new H5EButton("Some", layer, checkable)).growX().uniform().getActor();
		this.buttonWorldResourcesLots = pane.add(new H5EButton("Lots", layer, checkable)).growX().uniform().getActor();

		// Few is the preset world-resource choice, giving 10 asteroids, 10 clouds, 10 wrecks and 2
		// ships unless developer overrides apply.
		this.buttonWorldResourcesFew.setChecked(true);
		new ButtonGroup<>(this.buttonWorldResourcesSome, this.buttonWorldResourcesNone, this.buttonWorldResourcesFew,
				this.buttonWorldResourcesLots);

		// Enemies
		pane.getContent().row();
		H5ELabel labelEnemies = pane.add(new H5ELabel(layer)).colspan(4).getActor();
		labelEnemies.setText("Enemies:");
		pane.getContent().row();
		this.buttonEnemies0 = pane.add(new H5EButton("0", layer, checkable)).growX().uniform().getActor();
		this.buttonEnemies1 = pane.add(new H5EButton("1", layer, checkable)).growX().uniform().getActor();
		this.buttonEnemies2 = pane.add(new H5EButton("2", layer, checkable)).growX().uniform().getActor();
		this.buttonEnemies3 = pane.add(new H5EButton("3", layer, checkable)).growX().uniform().getActor();

		this.buttonEnemies0.setChecked(true);
		new ButtonGroup<>(this.buttonEnemies2, this.buttonEnemies0, this.buttonEnemies1, this.buttonEnemies3);

		this.window.row();
		// This button only starts the game; the attack-wave button next to it just toggles a flag
		// that is read at accept time.
		H5EButton buttonStartGame = this.window.add(new H5EButton("Enter Test Arena", layer)).padTop(20).getActor();
		this.towerDefence = this.window.add(new H5EButton("Attack Wave Mode", layer, checkable)).padTop(20).getActor();
		buttonStartGame.addButtonListener(this::doBtnStartGame);

		this.window.pack();
		this.window.setOriginCenter();
		this.window.positionProportionally(0.5f,0.5f); 
		// Pressing Enter while the window has focus acts like clicking the start button.
		UPUtils.tieButtonToKey(this.window, Input.Keys.ENTER, buttonStartGame);
	}

	/**
	 * Builds and fires the settings straight from the current button states, which are the
	 * constructor defaults if the window was never shown.
	 */
	public void forceAccept() {
		doBtnStartGame();
	}

	public void open() {
		this.window.open();
		// Keyboard focus on the window is what lets the Enter key tied to the start button in the
		// constructor reach it.
		this.window.getLayer().setKeyboardFocus(this.window);
	}

	public void close() {
		this.window.close();
	}

	private void doBtnStartGame() {
		int gamefieldSize;

		// Constructing a Universe
		GameConfig gameCfg = new GameConfig();
		// The branches test Small, Medium, Large in turn; for example Medium maps to 8000, used
		// for both width and height.
		if (this.buttonFieldSmall.isChecked())
			gamefieldSize = 3500;
		else if (this.buttonFieldMedium.isChecked())
			gamefieldSize = 8000;
		else if (this.buttonFieldLarge.isChecked())
			gamefieldSize = 25000;
		else
			throw new DevException("Unexpected scenario");
		
		Integer devGamefieldSize = this.clientConfig.getDevGameFieldSize();
		// A developer value replaces the chosen size outright, so with an override of 1000 the
		// field is 1000 by 1000 whatever button is checked.
		if (devGamefieldSize != null) {
			log.warn("DEV SETTING: Overriding game field size to " + devGamefieldSize + "x" + devGamefieldSize);
			gamefieldSize = devGamefieldSize;
		}
		
		gameCfg.writeProperty("gamefieldWidth", gamefieldSize);
		gameCfg.writeProperty("gamefieldHeight", gamefieldSize);
		gameCfg.writeProperty("buildFactor", BUILD_FACTOR);

		int startIronOreQty;
		int startHydrogenQty;
		int startMissilesQty;

		// Constructing an instance
		InstanceConfig instCfg = new InstanceConfig();
		// Start resources have no developer override; for example Some yields 100 ore, 100
		// hydrogen and 5 missiles.
		if (this.buttonStartResourcesNone.isChecked()) {
			startIronOreQty = 0;
			startHydrogenQty = 0;
			startMissilesQty = 0;
		} else if (this.buttonStartResourcesFew.isChecked()) {
			startIronOreQty = 0;
			startHydrogenQty = 100;
			startMissilesQty = 0;
		} else if (this.buttonStartResourcesSome.isChecked()) {
			startIronOreQty = 100;
			startHydrogenQty = 100;
			startMissilesQty = 5;
		} else if (this.buttonStartResourcesLots.isChecked()) {
			startIronOreQty = 100;
			startHydrogenQty = 300;
			startMissilesQty = 10;
		} else
			throw new DevException("Unexpected scenario");

		instCfg.writeProperty("startIronOre", startIronOreQty);
		instCfg.writeProperty("startHydrogen", startHydrogenQty);
		instCfg.writeProperty("startMissiles", startMissilesQty);

		int numAsteroids;
		int numClouds;
		int numWrecks;
		int numShips;

		if (this.buttonWorldResourcesNone.isChecked()) {
			numAsteroids = 0;
			numClouds = 0;
			numWrecks = 0;
			numShips = 0;
		} else if (this.buttonWorldResourcesFew.isChecked()) {
			numAsteroids = 10;
			numClouds = 10;
			numWrecks = 10;
			numShips = 2;
		} else if (this.buttonWorldResourcesSome.isChecked()) {
			numAsteroids = 25;
			numClouds = 25;
			numWrecks = 25;
			numShips = 6;
		} else if (this.buttonWorldResourcesLots.isChecked()) {
			numAsteroids = 60;
			numClouds = 60;
			numWrecks = 60;
			numShips = 10;
		} else
			throw new DevException("Unexpected scenario");

		// Each world-resource count is overridden separately, so a developer value for asteroids
		// alone leaves clouds, wrecks and ships at the chosen preset.
		Integer devNumAsteroids = this.clientConfig.getDevNumAsteroids();
		if (devNumAsteroids != null) {
			log.warn("DEV SETTING: Overriding number of asteroids to " + devNumAsteroids);
			numAsteroids = devNumAsteroids;
		}
		Integer devNumClouds = this.clientConfig.getDevNumClouds();
		if (devNumClouds != null) {
			log.warn("DEV SETTING: Overriding number of clouds to " + devNumClouds);
			numClouds = devNumClouds;
		}
		Integer devNumWrecks = this.clientConfig.getDevNumWrecks();
		if (devNumWrecks != null) {
			log.warn("DEV SETTING: Overriding number of wrecks to " + devNumWrecks);
			numWrecks = devNumWrecks;
		}
		Integer devNumShips = this.clientConfig.getDevNumShips();
		if (devNumShips != null) {
			log.warn("DEV SETTING: Overriding number of ships to " + devNumShips);
			numShips = devNumShips;
		}

		instCfg.writeProperty("numRandomAsteroids", numAsteroids);
		instCfg.writeProperty("numRandomClouds", numClouds);
		instCfg.writeProperty("numRandomWrecks", numWrecks);
		instCfg.writeProperty("numRandomShips", numShips);

		int enemies;

		if (this.buttonEnemies0.isChecked()) {
			enemies = 0;
		} else if (this.buttonEnemies1.isChecked()) {
			enemies = 1;
		} else if (this.buttonEnemies2.isChecked()) {
			enemies = 2;
		} else if (this.buttonEnemies3.isChecked()) {
			enemies = 3;
		} else
			throw new DevException("Unexpected scenario");

		// The overridden count is used both for numRandomInfected and for NewGameSettings.enemies,
		// so the two always agree.
		Integer devNumEnemies = this.clientConfig.getDevNumEnemies();
		if (devNumEnemies != null) {
			log.warn("DEV SETTING: Overriding number of enemies to " + devNumEnemies);
			enemies = devNumEnemies;
		}

		instCfg.writeProperty("numRandomInfected", enemies);

		// Loading runs only after every property has been written, so it sees the final values,
		// overrides included.
		gameCfg.loadConfiguration();
		instCfg.loadConfiguration();

		// Pass the data back to the parent application
		this.close();
		NewGameScreen.this.onAccept.fire(new NewGameSettings(gameCfg, instCfg, enemies, this.towerDefence.isChecked()));
	}
}
