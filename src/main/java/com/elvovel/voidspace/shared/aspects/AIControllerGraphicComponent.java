/*
 * Mirrors an AI controller aspect's replicated fields into the client's shared AI controls panel.
 * On initialize it caches whether the object has a CharacterAspect and stores its object
 * reference. It then subscribes a handler to each field's monitor: the subscribeAndCall handlers
 * also push the current value at once, while the Active/AIInControl pair is pushed by an explicit
 * updateActive call. Every handler first checks isCurrentAI, so only the local character's AI, or
 * the AI of an object whose top parent is the locally controlled object, writes to the panel.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.GCAIControls;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AINeutralBehaviour;
import com.elvovel.voidspace.shared.aspects.ai.AIStance;

public class AIControllerGraphicComponent extends UPAspectGraphicComponent<AIControllerAspect> {
    // Runtime data
    private boolean             isCharacter;
    private UPObjectReference objectRef;

    @Override
    public VoidspaceSimulator simulator() {
        return (VoidspaceSimulator) super.simulator();
    }

    @Override
    protected void initialize(AIControllerAspect aspect) {
        // Computed once here and never refreshed, so isCurrentAI keeps using this value for the
        // component's lifetime.
        isCharacter = aspect.getObject().hasAspect(CharacterAspect.class);
        objectRef = aspect.getObjectReference();

        subscribe(aspect.FIELD_Active.getMonitor(), this::updateActive);
        // Active and AIInControl feed the same handler because the panel takes them together as
        // one pair.
        subscribe(aspect.FIELD_AIInControl.getMonitor(), this::updateActive);
        // Explicit call so the panel shows the current pair at startup, matching what
        // subscribeAndCall does for the other fields.
        updateActive();
        subscribeAndCall(aspect.FIELD_CommandQueue.getMonitor(), this::updateFromQueue);
        subscribeAndCall(aspect.FIELD_CombatState.getMonitor(), this::updateFromCombatState);
        subscribeAndCall(aspect.FIELD_NeutralBehaviour.getMonitor(), this::updateFromNeutralBehaviour);
        subscribeAndCall(aspect.FIELD_Stance.getMonitor(), this::updateFromStance);
        subscribeAndCall(
                aspect.FIELD_LastAvoidanceWaypoints.getMonitor(),
                this::updateAvoidanceWaypoint
        );
    }

    private void updateFromNeutralBehaviour() {
        if (!isCurrentAI()) {
            return;
        }
        AINeutralBehaviour neutralBehaviour = aspect().FIELD_NeutralBehaviour.get();
        getAiControls().updateFromNeutralBehaviour(neutralBehaviour);
    }

    private void updateFromStance() {
        if (!isCurrentAI()) {
            return;
        }
        AIStance aiStance = aspect().FIELD_Stance.get();
        getAiControls().updateFromStance(aiStance);
    }

    private void updateActive() {
        if (!isCurrentAI()) {
            return;
        }
        boolean enabled = aspect().FIELD_Active.get();
        // AIInControl is read as a boxed Boolean and handed to the panel unchanged.
        Boolean aiInControl = aspect().FIELD_AIInControl.get();
        getAiControls().setAIActiveFromGraphicComponent(enabled, aiInControl);
    }

    private void updateFromQueue() {
        if (!isCurrentAI()) {
            return;
        }

        UPList<AICommand> aiCommands = aspect().FIELD_CommandQueue.get();
        // An empty queue sends null so the panel clears its command display; otherwise only the
        // head is shown, e.g. a queue of three commands shows just the first.
        if (aiCommands.isEmpty()) {
            getAiControls().updateFromCommand(null);
            return;
        }
        AICommand command = aiCommands.get(0);

        getAiControls().updateFromCommand(command);
    }

    private void updateAvoidanceWaypoint() {
        if (!isCurrentAI()) {
            return;
        }

        UPList<UPVector> waypoints = aspect().FIELD_LastAvoidanceWaypoints.get();

        getAiControls().updateAvoidanceWaypoint(waypoints);
    }

    private void updateFromCombatState() {
        if (!isCurrentAI()) {
            return;
        }
        getAiControls().updateFromCombatState(aspect().FIELD_CombatState.get());
    }

    @Override
    protected void destroy() {
        // Only the component that currently owns the panel clears it, so destroying another AI's
        // component leaves the active display alone; this check must run before objectRef is
        // nulled, since isCurrentAI dereferences it.
        if (isCurrentAI()) {
            getAiControls().onClearOnGraphicComponent();
        }
        objectRef = null;
        super.destroy();
    }

    // Helper methods

    public GCAIControls getAiControls() {
        return simulator().getGameClient().getGameUI().getAiControls();
    }

    public boolean isCharacter() { return isCharacter; }

    public boolean isLocalCharacter() { return this.isCharacter() && this.objectRef.equals(this.aspect().getSimulator().getLocalCharacter()); }

    /**
     * Characters count only when they are the local character; any other object counts when its
     * top parent is the locally controlled object.
     */
    public boolean isCurrentAI() {
        return this.isCharacter() ? this.isLocalCharacter() : this.isControlled();
    }

    public boolean isControlled() {
        // Returns false without entering a read context when the object is not simulated or the
        // aspect is already gone.
        if (!isSimulating(objectRef)) {
            return false;
        }


        if (aspect() == null) {
            return false;
        }

        final UPAspectReference<AIControllerAspect> aiRef = aspect().getReference();
        // Reads the core aspect inside a read-only context and compares its top parent with the
        // locally controlled object, so an object nested under the controlled object also counts.
        return inReturningReadOnlyContext(aiRef, nav -> {
            final UPPhysicalCoreAspect core = nav.getObject().getCoreAspect();
            final UPObjectReference topParentObject = core.getTopParentObject();
            return topParentObject.equals(simulator().getLocalControlledObject());
        });
    }

}
