/*
 * Lets a command be bound to keys, with a translator turning the key's Boolean state into params.
 */
package com.elvovel.html5engine.client.framework.inputs;

public interface H5EKeyboardBindable {
    public <C extends H5ECommand> void addKeyboardBinding(final C command, final H5ECommandInputTranslator1Args<Boolean, C> translator, int... boundKeys);
    public void removeKeyboardBinding(int boundKey);

}
