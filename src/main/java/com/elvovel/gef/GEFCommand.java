package com.elvovel.gef;

import com.elvovel.cacheddatastore.CachedDatastoreService;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One action the editor pages post to the "gef" servlet as type=&lt;name&gt;, run by the class
 * GEFCommand&lt;name&gt; in com.elvovel.gef.commands. A command leaves data for the page's callback
 * (addCallbackData) and may ask the page to do something afterwards (setJavascriptResponse).
 */
public abstract class GEFCommand {

	public enum JavascriptResponse {
		None, FullPageRefresh
	}

	protected final HttpServletRequest request;
	protected final HttpServletResponse response;
	protected final DBSchema db;

	private final Map<String, Object> callbackData = new LinkedHashMap<>();
	private JavascriptResponse javascriptResponse = JavascriptResponse.None;

	public GEFCommand(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		this.db = DBSchema.getInstance(request);
	}

	public abstract void run(Map<String, String> parameters) throws UserErrorMessage;

	protected CachedDatastoreService getDS() {
		return db.getDB(request);
	}

	protected void addCallbackData(String key, Object value) {
		callbackData.put(key, value);
	}

	public Map<String, Object> getCallbackData() {
		return callbackData;
	}

	protected void setJavascriptResponse(JavascriptResponse javascriptResponse) {
		this.javascriptResponse = javascriptResponse;
	}

	public JavascriptResponse getJavascriptResponse() {
		return javascriptResponse;
	}
}
