/*
 * Keeps the equipment service told of this schematic's sprite. When the sprite field holds a
 * sprite, the service is notified at once unless the sprite is still downloading; in that case the
 * notice waits for the download state to change.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.voidspace.shared.services.EquipmentService;

public class SchematicGraphicComponent extends UPAspectGraphicComponent<SchematicAspect> {

    private final ServiceProvider<EquipmentService> SERVICE_Equipment = ServiceProvider.forGraphicComponent(this, EquipmentService.class);

    @Override
    protected void initialize(SchematicAspect aspect) {
        subscribeAndCall(aspect.FIELD_SpriteName.getMonitor(), this::onSpriteChanged);
    }

    private void onSpriteChanged() {
        SpriteTypeReference spriteTypeRef = aspect().FIELD_SpriteName.get();
        // A cleared sprite field sends no notice.
        if (spriteTypeRef == null) return;

        H5ESpriteType spriteType = getSpriteType(spriteTypeRef);
        // Any state other than DOWNLOADING, such as a finished load, notifies immediately.
        if (spriteType.getDownloadState() != DownloadingSprite.DownloadState.DOWNLOADING)
            SERVICE_Equipment.get().onSchematicUpdated(aspect().getReference(), spriteTypeRef);
        else {
            // Update equipment schematics upon sprite download.
            spriteType.subscribeToLoadStateChange(state -> {
                // The callback holds the simulator's lock and rechecks that the component is still
                // simulating and that the download has moved past DOWNLOADING before notifying.
                synchronized (simulator()) {
                    if (!isSimulating()) return;
                    if (state == DownloadingSprite.DownloadState.DOWNLOADING) return;
                    // Skip if the sprite field has since moved on to a different sprite.
                    if (!spriteTypeRef.equals(aspect().FIELD_SpriteName.get())) return;

                    SERVICE_Equipment.get().onSchematicUpdated(aspect().getReference(), spriteTypeRef);
                }
            });
        }
    }

}
