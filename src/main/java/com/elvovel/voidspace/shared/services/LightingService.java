/*
 * Creates and tracks lights on the client's lighting layer. Each createLight call reads the
 * configured ray count and the graphics engine's RayHandler, wraps them in a LightWrapper and
 * records it in a static list. Because the list is static, every LightingService instance shares
 * the same registry. updateLights pushes a freshly read ray count to every registered light, while
 * destroyLight and clear remove lights both from rendering and from the list.
 */
package com.elvovel.voidspace.shared.services;

import box2dLight.RayHandler;

import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.LightConfiguration;
import com.elvovel.voidspace.shared.lighting.LightWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LightingService extends Service implements ClearableService {
    /**
     * Static and overwritten with the configured value on every create or update call.
     */
    private static int rayCount;
    private ColliderType colliderType;
    private static final List<LightWrapper> lights = new ArrayList<LightWrapper>();
    private RayHandler rayHandler;
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forService(this, ColliderTypeService.class);
    private final Simulator simulator;

    protected LightingService(Simulator simulator) {
        super(simulator);
        this.simulator = simulator;
    }

    public LightWrapper createLight(LightConfiguration config) {
        // Places the light at the origin, (0, 0).
        return createLight(config, 0f, 0f);
    }

    public LightWrapper createLight(LightConfiguration config, float x, float y) {
        rayCount = ClientConfiguration.getInstance().getRaysInteger();
        rayHandler = ((VoidspaceGraphicsEngine) simulator.getGraphicsEngine()).getLightingLayer().getRayHandler();
        // This overload always uses the collider type registered as "SHIP". The ColliderType
        // overload takes the caller's collider and no position.
        colliderType = SERVICE_ColliderType.get().getColliderType("SHIP");
        LightWrapper lightWrapper = new LightWrapper(config, rayHandler, rayCount,colliderType,x,y);
        registerLight(lightWrapper);
        return lightWrapper;
    }

    public LightWrapper createLight(LightConfiguration config, ColliderType collider) {
        rayCount = ClientConfiguration.getInstance().getRaysInteger();
        rayHandler = ((VoidspaceGraphicsEngine) simulator.getGraphicsEngine()).getLightingLayer().getRayHandler();
        LightWrapper lightWrapper = new LightWrapper(config, rayHandler, rayCount,collider);
        registerLight(lightWrapper);
        return lightWrapper;
    }

    /**
     * The setting is reread so that a changed ray count also applies to existing lights.
     */
    public void updateLights() {
        rayCount = ClientConfiguration.getInstance().getRaysInteger();
        for (LightWrapper wrapper : lights) {
            wrapper.updateLight(rayCount);
        }
    }

    private void registerLight(LightWrapper light) {
        lights.add(light);
    }

    /**
     * A null light is ignored. Otherwise the wrapper's remove runs before the light is dropped
     * from the registry.
     */
    public void destroyLight(LightWrapper light) {
        if(light == null || lights == null){
            return;
        }

        light.remove();
        lights.remove(light);
    }

    @Override
    public void clear() {
        // make a list iterator, which will NOT suffer from concurrent modification exception, when modifying the list
        ListIterator<LightWrapper> it = lights.listIterator();
        while (it.hasNext()) {
            LightWrapper light = it.next();
            // Each light is taken off the rendering side before its registry entry is deleted.
            light.remove();
            it.remove();
        }
    }
}
