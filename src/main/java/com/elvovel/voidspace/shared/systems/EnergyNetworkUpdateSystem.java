package com.elvovel.voidspace.shared.systems;

import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.systems.EventSystem;
import com.elvovel.networking.framework.systems.FilterBuilder;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.AttachmentEnergyBridgeAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EnergyState;
import com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Each pass gathers hub events first. It then refreshes the energy state of the affected root
 * hubs, and finally reassigns master hubs for networks that need a new root.
 */
public class EnergyNetworkUpdateSystem extends EventSystem<EnergyNetworkUpdateEvent> {

    /**
     * The comparison is strict, so supply of exactly 70% of consumption gives NO_POWER, not
     * LOW_POWER.
     */
    public static final float LOW_POWER_FACTOR = 0.7f; // 70% of power

    /**
     * TreeSet removes duplicate references, so each root is updated at most once per pass even if
     * many events name it.
     */
    private final Set<UPAspectReference<EnergyHubAspect>> rootHubs = new TreeSet<>();
    private final Set<UPAspectReference<EnergyHubAspect>> hubsToRecalculate = new TreeSet<>();

    public EnergyNetworkUpdateSystem() {
        super(new FilterBuilder<>(EnergyNetworkUpdateEvent.class).include(EnergyHubAspect.class).build());
    }

    @Override
    public void processEvent(EnergyNetworkUpdateEvent event) {
        inReadOnlyContext(event.getTarget(), object -> {
            EnergyHubAspect hub = object.getAspect(EnergyHubAspect.class);
            if (event.isRecalculateRoot()) {
                // If we want to recalculate hub
                hubsToRecalculate.add(hub.getHubReference());
            } else {
                // If we only need to update current cached root
                rootHubs.add(hub.getRootHub());
            }
        });
    }

    @Override
    public void processSystem() {
        // Both sets are emptied before super.processSystem() fills them through processEvent. The
        // finally block empties them again so an exception cannot carry entries into the next
        // pass.
        rootHubs.clear();
        hubsToRecalculate.clear();
        try {
            super.processSystem();

            // Roots refreshed here are the cached roots from event time. Any reassignment done by
            // recalculateHubs below only affects later passes.
            for (UPAspectReference<EnergyHubAspect> rootHubRef : rootHubs) {
                inContext(rootHubRef, this::updateRootHub);
            }

            recalculateHubs(hubsToRecalculate);

        } finally {
            rootHubs.clear();
            hubsToRecalculate.clear();
        }
    }

    /**
     * Recalculate roots of hubs from hubs collection.
     *
     * @param hubs collection of hubs to recalculate roots
     */
    private void recalculateHubs(Set<UPAspectReference<EnergyHubAspect>> hubs) {
        if(hubs.isEmpty())
            return;

        List<UPAspectReference<EnergyHubAspect>> hubList = new ArrayList<>(hubs);

        while (!hubList.isEmpty()) {
            // Taking from the end makes each removal cheap. recalculateHub may also remove other
            // hubs of the same network from this list.
            UPAspectReference<EnergyHubAspect> hub = hubList.remove(hubList.size() - 1);
            recalculateHub(hub, hubList);
        }
    }

    /**
     * Recalculate master root server for network and remove eventually all the other nodes of this network
     * from hubList that should be updated.
     *
     * @param hubRef  - reference to hub to recalculate master root server
     * @param hubList list of other hubs in this cluster that should be recalculate
     */
    private void recalculateHub(UPAspectReference<EnergyHubAspect> hubRef, List<UPAspectReference<EnergyHubAspect>> hubList) {
        if (!isSimulating(hubRef))
            return;

        boolean hasParent = inReturningReadOnlyContext(hubRef, hub -> hub.getObject().hasParent());

        // Only hubs without a parent start a recalculation. A network whose listed hubs all have
        // parents is left unchanged.
        if(hasParent)
            return;

        // Calculating all the nodes that connected to this object via energy bridge attachments
        Set<UPAspectReference<EnergyHubAspect>> network = collectNetwork(hubRef);

        if (network.isEmpty())
            return;

        // Removing all nodes connected to this one
        hubList.removeAll(network);

        // Determining which hub we definitely want to be root
        UPAspectReference<EnergyHubAspect> newRoot = determineRoot(network);

        // The chosen root gets no master, and every other hub in the network points at it.
        for (UPAspectReference<EnergyHubAspect> networkHubRef : network) {
            if (networkHubRef.equals(newRoot)) {
                inContext(networkHubRef, hubInNetwork -> hubInNetwork.setMasterHub(null));
            } else {
                inContext(networkHubRef, hubInNetwork -> hubInNetwork.setMasterHub(newRoot));
            }
        }
    }

    /**
     * Calculate all the connected hubs to this hub and aggregate them into one collection of hubs.
     *
     * @param hub - hub reference of the first element to collect
     * @return aggregated network
     */
    private Set<UPAspectReference<EnergyHubAspect>> collectNetwork(UPAspectReference<EnergyHubAspect> hub) {
        // Calculating all the nodes that connected to this object via energy bridge attachments
        Set<UPAspectReference<EnergyHubAspect>> network = new HashSet<>();
        network.add(hub);
        collectNetwork(network, hub);
        return network;
    }

