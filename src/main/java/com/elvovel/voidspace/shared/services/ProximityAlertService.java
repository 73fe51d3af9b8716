/*
 * On the client, a tick-driven check runs at most once every 2000 ms and looks for "SHIP"
 * colliders within a radius of 2000 of the locally controlled object. It reports one
 * high-importance caution message when an owner relationship of ENEMY first appears. enemyInRange
 * holds the previous result, so the message is sent only when that result goes from false to true.
 * The flag is reset when the character or controlled object is not simulated, and on clear.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Ref;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;

public class ProximityAlertService extends VoidspaceService implements ClearableService, TickAwareService {

    private static final float CHECK_DISTANCE = 2000;

    private static final long TIME_BETWEEN_CHECKS = 2000;

    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forService(this, MessageService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forService(this, ColliderTypeService.class);
    private final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forService(this, VoidspacePermissionService.class);

    /**
     * Evaluated once at construction; on the server doTick returns at once.
     */
    private final boolean active = UPUtils.isClient();

    private boolean enemyInRange = false;

    /**
     * Starting at 0 makes the first client tick always run a check.
     */
    private long lastCheck = 0;

    public ProximityAlertService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void doTick() {
        if (!active)
            return;
        long now = System.currentTimeMillis();
        // For example, with lastCheck at 10000, a tick at 11500 gives 1500 < 2000 and is skipped,
        // while a tick at 12000 runs the check.
        if (now - lastCheck < TIME_BETWEEN_CHECKS)
            return;
        lastCheck = now;

        UPObjectReference controlledRef = simulator.getLocalControlledObject();
        UPAspectReference<CharacterAspect> localCharRef = simulator.getLocalCharacterAspect();
        if (!isSimulating(localCharRef) || !isSimulating(controlledRef)) {
            enemyInRange = false;
            return;
        }

        boolean newEnemyInRange = findEnemyInRange(controlledRef, localCharRef);
        // Only the false-to-true change sends a message, so an enemy that stays in range is
        // announced once.
        if (newEnemyInRange && !enemyInRange) {
            SERVICE_Message.get().sendGameMessageOnClient(
                    "CAUTION - Nearby enemies detected",
                    MessagePacket.Importance.HIGH,
                    simulator.getLocalCharacter()
            );
        }
        enemyInRange = newEnemyInRange;
    }

    /**
     * Reads the controlled object's location in a read-only context and asks ColliderTypeService
     * for "SHIP" objects in the radius. Ref is needed because the lambda cannot assign a local
     * variable. The callback returns false once an enemy owner is found and true otherwise.
     */
    private boolean findEnemyInRange(UPObjectReference controlledRef, UPAspectReference<CharacterAspect> charRef) {
        UPVector location = inReturningReadOnlyContext(controlledRef, controlled -> controlled.getCoreAspect().getLocation());
        Ref<Boolean> found = new Ref<>(false);
        SERVICE_ColliderType.get().iterateObjectsInRadius(
                location,
                CHECK_DISTANCE,
                "SHIP",
                ref -> {
                    var relationship = SERVICE_Permission.get().findOwnerRelationship(charRef, ref);
                    if (relationship == AIRelationship.ENEMY) {
                        found.set(true);
                        return false;
                    }
                    return true;
                }
        );
        return found.get();
    }

    @Override
    public void clear() {
        // Only the flag is reset, not lastCheck, so after a clear an enemy still present is
        // announced again at the next check.
        enemyInRange = false;
    }
}
