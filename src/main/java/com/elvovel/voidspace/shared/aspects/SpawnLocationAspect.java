/*
 * Lets a player mark this object as a personal or organisation spawn point from its selection
 * menu, and shows it on the map through SpawnLocationGraphics. buildMenu runs on the client when
 * the menu is built. Each entry it adds calls SpawnUIService with this object's uid and this
 * aspect's reference.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.services.CharacterLiveDataService;
import com.elvovel.voidspace.shared.services.PopupService;
import com.elvovel.voidspace.shared.services.SpawnUIService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

public class SpawnLocationAspect extends UPAspect<SpawnLocationAspect> {

    /**
     * Defaults to 1; the validator accepts zero, positive values or null.
     */
    public final SimpleField<Integer> FIELD_NumSpawnSlots = new SimpleField<>(this, Integer.class, 1, FieldValidators.greaterOrEqualToZeroOrNull_Int());

    private final ServiceProvider<SpawnUIService> SERVICE_SpawnUI = ServiceProvider.forAspect(this, SpawnUIService.class);
    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forAspect(this, PopupService.class);
    private final ServiceProvider<CharacterLiveDataService> SERVICE_CharacterLiveData = ServiceProvider.forAspect(this, CharacterLiveDataService.class);
    private final ServiceProvider<VoidspacePermissionService> SERVICE_Permissions = ServiceProvider.forAspect(this, VoidspacePermissionService.class);

    /**
     * Registers SpawnLocationGraphics as this aspect's graphic component.
     */
    private final GraphicComponentDefinition<SpawnLocationGraphics> GRAPHICS = new GraphicComponentDefinition<>(this, SpawnLocationGraphics.class);

    public SpawnLocationAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
    }

    public void buildMenu(SelectionMenuBuilder builder) {
        // Adds nothing unless the permission service grants ACCESS_INVENTORY on this object.
        if (!SERVICE_Permissions.get().hasAccess(getObject(), VoidspacePermissions.ACCESS_INVENTORY))
            return;

        builder.addItem("/Set spawn location", this::setSpawnPointOnThisObj);
        // The organisation entry appears only when the local character belongs to at least one
        // organisation.
        if (getSimulator().getLocalCharacterObject().getAspect(CharacterLiveDataAspect.class).getDynamicLiveData().organisations.size() > 0)
            builder.addItem("/Set organisation\r\nspawn location", this::setOrgSpawnPointOnThisObj);
        // The removal entry appears only when this object has a ControllableAspect whose
        // controller link targets the local character's object; a null target adds nothing.
        if (hasAspect(getObjectReference(), ControllableAspect.class)) {
            inReadOnlyContext(getAspect(ControllableAspect.class), controllable -> {
                if (controllable.LINK_Controller.getTarget() != null) {
                    if (controllable.LINK_Controller.getTarget().aspectReference.getObjectReference().equals(getSimulator().getLocalCharacter())) {
                        builder.addItem("/Remove all other\r\nspawn points", () -> SERVICE_SpawnUI.get().removeAllSpawnpoints(getReference()));
                    }
                }
            });
        }
    }

    /**
     * Both claims pass the object's uid together with this aspect's reference; the organisation
     * variant differs only in which service method it calls.
     */
    public void setSpawnPointOnThisObj() {
        SERVICE_SpawnUI.get().claimPersonalSpawn(getObjectReference().getUid(), getReference());
    }

    public void setOrgSpawnPointOnThisObj() {
        SERVICE_SpawnUI.get().claimOrgSpawn(getObjectReference().getUid(), getReference());
    }
}
