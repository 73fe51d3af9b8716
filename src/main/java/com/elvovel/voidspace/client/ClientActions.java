/*
 * Gathers client-side game actions behind one object, each forwarding to the GameClient, its
 * application manager, graphics engine, game controls or a simulator service. Most methods are
 * one-line forwards. The changelog and organization views instead send a command and finish their
 * work in success or error callbacks. Whisper replies depend on a username stored earlier through
 * setLastWhisperUsername. The energy-control action walks the controlled object's slots and fires
 * an event on each energy node it finds, and several dialog openers close every open window before
 * opening their own.
 */
package com.elvovel.voidspace.client;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.database.framework.shared.ChangeLogEntry;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreRequestSource;
import com.elvovel.gamecomponents.client.dialogs.GCChangeLogDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentType;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.TutorialSystemState;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.AspectAccessorBase;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.gui.GameConsole;
import com.elvovel.voidspace.client.gui.SocialDialog.OrganizationViewer;
import com.elvovel.voidspace.client.store.StoreDialog;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.EnergyNodeAspect;
import com.elvovel.voidspace.shared.communication.packets.ChatPacket;
import com.elvovel.voidspace.shared.services.AnchoringService;
import com.elvovel.voidspace.shared.services.CurrencyService;
import com.elvovel.voidspace.shared.services.EquipmentService;
import com.elvovel.voidspace.shared.services.FriendService;
import com.elvovel.voidspace.shared.services.GaugeService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.building.BuildingService;
import com.elvovel.voidspace.shared.services.quests.QuestManagerService;
import com.elvovel.voidspace.shared.services.quests.QuestService;

import java.util.List;

/**
 * Extends AspectAccessorBase so that the aspect lookups and event firing used in
 * openAllEnergyControls run against the client's simulator.
 */
public class ClientActions extends AspectAccessorBase {
    private final Logger log = Logger.getLogger(ClientActions.class);
    private final GameClient gameClient;

    /**
     * Stays null until setLastWhisperUsername stores a name; respondToWhisper refuses to send
     * while it is null or empty.
     */
    private String lastWhisperUsername = null;

    public ClientActions(GameClient gameClient) {
        // The base constructor must run first, so the simulator is read from gameClient before the
        // gameClient field is assigned.
        super(Dev.checkNotNull(gameClient.getSimulator()));
        this.gameClient = Dev.checkNotNull(gameClient);
    }

    public void ping() {
        gameClient.firePing(false, null);
    }

    public void refresh() {
        gameClient.applicationManager.refreshGame();
    }
    
    public void toggleTutorial() {
    	TutorialController tutorialController = gameClient.getTutorialController();
    	// Flips between the two states: DISABLED becomes ENABLED, and any state other than
    	// DISABLED becomes DISABLED.
    	tutorialController.setSystemState(
    		tutorialController.getState() == TutorialSystemState.DISABLED ?
    			TutorialSystemState.ENABLED : TutorialSystemState.DISABLED);
    }
    
    public void resetTutorial() {
    	TutorialController tutorialController = gameClient.getTutorialController();
    	tutorialController.resetTutorialStages(true);
    }

    public void resetQuest() {
        final QuestService questService = gameClient.getService(QuestService.class);
        // Restarts the beginner quests for the local character only, then refreshes the sidebar so
        // it shows the restarted quests without waiting for another update.
        questService.restartNoobQuests(gameClient.getSimulator().getLocalCharacter());
        gameClient.getGameUI().sidebarController.refresh();
    }

    public boolean getBloomEffect() {
    	return gameClient.getGraphicsEngine().getBloomEffect();
    }

    public boolean getMotionBlurEffect() {
    	return gameClient.getGraphicsEngine().getMotionBlurEffect();
    }
	    
    public  boolean getTutorialState() {
    	TutorialController tutorialController = gameClient.getTutorialController();
    	// Reports true only for ENABLED, so any other state reads as off.
    	return tutorialController.getState() == TutorialSystemState.ENABLED;
    }

	public void switchCharacter() {
	    gameClient.applicationManager.backToCharacterSelection();
    }

	public void launchSinglePlayer() {
        gameClient.applicationManager.openSingleplayer();
    }
	
	public void openServerSelection() {
	    gameClient.applicationManager.backToServerSelection();
    }
	
	public void logout() {
	    gameClient.applicationManager.openLogin();
    }

	public void toggleFullscreen() {
	    gameClient.getGraphicsEngine().toggleFullscreen();
	}

    public Boolean getFullscreen() {
        return gameClient.getGraphicsEngine().getFullscreen();
    }

	public void toggleFakeLag() {
	    gameClient.toggleFakeLag();
    }

