/*
 * Shared Permission constants, each created once from a fixed name string.
 */
package com.elvovel.networking.framework;

public class Permissions {

	public static final Permission ACCESS_INVENTORY = new Permission("ACCESS_INV");
	public static final Permission RE_KEY = new Permission("RE_KEY");
	public static final Permission ADMIN_ONLY = new Permission("ADMIN");

}
