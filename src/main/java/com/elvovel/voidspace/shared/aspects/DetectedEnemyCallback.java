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
    /**
     * All fields are final and set only by the constructor, so the captured detection state cannot
     * change between calls.
     */
    public final AIControllerAspect            aspect;
    public final UPObjectReference             reference;
    public final UPObject                      object;
    public final AIRelationship[]              relationships;
    public final AIControllerAspect.DetectionConfig config;
    public final Map map;

    public DetectedEnemyCallback(
            AIControllerAspect aspect,
            UPObjectReference reference,
            UPObject object,
            AIRelationship[] relationships,
            AIControllerAspect.DetectionConfig config,
            Map map
    ) {
        this.aspect = aspect;
        this.reference = reference;
        this.object = object;
        this.relationships = relationships;
        this.config = config;
        this.map = map;
    }

    @Override
    public final void call(Object o) {
        // The argument must be a UPObjectReference; any other type throws ClassCastException. The
        // captured state is passed unchanged on every call, so one instance can serve many
        // received references.
        aspect.handleEnemyDetected(reference, object, relationships, config, map, (UPObjectReference) o);
    }

}