    public void showChangelog() {
        String version = ClientVersion.getVersionWithBuildNumber();
        final GCChangeLogDialog changeLogDialog = gameClient.getGameUI().changeLogDialog;
        // An already open dialog is only activated rather than reopened, so repeated calls reuse
        // the same dialog instance.
        if (!changeLogDialog.isOpen())
            changeLogDialog.open();
        else
            changeLogDialog.activate();
        // The dialog is flagged as loading before the request is sent; both callbacks below call
        // finishLoading, so the flag is cleared whether the request succeeds or fails.
        gameClient.getGameUI().changeLogDialog.flagLoading();
        // The request carries the version string, for example "0.8.0-build42" when a build number
        // is set, or "0.8.0" alone when it is not.
        gameClient.getClientCommandService().execute(SimpleCommands.CMD_GetChangeLog, version,
                (entries) -> {
                    // Old entries are removed only once the response arrives, so the previous list
                    // stays visible while loading.
                    changeLogDialog.clear();
                    for (ChangeLogEntry changeLogEntry : entries)
                        changeLogDialog.addChangeLogEntry(changeLogEntry.gameVersion, changeLogEntry.interest, changeLogEntry.logItems, changeLogEntry.timestamp, changeLogEntry.type);
                    changeLogDialog.finishLoading();
                },
                error -> {
                    log.warn("Error loading changelog", error);
                    changeLogDialog.finishLoading();
                }
        );
    }

    public void showCommandsHelp() {
        gameClient.getGameUI().gameConsole.toggleHelpWindow();
    }

    public void listPlayers() {
        GameConsole gameConsole = gameClient.getGameUI().gameConsole;
        gameConsole.print("");
        gameConsole.print("## Player List ##");
    }

    public void sendChatMessage(String destUsername, String message) {
        // Builds one chat packet per call with the destination name and text, and sends it without
        // checking either value.
        ChatPacket packet = new ChatPacket();
        packet.setDestUserName(destUsername);
        packet.setMessage(message);
        gameClient.getPacketSystem().sendPacket(packet);
    }

    public void resetAllSettings() {
        ClientConfiguration.getInstance().resetAll();
    }

    public void respondToWhisper(String message) {
        // A name that is null or empty means no whisper has been recorded yet, so the player gets
        // a message instead of a packet being sent.
        if ((lastWhisperUsername == null) || (Strings.isEmpty(lastWhisperUsername))) {
            gameClient.showGameMessage("Someone has to whisper to you before you can respond");
            return;
        }

        sendChatMessage(lastWhisperUsername, message);
    }

    public void startBuildMode() {
        gameClient.getSimulator().getServiceConfiguration().getBinding(BuildingService.class).startBuildingMode();
    }

    public void onAnchorButtonClicked() {
        gameClient.getSimulator().getServiceConfiguration().getBinding(AnchoringService.class).onAnchorButtonClicked();
    }

    public void setSyncOnly(boolean newState) {
        // Does nothing in single-player, where sync-only mode is not changed.
        if (gameClient.isSinglePlayer()) return;

        gameClient.getSimulator().setSyncOnly(newState);
        // The message reads the mode back from the simulator instead of echoing newState, so it
        // shows the value actually in effect.
        gameClient.showGameMessage("Changed sync-only mode to " + gameClient.getSimulator().isSyncOnly());
    }

    public void setLastWhisperUsername(String username) {
        lastWhisperUsername = username;
    }

    public void openAllEnergyControls() {
    	VoidspaceSimulator sim = gameClient.getSimulator();
    	UPObjectReference controlObjectRef = sim.getLocalControlledObject();
    	// Without a controlled object there are no slots to search, so the call logs an error and
    	// stops.
    	if (controlObjectRef == null) {
    		log.error("Controlled object not set");
    		return;
    	}
    	// The search runs inside readOnObject's callback, so it sees the object that the client
    	// resolves for this reference.
    	gameClient.readOnObject(controlObjectRef, controlObject -> {
    		int nodesFound = 0;
    		// Three nested loops: every slot aspect on the controlled object, every item in that
    		// slot, and every EnergyNodeAspect on that item, each of which receives an open-dialog
    		// event.
    		List<SlotAspect> slots = controlObject.getAspectsForSuperclass(SlotAspect.class);
    		for (SlotAspect<?, ?> slot : slots) {
    			List<? extends UPAspectReference<? extends UPAspect>> items = slot.getItemList();
    			for (UPAspectReference<? extends UPAspect> item : items) {
    				for (UPAspectReference<EnergyNodeAspect> node : getAspectsForSuperclass(item, EnergyNodeAspect.class)) {
    					nodesFound++;
    					fireEvent(node.getObjectReference(), EnergyNodeAspect.EVENTTYPE_OpenControlDialog);
    				}
    			}
    		}
    		// The count records events fired, not dialogs confirmed open, which is why the log
    		// message says "Attempted"; for example, two slots holding three energy nodes in total
    		// log 3.
    		log.info("Attempted to open energy-control dialogs on " + nodesFound + " nodes");
    	});
    }

