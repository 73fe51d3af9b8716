/*
 * Unchecked exception offering the five standard RuntimeException constructor forms, each passing
 * its arguments unchanged to the superclass.
 */
package com.elvovel.networking.framework;

public class AspectCreationException extends RuntimeException
{
    public AspectCreationException(){
        super();
    }

    public AspectCreationException(String message)
    {
        super(message);
    }

    public AspectCreationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AspectCreationException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Lets the thrower turn off suppressed exceptions and stack-trace capture, as RuntimeException
     * allows.
     */
    public AspectCreationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
