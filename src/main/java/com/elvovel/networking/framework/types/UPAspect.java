package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UPAspect<T extends UPAspect<T>> extends UPAspectBase<T> {

    public static final int DEFAULT_VERSION = 1;

    // ---------------------------------------------------------------------------------------------

    // System events
    public static com.elvovel.networking.framework.types.SystemEventType EVENTTYPE_SystemEvery1Ticks = new SystemEventType(1);
    /**
     * Like every system event type here, this is built at UPAspect class initialisation. So
     * executionsPerSecond uses the ticksPerSecond value at that moment.
     */
    public static com.elvovel.networking.framework.types.SystemEventType EVENTTYPE_SystemEvery5Ticks = new SystemEventType(5);
    public static com.elvovel.networking.framework.types.SystemEventType EVENTTYPE_SystemEvery10Ticks = new SystemEventType(10);
    public static com.elvovel.networking.framework.types.SystemEventType EVENTTYPE_SystemEvery25Ticks = new SystemEventType(25);
    public static com.elvovel.networking.framework.types.SystemEventType EVENTTYPE_SystemEvery50Ticks = new SystemEventType(50);

    // ---------------------------------------------------------------------------------------------

    private List<Class<? extends UPAspect>> aspectClasses;
    private Logger log;

    // ---------------------------------------------------------------------------------------------

    public UPAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Created on first use for the concrete subclass, so log lines name that class.
     */
    protected Logger logger() {
        if (log == null) {
            log = Logger.getLogger(this.getClass());
        }
        return log;
    }

    /**
     * Cached after the first call. Lists the concrete class first and walks up to, but excluding,
     * UPAspect. Example: C extends B extends UPAspect gives [C, B].
     */
    public List<Class<? extends UPAspect>> getAspectClasses() {
        if (aspectClasses == null) {
            List<Class<? extends UPAspect>> list = new ArrayList<>();
            for (Class<? extends UPAspect> inheritanceClass = getClass(); inheritanceClass != UPAspect.class; inheritanceClass = (Class<? extends UPAspect>) inheritanceClass.getSuperclass()) {
                list.add(inheritanceClass);
            }
            aspectClasses = Collections.unmodifiableList(list);
        }
        return aspectClasses;
    }

    protected void onConstruction() {

    }

    protected void onActivation() {

    }

    protected void onActivationClient() {

    }

    protected void onActivationServer() {

    }

    protected void subscribeStaticEventHandlers() {

    }

    protected void clearLocalCaches(int destructionTick) {
        // Allows for clearing of local caches that have no timelines tied to them
    }

    protected void onFieldsSetOnClient() {
        // This is a virtual call that allows for extending classes to execute special routines
        // when fields are set on the client
    }

    protected void onFieldsSet() {
        // This virtual call is similar to onFieldsSetOnClient for extending classes to react to fields being set
    }

    public void onBeforeDestruction(DestructionCause cause) {

    }

    public void onFinalDestruction(DestructionCause cause) {

    }

    /**
     * Hook for subclasses when an aspect has been added to this one
     *
     * @param childAspect Aspect that was added to this one
     */
    protected void onAspectAdded(UPAspect<?> childAspect) {

    }

    @Override
    protected void onClear() {

    }

    // Version of the aspect definition, used when migrating aspects
    public int getVersion() {
        // Subclasses return a higher number when their definition changes. migrate then receives
        // the stored older version.
        return DEFAULT_VERSION;
    }

    public void migrate(int oldVersion, GameObject<String> object, GameAspect<String> aspect) {

    }
}
