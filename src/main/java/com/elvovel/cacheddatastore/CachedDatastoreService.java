package com.elvovel.cacheddatastore;

public class CachedDatastoreService {
}
