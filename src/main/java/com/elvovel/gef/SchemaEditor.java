/*
 * Writes the Schema Editor page as HTML to the JSP writer, using the request, writer and db
 * inherited from EditorCommon. generateHere is the entry point: it checks schema-editor
 * permission, echoes the message and error parameters, draws the navigation, and then either lists
 * all schema entities and aspects or shows one edit form, picked by determineState from the
 * entityId and aspectId parameters. The edit forms post back to gef with type=saveSchemaEntity,
 * and a CSV import and export tools section closes every permitted page.
 */
package com.elvovel.gef;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.services.AspectDefinitionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class SchemaEditor extends EditorCommon {

	public SchemaEditor(JspWriter out, HttpServletRequest request, HttpServletResponse response) {
		super(out,request,response);
	}

	/**
	 * Which view the page renders; SearchResults is the default when no id parameter is given.
	 */
	public static enum State {
		SearchResults, Entity, Aspect
	};

	/**
	 * Only checks that a parameter is present, not that it holds a number, and entityId wins over
	 * aspectId when both are sent; for example ?entityId=5&aspectId=7 yields Entity.
	 */
	private State determineState() {
		if (request.getParameter("entityId") != null) {
			return State.Entity;
		} else if (request.getParameter("aspectId") != null) {
			return State.Aspect;
		} else {
			return State.SearchResults;
		}
	}


	@Override
	public void generateHere() throws IOException {
		// Returning here skips everything else, including the message, navigation and tools.
		if (!db.isAllowedInSchemaEditor()) {
			out.println("You do not have permission to access the Schema Editor.");
			return;
		}

		String message = request.getParameter("message");
		if (message != null) {
			// Parameter text is passed through textToHtml before it is written into the markup.
			out.println("<div class='message'>" + textToHtml(message) + "</div>");
		}

		String error = request.getParameter("error");
		if (error != null) {
			out.println("<div class='error'>" + textToHtml(error) + "</div>");
		}

		createNavigation();
		// determineState runs again inside createNavigation, so both see the same parameters and
		// agree on the view.
		if (determineState() == State.SearchResults) {
			createResultsWindow();
		} else {
			String entityIdStr = param("entityId");
			String aspectIdStr = param("aspectId");

			// An id parameter that is empty or the literal text null opens no window, leaving only
			// navigation and tools; a non-numeric value makes Long.parseLong throw
			// NumberFormatException out of this method.
			if (!entityIdStr.equals("") && !entityIdStr.equals("null")) {
				Long entityId = Long.parseLong(entityIdStr);
				createEntityWindow(entityId);
			} else if (!aspectIdStr.equals("") && !aspectIdStr.equals("null")) {
				Long aspectId = Long.parseLong(aspectIdStr);
				createAspectWindow(aspectId);
			}
		}
		// The tools section is written for every permitted request, whatever the view.
		out.println("<hr>");
		out.println("<h1>Tools</h1>");
		out.println("<p>Import CSV data</p>");
		out.println("<form method='POST' action='gef?type=importCSV'>");
		out.println("<p>Kind: <input type='text' name='schemaEntityName'/></p>");
		out.println("<textarea name='csvData'></textarea>");
		out.println("<input type='submit' value='Upload Data'/>");
		out.println("</form>");
		out.println("<hr>");
		out.println("<p>Export CSV data</p>");
		out.println("<form method='POST' action='gef?type=exportCSV'>");
		out.println("<p>Kind: <input type='text' name='schemaEntityName'/></p>");
		out.println("<p>Filter: <input type='text' name='filter'/></p>");
		out.println("<p>Max results: <input type='text' name='maxResults' value='1000'/></p>");
		out.println("<input type='submit' value='Export Data'/>");
		out.println("</form>");
	}

	/**
	 * Builds the edit form for one schema entity; the hidden type and schemaEntityId inputs tell
	 * the gef handler what to save.
	 */
	private void createEntityWindow(Long entityId) throws IOException {
		out.println("<div class='entityWindow'>");
		out.println("<form action='gef' method='POST'>");
		out.println("<input type='hidden' name='type' value='saveSchemaEntity'/>");
		out.println("<input type='hidden' name='schemaEntityId' value='" + entityId + "'/>");
		SchemaEntity schemaEntity = db.getSchemaEntityById(entityId);
		out.println("<input type='button' class='btnDeleteSchemaEntity' value='Delete this entity' title='This permanently deletes the schema entity, but leaves the data that this schema entity stands for intact. Be careful with this button!'/>");
		// Exposes the id to page scripts as the global schemaEntityId.
		out.println("<script type='text/javascript'>var schemaEntityId="+schemaEntity.getId()+";</script>");
		out.println("<h2>" + textToHtml(schemaEntity.getName()) + "</h2>");
		out.println("<textarea name='description' class='entity-description-editor'>" + textToHtml(schemaEntity.getDescription()) + "</textarea>");
		out.println("<div>");
		out.println("Key mode: <select name='keyMode'>");
		final SchemaEntity.KeyMode[] modes = SchemaEntity.KeyMode.values();
		// Marks the option matching the current key mode as selected; getKeyMode falls back to ID,
		// so one option is always marked.
		for(SchemaEntity.KeyMode km:modes) {
			String selected = "";
			if (schemaEntity.getKeyMode().equals(km)) {
				selected = "selected";
			}
			out.println("<option value='"+km.toString()+"' "+selected+">"+km+"</option>");
		}
		out.println("</select>");
		out.println("<input type='text' name='keyNameRegex' placeholder='Key name regex' title='If this schema entity is using the Name keymode, the name the user picks must match this regex expression.' value='"+textToHtml(schemaEntity.getKeyNameRegex())+"'/>");
		String checkedStr = "";
		// Checkboxes post value true only when checked, so an unchecked box sends no parameter at
		// all.
		if (schemaEntity.isDefinitionType()) {
			checkedStr = " checked='checked'";
		}
		out.println("<br><span title='Check this if the schema entity is going to be used as a definition.'><input type='checkbox' name='definitionType' value='true'"+checkedStr+"/> Aspects as definitions</span>");
		checkedStr = "";
		if (schemaEntity.isModifyType()) {
			checkedStr = " checked='checked'";
		}
		out.println("<span title='Check this if this type of entity is going to be used to modify other entities.'><input type='checkbox' name='modifyType' value='true'"+checkedStr+"/> Modifying entity type</span>");
		out.println("</div>");
		out.println("<h2>Fields...</h2>");
		out.println("<input type='button' value='Add Field' onclick='newSchemaField($(this).next());'/>");
		out.println("<input type='button' value='Clear Primary Field' onclick='clearPrimaryField();'/>");
		// Each field is rendered by its own field type; see createFieldEntry.
		for (SchemaField field : schemaEntity.getFields()) {
			createFieldEntry(schemaEntity, field);
		}
		out.println("<input type='submit' class='btnSaveChanges' value='Save Changes'/>");
		out.println("</form>");
		out.println("</div>");
		// After the form, every SchemaFieldType name is offered as autocomplete choices for the
		// field-type text boxes.
		ArrayList<String> options = new ArrayList<String>();
		SchemaFieldType[] types = SchemaFieldType.values();
		for (SchemaFieldType type : types) {
			options.add(type.toString());
		}
		autocompleteBoxOptions(".textbox_fieldtype", "fieldtypes", options, null, null);
	}

	/**
	 * Same form as createEntityWindow without key mode or type checkboxes; the hidden aspect=true
	 * input is what marks the save as an aspect, since the id still goes in schemaEntityId.
	 */
	private void createAspectWindow(Long aspectId) throws IOException {
		out.println("<div class='entityWindow'>");
		out.println("<form action='gef' method='POST'>");
		out.println("<input type='hidden' name='aspect' value='true'/>");
		out.println("<input type='hidden' name='type' value='saveSchemaEntity'/>");
		out.println("<input type='hidden' name='schemaEntityId' value='" + aspectId + "'/>");
		SchemaAspect schemaAspect = db.getSchemaAspectById(aspectId);
		out.println("<input type='button' class='btnDeleteSchemaAspect' value='Delete this aspect' title='This permanently deletes the schema entity, but leaves the data that this schema entity stands for intact. Be careful with this button!'/>");
		out.println("<script type='text/javascript'>var schemaEntityId="+schemaAspect.getId()+";</script>");
		out.println("<h2>" + textToHtml(schemaAspect.getName()) + "</h2>");
		out.println("<textarea name='description' class='entity-description-editor'>" + textToHtml(schemaAspect.getDescription()) + "</textarea>");
		out.println("<h2>Fields...</h2>");
		out.println("<input type='button' value='Add Field' onclick='newSchemaField($(this).next());'/>");
		for (SchemaField field : schemaAspect.getFields()) {
			createFieldEntry(schemaAspect, field);
		}
		out.println("<input type='submit' class='btnSaveChanges' value='Save Changes'/>");
		out.println("</form>");
		out.println("</div>");
		ArrayList<String> options = new ArrayList<String>();
		for (SchemaFieldType type : SchemaFieldType.values()) {
			options.add(type.toString());
		}
		autocompleteBoxOptions(".textbox_fieldtype", "fieldtypes", options,null,null);
	}

	/**
	 * field.getFieldType may yield null for a type this code has no handler for; then a
	 * placeholder naming the raw type is shown instead of the field editor.
	 */
	private void createFieldEntry(SchemaEntityBase entity, SchemaField field) throws IOException {
		final FieldType fieldType = field.getFieldType(db);
		if (fieldType!=null) {
			out.println(fieldType.renderSchemaFieldUI(request, entity));
		} else {
			out.println("<div>Field type not supported: "+field.getType()+"</div>");
		}
	}

	/**
	 * Lists schema entities and then aspects as links back to this page with entityId or aspectId
	 * set; the instant-filter classes let the filter box at the top narrow both lists.
	 */
	private void createResultsWindow() throws IOException {
		out.println("<input type='text' placeholder='Filter items' class='instant-filter' tabindex='0'/>");
		out.println("<div class='resultsWindow'>");
		
		
		
		
		{
			out.println("<h1>Basic Schema Entity Types</h1>");
			out.println("<ul>");
			List<SchemaEntity> entities = db.getSchemaEntitiesByPermission();
			for (SchemaEntityBase entity : entities) {
				// instanceof is false for null, so this also skips any null list element.
				if (!(entity instanceof SchemaEntity)) continue;
				out.println("<li class='instant-filter-entry'><a href='schemaeditor.jsp?entityId=" + entity.getId() + "' class='instant-filter-link'>" + textToHtml(entity.getName()) + "</a><br><div class='under-description'>"+ textToHtml(entity.getDescription()) + "</div></li>");
			}
			out.println("</ul>");
		}
		
		
		
		{
			List<SchemaAspect> aspects = db.getSchemaAspectsByPermission();
			List<CachedEntity> aspectDefinitions = AspectDefinitionService.INSTANCE.fetchAllAspectDefinitions(db);
			String selectedAspectDefinition = AspectDefinitionService.INSTANCE.getSelectedAspectDefinitionHash(request.getSession());
			out.println("<h1>Aspects</h1>");
			// The aspect-definition picker appears only when at least one definition exists; the
			// option whose key name equals the selected hash stored in the session is preselected.
			if (aspectDefinitions!=null && !aspectDefinitions.isEmpty()) {
				out.println("<div><select id='aspectDefinition'>");
				for(CachedEntity aspectDefinition:aspectDefinitions) {
					final String name = aspectDefinition.getKey().getName();
					String selected = "";
					if (name.equals(selectedAspectDefinition)) {
						selected = "selected";
					}
					out.println("<option name='"+name+"' "+selected+">"+name+"</option>");
				}
				out.println("</select>");
				out.println("<input type='button' value='Select' onclick='selectAspectDefinition()'/>");
				out.println("</div>");
			}
			out.println("<ul>");
			// With no aspects a plain notice is written inside the list instead of entries.
			if (!aspects.isEmpty()) {
				for (SchemaAspect aspect : aspects) {
					out.println("<li class='instant-filter-entry'><a href='schemaeditor.jsp?aspectId=" + aspect.getId() + "' class='instant-filter-link'>" + textToHtml(aspect.getName()) + "</a><br><div class='under-description'>"+ textToHtml(aspect.getDescription()) + "</div></li>");
				}
			} else {
				out.println("There are no aspects in this project.");
			}
			out.println("</ul>");
		}
		
		
		
		out.println("</div>");
	}

	/**
	 * Writes tabs only for the editors this user may open, with Schema Editor shown as the active
	 * tab.
	 */
	private void createNavigation() throws IOException {
		out.println("<div>");
		if (db.isAllowedInSimulator()) out.println("<a href='simulator.jsp'><div class='tab-inactive'>Simulator</div></a>");
		if (db.isAllowedInDataEditor()) {
			out.println("<a href='dataeditor.jsp'><div class='tab-inactive'>Data Editor</div></a>");
            out.println("<a href='visualizer.jsp'><div class='tab-inactive'>Visualizer</div></a>");
            out.println("<a href='imagemanagement'><div class='tab-inactive'>Image Management</div></a>");
		}
		if (db.isAllowedInSchemaEditor()) out.println("<a href='schemaeditor.jsp'><div class='tab-active'>Schema Editor</div></a>");
		out.println("</div>");
		out.println("<input type='button' name='newSchemaEntity' value='New Schema Entity'/>");
		out.println("<input type='button' name='newSchemaAspect' value='New Aspect'/>");
		State state = determineState();
		// The back link is shown only when a single entity or aspect is open.
		if (state == State.Entity || state == State.Aspect) {
			out.println(" | <a href='schemaeditor.jsp'>Back to list</a>");
		}
		// Reload Cache navigates to gef?type=reloadCache rather than posting a form.
		out.println("<input type='button' name='refreshCacheButton' value='Reload Cache' title='This causes forces the server to reload all schema objects.' onclick='window.location.href=\"gef?type=reloadCache\";'/>");
	}

}
