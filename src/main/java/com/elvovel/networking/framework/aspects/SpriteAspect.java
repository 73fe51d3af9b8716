/*
 * Holds an object's sprite display state as fields: visibility, sprite references, offsets, scale,
 * transparency, tint, blending and extra sprites. It resolves that state into a SpriteType for
 * rendering. On construction it settles visibility from the spawn setting or parent state, fixes
 * the random values of additional sprites with a uid-seeded generator, and may derive a scale from
 * the physical volume. Parent add and remove events hide and show the sprite. On top-level
 * objects, a field change rebuilds the physical body and fires a change event. On the client it
 * also waits for the sprite download, then clears the cached sprite type and reruns scaling, body
 * rebuild and the client event under the simulator lock.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingResourceLoader;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class SpriteAspect extends UPAspect<SpriteAspect> {

    /**
     * Scale returned by getScale when FIELD_SpriteType is unset, so a fallback icon is drawn at a
     * quarter of its size.
     */
    public static final float MISSING_SPRITE_TYPE_SCALE = 0.25f;

    /**
     * Resource that getSpriteType uses when the chosen reference resolves to no SpriteType.
     */
    public static final SpriteTypeReference MISSING_SPRITE_TYPE_REF = new SpriteTypeReference("images/icons/unknown-icon-2.png");

    public static final ReadonlyEventType0Args EVENTTYPE_SpriteClicked = new ReadonlyEventType0Args();
    /**
     * Fired by onFieldsSet after the body of a top-level object is rebuilt.
     */
    public static final InternalEventType0Args EVENTTYPE_TopLevelSpriteChanged = new InternalEventType0Args();
    public static final ReadonlyEventType1Args<UPObjectReference> EVENTTYPE_SpriteDoubleClicked = new ReadonlyEventType1Args<>();
    /**
     * Fired on the client by executeSpriteUpdateOnClient once the sprite is available and the body
     * is rebuilt.
     */
    public static final ReadonlyEventType0Args EVENTTYPE_TopLevelSpriteChangedOnClient = new ReadonlyEventType0Args();

    /**
     * Current visibility; never null, false until onConstruction sets it, then toggled by the
     * parent handlers.
     */
    final SimpleField<Boolean> FIELD_Visible;
    /**
     * Optional override for initial visibility; null lets onConstruction decide from whether the
     * object has a parent.
     */
    final SimpleField<Boolean> FIELD_SpawnVisible;
    final SimpleField<SpriteTypeReference> FIELD_SpriteType;
    final SimpleField<SpriteTypeReference> FIELD_SpriteTypeHD;
    final SimpleField<String> FIELD_SpriteLevel;
    final SimpleField<UPVector> FIELD_SpritePositionOffset;
    final SimpleField<Float> FIELD_SpriteRotationOffset;
    /**
     * Only gates applyAutoScalingIfNecessary; must be null or at least zero.
     */
    final SimpleField<Float> FIELD_AutoSpriteScale;
    /**
     * Defaults to 1 and must be greater than zero; getScale ignores it while FIELD_SpriteType is
     * null.
     */
    final SimpleField<Float> FIELD_SpriteScale;
    /**
     * The validator accepts any value from zero up, while setTransparency caps the value to the 0
     * to 1 range.
     */
    final SimpleField<Float> FIELD_SpriteTransparency;
    final SimpleField<Float> FIELD_Z;
    final SimpleField<Boolean> FIELD_SpriteEventTransparent;
    final SimpleField<SpriteEffect> FIELD_SpriteEffect;
    final SimpleField<String> FIELD_BlendingMode;
    final SimpleField<String> FIELD_Tint;
    /**
     * Extra sprites keyed by index; their random offset and rotation are fixed once in
     * onConstruction.
     */
    final MapField<Integer, SpriteConfiguration> FIELD_AdditionalSprites;

    public final FieldMonitor<Boolean> MONITOR_Visible;

    /**
     * Resolved sprite types, filled lazily by getSpriteType and getSpriteTypeHD; CACHE_SpriteType
     * is cleared when a download finishes.
     */
    private final Cache<SpriteType> CACHE_SpriteType;
    private final Cache<SpriteType> CACHE_SpriteTypeHD;

    public final GraphicComponentDefinition<SpriteGraphicComponent> GRAPHIC_Sprite;

    final AspectRequirement<UPPhysicalCoreAspect> REQ_Physical;

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_OnParentAdded;
    private final StaticEventHandler0Args HANDLER_OnParentRemoved;

    public SpriteAspect(Simulator simulator) {
        super(simulator);

        FIELD_Visible = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));

        FIELD_SpawnVisible = new SimpleField<>(this, Boolean.class, null);
        FIELD_SpriteType = new SimpleField<>(this, SpriteTypeReference.class, null);
        FIELD_SpriteTypeHD = new SimpleField<>(this, SpriteTypeReference.class, null);
        FIELD_SpriteLevel = new SimpleField<>(this, String.class, null);
        FIELD_SpritePositionOffset = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNull(UPVector.class));
        FIELD_SpriteRotationOffset = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNull(Float.class));
        FIELD_AutoSpriteScale = new SimpleField<>(this, Float.class, null, FieldValidators.greaterOrEqualToZeroOrNull());
        FIELD_SpriteScale = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());
        FIELD_SpriteTransparency = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterOrEqualToZero());
        FIELD_Z = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNull(Float.class));
        FIELD_SpriteEventTransparent = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));
        FIELD_SpriteEffect = new SimpleField<>(this, SpriteEffect.class, SpriteEffect.NORMAL, FieldValidators.notNull(SpriteEffect.class));
        FIELD_BlendingMode = new SimpleField<>(this, String.class, BlendingMode.DEFAULT.toString(), value -> {
            // Must be the name of an existing blending mode
            Dev.checkNotNull(value);
            Dev.checkNotNull(BlendingMode.valueOf(value));
            return value;
        });
        FIELD_Tint = new SimpleField<>(this, String.class, null, FieldValidators.colorStringOrNull());
        FIELD_AdditionalSprites = new MapField<>(this, Integer.class, SpriteConfiguration.class);

        MONITOR_Visible = FIELD_Visible.getMonitor();

        CACHE_SpriteType = new Cache<>(this);
        CACHE_SpriteTypeHD = new Cache<>(this);

        GRAPHIC_Sprite = new GraphicComponentDefinition<>(this, SpriteGraphicComponent.class);

        REQ_Physical = new AspectRequirement<>(this, UPPhysicalCoreAspect.class, true);

        // Attaching to a parent hides the sprite and detaching shows it again, matching the
        // default chosen in onConstruction; both handlers are bound in
        // subscribeStaticEventHandlers.
        HANDLER_OnParentAdded = new StaticEventHandler1Args<UPObjectReference>(this) {
            @Override
            public void call(UPObjectReference ignored) {
                SpriteAspect.this.setVisible(false);
            }
        };
        HANDLER_OnParentRemoved = new StaticEventHandler0Args(this) {
            @Override
            public void call() {
                SpriteAspect.this.setVisible(true);
            }
        };
    }

    @Override
    public void onConstruction() {
        // An explicit spawn value wins; otherwise a child starts hidden and a top-level object
        // starts visible.
        Boolean spawnVisible = FIELD_SpawnVisible.get();
        if (spawnVisible != null) {
            FIELD_Visible.set(spawnVisible);
        } else {
            FIELD_Visible.set(!getCoreAspect().hasParent());
        }
        rollAdditionalSpriteConfigurationRandomValues();
        applyAutoScalingIfNecessary();
    }

    /**
     * Clamps before storing, e.g. 1.5 becomes 1 and -0.2 becomes 0.
     */
    public void setTransparency(float transparency) {
        FIELD_SpriteTransparency.set(UPMath.cap(transparency, 0f, 1f));
    }

    /**
     * Resolves the random parts of each additional sprite. The generator is seeded from the uid
     * hash, so the same uid with the same entries in the same iteration order gets the same rolls.
     * Null or invalid entries are logged and left out of the new map. The map is only written back
     * when at least one entry was rolled, so a map holding only configured and bad entries keeps
     * the bad ones.
     */
    private void rollAdditionalSpriteConfigurationRandomValues() {
        Random random = new Random(getUid().hashCode());
        UPMap<Integer, SpriteConfiguration> spriteConfigurations = FIELD_AdditionalSprites.get();
        if (spriteConfigurations.isEmpty())
            return;

        Map<Integer, SpriteConfiguration> updatedConfigs = new HashMap<>();

        boolean updated = false;
        for (Map.Entry<Integer, SpriteConfiguration> entry : spriteConfigurations.entrySet()) {
            SpriteConfiguration spriteConfiguration = entry.getValue();
            if (spriteConfiguration == null) {
                logger().error("Missing sprite-configuration for index " + entry.getKey() + " on object " + getUid());
                continue;
            }

            if (!spriteConfiguration.isValid()) {
                logger().error("Bad sprite-configuration " + spriteConfiguration + " on object " + getUid());
                continue;
            }

            // Already resolved entries are kept unchanged and consume no random draws.
            if (spriteConfiguration.isConfigured()) {
                updatedConfigs.put(entry.getKey(), spriteConfiguration);
                continue;
            }

            SpriteConfiguration updatedConfig = rollSpriteConfigRandomValues(random, spriteConfiguration);
            updatedConfigs.put(entry.getKey(), updatedConfig);
            updated = true;
        }

        // Rolled entries come back with rotation set and, if their radius was positive, the radius
        // cleared, so isConfigured holds for them next time; an entry whose radius is zero or
        // negative keeps it and stays unconfigured.
        if (updated)
            FIELD_AdditionalSprites.set(updatedConfigs);
    }

    /**
     * Works on a copy so the stored configuration is not changed. A positive offsetXYRandomMax
     * picks a radius between 0 and the max and an angle between 0 and 360 degrees, then adds that
     * polar offset to the base offsets; e.g. max 10, radius 5 and angle 90 give (0, 5), and with
     * offsetX 2 the result is (2, 5). A missing rotation gets a random value between 0 and 360.
     */
    SpriteConfiguration rollSpriteConfigRandomValues(Random random, SpriteConfiguration spriteConfiguration) {
        SpriteConfiguration updatedConfig = new SpriteConfiguration(spriteConfiguration);

        if (updatedConfig.offsetXYRandomMax != null && updatedConfig.offsetXYRandomMax > 0) {
            float radius = RandomUtils.random(random, 0f, updatedConfig.offsetXYRandomMax);
            Vector2 vec = new Vector2(radius, 0f);
            vec.rotateDeg(RandomUtils.random(random, 0f, 360f));

            if (updatedConfig.offsetX != null)
                vec.x += updatedConfig.offsetX;
            if (updatedConfig.offsetY != null)
                vec.y += updatedConfig.offsetY;

            // Clearing the radius marks the offset as rolled for isConfigured.
            updatedConfig.offsetXYRandomMax = null;
            updatedConfig.offsetX = vec.x;
            updatedConfig.offsetY = vec.y;
        }

        if (updatedConfig.rotation == null)
            updatedConfig.rotation = RandomUtils.random(random, 0f, 360f);
        return updatedConfig;
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_AddedToParent, HANDLER_OnParentAdded);
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent, HANDLER_OnParentRemoved);
    }

    /**
     * Starts the download watch when the aspect becomes active on the client.
     */
    @Override
    protected void onActivationClient() {
        ensureSpriteDownloadRefresh();
    }

    public boolean isVisible() {
        return FIELD_Visible.get();
    }

    /**
     * Falls back to the core aspect's icon when no sprite type is set; that icon may also be null,
     * which getSpriteType handles.
     */
    public SpriteTypeReference getSpriteTypeKey() {
        SpriteTypeReference spriteTypeReference = getSpriteTypeKeyWithoutFallback();
        if (spriteTypeReference != null) {
            return spriteTypeReference;
        }
        return getCoreAspect().getIconWithoutFallback();
    }

    public SpriteTypeReference getSpriteTypeHDKey() {
        return FIELD_SpriteTypeHD.get();
    }

    public SpriteTypeReference getSpriteTypeKeyWithoutFallback() {
        return FIELD_SpriteType.get();
    }

    public SpriteEffect getSpriteEffect() {
        return FIELD_SpriteEffect.get();
    }

    public Float getZ() {
        return FIELD_Z.get();
    }

    public void setZ(float z) {
        FIELD_Z.set(z);
    }

    public Float getTransparency() {
        return FIELD_SpriteTransparency.get();
    }

    public String getSpriteLevel() {
        return FIELD_SpriteLevel.get();
    }

    public Boolean getSpawnVisible() {
        return FIELD_SpawnVisible.get();
    }
    
    public void setVisible(Boolean visible) {
        FIELD_Visible.set(visible);
    }

    public void setSpritePositionOffset(UPVector offset) {
        FIELD_SpritePositionOffset.set(offset);
    }

    public void setSpriteRotationOffset(Float offset) {
        FIELD_SpriteRotationOffset.set(offset);
    }


    /**
     * Uses the quarter-size scale whenever the object has no sprite type of its own, even though
     * an icon fallback is drawn.
     */
    public float getScale() {
        if(getSpriteTypeKeyWithoutFallback() == null) return MISSING_SPRITE_TYPE_SCALE;

        return FIELD_SpriteScale.get();
    }

    public Float getRawScale() {
        return FIELD_SpriteScale.get();
    }

    /**
     * Rejects zero and negative scales before the field validator sees them.
     */
    public void setScale(float newValue) {
        Dev.check(newValue > 0f);
        FIELD_SpriteScale.set(newValue);
    }

    /**
     * Lookup order is own sprite type, then core icon, then the missing-sprite resource if the
     * resource manager returns null. The result stays cached until CACHE_SpriteType is cleared
     * after a download.
     */
    public SpriteType getSpriteType() {
        return CACHE_SpriteType.get(() -> {
            SpriteTypeReference spriteTypeRef = getSpriteTypeKey();
            SpriteType spriteType = SpriteTypeReference.getSpriteType(spriteTypeRef, getSimulator().getResourceManager());
            if (spriteType == null) {
                logger().warn("Unable to find spriteType " + spriteTypeRef);
                return MISSING_SPRITE_TYPE_REF.getSpriteType(getSimulator().getResourceManager());
            } else {
                return spriteType;
            }
        });
    }

    /**
     * Returns null when no HD reference is set; unlike getSpriteType, it has no fallback.
     */
    public SpriteType getSpriteTypeHD() {
        return CACHE_SpriteTypeHD.get(()->{
            SpriteTypeReference spriteTypeRef = getSpriteTypeHDKey();
            if(spriteTypeRef == null) return null;
            return SpriteTypeReference.getSpriteType(spriteTypeRef, getSimulator().getResourceManager());
        });
    }

    public void setTint(String tint) {
        FIELD_Tint.set(tint);
    }

    public String getTint(){
        return FIELD_Tint.get();
    }

    @Override
    protected void onFieldsSet() {
        // Only top-level objects rebuild their physical body and announce a sprite change;
        // children return early.
        if (!getCoreAspect().isTopObject())
            return;
        resetBody();
        fireEvent(EVENTTYPE_TopLevelSpriteChanged);
    }

    @Override
    protected void onFieldsSetOnClient() {
        ensureSpriteDownloadRefresh();
    }

    /**
     * On top-level objects, updates at once when the loader returns no downloading sprite.
     * Otherwise it registers a listener that, once the sprite reports loaded, posts
     * fireSpriteUpdateOnClient to the libGDX application thread. The aspect reference is captured
     * now so the later callback can tell whether this aspect still has the same reference.
     */
    private void ensureSpriteDownloadRefresh() {
        if (!getCoreAspect().isTopObject())
            return;

        SpriteType spriteType = getSpriteType();
        if (spriteType == null)
            return;

        DownloadingSprite downloadingSprite = DownloadingResourceLoader.getDownloadingSprite(spriteType);
        if (downloadingSprite == null) {
            //We couldn't create/find an instance of the downloading sprite, that probably means this sprite is already loaded and good
            executeSpriteUpdateOnClient();
            return;
        }

        UPAspectReference<SpriteAspect> reference = getReference();
        // The listener may run for each load-state change; only the loaded state triggers an
        // update.
        downloadingSprite.subscribeToLoadStateChange(state -> {
            if (downloadingSprite.isLoaded())
                Gdx.app.postRunnable(() -> fireSpriteUpdateOnClient(reference));
        });

    }

    /**
     * Locks the simulator so the update does not interleave with other code holding that lock. A
     * destroyed aspect, or one whose reference changed since subscription, is skipped. The cache
     * is cleared so getSpriteType resolves the downloaded sprite, and the update then runs through
     * the context's executeInSource for this object at the current tick.
     */
    private void fireSpriteUpdateOnClient(UPAspectReference<SpriteAspect> reference) {
        synchronized (getSimulator()) {
            if (isDestroyed() || !reference.equals(getReference()))
                return;
            CACHE_SpriteType.clear();
            getSimulator().getContext().executeInSource(getObject(), getObject(), getSimulator().getCurrentTick(), true, this::executeSpriteUpdateOnClient);
        }
    }

    private void executeSpriteUpdateOnClient() {
        // Rechecks simulation and top-level status because time may have passed since the download
        // began.
        if (!isSimulating() || !getCoreAspect().isTopObject())
            return;
        // Scaling is recomputed here because it reads the sprite's width and height, which are
        // known only once the sprite is loaded.
        applyAutoScalingIfNecessary();
        resetBody();
        fireEvent(EVENTTYPE_TopLevelSpriteChangedOnClient);

        // When this object is the locally controlled one, the local-control hook is called again
        // with it.
        if (Objects.equals(getSimulator().getLocalControlledObject(), getObjectReference())) {
            Hooks.call(getSimulator().HOOK_LocalControlObjectChanged, getObjectReference());
        }
    }

    /**
     * Runs only when the scale field is null, an auto-scale value is set and a sprite type
     * resolves. The largest sprite side is scaled to a length derived from the cube root of the
     * physical volume. For volume 8 the cube root is 2, and 2 times 13.123359680175781 times 100
     * is about 2624.7 pixels, so a 256 by 128 sprite gets a scale of about 10.25.
     */
    private void applyAutoScalingIfNecessary() {
        if (FIELD_SpriteScale.get() == null && FIELD_AutoSpriteScale.get() != null && getSpriteType() != null) {
            float spriteWidth = getSpriteType().getWidth();
            float spriteHeight = getSpriteType().getHeight();
            float volume = getAspect(REQ_Physical).getVolume();
            float spriteDiameter = Math.max(spriteHeight, spriteWidth);
            double maxDiameterInPixels = Math.cbrt(volume) * 13.123359680175781 * 100d;
            setScale((float) (maxDiameterInPixels / spriteDiameter));
        }
    }

    /**
     * Delegates to the required physical aspect; called after sprite changes on top-level objects.
     */
    private void resetBody() {
        getAspect(REQ_Physical).reinitializeBody();
    }
}
