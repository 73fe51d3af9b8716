/*
 * Holds a pool of resource objects linked as children and hands them out when mined, counting a
 * stackable resource by its quantity and any other resource as one unique. getAmountRemaining
 * walks the links and rewrites two caches that record whether uniques exist and whether only
 * uniques remain; getMineableAmount and mine read those caches, whose values come from the last
 * count, add or mine. FIELD_MaximumAmount keeps the reference total that proportions are measured
 * against. Analysis requests arrive as an event, are graded at once, and the result is sent to the
 * requester after the analysis time has built up tick by tick.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.MultiChildLink;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScavengingMineableAspect extends MineableBaseAspect<ScavengingMineableAspect> {
    /**
     * Chance that mine takes the unique branch when both kinds remain; inside that branch each
     * unique is also passed over with this chance.
     */
    private static final float UNIQUE_LIKELIHOOD = 0.1f;
    public static final InternalEventType1Args<Map<String, AnalysisAmount>> EVENTTYPE_AnalysisResult = new InternalEventType1Args<>();
    public static final InternalEventType1Args<UPObjectReference> EVENTTYPE_AnalyzeInput = new InternalEventType1Args<>();

    /**
     * Receiver of the pending analysis result; null once the result is sent.
     */
    private UPObjectReference requester;
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_AnalyzeInput = new SimpleStaticEventHandler1Args<>(this, this::analyze);
    private final DynamicEventHandler0Args HANDLER_WaitForResult = new SimpleDynamicEventHandler0Args(this, this::onWaitForResult);

    /**
     * Seconds since the last analyze call, advanced by one tick's length in onWaitForResult.
     */
    private float elapsedTime = 0;
    /**
     * Grading from the latest analysis, keyed by resource info class.
     */
    private final Map<String, AnalysisAmount> analysisResult = new HashMap<>();
    /**
     * True when uniques exist but no stackables are linked; rewritten by every count.
     */
    private final SingleTickCache<Boolean> CACHE_OnlyUniques = new SingleTickCache<>(this);
    /**
     * True when any unique is linked; also set by addResource and cleared by mine when the last
     * unique is taken.
     */
    private final Cache<Boolean> CACHE_HasUniques = new Cache<>(this);

    private enum CheckType {
        STACKABLE, UNIQUE_ONLY, BOTH
    }

    /**
     * Reference total for proportions: starts as the pool's size at construction and grows with
     * each resource added through the public addResource, but is never reduced by mining.
     */
    private final SimpleField<Integer> FIELD_MaximumAmount = new SimpleField<>(this, Integer.class, 1000, FieldValidators.greaterOrEqualToZero_Int());
    private final SimpleField<Float> FIELD_TimeToAnalyze = new SimpleField<>(this, Float.class, 2f, FieldValidators.<Float>greaterOrEqualToZero());
    public final SimpleField<Float> FIELD_ScavengeSpeedMultiplier = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterOrEqualToZero());
    public final SimpleField<Boolean> FIELD_DestroyOnEmpty = new SimpleField<>(this, Boolean.class, false, FieldValidators.<Boolean>notNull());

    private final MultiChildLink<ScavengingMineableAspect, UPPhysicalCoreAspect> LINK_Resources = new MultiChildLink<>(this);

    public ScavengingMineableAspect(Simulator sim) {
        super(sim);
    }

    @Override
    protected void onConstruction() {
        // Records the starting total for the proportions in getMineableAmount and analyze.
        FIELD_MaximumAmount.set(getAmountRemaining(CheckType.BOTH));
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_AnalyzeInput, HANDLER_AnalyzeInput);
    }

    @Override
    protected void onActivation() {
        super.onActivation();
        // The count is discarded; the call refreshes the uniques caches on activation.
        getAmountRemaining(CheckType.BOTH); // get remaining amount.
    }

    @Override
    protected void onClear() {
        super.onClear();
        analysisResult.clear();
    }

    public boolean isEmpty() {
        int remaining = getAmountRemaining(CheckType.BOTH);
        return remaining == 0;
    }

    /**
     * Resources whose objects are not simulating are skipped, so they neither count nor affect the
     * caches. Both caches are cleared first and rewritten at the end whatever the type, so any
     * count refreshes them.
     */
    private int getAmountRemaining(CheckType type) {
        CACHE_HasUniques.clear();
        CACHE_OnlyUniques.clear();

        int remaining = 0;
        int numUniques = 0;
        int numStackables = 0;

        for (ParentLinkReference<UPPhysicalCoreAspect> resourceLink : LINK_Resources.getTargets()) {
            UPObjectReference resourceRef = resourceLink.getAspectReference().getObjectReference();
            if (!isSimulating(resourceRef)) continue;

            try (UPObject resource = enterReadOnlyContext(resourceRef)) {
                // Stackable.
                SimpleStackableAspect stack = resource.getAspect(SimpleStackableAspect.class);
                if (stack != null) {
                    numStackables++;
                    if (type == CheckType.BOTH || type == CheckType.STACKABLE) {
                        remaining += stack.getQuantity();
                    }
                // Unique.
                } else {
                    numUniques++;
                    if (type == CheckType.BOTH || type == CheckType.UNIQUE_ONLY) {
                        remaining++;
                    }
                }
            }
        }

        CACHE_HasUniques.set(numUniques > 0);
        CACHE_OnlyUniques.set(numUniques > 0 && numStackables == 0);
        return remaining;
    }

    /**
     * A stack gives its quantity unless only uniques are asked for; a unique gives 1 unless only
     * stackables are asked for; a non-simulating object gives 0.
     */
    private int getQuantity(UPObjectReference resourceRef, CheckType type) {
        if (!isSimulating(resourceRef)) return 0;

        return inReturningReadOnlyContext(resourceRef, resource -> {
            SimpleStackableAspect stack = resource.getAspect(SimpleStackableAspect.class);

            switch (type) {
                case BOTH:
                    return stack != null ? stack.getQuantity() : 1;
                case STACKABLE:
                    return stack != null ? stack.getQuantity() : 0;
                default:
                    return stack == null ? 1 : 0;
            }
        });
    }

    public int getMineableAmount(float value) {
        return getMineableAmount(value, false);
    }

    /**
     * Compares the stackables left against the stored maximum. Example: maximum 1000, 400
     * stackables, value 0.25: share left 0.4, mineable share 0.25, floor(1000*0.25)=250, result
     * 400-250=150. With value 0.5 the share caps at 0.4, the difference reaches 0, and if uniques
     * exist their count is returned instead and the pool is marked as uniques only.
     * guaranteeExtraction makes the share 1 whatever the value.
     */
    public int getMineableAmount(float value, boolean guaranteeExtraction) {
        // Checking value is between 0 and 1 - anything outside this range is probably an error.
        Dev.check(value >= 0 && value <= 1);

        // If the ScavengingMineable is empty, return 0.
        if (getAmountRemaining(CheckType.BOTH) == 0) return 0;

        int small_remaining = getAmountRemaining(CheckType.STACKABLE);
        int large_remaining = FIELD_MaximumAmount.get();

        float percentage_remaining = (float) small_remaining / (float) large_remaining;
        float percentage_mineable = guaranteeExtraction ? 1 : Math.min(value, percentage_remaining);
        int amount_mineable = (int) Math.floor((float) large_remaining * percentage_mineable);
        int amount_remaining = small_remaining - amount_mineable;

        if (CACHE_HasUniques.get() == Boolean.TRUE && amount_remaining <= 0) {
            int uniques = getAmountRemaining(CheckType.UNIQUE_ONLY);
            CACHE_OnlyUniques.set(true);
            return uniques;
        }

        return amount_remaining;
    }

    /**
     * Returns a new stack of the given size split off the resource, or the resource itself when it
     * has no SimpleStackableAspect; quantity must not exceed the resource's total.
     */
    private UPObjectReference splitStack(UPObjectReference resourceRef, int quantity) {
        Dev.checkNotNull(resourceRef);
        Dev.check(quantity <= getQuantity(resourceRef, CheckType.BOTH));

        return inReturningContext(resourceRef, resource -> {
            SimpleStackableAspect stack = resource.getAspect(SimpleStackableAspect.class);
            if (stack == null) return resourceRef;
            return stack.createSplitOutStack(quantity);
        });
    }

    /**
     * Moves the resource into this pool by detaching it from its old parent before linking it
     * here; an object without a UPPhysicalCoreAspect is ignored.
     */
    private void addResource(UPObjectReference resourceRef, boolean add_to_total) {
        // Null check.
        if (resourceRef == null) return;

        inContext(resourceRef, resource -> {

            // Core aspect.
            UPPhysicalCoreAspect core = resource.getAspect(UPPhysicalCoreAspect.class);
            if (core == null) return;

            // Parent link.
            core.LINK_Parent.disconnect();
            LINK_Resources.connect(core.LINK_Parent);

            // Uniques
            if (!hasAspectForSuperclass(resourceRef, StackableBaseAspect.class)) {
                CACHE_HasUniques.set(true);
            }

            // Only the public addResource grows the maximum; abort re-links a stack without
            // changing it.
            if (add_to_total) {
                int newTotal = FIELD_MaximumAmount.get() + getQuantity(resourceRef, CheckType.BOTH);
                FIELD_MaximumAmount.set(newTotal);
            }
        });
    }

    public void addResource(UPObjectReference unique) {
        addResource(unique, true);
    }

    private boolean onlyUniques() {
        return CACHE_OnlyUniques.get() == Boolean.TRUE;
    }

    public void abort(UPObjectReference stack) {
        addResource(stack, false);
    }

    /**
     * Returns the mined objects: split-off stacks, whole resources removed from the pool, or
     * nothing if the unique branch picks none.
     */
    public List<UPObjectReference> mine(int amount) {
        Random random = getNewRandomGenerator();
        List<UPObjectReference> mined = new ArrayList<>();

        // If we have no uniques - or we don't only have uniques and the roll succeeds - then we pick a stackable.
        if (CACHE_HasUniques.get() == Boolean.FALSE || (!onlyUniques() && random.nextFloat() > UNIQUE_LIKELIHOOD)) {
            int limit = getAmountRemaining(CheckType.STACKABLE);

            // Weighted pick: a random value in 0..limit is walked through the stacks, subtracting
            // each quantity until it fits. Example: stacks of 3 and 5, limit 8, value 6: 6 exceeds
            // 3 and becomes 3, which fits the stack of 5. Each pass lowers n and limit by what was
            // taken, until n reaches 0.
            for (int n = Math.min(amount, limit); n > 0; ) {
                int value = random.nextInt(limit+1);
                for (ParentLinkReference<UPPhysicalCoreAspect> resourceLink : LINK_Resources.getTargets()) {
                    UPObjectReference resourceRef = resourceLink.getAspectReference().getObjectReference();

                    int remaining = getQuantity(resourceRef, CheckType.STACKABLE);
                    if (remaining == 0) continue;
                    if (value <= remaining) {

                        // If the stack holds more than we need, split it out.
                        if (remaining > n) {
                            mined.add(splitStack(resourceRef, n));

                        // Otherwise, just take it.
                        } else {
                            mined.add(resourceRef);
                            disconnectResource(resourceLink);
                        }

                        // A split takes exactly n; a whole stack takes its full quantity, which is
                        // at most n here.
                        int successfullyMined = Math.min(n, remaining);
                        n -= successfullyMined;
                        limit -= successfullyMined;
                        break;
                    }
                    value -= remaining;
                }
            }

        // If we have uniques, and we don't satisfy the random roll, we pick a unique.
        } else {
            // Each non-stackable resource, in link order, is taken with probability 0.9; the first
            // success ends the loop, and if every roll fails nothing is mined.
            int uniques = getAmountRemaining(CheckType.UNIQUE_ONLY);
            for (ParentLinkReference<UPPhysicalCoreAspect> resourceLink : LINK_Resources.getTargets()) {
                UPObjectReference resourceRef = resourceLink.getAspectReference().getObjectReference();
                if (hasAspectForSuperclass(resourceRef, StackableBaseAspect.class)) continue;
                if (random.nextFloat() >= UNIQUE_LIKELIHOOD) {
                    mined.add(resourceRef);
                    disconnectResource(resourceLink);
                    // Taking the only unique clears the flag, so later calls go straight to
                    // stackables.
                    if (uniques == 1) CACHE_HasUniques.set(false);
                    break;
                }
            }
        }
        return mined;
    }

    private void disconnectResource(ParentLinkReference<UPPhysicalCoreAspect> resourceLink) {
        LINK_Resources.disconnect(resourceLink);

        // When the last resource leaves and FIELD_DestroyOnEmpty is set, the object holding this
        // aspect destroys itself.
        if (LINK_Resources.getTargets().isEmpty() && FIELD_DestroyOnEmpty.get()) {
            getObject().getCoreAspect().destroySelf(VoidspaceDestructionCauses.RESOURCE_DEPLETED);
        }
    }


    // ANALYSIS

    private void onWaitForResult() {
        // Runs each tick while subscribed; with the default of 2 seconds the result goes out once
        // the summed tick time reaches 2, after which the handler unsubscribes itself.
        float target = FIELD_TimeToAnalyze.get();
        elapsedTime += FrameworkSettings.secondsPerTick;
        if (elapsedTime >= target) {
            if (requester != null) {
                fireEvent(requester, EVENTTYPE_AnalysisResult, analysisResult);
                requester = null;
            }
            unsubscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery1Ticks, HANDLER_WaitForResult);
        }
    }

    /**
     * Grades each linked resource with a non-empty info class: a quantity of exactly 1 is ONE,
     * otherwise its share of the maximum gives FEW below 0.33, SOME below 0.66, else LOTS.
     * Example: 500 of a 1000 maximum is 0.5, SOME. Resources with the same info class overwrite
     * one another's entry.
     */
    private void analyze(UPObjectReference requester) {
        analysisResult.clear();

        float total_remaining = (float) FIELD_MaximumAmount.get();
        for (ParentLinkReference<UPPhysicalCoreAspect> resourceLink : LINK_Resources.getTargets()) {
            UPObjectReference resourceRef = resourceLink.getAspectReference().getObjectReference();
            String infoClass = inReturningReadOnlyContext(resourceRef, resource -> resource.getCoreAspect().getInfoClass());
            if (infoClass.isEmpty()) continue;

            float remaining = getQuantity(resourceRef, CheckType.BOTH);

            if (remaining == 1) {
                analysisResult.put(infoClass, AnalysisAmount.ONE);
            } else {
                float value = remaining / total_remaining;
                if (value < 0.33f) {
                    analysisResult.put(infoClass, AnalysisAmount.FEW);
                } else if (value < 0.66f) {
                    analysisResult.put(infoClass, AnalysisAmount.SOME);
                } else {
                    analysisResult.put(infoClass, AnalysisAmount.LOTS);
                }
            }
        }

        // A new request restarts the timer and replaces any requester not yet answered.
        subscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery1Ticks, HANDLER_WaitForResult);
        elapsedTime = 0;
        this.requester = requester;
    }

    public enum AnalysisAmount {
        ONE, FEW, SOME, LOTS
    }
}
