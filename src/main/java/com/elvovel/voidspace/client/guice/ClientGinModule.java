/*
 * Declares an empty class with no fields or methods.
 */
package com.elvovel.voidspace.client.guice;

public class ClientGinModule {
}
