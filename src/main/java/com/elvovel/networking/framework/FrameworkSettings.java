/*
 * Holds process-wide, mutable static settings for tick timing, sync checks, archive use,
 * value-store choice, physics scaling and event handling. Several fields are computed from others
 * only once, when the class initializes. Changing ticksPerSecond later therefore leaves
 * ticksPerMs, secondsPerTick, msPerTick and archiveTickSize at their old values. The nested
 * EventConfig bundles event-handling flags. Named presets are built from configuration lambdas
 * that can replay earlier presets first, and eventConfig selects the preset in use.
 */
package com.elvovel.networking.framework;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.shared.Callables;
import com.elvovel.html5engine.shared.UPUtils;

/**
 * This is used for adjusting tweakable settings on the framework. Assume that if you have set any of this, that you're
 * doing something "advanced"
 */
public class FrameworkSettings {

    public static int ticksPerSecond = 50;
    /**
     * With the default 50 ticks per second this is 50 / 1000 = 0.05 ticks per millisecond. The
     * float cast keeps integer division from yielding 0.
     */
    public static float ticksPerMs = (float) ticksPerSecond / 1000f;
    /**
     * 1 / 50 = 0.02 seconds per tick at the default rate.
     */
    public static float secondsPerTick = 1f/(float)ticksPerSecond;
    /**
     * Integer division truncates: 1000 / 50 = 20 ms, but a rate of 60 would give 16 rather than
     * 16.67.
     */
    public static int msPerTick = 1000/ticksPerSecond;

    public static int tickTimeout = 200;

    public static int debugTickDelay = 100;

    public static boolean useSyncCheck = false;
    public static boolean syncChecksCauseResync = true;
    public static boolean sycCheckBelowFloorCauseResync = false;
    public static boolean forceFullSyncCheck = false;
    public static boolean useActionDebugger = false;
    /**
     * Computed once from the initial rate: 50 * 30 = 1500 ticks.
     */
    public static int archiveTickSize = ticksPerSecond * 30;
    public static boolean useArchive = false;
    /**
     * Boxed Integer fields can hold null, and resyncDelay starts as null.
     */
    public static Integer fullSyncCheckFrequency = 200;
    public static Integer resyncDelay = null;
    public static int ticksBetweenActionDebuggerTimeoutReports = 500;
    public static boolean logEventPacketHandling = false;

    public static boolean useObjectPools = true;

    public static boolean clientUsesSingleValueStore = true;
    public static boolean serverUsesSingleValueStore = true;

    public static boolean interpolateInSyncOnlyMode = true;

    public static boolean ignoreCreatedTickForSimulatedCheck = true;

    /** This number represents how many libGDX units are in one engine units */
    public static float box2dFactor = 0.01f;

    /** This number represents how many engine units are in one libGDX units */
    public static float box2dInvFactor = 1f/box2dFactor;

    /** This number represents how many mass units are in one libGDX weight units. */
    public static float box2dMassFactor = .1f;

    /**
     * Computed once from the two defaults: 0.01 * 0.1 = 0.001.
     */
    public static float box2dForceFactor = box2dFactor * box2dMassFactor;

    public static float engineScaleFactor = 1f;

    public static boolean logDestruction = true;

    /**
     * Needs both the flag and UPUtils reporting a client process, so on a server this is false
     * whatever the flag says.
     */
    public static boolean useSingleValueStoreOnClient(){
        return clientUsesSingleValueStore && UPUtils.isClient();
    }

    /**
     * Mirrors the client check: the flag alone is not enough outside a server process.
     */
    public static boolean useSingleValueStoreOnServer(){
        return serverUsesSingleValueStore && UPUtils.isServer();
    }

    /**
     * True when either side-specific check passes. Since each check is tied to its process role,
     * this effectively applies the flag for the side currently running.
     */
    public static boolean useSingleValueStore(){
        return useSingleValueStoreOnClient() || useSingleValueStoreOnServer();
    }

    /**
     * Fields keep their declared defaults unless a preset's lambda sets them. Both constructors
     * are private, so only the presets below can create instances, and outside code can only read
     * them through the getters.
     */
    public static class EventConfig {

