/*
 * An immutable view of PermissionKey values plus an optional character aspect reference. Every
 * factory returns the shared EMPTY instance for empty input; otherwise it wraps the keys in an
 * unmodifiable view. merge unions two sets and returns an existing instance whenever one side
 * already covers the other.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionKeySet {

    /**
     * EMPTY carries no character reference. Because empty input returns it even when a
     * characterRef was passed, that reference is dropped.
     */
    public static final PermissionKeySet EMPTY = new PermissionKeySet(Collections.emptySet(), null);

    public static PermissionKeySet create(PermissionKey... keys) {
        return create(null, keys);
    }

    public static PermissionKeySet create(UPAspectReference<CharacterAspect> charRef, PermissionKey... keys) {
        Set<PermissionKey> permissionKeys = new HashSet<>();
        // Adding to a HashSet collapses duplicate keys, so create(k, k) holds one key.
        Collections.addAll(permissionKeys, keys);
        return create(permissionKeys, charRef);
    }

    public static PermissionKeySet create(Set<PermissionKey> permissionKeys) {
        if (permissionKeys.isEmpty())
            return EMPTY;
        return create(permissionKeys, null);
    }

    public static PermissionKeySet create(Set<PermissionKey> permissionKeys, UPAspectReference<CharacterAspect> characterRef) {
        if (permissionKeys.isEmpty())
            return EMPTY;
        // The unmodifiable view wraps the caller's set without copying it, so later changes the
        // caller makes to that set show through here.
        return new PermissionKeySet(Collections.unmodifiableSet(permissionKeys), characterRef);
    }

    private final Set<PermissionKey> permissionKeys;
    private final UPAspectReference<CharacterAspect> characterRef;

    private PermissionKeySet(Set<PermissionKey> permissionKeys, UPAspectReference<CharacterAspect> characterRef){
        this.permissionKeys = permissionKeys;
        this.characterRef = characterRef;
    }

    public boolean contains(PermissionKey key){
        // A null key yields false instead of being passed to the underlying set.
        if (key == null)
            return false;
        return permissionKeys.contains(key);
    }

    public boolean isEmpty(){
        return permissionKeys.isEmpty();
    }

    public Set<PermissionKey> getPermissionKeys() {
        return permissionKeys;
    }

    public UPAspectReference<CharacterAspect> getCharacterRef() {
        return characterRef;
    }

    /**
     * A shortcut result keeps that side's character reference. A true union goes through
     * create(Set), whose result has a null reference. For example, {A,B} merged with {A} returns
     * this unchanged, while {A,B} merged with {B,C} yields a new {A,B,C} without a character
     * reference.
     */
    public PermissionKeySet merge(PermissionKeySet other){
        if (this == other)
            return this;
        if (permissionKeys.isEmpty())
            return other;
        if (other.permissionKeys.isEmpty())
            return this;
        if (permissionKeys.containsAll(other.permissionKeys))
            return this;
        if (other.permissionKeys.containsAll(permissionKeys))
            return other;
        Set<PermissionKey> newSet = new HashSet<>(permissionKeys);
        newSet.addAll(other.permissionKeys);
        return PermissionKeySet.create(newSet);
    }

    @Override
    public String toString() {
        return  "PermissionKeySet{" +
                "permissionKeys=" + permissionKeys +
                ", characterRef=" + characterRef +
                '}';
    }
}