    public void openInventionDialog() {
        // Closing all windows first leaves the invention dialog as the only window; the quest,
        // social, currency and gauge openers do the same.
        closeAllWindows();
        gameClient.getService(InventionUIService.class).openInventionDialogFromToolbar();
    }

    public void closeAllWindows() {
        // Closes every window that the WindowManager instance for this graphics engine knows
        // about.
        WindowManager.getInstance(gameClient.getGraphicsEngine()).closeAll();
    }

    public void permitAccess(String username, String selectionUid) {
        gameClient.getGameControls().permitAccess(username, selectionUid, 0);
    }

    public void denyAccess(String username, String selectionUid) {
        gameClient.getGameControls().denyAccess(username, selectionUid);
    }

    public void createGroup(String groupName) {
        gameClient.getGameControls().createGroup(groupName);
    }

    public void deleteGroup(String groupName) {
        gameClient.getGameControls().deleteGroup(groupName);
    }

    public void editGroup(String groupName, String newDescription) {
        gameClient.getGameControls().editGroup(groupName, newDescription);
    }

    public void inviteToGroup(String groupName, String entity) {
        gameClient.getGameControls().inviteToGroup(groupName, entity);
    }

    public void removeFromGroup(String groupName, String entity) {
        gameClient.getGameControls().removeFromGroup(groupName, entity);
    }

    public void leaveGroup(String groupName) {
        gameClient.getGameControls().leaveGroup(groupName);
    }

    public void acceptGroupInvite(String groupName) {
        gameClient.getGameControls().acceptGroupInvite(groupName);
    }

    public void declineGroupInvite(String groupName) {
        gameClient.getGameControls().declineGroupInvite(groupName);
    }
    
    public void openQuestManager() {
    	closeAllWindows();
    	
    	QuestManagerService questManagerService = gameClient.getService(QuestManagerService.class);
    	questManagerService.openQuestManager();
	}

    public void openSocialDialog() {
        closeAllWindows();
        gameClient.getService(FriendService.class).openSocialDialog();
    }

    public void openCurrencyManager() {
        closeAllWindows();
        gameClient.getService(CurrencyService.class).openCurrencyManager(gameClient);
    }
    
    public int getItemQuantity(String name) {
    	return gameClient.getService(CurrencyService.class).getItemQuantity(name);
    }

	public void openGaugesDialog() {
        closeAllWindows();
	    gameClient.getService(GaugeService.class).openGaugeDialog();
	}

	public void startGraphicsTest() {
        gameClient.getGraphicsEngine().runGraphicsTest();
	}

    public void openOrganizationDialog(String orgName) {
        // Looks up the organization by name through a command; the viewer exists only after a
        // successful response.
        gameClient.getClientCommandService().execute(
                SimpleCommands.CMD_OrganizationInfoFromName,
                orgName,
                (response)-> {
                    OrganizationViewer orgViewer = new OrganizationViewer(
                            gameClient.getGraphicsEngine().getUILayer(),
                            gameClient.getClientCommandService(),
                            gameClient.getMessageReporter(),
                            response
                    );
                    // A proportion of 0.5 on both axes centres the viewer on the UI layer.
                    Float proportion = 0.5f;
                    orgViewer.positionProportionally(proportion, proportion);
                    orgViewer.open();
                },
                (error) -> {
                    // Failures are shown in the game console and also logged, so the player sees
                    // why no viewer appeared.
                    gameClient.getGameUI().gameConsole.print("Organization command failed: " + error.getMessage());
                    log.warn("Failed to load organization data: ", error);
                }
        );
    }

    public void openStoreDialog() {
        // A new store dialog is built on every call and tagged as an in-game request from the
        // client.
        StoreDialog storeDialog = new StoreDialog(
                gameClient.getGraphicsEngine().getUILayer(),
                gameClient.applicationManager,
                gameClient,
                StoreRequestSource.CLIENT_IN_GAME
        );
        storeDialog.open();
    }

    public void openSchematicViewerDialog() {
        // only open the viewer dialog if it's currently closed
        if (gameClient.getService(EquipmentService.class).isSchematicViewerClosed()) {
                gameClient.getService(EquipmentService.class).openSchematicDialog();
        }
    }

    public void setSchematicViewerType(EquipmentType type) {
        // The type must not be null, because its name() is read after the equipment service has
        // been updated.
        gameClient.getService(EquipmentService.class).setSchematicViewerEquipmentType(type);

        // Fires the tutorial key for this equipment type; for a type named X the key is
        // "window:equipment:X".
        Tutorials.trigger("window:equipment:" + type.name());
    }
}
