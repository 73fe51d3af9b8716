package com.elvovel.cacheddatastore;

public class ShardedCounterService {
}
