package com.elvovel.auth.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client for the Auth-Server
 * 
 * <p>All operations are asynchronous and require a {@link AuthResponseHandler}
 * input, so the calling thread is never blocked by the request.
 * 
 * <p>If the Auth-Server response contains an <code>error</code> field, then
 * <code>failed</code> is called on the AuthResponseHandler.
 * 
 * <p>An AuthToken encapsulates the token itself, the user id, an expiration
 * date and an admin flag.
 * 
 * <p>To check a token on the server, use
 * {@link #verifyAndRefreshToken(AuthToken, AuthResponseHandler)}. If the
 * token is valid, <code>success</code> is called with the new token object
 * returned by the server.
 */
public class AuthClient {
	
	private final static String HEADER_ACCEPT = "application/json";
	private final static String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";
	
	private final String authServerLoginURL;
	private final String authServerLogoutURL;
	private final String authServerVerifyURL;
	
	/**
	 * Normalises the base URL to end in a slash, so a base "x" or "x/" both give
	 * "x/api/v1/auth/login". A null URL throws NullPointerException here.
	 */
	public AuthClient(String authServerURL) {
		if (!authServerURL.endsWith("/"))
			authServerURL += "/";
		
		authServerLoginURL = authServerURL+"api/v1/auth/login";
		authServerLogoutURL = authServerURL+"api/v1/auth/logout";
		authServerVerifyURL = authServerURL+"api/v1/auth/verify";
	}

	
	/**
	 * Logs in using given credentials and gets an token if successful.
	 */
	public void login(Long user, String emailAddress, String rawPassword, Long authCode, 
			AuthResponseHandler handler) {
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
		httpRequest.setUrl(authServerLoginURL);
		// LinkedHashMap keeps the form parameters in insertion order. Null arguments are left out
		// of the form entirely rather than sent empty.
		Map<String,String> requestData = new LinkedHashMap<String,String>();
		if (user != null) requestData.put("user", String.valueOf(user));
		if (emailAddress != null) requestData.put("email", emailAddress);
		if (rawPassword != null) requestData.put("password", rawPassword);
		if (authCode != null) requestData.put("auth_code", String.valueOf(authCode));
		httpRequest.setHeader("Accept", HEADER_ACCEPT);
		httpRequest.setHeader("Content-Type", HEADER_CONTENT_TYPE);
		httpRequest.setContent(HttpParametersUtils.convertHttpParameters(requestData));
		Gdx.net.sendHttpRequest(httpRequest, new AuthResponseListener(handler, false));
	}
	
	/**
	 * Verifies the validity of <code>token</code> on the Auth-Server.
	 */
	public void verifyAndRefreshToken(AuthToken token, AuthResponseHandler handler){
		verifyAndRefreshToken(token.token, handler);
	}
	
	/**
	 * Unlike logout, a null token is rejected before any request is sent.
	 */
	public void verifyAndRefreshToken(String tokenString, AuthResponseHandler handler) {		
		if(tokenString == null)
			throw new IllegalArgumentException("Token should not be null");
		
		// Do the request
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
		httpRequest.setUrl(authServerVerifyURL);
		httpRequest.setHeader("Accept", HEADER_ACCEPT);
		httpRequest.setHeader("Content-Type", HEADER_CONTENT_TYPE);
		httpRequest.setContent(HttpParametersUtils.convertHttpParameters(Collections.singletonMap("token", tokenString)));
		Gdx.net.sendHttpRequest(httpRequest, new AuthResponseListener(handler, false));
	}
	
	public void logout(AuthToken authToken, AuthResponseHandler handler) {
		// A null AuthToken is passed on as a null token string rather than rejected.
		logout(authToken == null ? null : authToken.token, handler);
	}
	
	public void logout(String token, AuthResponseHandler handler)
	{
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
		httpRequest.setUrl(authServerLogoutURL);
		httpRequest.setHeader("Accept", HEADER_ACCEPT);
		httpRequest.setHeader("Content-Type", HEADER_CONTENT_TYPE);
		httpRequest.setContent(HttpParametersUtils.convertHttpParameters(Collections.singletonMap("token", token)));
		// The true flag makes the listener report success with a null token instead of parsing
		// one.
		Gdx.net.sendHttpRequest(httpRequest, new AuthResponseListener(handler, true));
	}
	
	private static class AuthResponseListener implements Net.HttpResponseListener {
		private final AuthResponseHandler handler;
		private final boolean logout;
		public AuthResponseListener(AuthResponseHandler handler, boolean logout) {
			this.handler = handler;
			this.logout  = logout;
		}
		
		@Override
		public void handleHttpResponse(Net.HttpResponse response) {
			Object respObj;
			try {
				// A body that is not a JSON object, or a field of the wrong type, raises
				// ClassCastException and is routed to failed.
				respObj = JSONParserFactory.getParser().parse(response.getResultAsString());
				JSONObject respJson = (JSONObject)respObj;
				
				// An error field takes precedence over everything else, including logout
				// responses.
				String error = (String)respJson.get("error");
				if(error != null){
					this.failed(new RuntimeException(error));
					return;
				}
				
				if (logout) {
					handler.success(null);
					return;
				}
				
				String tokenValue = (String)respJson.get("token");
				long userId = ((Number)respJson.get("userId")).longValue();
				long expiration = ((Number)respJson.get("expiration")).longValue();
				// A missing or non-boolean admin value counts as false.
				boolean admin = Boolean.TRUE.equals(respJson.get("admin"));
				AuthToken token = new AuthToken(
						tokenValue,
						userId,
						expiration,
						admin
				);
				handler.success(token);				
			}catch(ParseException|ClassCastException e){
				this.failed(e);
				return;
			}
		}
		@Override
		public void failed(Throwable t) {
			this.handler.failed(t);
		}
		@Override
		public void cancelled() {
			this.handler.cancelled();
		}
	}
}
