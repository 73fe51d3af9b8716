/*
 * One cached thread pool, shared server-wide, created at class load.
 */
package com.elvovel.networking.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerExecutorService {
	public final static ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
