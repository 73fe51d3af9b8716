package com.elvovel.cacheddatastore;

public class QueryHelper {
}
