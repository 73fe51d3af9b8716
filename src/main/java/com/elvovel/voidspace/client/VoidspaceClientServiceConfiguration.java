/*
 * Client-side service wiring on top of the shared configuration: initializeServices first runs the
 * base registrations, then binds client implementations under the service types that other code
 * looks services up by. Most entries are one new object per service, all built from the same
 * simulator. Two objects are bound under two keys each, so a lookup by the framework interface and
 * a lookup by the concrete client type return the very same instance and its state.
 */
package com.elvovel.voidspace.client;

import com.elvovel.networking.framework.services.AttachmentService;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.voidspace.client.effects.ClientEffectsService;
import com.elvovel.voidspace.client.services.ClientDeathService;
import com.elvovel.voidspace.client.services.ClientGaugeService;
import com.elvovel.voidspace.client.services.ClientMessageService;
import com.elvovel.voidspace.client.services.ClientQuestService;
import com.elvovel.voidspace.client.services.ClientStationService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.AnimationManagerService;
import com.elvovel.voidspace.shared.services.CharacterLiveDataService;
import com.elvovel.voidspace.shared.services.ClientAttachmentService;
import com.elvovel.voidspace.shared.services.ClientSoundEffectService;
import com.elvovel.voidspace.shared.services.ClientTutorialService;
import com.elvovel.voidspace.shared.services.CryptoTradeTokenService;
import com.elvovel.voidspace.shared.services.EquipmentManagerService;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.GaugeService;
import com.elvovel.voidspace.shared.services.InventionManagerService;
import com.elvovel.voidspace.shared.services.ItemCustomizationService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.NotificationService;
import com.elvovel.voidspace.shared.services.SkillCustomizationService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.StationService;
import com.elvovel.voidspace.shared.services.TerritoryManagerService;
import com.elvovel.voidspace.shared.services.TutorialService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.voidspace.shared.services.VoidspaceServiceConfiguration;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.pathfinding.GridPathfinderService;
import com.elvovel.voidspace.shared.services.pathfinding.PathfinderService;
import com.elvovel.voidspace.shared.services.quests.QuestService;

public class VoidspaceClientServiceConfiguration extends VoidspaceServiceConfiguration{
    public VoidspaceClientServiceConfiguration(VoidspaceSimulator simulator) {
        super(simulator);
    }

    /**
     * Calls the base method before any client binding, so the shared registrations already exist
     * when these binds run.
     */
    @Override
    public void initializeServices() {
        super.initializeServices();

        // One instance is kept in a local so that the DeathService key and the ClientDeathService
        // key below point at one object; creating two would split death handling state between
        // callers depending on which key they used.
        ClientDeathService clientDeathService = new ClientDeathService(simulator);
        bind(DeathService.class, clientDeathService);
        bind(ClientDeathService.class, clientDeathService);

        // The constructors of ClientEffectsService and ClientStationService take a
        // VoidspaceSimulator, so the inherited simulator field is cast here; a simulator of any
        // other type fails with ClassCastException during initialization.
        bind(EffectsService.class, new ClientEffectsService((VoidspaceSimulator)simulator));
        bind(MessageService.class, new ClientMessageService(simulator));
        bind(QuestService.class, new ClientQuestService(simulator));
        bind(SoundEffectService.class, new ClientSoundEffectService(simulator));
        bind(GaugeService.class, new ClientGaugeService(simulator));
        // The pathfinder key is served by the grid-based implementation from the shared package,
        // not a client-specific class.
        bind(PathfinderService.class, new GridPathfinderService(simulator));
        bind(TutorialService.class, new ClientTutorialService(simulator));
        bind(StationService.class, new ClientStationService((VoidspaceSimulator)simulator));
        // The single-argument bind receives only the instance, so whatever key it records comes
        // from the callee, unlike the class-keyed binds around it.
        bind(new FluidService(simulator));
        bind(new AnimationManagerService(simulator));
        bind(InventionManagerService.class, new InventionManagerService(simulator));
        bind(new ItemCustomizationService(simulator));
        bind(new SkillCustomizationService(simulator));
        bind(new EquipmentManagerService(simulator));
        // As with the death service, one permission object backs both the framework
        // PermissionService key and the VoidspacePermissionService key.
        VoidspacePermissionService voidspacePermissionService = new VoidspacePermissionService(simulator);
        bind(PermissionService.class, voidspacePermissionService);
        bind(VoidspacePermissionService.class, voidspacePermissionService);
        bind(new NotificationService(simulator));
        bind(new CharacterLiveDataService(simulator));
        bind(new TerritoryManagerService(simulator));
        bind(new CryptoTradeTokenService(simulator));

        // The attachment service from the shared package is bound under the framework
        // AttachmentService interface.
        bind(AttachmentService.class, new ClientAttachmentService(simulator));
    }
}
