package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;

import java.util.ArrayList;
import java.util.List;

public class ParentLink<A extends UPAspect, O extends UPAspect> extends SingleLink<A, O, ChildLinkReference<O>> {
    private static final Logger logger = Logger.getLogger(ParentLink.class);

    @Override
    protected Logger logger() {
        return logger;
    }

    public ParentLink(UPAspect aspect) {
        this(aspect, null);
    }

    //TODO We are capturing the generic class of the O used here, so we should be able to add additional restriction on the parent
    @SuppressWarnings("unchecked")
    public ParentLink(UPAspect aspect, SimpleLinkChangeHandler linkChangeHandler) {
        // A class literal can't be cast straight to a parameterized Class type, so it goes through
        // Class<?> first.
        super((A) aspect, (Class<ChildLinkReference<O>>)(Class<?>)ChildLinkReference.class, linkChangeHandler);
    }

    public boolean connect(ChildLinkReference<? extends O> linkReference) {
        // Only one link at a time: while connected this returns false and the existing link stays.
        if(isConnected()) return false;
        return connectInternal((ChildLinkReference<O>) linkReference);
    }

    public boolean connect(SingleChildLink<? extends O,? super A> target) {
        return connect(target.getReference());
    }

    public boolean connect(MultiChildLink<? extends O,? super A> target) {
        return connect(target.getReference());
    }

    public <K> boolean connect(MapChildLink<K,? extends O,? super A> target, K key) {
        return connect(target.getReference(key));
    }

    public boolean canConnect(ChildLinkReference<? extends O> linkReference) {
        return super.canConnect((ChildLinkReference<O>) linkReference);
    }

    public boolean canDisconnect(ChildLinkReference<? extends O> linkReference) {
        return super.canDisconnect((ChildLinkReference<O>) linkReference);
    }

    @Override
    public ParentLinkReference<A> getReference() {
        return (ParentLinkReference<A>) super.getReference();
    }

    @Override
    protected ParentLinkReference<A> createReference() {
        return new ParentLinkReference<>(aspect.getReference(), index);
    }
    
	boolean approveLink(LinkReference<A> selfReference, ChildLinkReference<O> linkReference) {
		
		// we need to add an extra check against circular references
		// we will do this by managing an ArrayList of all the objects in our chain
	    UPObjectReference objectRef = linkReference.getAspectReference().getObjectReference();
		List<UPObjectReference> parentList = new ArrayList<UPObjectReference>();
		// Collects every object from the proposed parent upward, following parent references.
		boolean parentIsLoopFree = isLoopFree(parentList, objectRef);

		// Rejected if the chain above the parent repeats an object or already contains this
		// aspect's own object.
		if (parentIsLoopFree && !parentList.contains(selfReference.aspectReference.objectRef))
			return super.approveLink(selfReference, linkReference);
		
		// we might be hitting a circular reference. For example, we might be trying to assign A's parent to B
		// when in fact, B is already a descendant of A (eg B's parent is A)
		aspect.logger().warn("Loop detected when trying to establish link between " + selfReference + " and " + linkReference);
		return false;
	}

	/**
	 * Recursive walk: true when the chain ends in a null parent, false as soon as an object
	 * repeats. Recursion depth equals the chain length.
	 */
	private boolean isLoopFree(List<UPObjectReference> objects, UPObjectReference objectRef) {
		if (objectRef == null) {
			return true;
		}
		
		if (objects.contains(objectRef)) {
			return false;
		}
		
		objects.add(objectRef);
		
		// Each parent is read inside a read-only context of that object.
		UPObjectReference nextParent = aspect.inReturningReadOnlyContext(objectRef, UPObject::getParentReference);

		return isLoopFree(objects, nextParent);
	}
}
