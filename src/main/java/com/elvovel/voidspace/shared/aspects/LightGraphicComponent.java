/*
 * Client-side graphic for a light source accessory that, once the object hangs under an accessory
 * slot, takes the parent's physics body, builds one light per configuration scaled by the aspect's
 * distance and degree factors, and attaches them at the marker offset. Lights shine only while
 * three flags all hold: the lights are attached, the aspect reports active, and the parent's
 * sprite is visible. Each flag's setter ignores unchanged values and recomputes the combined
 * state. Parent, slot-toggle and top-level sprite changes all tear the lights down and rebuild
 * them, and every 50 ticks a scan makes small ships standing inside a light twinkle.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.MonitorSubscription;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.behaviours.H5ETwinkleBehaviour;
import com.elvovel.voidspace.shared.LightConfiguration;
import com.elvovel.voidspace.shared.lighting.LightWrapper;
import com.elvovel.voidspace.shared.services.LightingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LightGraphicComponent extends UPAspectGraphicComponent<LightSourceAspect<?>> {
    /**
     * Lights owned by this component; removeLights destroys each through the lighting service
     * before clearing the list, so entries must not be shared elsewhere.
     */
    final List<LightWrapper> lights = new ArrayList<>();
    private Body body;
    /**
     * Read by index 0 to size-1 in createAllLights, so keys are expected to run contiguously from
     * 0; a missing key yields a null config, which fails inside createLight's try block, is logged
     * and is skipped.
     */
    private Map<Integer,LightConfiguration> configs;

    /**
     * Subscription to the parent sprite's visibility monitor, replaced on each rebuild so only the
     * current parent is watched.
     */
    private MonitorSubscription parentVisibilitySubscription;

    private final ServiceProvider<LightingService> SERVICE_Lighting = ServiceProvider.forGraphicComponent(this,LightingService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forGraphicComponent(this,ColliderTypeService.class);

    /**
     * True only after attachLights succeeds; starts false so lights stay dark until a body and
     * marker exist.
     */
    private boolean lightSourceReady = false;
    private boolean active = true;
    private boolean spriteVisible = false;

    /**
     * Invoked once per ship found by the radius scan; returns false only when the reference does
     * not resolve, and true otherwise.
     */
    private boolean CollisionCallback(final UPObjectReference reference){
        return inReturningReadOnlyContext(reference,actual -> {
            if (actual == null) return false;

            // Find out if our object is inside any lights...
            boolean inLight = false;
            for (final LightWrapper light : lights) {
                // Object locations are scaled by box2dFactor into the lights' coordinate space
                // before the containment test; the loop stops at the first light that contains the
                // point.
                inLight = light.getLight().contains((actual.getCoreAspect().getLocation().x * FrameworkSettings.box2dFactor), (actual.getCoreAspect().getLocation().y * FrameworkSettings.box2dFactor));
                if (inLight) 
                	break;
            }
            if (!inLight) 
            	return true; // We need to be in a light to sparkle...

            SpriteAspect spriteAspect = actual.getAspect(SpriteAspect.class);
            if (spriteAspect == null) 
            	return true;
            H5ESprite wreck = TypeAccessHelper.getComponent(spriteAspect.GRAPHIC_Sprite).getSprite();

            if (wreck == null) 
            	return true;

            // Get the sprite for the wreck and see if its small...
            if ((wreck.getWidth()*wreck.getScaleX()) < 30 &&
            	(wreck.getHeight()*wreck.getScaleY()) < 30) {
                H5ETwinkleBehaviour twinkleBehaviour = wreck.getBehaviour(H5ETwinkleBehaviour.class);
                
                // This should only be done once
                if (twinkleBehaviour == null) {
                    twinkleBehaviour = new H5ETwinkleBehaviour(simulator(), wreck);
                    twinkleBehaviour.activate();
                }
            }

            return true;
        });
    }

    @Override
    protected void initialize(final LightSourceAspect aspect) {
        if (aspect == null) 
        	return;
        configs = aspect.getConfigs();
        lights.clear();
        // Forces the ready flag false so the combined light status starts off before any lights
        // exist.
        onLightSourceStatusChange(false);

        // subscribeAndCall runs onParentChanged immediately, so the first build of the lights
        // happens here.
        subscribeAndCall(getCoreAspect().LINK_Parent.getMonitor(), this::onParentChanged);
        subscribe(aspect.MONITOR_Enabled, this::updateActive);
        subscribe(aspect.MONITOR_InSlotToggle, this::onParentChanged);
        subscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery50Ticks,this::HANDLER_CheckSparkling);
        subscribe(SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient,this::updateSprite);
        final IntegratedEnergyStorageAspect energyAspect = aspect.getObject().getAspect(IntegratedEnergyStorageAspect.class);
        if (energyAspect != null) {
            subscribe(energyAspect.MONITOR_EnergyState, this::updateActive);
        }
        // Computes the initial active state, since the monitors above fire only on later changes.
        updateActive();
    }

    // Looks for ships within the furthest light reach so that small ones inside a light can sparkle
    private void HANDLER_CheckSparkling(){
        if (!spriteVisible || !active) return;
        final float distanceFactor = aspect().FIELD_DistanceFactor.get();
        float maxDist = 0;
        // The radius is the longest configured distance times the distance factor, e.g. distances
        // 100 and 250 with factor 1.5 give 375.
        for (final LightConfiguration lc : configs.values()){
            if (lc.getDistance() > maxDist)
                maxDist = lc.getDistance();
        }
        maxDist = maxDist * distanceFactor;
        UPVector markerPosition = aspect().getMarkerPosition();
        if (markerPosition == null) return;
        // The search centre is the object location shifted by the marker offset, matching where
        // the lights are attached.
        SERVICE_ColliderType.get().iterateObjectsInRadius(getCoreAspect().getLocation().add(markerPosition),maxDist, SERVICE_ColliderType.get().getColliderType("SHIP"),this::CollisionCallback);
    }

    private void updateActive(){
        setActive(aspect().isActive());
    }

    private void onParentChanged(){
        updateSprite();
    }

    private void updateSprite(){
        // Tearing down first means a rebuild never leaves old lights alive, and it also clears
        // body so a failed lookup below leaves no stale body.
        removeLights(); // Kill lights for anything under this function's control.
        if (parentVisibilitySubscription != null){
            unsubscribe(parentVisibilitySubscription);
            parentVisibilitySubscription = null;
        }
        final ChildLinkReference<?> parentLink = getCoreAspect().getParentLink();
        if (parentLink == null) 
        	return;
        // Only parents linked through an accessory slot get lights; any other parent leaves the
        // component with no lights.
        if (parentLink.aspectReference.getAspectClass() != AccessorySlotAspect.class) 
        	return;
        final UPObjectReference parentRef = parentLink.aspectReference.getObjectReference();
        // The assumption is that parentRef was validated by aspect already...
        body = inReturningReadOnlyContext(parentRef,obj -> obj.getCoreAspect().getOrInitializeBody());
        // Refreshes the marker before attachLights asks for the marker position.
        aspect().findTargetIndexMarker();

        if (body != null){
            createAllLights();
            attachLights();
            updateParentVisibility(parentRef);
        }
    }

    private void updateParentVisibility(final UPObjectReference parentObject){
        if (parentVisibilitySubscription != null){
            unsubscribe(parentVisibilitySubscription);
            parentVisibilitySubscription = null;
        }
        // The lambda's result becomes the new subscription; a parent without a SpriteAspect is
        // treated as visible and leaves the subscription null.
        parentVisibilitySubscription = inReturningReadOnlyContext(parentObject,upObject -> {
            final SpriteAspect aspect = upObject.getAspect(SpriteAspect.class);
            if (aspect == null) setSpriteVisible(true);
            else return subscribeAndCall(aspect.MONITOR_Visible, () -> onSpriteVisiabilityChanged(aspect));
            return null;
        });
    }

    private LightWrapper createLight(final LightConfiguration config){
        try {
            if (config.getType() == null) 
            	return null;
            final float distanceFactor = aspect().FIELD_DistanceFactor.get();
            final float degreesFactor = aspect().FIELD_DegreesFactor.get();
            final LightConfiguration effectiveConfig;
            // With both factors at 1.0 the original config is reused; otherwise a scaled copy is
            // made, e.g. distance 200 at factor 0.5 becomes 100 and 90 degrees at factor 2 becomes
            // 180.
            if (distanceFactor == 1.0f && degreesFactor == 1.0f){
                effectiveConfig = config;
            } else {
                effectiveConfig = new LightConfiguration(
                    config.getType(),
                    config.getDistance() * distanceFactor,
                    config.getDegrees() * degreesFactor,
                    config.getColour()
                );
            }
            // Lights are created at the origin; attachLights positions them on the body at the
            // marker.
            return SERVICE_Lighting.get().createLight(effectiveConfig,0,0);
        } catch (final Throwable ex){
            Log.error("LIGHTING GRAPHIC COMPONENT: ",ex);
            return null;
        }
    }

    private void createAllLights(){
        for(int i=0;i < configs.size();i++){
            final LightWrapper light = createLight(configs.get(i));
            if (light != null) 
            	lights.add(light);
        }
    }

    private void attachLights(){
        if (body == null) 
        	return;
        // Without a marker position the lights stay in the list but the ready flag is not set, so
        // they remain inactive.
        final UPVector markerPos = aspect().getMarkerPosition();
        if (markerPos == null) 
        	return;
        for(final LightWrapper light : lights) {
            light.attachLight(body, markerPos);
        }
        // Marking ready last switches the lights on only after every one is attached.
        onLightSourceStatusChange(true);
    }

    private void removeLights(){
        this.body = null;

        if (this.lights == null) 
        	return;
        // Clearing the ready flag deactivates the lights before they are destroyed.
        onLightSourceStatusChange(false);

        // Get rid of our lights and initialize our sperate little list...
        for (final LightWrapper wrapper:this.lights)
            SERVICE_Lighting.get().destroyLight(wrapper);
        this.lights.clear();
    }

    private void onSpriteVisiabilityChanged(final SpriteAspect spriteAspect){
        setSpriteVisible(spriteAspect.isVisible());
    }

    private void setSpriteVisible(final boolean visible){
        if (spriteVisible == visible) 
        	return;
        spriteVisible = visible;
        updateLightStatus();
    }

    private void onLightSourceStatusChange(final boolean ready){
        if (ready == lightSourceReady) 
        	return;
        lightSourceReady = ready;
        updateLightStatus();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean enabled) {
        if (active == enabled) 
        	return;
        active = enabled;
        updateLightStatus();
    }

    private void updateLightStatus(){
        // A light is on only when it is attached, the aspect is active and the parent sprite is
        // visible; any one false turns all lights off.
        final boolean status = lightSourceReady && active && spriteVisible;
        for(final LightWrapper light : lights) {
        	light.setActive(status);
        }
    }

    @Override
    protected void destroy() {
        // We just need to remove our lights...
        super.destroy();
        // Lights are destroyed through the lighting service after the base teardown.
        removeLights();
    }
}
