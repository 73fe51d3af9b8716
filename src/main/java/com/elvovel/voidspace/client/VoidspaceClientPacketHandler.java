/*
 * Handles packets on the client side for the game. Each handlePacket overload returns true when it
 * acted on the packet, and false when the client reports that packet type as not handled. Most
 * handlers forward the packet's data to a simulator service looked up through the service
 * configuration, or to the GameClient. The Ping, Ready and SceneComplete handlers run the base
 * ClientPacketHandler logic first; Ping and SceneComplete add client behavior depending on its
 * result. The class also builds the permission set from the local character and decides when user
 * errors are shown.
 */
package com.elvovel.voidspace.client;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.FluidTransferRecipes;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.networking.client.ClientPacketHandler;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.UserErrorException;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.communication.packets.CurrencyPacket;
import com.elvovel.networking.framework.communication.packets.GameResultPacket;
import com.elvovel.networking.framework.communication.packets.LobbySyncPacket;
import com.elvovel.networking.framework.communication.packets.LobbyTimerPacket;
import com.elvovel.networking.framework.communication.packets.NewPlayerConnectedPacket;
import com.elvovel.networking.framework.communication.packets.PingPacket;
import com.elvovel.networking.framework.communication.packets.QuestPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.communication.packets.ResyncPacket;
import com.elvovel.networking.framework.communication.packets.SceneCompletePacket;
import com.elvovel.networking.framework.communication.packets.TutorialPacket;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.client.effects.ClientEffectsService;
import com.elvovel.voidspace.client.gui.LoadingScreen;
import com.elvovel.voidspace.client.services.ClientDeathService;
import com.elvovel.voidspace.shared.GameConfig;
import com.elvovel.voidspace.shared.SimulationPacketRecorder;
import com.elvovel.voidspace.shared.communication.VoidspacePacketHandler;
import com.elvovel.voidspace.shared.communication.VoidspacePacketHandlerHelper;
import com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket;
import com.elvovel.voidspace.shared.communication.packets.AnimationSetsPacket;
import com.elvovel.voidspace.shared.communication.packets.ChatPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandCancelPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandResponsePacket;
import com.elvovel.voidspace.shared.communication.packets.ConfigPacket;
import com.elvovel.voidspace.shared.communication.packets.DeathPacket;
import com.elvovel.voidspace.shared.communication.packets.DirectNotificationPacket;
import com.elvovel.voidspace.shared.communication.packets.EffectPacket;
import com.elvovel.voidspace.shared.communication.packets.FOWCellPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatResponsePacket;
import com.elvovel.voidspace.shared.communication.packets.InventionResultPacket;
import com.elvovel.voidspace.shared.communication.packets.InventionStartPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationResultPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationStartPacket;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.communication.packets.NotificationUpdateTriggerPacket;
import com.elvovel.voidspace.shared.communication.packets.PlannedBuildingsPacket;
import com.elvovel.voidspace.shared.communication.packets.RecordingPacket;
import com.elvovel.voidspace.shared.communication.packets.TimelinedRecordingPacket;
import com.elvovel.voidspace.shared.communication.packets.TutorialTriggerPacket;
import com.elvovel.voidspace.shared.communication.packets.VoidspaceSceneCompletePacket;
import com.elvovel.voidspace.shared.services.AnimationManagerService;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.ItemCustomizationService;
import com.elvovel.voidspace.shared.services.MapGraphicsService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.NotificationUIService;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.quests.QuestManagerService;

public class VoidspaceClientPacketHandler extends ClientPacketHandler implements VoidspacePacketHandler {

    /**
     * Notification display time in milliseconds (8000, which is eight seconds).
     */
    public static final int NOTIFICATION_DURATION_MS = 8000;
    private final GameClient gameClient;

    /**
     * Service providers bound once to the GameClient's simulator; get() resolves the service at
     * each use.
     */
    final ServiceProvider<MapGraphicsService> mapGraphicsService;
    final ServiceProvider<QuestManagerService> questManagerService;

    public VoidspaceClientPacketHandler(GameClient gameClient) {
        super(gameClient);
        this.gameClient = gameClient;
        // The GameClient's simulator must already exist when the handler is constructed.
        mapGraphicsService = ServiceProvider.forSimulator(gameClient.getSimulator(), MapGraphicsService.class);
        questManagerService = ServiceProvider.forSimulator(gameClient.getSimulator(), QuestManagerService.class);
    }

    @Override
    protected VoidspacePacketHandlerHelper createHelper() {
        // Supplies a helper that wraps this handler.
        return new VoidspacePacketHandlerHelper(this);
    }

    @Override
    public boolean handlePacket(ChatPacket packet) {
        // Returning false reports that this packet type is not handled on the client.
        return false;
    }

