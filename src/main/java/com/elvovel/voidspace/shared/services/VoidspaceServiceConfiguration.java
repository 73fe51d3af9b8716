package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.client.framework.particles.ParticleEmitterService;
import com.elvovel.networking.framework.NetworkingFrameworkServiceConfiguration;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ControlService;
import com.elvovel.networking.framework.services.InventionUIBaseService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.building.BuildingService;
import com.elvovel.voidspace.shared.services.pathfinding.GridPathfinderService;
import com.elvovel.voidspace.shared.services.pathfinding.NavMeshPathfinderService;
import com.elvovel.voidspace.shared.services.pathfinding.PathfinderService;
import com.elvovel.voidspace.shared.services.quests.QuestManagerService;

/**
 * Registers the game's services on top of the framework's default ones.
 */
public class VoidspaceServiceConfiguration extends NetworkingFrameworkServiceConfiguration {

    /**
     * This is a static variable to force a given pathfinder state.
     * The state you want (right now there are only 2 options: Grid and NavMesh) should be placed on the right side of the equals sign
     * If it is set to a null value then the service configuration will calculate the appropriate pathfinder state based on
     * whether the gamefield width and height are set (i.e. if they do then NavMesh, otherwise Grid).
     */
    public static Class<? extends PathfinderService> FORCE_NAVMESH_STATE = GridPathfinderService.class;

    public VoidspaceServiceConfiguration(VoidspaceSimulator simulator) {
        super(simulator);
    }

    @Override
    public void initializeServices() {
        // The framework's own bindings run before the game-specific ones below.
        super.initializeServices();


        // Fails fast on a missing simulator; the cast requires a VoidspaceSimulator.
        final VoidspaceSimulator sim = (VoidspaceSimulator) Dev.checkNotNull(simulator);

        // Modified or additional services

        bind(new AnchoringService(sim));
        bind(new BuildingService(sim));
        // Bound under the framework's key, so lookups by ColliderTypeService get the game version.
        bind(ColliderTypeService.class, new VoidspaceColliderTypeService(simulator));
        bind(new ConsciousnessService(sim));
        bind(new EnergyControlService(sim));
        bind(new EquipmentService(sim));
        bind(new InspectionService(sim));
        // One instance is bound under its own class and under InventionUIBaseService, so both
        // lookups share the same state.
        InventionUIService inventionUIService = new InventionUIService(sim);
        bind(inventionUIService);
        bind(InventionUIBaseService.class, inventionUIService);

        bind(new InventoryService(sim));
        bind(new MapGraphicsService(sim));

        bind(new MessagingService(sim));
        bind(new ObjectPickupService(sim));
        bind(new ParticleEmitterService(sim));
        bind(new PopupService(sim));


        bind(new QuestManagerService(sim));
        bind(new SelectionService(sim));
        bind(new StoreService(sim));
        bind(new TradeService(sim));
        bind(new VisualEffectsService(sim));

        // Voidspace-specific services
        bind(new SchematicService(sim));
        bind(new CurrencyService(sim));

        bind(new LightingService(sim));
        bind(new FriendService(sim));
        bind(new SnapshotMarkerService(sim));
        bind(new AIService(sim));

        bind(new PermissionUIService(sim));
        bind(new NotificationUIService(sim));
        bind(new VSUtils(sim));

        bind(new SpawnUIService(sim));

        bind(new BookService(sim));
        bind(ControlService.class, new VoidspaceControlService(sim));

        bind(new RatingService(sim));

        bind(new ProximityAlertService(sim));
        bind(new DamageService(sim));

        // Any non-null forced class other than NavMeshPathfinderService selects Grid. With no
        // forced class, NavMesh is used only when both the gamefield height and width are
        // non-null.
        final boolean navmeshStateShouldBeInEffect;
        if (FORCE_NAVMESH_STATE != null) {
            if (FORCE_NAVMESH_STATE == NavMeshPathfinderService.class) {
                navmeshStateShouldBeInEffect = true;
            } else {
                navmeshStateShouldBeInEffect = false;
            }
        } else {
            // Configure the pathfinding service based on whether the width/height are set or not
            if (simulator.getEffectiveGamefieldHeight() == null || simulator.getEffectiveGamefieldWidth() == null) {
                navmeshStateShouldBeInEffect = false;
            } else {
                navmeshStateShouldBeInEffect = true;
            }
        }

        // Either implementation is bound under the PathfinderService key, so callers never need to
        // know which one is active.
        if (navmeshStateShouldBeInEffect)
            bind(PathfinderService.class, new NavMeshPathfinderService(simulator));
        else
            bind(PathfinderService.class, new GridPathfinderService(simulator));
    }

}
