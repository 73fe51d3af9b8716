package com.elvovel.cacheddatastore;

public class EntityPool {
}
