package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

/**
 * Relative references are used to resolve links without knowing UIDs. Each element resolves one step
 * from a given aspect reference and passes the result on to the next element of the chain.
 */
public abstract class RelativeReference {

    /**
     * Null marks the last step of the chain.
     */
    private final RelativeReference nextChainElement;

    public RelativeReference(RelativeReference nextChainElement) {
        this.nextChainElement = nextChainElement;
    }

    public RelativeReference getNextChainElement() {
        return nextChainElement;
    }

    /**
     * Calls {@link #resolveNext(Simulator, UPAspectReference)} to resolve this reference element itself, and then recursively calls {@link #resolve(Simulator, UPAspectReference)} on the next element until all elements in the chain are resolved.
     */
    public UPAspectReference resolve(Simulator simulator, UPAspectReference start) {
        // A null start, or null from any step, makes the whole chain resolve to null without
        // running the later steps.
        if (start == null) return null;

        UPAspectReference current = resolveNext(simulator, start);
        if ((current == null) || (nextChainElement == null)) return current;

        // This recurses once per element, so the depth equals the chain length.
        return nextChainElement.resolve(simulator, current);
    }

    /**
     * Actually resolve THIS element. (Elements before this will have already been resolved before this call.)
     */
    protected abstract UPAspectReference resolveNext(Simulator simulator, UPAspectReference current);

}
