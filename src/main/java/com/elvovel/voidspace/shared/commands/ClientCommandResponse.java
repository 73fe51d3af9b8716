/*
 * Marker interface with no methods, implemented by the reply classes.
 */
package com.elvovel.voidspace.shared.commands;

public interface ClientCommandResponse {
}
