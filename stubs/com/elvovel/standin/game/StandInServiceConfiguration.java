package com.elvovel.standin.game;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.database.framework.shared.PersistentCharacterLiveData;
import com.elvovel.networking.framework.services.AttachmentService;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.CharacterLiveDataAspect;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.communication.packets.EffectPacket;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.Effect;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;
import com.elvovel.voidspace.shared.services.AnimationManagerService;
import com.elvovel.voidspace.shared.services.CharacterLiveDataService;
import com.elvovel.voidspace.shared.services.CryptoTradeTokenService;
import com.elvovel.voidspace.shared.services.EquipmentManagerService;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.InventionManagerService;
import com.elvovel.voidspace.shared.services.ItemCustomizationService;
import com.elvovel.voidspace.shared.services.NotificationService;
import com.elvovel.voidspace.shared.services.SkillCustomizationService;
import com.elvovel.voidspace.shared.services.TerritoryManagerService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.voidspace.shared.services.VoidspaceServiceConfiguration;

/**
 * Stand-in game server (not the game's real server): the services its simulator runs with. The
 * shared set, then those the client's configuration adds that are not the client's own (screens,
 * sound, effects): the first commit holds no server set.
 */
class StandInServiceConfiguration extends VoidspaceServiceConfiguration {

    /** The game whose clients effects go to. */
    final StandInGameInstance game;

    StandInServiceConfiguration(VoidspaceSimulator simulator, StandInGameInstance game) {
        super(simulator);
        this.game = game;
    }

    @Override
    public void initializeServices() {
        super.initializeServices();
        bind(DeathService.class, new StandInDeathService(simulator, game));
        bind(new FluidService(simulator));
        bind(new AnimationManagerService(simulator));
        bind(InventionManagerService.class, new InventionManagerService(simulator));
        bind(new ItemCustomizationService(simulator));
        bind(new SkillCustomizationService(simulator));
        bind(new EquipmentManagerService(simulator));
        VoidspacePermissionService voidspacePermissionService = new VoidspacePermissionService(simulator);
        bind(PermissionService.class, voidspacePermissionService);
        bind(VoidspacePermissionService.class, voidspacePermissionService);
        bind(new NotificationService(simulator));
        bind(CharacterLiveDataService.class, new ServerCharacterLiveDataService(simulator));
        bind(new TerritoryManagerService(simulator));
        bind(new CryptoTradeTokenService(simulator));
        bind(AttachmentService.class, new AttachmentService(simulator));
        bind(EffectsService.class, new ServerEffectsService(simulator));
        bind(SoundEffectService.class, new ServerSoundEffectService(simulator));
    }

    /**
     * A character's persistent live data (the pass codes it knows, of which its permission keys are
     * made) is kept on its own object: an update replaces it with a changed copy, one count newer.
     */
    private static class ServerCharacterLiveDataService extends CharacterLiveDataService {
        ServerCharacterLiveDataService(Simulator simulator) {
            super(simulator);
        }

        @Override
        public void updatePersistentCharacterLiveData(UPAspectReference<?> characterRef, Callable1Args<PersistentCharacterLiveData> updater) {
            inContext(new UPAspectReference<>(characterRef.getObjectReference(), CharacterLiveDataAspect.class), liveData -> {
                PersistentCharacterLiveData current = liveData.getPersistentLiveData();
                PersistentCharacterLiveData updated = new PersistentCharacterLiveData();
                updated.updateCount = (current.updateCount != null ? current.updateCount : 0) + 1;
                updated.knownPassCodes.addAll(current.knownPassCodes);
                updated.friendPublicUserData.addAll(current.friendPublicUserData);
                updated.enemyPublicUserData.addAll(current.enemyPublicUserData);
                updater.call(updated);
                liveData.setPersistentLiveData(updated);
            });
        }
    }

    /** The server fires an effect by sending it to its clients, whose effect services play it. */
    private class ServerEffectsService extends EffectsService {
        ServerEffectsService(Simulator simulator) {
            super(simulator);
        }

        @Override
        public <T extends Effect> void fireEffect(T effect) {
            EffectPacket packet = new EffectPacket();
            packet.effect = effect;
            packet.effectClass = effect.getClass();
            for (StandInClientConnection client : game.getClients())
                if (client.isSimulating())
                    client.getPacketSystem().sendPacket(packet);
        }
    }

    /** The server has no speakers: its sounds are effects for the clients, built as the client's own service builds them. */
    private static class ServerSoundEffectService extends SoundEffectService {
        ServerSoundEffectService(Simulator simulator) {
            super(simulator);
        }

        private void fire(Effect effect) {
            simulator.getServiceConfiguration().getBinding(EffectsService.class).fireEffect(effect);
        }

        @Override
        public void playObjectlessSound(String soundName, float volume, float pitch) {
            if (soundName != null)
                fire(new ObjectlessSoundEffect(soundName, volume, pitch));
        }

        @Override
        public void playObjectlessSound(ObjectlessSoundEffect effect) {
            fire(effect);
        }

        @Override
        public void playSoundEffect(UPObjectReference object, SimpleField<SoundConfiguration> fieldObject, UPVector location) {
            if (fieldObject != null)
                playSoundEffect(object, fieldObject.get(), location);
        }

        @Override
        public void playSoundEffect(UPObjectReference object, SoundConfiguration soundConfig, UPVector location) {
            if (object != null && soundConfig != null && soundConfig.getKey() != null && location != null)
                fire(new SoundEffect(object, soundConfig, location.x, location.y));
        }

        @Override
        public void playSoundEffect(SoundEffect effect) {
            fire(effect);
        }

        @Override
        public void updateSound(UPObjectReference receivingObject, SimpleField<SoundConfiguration> fieldObject, String soundKey, UPVector location) {
            if (fieldObject != null && fieldObject.get() != null)
                updateSound(receivingObject, fieldObject.get().getName(), soundKey, location);
        }

        @Override
        public void updateSound(UPObjectReference receivingObject, String soundName, String soundKey, UPVector location) {
            if (receivingObject != null && soundName != null && location != null)
                fire(new SoundCommand(receivingObject, soundName, soundKey, location.x, location.y));
        }

        @Override
        public void updateSound(SoundCommand command) {
            fire(command);
        }

        @Override
        public void stopAllSound(UPObjectReference receivingObject, UPVector origin) {
            if (receivingObject != null && origin != null)
                fire(new SoundCommand(receivingObject, null, "stop-all", origin.x, origin.y));
        }

        @Override
        public void clear() {
            // no sound plays here
        }
    }
}
