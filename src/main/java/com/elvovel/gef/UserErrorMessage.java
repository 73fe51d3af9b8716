package com.elvovel.gef;

/**
 * A problem the editor user caused and can fix; its message is shown to the user as it is.
 */
public class UserErrorMessage extends Exception {

	private static final long serialVersionUID = -2843172551947352086L;

	public UserErrorMessage(String message) {
		super(message);
	}
}
