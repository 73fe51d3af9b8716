/*
 * Pages through datastore entities as JSON over HTTP GET. doGet turns request parameters into a
 * query with createQuery, adds an optional equality filter, and builds FetchOptions with
 * createFetchOptions. serialize then runs the query and converts each entity with
 * RawEntityJSONSerializer. The response holds the entity count, the data array and a web-safe
 * cursor that a client can send back as the cursor parameter to fetch the next page.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Cursor;
import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.QueryResultIterator;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1021303459882728697L;

	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) {   	
        String kind = req.getParameter("kind");
        String ancestorStr = req.getParameter("ancestor");
        String cursorStr = req.getParameter("cursor");
        // The end cursor is read from the parameter named "encCursor".
        String endCursorStr = req.getParameter("encCursor");
        String offsetStr = req.getParameter("offset");
        String limitStr = req.getParameter("limit");

        Query.Filter f = null;
        
        // "kind|property|value" restricts the export to entities whose property equals value
        if (kind != null && kind.contains("|")) {
        	// For example, kind "Item|status|open" queries kind Item with status equal to the
        	// string "open"; the value is always a String, so it won't match numeric or boolean
        	// properties.
        	String[] parts = kind.split("\\|");
        	f = new Query.FilterPredicate(parts[1], Query.FilterOperator.EQUAL, parts[2]);
        	kind = parts[0];
        }
        
        Query query = createQuery(kind, ancestorStr);      
        // Called even when f is null, which leaves the query unfiltered.
        query.setFilter(f);
        FetchOptions fetchOptions = createFetchOptions(cursorStr, endCursorStr, offsetStr, limitStr);
        JSONArray serialized = new JSONArray();
        Cursor cursor = serialize(query, fetchOptions, serialized);
        JSONObject response = new JSONObject();
        response.put("count", serialized.size());
        response.put("data", serialized);
        // The cursor is taken after iteration ends, so it points past the last entity sent.
        response.put("cursor", cursor.toWebSafeString());
        
        resp.setContentType("application/json");
        resp.setStatus( HttpServletResponse.SC_OK);

        try {			
			response.writeJSONString(resp.getWriter(), null);
		} catch (IOException e) {
			// Write failures are only logged, because the status and content type are already set.
			log("Exception while writing response", e);
		}
    }

    private static Cursor serialize(Query query, FetchOptions fetchOptions, JSONArray result) {

        DatastoreService datastoreService = DatastoreServiceFactory.getDatastoreService();
        // The iterator honours the fetch limit, so the loop stops after at most that many
        // entities.
        QueryResultIterator<Entity> iterator = datastoreService.prepare(query).asQueryResultIterator(fetchOptions);
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            JSONObject serializedEntity = RawEntityJSONSerializer.INSTANCE.serializeEntity(entity);
            result.add(serializedEntity);
        }
        // getCursor is read only after the loop, so it reflects every entity consumed.
        return iterator.getCursor();
    }

    private static FetchOptions createFetchOptions(String cursorStr, String endCursorStr, String offsetStr, String limitStr) {
        // Defaults to 100 entities per page; a limit parameter replaces this.
        final FetchOptions fetchOptions = FetchOptions.Builder.withLimit(100);

        // Each optional parameter is applied only when present, through a callback that mutates
        // the shared fetchOptions, which is why that variable is final.
        tryParseCursor(cursorStr, new Callable1Args<Cursor>() {
			@Override public void call(Cursor value) {
				fetchOptions.startCursor(value);
			}
        });
        
        tryParseCursor(endCursorStr, new Callable1Args<Cursor>() {
			@Override public void call(Cursor value) {
				fetchOptions.endCursor(value);
			}
        });

        tryParseInteger(offsetStr, new Callable1Args<Integer>() {
			@Override public void call(Integer value) {
				fetchOptions.offset(value);
			}
        });

        tryParseInteger(limitStr, new Callable1Args<Integer>() {
			@Override public void call(Integer value) {
				fetchOptions.limit(value);
			}
        });

        return fetchOptions;
    }


    private static void tryParseCursor(String str, Callable1Args<Cursor> callable) {
        if (str != null) {
            // A malformed cursor string makes fromWebSafeString throw IllegalArgumentException,
            // which propagates out of doGet.
            Cursor value = Cursor.fromWebSafeString(str);
            callable.call(value);
        }
    }

    private static void tryParseInteger(String str, Callable1Args<Integer> callable) {
        if (str != null) {
            // A non-numeric value throws NumberFormatException out of doGet; there is no fallback
            // to the default.
            int value = Integer.parseInt(str);
            callable.call(value);
        }
    }


    private static Query createQuery(String kind, String ancestorStr) {
        Key ancestor = null;
        if (ancestorStr != null) {
            ancestor = KeyFactory.stringToKey(ancestorStr);
        }
        Query query;
        // With both an ancestor and a kind, the query is limited to that kind under the ancestor.
        // An ancestor alone spans all kinds beneath it, a kind alone covers all entities of that
        // kind, and neither gives a kindless query over everything.
        if (ancestor != null && kind != null) {
            query = new Query(kind, ancestor);
        }
        else if (ancestor != null) {
            query = new Query(ancestor);
        }
        else if (kind != null) {
            query = new Query(kind);
        }
        else {
            query = new Query();
        }
        return query;
    }
	
}
