/*
 * Describes one network event for a test to send: the tick, the source and target references, the
 * event type with its arguments, and whether it starts or stops a running event. Instances come
 * only from the static factories. Their generic bounds tie the number and types of the arguments
 * to the event type, for example createOneshot2ArgsEvent takes a NetworkEventType2Args<A1, A2>
 * together with an A1 and an A2. The index is not part of construction and stays 0 until setIndex
 * is called.
 */
package com.elvovel.networking.testing;

import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.RunningEventType0Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType2Args;
import com.elvovel.networking.framework.types.RunningEventType3Args;
import com.elvovel.networking.framework.types.UPObjectReference;

public class EventPacketTestEntry<E extends NetworkEventType> {

    /**
     * Not set by the constructor; set separately through setIndex.
     */
    private long index;
    /**
     * Three states: null for a one-shot event, true to start a running event, false to stop one.
     * Unlike the other fields it is public and not final.
     */
    public Boolean startRunningEvent;
    public final E eventType;
    /**
     * Arguments in factory order, arg1 first; the zero-argument factories give an empty array, not
     * null.
     */
    public final Object[] args;
    /**
     * The tick passed to the factory.
     */
    public final int tick;
    public final UPObjectReference source;
    public final UPObjectReference target;

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    /**
     * Private so that only the factories, with their type checks on arguments, can build entries.
     */
    private EventPacketTestEntry(int actualTick, UPObjectReference source, UPObjectReference target, Boolean startRunningEvent, E eventType, Object... args) {
        this.startRunningEvent = startRunningEvent;
        this.eventType = eventType;
        this.args = args;
        this.tick = actualTick;
        this.source = source;
        this.target = target;
    }

    /**
     * One-shot factories pass null for startRunningEvent; the return type keeps the caller's
     * concrete event type T.
     */
    public static <T extends NetworkEventType0Args> EventPacketTestEntry<T> createOneshot0ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, T eventType) {
        return new EventPacketTestEntry<>(tick, source, target, null, eventType);
    }

    public static <A1, T extends NetworkEventType1Args<A1>> EventPacketTestEntry<T> createOneshot1ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, T eventType, A1 arg1) {
        return new EventPacketTestEntry<>(tick, source, target, null, eventType, arg1);
    }

    public static <A1, A2, T extends NetworkEventType2Args<A1, A2>> EventPacketTestEntry<T> createOneshot2ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, T eventType, A1 arg1, A2 arg2) {
        return new EventPacketTestEntry<>(tick, source, target, null, eventType, arg1, arg2);
    }

    public static <A1, A2, A3, T extends NetworkEventType3Args<A1, A2, A3>> EventPacketTestEntry<T> createOneshot3ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, T eventType, A1 arg1, A2 arg2, A3 arg3) {
        return new EventPacketTestEntry<>(tick, source, target, null, eventType, arg1, arg2, arg3);
    }

    /**
     * Start factories pass true and need a running event type of matching arity; the entry is
     * typed by that running event type.
     */
    public static EventPacketTestEntry<RunningEventType0Args> createStart0ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType0Args eventType) {
        return new EventPacketTestEntry<>(tick, source, target, true, eventType);
    }

    public static <A1> EventPacketTestEntry<RunningEventType1Args<A1>> createStart1ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        return new EventPacketTestEntry<>(tick, source, target, true, eventType, arg1);
    }

    public static <A1, A2> EventPacketTestEntry<RunningEventType2Args<A1, A2>> createStart2ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        return new EventPacketTestEntry<>(tick, source, target, true, eventType, arg1, arg2);
    }

    public static <A1, A2, A3> EventPacketTestEntry<RunningEventType3Args<A1, A2, A3>> createStart3ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        return new EventPacketTestEntry<>(tick, source, target, true, eventType, arg1, arg2, arg3);
    }

    /**
     * Stop factories mirror the start factories but pass false, so the same running event type can
     * be started and stopped with the same arguments.
     */
    public static EventPacketTestEntry<RunningEventType0Args> createStop0ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType0Args eventType) {
        return new EventPacketTestEntry<>(tick, source, target, false, eventType);
    }

    public static <A1> EventPacketTestEntry<RunningEventType1Args<A1>> createStop1ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        return new EventPacketTestEntry<>(tick, source, target, false, eventType, arg1);
    }

    public static <A1, A2> EventPacketTestEntry<RunningEventType2Args<A1, A2>> createStop2ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        return new EventPacketTestEntry<>(tick, source, target, false, eventType, arg1, arg2);
    }

    public static <A1, A2, A3> EventPacketTestEntry<RunningEventType3Args<A1, A2, A3>> createStop3ArgsEvent(int tick, UPObjectReference source, UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        return new EventPacketTestEntry<>(tick, source, target, false, eventType, arg1, arg2, arg3);
    }
}
