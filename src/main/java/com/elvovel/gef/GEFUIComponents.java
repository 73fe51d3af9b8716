/*
 * Builds HTML button markup whose onclick calls client-side list functions (clone, move up, move
 * down, delete) for the list with the given id.
 */
package com.elvovel.gef;

import com.elvovel.gef.framework.FieldType;

public abstract class GEFUIComponents {
    
	public static String renderButtonListClone(String listId) {
		// The id is passed through FieldType.textToJavascript before being placed inside the
		// double-quoted JavaScript string argument.
		return "<input type='button' value='Clone' onclick='cloneItemInList(\""+FieldType.textToJavascript(listId)+"\")'/>";
	}
	
	public static String renderButtonListMoveUp(String listId) {
		return "<input type='button' value='Move Up' onclick='moveItemUp(\""+FieldType.textToJavascript(listId)+"\")'/>";
	}
	
	public static String renderButtonListMoveDown(String listId) {
		return "<input type='button' value='Move Down' onclick='moveItemDown(\""+FieldType.textToJavascript(listId)+"\")'/>";
	}
	
	public static String renderButtonListDelete(String listId) {
		return "<input type='button' value='Delete Item' onclick='deleteItemFromList(\""+FieldType.textToJavascript(listId)+"\")'/>";
	}
	
	
}
