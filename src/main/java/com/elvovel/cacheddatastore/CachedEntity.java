package com.elvovel.cacheddatastore;

public class CachedEntity {
}
