/*
 * Handles client-side spawn point actions by sending commands through the game client's command
 * service and reporting the outcome in popups from the PopupService. Claiming a personal spawn
 * sends the label and location uid in one command. Claiming an organisation spawn first asks for
 * an organisation list, lets the user pick one in a selection dialog, and only then sends the set
 * command with that organisation's id. Removal waits for the user to confirm in a popup, and the
 * info view opens a window with a loading indicator while its request runs.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.database.framework.shared.SpawnLocationData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.SpawnLocationAspect;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.OrgQueryMembershipType;

public class SpawnUIService extends VoidspaceService {

    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forService(this, PopupService.class);

    public SpawnUIService(VoidspaceSimulator sim) {
        super(sim);
    }

    /**
     * Wraps the given label and the location aspect's uid in SpawnLocationData; on success a
     * confirmation popup appears, and on failure the error is logged as a warning and its message
     * is shown to the user.
     */
    public void claimPersonalSpawn(String name, UPAspectReference<SpawnLocationAspect> locationRef) {
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_SetCharacterSpawnLocation,
                new SpawnLocationData(name, locationRef.getUid()),
                () -> SERVICE_Popup.get().createOKPopup("Spawn Set", "Spawn Set successfully"),
                err -> {
                    logger().warn("Error setting spawn", err);
                    SERVICE_Popup.get().createOKPopup("Setting Spawn Failed", "Setting Spawn Point failed", err.getMessage());
                }
        );
    }

    public void claimOrgSpawn(String name, UPAspectReference<SpawnLocationAspect> locationRef) {
        // The list request uses an empty string with the ADMIN membership type, and the items it
        // returns become the rows of a selection dialog labelled by each organisation's name.
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_OrganizationList, new OrgListQuery("", OrgQueryMembershipType.ADMIN),
                (listData, canCreate) -> SERVICE_Popup.get().<OrgListData.OrgListDataItem>createListSelectionDialogBuilder()
                        .withTitle("Select Organisation")
                        .withNameListItemBuilder(org -> org.name)
                        .withData(listData.items)
                        .onSelected(org -> {
                            // This nested command runs only once the user has selected an
                            // organisation, sending the same name-and-uid payload plus the chosen
                            // organisation's id; a failure shows the error message in a popup.
                            getGameClient().getClientCommandService().execute(SimpleCommands.CMD_SetOrgSpawnLocation, new SpawnLocationData(name, locationRef.getUid()), org.orgID,
                                    () -> SERVICE_Popup.get().createOKPopup("Spawn Set", "Organisation Spawn Set successfully"),
                                    err -> {
                                        SERVICE_Popup.get().createOKPopup("Setting Spawn Failed", "Setting Spawn Point failed", err.getMessage());
                                    });
                        })
                        .open(),
                err -> {
                    logger().error("Error loading organisations", err);
                    SERVICE_Popup.get().createOKPopup("Error Loading Organisations", "Error Loading Organisations");
                });
    }

    /**
     * The removal command runs only if the user presses Remove and sends just the location uid;
     * success and Cancel both do nothing further, while a failure is logged and reported in a
     * popup.
     */
    public void removeAllSpawnpoints(UPAspectReference<SpawnLocationAspect> locationRef) {
        SERVICE_Popup.get().createConfirmPopup("Remove spawn point",
                new String[]{"Do you really want to remove all spawn points from this object?",
                "It will remove spawn points for all players whose spawn point is set to this object, but they will still be able to spawn in space nearby."},
                "Remove",
                "Cancel",
                () -> getGameClient().getClientCommandService().execute(SimpleCommands.CMD_RemoveSpawnObject,
                        locationRef.getUid(),
                        () -> {
                        },
                        error -> {
                            logger().error("Error removing spawn point", error);
                            SERVICE_Popup.get().createOKPopup("Error removing spawn point", "Error removing spawn point");
                        }),
                () -> {
                }
        );
    }

    /**
     * Builds the same name-and-uid payload used for claiming, opens a 400 by 400 window titled
     * with the name, and activates a loading indicator on that window before the info request is
     * sent.
     */
    public void showSpawnLocationInfo(String name, UPAspectReference<SpawnLocationAspect> locationRef) {
        SpawnLocationData spawnLocationData = new SpawnLocationData(name, locationRef.getUid());
        var window = new GCWindow(getUILayer(), 400, 400);
        window.setTitle("Spawn Location " + name);
        var loadingIndicator = new GCLoadingIndicator(getUILayer());
        loadingIndicator.activate(window);
        getGameClient().getClientCommandService().execute(SimpleCommands.CMD_GetSpawnLocationInfo, spawnLocationData, info -> {
        }, err -> {

        });

    }
}