    /**
     * Determine which of the hub in network collection should got master hub over all other hubs
     * based on hub's priority value
     *
     * @param network - network of hubs to determine master root for
     * @return determined reference to root hub
     */
    private UPAspectReference<EnergyHubAspect> determineRoot(Iterable<UPAspectReference<EnergyHubAspect>> network) {
        // Determine which one should be root
        UPAspectReference<EnergyHubAspect> newRoot = null;
        // Priorities are never negative, so the first hub always beats -1 and a non-empty network
        // always gets a root. On ties the first hub in iteration order wins, and that order comes
        // from the HashSet.
        int rootPriority = -1;

        for (UPAspectReference<EnergyHubAspect> hubRef : network) {
            int priority = inReturningReadOnlyContext(hubRef, this::calculatePriority);

            if (priority > rootPriority) {
                newRoot = hubRef;
                rootPriority = priority;
            }
        }

        return newRoot;
    }

    /**
     * Calculate priority of hub. Hub that got most slaves hubs should be top priority
     * when selecting new master server in the network.
     *
     * @param hub - {@link EnergyHubAspect} instance
     * @return priority as int
     */
    private int calculatePriority(EnergyHubAspect hub) {
        // Slaves weigh 100 each. For example, 3 slaves and 5 adapters give 305. 101 adapters with
        // no slaves (101) outrank one slave alone (100).
        return hub.LINK_SlaveHubs.getTargets().size() * 100 + hub.LINK_Adapters.getTargets().size();
    }

    private void collectNetwork(Set<UPAspectReference<EnergyHubAspect>> network, UPAspectReference<EnergyHubAspect> hubRef) {
        if(!isSimulating(hubRef))
            return;

        List<UPAspectReference<EnergyHubAspect>> newHubs = new ArrayList<>();

        // The read-only context closes before recursing, so only one hub is open at a time.
        try (EnergyHubAspect hub = enterReadOnlyContext(hubRef)) {
            List<DirectLinkReference<AttachmentBaseAspect>> attachments = hub.getCoreAspect().getAttachments();

            if (attachments.isEmpty())
                return;

            for (DirectLinkReference<AttachmentBaseAspect> attachmentLink : attachments) {
                UPAspectReference<AttachmentBaseAspect> attachmentRef = attachmentLink.aspectReference;

                if (!isSimulating(attachmentRef) || !hasAspect(attachmentRef, AttachmentEnergyBridgeAspect.class))
                    continue;

                UPAspectReference<?> otherSideRef = inReturningReadOnlyContext(attachmentRef, attachment -> attachment.getOtherSide(hubRef.getObjectReference()));

                if (!isSimulating(otherSideRef))
                    continue;

                UPAspectReference<EnergyHubAspect> otherHub = getAspect(otherSideRef, EnergyHubAspect.class);

                if (otherHub == null)
                    continue;

                // Adding to the set before recursing means each hub is traversed at most once, so
                // cycles of bridges terminate.
                boolean newInNetwork = network.add(otherHub);

                if (newInNetwork) {
                    // If this object wasn't in our network before it needs to be added to
                    // a list and traversed as well to collect its network
                    newHubs.add(otherHub);
                }
            }
        }

        // Recursively collect networks for each of the hub connected to out network
        for (UPAspectReference<EnergyHubAspect> newHub : newHubs) {
            collectNetwork(network, newHub);
        }
    }

    private void updateRootHub(EnergyHubAspect rootHub) {
        rootHub.update();

        float totalProduced = rootHub.getTotalEnergyProduced();
        float totalConsumed = rootHub.getTotalEnergyConsumed();
        EnergyHubAspect.StorageInfo storageInfo = rootHub.getTotalEnergyStorageInfo();

        // Any surplus goes to storage only if space remains. The state is FULL_POWER either way.
        if (totalProduced > totalConsumed) {
            // Production exceeds consumption
            float storageAvailable = storageInfo.getAvailableStorage();
            if (storageAvailable > 0) {
                // There's storage space available
                rootHub.updateEnergyStorageDelta(totalProduced - totalConsumed);
            }

            // Since production is greater than consumption, it has "full power"
            // The excess energy is wasted if there's no storage left
            fireEvent(rootHub.getObjectReference(), EnergyHubAspect.EVENTTYPE_UpdateEnergyState, EnergyState.FULL_POWER);
        } else {
            // Consumption exceeds production

            float producedAndStored = totalProduced;

            if (storageInfo.stored > 0) {
                // There are stored energy resources available (charges, flywheels, etc.)
                float diff = totalConsumed - totalProduced;

                // Uses the stored amount read before the storage delta is applied.
                producedAndStored += storageInfo.stored;

                // Pull from the storage whatever amount of energy is needed (or as much as is available)
                rootHub.updateEnergyStorageDelta(-diff);
            }

            // Example: produced 50, stored 30, consumed 100 gives 0.8, which is LOW_POWER. With
            // stored 20 the ratio is 0.7, which is NO_POWER. The division is only reached when
            // consumption exceeds supply.
            if (producedAndStored >= totalConsumed) {
                fireEvent(rootHub.getObjectReference(), EnergyHubAspect.EVENTTYPE_UpdateEnergyState, EnergyState.FULL_POWER);
            } else if (producedAndStored / totalConsumed > LOW_POWER_FACTOR) {
                fireEvent(rootHub.getObjectReference(), EnergyHubAspect.EVENTTYPE_UpdateEnergyState, EnergyState.LOW_POWER);
            } else {
                fireEvent(rootHub.getObjectReference(), EnergyHubAspect.EVENTTYPE_UpdateEnergyState, EnergyState.NO_POWER);
            }
        }
    }

    @Override
    public void clear() {
        rootHubs.clear();
    }

    @Override
    public String getSystemName() {
        return "EnergyNetworkUpdateSystem";
    }
}