    @Override
    public boolean handlePacket(AdminCommandPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ConfigPacket packet) {
        GameConfig gameConfig = gameClient.getGameConfig();
        // Packet data is loaded into the existing GameConfig and applied before the simulator
        // receives that config.
        gameConfig.fromPacketString(packet.getDataChecked());

        gameConfig.loadConfiguration();

        gameClient.getSimulator().setGameConfig(gameConfig);
        return true;
    }

    @Override
    public boolean handlePacket(RecordingPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(TimelinedRecordingPacket packet) {
        SimulationPacketRecorder packetRecorder = gameClient.getPacketRecorder();
        // "start" begins recording; "stop" stops and uploads only if a recording is running, so a
        // stop with nothing recorded sends nothing. Other commands are ignored but still return
        // true.
        if ("start".equals(packet.getCommand())) {
            packetRecorder.startRecording();
        } else if ("stop".equals(packet.getCommand())) {
            if (packetRecorder.isRecording()) {
                packetRecorder.stopRecording();
                gameClient.sendRecordedData();
            }
        }
        return true;
    }

    @Override
    public boolean handlePacket(CommandRequestPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(CommandResponsePacket packet) {
        gameClient.getClientCommandService().handleCommandResponse(packet);
        return true;
    }

    @Override
    public boolean handlePacket(CommandCancelPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(EffectPacket packet) {
        EffectsService effectsService = getSimulator().getServiceConfiguration().getBinding(EffectsService.class);
        ((ClientEffectsService) effectsService).scheduleEffect(packet.effect);
        return true;
    }

    @Override
    public boolean handlePacket(MessagePacket packet) {
        MessageService messageService = getSimulator().getServiceConfiguration().getBinding(MessageService.class);
        // Passes the GameClient together with the message text, type and importance to the message
        // service.
        messageService.handlePacket(this.gameClient, packet.message, packet.messageType, packet.importance);
        return true;
    }

    @Override
    public boolean handlePacket(DeathPacket packet) {
        // The DeathService binding is cast to the client implementation, which must match the
        // binding.
        ClientDeathService deathService = (ClientDeathService)gameClient.getSimulator().getServiceConfiguration().getBinding(DeathService.class);
        deathService.processDeathPacket(packet);
        return true;
    }


    @Override
    public boolean handlePacket(PingPacket packet) {
        boolean success = super.handlePacket(packet);

        // The ping line is shown only when the base handler succeeded and getPingStart() returns
        // null; it includes the last ping time, the packet text and the client's universe tick.
        if (success && gameClient.getPingStart() == null)
            gameClient.showSystemMessage("Ping: " + gameClient.getLastPingTime() + " " + packet.getText() + " Client: " + gameClient.getSimulator().getUniverseTick());

        return success;
    }

    @Override
    public boolean handlePacket(ReadyPacket packet) {
        // The ready timer is cancelled before the base handling runs, and the loading screen moves
        // to LOAD_SCENE whatever the result.
        gameClient.cancelReadyTimerTask();
        boolean success = super.handlePacket(packet);

        gameClient.loadingScreen.setState(LoadingScreen.State.LOAD_SCENE);

        return success;
    }

    @Override
    public boolean handlePacket(LobbySyncPacket packet) {
        // Lobby sync, lobby timer and game result packets all go to the realm client service of
        // the game UI.
        gameClient.getGameUI().realmClientService.updateLobbyInfo(packet);
        return true;
    }

    @Override
    public boolean handlePacket(LobbyTimerPacket packet) {
        gameClient.getGameUI().realmClientService.handleTimerPacket(packet);
        return true;
    }

    @Override
    public boolean handlePacket(GameResultPacket packet) {
        gameClient.getGameUI().realmClientService.handleGameResult(packet);
        return true;
    }

    @Override
    public boolean handlePacket(SceneCompletePacket packet) {
        // If the base handler fails, none of the client scene setup below runs.
        boolean success = super.handlePacket(packet);
        if (!success) {
            return false;
        }

        gameClient.handleSceneComplete(packet.getClientType());
        if (packet instanceof VoidspaceSceneCompletePacket) {
            final VoidspaceSceneCompletePacket vsPacket = (VoidspaceSceneCompletePacket) packet;

            final FluidTransferRecipes fluidRecipes = vsPacket.getFluidRecipes();
            // Fluid recipes are applied only for the Voidspace packet subtype, and only when the
            // packet carries recipes.
            if (fluidRecipes != null) {
                getSimulator().getServiceConfiguration().getBinding(FluidService.class).setFluidTransferRecipes(
                        fluidRecipes);
            }
        }

        // After the scene is complete, the command service, invention UI, offline notification
        // load and realm service are told the game is ready, in that order.
        gameClient.onCommandServiceReady();
        getSimulator().getServiceConfiguration().getBinding(InventionUIService.class).onGameInitializationDone();
        getSimulator().getServiceConfiguration().getBinding(NotificationUIService.class).loadNotificationsOffline();
        gameClient.getGameUI().realmClientService.onSceneReady();

        return true;
    }

    @Override
    public boolean handlePacket(NewPlayerConnectedPacket packet) {
        final String username = packet.getText();
        // An empty username fails this check before any message is shown.
        Dev.checkNotEmpty(username);

        gameClient.showSystemMessage(username + " has connected.");
        return true;
    }

    @Override
    public boolean handlePacket(ResyncPacket packet) {
        // Only send archive data if we're not respawning
        if (!"Respawning".equals(packet.getText()))
            gameClient.sendArchiveData();

        // A spawn is requested in both cases, with or without sending archive data first.
        gameClient.requestSpawn(true);
        return true;
    }

    @Override
    public boolean handlePacket(FOWCellPacket packet) {
        // Updates one fog-of-war cell to the status given in the packet.
        mapGraphicsService.get().setFOWCell(packet.fowCell, packet.status);
        return true;
    }

    @Override
    public boolean handlePacket(QuestPacket packet) {
        // Only the LOAD action fills the quest manager; other action types are accepted and
        // ignored.
        if (packet.actionType == QuestPacket.ActionType.LOAD) {
            questManagerService.get().populateQuests(packet.quests);
        }
        return true;
    }

    public GameClient getGameClient() {
        return gameClient;
    }

    @Override
    public boolean handlePacket(CurrencyPacket packet) {
        // Forwards the packet's name and image fields to the GameClient.
        gameClient.setCharacterCurrencies(packet.name, packet.image);
        return true;
    }

    @Override
    public boolean handlePacket(TutorialPacket packet) {
        // Tutorial state is held in the static Tutorials class, not in this handler.
        Tutorials.setActive(packet.triggeredTutorial);
        return true;
    }

    @Override
    public boolean handlePacket(TutorialTriggerPacket packet) {
        Tutorials.trigger(packet.getText());
        return true;
    }

    @Override
    public boolean handlePacket(AnimationSetsPacket packet) {
        final AnimationManagerService service = getSimulator().getServiceConfiguration().getBinding(
                AnimationManagerService.class);

        // Replaces the animation manager's sets with those from the packet.
        service.setAnimationSets(packet.getAnimationSets());
        return true;
    }

    @Override
    public boolean handlePacket(InventionStartPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(InventionResultPacket packet) {
        final InventionUIService inventionUIService = getSimulator().getServiceConfiguration().getBinding(
                InventionUIService.class);

        // Invention and item customization results are passed whole to their UI services.
        inventionUIService.handleInventionResultPacket(packet);
        return true;
    }

    @Override
    public boolean handlePacket(PlannedBuildingsPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ItemCustomizationStartPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ItemCustomizationResultPacket packet) {
        final ItemCustomizationService service = getSimulator().getServiceConfiguration().getBinding(
                ItemCustomizationService.class);
        service.handleResultPacket(packet);
        return true;
    }

    @Override
    public boolean handlePacket(NotificationUpdateTriggerPacket packet) {
        final NotificationUIService service = getSimulator().getServiceConfiguration().getBinding(
                NotificationUIService.class);
        // A trigger packet carries no data; it only makes the notification service reload live
        // notifications.
        service.loadNotificationsLive();
        return true;
    }

    @Override
    public boolean handlePacket(DirectNotificationPacket packet) {
        final NotificationUIService service = getSimulator().getServiceConfiguration().getBinding(
                NotificationUIService.class);
        // A direct notification is passed on without a reload.
        service.handleDirectNotification(packet.notification);
        return true;
    }

    @Override
    protected PermissionKeySet calculatePermissionKeySet() {
        // Resolves the local character's aspect and evaluates its permission set through the
        // simulator context. It returns EMPTY when there is no local character or its aspect does
        // not resolve.
        final UPAspectReference<CharacterAspect> charRef = getSimulator().getLocalCharacterAspect();
        if (charRef != null) {
            final CharacterAspect charAspect = TypeAccessHelper.getAspect(charRef, getSimulator(), false);
            if (charAspect != null) {
                return getSimulator().getContext().executeDynamic(charAspect, true, aspect -> aspect.calculatePermissionKeySet());
            }
        }
        return PermissionKeySet.EMPTY;
    }

    @Override
    protected void onUserError(UserErrorException ex) {
        // User errors are shown as system messages only in single-player; in other modes they are
        // dropped here.
        if (!gameClient.isSinglePlayer()) {
            return;
        }

        gameClient.showSystemMessage(ex.getMessage());
    }

    @Override
    public boolean handlePacket(HeartbeatRequestPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(HeartbeatResponsePacket packet) {
        // Heartbeat responses go to the GameClient's heartbeat manager.
        gameClient.heartBeatManager.processResponse(packet);
        return true;
    }

}
