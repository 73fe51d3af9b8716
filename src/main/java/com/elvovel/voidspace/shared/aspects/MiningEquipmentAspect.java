/*
 * Lets a piece of equipment mine an object it is attached to, put the results into its owner's
 * storage, and report what it found or mined. Start, stop and analyze requests arrive as network
 * events handled by static handlers; starting subscribes two periodic handlers, one that runs a
 * mining step every PULL_TICKS ticks and one that announces a running tally, and stopping removes
 * them again. Each step checks that the equipment sits in an equipment slot, that the slot's
 * object is attached to the target and that storage exists, then turns accumulated mining power
 * into whole units, mines them and moves the resulting stacks into storage or jettisons them.
 * FIELD_MiningTarget being non-null is the shared "currently mining" state read by start, stop,
 * the menu and the detach handler, and CACHE_MinedItems carries the tally from the steps to the
 * announcer.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.exceptions.InsufficientVolumeException;
import com.elvovel.networking.framework.exceptions.InventoryCapacityException;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.DynamicEventHandler1Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SizeClass;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.TutorialService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Self-typed aspect: T is the concrete subclass, passed up to AccessoryAspect.
 */
public class MiningEquipmentAspect <T extends MiningEquipmentAspect<T>> extends AccessoryAspect<T> {
    private static final String ANIMATION_MINING = "Mining";
    /**
     * Scales FIELD_MiningPower into units per second, so the default power of 10 gives 1.0 unit
     * per second before randomness.
     */
    private static final float MINING_POWER_MULTIPLIER = 0.1f;
    /**
     * Interval of the mining step and also its multiplier: one step mines PULL_TICKS ticks' worth
     * of power, so the rate per second does not change with the interval.
     */
    private static final int PULL_TICKS = 10;
    /**
     * Consulted by onAnalysis to choose "an" rather than "a" before a single item.
     */
    private static final String VOWELS = "aeiou";

    /**
     * Shared by onAnalysis and announceMining; announceMining appends without clearing first, so
     * every user must reset its length after sending.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    public MiningEquipmentAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Turns an analysis result map into one sentence, e.g. {Iron: ONE, Ore: SOME} gives "Found: an
     * Iron, and some Ore." Entries appear in the map's iteration order, "and " goes before the
     * last entry only when there are at least two, and an empty map yields just "Found: ".
     */
    private void onAnalysis(Map<String , ScavengingMineableAspect.AnalysisAmount> analysisResults) {
        stringBuilder.setLength(0);
        stringBuilder.append("Found: ");
        int count = 0;
        for (Map.Entry<String , ScavengingMineableAspect.AnalysisAmount> entry : analysisResults.entrySet()) {
            if (count == analysisResults.size() - 1 && count != 0) {
                stringBuilder.append("and ");
            }
            switch (entry.getValue()) {
                case ONE:
                    if (VOWELS.indexOf(Character.toLowerCase(entry.getKey().charAt(0))) != -1) {
                        stringBuilder.append("an ");
                    } else {
                        stringBuilder.append("a ");
                    }
                    break;
                case FEW:
                    stringBuilder.append("a bit of ");
                    break;
                case SOME:
                    stringBuilder.append("some ");
                    break;
                case LOTS:
                    stringBuilder.append("a lot of ");
                    break;
            }
            stringBuilder.append(entry.getKey());
            count++;
            if (count == analysisResults.size()) {
                stringBuilder.append(".");
            } else {
                stringBuilder.append(", ");
            }
        }
        // Dropping the dynamic subscription means only the first result after a request is
        // handled; a new request must subscribe again.
        unsubscribe(ScavengingMineableAspect.EVENTTYPE_AnalysisResult, HANDLER_AnalyzeResult);
        this.SERVICE_Message.get().sendSystemMessage(stringBuilder.toString(), MessagePacket.Importance.MEDIUM, getReference());
        stringBuilder.setLength(0);
        // Must run before CACHE_AnalysisTarget is cleared, since it reads the stored target to
        // make its menu rebuild.
        fireEvent(CACHE_AnalysisTarget.get(), SelectableAspect.EVENTTYPE_RebuildMenu);
        CACHE_Analyzing.set(false);
        CACHE_AnalysisTarget.clear();
    }

