/*
 * Field-backed KnownPassCode with value-based equality on both fields.
 */
package com.elvovel.database.framework.shared;

import java.util.Objects;

/**
 * A data copy of a KnownPassCode.
 */
public class KnownPassCodeData implements KnownPassCode {
    public String keyId;
    public String name;

    public KnownPassCodeData() {
    }

    public KnownPassCodeData(String keyId, String name) {
        this.keyId = keyId;
        this.name = name;
    }

    /**
     * Copies both values from any KnownPassCode implementation.
     */
    public KnownPassCodeData(KnownPassCode source) {
        this.keyId = source.getKeyId();
        this.name = source.getName();
    }

    @Override
    public String getKeyId() {
        return keyId;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * getClass is used, so only another KnownPassCodeData can be equal. Another KnownPassCode
     * implementation with the same values is not. Null fields compare equal to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KnownPassCodeData that = (KnownPassCodeData) o;
        return Objects.equals(keyId, that.keyId) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyId, name);
    }
}
