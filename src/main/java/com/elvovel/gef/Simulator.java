/*
 * Builds the simulator page inside a JSP. generateHere first checks simulator permission. It then
 * shows any message or error passed in the URL, writes tab links for the sections the user may
 * open, and adds a form for choosing a simulator set by name, with autocomplete drawn from stored
 * SimulatorSet entities. SimulatorSets keeps named sets in creation order.
 */
package com.elvovel.gef;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.construct.SimulatorSet;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class Simulator extends EditorCommon {
	
	public static enum State {
		SetSelection,
		Set,
	}
	
	public Simulator(JspWriter out, HttpServletRequest request, HttpServletResponse response) {
		super(out, request, response);
	}
	
	/**
	 * Any "set" parameter, even an empty one, selects Set; only a missing parameter gives
	 * SetSelection.
	 */
	private State determineState() {
		String set = request.getParameter("set");
		if(set!=null) {
			return State.Set;
		}
		return State.SetSelection;
	}
	
	@Override
	public void generateHere() throws IOException {
		
		// The check runs before any other output, so a user without access sees only the refusal
		// line.
		if (!db.isAllowedInSimulator()) {
			out.println("You do not have permission to access the Simulator.");
			return; //WARNING!! This is IMPORTANT to stop people from seeing the screens if they're not allowed to see them
		}
		
		String message = request.getParameter("message");
		if (message != null) {
			// message and error come straight from the request, so they are escaped before being
			// placed in the page.
			out.println("<div class='message'>" + escapeHtml(message) + "</div>");
		}

		String error = request.getParameter("error");
		if (error != null) {
			out.println("<div class='error'>" + escapeHtml(error) + "</div>");
		}

		createNavigation();
	}

	/**
	 * Replaces the five HTML-special characters with entities; for example, Tom's <b> becomes
	 * Tom&#39;s &lt;b&gt;. A null value throws NullPointerException.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	private void createNavigation() throws IOException {
		
		
		out.println("<div>");
		// Each tab is written only when its permission allows it, and the Simulator tab is marked
		// active because this is the simulator page.
		if (db.isAllowedInSimulator()) {
			out.println("<a href='simulator.jsp'><div class='tab-active'>Simulator</div></a>");
		}
		
		if (db.isAllowedInDataEditor()) {
			out.println("<a href='dataeditor.jsp'><div class='tab-inactive'>Data Editor</div></a>");
			out.println("<a href='visualizer.jsp'><div class='tab-inactive'>Visualizer</div></a>");
			out.println("<a href='imagemanagement'><div class='tab-inactive'>Image Management</div></a>");
		}
		
		if (db.isAllowedInSchemaEditor()) {
			out.println("<a href='schemaeditor.jsp'><div class='tab-inactive'>Schema Editor</div></a>");
		}
		out.println("</div>");
		
		out.println("<form action='simulator.jsp' method='GET'>");
        String set = param("set");
        // String.valueOf keeps escapeHtml from ever receiving null, and escaping keeps a typed set
        // name from breaking out of the value attribute.
        out.println("<input type='text' class='setSelector' name='set' value='" + escapeHtml(String.valueOf(set)) + "'/>");
        out.println("<input type='submit' value='GO'/>");
        out.println("</form>");
        out.println("<input type='button' name='btnNewSet' id='btnNewSet' value='New Blank Set'/>");
        
        ArrayList<String> setNames = new ArrayList<>();
        // The name property of each stored SimulatorSet becomes an option of the autocomplete on
        // the .setSelector input. A name that is not a String throws ClassCastException.
        List<CachedEntity> sets = db.getDataEntitiesBySearchCriteria(DBSchema.getInstance(request), "SimulatorSet", null, true, 1000);
        for(CachedEntity entity: sets) setNames.add((String) entity.getProperty("name"));
        autocompleteBoxOptions(".setSelector", "setSelector", setNames, null, null);
	}
	
	/**
	 * Sets are keyed by name in a LinkedHashMap, so iteration follows creation order. newSet with
	 * an existing name replaces the earlier set, and getSet returns null for an unknown name. As
	 * an inner class, each instance uses its enclosing Simulator's db.
	 */
	public class SimulatorSets implements Serializable {
		private final Map<String,SimulatorSet> simulatorSets = new LinkedHashMap<String, SimulatorSet>();
		public SimulatorSet newSet(String setName) {
			SimulatorSet set = new SimulatorSet(db);
			set.setName(setName);
			simulatorSets.put(setName, set);
			return set;
		}
		public SimulatorSet getSet(String setName) {
			return simulatorSets.get(setName);
		}
		public void deleteSet(String setName) {
			simulatorSets.remove(setName);
		}
		private void updateMemcache() {
			
		}
	}

}
