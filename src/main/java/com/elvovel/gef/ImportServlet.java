/*
 * Stores entities sent as a JSON array in the 'data' parameter of a GET request. doGet parses the
 * parameter, requires an array and converts every element through deserializeEntities. It then
 * wraps each entity as a CachedEntity, writes them all with one put, and replies with the count
 * and success. A parse error, a non-array, a bad element or a missing parameter each get a 400
 * reply, and nothing is stored.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Entity;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DatastoreHolder;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet imports JSON data into the Datastore. Receives args with format described in {@link #deserializeEntities(JSONArray)}.
 */
public class ImportServlet extends HttpServlet {

	private static final long serialVersionUID = 1996949195357554954L;


	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		final String dataStr = req.getParameter("data");
		if (dataStr != null) {
			final Object data;
			try {
				data = JSONParserFactory.getServerParser().parse(dataStr);
			} catch (final ParseException ex) {
				log("Error parsing data: " + dataStr, ex);
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Error parsing data: " + dataStr);
				return;
			}

			if (data instanceof JSONArray) {
				final JSONArray jsonArray = (JSONArray)data;
				final List<Entity> entities;
				try {
					// The whole array is deserialized before any write, so one bad element means
					// no entity is stored.
					entities = deserializeEntities(jsonArray);
				} catch (final Exception ex) {
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Error deserializing entities: " + jsonArray);
					log("Error deserializing entities: " + jsonArray, ex);
					return;
				}

				final List<CachedEntity> cachedEntities = new ArrayList<>();
				for (final Entity entity : entities) {
					cachedEntities.add(CachedEntity.wrap(entity));
				}

				DatastoreHolder.getDs().put(cachedEntities);

				final LinkedHashMap<String, Serializable> map = new LinkedHashMap<>(2);
				// The count is the array size, which equals the number stored because each element
				// yields exactly one entity.
				map.put("count", jsonArray.size());
				map.put("success", "true");
				final JSONObject json = new JSONObject(map);

				resp.setContentType("application/json");
				resp.setStatus(HttpServletResponse.SC_OK);
				try {
					// A failure while writing the reply is only logged, since the put has already
					// happened.
					json.writeJSONString(resp.getWriter(), null);
				} catch (final IOException e) {
					log("Exception while writing response", e);
				}
			} else {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Data is not JSONArray: " + data);
				return;
			}
		} else {
			// Without 'data' there is nothing to import, so the request gets a 400 reply.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Get without data-parameter");
		}
	}

	/**
	 * @param jsonArray JSON array with a list of {@link Entity} objects serialized with {@link RawEntityJSONSerializer}
	 * @return deserialized entities
	 */
	public static List<Entity> deserializeEntities(final JSONArray jsonArray) {
		final List<Entity> entities = new ArrayList<>();

		for (final Object serializedEntity : jsonArray) {
			// Deserializing stops at the first element that is not a JSON object and throws
			// IllegalArgumentException; doGet turns that into a 400 reply.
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
