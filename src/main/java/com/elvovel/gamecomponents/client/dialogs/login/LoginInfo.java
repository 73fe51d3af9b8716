/*
 * Empty marker interface for login data; it declares no methods.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

public interface LoginInfo {
}
