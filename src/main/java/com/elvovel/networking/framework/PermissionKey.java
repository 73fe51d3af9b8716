/*
 * Identifies a permission by a type string and an id string. Equality, hashing and ordering all
 * depend on those two values. As a PermissionLock, a key is matched by any key set that contains
 * an equal key.
 */
package com.elvovel.networking.framework;

import com.elvovel.common.shared.util.Dev;

import java.util.Objects;

public class PermissionKey implements Comparable<PermissionKey>, PermissionLock{

    public String type;
    public String id;

    public PermissionKey(String type, String id) {
        this.type = Dev.checkNotEmpty(type);
        this.id = Dev.checkNotEmpty(id);
    }

    /**
     * Leaves type and id null. equals and hashCode tolerate that through Objects, but compareTo,
     * isType and a non-null comparison would throw NullPointerException.
     */
    public PermissionKey() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PermissionKey that = (PermissionKey) o;
        // The double negation reduces to both type and id being equal.
        return !(!Objects.equals(type, that.type) || !Objects.equals(id, that.id));
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public int compareTo(PermissionKey o) {
        // Orders by type first, then by id, so ("a","z") sorts before ("b","a").
        int typeComparison = type.compareTo(o.type);
        if (typeComparison != 0)
            return typeComparison;
        return id.compareTo(o.id);
    }

    @Override
    public boolean matches(PermissionKeySet permissionKeySet) {
        return permissionKeySet.contains(this);
    }

    public boolean isType(String type) {
        return this.type.equals(type);
    }

    @Override
    public String toString() {
        return type + " " + id;
    }
}
