/*
 * Compares a baseline simulator with a reprocessing simulator tick by tick, going down from the
 * set of object uids to each object's aspects, the value of each aspect field at the tick being
 * compared, and each object's event subscriptions. Each level pushes a description onto the
 * reporter's stack before going down and pops it afterwards, so every error message carries the
 * path to the mismatch; overrides must keep enter and leave paired. Differences become reporter
 * errors rather than exceptions. Subclasses can relax value equality by overriding
 * compareRawValues.
 */
package com.elvovel.networking.testing;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPMap;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.types.EventHandlerReference;
import com.elvovel.networking.framework.types.EventSubscriptions;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SortedSetValueStore;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A comparator which performs a baseline-comparison,
 * i.e. comparing a baseline simulator with a reprocessing-simulator.
 * The two simulators are compared in every tick of the given range.
 */
public class BaseSimulationComparator implements SimulationComparator {

    /**
     * Set on each compare call and read by every helper, so the helpers only work while a compare
     * call is running.
     */
    protected SimulationTestReporter reporter;
    /**
     * The tick being compared; field values and subscriptions are read at this tick rather than at
     * either simulator's current tick.
     */
    protected int tick;

    /**
     * Synchronized because reporter and tick are instance fields that each call overwrites and the
     * helpers read.
     */
    @Override
    public synchronized void compare(SimulationTestReporter reporter, int maxTick, int lastComparisonTick, Simulator baselineSimulator, Simulator reprocessingSimulator, boolean lastTick) {
        this.reporter = reporter;
        reporter.enter("[lastComparisonTick=" + lastComparisonTick + ", tick=" + maxTick + "]");
        // Both ends are inclusive: lastComparisonTick=5 and maxTick=7 compare ticks 5, 6 and 7. If
        // lastComparisonTick is greater than maxTick, no tick is compared, but the outer entry is
        // still pushed and popped.
        for (int t = lastComparisonTick; t <= maxTick; t++) {
            tick = t;
            int stackDepth = reporter.getStackDepth();
            reporter.enter("[testTick=" + tick + "]");
            compareSimulators(baselineSimulator, reprocessingSimulator);
            reporter.leave();
            // Checks that compareSimulators left the stack as deep as it found it, which catches
            // an override with unpaired enter and leave calls.
            Dev.check(reporter.getStackDepth() == stackDepth);
            // hasErrors counts every error since the reporter was created, so errors from earlier
            // calls also end the loop after the first tick.
            if (reporter.hasErrors()) break;
        }
        reporter.leave();
    }

    protected void compareSimulators(Simulator baselineSimulator, Simulator reprocessingSimulator) {
        Set<String> baselineUids = baselineSimulator.getObjects().keySet();
        Set<String> reprocessingUids = reprocessingSimulator.getObjects().keySet();
        // A sorted copy gives a fixed report order and leaves the simulators' key sets untouched.
        Set<String> unionUids = new TreeSet<>(baselineUids);
        if (!baselineUids.equals(reprocessingUids)) {
            reporter.error("Different amount of registered object-uids", baselineUids, reprocessingUids);
            // After the error, only uids on both sides are compared: baseline {a,b} and
            // reprocessing {b,c} compare only b.
            unionUids.retainAll(reprocessingUids);
        }
        for (String uid : unionUids) {
            UPObject baseline = baselineSimulator.getObjectById(uid);
            UPObject reprocessing = reprocessingSimulator.getObjectById(uid);
            reporter.enter(baseline.toString());
            compareUPObjects(baseline, reprocessing);
            reporter.leave();
        }
    }

    protected void compareUPObjects(UPObject baseline, UPObject reprocessing) {
        // compare aspects
        if (!baseline.getAspects().keySet().equals(reprocessing.getAspects().keySet())) {
            reporter.error("Different Aspects detected: ", baseline.getAspects().keySet(), reprocessing.getAspects().keySet());
        }
        for (Class<? extends UPAspect> aspectClass : baseline.getAspects().keySet()) {
            UPAspect baselineAspect = baseline.getAspect(aspectClass);
            UPAspect reprocessingAspect = reprocessing.getAspect(aspectClass);
            if (reprocessingAspect == null) continue;
            reporter.enter("Aspect[class=" + aspectClass.getCanonicalName() + "]");
            compareAspects(baselineAspect, reprocessingAspect);
            reporter.leave();
        }

        //compare event-subscriptions
        compareEventSubscriptions(TypeAccessHelper.getEventSubscriptions(baseline), TypeAccessHelper.getEventSubscriptions(reprocessing));
    }

    protected void compareAspects(UPAspect baseline, UPAspect reprocessing) {
        // The meta class comes from the baseline aspect; the reprocessing aspect was fetched under
        // the same class key, so the same field accessors are used on it.
        AspectMetaClass<?> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(baseline.getClass());
        for (MetaClassField<?, ?> metaClassField : metaClass.getFields()) {
            Field<?> baselineField = metaClassField.get(baseline);
            Field<?> reprocessingField = metaClassField.get(reprocessing);
            Object baselineValue = TypeAccessHelper.getRawFieldData(baselineField, tick);
            Object reprocessingValue = TypeAccessHelper.getRawFieldData(reprocessingField, tick);

            reporter.enter("FieldDefinition[index=" + metaClassField.getIndex() + ", name=" + metaClassField.getName() + "]");
            // The baseline field's declared class serves as the expected type for both values.
            compareObjects(baselineField.getFieldClass(), baselineValue, reprocessingValue);
            reporter.leave();
        }
    }

