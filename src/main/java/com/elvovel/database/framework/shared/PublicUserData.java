package com.elvovel.database.framework.shared;

import java.util.Objects;

/**
 * The public face of a user: id and display name. Equal when id and name are.
 */
public class PublicUserData {
    public Long id;
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PublicUserData that = (PublicUserData) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "PublicUserData{id=" + id + ", name='" + name + "'}";
    }
}
