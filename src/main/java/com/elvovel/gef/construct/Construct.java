/*
 * An empty serializable class with no fields or methods of its own.
 */
package com.elvovel.gef.construct;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Construct implements Serializable {
}
