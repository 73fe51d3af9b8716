/*
 * An unchecked exception for an object that cannot be found; the constructor that takes a
 * reference builds its message from the reference's uid.
 */
package com.elvovel.networking.framework.types;

public class ObjectNotFoundException extends RuntimeException {

    public ObjectNotFoundException() {}

    public ObjectNotFoundException(UPObjectReference ref) {
        this("Couldn't find object " + ref.getUid() + " in the simulator");
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }

}
