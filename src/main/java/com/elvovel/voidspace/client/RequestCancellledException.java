/*
 * Checked exception given to listeners as the failure cause when an HTTP request is cancelled.
 */
package com.elvovel.voidspace.client;

public class RequestCancellledException extends Exception {

}
