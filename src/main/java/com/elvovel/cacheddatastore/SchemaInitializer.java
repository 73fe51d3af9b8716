package com.elvovel.cacheddatastore;

public class SchemaInitializer {
}
