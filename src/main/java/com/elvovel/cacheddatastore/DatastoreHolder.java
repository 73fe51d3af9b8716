package com.elvovel.cacheddatastore;

public class DatastoreHolder {
}
