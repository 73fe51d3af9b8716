/*
 * Keeps an H5ESprite in step with a SpriteAspect and its physical core aspect, together with an
 * optional error sprite and any number of extra sprites drawn around it. initialize builds the
 * main sprite through setupSprite and subscribes update to every field that affects placement or
 * look, so each change recomputes position, rotation, scale, blending and alpha. Extra sprites
 * come from two sources: the aspect's FIELD_AdditionalSprites map, followed by the list passed to
 * setAdditionalConfigs. A sprite type change tears everything down through resetSprite and
 * rebuilds it. Hooks tell listeners when an update, an animation step or a rebuild has happened.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.DoubleClickListener;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.types.GraphicHook;
import com.elvovel.networking.framework.types.ReadonlyEventTrigger0Args;
import com.elvovel.networking.framework.types.ReadonlyEventTrigger1Args;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SpriteGraphicComponent extends UPAspectGraphicComponent<SpriteAspect> {

	/**
	 * Fired only at the end of a visible, simulating update, and not when update hides the sprite
	 * or shows the error sprite.
	 */
	public final GraphicHook<Callable0Args> HOOK_SpriteUpdated = createHook();
	public final GraphicHook<Callable0Args> HOOK_SpriteAnimationUpdated = createHook();
	public final GraphicHook<Callable0Args> HOOK_SpriteReinitialized = createHook();

	/**
	 * Replaced by resetSprite and set to null by destroy.
	 */
	private H5ESprite sprite;
	private BlendingMode blendingModeOverride;
	/**
	 * Created on first need in update's error branch, then reused and only toggled visible.
	 */
	private H5ESprite errorSprite;
	private UPPhysicalCoreAspect physical;
	/**
	 * Entry i is the sprite for configuration key i; updateAdditionalSprites keeps the count equal
	 * to the number of configurations.
	 */
	private final List<H5ESprite> additionalSprites = new ArrayList<>(1);
	/**
	 * Holds the caller's list itself, not a copy, so later changes made by the caller show up on
	 * the next update.
	 */
	private List<SpriteConfiguration> additionalConfigs = new ArrayList<>();
	/**
	 * Scratch vector reused for each extra sprite's offset, so its value only holds within one
	 * loop iteration.
	 */
	private final Vector2 tmp = new Vector2();

	@Override
	protected void initialize(SpriteAspect aspect) {
		setupSprite(aspect);
		// Must be assigned before the subscriptions and the update call below, because both read
		// physical; setupSprite does not use it.
		physical = getCoreAspect();

		Callable0Args updateCallable = this::update;
		subscribe(physical.getLocationMonitor(), updateCallable);
		subscribe(physical.getRotationMonitor(), updateCallable);
		subscribe(physical.LINK_Parent.getMonitor(), updateCallable);

		subscribe(aspect.FIELD_SpritePositionOffset.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_SpriteRotationOffset.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_SpriteScale.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_Visible.getMonitor(), updateCallable);
		// A type change needs the sprite rebuilt, not just repositioned, so it goes to its own
		// handler.
		subscribe(aspect.FIELD_SpriteType.getMonitor(), this::onSpriteTypeChanged);
		subscribe(SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient, this::onTopLevelSpriteTypeChanged);
		subscribe(aspect.FIELD_SpriteTransparency.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_SpriteEventTransparent.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_Z.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_Tint.getMonitor(), updateCallable);
		subscribe(aspect.FIELD_AdditionalSprites.getMonitor(), updateCallable);
		update();
	}

	/**
	 * This method makes sure the amount of configured additionalSprites matches the amount of additional sprites currently active
	 * @param spriteConfigurations the configurations for the various additional sprites
	 */
	private void updateAdditionalSprites(Map<Integer, SpriteConfiguration> spriteConfigurations) {
		// With no configurations, every extra sprite is destroyed in one step.
		if (spriteConfigurations.isEmpty()) {
			clearAdditionalSprites();
			return;
		}
		// Removes from the end so that the remaining sprites keep their indices.
		while (additionalSprites.size() > spriteConfigurations.size()) {
			// Too few configurations, the excess sprites need to be removed
			H5ESprite sprite = additionalSprites.remove(additionalSprites.size() - 1);
			destroyElement(sprite);
		}
		while (additionalSprites.size() < spriteConfigurations.size()) {
			// Too few additional sprites, the missing sprites need to be created
			SpriteConfiguration config = spriteConfigurations.get(additionalSprites.size());
			H5ESprite sprite = new H5ESprite(getGameLayer(), config.spriteType);
			sprite.setName("AdditionalSprite " + additionalSprites.size() + " for " + aspect().getCode() + " of " +
					aspect().getUid());
			int level = getSpriteLevel(config);
			getGameLayer().addActorToTop(sprite, level);
			additionalSprites.add(sprite);
		}
	}

	private void clearAdditionalSprites() {
		if (additionalSprites.isEmpty()) {
			return;
		}
		for (H5ESprite sprite : additionalSprites) {
			destroyElement(sprite);
		}
		additionalSprites.clear();
	}

	public void update() {
		// The sprite counts as normally visible only if the Visible field is set, the object has
		// no parent, and its sprite type has finished loading.
		final boolean normalVisible = aspect().FIELD_Visible.get()
				&& !physical.LINK_Parent.isConnected()
				&& !sprite.getSpriteType().isLoading();

		// Three outcomes: simulating shows and places every sprite and returns; an error state
		// shows the error sprite; anything else hides it. The last two both fall through to hide
		// the main and extra sprites.
		if (normalVisible && aspect().isSimulating()) {
			// Update existing sprite
			if (errorSprite != null) {
				errorSprite.setVisible(false);
			}
			sprite.setVisible(true);

			UPPhysicalCoreAspect physical = getCoreAspect();

			// Update position & rotation
			UPVector location = physical.getLocation();
			float rotation = physical.getRotation();

			UPVector positionOffset = aspect().FIELD_SpritePositionOffset.get();
			if (positionOffset != null) {
				location = location.add(positionOffset);
			}
			Float rotationOffset = aspect().FIELD_SpriteRotationOffset.get();
			if (rotationOffset != null) {
				rotation += rotationOffset;
			}
			float scale = aspect().getScale();

			// Update transparency
			float transparency = aspect().FIELD_SpriteTransparency.get();
			boolean eventTransparent = aspect().FIELD_SpriteEventTransparent.get();

			// Apply updates
			sprite.setOrigin(Align.center);
			// After centring the origin, subtracting it puts the sprite's centre on the location.
			// For example, a 32x32 sprite at (100,50) gets x=84, y=34.
			sprite.setX(location.x - sprite.getOriginX());
			sprite.setY(location.y - sprite.getOriginY());
			float z = aspect().FIELD_Z.get();
			sprite.setZ(z);
			sprite.setRotation(rotation);
			sprite.setScale(scale);
			sprite.setTouchable(eventTransparent ? Touchable.disabled : Touchable.enabled);
			BlendingMode blendingMode;
			if (blendingModeOverride != null) {
				blendingMode = blendingModeOverride;
			} else {
				blendingMode = BlendingMode.valueOf(aspect().FIELD_BlendingMode.get());
			}
			sprite.setBlendingMode(blendingMode);
			UPUtils.setAlpha(sprite, transparency);

			// Seeded from the uid hash only when a configuration needs random values, so the same
			// object rolls the same values on every update.
			Random random = null;

			UPMap<Integer, SpriteConfiguration> additionalSpriteConfigurations = aspect().FIELD_AdditionalSprites.get();
			// The injected list is keyed after the field's own entries. With 2 field entries and 3
			// injected configs, the keys are 0-1 and 2-4.
			additionalSpriteConfigurations.putAll(configListToMap(additionalSpriteConfigurations.size(), additionalConfigs));
			if (additionalSpriteConfigurations.size() != additionalSprites.size()) {
				updateAdditionalSprites(additionalSpriteConfigurations);
			}
			for (int i = 0; i < additionalSpriteConfigurations.size(); i++) {
				SpriteConfiguration config = additionalSpriteConfigurations.get(i);
				if (!config.isConfigured()) {
					if (random == null) {
						random = new Random(aspect().getUid().hashCode());
					}
					config = aspect().rollSpriteConfigRandomValues(random, config);
				}
				H5ESprite sprite = additionalSprites.get(i);
				// The sprite type is only swapped when the key differs, which avoids reloading it
				// on every update.
				if (!config.spriteType.key.equals(sprite.getSpriteType().getSpriteTypeKey()))  {
					sprite.setSpriteType(config.spriteType.getSpriteType(simulator().getResourceManager()));
				}
				int level = getSpriteLevel(config);
				// A level change needs the actor removed and re-added on top of its new level.
				if (level != sprite.getLevel()) {
					sprite.remove();
					getGameLayer().addActorToTop(sprite, level);
				}
				sprite.setVisible(true);

				sprite.setOrigin(Align.center);

				float offsetX = Dev.withDefault(config.offsetX, 0f);
				float offsetY = Dev.withDefault(config.offsetY, 0f);

				tmp.set(offsetX, offsetY);
				tmp.rotateDeg(rotation);
				tmp.scl(scale);
				// The offset turns and scales with the main sprite. For example, offset (10,0),
				// rotation 90, scale 2 and location (100,100) give (100,120).
				tmp.add(location.x, location.y);

				sprite.setX(tmp.x - sprite.getOriginX());
				sprite.setY(tmp.y - sprite.getOriginY());
				sprite.setZ(Dev.withDefault(config.offsetZ, 0f) + z);
				sprite.setRotation(config.rotation + rotation);
				sprite.setScale(Dev.withDefault(config.scale, 1f) * scale);
				// Extra sprites never take input, so clicks reach only the main sprite.
				sprite.setTouchable(Touchable.disabled);
				if (config.blendingMode != null) {
					sprite.setBlendingMode(BlendingMode.valueOf(config.blendingMode));
				} else {
					sprite.setBlendingMode(blendingMode);
				}
				// The configured alpha, which defaults to 1, is multiplied by the main sprite's
				// transparency.
				UPUtils.setAlpha(sprite, Dev.withDefault(config.transparency, 1f) * transparency);
			}

			//Notify listeners
			callHook(HOOK_SpriteUpdated);
			// Returning here skips the hiding steps at the end of the method.
			return;
		} else if (normalVisible && getCoreAspect().hasErrorState()) {
			// create error sprite
			if (errorSprite == null) {
				errorSprite = new H5ESprite(getGameLayer(), getSpriteType(UPCoreAspect.ERROR_SPRITE_TYPE_REF));
				// The error sprite is placed on the same level as the main sprite.
				errorSprite.addTo(getGameLayer(), sprite.getLevel());
				registerElement(errorSprite);
			}
			errorSprite.setOrigin(Align.center);
			// Centres the error sprite on the main sprite's last applied centre, whatever the two
			// sizes are.
			errorSprite.setPosition(sprite.getX() + sprite.getOriginX() - errorSprite.getOriginX(), sprite.getY() + sprite.getOriginY() - errorSprite.getOriginY());
			errorSprite.setScale(sprite.getScaleX(), sprite.getScaleY());
			errorSprite.setVisible(true);
		} else {
			// Hide existing error sprite
			if (errorSprite != null) errorSprite.setVisible(false);
		}

		// Reached by both the error branch and the hidden branch.
		sprite.setVisible(false);
		for (H5ESprite additionalSprite : additionalSprites) {
			additionalSprite.setVisible(false);
		}
	}

	/**
	 * If needed, this is used to create custom body shapes and assigns them to the body of the CollisionAspect.
	 */
	private void setupCollisionShapes() {
		// Setup body, if needed shapes are populated
		final CollisionBaseAspect<?> collisionAspect = aspect().getObject().getAspectForSuperclass(CollisionBaseAspect.class);
		if (collisionAspect != null && getComponent(collisionAspect.GRAPHIC_Collider) != null) {
			getComponent(collisionAspect.GRAPHIC_Collider).setupBody();
		}
	}

	/**
	 * @see ColliderGraphicComponent#setupTouchCollider()
	 */
	private void setupTouchRegion() {
		final CollisionBaseAspect<?> collisionAspect = aspect().getObject().getAspectForSuperclass(CollisionBaseAspect.class);
		if (collisionAspect != null && getComponent(collisionAspect.GRAPHIC_Collider) != null) {
			getComponent(collisionAspect.GRAPHIC_Collider).setupTouchCollider();
		}
	}

	private int getSpriteLevel(SpriteConfiguration config) {
		// The configuration's level name wins; otherwise the aspect's level name is used. The name
		// is then translated to an index.
		String levelName = Dev.withDefault(config.spriteLevel, aspect().getSpriteLevel());
		return getGameLayer().translateLevelName(levelName);
	}

	public void onAnimationUpdate() {
		callHook(HOOK_SpriteAnimationUpdated);
	}

	private void setupSprite(SpriteAspect aspect) {
		final H5ESpriteType spriteType = (H5ESpriteType) aspect.getSpriteType();
		final H5ESpriteType spriteTypeHD = (H5ESpriteType) aspect.getSpriteTypeHD();

		final String spriteLevel = aspect.getSpriteLevel();
		final Integer spriteLevelIndex;
		// A null level name passes a null index to addTo.
		if (spriteLevel != null) {
			spriteLevelIndex = getGameLayer().translateLevelName(spriteLevel);
		} else {
			spriteLevelIndex = null;
		}

		sprite = new H5ESprite(getGameLayer(), spriteType);
		sprite.setSpriteTypeHD(spriteTypeHD);
		sprite.addTo(getGameLayer(), spriteLevelIndex);
		sprite.setName("H5ESprite for " + aspect.getCode() + " of " + aspect.getUid());

		String tint = aspect.getTint();
		if (tint != null && !tint.isEmpty()) {
			sprite.setColor(Color.valueOf(tint));
		}

		// Collision shapes are set up only for this one sprite type key, while the touch region is
		// set up for every sprite.
		if (spriteType.getSpriteTypeKey().equals("images/icons/unknown-icon-2.png")) {
			setupCollisionShapes();
		}
		setupTouchRegion();

		final SpriteEffect spriteEffect = aspect.getSpriteEffect();
		// Only these effects change the colour. GRAY replaces any tint, and INFECTED sets red and
		// blue to 0.5 outright, keeping green and alpha.
		switch (spriteEffect) {
			case BUILDING_MARKER:
			case INVENTION_OBJECT:
				sprite.setColor(Color.GRAY);
				break;
			case INFECTED:
				sprite.getColor().r = 0.5f;
				sprite.getColor().b = 0.5f;
				break;
		}

		registerElement(sprite);
		sprite.setOrigin(Align.center);
		// The triggers are created once for each built sprite and captured by the listeners below.
		ReadonlyEventTrigger0Args triggerSpriteClicked = new ReadonlyEventTrigger0Args(simulator(), aspect.getObjectReference(), SpriteAspect.EVENTTYPE_SpriteClicked);
		ReadonlyEventTrigger1Args<UPObjectReference> triggerSpriteDoubleClicked = new ReadonlyEventTrigger1Args<>(simulator(), aspect.getObjectReference(), SpriteAspect.EVENTTYPE_SpriteDoubleClicked);

		//Add click event
		sprite.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				triggerSpriteClicked.fireEvent();
				// Marks the input event as handled once the click event has been fired.
				event.handle();
			}
		});
		sprite.addListener(new DoubleClickListener() {
			@Override
			public boolean onDoubleClick(InputEvent event, float x, float y) {
				// The double-click event carries the local character as its argument.
				triggerSpriteDoubleClicked.fireEvent(simulator().getLocalCharacter());
				event.handle();
				return true;
			}
		});
	}

	/**
	 * Numbers the list entries from startIndex upward. For example, startIndex 2 with three
	 * configs gives keys 2, 3 and 4.
	 */
	private Map<Integer, SpriteConfiguration> configListToMap(int startIndex, List<SpriteConfiguration> configurations) {
		Map<Integer, SpriteConfiguration> configurationMap = new HashMap<>();
		for (SpriteConfiguration configuration : configurations) {
			configurationMap.put(startIndex++ , configuration);
		}
		return configurationMap;
	}

	/**
	 * Used by StackableGraphicComponent. It stores the list reference and redraws at once.
	 */
	void setAdditionalConfigs(List<SpriteConfiguration> configs) {
		this.additionalConfigs = configs;
		update();
	}

	private void onTopLevelSpriteTypeChanged() {
		if (sprite == null || aspect() == null) {
			return;
		}

		// Only the top object rebuilds when the top-level sprite changes.
		if (getCoreAspect().isTopObject()) {
			resetSprite();
		}
	}

	private void onSpriteTypeChanged() {
		if (sprite == null || aspect() == null) {
			return;
		}
		// This is an identity check, so any different sprite type instance causes a rebuild.
		if (aspect().getSpriteType() != sprite.getSpriteType()) {
			resetSprite();
		}
	}

	/**
	 * Clearing the extra sprites leaves their count at zero, so the update at the end recreates
	 * them from the configurations. The hook fires after the new sprite exists but before it is
	 * placed.
	 */
	private void resetSprite() {
		sprite.remove();
		sprite = null;
		clearAdditionalSprites();
		setupSprite(aspect());
		callHook(HOOK_SpriteReinitialized);
		update();
	}

	public H5ESprite getSprite() {
		return sprite;
	}

	@Override
	protected void destroy() {
		// super runs first, and then the extra sprites are destroyed through destroyElement.
		super.destroy();
		clearAdditionalSprites();
		sprite = null;
		errorSprite = null;
	}
}