        private boolean adjustClientEventTickFixed = false;
        private int adjustedClientEventTickFixedRate = 0;
        private boolean clientShouldExecuteEventsImmediately = true;
        private boolean serverShouldEReflectEventsToSource = false;
        private boolean serverShouldEReflectEventsToClients = true;
        private boolean serverSendsFields = false;
        private boolean serverShouldAdjustEventTicks = false;
        private boolean useClientBubble = false;
        private final Callable1Args<EventConfig> configCallable;

        /**
         * Stores an empty callable, so replaying this config onto another one changes nothing.
         */
        private EventConfig () {
            configCallable = Callables.emptyCallable1Args();
        }

        /**
         * Runs the lambda on the new instance at once. It also keeps the lambda so applyTo can
         * later replay the same assignments onto a different config.
         */
        private EventConfig(Callable1Args<EventConfig> callable) {
            this.configCallable = callable;
            callable.call(this);
        }

        /**
         * Replays only this preset's own lambda. Because a derived preset's lambda calls its
         * base's applyTo first and then sets its own fields, the whole chain is applied, base
         * first and overrides last.
         */
        private void applyTo(EventConfig config){
            this.configCallable.call(config);
        }

        public boolean adjustClientEventTickFixed(){
            return this.adjustClientEventTickFixed;
        }

        public int adjustedClientEventTickFixedRate(){
            return this.adjustedClientEventTickFixedRate;
        }

        public boolean clientShouldExecuteEventsImmediately(){
            return this.clientShouldExecuteEventsImmediately;
        }

        public boolean serverShouldEReflectEventsToSource(){
            return this.serverShouldEReflectEventsToSource;
        }

        public boolean serverShouldEReflectEventsToClients(){
            return this.serverShouldEReflectEventsToClients;
        }

        public boolean serverSendsFields(){
            return this.serverSendsFields;
        }

        public boolean serverShouldAdjustEventTicks(){
            return this.serverShouldAdjustEventTicks;
        }

        public boolean useClientBubble(){
            return this.useClientBubble;
        }

    }

    /**
     * Every flag stays at its declared default.
     */
    private static final EventConfig defaultConfig = new EventConfig();

    private static final EventConfig serverAdjustsEventTicks = new EventConfig( c -> {
        c.serverShouldAdjustEventTicks = true;
        c.clientShouldExecuteEventsImmediately = false;
        c.serverShouldEReflectEventsToSource = true;
    });

    private static final EventConfig serverSendsSyncPackets = new EventConfig( c -> {
        c.serverSendsFields = true;
        c.serverShouldEReflectEventsToClients = false;
    });

    /**
     * The lambda runs during static initialization and reads serverSendsSyncPackets. This only
     * works because static fields initialize in textual order, so a base preset must be declared
     * above any preset that uses it.
     */
    private static final EventConfig sendSyncPacketsAndAdjustsEventTicks = new EventConfig( c -> {
        serverSendsSyncPackets.applyTo(c);
        c.serverShouldAdjustEventTicks = true;
        c.clientShouldExecuteEventsImmediately = false;
    });

    /**
     * Traced from the defaults: the base sets serverSendsFields to true and
     * serverShouldEReflectEventsToClients to false. This preset then turns on fixed client tick
     * adjustment with a rate of 10.
     */
    private static final EventConfig serverSendsSyncPacketsAndClientDelaysEvents = new EventConfig( c -> {
        serverSendsSyncPackets.applyTo(c);
        c.adjustClientEventTickFixed = true;
        c.adjustedClientEventTickFixedRate = 10;
    });

    /**
     * Resulting flags: serverSendsFields true, reflect-to-clients false,
     * adjustClientEventTickFixed true with rate 10, useClientBubble true.
     * clientShouldExecuteEventsImmediately stays at its default of true.
     */
    private static final EventConfig useClientBubbleAndServerSendsSyncPacketsAndClientDelaysEvents = new EventConfig( c -> {
        serverSendsSyncPacketsAndClientDelaysEvents.applyTo(c);
        c.useClientBubble = true;
    });

    /**
     * Public and non-final, so it can be reassigned at runtime. Its initial value is the most
     * layered preset above.
     */
    public static EventConfig eventConfig = useClientBubbleAndServerSendsSyncPacketsAndClientDelaysEvents;

}
