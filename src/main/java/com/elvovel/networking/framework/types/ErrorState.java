/*
 * Records a failure against an owning object, keeping the throwable's toString text and its full
 * printed stack trace. fromThrowable builds an instance. toString shows only the owner's uid and
 * the message, while toLongString also appends the stack trace.
 */
package com.elvovel.networking.framework.types;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Objects;

public class ErrorState {
    public UPObjectReference owner;
    public String stacktrace;
    public String message;

    public static ErrorState fromThrowable(UPObjectReference objectReference, Throwable t){
        // printStackTrace writes into this in-memory buffer so that the trace can be kept as a
        // string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        t.printStackTrace(ps);
        ErrorState errorState = new ErrorState();
        errorState.owner = objectReference;
        errorState.stacktrace = baos.toString();
        errorState.message = t.toString();
        return errorState;
    }


    public String toLongString(){
        return toString() +":\n"+stacktrace;
    }

    @Override
    public String toString() {
        // Calls owner.getUid(), so owner must be set before this runs.
        return "ErrorState{" +
                "owner=" + owner.getUid() +
                ", message='" + message + '\''+
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorState that = (ErrorState) o;
        // Equality compares owner, message and stack trace, and hashCode uses the same three
        // fields.
        return  owner.equals(that.owner) && Objects.equals(message, that.message) && Objects.equals(stacktrace, that.stacktrace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, message, stacktrace);
    }
}
