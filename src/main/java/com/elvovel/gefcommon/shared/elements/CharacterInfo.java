/*
 * Exposes a key of a caller-chosen type T together with a name.
 */
package com.elvovel.gefcommon.shared.elements;

public interface CharacterInfo<T> {
    T getKey();

    String getName();
}
