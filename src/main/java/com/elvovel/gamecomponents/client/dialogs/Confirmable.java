/*
 * Single-method contract for objects told of a confirmation.
 */
package com.elvovel.gamecomponents.client.dialogs;

public interface Confirmable {
    void confirmed();
}
