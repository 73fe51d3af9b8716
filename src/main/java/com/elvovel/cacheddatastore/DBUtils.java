package com.elvovel.cacheddatastore;

public class DBUtils {
}
