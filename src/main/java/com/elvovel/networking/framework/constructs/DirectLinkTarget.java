package com.elvovel.networking.framework.constructs;

/**
 * One end of a direct link: the aspect it points to and the link on that aspect that points back.
 */
public interface DirectLinkTarget
{
    /**
     * Identifies this side when the back link on the target is a map. It is null when no key was
     * given.
     */
    Object getBackKey();

    // The target aspect reference usually containing the object uid and the aspect class
    AspectConstructReference<?> getTarget();

    // The name of the link on the target aspect that is referencing back
    String getTargetLinkName();
}
