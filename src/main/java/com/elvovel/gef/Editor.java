/*
 * Renders the data editor's HTML pages straight to the JSP writer, showing either a search-results
 * list or one entity's editing form. generateHere checks the data editor permission and echoes the
 * message and error parameters. It then picks a page by whether entityId, entityName or entityKey
 * is present, and draws the navigation tabs and search form in both cases. The entity page opens a
 * POST form in generateDataEntityHtml that createEntityWindow closes later, renders each schema
 * and aspect field through createFieldEntries_new, and recurses into drillable fields named by
 * drillinto paths. The results page queries by kind and filter, jumps to the entity page for a
 * single hit or a direct key such as Item(12), and otherwise prints a list or an editable table.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.framework.Drillable;
import com.elvovel.gef.framework.FieldType;
import com.elvovel.gef.framework.FieldTypeCurve;
import com.elvovel.json.shared.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class Editor extends EditorCommon {

    /**
     * Upper bound passed to the search query. A result list of exactly this size is treated as
     * possibly cut short, and that is what triggers the separate total-count lookup in
     * createResultsWindow.
     */
    private static final int MAX_RESULTS = 5000;

    /**
     * Request parameter that may repeat. Each value is a dot-separated field path such as items or
     * items.owner, and a field is expanded in place when its path from the top entity equals one
     * of the values.
     */
    public static final String PARAM_EXPAND_FIELD = "drillinto";
    /**
     * Flag that, when read as true, makes field rendering skip fields whose property value is
     * null. createEntityWindow copies it into the save form as a hidden input.
     */
    public static final String PARAM_HIDE_NULL_FIELDS = "hidenullfields";
    /**
     * Table mode is on only when this parameter's value is exactly the string true; any other
     * value, or none, gives the plain list.
     */
    public static final String PARAM_TABLE_MODE = "tablemode";

    /**
     * Which of the two pages generateHere draws; determineState chooses it from the request
     * parameters alone.
     */
    public enum State {SearchResults, Entity}

    public Editor(JspWriter out, HttpServletRequest request, HttpServletResponse response) {
        super(out, request, response);
    }

    /**
     * Returns SearchResults only when none of entityId, entityName and entityKey is present. Any
     * one of them, even with an empty value, selects the entity page, because getParameter returns
     * an empty string rather than null for a parameter that is present.
     */
    private State determineState() {
        if (request.getParameter("entityId") == null && request.getParameter("entityName") == null && request.getParameter("entityKey") == null)
            return State.SearchResults;
        else
            return State.Entity;
    }

    /**
     * When the json parameter reads as true, the entity page shows the serialized entity in a
     * textarea instead of the editable form.
     */
    private boolean isJsonRequested() {
        return WebUtils.getBoolParam(request, "json", true);
    }

    /**
     * Entry point for the page. The data editor permission is checked before anything else is
     * written, so a user without it sees only the refusal line. In the entity state the navigation
     * is drawn with the loaded entity, so its kind can fill the search box when no kind parameter
     * was given.
     */
    @Override
    public void generateHere() throws IOException {
        // Check for permission to use the data editor
        if (!db.isAllowedInDataEditor()) {
            out.println("You do not have permission to access the Data Editor using '" + db.getAdminUserEmail() + "'.");
            return;
        }

        // The message and error parameters are escaped with htmlSafe before printing, because they
        // are taken from the request as they are.
        String message = request.getParameter("message");
        if (message != null)
            out.println("<div class='message'>" + WebUtils.htmlSafe(message) + "</div>");
        String error = request.getParameter("error");
        if (error != null)
            out.println("<div class='error'>" + WebUtils.htmlSafe(error) + "</div>");

        // Root element for showing popups on top of the page
        out.println("<div id='page-popup-root'></div>");

        // With no entity selected, only the navigation and results are drawn, and the key parsing
        // below is not attempted.
        if (determineState() == State.SearchResults) {
            createNavigation(null);
            createResultsWindow();
            return;
        }

        GEFKey entityKey = KeyUtils.parseKeyFromRequest(db, request, param("entityKind"), "entityId", "entityName");
        // If this lookup yields null, createEntityWindow prints a does-not-exist message, and
        // createNavigation falls back to the request parameters for the kind.
        PropertyContainerEntityBase entity = entityKey.getEntity(db);
        createNavigation(entity);
        createEntityWindow(entity);
    }

    /**
     * Draws one field with its wrapper, preceded by any message or error parameter. Null fields
     * are always drawn because hideNullFields is passed as false. The results table uses this for
     * each of its cells.
     */
    public void generateFieldOnly(PropertyContainerEntityBase dataEntity, SchemaField sField, String aspectId) throws IOException {
        String message = request.getParameter("message");
        if (message != null)
            out.println("<div class='message'>" + WebUtils.htmlSafe(message) + "</div>");
        String error = request.getParameter("error");
        if (error != null)
            out.println("<div class='error'>" + WebUtils.htmlSafe(error) + "</div>");

        createFieldEntry(dataEntity, sField, aspectId, false);
    }

    /**
     * Draws the page for one entity: action buttons, a script block with the key details, the
     * title, and then either the raw JSON view or the editable form. The JSON branch returns after
     * closing the entityWindow div and before the form footer, which matches
     * generateDataEntityHtml not being called on that path.
     */
    private void createEntityWindow(PropertyContainerEntityBase dataEntity) throws IOException {
        // A null entity stops here with an error, before any buttons are drawn.
        if (dataEntity == null) {
            out.println("<div class='error'>This entity doesn't exist in the database.</div>");
            return;
        }

        out.println("<input type='button' class='btnApplyModifier' value='Apply modifier'/>");
        out.println("<br><br>");
        out.println("<div class='entityWindow'>");
        out.println("<input type='button' class='btnCloneDataEntity' value='Clone this entity'/>");
        // Clone All is offered only when at least one drillinto path is present, that is, when
        // drilled sub-entities are on the page too.
        if (request.getParameter( "drillinto") != null)
            out.println("<input type='button' class='btnCloneAllDataEntity' value='Clone All'/>");
        out.println("<input type='button' class='btnDeleteDataEntity' value='Delete this entity' title='This permanently deletes the data entity. Be careful with this button!'/>");
        String previousApplyModifier = param("modifier");
        // A modifier parameter longer than one character produces a link that repeats the request
        // through gef with type applyModifier, the entity key and the URL-encoded modifier.
        if (previousApplyModifier != null && previousApplyModifier.length() > 1) {
            out.println("<hr>");
            out.append("You recently applied a modifier to this entity. <a href='gef?type=applyModifier&entityKey=" + dataEntity.getKey() + "&modifier=" + WebUtils.encode(previousApplyModifier) + "'>Click here to apply it again</a>");
            out.println("<hr>");
        }
        // Add JSON mode button
        out.println("<input type='button' class='btnToggleJSONMode' value='Toggle JSON Mode'/>");

        out.println("<input type='button' class='btnCopyValuesFrom' value='Copy values from..'/>");

        // For ConstructDefGroups add button for testing
        if (dataEntity.getKind() != null && dataEntity.getKind().equals("ConstructDefGroup")) {
            // Entities of kind ConstructDefGroup also get a test button. The kind is checked for
            // null before the comparison.
            out.println("<input type='button' class='btnTestConstructDefGroup' value='Test Construct Def Group'/>");
        }

        // A null-valued entity is turned into EntityNotFoundException so it shares the catch
        // branch below. That branch prints the problem line and then still emits the hidden inputs
        // and the form footer.
        try {
            // If entity is null, throw exception so that below code would handle
            if (dataEntity.isNull())
                throw new EntityNotFoundException(dataEntity.getOwningEntityKey());

            // Check for permissions
            if (!db.hasEditorEntityPermissionsFor(dataEntity.getOwningEntityKey().getKind())) {
                // Permission is checked against the owning entity's kind, so for an embedded
                // entity the rights for the entity that holds it apply.
                out.println("You do not have permission to view the '" + dataEntity.getOwningEntityKey().getKind() + "' type of entity.");
                return;
            }

            // Add entity key mode to page
            out.println("<script type='text/javascript'>");
            // The key mode is picked in a fixed order. Any embedded entity is EmbeddedEntity
            // regardless of its key, then ID mode is tried, then name mode. A key matching neither
            // raises a RuntimeException, which the EntityNotFoundException catch does not handle.
            if (dataEntity instanceof PropertyContainerEmbeddedEntity) {
                out.println("var entityKeyMode='EmbeddedEntity';");
            } else if (KeyUtils.isUsingIDMode(dataEntity.getOwningEntityKey())) {
                out.println("var entityKeyMode='ID';");
            } else if (KeyUtils.isUsingNameMode(dataEntity.getOwningEntityKey())) {
                out.println("var entityKeyMode='Name';");
            } else {
                throw new RuntimeException("Unhandled key mode.");
            }
            // These globals give the page scripts the owning key's id and name, the kind and the
            // full key string.
            out.println("var entityId=" + dataEntity.getOwningEntityKey().getId() + ";");
            out.println("var entityName='" + dataEntity.getOwningEntityKey().getName() + "';");
            out.println("var entityKind='" + dataEntity.getKind() + "';");
            out.println("var entityKey='" + dataEntity.getKey().toString() + "';");
            out.println("</script>");

            // User must be allowed to see this entity
            if (!user.isEntityAllowed(dataEntity)) {
                out.println("You did not create this entity and therefore do not have permission to view it.");
                return;
            }

            SchemaEntity schemaEntity = db.getSchemaEntityByName(dataEntity.getKind());
            // The name follows getEditorEntityName: the key string for embedded entities, else the
            // label field value, else the key name.
            String dataEntityName = getEditorEntityName(dataEntity);
            out.println("<script type='text/javascript'>");
            // Double quotes in the name are backslash-escaped because the name is placed inside a
            // double-quoted JavaScript string.
            out.println("document.title = \"" + dataEntityName.replace("\"", "\\\"") + " - GEF\";");
            out.println("</script>");

            // Draw the div with the name of the data entity (for embedded entities include link to parent)
            if (dataEntity.getKey().isEmbeddedEntity()) {
                // Embedded entities also get a Parent link that opens the editor on the parent
                // key, URL-encoded into the entityKey parameter.
                GEFKey parentGEFKey = ((PropertyContainerEmbeddedEntity) dataEntity).getParentGEFKey(db);
                out.println("<p class='entity_name'><a class='parent_link' href='dataeditor.jsp?entityKey=" + WebUtils.encode(parentGEFKey.toString()) + "'>Parent</a><br>" + dataEntityName + "</p>");
            } else {
                out.println("<p class='entity_name'>" + dataEntityName + "</p>");
            }

            // Handle json requests.. or handle full generation
            if (isJsonRequested()) {
                // Embedded entities are serialized from their EmbeddedEntity and other entities
                // from the datastore entity inside the CachedEntity. formatJSONStr indents both
                // with four spaces.
                if (dataEntity.getKey().isEmbeddedEntity()) {
                    // Create text area for json viewing
                    JSONObject jsonObject = RawEntityJSONSerializer.INSTANCE.serializeEmbeddedEntity((EmbeddedEntity) dataEntity.getUnwrappedEntity());
                    String text = formatJSONStr(jsonObject.toJSONString(), 4);
                    out.println("<textarea style='width:100%; height:500px;'>");
                    out.println(text);
                    out.println("</textarea>");
                } else {
                    // Create text area for json viewing
                    JSONObject jsonObject = RawEntityJSONSerializer.INSTANCE.serializeEntity(((CachedEntity) dataEntity.getUnwrappedEntity()).getEntity());
                    String text = formatJSONStr(jsonObject.toJSONString(), 4);
                    out.println("<textarea id='json-textarea' style='width:100%; height:500px;'>");
                    out.println(text);
                    out.println("</textarea>");
                }

                // Create copy json function and button
                out.println("<script type='text/javascript'>");
                // copyJson selects the text of the element with id json-textarea and copies it
                // with the document copy command.
                out.println("function copyJson() {\n" +
                        "  var copyText = document.getElementById(\"json-textarea\");\n" +
                        "\n" +
                        "  copyText.select(); \n" +
                        "  copyText.setSelectionRange(0, 99999); /*For mobile devices*/\n" +
                        "\n" +
                        "  document.execCommand(\"copy\");\n" +
                        "}");
                out.println("</script>");
                out.println("<input type='button' value='Copy JSON' onclick='copyJson()'/>");

                // Closing the entityWindow div and returning here skips the drill inputs, the save
                // footer and the closing form tag below, which belong only to the editable view.
                out.println("</div>");
                return;
            }

            // Normal generation
            // Generate the html for the entity
            generateDataEntityHtml(dataEntity, schemaEntity, null);

        } catch (EntityNotFoundException e) {
            // Reached for a missing or null-valued entity. dataEntity itself is non-null here
            // because the null case returned earlier.
            out.println("<div class='problem'>Entity does not exist for: " + dataEntity.getKey().toString() + "</div>");
        }

        // Add the drillinto parameter if it exists
        String[] drillintoFields = request.getParameterMap().get(PARAM_EXPAND_FIELD);
        // Each drillinto value is carried into the save form as a hidden input, escaped with
        // htmlSafe, so the paths are submitted together with the changes.
        if (drillintoFields != null) {
            for (String dif : drillintoFields)
                out.println("<input type='hidden' name='drillinto' value='" + WebUtils.htmlSafe(dif) + "'/>");
        }
        // Add the hidenullfields parameter if it exists
        if (request.getParameter(PARAM_HIDE_NULL_FIELDS) != null)
            out.println("<input type='hidden' name='hidenullfields' value='true'/>");

        // The footer's submit button and the closing form tag end the form that
        // generateDataEntityHtml opened.
        out.println("<div class='sticky-footer'>");
        out.println("<input type='submit' class='btnSaveChanges' value='Save Changes'/>");
        out.println("</div>");

        out.println("</form>");

        out.println("</div>");

        generateImageAutocomplete();
        generateAudioAutocomplete();

    }

    private void generateImageAutocomplete() throws IOException {
        // Image autocomplete handlers
        String jsHandlers = "" +
                "change: function(){" +
                "	if ($(this).val().startsWith('https://'))" +
                "		$(this).siblings('img').attr('src', $(this).val());" +
                "	else" +
                "		$(this).siblings('img').attr('src', '" + db.getBaseImageUrl() + "/'+$(this).val());" +
                "},";
        // On select, the chosen item's value is written into the box first, so the preview uses
        // the new value rather than the typed text.
        jsHandlers += "" +
                "select: function(a, b){" +
                "	$(this).val(b.item.value);" +
                "	if ($(this).val().startsWith('https://'))" +
                "		$(this).siblings('img').attr('src', $(this).val());" +
                "	else" +
                "		$(this).siblings('img').attr('src', '" + db.getBaseImageUrl() + "/'+$(this).val());" +
                "},";
        jsHandlers += "" +
                "mouseover: function(){" +
                "	if ($(this).val().startsWith('https://'))" +
                "		$(this).siblings('img').attr('src', $(this).val());" +
                "	else" +
                "		$(this).siblings('img').attr('src', '" + db.getBaseImageUrl() + "/'+$(this).val());" +
                "},";
        jsHandlers += "" +
                "_renderItem: function(ul, item) {" +
                "	return $('<li>')" +
                "		.attr('data-value', item.value+'HA')" +
                "		.append(item.label)" +
                "		.appendTo(ul);" +
                "},";

        String endJs = "" +
                ".data('ui-autocomplete')._renderItem = function(ul, item){" +

                "	var baseUrl = '" + db.getBaseImageUrl() + "/';" +
                "	var url = item.label;" +
                "	if (url.startsWith('https://') == false) url = baseUrl + url;" +

                "	return $('<li></li>')" +
                "	.append('<img src=\"'+url+'\" class=\"image_field_preview\" border=0/>'+url+'')" +
                "	.data('ui-autocomplete-item', item)" +
                "	.appendTo(ul);" +

                "}";

        // Autocomplete stuff
        autocompleteBoxAjax(".textbox_imageurl", "imagesList", db.getBaseImageUrl() + "/query?type=imageSearch", jsHandlers, endJs);
    }

    /**
     * Same setup as the image autocomplete, for boxes with class textbox_audiourl, using the
     * audioSearch query under the base image URL. The preview handlers still target a sibling img
     * element.
     */
    private void generateAudioAutocomplete() throws IOException {
        // Audio autocomplete handlers
        String jsHandlers = "" +
                "change: function(){" +
                "	if ($(this).val().startsWith('https://'))" +
                "		$(this).siblings('img').attr('src', $(this).val());" +
                "	else" +
                "		$(this).siblings('img').attr('src', '" + db.getBaseImageUrl() + "/'+$(this).val());" +
                "},";
        jsHandlers += "" +
                "select: function(a, b){" +
                "	$(this).val(b.item.value);" +
                "	if ($(this).val().startsWith('https://'))" +
                "		$(this).siblings('img').attr('src', $(this).val());" +
                "	else" +
                "		$(this).siblings('img').attr('src', '" + db.getBaseImageUrl() + "/'+$(this).val());" +
                "},";
        jsHandlers += "" +
                "mouseover: function(){" +
                "	if ($(this).val().startsWith('https://'))" +
                "		$(this).siblings('img').attr('src', $(this).val());" +
                "	else" +
                "		$(this).siblings('img').attr('src', '" + db.getBaseImageUrl() + "/'+$(this).val());" +
                "},";
        jsHandlers += "" +
                "_renderItem: function(ul, item) {" +
                "	return $('<li>')" +
                "		.attr('data-value', item.value+'HA')" +
                "		.append(item.label)" +
                "		.appendTo(ul);" +
                "},";

        // Each suggestion is drawn with an audio player that starts on mouse enter, and that
        // pauses and rewinds to zero on mouse leave. The source is typed as audio/mpeg.
        String endJs = "" +
                ".data('ui-autocomplete')._renderItem = function(ul, item){" +

                "	var baseUrl = '" + db.getBaseImageUrl() + "/';" +
                "	var url = item.label;" +
                "	if (url.startsWith('https://') == false) url = baseUrl + url;" +

                "	return $('<li class=\"autoplay-on-mouse\"></li>')" +
                "	.append('<audio onmouseenter=\"this.play()\" onmouseleave=\"this.pause();this.currentTime=0;\" style=\"vertical-align: middle;\" controls><source src=\"'+url+'\" type=\"audio/mpeg\"/></audio>'+url+'')" +
                "	.data('ui-autocomplete-item', item)" +
                "	.appendTo(ul);" +

                "}";

        // Autocomplete stuff
        autocompleteBoxAjax(".textbox_audiourl", "audioList", db.getBaseImageUrl() + "/query?type=audioSearch", jsHandlers, endJs);
    }

    /**
     * Picks the display name in this order: the key string for embedded entities, the label
     * field's value when set, the key name when the key has one, and otherwise (not set). For
     * example, an entity keyed by numeric ID with no label value shows (not set).
     */
    private String getEditorEntityName(PropertyContainerEntityBase dataEntity) {
        SchemaEntity schemaEntity = db.getSchemaEntityByName(dataEntity.getKind());
        // Get the name of the entity
        String dataEntityName = "(not set)";
        if (dataEntity instanceof PropertyContainerEmbeddedEntity) {
            dataEntityName = dataEntity.getKey().toString();
        } else if (dataEntity.getProperty(schemaEntity.getLabelField()) != null) {
            dataEntityName = dataEntity.getProperty(schemaEntity.getLabelField()).toString();
        } else if (dataEntity.getOwningEntityKey().getName() != null) {
            dataEntityName = dataEntity.getOwningEntityKey().getName();
        }
        return dataEntityName;
    }

    /**
     * Writes the custom buttons and a text box holding the key string. It then opens the save form
     * with its hidden type, kind and key inputs before the fields. The form is left open here;
     * createEntityWindow writes the closing tag after the footer.
     */
    private void generateDataEntityHtml(PropertyContainerEntityBase dataEntity, SchemaEntity schemaEntity, String fieldString) throws IOException {
        // A null field path means the top-level entity, so the drill paths for its fields start
        // without a dot prefix.
        String s = (fieldString == null) ? "" : fieldString;

        // Render custom buttons for this kind
        generateCustomButtons(dataEntity.getKind());

        out.println("<input type='text' class='light_code' value='" + dataEntity.getKey().toString() + "'/>");

        out.println("<form id='dataEntityForm' action='gef' method='POST'>");

        out.println("<input type='hidden' name='type' value='saveEntity'/>");

        // Attach hidden fields for information about the entity
        out.println("<input type='hidden' name='entityKind' value='" + dataEntity.getKind() + "'/>");
        out.println("<input type='hidden' name='entityKey' value='" + dataEntity.getKey().toString() + "'/>");

        generateEntityFieldsHtml(dataEntity, schemaEntity, s);
    }

    /**
     * Each button of the kind gets a global function customButtonN wrapping its JavaScript, plus a
     * link that calls it. The link shows the icon, with the name as tooltip, when an icon URL
     * exists, and the name as text otherwise.
     */
    private void generateCustomButtons(String kind) throws IOException {
        List<EditorCustomButton> customButtons = db.getEditorCustomButtons(kind);
        out.println("<div class='custom-kind-buttons'>");
        int i = 0;
        for (EditorCustomButton button : customButtons) {
            // The counter is incremented before use, so the first button calls customButton1, the
            // second customButton2, and so on.
            i++;
            if (button.getIconUrl() == null)
                out.println("<a onclick='customButton" + i + "();'>" + button.getName() + "</a>");
            else
                out.println("<a onclick='customButton" + i + "();' title='" + button.getName() + "'><img src='" + button.getIconUrl() + "'/></a>");
            out.println("<script>");
            out.println("function customButton" + i + "() {");
            out.println(button.getJavascript());
            out.println("}");
            out.println("</script>");
        }
        out.println("</div>");
    }

    /**
     * Renders every schema field of the entity, expanding a field in place when its dotted path is
     * listed in drillinto. It then renders each aspect the entity carries in its own container.
     * Drilled sub-entities come back through this method with a longer prefix, so expansion nests
     * as deep as the requested paths reach.
     */
    private void generateEntityFieldsHtml(PropertyContainerEntityBase dataEntity, SchemaEntity schemaEntity, String fieldString) throws IOException {
        boolean hideNullFields = WebUtils.getBoolParam(request, "hidenullfields", true);
        // Create html for each field
        for (SchemaField field : schemaEntity.getFields()) {
            createFieldEntry(dataEntity, field, null, hideNullFields);

            // Only schema fields, not aspect fields, are checked against the drill paths.
            String[] fieldsToExpand = request.getParameterMap().get(PARAM_EXPAND_FIELD);
            if (fieldsToExpand != null) {
                List<String> list = Arrays.asList(fieldsToExpand);
                // The path is the prefix, a dot and the field name, or just the name at top level.
                // Field items gives items, and field owner inside it gives items.owner.
                String nextField = fieldString;
                if (fieldString.length() > 0)
                    nextField += ".";
                nextField += field.getName();
                if (list.contains(nextField)) {
                    // The sub-entities are drawn right after the field they belong to.
                    String error = generateSubDataEntityHtml(dataEntity, field.getName(), nextField);
                    if (error != null) {
                        out.println("<div class='problem error'>" + error + "</div>");
                    }
                }
            }
        }

        // Aspect ids are read from the entity itself; a null collection means no aspects are
        // drawn.
        Collection<String> aspectIds = DBSchema.getDataEntityAspectIds(dataEntity);
        if (aspectIds != null) {
            // Create html for each aspect
            for (String aspectId : aspectIds) {
                SchemaAspect schemaAspect = db.getSchemaAspectByName(aspectId);

                // An aspect id with no schema definition gets an inline error and is skipped, so
                // the other aspects still render.
                if (schemaAspect == null) {
                    out.println("<span class='error'>Unable to find an aspect schema definition for the aspect '" + aspectId + "'.</span>");
                    continue;
                }

                out.println("<div class='dataEntity-aspect-container'>");
                out.println("<div class='aspect-name'>" + aspectId + " aspect");
                // Help popup for the aspect
                out.println("" +
                        "		<div class='hiddenTooltip' id='" + aspectId + "-help'>" +
                        "			" + WebUtils.textToHtml(schemaAspect.getDescription()) +
                        "			</div>" +
                        "			<a class='hint' rel='#" + aspectId + "-help'><img src='images/q.png' border=0 alt='?'/></a>" +
                        "			</div>");
                // The aspect id is passed with each field, so its property is read under the name
                // aspect:field.
                for (SchemaField field : schemaAspect.getFields()) {
                    createFieldEntry(dataEntity, field, aspectId, hideNullFields);
                }
                out.println("</div>");
            }
        }
    }

    /**
     * Expands one field of parent into its related entities when the field's type implements
     * Drillable; other field types draw nothing. Each entity is drawn with its name, its key box
     * and its full field list. completeFieldUrl is passed on as the prefix for deeper paths.
     */
    private String generateSubDataEntityHtml(PropertyContainerEntityBase parent, String fieldName, String completeFieldUrl) throws IOException {
        db.getDB(request);
        SchemaField sField = db.getSchemaField(parent.getKind(), fieldName);
        FieldType fieldType = sField.getFieldType(db);

        if (fieldType instanceof Drillable) {
            Drillable drillable = (Drillable) fieldType;

            List<PropertyContainerEntityBase> drillableEntities = drillable.getDrillableEntities(request, parent, fieldName);

            // If the list is null, show nothing
            if (drillableEntities == null)
                return null;

            // Loop through each one and render their fields
            boolean first = true;
            if (drillableEntities != null) {
                out.println("<div class='drilled-entity-container'>");
                for (PropertyContainerEntityBase dataEntity : drillableEntities) {
                    // The separator is written before every entity except the first.
                    if (!first) {
                        out.println("<br>");
                        out.println("<hr>");
                        out.println("<br>");
                    }

                    String entityName = getEditorEntityName(dataEntity);
                    out.println("<div class='entity_name'>" + entityName + "</div>");
                    out.println("<input type='text' class='light_code' value='" + dataEntity.getKey().toString() + "'/>");
                    SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
                    // Each sub-entity's fields are rendered with its own kind's schema, not the
                    // parent's.
                    generateEntityFieldsHtml(dataEntity, sEntity, completeFieldUrl);
                    first = false;
                }
                out.println("</div>");
            }
        }
        return null;
    }

    /**
     * Renders one field and reports whether it was drawn. It returns false when the field is
     * hidden as null, when the type is missing or does not support modifiers, or when rendering
     * failed.
     */
    private boolean createFieldEntries_new(PropertyContainerEntityBase dataEntity, SchemaField field, String aspectId, boolean hideNullFields) {
        // Create the full field name
        String fullFieldName = field.getName();
        // For an aspect field the property name gets the aspect prefix, so aspect Stats with field
        // hp is read as Stats:hp.
        if (aspectId != null)
            fullFieldName = aspectId + ":" + fullFieldName;

        // If field is null we need to check if we're hiding null fields and if so, don't display it
        if (hideNullFields && dataEntity.getProperty(fullFieldName) == null)
            return false;

        // Declared outside the try so the error handler can use it for the nullify link.
        String fieldId = null;
        try {
            FieldType fieldType = field.getFieldType(db);
            SchemaEntity sEntity = db.getSchemaEntityByName(dataEntity.getKind());
            // Numeric fields of an aspect on a definition-type entity get a curve editor. A
            // modifier-type entity takes precedence, since its branch is tested first.
            boolean isAspectAsDefinition = aspectId != null && sEntity.isDefinitionType();
            boolean isModifierType = sEntity.isModifyType();

            if (fieldType == null) return false;

            // Start the field output
            String html = "";

            // The markup is collected in a local string and printed in one call at the end. A
            // renderer that throws therefore leaves no partial field on the page, only the error
            // lines from the catch.
            fieldId = fieldType.getFieldContainerId(dataEntity.getKey());
            // On a modifier entity, the _aspects field keeps its normal editor, field types that
            // do not support modifiers are left out entirely, and the rest use the modifier
            // editor.
            if (isModifierType) {
                /** Entity is a modifier **/

                // The aspects field is rendered normally
                if (fullFieldName.equals("_aspects")) {
                    html += "<div id='" + fieldId + "'>";
                    html += fieldType.renderDataFieldUI(request, dataEntity, fullFieldName);
                    html += "</div>";
                } else if (!fieldType.supportsModifierType()) {
                    // Certain field types do NOT support modifiers at all, so we won't even render those fields
                    return false;
                } else {
                    html += "<div id='" + fieldId + "'>";
                    html += fieldType.renderDataFieldUI_ModifierType(request, dataEntity, fullFieldName);
                    html += "</div>";
                }
            } else if (isAspectAsDefinition && (field.getType() == SchemaFieldType.Long || field.getType() == SchemaFieldType.Double)) {
                /** Entity is not a modifier, but the field is a numerical field inside aspect ****/

                FieldType curveFt = new FieldTypeCurve(db, field);
                // In this branch the curve type built for this field renders the value instead of
                // the field's own type.
                html += "<div id='" + fieldId + "'>";
                html += curveFt.renderDataFieldUI(request, dataEntity, fullFieldName);
                html += "</div>";
            } else if (fieldType.isCollapsable()) {
                /** Entity is not a modifier, and field is collapsable ****/

                html += "<div class='collapsedField' id='" + fieldId + "'>";
                // A collapsable field shows only its collapsed form, plus a button that calls
                // loadField with the JS-escaped key and the full field name.
                html += "<a class='collapsed-button' onclick='loadField(\"" + WebUtils.jsSafe(dataEntity.getKey().toString()) + "\", \"" + fullFieldName + "\")'><img src='images/plus.png' border=0/></a> ";
                html += fieldType.renderDataFieldUI_collapsed(request, dataEntity, fullFieldName);
                html += "</div><br>";
            } else {
                /** Entity is not a modifier, and field is not collapsable ***/

                html += "<div id='" + fieldId + "'>";
                html += fieldType.renderDataFieldUI(request, dataEntity, fullFieldName);
                html += "</div>";
            }

            // Render the field into the entity window
            out.println("<div class='dataSchemaField'>" + html + "</div>");
        } catch (Exception e) {
            // Any failure is logged at SEVERE and described inline, with a link that nullifies the
            // field by its container id. The method then returns false.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
            // Render error message to the UI, too
            try {
                out.println("<div>" + field.getName() + ": <span style='color:#FF0000'>Error when rendering field value: " + e.getMessage() + "</span></div>");
                out.println("<div class='problem'>The " + field.getName() + " field had an error, re-save to clear the old value or <a onclick='nullifyField(event, \"" + WebUtils.jsSafe(fieldId) + "\")'>click here to nullify field</a>.</div>");
            } catch (IOException e1) {
                // An output failure while reporting is printed and swallowed, so it does not
                // replace the original error.
                e1.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Ignores the result of createFieldEntries_new, so a skipped or failed field looks the same to
     * callers.
     */
    private void createFieldEntry(PropertyContainerEntityBase dataEntity, SchemaField field, String aspectId, boolean hideNullFields) throws IOException {
        // Use generic code
        createFieldEntries_new(dataEntity, field, aspectId, hideNullFields);
    }

    /**
     * Draws the search results for the kind in entitiesSearchType, filtered by
     * entitiesSearchContains. The results appear as a clickable list or, in table mode, as an
     * editable table posting to gef. A filter of the form Kind(123) or Kind("name") is treated as
     * a direct key, and the entity page is drawn instead of a list.
     */
    private void createResultsWindow() throws IOException {
        boolean tableMode = "true".equals(param(PARAM_TABLE_MODE));

        // If there is only one entity returned, then instead display it
        // Go through search returns and display the ones that match the search criteria

        // Get entity type
        String entitiesSearchTypeStr = param("entitiesSearchType");

        // Get the filter fields
        String entitiesSearchContainsStr = param("entitiesSearchContains");

        // Get the no cache field
        String entitiesSearchNoCacheStr = param("entitiesSearchNoCache");

        // If filter field was directed at a data entity, let that override the entity type
        if (entitiesSearchContainsStr.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)"))
            entitiesSearchTypeStr = entitiesSearchContainsStr.split("\\(")[0].trim();

        // For a filter Item(12) the regex matches, so the kind becomes Item whatever was typed in
        // the kind box. The schema looked up here belongs to the searched kind and supplies the
        // label field for every result row.
        SchemaEntity sEntity = db.getSchemaEntityByName(entitiesSearchTypeStr);

        //If no entity is selected and there is no custom search's, just show nothing
        if (entitiesSearchTypeStr.trim().equals("")) {
            // An empty kind ends the page. When the filter is a direct key, the kind has already
            // been set from it above, so this branch is not taken.
            if (entitiesSearchContainsStr == null || !entitiesSearchContainsStr.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)"))
                return;
        }
        // If a schema entity was selected, check if it exists (or if manually entered)
        else if (entitiesSearchTypeStr != null) {
            // A typed kind with no schema entry prints a notice, escaped with htmlSafe, and stops.
            if (db.getSchemaEntityByName(entitiesSearchTypeStr) == null) {
                out.println(WebUtils.htmlSafe(entitiesSearchTypeStr) + " does not exist in the schema.");
                return;
            }
        }

        // Check for permissions
        if (!db.hasEditorEntityPermissionsFor(entitiesSearchTypeStr)) {
            out.println("You do not have permission to view the '" + entitiesSearchTypeStr + "' type of entity.");
            return;
        }

        // Flag indicating if cache should be skipped
        boolean noCache = entitiesSearchNoCacheStr.equals("true");

        // If string entered is data specific, then use getEntity method instead of looking up by schemaEntity
        if (entitiesSearchContainsStr.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)")) {
            // A direct key is parsed from the filter text and shown on the entity page, with no
            // search query run.
            createEntityWindow(GEFKey.newCachedEntityKey(KeyUtils.parseKeyString(entitiesSearchContainsStr)).getEntity(db));
            return;
        }

        // Query for the entities
        List<CachedEntity> entities = db.getDataEntitiesBySearchCriteria(DBSchema.getInstance(request), entitiesSearchTypeStr, entitiesSearchContainsStr, noCache, MAX_RESULTS);

        // Counting is only allowed if the user may see every result
        boolean allowCount = true;
        // The count is shown only if every fetched entity is visible to the user. One hidden
        // entity disables it, and the loop stops at the first one found.
        for (CachedEntity e : entities) {
            if (!user.isEntityAllowed(e)) {
                allowCount = false;
                break;
            }
        }


        // Stays null unless the fetch returned exactly MAX_RESULTS rows and counting is allowed.
        // With 5000 rows the page then reports both the 5000 shown and the total.
        Long totalCount = null;
        // If count is limited (we reached the limit) and we are allowed to count - do it now!
        if (entities.size() == MAX_RESULTS && allowCount) {
            // Without a filter the kind's stored count statistic is used. With a filter, a count
            // query runs with the same criteria and cache flag.
            if (entitiesSearchContainsStr == null || entitiesSearchContainsStr.trim().equals("")) {
                totalCount = DBSchema.getEntityCountStat(entitiesSearchTypeStr);
            } else {
                totalCount = db.getDataEntitiesBySearchCriteria_Count(DBSchema.getInstance(request), entitiesSearchTypeStr, entitiesSearchContainsStr, noCache);
            }
        }

        // If we got only one result from the search, skip the results and show the result
        if (entities.size() == 1) {
            // A single result opens the entity page directly, where createEntityWindow applies its
            // own permission and visibility checks.
            createEntityWindow(GEFKey.newCachedEntityKey(entities.get(0).getKey()).getEntity(db));
            return;
        }

        out.println("<input type='text' placeholder='Filter items' class='instant-filter' tabindex='0'/>");
        out.println("<input type='button' value='Table Mode' onclick='onToggleTableMode()'/>");
        // Only admins get the bulk delete button and, further down, the row checkboxes and the
        // selection link.
        if (user.isAdmin())
            out.println("<input class='bulk-delete-button' type='button' onclick='deleteSelectedEntities()' value='Delete selected entities'/>");

        // "Pick field" logic
        List<String> fieldsInFilter = db.interpretCustomFilter_FieldsOnly(entitiesSearchContainsStr);

        out.println("<div class='resultsWindow'>");

        // Display count of entities
        if (allowCount) {
            // The matches figure is the size of the fetched list; the total appears only when it
            // was computed above.
            if (totalCount != null) {
                out.println("<div>(" + GEFUtils.formatNumber(entities.size()) + " matches displayed, " + GEFUtils.formatNumber(totalCount) + " total results available)</div>");
            } else {
                out.println("<div>(" + GEFUtils.formatNumber(entities.size()) + " matches)</div>");
            }
        }

        if (user.isAdmin())
            out.println("<a onclick='selectNext1000SearchEntities()'>Select 320</a>");

        if (tableMode) {
            out.println("<form id='dataEntityForm' action='gef' method='POST'>");
            out.println("<input type='hidden' name='type' value='saveEntity'/>");
            // The hidden kind is taken from the first result, or left empty when there are none.
            out.println("<input type='hidden' name='entityKind' value='" + (entities != null && !entities.isEmpty() ? entities.get(0).getKind() : "") + "'/>");
            out.println("<table class='tabular-entity-results-table'>");
            generateWritableTableResultsHeaders(fieldsInFilter);
        } else {
            out.println("<ul class='search-entities'>");
        }
        for (CachedEntity entity : entities) {
            // Rows the user may not see are left out of both layouts.
            if (!user.isEntityAllowed(entity)) continue;

            // Find URL part for entity selection on edit screen (id mode or name mode)
            SchemaEntity se = db.getSchemaEntityByName(entity.getKind());
            String idNamePart;
            // The row link selects the entity by id or by name, according to the kind's key mode
            // in the schema. Any other mode raises a RuntimeException.
            if (se.getKeyMode() == SchemaEntity.KeyMode.ID) {
                idNamePart = "entityId=" + entity.getKey().getId();
            } else if (se.getKeyMode() == SchemaEntity.KeyMode.Name) {
                idNamePart = "entityName=" + entity.getKey().getName();
            } else {
                throw new RuntimeException("Unhandled key mode.");
            }

            // If the searched kind's schema has no label field, the full key string is shown. If
            // it has one, the label value is used, then the key name, then (blank).
            String entityName = entity.getKey().toString();
            if (sEntity.getLabelField() != null) {
                if (entity.getProperty(sEntity.getLabelField()) != null) {
                    entityName = entity.getProperty(sEntity.getLabelField()).toString();
                } else if (entity.getKey().getName() != null)
                    entityName = entity.getKey().getName();
                else
                    entityName = "(blank)";
            }

            if (tableMode) {
                out.println("<tr class='instant-filter-entry'>");
                out.println("<td>");
                out.println("<a href='dataeditor.jsp?entityKind=" + entitiesSearchTypeStr + "&" + idNamePart + "&entityKind=" + entity.getKey().getKind() + "' class='instant-filter-link'>" + entityName + "</a>");
                if (entity.getKey().getKind().equals("ConstructDefGroup"))
                    out.println(" -- <a onclick='testConstructDefGroup(" + entity.getKey().getId() + ")' style='font-size: 11px;color: #ab3636;'>Sample</a>");
                out.println("</td>");
                // Cells follow the header order from the filter's field names, skipping names that
                // are not fields of the entity's kind.
                generateWriteableTableResultsFields(sEntity, fieldsInFilter, entity);
                out.println("</tr>");
            } else {
                // Clicking a list row calls selectSearchEntity. When the filter names any fields,
                // they are listed read-only under the name.
                out.println("<li class='search-entity-container instant-filter-entry' onclick='selectSearchEntity(event)'>");

                // Render checkbox if user is admin
                if (user.isAdmin())
                    out.println("<input entityKey='" + entity.getKey().toString() + "' type='checkbox' class='search-entity-check'/> ");

                // Name
                out.println("<a href='dataeditor.jsp?entityKind=" + entitiesSearchTypeStr + "&" + idNamePart + "&entityKind=" + entity.getKey().getKind() + "' class='instant-filter-link'>" + entityName + "</a>");
                if (entity.getKey().getKind().equals("ConstructDefGroup"))
                    out.println(" -- <a onclick='testConstructDefGroup(" + entity.getKey().getId() + ")' style='font-size: 11px;color: #ab3636;'>Sample</a>");

                // If there are filter fields, using their values as part of the results
                if (!fieldsInFilter.isEmpty())
                    generateReadonlyResultsFields(sEntity, fieldsInFilter, entity);

                out.println("</li>");
            }
        }
        if (tableMode) {
            out.println("</table>");
            out.println("<div class='sticky-footer'>");
            out.println("<input type='submit' class='btnSaveChanges' value='Save Changes'/>");
            out.println("</div>");

            out.println("</form>");

            // Table cells may contain image URL boxes, so the image autocomplete is set up for
            // them here; the audio autocomplete is not.
            generateImageAutocomplete();
        } else {
            out.println("</ul>");
        }
        out.println("</div>");
    }

    /**
     * Writes the header row: an Entity column, then one column per field named in the filter. Each
     * column has a mass edit link that passes the field name to onEditEntireColumn.
     */
    private void generateWritableTableResultsHeaders(List<String> fieldsInFilter) throws IOException {
        out.println("<tr class='tabular-entity-results-header sticky'>");
        out.println("<td>Entity</td>");
        for (String fieldName : fieldsInFilter) {
            out.println("<td>");
            out.println("<span>" + fieldName + "</span>");
            out.println("<span class='mass-edit-link' onclick='onEditEntireColumn(\"" + fieldName + "\")'>mass edit</span>");
            out.println("</td>");
        }
        out.println("</tr>");
    }

    /**
     * Wraps the cached entity and draws each filter field as an editable cell through
     * generateFieldOnly.
     */
    private void generateWriteableTableResultsFields(SchemaEntity sEntity, List<String> fieldsInFilter, CachedEntity cachedEntity) throws IOException {
        PropertyContainerEntityBase entity = new PropertyContainerCachedEntity(cachedEntity);
        for (String fieldName : fieldsInFilter) {
            SchemaField sField = db.getSchemaField(entity.getKind(), fieldName);
            // Names that are not fields of the entity's kind get no cell, so a row can have fewer
            // cells than the header.
            if (sField == null) continue;
            // When the name belongs to an aspect, that aspect's name is passed so the property is
            // read under the aspect prefix.
            SchemaAspect sAspect = db.getSchemaAspectByFullFieldName(fieldName);
            out.println("<td>");
            generateFieldOnly(entity, sField, sAspect != null ? sAspect.getName() : null);
            out.println("</td>");
        }
    }

    /**
     * Prints the entity key and then, for each filter field the entity has, its value. Null shows
     * as (null), dates get a relative time, keys a View link, image URLs a thumbnail, URLs become
     * links, and anything else is printed as text with line breaks.
     */
    private void generateReadonlyResultsFields(SchemaEntity sEntity, List<String> fieldsInFilter, CachedEntity entity) throws IOException {
        out.println("<div class='under-description'>");
        out.println(entity.getKey());
        for (String fieldName : fieldsInFilter) {
            if (entity.hasProperty(fieldName)) {
                out.println("<div class='results-fieldentry'>");
                out.println("<span class='results-fieldname'>" + fieldName + ":</span> ");
                out.println("<span>");
                Object value = entity.getProperty(fieldName);
                if (value == null) {
                    out.println("(null)");
                } else {
                    String output = value.toString();
                    // A date after now is shown as in X, any other date as X ago, where
                    // getTimePassedShortString supplies X.
                    if (value instanceof Date) {
                        Date dateValue = (Date) value;
                        if (dateValue.after(new Date())) {
                            output += " <b>(in " + WebUtils.getTimePassedShortString(dateValue) + ")</b>";
                        } else {
                            output += " <b>(" + WebUtils.getTimePassedShortString(dateValue) + " ago)</b>";
                        }
                    } else if (value instanceof Key) {
                        // The View link opens the editor by the key's kind and numeric id.
                        Key keyValue = (Key) value;
                        output += " -> <a href='dataeditor.jsp?entityKind=" + keyValue.getKind() + "&entityId=" + keyValue.getId() + "'>View</a>";
                        out.println(output);
                        continue;
                    } else if (sEntity.getFieldByName(fieldName).getType() == SchemaFieldType.ImageUrl) {
                        // Image URLs are resolved against the base image URL through
                        // getResourceUrl. The thumbnail appears beside the raw value, at most 64
                        // pixels wide and 32 high.
                        String imgSrc = (String) value;
                        output += "<br><img style='max-height:32px; max-width:64px' src='" + GEFUtils.getResourceUrl(db.getBaseImageUrl(), imgSrc) + "'>";
                        out.println(output);
                        continue;
                    } else if (sEntity.getFieldByName(fieldName).getType() == SchemaFieldType.Url) {
                        String url = (String) value;
                        output = "<a href='" + url + "' target='_blank'>" + url + "</a>";
                        out.println(output);
                        continue;
                    }

                    // CRLF is replaced before LF so a two-character line break becomes one br tag
                    // rather than two; for example a\r\nb gives a, one br, then b.
                    output = output.replace("\r\n", "<br>").replace("\n", "<br>");
                    out.println(FieldType.textToHtml(output));
                }
                out.println("</span>");
                out.println("</div>");
            }
        }
        out.println("</div>");
    }

    /**
     * Draws the tool tabs the user may open, the search form that submits by GET to
     * dataeditor.jsp, and a help tooltip. For a known kind it also writes the description, the key
     * mode script and a New button, and it ends with the kind autocomplete.
     */
    private void createNavigation(PropertyContainerEntityBase entity) throws IOException {
        out.println("<div>");
        // Each tab depends on its own permission check, and the Data Editor tab is marked active.
        if (db.isAllowedInSimulator())
            out.println("<a href='simulator.jsp'><div class='tab-inactive'>Simulator</div></a>");
        if (db.isAllowedInDataEditor()) {
            out.println("<a href='dataeditor.jsp'><div class='tab-active'>Data Editor</div></a>");
            out.println("<a href='visualizer.jsp'><div class='tab-inactive'>Visualizer</div></a>");
            out.println("<a href='imagemanagement'><div class='tab-inactive'>Image Management</div></a>");
        }
        if (db.isAllowedInSchemaEditor())
            out.println("<a href='schemaeditor.jsp'><div class='tab-inactive'>Schema Editor</div></a>");
        out.println("</div>");

        // Draw the entity search fields
        out.println("<form action='dataeditor.jsp' method='GET'>");

        // Determine names to draw
        String searchFilter = param("entitiesSearchContains");
        // The kind box is filled from the first non-empty source: entitiesSearchType, then
        // entityKind, then the kind of a direct-key filter, then the shown entity's kind. For a
        // filter Item("sword") with no kind typed, the box shows Item.
        String entityKind = param("entitiesSearchType");
        if (entityKind.equals(""))
            entityKind = param("entityKind");
        if ((entityKind == null || entityKind.trim().equals("")) && (searchFilter != null && searchFilter.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)")))
            entityKind = searchFilter.trim().split("[(]")[0];
        if (entity != null && (entityKind == null || entityKind.equals("")))
            entityKind = entity.getKind();

        // Draw the filter fields
        out.println("<input type='text' class='entitiesSearchType ays-ignore' name='entitiesSearchType' placeholder='Entity Type/Kind' value='" + WebUtils.htmlSafe(entityKind) + "'/>");
        out.println("<input type='text' class='entitiesSearchContains ays-ignore' name='entitiesSearchContains' placeholder='Search filter' value='" + WebUtils.htmlSafe(searchFilter) + "' title='Entering something in this text box will ensure only entities whos names contain this text will be part of the results.'/>");

        out.println("<input type='submit' value='GO'/>");

        // Render tooltip text: how to use the filter field for searches
        out.println("<div class='hiddenTooltip' id='filterHelp'>");
        out.println("" +
                "<span id='docs-internal-guid-c934a99b-3120-e0f6-721d-f5718e09a379'>\r\n" +
                "<h3 dir=\"ltr\" style=\"line-height:1.38;margin-top:8pt\"><span style=\"font-size: 16px; font-family: &quot;Trebuchet MS&quot;; color: #666666; vertical-align: baseline; white-space: pre-wrap\">Quick name search</span></h3>\r\n" +
                "<p dir=\"ltr\" style=\"line-height:1.38;margin-top:0pt;margin-bottom:0pt\"><span style=\"font-size: 14.6667px; font-family: Arial; vertical-align: baseline; white-space: pre-wrap\">If you simply enter the name of the entity in the filter box, any entities matching that name will come up. For example, if you have the Location entity type selected and you type Aera, the Aera location will come up. </span><span style=\"font-size: 14.6667px; font-family: Arial; font-style: italic; vertical-align: baseline; white-space: pre-wrap\">Be aware that the filters are all case sensitive.</span></p>\r\n" +
                "<div dir=\"ltr\" style=\"line-height:1.38\"><br />\r\n" +
                "</div>\r\n" +
                "<h3 dir=\"ltr\" style=\"line-height:1.38;margin-top:8pt\"><span style=\"font-size: 16px; font-family: &quot;Trebuchet MS&quot;; color: #666666; vertical-align: baseline; white-space: pre-wrap\">Search by field</span></h3>\r\n" +
                "<p dir=\"ltr\" style=\"line-height:1.38;margin-top:0pt;margin-bottom:0pt\"><span style=\"font-size: 14.6667px; font-family: Arial; vertical-align: baseline; white-space: pre-wrap\">The search by field can be either inclusive or exclusive. For example, you could search for any Location entity whose \"type==Permanent\" (without the quotes). This will bring up any Location entity whose type field equals \"Permanent\". You can also do a </span><span style=\"font-size: 14.6667px; font-family: Arial; font-weight: 700; vertical-align: baseline; white-space: pre-wrap\">not</span><span style=\"font-size: 14.6667px; font-family: Arial; vertical-align: baseline; white-space: pre-wrap\"> search like this: \"type!=CombatSite\". This will return only Location entities whose type does not equal CombatSite. Finally, you can use &lt;= (less-than-or-equal-to), and &gt;= (greater-than-or-equal-to) as well which would look like this: \"dogecoins&gt;=10000\" - This would find all entities that has at least 10k dogecoins.</span></p>\r\n" +
                "<div dir=\"ltr\" style=\"line-height:1.38\"><br />\r\n" +
                "</div>\r\n" +
                "<h3 dir=\"ltr\" style=\"line-height:1.38;margin-top:8pt\"><span style=\"font-size: 16px; font-family: &quot;Trebuchet MS&quot;; color: #666666; vertical-align: baseline; white-space: pre-wrap\">Sort order</span></h3>\r\n" +
                "<p dir=\"ltr\" style=\"line-height:1.38;margin-top:0pt;margin-bottom:0pt\"><span style=\"font-size: 14.6667px; font-family: Arial; vertical-align: baseline; white-space: pre-wrap\">At the end of the search filter, you can specify a field to order your results. For example, \"&gt;createDate\" would order the results by descending creation date. </span></p>\r\n" +
                "<div dir=\"ltr\" style=\"line-height:1.38\"><br />\r\n" +
                "</div>\r\n" +
                "<h3 dir=\"ltr\" style=\"line-height:1.38;margin-top:8pt\"><span style=\"font-size: 16px; font-family: &quot;Trebuchet MS&quot;; color: #666666; vertical-align: baseline; white-space: pre-wrap\">Search by multiple fields</span></h3>\r\n" +
                "<p dir=\"ltr\" style=\"line-height:1.38;margin-top:0pt;margin-bottom:0pt\"><span style=\"font-size: 14.6667px; font-family: Arial; vertical-align: baseline; white-space: pre-wrap\">This would be similar to the \"Search by field\" except it would allow you to search by multiple fields at once. Simply separate your search terms with &amp;&amp;: \"type==Permanent&amp;&amp;travelTime==0\" (this filter would effectively give you houses inside of towns since usually they have 0 travel time and are permanent game world structures). </span></p>\r\n" +
                "<div dir=\"ltr\" style=\"line-height:1.38\"><br />\r\n" +
                "</div>\r\n" +
                "<span style=\"font-size: 14.6667px; font-family: Arial; font-weight: 700; vertical-align: baseline; white-space: pre-wrap\">Please note that you can ONLY use multiple search fields with the == operator. You cannot use !=, &gt;=, or &lt;= except under special circumstances.</span></span>\r\n" +
                "");

        out.println("</div>");
        // End tooltip text

        // The actual help button (to render the tooltip)
        out.println("<a class='hint' rel='#filterHelp'><img src='images/q.png' border=0 alt='?'/></a>");

        out.println("</form>");

        // Describe the selected entity kind
        SchemaEntity sEntity = db.getSchemaEntityByName(entityKind);
        // An unknown kind gets no description, no key mode script and no New button.
        if (sEntity != null) {
            out.println("<div><b>" + sEntity.getName() + "</b> - " + WebUtils.htmlSafe(sEntity.getDescription()) + "</div>");
            // Javascript code for getting the key mode for the selected Entity Kind
            out.println("<script type='text/javascript'>");
            // window.keyMode passes the kind's key mode to the page scripts.
            out.println("	window.keyMode = '" + sEntity.getKeyMode().toString() + "';");
            out.println("</script>");

            out.println("<input type='button' name='newEntity' value='New " + entityKind + "'/>");
        }

        // Gather all kind strings
        ArrayList<String> kindStrings = new ArrayList<String>();
        // The autocomplete suggestions for the kind box are the names of the schema entities that
        // getSchemaEntitiesByPermission returns.
        for (SchemaEntityBase pe : db.getSchemaEntitiesByPermission())
            kindStrings.add(pe.getName());

        // Autocomplete stuff
        autocompleteBoxOptions(".entitiesSearchType", "entityKinds", kindStrings, null, null);
    }

    /**
     * This function will return a fancier string than the JSONObject.toJSONString().
     */
    public static String formatJSONStr(String json_str, int indent_width) {
        // Works one character at a time rather than parsing. Outside quoted strings, an opening
        // bracket adds indent_width spaces after a line break, a closing bracket removes them
        // before the bracket, a comma breaks the line at the current indent, a colon gets one
        // trailing space, and other whitespace is dropped. Inside strings every character is kept.
        char[] chars = json_str.toCharArray();
        String newline = System.lineSeparator();
        String ret = "";
        char c;
        // True between an opening and a closing double quote; brackets, commas, colons and
        // whitespace inside a string are copied unchanged.
        boolean begin_quotes = false;
        int indent = 0;
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            if (c == 0x22) {//double quotes
                ret += c;
                begin_quotes = !begin_quotes;
                continue;
            }
            if (!begin_quotes) {//parsing
                switch (c) {
                    case 0x7b://open curly brackets
                    case 0x5b://open square brackets
                        // The indent is raised before padding, so the first line inside a bracket
                        // is one level deeper. With width 4, {"a":1,"b":[2]} prints { and then
                        // "a": 1, and "b": [ at four spaces, 2 at eight, ] at four and } at column
                        // zero, each on its own line.
                        ret += c + newline + String.format("%" + (indent += indent_width) + "s", "");
                        continue;
                    case 0x7d://close curly brackets
                    case 0x5d://close square brackets
                        indent -= indent_width;
                        // At indent zero no padding is added. The padding width is the lowered
                        // indent, so a closing bracket lines up with the line that opened it.
                        ret += newline + (indent > 0 ? String.format("%" + indent + "s", "") : "") + c;
                        continue;
                    case 0x2c://comma
                        ret += c + newline + (indent > 0 ? String.format("%" + indent + "s", "") : "");
                        continue;
                    case 0x3a://colon
                        ret += c + " ";
                        continue;
                    default:
                        //skip white spaces
                        if (Character.isWhitespace(c))
                            continue;
                }
            }
            // write to buffer, keeping escaped characters together with their backslash
            ret += c;
            // A backslash is copied together with the character after it, so an escaped quote
            // inside a string does not toggle the quote state.
            if (c == 0x5c)
                ret += chars[++i];
        }

        return ret;
    }
}