    /**
     * Runs only on the server. The result handler is subscribed before the request is fired, so
     * the handler is already in place when the target answers.
     */
    private void analyzeMineable(UPObjectReference target){
        if (UPUtils.isClient()){
            return;
        }
        // Comparing against Boolean.TRUE treats an unset cache (null) as not analyzing.
        if (CACHE_Analyzing.get() == Boolean.TRUE) {
            this.SERVICE_Message.get().sendSystemMessage("Already analyzing", MessagePacket.Importance.MEDIUM, getReference());
            return;
        }
        this.SERVICE_Message.get().sendSystemMessage("Searching...", MessagePacket.Importance.MEDIUM, getReference());
        subscribe(ScavengingMineableAspect.EVENTTYPE_AnalysisResult, HANDLER_AnalyzeResult);
        fireEvent(target, ScavengingMineableAspect.EVENTTYPE_AnalyzeInput, getObjectReference());
        CACHE_AnalysisTarget.set(target);
        CACHE_Analyzing.set(true);
        fireEvent(target, SelectableAspect.EVENTTYPE_RebuildMenu);
    }

    /**
     * Ignores the request while any target is set, so a second start never replaces the current
     * target or doubles the subscriptions. Resetting the fractional accumulator to 0 means
     * leftover progress from an earlier session is not carried over.
     */
    private void startMining(UPObjectReference target) {
        UPObjectReference currentTarget = FIELD_MiningTarget.get();

        if (currentTarget != null) {
            return;
        }

        // The animation is played on the top parent object, i.e. whatever ultimately carries this
        // equipment.
        fireEvent(this.getCoreAspect().getTopParentObject(), AnimationManagerAspect.EVENTTYPE_StartAnimation, getObjectReference(), ANIMATION_MINING);
        FIELD_CurrentMiningAmount.set(0f);
        FIELD_MiningTarget.set(target);
        SERVICE_Tutorial.get().triggerObjective("mining:start", getReference());
        this.SERVICE_Message.get().sendSystemMessage("Beginning mining", MessagePacket.Importance.MEDIUM, getReference());
        // Each subscribe here is matched by an unsubscribe in stopMining; getSystemEventType
        // yields the same event type for both.
        subscribe(getSystemEventType(), HANDLER_ExecuteMining);
        subscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery50Ticks, HANDLER_AnnounceMined);
        logger().info("Starting mining at tick " + getUniverseTick());
        fireEvent(target, SelectableAspect.EVENTTYPE_RebuildMenu);
    }

    /**
     * Flushes the tally collected by doMining, e.g. {Iron: 3, Ice: 2} becomes "Mined: 3 Iron, 2
     * Ice." in the map's order. The map is cleared afterwards so the next announcement covers only
     * newly mined items; an empty tally sends nothing.
     */
    private void announceMining() {
        Map<String, Integer> minedItems = CACHE_MinedItems.get(() -> new HashMap<>());
        if (minedItems.size() != 0) {
            stringBuilder.append("Mined: ");
            int count = 0;
            for (Map.Entry<String, Integer> entry : minedItems.entrySet()) {
                stringBuilder.append(entry.getValue());
                stringBuilder.append(" ");
                stringBuilder.append(entry.getKey());
                count++;
                if (count < minedItems.size()) {
                    stringBuilder.append(", ");
                } else {
                    stringBuilder.append(".");
                }
            }
            this.SERVICE_Message.get().sendSystemMessage(stringBuilder.toString(), MessagePacket.Importance.MEDIUM, getReference());
            stringBuilder.setLength(0);
            minedItems.clear();
        }
    }

    /**
     * The stop animation is sent even when nothing is being mined. The target is read before the
     * field is cleared so the final menu rebuild still reaches it, and the tally is announced
     * first so the last partial batch is reported.
     */
    private void stopMining() {
        fireEvent(this.getCoreAspect().getTopParentObject(), AnimationManagerAspect.EVENTTYPE_StopAnimation, ANIMATION_MINING);
        UPObjectReference currentTarget = FIELD_MiningTarget.get();
        if (currentTarget == null) {
            return;
        }
        announceMining();
        FIELD_CurrentMiningAmount.set(0f);
        FIELD_MiningTarget.set(null);
        SERVICE_Tutorial.get().triggerObjective("mining:stop", getReference());
        unsubscribe(getSystemEventType(), HANDLER_ExecuteMining);
        unsubscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery50Ticks, HANDLER_AnnounceMined);
        logger().info("Stopping mining at tick " + getUniverseTick());
        fireEvent(currentTarget, SelectableAspect.EVENTTYPE_RebuildMenu);
    }

    /**
     * Single source of the step event type, so subscribe and unsubscribe always agree on it.
     */
    private SystemEventType getSystemEventType() {
        return getSystemEventTypeForTicks(PULL_TICKS);
    }

    /**
     * Runs one step under internal permissions and maps its status to a reaction: full inventory
     * keeps mining (the overflow is jettisoned), every other non-CONTINUE status sends a reason
     * and stops.
     */
    private void executeMining() {
        VoidspacePermissionService.withInternalPermissions(this, () -> {
            ContinueMiningStatus doContinue = doMining();

            switch (doContinue) {
                case CONTINUE:
                case NO_FREE_SLOT:
                case NO_FREE_VOLUME:
                    // We can continue mining
                    return;
                case OUT_OF_RESOURCES:
                    // doMining reports OUT_OF_RESOURCES when nothing is mineable at
                    // FIELD_MineableFraction; asking again with fraction 1.0 tells whether
                    // material remains that this equipment's fraction cannot reach.
                    int absoluteAmount = inReturningReadOnlyContext(FIELD_MiningTarget.get(), (UPObject targetObject) -> targetObject.getAspect(ScavengingMineableAspect.class).getMineableAmount(1.0f, true));
                    if (absoluteAmount != 0) {
                        //There is still material available, but the equipment is not precise enough
                        this.SERVICE_Message.get().sendSystemMessage("Stopping mining: Equipment not precise enough to continue.", MessagePacket.Importance.MEDIUM, getReference());
                    } else {
                        //There is no material left
                        this.SERVICE_Message.get().sendSystemMessage("Stopping mining: No resources to mine.", MessagePacket.Importance.MEDIUM, getReference());
                    }
                    stopMining();
                    break;
                case NO_TARGET:
                case DISCONNECTED:
                case TARGET_DESTROYED:
                    this.SERVICE_Message.get().sendSystemMessage("Stopping mining: No target.", MessagePacket.Importance.MEDIUM, getReference());
                    stopMining();
                    break;
                case ORPHANED_MINER:
                    logger().warn("Stopping mining: Miner does not belong to anyone: " + this);
                    stopMining();
                    break;
                case NO_STORAGE:
                    this.SERVICE_Message.get().sendSystemMessage("Stopping mining: No storage.", MessagePacket.Importance.MEDIUM, getReference());
                    stopMining();
                    break;
                case NOT_MINEABLE:
                    this.SERVICE_Message.get().sendSystemMessage("Stopping mining: Not mineable.", MessagePacket.Importance.MEDIUM, getReference());
                    stopMining();
                    break;
            }
        });
    }

    /**
     * Performs one mining step and returns why mining should or should not continue. Checks run in
     * a fixed order (target set, target simulated, owned by a slot, slot not nested, attached to
     * target, storage present, target mineable), and the first failing check decides the status.
     */
    private ContinueMiningStatus doMining() {

        final UPObjectReference currentTarget = FIELD_MiningTarget.get();

        if (currentTarget == null) {
            return ContinueMiningStatus.NO_TARGET;
        }

        // Both destroyed targets and targets that left this simulator's scope end up here.
        if (!isSimulating(currentTarget)){
            // Target is no longer in scope (destroyed or goes out of simulator scope)
            return ContinueMiningStatus.TARGET_DESTROYED;
        }

        final UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);

        final ChildLinkReference<?> parentLinkRef = physical.getParentLink();
        // The miner must hang directly off an aspect that is an EquipmentSlotBaseAspect or a
        // subclass of it; any other or missing parent counts as orphaned.
        if (parentLinkRef == null || !UPUtils.isSubclassOf(parentLinkRef.aspectReference.getAspectClass(), EquipmentSlotBaseAspect.class)) {
            // Miner belongs to nobody - remove mining target
            return ContinueMiningStatus.ORPHANED_MINER;
        }

        Set<UPAspectReference<? extends StorageBaseAspect>> storageRefs = new LinkedHashSet<>();
        // Read-only context on the slot's object; try-with-resources closes it on every return
        // path inside the block as well.
        try(UPObject parent = enterReadOnlyContext(parentLinkRef.getObjectReference())){

            // A slot object that is itself attached under another parent is treated as
            // disconnected from the target.
            if (parent.hasParent()){
                return ContinueMiningStatus.DISCONNECTED;
            }

            boolean foundAttachment = false;
            // find the attachment
            for (DirectLinkReference<AttachmentBaseAspect> attachmentLinkRef : parent.getCoreAspect().getAttachments()){
                final UPAspectReference<AttachmentBaseAspect> attachmentRef = attachmentLinkRef.getAspectReference();
                if (!isSimulating(attachmentRef)){
                    continue;
                }
                // Asks each simulated attachment for the object on the far side from the slot's
                // object; mining continues only if one of those is the current target.
                final UPAspectReference otherRef = inReturningReadOnlyContext(attachmentRef, (AttachmentBaseAspect asp) -> {
                    return asp.getOtherSide(parent.getReference());
                });
                if (!isSimulating(otherRef)){
                    continue;
                }
                if (currentTarget.equals(otherRef.getObjectReference())){
                    foundAttachment = true;
                    break;
                }
            }
            if (!foundAttachment){
                // Target has fallen out of range, stop mining
                return ContinueMiningStatus.DISCONNECTED;
            }

            // Storages are gathered as the object's own inventory first, then the items held by
            // its storage slot. The LinkedHashSet keeps that order, in which stacks are later
            // offered, and drops duplicates.
            InventoryStorageAspect directInventory = parent.getAspect(InventoryStorageAspect.class);
            if (directInventory != null) {
                storageRefs.add(directInventory.getReference());
            }
            StorageSlotAspect storageSlot = parent.getAspect(StorageSlotAspect.class);
            if (storageSlot != null) {
                List<UPAspectReference<StorageBaseAspect>> storages = storageSlot.getItemList();
                storageRefs.addAll(storages);
            }
            if (storageRefs.isEmpty()) {
                return ContinueMiningStatus.NO_STORAGE;
            }
        }

        // Checked outside the read-only block, so a target without a ScavengingMineableAspect is
        // reported only after range and storage have passed.
        final UPAspectReference<ScavengingMineableAspect> mineableRef = getAspect(currentTarget, ScavengingMineableAspect.class);

        if (mineableRef == null) {
            return ContinueMiningStatus.NOT_MINEABLE;
        }

        // Variance in mining amount to introduce an element of randomness
        float rndMultiplier = RandomUtils.random(getNewRandomGenerator(), 0.5f, 2.0f);

        //Compute the overall mining amount for this tick
        float miningPower = FIELD_MiningPower.get() * MINING_POWER_MULTIPLIER;
        // secondsPerTick times PULL_TICKS is the step's duration in seconds, so
        // miningPowerThisStep is the per-second power applied over one step.
        float miningPowerThisStep = FrameworkSettings.secondsPerTick * miningPower * PULL_TICKS;

        //The mining power can be a floating point value - we deal with that by adding the fractional parts until they hit an integer
        float totalMiningAmount = FIELD_CurrentMiningAmount.get() + miningPowerThisStep;
        // Whole units are mined now and the fraction is kept, e.g. a stored 0.7 plus a step of 0.5
        // gives 1.2: 1 unit now, 0.2 stored.
        int miningAmountNow = (int) Math.floor(totalMiningAmount);
        float newMiningAmount = totalMiningAmount - miningAmountNow;
        // Stored before mining happens, so the whole units taken here are not added back when the
        // later checks mine nothing.
        FIELD_CurrentMiningAmount.set(newMiningAmount);

        // Lazily created tally shared with announceMining, keyed by item name.
        Map<String, Integer> minedItems = CACHE_MinedItems.get(() -> new HashMap<>());


        // Writable context on the mineable, because mining removes material from it.
        return inReturningContext(mineableRef, (ScavengingMineableAspect mineable) -> {

            // Only the share of the target allowed by FIELD_MineableFraction counts; 0 means this
            // equipment can take nothing more.
            int mineableAmount = mineable.getMineableAmount(FIELD_MineableFraction.get());

            if (mineableAmount == 0) {
                return ContinueMiningStatus.OUT_OF_RESOURCES;
            }

            //Make sure we don't mine more than the target has got to give
            int amountToMine = Math.min(mineableAmount, Math.round(miningAmountNow * rndMultiplier * mineable.FIELD_ScavengeSpeedMultiplier.get()));
            // amountToMine is whole units times a random factor in [0.5, 2.0] times the target's
            // speed multiplier, rounded and capped by what is available; e.g. 1 unit times 0.4
            // rounds to 0, and the step just waits for the next one.
            if (amountToMine == 0){
                // Try again later
                return ContinueMiningStatus.CONTINUE;
            }


            // The mined material comes back as stack objects that still have to be placed
            // somewhere.
            List<UPObjectReference> stacks = mineable.mine(amountToMine);
            UPVector location = this.getCoreAspect().getLocation();

            // Tracks stacks not yet stored; each storage in turn is offered every remaining stack,
            // and a copied list is iterated so successful stacks can be removed from the set.
            Set<UPObjectReference> unmovedStacks = new HashSet<>(stacks);
            boolean notEnoughVolume = false;


            for (UPAspectReference<? extends StorageBaseAspect> storageRef : storageRefs) {
                List<UPObjectReference> stacksToMove = new ArrayList<>(unmovedStacks);
                for (UPObjectReference stackRef : stacksToMove) {
                    int quantity;
                    String currentName;
                    // Quantity comes from SimpleStackableAspect or defaults to 1, and the stack is
                    // moved to the miner's location before any storage is tried.
                    try (UPObject stack = enterContext(stackRef)) {
                        StackableBaseAspect stackable = stack.getAspect(SimpleStackableAspect.class);
                        quantity = (stackable != null) ? stackable.getQuantity() : 1;
                        stack.getCoreAspect().setLocation(location);
                        currentName = stack.getCoreAspect().getNameOrNichname();
                    }

                    boolean success;

                    try (StorageBaseAspect storage = enterContext(storageRef)) {
                        UPAspectReference<StackableBaseAspect> itemStack = getAspectForSuperclass(stackRef, StackableBaseAspect.class);
                        // Refuses early when the storage has no free slot and no stack the item
                        // could merge into; otherwise addItem decides.
                        if (storage.findNumFreeSlots() <= 0 && storage.findCompatibleStack(itemStack) == null) {
                            success = false;
                        } else {
                            success = storage.addItem(stackRef, quantity);
                        }
                    } catch (InventoryCapacityException e) {
                        if (e instanceof InsufficientVolumeException) {
                            notEnoughVolume = true;
                        }
                        success = false;
                    }

                    // Successful stores are tallied by the stack's display name so announceMining
                    // can report them later.
                    if (success) {
                        Integer currentNumMined = minedItems.get(currentName);
                        if (currentNumMined == null) {
                            currentNumMined = 0;
                        }
                        minedItems.put(currentName, currentNumMined + quantity);
                        unmovedStacks.remove(stackRef);
                    }
                }
            }


            // Every stack found a storage, so the step counts as a full success.
            if (unmovedStacks.isEmpty()) {
                // This step is complete
                return ContinueMiningStatus.CONTINUE;
            }

            // Impossible to store item - Return to the ground instead
            SERVICE_Message.get().sendSystemMessage("Could not put mined items into inventory - jettisoning", getReference());

            // Stacks that no storage accepted are handed to the inventory service to be
            // jettisoned.
            for (UPObjectReference item : unmovedStacks) {
                this.SERVICE_Inventory.get().jettisonItem(item);
            }

            // Running out of volume takes precedence over running out of slots; executeMining
            // keeps mining for either.
            if (notEnoughVolume) {
                return ContinueMiningStatus.NO_FREE_VOLUME;
            }
            return ContinueMiningStatus.NO_FREE_SLOT;
        });
    }

    /**
     * Any controller state other than CONSCIOUS ends an active mining session; analysis is not
     * touched here.
     */
    private void onControllerStateChange(CharacterAspect.CharacterState characterState) {
        if (characterState == CharacterAspect.CharacterState.CONSCIOUS){
            return;
        }

        if (FIELD_MiningTarget.get() != null){
            stopMining();
        }
    }

    /**
     * Result of one mining step; executeMining decides from it whether to keep the step
     * subscription and which message to send.
     */
    public static enum ContinueMiningStatus {
        CONTINUE, //Mining can continue
        OUT_OF_RESOURCES, //No more resources to be mined
        NO_FREE_SLOT, //Inventory is full - mined material is jettisoned
        NO_FREE_VOLUME, //Inventory is out of volume - mined material is jettisoned
        NO_TARGET, //our target() link is broken, most likely the target() has been destroyed
        TARGET_DESTROYED, //Target is no longer in scope or gone (destroyed)
        ORPHANED_MINER, //Miner doesn't belong to anyone
        NO_STORAGE, //Can't find storage aspect
        NOT_MINEABLE, //Target disappeared, or is not mineable
        DISCONNECTED //target is no longer attached within range
    }

    private final ServiceProvider<TutorialService> SERVICE_Tutorial = ServiceProvider.forAspect(this, TutorialService.class);

    /**
     * Item name to quantity mined since the last announcement; filled by doMining and emptied by
     * announceMining.
     */
    private final Cache<Map<String, Integer>> CACHE_MinedItems = new Cache<>(this);

    /**
     * Non-null exactly while mining is active; start, stop, the menu and the detach handler all
     * read it.
     */
    private final SimpleField<UPObjectReference> FIELD_MiningTarget = new SimpleField<>(this, UPObjectReference.class);
    /**
     * Validator keeps the power strictly positive; scaled by MINING_POWER_MULTIPLIER in doMining.
     */
    private final SimpleField<Float> FIELD_MiningPower = new SimpleField<Float>(this, Float.class, 10f, FieldValidators.greaterThanZero());
    /**
     * Share of the target this equipment may mine, checked to lie in (0, 1], default 0.5; passed
     * to getMineableAmount each step.
     */
    private final SimpleField<Float> FIELD_MineableFraction = new SimpleField<Float>(this, Float.class, 0.5f, value -> {
        Dev.check(value!=null && value>0.0 && value<=1.0f);
        return value;
    });

    /**
     * Fractional mining progress carried between steps; after each step it holds only the part
     * below one whole unit.
     */
    @Deprecated
    private final SimpleField<Float> FIELD_CurrentMiningAmount = new SimpleField<Float>(this, Float.class, 0f, FieldValidators.notNull(Float.class));



    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forAspect(this, InventoryService.class);
    /**
     * True while an analysis request awaits its result; null or false means idle.
     */
    private final Cache<Boolean> CACHE_Analyzing = new Cache<>(this);
    /**
     * Target of the pending analysis, kept so onAnalysis can rebuild that target's menu.
     */
    private final Cache<UPObjectReference> CACHE_AnalysisTarget = new Cache<>(this);
    /**
     * Dynamic handlers like this one are only active between the subscribe and unsubscribe calls
     * in start/stop or analyze/result.
     */
    private final DynamicEventHandler0Args HANDLER_AnnounceMined = new SimpleDynamicEventHandler0Args(this, this::announceMining);
    private final DynamicEventHandler1Args<Map<String, ScavengingMineableAspect.AnalysisAmount>> HANDLER_AnalyzeResult = new SimpleDynamicEventHandler1Args<>(this, this::onAnalysis);
    /**
     * Runs on detachment: stops mining only when the detached object is the mining target, but
     * cancels any pending analysis whatever the detached object is, without a menu rebuild.
     */
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_OnDetach = new SimpleStaticEventHandler1Args<>(this, target -> {
        if (target.equals(FIELD_MiningTarget.get())) {
            stopMining();
        }
        if (CACHE_Analyzing.get() == Boolean.TRUE) {
            unsubscribe(ScavengingMineableAspect.EVENTTYPE_AnalysisResult, HANDLER_AnalyzeResult);
            CACHE_Analyzing.set(false);
            CACHE_AnalysisTarget.clear();
        }
    });

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_Analyze = new SimpleStaticEventHandler1Args<>(this, this::analyzeMineable);
    private final DynamicEventHandler0Args HANDLER_ExecuteMining = new SimpleDynamicEventHandler0Args(this, this::executeMining);
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_StartMining = new SimpleStaticEventHandler1Args<>(this, this::startMining);
    private final StaticEventHandler0Args HANDLER_StopMining = new SimpleStaticEventHandler0Args(this, this::stopMining);
    private final StaticEventHandler1Args<CharacterAspect.CharacterState> HANDLER_ControllerStateChanged = new SimpleStaticEventHandler1Args<>(this, this::onControllerStateChange);


    /**
     * Network events the menu fires to request analysis, start and stop; each carries the target
     * except stop.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_Analyze = new NetworkEventType1Args<>(UPObjectReference.class);
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_StartMining = new NetworkEventType1Args<>(UPObjectReference.class);
    public static final NetworkEventType0Args EVENTTYPE_StopMining = new NetworkEventType0Args();


    /**
     * Static handlers stay wired for the aspect's lifetime, unlike the mining and analysis
     * handlers subscribed on demand.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_StartMining, HANDLER_StartMining);
        subscribeStatic(EVENTTYPE_StopMining, HANDLER_StopMining);
        subscribeStatic(AnchoringAspect.EVENTTYPE_Detached, HANDLER_OnDetach);
        subscribeStatic(EVENTTYPE_Analyze, HANDLER_Analyze);
        subscribeStatic(ControllerAspect.EVENTTYPE_ControllerStateChanged, HANDLER_ControllerStateChanged);
    }

    /**
     * Offers start and check options while idle and only stop while mining, so analysis cannot be
     * requested from the menu during mining.
     */
    public void setupMenuOptions(SelectionMenuBuilder menuBuilder, UPObjectReference target) {
        if (FIELD_MiningTarget.get() == null) {
            menuBuilder.addItem("/Start Mining", EVENTTYPE_StartMining, getObjectReference(), target);
            menuBuilder.addItem("/Check contents", EVENTTYPE_Analyze, getObjectReference(), target);
        }else{
            menuBuilder.addItem("/Stop Mining", EVENTTYPE_StopMining, getObjectReference());
        }
    }

    /**
     * Client-side only: adds the mining power to the object's inspection info.
     */
    @Override
    protected void onActivationClient() {
        super.onActivationClient();

        subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, (InspectionInfoCollector collector)->{
            collector.addInfoFloat("Mining Power", FIELD_MiningPower);
        });
    }

    /**
     * Mining equipment defaults to the smallest size class, CLASS_0.
     */
    @Override
    public SizeClass getDefaultSizeClass() {
        return SizeClass.CLASS_0;
    }
}
