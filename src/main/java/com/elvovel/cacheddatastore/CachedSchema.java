package com.elvovel.cacheddatastore;

public interface CachedSchema {
}
