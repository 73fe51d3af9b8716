/*
 * Client request contract; the type parameter ties each request to its response class.
 */
package com.elvovel.voidspace.shared.commands;

public interface ClientCommandRequest<R extends ClientCommandResponse> {
    String getType();
}
