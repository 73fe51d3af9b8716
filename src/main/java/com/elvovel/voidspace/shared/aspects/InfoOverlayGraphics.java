/*
 * Draws an overlay around a game object's sprite: a translucent selector ring, a name bar with a
 * label, and up to four progress meters for hull, shield, energy and heat. initialize collects the
 * optional aspects and then calls onSpriteLoaded. That method waits until the sprite component
 * exists, builds the scene2d groups once, and subscribes to monitors whose callbacks both notify
 * the gauge service and push values into the meters. updateVisibility shows the overlay only while
 * the object has no parent link and its sprite is visible. On each graphics update, update moves
 * both containers onto the sprite's origin and counter-rotates them against the engine rotation.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ELiteContainer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.MonitorSubscription;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.services.GaugeService;
import com.elvovel.voidspace.shared.services.VSUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InfoOverlayGraphics extends UPAspectGraphicComponent<InfoOverlayAspect> {

	public static final String VESSEL_SELECTOR_BOTTOM_KEY = "images/GUI/im/vessel-selector-bottom.png";
	public static final String NAMEBAR_SELECTOR_KEY = "images/GUI/im/namebar-selector.png";

	public static final String SHIELD_BAR_STYLE = "shield-bar";
	public static final String ENERGY_BAR_STYLE = "energy-bar";
	public static final String HEALTH_BAR_STYLE = "health-bar";
	public static final String HEAT_BAR_STYLE = "heat-bar";

	/**
	 * Resolved in initialize; every meter update method calls into it before touching its own
	 * meter.
	 */
	private ServiceProvider<GaugeService> SERVICE_GaugeService;

	private H5ELayer layer;
	private ControllableAspect controllable;
	/**
	 * Health of the local character's parent object, or of the character itself when it has no
	 * parent; it is set only when this simulator simulates the local character and stays null
	 * otherwise.
	 */
	private DamageableAspect characterDamageable;
	private UPPhysicalCoreAspect physical;
	private DamageableAspect damageable;
	private EnergyHubAspect energyHub;
	private HeatHubAspect heatHub;
	private EnergyShieldSlotAspect energyShieldSlot;
	private SelectableAspect selectable;
	private Meter hullMeter;
	private Meter shieldMeter;
	private Meter energyMeter;
	private Meter heatMeter;
	private H5ESprite targetSprite;
	private H5ESprite selectorBottomSprite;
	private Group bottomContainer;
	private Group topContainer;
	private H5ESprite nameBarSprite;
	/**
	 * charName and charStatus are rebuilt by updateController; charStatus carries colour markup
	 * and is prefixed to the name by updateName.
	 */
	private String charName = null;
	private String charStatus = null;
	private String infoName = null;
	private H5ELabel nameLabel;
	/**
	 * The show flags record which overlay parts have data to display; the actual visibility of
	 * each part is its flag combined with isVisible().
	 */
	private boolean showSelectorBottom = false;
	private boolean showName = false;
	private boolean showHullMeter = false;
	private boolean showShieldMeter = false;
	private boolean showEnergyMeter = false;
	private boolean showHeatMeter = false;
	private boolean selected = false;
	private boolean graphicsInitialized = false;
	/**
	 * Holds the subscriptions to each shield's storage load so they can be dropped whenever the
	 * slot's item list changes.
	 */
	private final Set<MonitorSubscription> energyShieldSubscriptions = new LinkedHashSet<>();
	/**
	 * Kept in a field so that destroy unsubscribes the same instance that onSpriteLoaded
	 * subscribed to the graphics update hook.
	 */
	private final Callable0Args updateCallable = this::update;

	@Override
	protected void initialize(InfoOverlayAspect aspect) {
		// Only the physical aspect is required; the other aspects may be null, and each is
		// null-checked before use.
		this.physical = Dev.checkNotNull(getAspect(UPPhysicalCoreAspect.class));
		this.controllable = getAspect(ControllableAspect.class);
		this.selectable = getAspect(SelectableAspect.class);
		this.damageable = getAspect(DamageableAspect.class);
		this.energyHub = getAspect(EnergyHubAspect.class);
		this.heatHub = getAspect(HeatHubAspect.class);
		this.energyShieldSlot = getAspect(EnergyShieldSlotAspect.class);
		this.infoName = getCoreAspect().getInfoName();

		SERVICE_GaugeService = ServiceProvider.forAspect(getCoreAspect(), GaugeService.class);

		// The nested read-only contexts resolve the vessel the local character sits in, falling
		// back to the character when no parent exists.
		if (isSimulating(simulator().getLocalCharacter())) {
			characterDamageable = inReturningReadOnlyContext(simulator().getLocalCharacter(), charObject -> {
				UPObjectReference parentRef = charObject.getCoreAspect().getParentObject();
				if (parentRef != null) {
					return inReturningReadOnlyContext(parentRef, parent -> parent.getAspect(DamageableAspect.class));
				}
				return charObject.getAspect(DamageableAspect.class);
			});
		}

		//MUST BE LAST
		onSpriteLoaded();
	}

	/**
	 * When the sprite component is not created yet, this registers itself to run again on creation
	 * and returns, so all later steps assume targetSprite is set.
	 */
	private void onSpriteLoaded() {
		GraphicComponentDefinition<SpriteGraphicComponent> spriteCompDef = getAspect(SpriteAspect.class).GRAPHIC_Sprite;
		SpriteGraphicComponent spriteComp = getComponent(spriteCompDef);
		if (spriteComp == null) {
			subscribeOnComponentCreation(spriteCompDef, this::onSpriteLoaded);
			return;
		}

		targetSprite = Dev.checkNotNull(spriteComp.getSprite());

		//setup graphics
		if (selectorBottomSprite == null) {
			// selectorBottomSprite is assigned inside createGraphics, so this runs only on the
			// first successful pass.
			createGraphics();
		}

		// This method is re-entered from the sprite's reinitialize hook and from component
		// creation. On a reinitialize run the subscriptions below are already in place, so only the
		// new sprite's visibility is applied.
		if (alreadySubscribed(spriteComp.HOOK_SpriteReinitialized)) {
			updateVisibility();
			return;
		}

		//setup subscriptions
		subscribeAndCall(spriteComp.HOOK_SpriteUpdated, this::onSpriteUpdated);
		subscribe(spriteComp.HOOK_SpriteReinitialized, this::onSpriteLoaded);
		subscribeAndCall(physical.LINK_Parent.getMonitor(), this::onParentLinkUpdated);
		// The graphics update hook is subscribed through Hooks directly rather than through the
		// component, so destroy removes it explicitly.
		Hooks.subscribeAndCall(simulator().HOOK_GraphicsUpdate, updateCallable);

		if (controllable != null) {
			subscribeAndCall(controllable.LINK_Controller.getMonitor(), this::onControllerLinkUpdated);
		}
		if (selectable != null) {
			// Starts the object unselected, which also gives the name label its first text.
			updateSelectedState(false);
		}

		if (damageable != null) {
			// showHullMeter is set only here, so the hull meter appears only for objects with a
			// DamageableAspect.
			showHullMeter = true;
			hullMeter.setVisible(isVisible());
			subscribeAndCall(damageable.MONITOR_Health, this::updateHullMeter);
		}
		if (characterDamageable != null) {
			subscribeAndCall(characterDamageable.MONITOR_Health, this::updateCharacterMeter);
		}
		if (energyHub != null) {
			subscribeAndCall(energyHub.MONITOR_StoredEnergy, this::updateEnergyStorages);
		}
		if (energyShieldSlot != null) {
			subscribeAndCall(energyShieldSlot.MONITOR_Items, this::updateEnergyShields);
		}
		if (heatHub != null) {
			subscribeAndCall(heatHub.MONITOR_LastUpdateBalance, this::updateHeatStorage);
		}

		// Applied last so that the show flags set by the callbacks above are taken into account.
		updateVisibility();
	}

	@Override
	protected void destroy() {
		super.destroy();
		Hooks.unsubscribe(simulator().HOOK_GraphicsUpdate, updateCallable);
	}

	private void onSpriteUpdated() {
		updateVisibility();
	}

	private void onParentLinkUpdated() {
		updateVisibility();
	}

	private void onControllerLinkUpdated() {
		updateController();
		updateName();
	}

	public void updateSelectedState(boolean selected) {
		this.selected = selected;
		updateName();
	}

	/**
	 * A docked object, whose parent link is connected, is hidden along with every part of its
	 * overlay, even when its sprite is visible.
	 */
	private void updateVisibility() {
		boolean connected = this.physical.LINK_Parent.isConnected();
		boolean topLevelObject = !connected;
		boolean targetIsVisible = targetSprite.isVisible();
		setVisible(topLevelObject && targetIsVisible);

		// A meter at its maximum is hidden. For example, hull at 100 of 100 hides the hull meter,
		// while 80 of 100 shows it if the overlay is visible and showHullMeter is set. Meters
		// start at 100 of 100, so they stay hidden until a value drops.
		boolean barIsNotFull = false;
		if (hullMeter.progressBar.getValue() < hullMeter.progressBar.getMaxValue()) barIsNotFull = true;
		if (barIsNotFull)
			hullMeter.setVisible(isVisible() && showHullMeter);
		else
			hullMeter.setVisible(false);

		barIsNotFull = false;
		if (energyMeter.progressBar.getValue() < energyMeter.progressBar.getMaxValue()) barIsNotFull = true;
		if (barIsNotFull)
			energyMeter.setVisible(isVisible() && showEnergyMeter);
		else
			energyMeter.setVisible(false);

		barIsNotFull = false;
		if (shieldMeter.progressBar.getValue() < shieldMeter.progressBar.getMaxValue()) barIsNotFull = true;
		if (barIsNotFull)
			shieldMeter.setVisible(isVisible() && showShieldMeter);
		else
			shieldMeter.setVisible(false);

		barIsNotFull = false;
		if (heatMeter.progressBar.getValue() < heatMeter.progressBar.getMaxValue()) barIsNotFull = true;
		if (barIsNotFull)
			heatMeter.setVisible(isVisible() && showHeatMeter);
		else
			heatMeter.setVisible(false);

		selectorBottomSprite.setVisible(isVisible() && showSelectorBottom);

	}

	private void updateEnergyStorages() {
		if (energyHub == null) {
			showEnergyMeter = false;
		} else {
			showEnergyMeter = true;
			updateEnergyMeter();
		}
		// Unlike updateVisibility, this applies no full-bar check, so a full energy meter can show
		// until the next updateVisibility call.
		energyMeter.setVisible(isVisible() && showEnergyMeter);
	}

	private void updateHeatStorage() {
		if (heatHub == null) {
			showHeatMeter = false;
		} else {
			showHeatMeter = true;
			updateHeatMeter();
		}
		heatMeter.setVisible(isVisible() && showHeatMeter);
	}

	private void updateEnergyShields() {
		if (energyShieldSlot == null) return;
		// Old subscriptions are dropped first so that removed shields stop triggering updates and
		// repeated item changes do not stack duplicate listeners.
		for (MonitorSubscription energyShieldSubscription : energyShieldSubscriptions) unsubscribe(energyShieldSubscription);
		energyShieldSubscriptions.clear();
		List<UPAspectReference<EnergyShieldAspect>> energyShields = energyShieldSlot.getItemList();
		if (energyShields.isEmpty()) {
			showShieldMeter = false;
		} else {
			showShieldMeter = true;
			for (UPAspectReference<EnergyShieldAspect> energyShield : energyShields) {
				// Each shield's own storage is watched for load changes, but the meter itself
				// shows the slot's combined current and maximum load.
				UPAspectReference<IndependentEnergyStorageAspect> energyStorage = getAspect(energyShield, IndependentEnergyStorageAspect.class);
				inReadOnlyContext(energyStorage, _energyStorage -> energyShieldSubscriptions.add(subscribe(_energyStorage.MONITOR_CurrentLoad, this::updateShieldMeter)));
			}
			updateShieldMeter();
		}
		shieldMeter.setVisible(isVisible() && showShieldMeter);
	}

	private void updateHullMeter() {
		// The gauge service is notified even when the hull meter is not shown.
		SERVICE_GaugeService.get().onShipHealthUpdate(aspect().getObject());

		if (showHullMeter) {
			hullMeter.update(damageable.getHealth(), damageable.getMaxHealth());
		}
	}

	private void updateCharacterMeter(){
		SERVICE_GaugeService.get().onCharacterHealthUpdate(aspect().getObject());
	}

	private void updateShieldMeter() {
		SERVICE_GaugeService.get().onShieldUpdate(aspect().getObject());

		if (showShieldMeter) {
			float totalCurrentLoad = energyShieldSlot.getCurrentLoad();
			float totalMaximumLoad = energyShieldSlot.getMaximumLoad();
			shieldMeter.update(totalCurrentLoad, totalMaximumLoad);
		}
	}

	private void updateEnergyMeter() {
		SERVICE_GaugeService.get().onEnergyUpdate(aspect().getObject());

		if (showEnergyMeter) {
			energyMeter.update(energyHub.getStoredEnergy(), energyHub.getEnergyStorageCapacity());
		}
	}

	private void updateHeatMeter(){
		SERVICE_GaugeService.get().onHeatHubUpdate(aspect().getObject());

		if (showHeatMeter){
			// The heat meter compares the last update balance with the available thermal storage
			// instead of a stored amount with a capacity.
			heatMeter.update(heatHub.getLastUpdateBalance(), heatHub.getAvailableThermalStorage());
		}
	}

	private void updateController() {
		// Cleared up front so that a missing controller or a controller without a character ends
		// with no name and no status.
		charName = null;
		charStatus = null;

		if (controllable != null) {
			LinkReference<ControllerAspect> controller = controllable.getController();
			if (controller != null) {
				if (controller.aspectReference != null) {
					String fullName;
					UPAspectReference<CharacterAspect> character = getAspect(controller.aspectReference, CharacterAspect.class);
					// Without a character the selector is hidden, with charName already cleared.
					if (character == null) {
						showSelectorBottom = false;
						updateVisibility();
						return;
					}
					try (CharacterAspect _character = enterReadOnlyContext(character)) {
						fullName = VSUtils.get(this).getCleanCharName(_character);
						charName = fullName;
						// Death takes precedence over unconsciousness; a conscious living
						// character gets no status, so charStatus stays null.
						if (_character.isDead()) {
							charStatus = "[#FF0000](Dead)[]";
						} else if (!_character.isConscious()) {
							charStatus = "[#FFFF00](Unconscious)[]";
						}
					}
				}
			}
		}

		// The selector ring is shown only when a character name was found.
		showSelectorBottom = Strings.isNotEmpty(charName);
		updateVisibility();
	}

	private void updateName() {
		// A controlling character's name wins. Otherwise the info name is shown only while the
		// object is selected; for example, an unselected ship without a pilot shows an empty,
		// hidden label.
		if (Strings.isNotEmpty(charName)) {
			if (charStatus != null) {
				nameLabel.setText(charStatus + " " + charName);
			} else {
				nameLabel.setText(charName);
			}
			showName = true;
		} else {
			if (Strings.isNotEmpty(infoName) && selected) {
				nameLabel.setText(infoName);
				showName = true;
			} else {
				nameLabel.setText("");
				showName = false;
			}
		}
		// While the overlay is hidden, the name parts keep their current visibility.
		if (isVisible()) {
			nameBarSprite.setVisible(showName);
			nameLabel.setVisible(showName);
		}
	}

	private void update() {
		// The anchor point is the sprite's position plus its origin; each container is then
		// shifted by its own origin so that its centre lands on that point.
		float targetX = targetSprite.getX() + targetSprite.getOriginX();
		float targetY = targetSprite.getY() + targetSprite.getOriginY();
		bottomContainer.setX(targetX - bottomContainer.getOriginX());
		bottomContainer.setY(targetY - bottomContainer.getOriginY());
		selectorBottomSprite.setZ(-4);

		// Rotating by the negated engine rotation cancels the view rotation, so the ring and
		// meters keep a fixed on-screen orientation.
		selectorBottomSprite.setRotation(-layer.getEngine().getRotation());

		topContainer.setX(targetX - topContainer.getOriginX());
		topContainer.setY(targetY - topContainer.getOriginY());
		topContainer.setRotation(-layer.getEngine().getRotation());
	}

	private void createGraphics() {
		if (graphicsInitialized) {
			return;
		}

		// This cast assumes the simulator's graphics engine is a VoidspaceGraphicsEngine.
		VoidspaceGraphicsEngine engine = (VoidspaceGraphicsEngine) simulator().getGraphicsEngine();
		layer = engine.getGameLayer();

		bottomContainer = createContainer(GameLayer.Level.SELECTOR_BOTTOM);
		topContainer = createContainer(GameLayer.Level.HP);

		selectorBottomSprite = new H5ESprite(layer, VESSEL_SELECTOR_BOTTOM_KEY);
		// With this origin, the selector's pivot is placed at the centre of its 100 by 100
		// container by the two setX and setY calls below.
		selectorBottomSprite.setOrigin(150.5f, 144);
		selectorBottomSprite.setScale(0.6f);
		selectorBottomSprite.setColor(1, 1, 1, 0.3f);
		selectorBottomSprite.setVisible(false);
		bottomContainer.addActor(selectorBottomSprite);

		selectorBottomSprite.setX(bottomContainer.getWidth() / 2f - selectorBottomSprite.getOriginX());
		selectorBottomSprite.setY(bottomContainer.getHeight() / 2f - selectorBottomSprite.getOriginY());

		// Offsets are measured from the selector origin, and the last argument is the meter's
		// rotation in degrees: hull and shield sit on opposite sides on the y axis, energy sits on
		// the x axis, and heat sits on a diagonal.
		hullMeter = new Meter(0, -62, HEALTH_BAR_STYLE, 180);
		shieldMeter = new Meter(0, 62, SHIELD_BAR_STYLE, 0);
		energyMeter = new Meter(62, 0, ENERGY_BAR_STYLE, -90);
		heatMeter = new Meter(-44, 44, HEAT_BAR_STYLE, 45);

		nameBarSprite = new H5ESprite(layer, NAMEBAR_SELECTOR_KEY);
		nameBarSprite.setColor(1, 1, 1, 0.3f);
		// The name bar and the label are also positioned relative to the selector origin, so they
		// follow the ring when the top container moves.
		nameBarSprite.setX(selectorBottomSprite.getX() + selectorBottomSprite.getOriginX() + 3);
		nameBarSprite.setY(selectorBottomSprite.getY() + selectorBottomSprite.getOriginY() + 20);
		nameBarSprite.setVisible(false);
		topContainer.addActor(nameBarSprite);

		nameLabel = new H5ELabel(layer);
		nameLabel.setX(selectorBottomSprite.getX() + selectorBottomSprite.getOriginX() + 88);
		nameLabel.setY(selectorBottomSprite.getY() + selectorBottomSprite.getOriginY() + 165);
		nameLabel.setColor(Color.valueOf("#FFFFFF"));
		nameLabel.setFontScale(1.2f);
		nameLabel.setVisible(false);
		topContainer.addActor(nameLabel);

		graphicsInitialized = true;
	}

	/**
	 * Each container is registered with the component, added at the layer index given by the
	 * level's ordinal, made non-touchable and transformable, sized 100 by 100 with a centred
	 * origin, and starts hidden.
	 */
	private Group createContainer(GameLayer.Level level) {
		final Group container = registerElement(new H5ELiteContainer(layer));
		layer.addActorToTop(container, level.ordinal());
		container.setTouchable(Touchable.disabled);
		container.setTransform(true);
		container.setWidth(100);
		container.setHeight(100);
		container.setOrigin(Align.center);
		container.setVisible(false);
		return container;
	}

	/**
	 * A progress bar wrapped in a rotatable container inside topContainer. It must be constructed
	 * after selectorBottomSprite and topContainer exist, because the constructor reads both.
	 */
	private class Meter {
		private final Container<ProgressBar> container;
		private final ProgressBar progressBar;
		private float lastFactor = 1;

		Meter(int offsetX, int offsetY, final String styleName, int rotation) {
			// The preferred size comes from the style background's minimum size, and drawing
			// resets the batch to the default blending mode first.
			progressBar = new ProgressBar(0f, 100f, 1f, false, layer.getEngine().getSkin(), styleName) {
				@Override
				public float getPrefWidth() {
					return getStyle().background.getMinWidth();
				}

				@Override
				public float getPrefHeight() {
					return getStyle().background.getMinHeight();
				}

				@Override
				public void draw(Batch batch, float parentAlpha) {
					BlendingMode.DEFAULT.ifNotEqualsAssignTo(batch);
					super.draw(batch, parentAlpha);
				}
			};

			// Starting at 100 of 100 matches lastFactor of 1, so the first update with a full
			// value does nothing.
			progressBar.setValue(100f);

			container = new Container<>(this.progressBar);
			container.setTransform(true);
			container.setWidth(progressBar.getWidth());
			container.setHeight(progressBar.getHeight());
			container.setOrigin(Align.center);
			container.setRotation(rotation);
			container.setVisible(false);
			topContainer.addActor(container);

			// place the meter relative to the selector's origin
			container.setX(selectorBottomSprite.getX() + selectorBottomSprite.getOriginX() + offsetX - container.getOriginX());
			container.setY(selectorBottomSprite.getY() + selectorBottomSprite.getOriginY() + offsetY - container.getOriginY());
		}

		void update(float level, float maxLevel) {
			// The fill ratio is capped to between 0 and 1. For example, 75 of 150 gives 0.5; a
			// later 100 of 200 also gives 0.5 and is skipped, leaving the old range in place.
			float factor = UPMath.cap(level / maxLevel, 0, 1);
			if (factor == lastFactor) {
				return;
			}
			progressBar.setRange(0, maxLevel);
			progressBar.setValue(level);
			lastFactor = factor;
		}

		void setVisible(boolean visible) {
			container.setVisible(visible);
		}

	}
}
