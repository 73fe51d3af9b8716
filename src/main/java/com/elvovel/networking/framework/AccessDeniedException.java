package com.elvovel.networking.framework;

/**
 * Thrown when a user isn't allowed to do the action requested by their account
 * (for example - make changes to an object they don't own)
 */
public class AccessDeniedException extends UserErrorException
{
    /**
     * Unchecked via UserErrorException; the message is optional.
     */
    public AccessDeniedException()
    {
        super();
    }

    public AccessDeniedException(String message)
    {
        super(message);
    }
}
