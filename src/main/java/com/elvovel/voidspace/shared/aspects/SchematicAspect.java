/*
 * Gives an object a sprite reference that its graphic component shows, and on the client adds an
 * equipment-log entry to the object's selection menu. The entry appears only while the viewer
 * controls this very object, and clicking it opens the log through the schematic service.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.SchematicService;

public class SchematicAspect extends UPAspect<SchematicAspect> {
    /**
     * Package-private so SchematicGraphicComponent can watch it for changes.
     */
    final SimpleField<SpriteTypeReference> FIELD_SpriteName = new SimpleField<>(this, SpriteTypeReference.class);

    final ServiceProvider<SchematicService> SERVICE_Schematic = ServiceProvider.forAspect(this, SchematicService.class);

    private final GraphicComponentDefinition<SchematicGraphicComponent> GRAPHICS = new GraphicComponentDefinition<>(this,
            SchematicGraphicComponent.class);

    public SchematicAspect(Simulator sim) {
        super(sim);
    }

    @Override
    public void onActivationClient() {
        super.onActivationClient();

        // The menu subscription is client-side and made when the aspect activates on the client.
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
    }

    protected void buildMenu(SelectionMenuBuilder menuBuilder) {
        UPObjectReference localControlledObjectRef = getSimulator().getLocalControlledObject();

        // Only the viewer controlling this object gets the entry; others see nothing added.
        boolean isInside = getObjectReference().equals(localControlledObjectRef);
        if (isInside) {
            menuBuilder.addItem("/Equipment/Log", 100, this::onLogClicked);
        }
    }

    private void onLogClicked() {
        SERVICE_Schematic.get().openEquipmentLog();
    }

    public SpriteTypeReference getSpriteName() {
        return FIELD_SpriteName.get();
    }
}
