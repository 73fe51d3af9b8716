/*
 * Pairs a request with its runtime class so that ClientCommandSerializer can write the class first
 * and then rebuild the correct request type when reading. The no-argument constructor lets the
 * deserializer fill in both fields.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandRequestWrapper<C extends ClientCommandRequest> {
    public C request;
    public Class<C> requestClass;

    public ClientCommandRequestWrapper(C request) {
        this.request = request;
        this.requestClass = (Class<C>) request.getClass();
    }

    public ClientCommandRequestWrapper() {}

    @Override
    public String toString() {
        return "ClientCommandRequestWrapper{" +
                "requestClass=" + requestClass +
                ", request=" + request +
                '}';
    }
}