    /**
     * Returns true only when this call added no reporter errors, found by comparing the error
     * count with the snapshot taken on entry.
     */
    protected boolean compareObjects(Class<?> type, Object baseline, Object reprocessing) {
        int startErrors = reporter.getNumErrors();

        // handle case of wrong class
        boolean typesOk = true;
        // Null passes the type check; a non-null value must be an instance of the declared type.
        if (baseline != null && !type.isAssignableFrom(baseline.getClass())) {
            reporter.error("Unexpected value : " + baseline + ", in baseline field of type: " + baseline.getClass().getName() + ", expected supertype: " + type.getName());
            typesOk = false;
        }
        if (reprocessing != null && !type.isAssignableFrom(reprocessing.getClass())) {
            reporter.error("Unexpected value: " + reprocessing + ", in reprocessing field of type: " + reprocessing.getClass().getName() + ", expected supertype: " + type.getName());
            typesOk = false;
        }
        // On a type mismatch it returns before comparing values, so the report shows only the type
        // error.
        if (!typesOk) return false;

        boolean fallback = false;

        // handle case of null-values
        if (baseline == null && reprocessing == null) {
            return true;
        } else if (baseline == null) {
            // Exactly one side is null: control skips to the generic mismatch error after this
            // block.
            fallback = false;
        } else if (reprocessing == null) {
            fallback = false;
        } else {

            // Lists are compared by element order through their arrays. compareRawValues still
            // runs on the same pair afterwards and may add its own error.
            if (type.isAssignableFrom(UPList.class) && baseline instanceof UPList && reprocessing instanceof UPList) {
                //noinspection unchecked
                UPList baselineList = (UPList) baseline;
                //noinspection unchecked
                UPList reprocessingList = (UPList) reprocessing;
                if (!Arrays.equals(baselineList.toArray(), reprocessingList.toArray())) {
                    reporter.error("Different field-values for baseline and reprocessing", baselineList, reprocessingList);
                }
            } else if (type.isAssignableFrom(UPMap.class) && baseline instanceof UPMap && reprocessing instanceof UPMap) {
                //noinspection unchecked
                Map<?, ?> baselineMap = new HashMap<>(((UPMap) baseline));
                //noinspection unchecked
                Map<?, ?> reprocessingMap = new HashMap<>(((UPMap) reprocessing));
                // Copying both into HashMaps compares entries regardless of map class or iteration
                // order; compareRawValues still runs afterwards.
                if (!baselineMap.equals(reprocessingMap)) {
                    reporter.error("Different field-values for baseline and reprocessing", baselineMap, reprocessingMap);
                }
            }
            compareRawValues(type, baseline, reprocessing);
            // The snapshot check means any error from the list, map or raw comparison makes the
            // result false.
            return reporter.getNumErrors() == startErrors ? true : fallback;
        }

        // Reached only when exactly one of the two values is null.
        reporter.error("Different field-values for baseline and reprocessing", baseline, reprocessing);

        return false;
    }

    /**
     * Strict equality by default; both values are non-null whenever compareObjects calls this.
     */
    protected void compareRawValues(Class<?> type, Object baseline, Object reprocessing) {
        if (!baseline.equals(reprocessing)) {
            reporter.error("Different field-values for baseline and reprocessing", baseline, reprocessing);
        }
    }

    protected void compareEventSubscriptions(EventSubscriptions baseline, EventSubscriptions reprocessing) {
        Map<EventType, SortedSetValueStore<EventHandlerReference<?>>> baselineMap = baseline.getRawSubscriptions();
        Map<EventType, SortedSetValueStore<EventHandlerReference<?>>> reprocessingMap = reprocessing.getRawSubscriptions();

        // Only event-types that appear on both sides are compared in detail.
        Set<EventType> unionEventTypes = new LinkedHashSet<>(baselineMap.keySet());
        // Same scheme as the uid check: report differing event types, then compare only those on
        // both sides, kept in baseline order.
        if (!unionEventTypes.equals(reprocessingMap.keySet())) {
            reporter.error("Different event-subscription-event-types", baselineMap.keySet(), reprocessingMap.keySet());
            unionEventTypes.retainAll(reprocessingMap.keySet());
        }
        for (EventType eventType : unionEventTypes) {
            SortedSetValueStore<EventHandlerReference<?>> baselineMarchingList = baselineMap.get(eventType);
            SortedSetValueStore<EventHandlerReference<?>> reprocessingMarchingList = reprocessingMap.get(eventType);

            // Gets the handlers subscribed at the compared tick; the comparison uses the equals
            // method of whatever type get returns.
            Iterable<EventHandlerReference<?>> baselineSet = baselineMarchingList.get(tick);
            Iterable<EventHandlerReference<?>> reprocessingSet = reprocessingMarchingList.get(tick);

            reporter.enter("Event-Type[index=" + eventType.getIndex() + ", name=" + eventType.getName() + "]");
            if (!baselineSet.equals(reprocessingSet)) {
                reporter.error("Different subscriptions", baselineSet, reprocessingSet);
            }
            reporter.leave();
        }
    }

}
