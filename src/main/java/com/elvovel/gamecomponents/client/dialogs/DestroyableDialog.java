/*
 * Single-method contract for dialogs that can be torn down.
 */
package com.elvovel.gamecomponents.client.dialogs;

public interface DestroyableDialog {
    public void destroy();
}
