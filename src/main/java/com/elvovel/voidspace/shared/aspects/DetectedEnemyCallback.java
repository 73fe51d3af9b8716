/*
 * Binds the detection arguments once, so one instance can be invoked for each detected object;
 * call passes them, together with the received reference, to handleEnemyDetected.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.AIRelationship;

import java.util.Map;

/**
 * Function object used during enemy detection: forwards each received object reference to the aspect
 * together with the captured detection state.
 */
public final class DetectedEnemyCallback implements Callable1Args {
    public final AIControllerAspect            aspect;
    public final UPObjectReference             topParentRef;
    public final UPObject                      controlledObject;
    /**
     * The array and map are stored by reference, so every call works on the caller's own
     * instances.
     */
    public final AIRelationship[]              returnState;
    public final AIControllerAspect.DetectionConfig config;
    public final Map aggroMap;

    public DetectedEnemyCallback(
            AIControllerAspect aspect,
            UPObjectReference topParentRef,
            UPObject controlledObject,
            AIRelationship[] returnState,
            AIControllerAspect.DetectionConfig config,
            Map aggroMap
    ) {
        this.aspect = aspect;
        this.topParentRef = topParentRef;
        this.controlledObject = controlledObject;
        this.returnState = returnState;
        this.config = config;
        this.aggroMap = aggroMap;
    }

    @Override
    public final void call(Object o) {
        // The argument is cast to UPObjectReference, which throws ClassCastException for any other
        // type, while null passes through; it is passed last.
        aspect.handleEnemyDetected(topParentRef, controlledObject, returnState, config, aggroMap, (UPObjectReference) o);
    }

}
