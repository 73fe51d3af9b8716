/*
 * Tags an object with a map object type and keeps the building service's registry in step with the
 * object's lifetime for buildings and asteroids. It registers on activation and unregisters on
 * final destruction, each time choosing the call by the current type. Other types, including the
 * default UNKNOWN, are never registered. The aspect requires a sprite aspect and declares
 * MappableGraphicComponent as its graphic.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;
import com.elvovel.voidspace.shared.services.building.BuildingService;

public final class MappableAspect extends UPAspect<MappableAspect> {
    final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);

    /**
     * The notNull validator keeps the type non-null, so the equality checks below never see null;
     * the default is UNKNOWN.
     */
    final SimpleField<MapObjectType> FIELD_ObjectType = new SimpleField<>(this, MapObjectType.class, MapObjectType.UNKNOWN, FieldValidators.notNull(MapObjectType.class));

    final ServiceProvider<BuildingService> SERVICE_Building = ServiceProvider.forAspect(this, BuildingService.class);

	final GraphicComponentDefinition<MappableGraphicComponent> GRAPHICS = new GraphicComponentDefinition<>(this, MappableGraphicComponent.class);

    public MappableAspect(final Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        if(FIELD_ObjectType.get() == MapObjectType.BUILDING)
            SERVICE_Building.get().registerBuilding(getObjectReference());
        else if(FIELD_ObjectType.get() == MapObjectType.ASTEROID)
            SERVICE_Building.get().registerAsteroid(getObjectReference());
    }

    @Override
    public void onFinalDestruction(final DestructionCause cause) {
        super.onFinalDestruction(cause);
        // Mirrors the branches in onActivation, reading the type again at destruction time to
        // choose the matching unregister call.
        if(FIELD_ObjectType.get() == MapObjectType.BUILDING)
            SERVICE_Building.get().unregisterBuilding(getObjectReference());
        else if(FIELD_ObjectType.get() == MapObjectType.ASTEROID)
            SERVICE_Building.get().unregisterAsteroid(getObjectReference());
    }

    public MapObjectType getObjectType() {
        return FIELD_ObjectType.get();
    }
}
