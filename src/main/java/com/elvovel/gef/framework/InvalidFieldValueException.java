/*
 * Unchecked exception whose message names the invalid field and its type, embeds an optional error
 * text between HTML line breaks, and tells the user to go back in the browser to correct the
 * value.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.SchemaField;

public class InvalidFieldValueException extends RuntimeException{
	public InvalidFieldValueException(SchemaField field){
		super("The value in " + field.getName() + " is an invalid " + field.getType() + ".<br>Press the back button on your browser to go back and fix it.");
	}
	
	public InvalidFieldValueException(SchemaField field, String error){
		super("The value in " + field.getName() + " is an invalid " + field.getType() + ".<br>"+error+"<br>Press the back button on your browser to go back and fix it.");
	}
}
