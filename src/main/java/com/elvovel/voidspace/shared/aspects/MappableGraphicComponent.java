/*
 * Keeps a map icon in step with an object's world sprite: the icon follows the sprite's position
 * and rotation, is scaled by object type, is tinted by the local character's relationship to the
 * object, and is hidden while the object has a parent. initialize starts onSpriteLoaded. That
 * method waits for the sprite component to exist, rebuilds the MapObject through createGraphics,
 * and subscribes to sprite updates, sprite reinitialization and the parent link. The icon fades in
 * when created and fades out when destroyed, each over FADE_TIME.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.GCEffects;
import com.elvovel.html5engine.client.framework.H5EDestroySelfBehaviour;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.MonitorSubscription;
import com.elvovel.networking.framework.types.ReadonlyEventTrigger0Args;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.map.MapObjectContainer;
import com.elvovel.voidspace.shared.map.MapObject;
import com.elvovel.voidspace.shared.map.MapObjectType;
import com.elvovel.voidspace.shared.services.AIRelationship;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

public class MappableGraphicComponent extends UPAspectGraphicComponent<MappableAspect> {

    public static final float FADE_TIME = 1;
    public static final float MAX_SPRITE_SIZE = 1.25f;
    public static final float MIN_SPRITE_SIZE = 0.5f;

    public static final Color COLOR_FRIENDLY = Color.GREEN;
    public static final Color COLOR_ENEMY = Color.RED;
    public static final Color COLOR_NEUTRAL = Color.YELLOW;
    public static final Color COLOR_SELF = Color.CYAN;

    /**
     * Maps sourceSize linearly from the source range onto the target range, with no clamping. For
     * example, target 0.5..1.25 and source 100..200 turn size 150 into 0.5*0.75+0.5 = 0.875, while
     * size 300 gives 2.0.
     */
    public static float transformToScale(float targetMin, float targetMax, float sourceMin, float sourceMax, float sourceSize) {
        return ((sourceSize - sourceMin) / (sourceMax - sourceMin)) * (targetMax - targetMin) + targetMin;
    }

    /**
     * Replaced on every sprite (re)load, and null after destroy.
     */
    private MapObject mapObject;
    /**
     * Stays null unless the object has a SelectableAspect, so onUnpress must check it.
     */
    private ReadonlyEventTrigger0Args selectionTrigger;
    private H5ESprite sprite;
    /**
     * Once this is non-null, the parent monitor is known to be subscribed, so later reloads only
     * reapply visibility.
     */
    private MonitorSubscription parentSubscription;
    private final ServiceProvider<VoidspacePermissionService> SERVICE_Permission =
            ServiceProvider.forGraphicComponent(this, VoidspacePermissionService.class);

    @Override
    protected void initialize(MappableAspect aspect) {
        onSpriteLoaded();
    }

    /**
     * Runs from initialize, again after a delayed component creation, and on every
     * HOOK_SpriteReinitialized, so each step must tolerate repeating.
     */
    private void onSpriteLoaded() {
        // Fetch the sprite graphic component
        GraphicComponentDefinition<SpriteGraphicComponent> componentDef = getAspect(aspect().REQ_Sprite).GRAPHIC_Sprite;
        SpriteGraphicComponent component = getComponent(componentDef);
        if (component == null) {
            // If the sprite graphic component isn't available, come back and try again later
            subscribeOnComponentCreation(componentDef, this::onSpriteLoaded);
            return;
        }
        sprite = Dev.checkNotNull(component.getSprite());
        // Destroys the previous icon (a fade-out) before createGraphics overwrites the field, so a
        // reinitialization leaves no stale icon behind.
        if (mapObject != null) {
            mapObject.destroy();
        }
        createGraphics();

        // The alreadySubscribed checks stop repeated reloads from stacking duplicate handlers; the
        // else branch still positions the freshly built icon at once.
        if (!alreadySubscribed(component.HOOK_SpriteUpdated)) {
            subscribeAndCall(component.HOOK_SpriteUpdated, this::onSpriteUpdated);
        } else {
            onSpriteUpdated();
        }
        if (!alreadySubscribed(component.HOOK_SpriteReinitialized)) {
            subscribe(component.HOOK_SpriteReinitialized, this::onSpriteLoaded);
        }
        if (parentSubscription == null) {
            parentSubscription = subscribeAndCall(getCoreAspect().LINK_Parent.getMonitor(), this::onParentChanged);
        } else {
            onParentChanged();
        }
    }

    private void onParentChanged() {
        // The icon shows only while the object has no connected parent.
        setVisible(!getCoreAspect().LINK_Parent.isConnected());
    }

    private void onSpriteUpdated() {
        // Adds the origin to the position so the icon sits on the sprite's origin point; for
        // example x=100 with originX=16 places it at 116.
        mapObject.update(sprite.getX() + sprite.getOriginX(), sprite.getY() + sprite.getOriginY(), sprite.getRotation());
    }

    @Override
    protected void destroy() {
        // Detaches the map sprite from this component before the fade-out destroy, then clears the
        // field so nothing updates a dead icon.
        if (mapObject != null) {
            detachElement(mapObject.getMapSprite());
            mapObject.destroy();
            mapObject = null;
        }
        super.destroy();
    }

    private void createGraphics() {
        MapObjectType type = aspect().FIELD_ObjectType.get();

        // Types other than asteroid and cloud keep a base scale of 1.
        float scale = 1;
        if (type == MapObjectType.ASTEROID) {
            // An asteroid's size range is half to one times the image width. With a 64-wide image
            // the range is 32..64, and a sprite 64 wide at scaleX 0.75 measures 48, giving
            // (16/32)*0.75+0.5 = 0.875.
            float maxAsteroidSize = sprite.getSpriteType().getImage().getWidth() * MIN_SPRITE_SIZE * 2;
            float minAsteroidSize = sprite.getSpriteType().getImage().getWidth() * MIN_SPRITE_SIZE;
            float cloudSize = sprite.getWidth() * sprite.getScaleX();
            scale = transformToScale(MIN_SPRITE_SIZE, MAX_SPRITE_SIZE, minAsteroidSize, maxAsteroidSize, cloudSize);
        } else if (type == MapObjectType.CLOUD) {
            // A cloud's size range is one to two times the image width. With a 64-wide image, a
            // sprite at scaleX 1.5 measures 96, giving (32/64)*0.75+0.5 = 0.875.
            float maxCloudSize = sprite.getSpriteType().getImage().getWidth() * 2;
            float minCloudSize = sprite.getSpriteType().getImage().getWidth();
            float cloudSize = sprite.getWidth() * sprite.getScaleX();
            scale = transformToScale(MIN_SPRITE_SIZE, MAX_SPRITE_SIZE, minCloudSize, maxCloudSize, cloudSize);
        }
        // Captured as a final local so the anonymous class can use it; for example 0.875*18 =
        // 15.75.
        final float finalScale = scale * 18;

        //create map object icon
        VoidspaceGraphicsEngine graphicsEngine = (VoidspaceGraphicsEngine) simulator().getGraphicsEngine();
        H5ELayer layer = graphicsEngine.getMapObjectContainer();
        mapObject = new MapObject(type) {

            @Override
            public H5ESprite createSprite(String spriteTypeKey) {
                H5ESprite sprite = new H5ESprite(layer, spriteTypeKey);
                sprite.addTo(layer, MapObjectContainer.LEVEL_OBJECTS);
                // Only types with shouldColor are tinted. If the object shares a top parent with
                // the local character, it gets the self color. Otherwise the permission service's
                // relationship decides, and any relationship other than the three listed leaves
                // the sprite's color as it was.
                if (type.shouldColor) {
                    UPAspectReference<CharacterAspect> charRef = simulator().getLocalCharacterAspect();
                    UPObjectReference charTopParentRef = inReturningReadOnlyContext(charRef,
                        (character) -> character.getObject().getTopParentReference());
                    UPObjectReference topParentRef = aspect().getObject().getTopParentReference();

                    if (charTopParentRef.equals(topParentRef)) {
                        sprite.setColor(COLOR_SELF);
                    } else {
                        AIRelationship relationship = SERVICE_Permission.get().findOwnerRelationship(charRef, aspect().getObjectReference());
                        if (relationship == AIRelationship.FRIENDLY) {
                            sprite.setColor(COLOR_FRIENDLY);
                        } else if (relationship == AIRelationship.ENEMY) {
                            sprite.setColor(COLOR_ENEMY);
                        } else if (relationship == AIRelationship.NEUTRAL) {
                            sprite.setColor(COLOR_NEUTRAL);
                        }
                    }
                }

                // Make the sprite transparent so it has a nice fade in
                sprite.getColor().a = 0.0f;
                sprite.setScale(finalScale);

                GCEffects.show(sprite, FADE_TIME);
                // Registers the sprite with this component and returns it to MapObject.
                return registerElement(sprite);
            }

            @Override
            public void onUnpress() {
                if (selectionTrigger != null) {
                    selectionTrigger.fireEvent();
                }
            }

            @Override
            public void destroy() {
                // Every destroy of the icon goes through the fade-out path.
                delayedDestroy();
            }

            public void delayedDestroy() {
                GCEffects.hide(getMapSprite(), FADE_TIME);
                // Uses the same FADE_TIME as the hide, so the sprite is removed when the fade
                // ends; the pace is set to secondsPerTick.
                H5EDestroySelfBehaviour destroy = new H5EDestroySelfBehaviour(getMapSprite(), FADE_TIME);
                destroy.setPace(FrameworkSettings.secondsPerTick);
            }
        };
        // Built after mapObject, and only for selectable objects. It fires the toggle-select event
        // on this object when the icon is released.
        if (getAspect(SelectableAspect.class) != null) {
            selectionTrigger = new ReadonlyEventTrigger0Args(simulator(), aspect().getObjectReference(), SelectableAspect.EVENTTYPE_ToggleSelect);
        }
    }

}
