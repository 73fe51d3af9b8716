/*
 * Copies entities of the requested kinds from another server's export endpoint into the local
 * datastore. doGet reads a base url and a list of kinds, which come from a JSON-array 'kinds'
 * parameter, repeated 'kind' parameters, or both merged. It rejects bad input with 400 and then
 * calls fetchAndImportKind once per kind, in list order, summing the counts into a JSON reply.
 * fetchAndImportKind does a GET on the export path and checks that the reply is an object with a
 * numeric count. It then turns the 'data' array into entities through deserializeEntities, wraps
 * each one as a CachedEntity and stores them in one put. An IOException from any kind leaves
 * doGet, so kinds imported before it stay stored.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.urlfetch.FetchOptions;
import com.google.appengine.api.urlfetch.HTTPMethod;
import com.google.appengine.api.urlfetch.HTTPRequest;
import com.google.appengine.api.urlfetch.HTTPResponse;
import com.google.appengine.api.urlfetch.URLFetchService;
import com.google.appengine.api.urlfetch.URLFetchServiceFactory;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DatastoreHolder;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet connects to a specified server's URL, downloads a set of entities, and saves them to the current server.
 */
public class ImportFromServlet extends HttpServlet {

	private static final long serialVersionUID = 7874144924755323772L;
	private static final String EXPORT_URL = "/api/v1/export/";

	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		final String baseUrl = req.getParameter("url");
		final String kindsStr = req.getParameter("kinds");
		final String[] kindArray = req.getParameterValues("kind");
		// The request is rejected here only when url is missing or both kind forms are absent;
		// giving both forms is allowed.
		if (baseUrl == null || (kindsStr == null && kindArray == null)) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Request must have 'url' and either a 'kinds' parameter or 'kind' parameters");
			return;
		}

		final List<String> kinds = new ArrayList<>();

		// The JSON kinds are added first, so they come before the repeated 'kind' values.
		// Duplicates are kept, so a kind named twice is fetched and counted twice.
		if (kindsStr != null) {
			Object kindsParsed;
			try {
				kindsParsed = JSONParserFactory.getServerParser().parse(kindsStr);
			} catch (final ParseException ex) {
				log("'kinds' parameter is not a valid JSON-Array: " + kindsStr, ex);
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "'kinds' parameter is not a valid JSON-Array");
				return;
			}
			if (!(kindsParsed instanceof JSONArray)) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "'kinds' parameter must be a JSON-array");
				return;
			}
			for (final Object kindObj : (JSONArray) kindsParsed) {
				// A single non-string element rejects the whole request before any fetch is made.
				if (!(kindObj instanceof String)) {
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "'kinds' array must contain only strings");
					return;
				}
				kinds.add((String) kindObj);
			}
		}

		if (kindArray != null) {
			kinds.addAll(Arrays.asList(kindArray));
		}

		// This is reached when 'kinds' is an empty array and no 'kind' parameters are sent.
		if (kinds.isEmpty()) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No kinds specified");
			return;
		}

		// For base B and kind Item, fetchAndImportKind builds
		// B/api/v1/export/?kind=Item&limit=5000.
		final String url = baseUrl + EXPORT_URL;

		final CachedDatastoreService cachedDatastore = DatastoreHolder.getDs();

		int count = 0;
		for (final String kind : kinds) {
			// The total is the sum of the counts each remote reply reports, not a tally of rows
			// stored.
			count += fetchAndImportKind(cachedDatastore,  URLFetchServiceFactory.getURLFetchService(), url, kind);
		}

		final LinkedHashMap<String, Serializable> map = new LinkedHashMap<>(2);
		map.put("count", count);
		// success is sent as the string "true", not as a JSON boolean.
		map.put("success", "true");
		final JSONObject json = new JSONObject(map);

		resp.setContentType("application/json");
		resp.setStatus(HttpServletResponse.SC_OK);
		// A write failure here is only logged, because the entities are already stored at this
		// point.
		try {
			json.writeJSONString(resp.getWriter(), null);
		} catch (final IOException e) {
			log("Exception while writing response", e);
		}
		return;
	}

	private static int fetchAndImportKind(final CachedDatastoreService cachedDatastore, final URLFetchService urlFetchService,
										  final String baseUrl, final String kind) throws IOException {

		// The kind is URL-encoded so names with spaces or symbols survive in the query, and at
		// most 5000 entities are asked for per kind.
		final URL url = new URL(baseUrl + "?kind=" + URLEncoder.encode(kind) + "&limit=5000");

		// The fetch deadline is given in seconds.
		final HTTPRequest request = new HTTPRequest(url, HTTPMethod.GET,
				FetchOptions.Builder.withDefaults().setDeadline((double) 50));

		final HTTPResponse response = urlFetchService.fetch(request);

		Object parsed;
		try {
			parsed = JSONParserFactory.getServerParser().parse(new String(response.getContent(), StandardCharsets.UTF_8));
		} catch (final ParseException ex) {
			throw new IOException("Failed to parse response: " + new String(response.getContent(), StandardCharsets.UTF_8), ex);
		}
		// Requiring count to be a Number guards the cast below. A missing or non-numeric count is
		// treated as an error, not as zero.
		if (!(parsed instanceof JSONObject) || !(((JSONObject) parsed).get("count") instanceof Number)) {
			throw new IOException("Unexpected response: " + new String(response.getContent(), StandardCharsets.UTF_8));
		}
		final JSONObject json = (JSONObject)parsed;
		// intValue drops any fractional part of the reported count.
		int count = ((Number) json.get("count")).intValue();

		// When count is 0 the 'data' field is never read, so the reply may omit it. The value
		// returned is the server's count, not the number of entities deserialized.
		if (count > 0) {
			final JSONArray data = (JSONArray) json.get("data");
			final List<Entity> entities = deserializeEntities(data);

			final List<CachedEntity> cachedEntities = new ArrayList<>();
			for (final Entity entity : entities) {
				cachedEntities.add(CachedEntity.wrap(entity));
			}

			// All entities of one kind are written in a single put call.
			cachedDatastore.put(cachedEntities);
		}

		return count;
	}

	/**
	 * @param jsonArray JSON array with a list of {@link Entity} objects serialized with {@link RawEntityJSONSerializer}
	 * @return deserialized entities
	 */
	public static List<Entity> deserializeEntities(final JSONArray jsonArray) {
		// The result keeps the order of the JSON array.
		final List<Entity> entities = new ArrayList<>();

		for (final Object serializedEntity : jsonArray) {
			// The first element that is not a JSON object throws IllegalArgumentException, and no
			// partial list is returned.
			if (!(serializedEntity instanceof JSONObject)) {
				throw new IllegalArgumentException("Entity is not JSONObject: " + serializedEntity);
			}

			final JSONObject json = (JSONObject)serializedEntity;

			final Entity entity = RawEntityJSONSerializer.INSTANCE.deserializeEntity(json);

			entities.add(entity);
		}

		return entities;
	}

}
