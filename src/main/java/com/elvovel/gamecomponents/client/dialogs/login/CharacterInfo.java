/*
 * Minimal character view that exposes a boxed Long id and a display name.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

public interface CharacterInfo {
    Long getId();
    String getName();
}
