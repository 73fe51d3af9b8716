/*
 * Renders an entity-graph page: generateHere checks Data Editor permission, echoes the message and
 * error request parameters, draws the tab bar and query form, then builds the graph. Nodes come
 * from one or two kind/query/config triples via parseNodeQuery. Edges come from
 * generateConnectionsFromNodes, which follows reference fields between those nodes. createNetwork
 * writes both lists as JavaScript for vis.Network, using a layout picked by DisplayType. Any
 * exception while building the lists is printed as an error div, and then no graph is drawn.
 */
package com.elvovel.gef;

import com.elvovel.cacheddatastore.CachedEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class Visualizer extends EditorCommon {

    public enum State {
        Default,
    }

    /**
     * Constant names serve as both the option values in the form and the strings matched by
     * valueOf in generateHere, so renaming a constant changes the accepted parameter; labels show
     * them with underscores turned into spaces.
     */
    public enum DisplayType {
        Web, Horizontal_Hierarchy, Vertical_Hierarchy,
    }

    /**
     * One vertex per fetched entity; the entity is kept so generateConnectionsFromNodes can read
     * its reference fields after the display fields are extracted.
     */
    public class Node {
        String id;
        String name;
        String group;
        String image;
        /**
         * Read by generateConnectionsFromNodes to look up connection fields.
         */
        CachedEntity entity;
    }

    /**
     * A directed link where node1Id is the entity holding the reference field and node2Id is the
     * referenced entity's key string.
     */
    public class Connection {
        String id;
        String name;
        String node1Id;
        String node2Id;
    }

    public class Visualization {
        Node[] nodes;
        Connection[] connections;
    }


    public Visualizer(JspWriter out, HttpServletRequest request, HttpServletResponse response) {
        super(out, request, response);
    }

    private State determineState() {
        return State.Default;
    }

    // Escapes text for safe output in HTML content and attribute values; null becomes "null"
    private static String escapeHtml(String value) {
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    @Override
    public void generateHere() throws IOException {
        // Users without Data Editor rights get only this line, with no tabs or form.
        if (!db.isAllowedInDataEditor()) {
            out.println("You do not have permission to access the Visualizer.");
            return;
        }

        String message = request.getParameter("message");
        if (message != null)
            out.println("<div class='message'>" + escapeHtml(message) + "</div>");
        String error = request.getParameter("error");
        if (error != null)
            out.println("<div class='error'>" + escapeHtml(error) + "</div>");



        createNavigation();

        List<Node> nodes = null;
        List<Connection> connections = null;
        DisplayType displayType = DisplayType.Web;
        try {
            // nodeKind2 is optional; when present its nodes are appended to the same list, so
            // connections can cross between the two kinds.
            nodes = parseNodeQuery(param("nodeKind"), param("nodeQuery"), param("nodeConfig"));
            if (param("nodeKind2") != null && param("nodeKind2").length() > 0) {
                nodes.addAll(parseNodeQuery(param("nodeKind2"), param("nodeQuery2"), param("nodeConfig2")));
            }
            String connectionConfig = param("connectionConfig");
            String connectionConfig2 = param("connectionConfig2");
            if (param("nodeKind2") != null && param("nodeKind2").length() > 0) {
                // With two kinds and the same connection field, edges are generated once over the
                // combined list; running it twice would emit every edge twice.
                if (connectionConfig.equals(connectionConfig2)) {
                    connections = generateConnectionsFromNodes(nodes, connectionConfig);
                } else {
                    connections = generateConnectionsFromNodes(nodes, connectionConfig);
                    connections.addAll(generateConnectionsFromNodes(nodes, connectionConfig2));
                }
            } else {
                connections = generateConnectionsFromNodes(nodes, param("connectionConfig"));
            }
            
            try {
                // valueOf throws on a missing (null) or unknown name; the exception is swallowed
                // so displayType stays Web, e.g. "Vertical_Hierarchy" matches but "Vertical
                // Hierarchy" falls back to Web.
                displayType = DisplayType.valueOf(param("displayType"));
            } catch (Exception ignored) {
                
            }
        } catch (Exception e) {
            // Any failure above leaves nodes or connections null, e.g. a malformed node config,
            // which skips createNetwork below.
            e.printStackTrace();
            out.println("<div class='error'>" + escapeHtml(e.toString()) + "</div>");
        }
        
        if (nodes != null && connections != null)
            createNetwork(nodes, connections, displayType);
    }

    /**
     * Tabs depend on permissions, and the form re-fills each field from the current request so the
     * user can tweak and resubmit; it submits by GET back to visualizer.jsp with the same
     * parameter names generateHere reads.
     */
    private void createNavigation() throws IOException {
        out.println("<div>");
        if (db.isAllowedInSimulator())
            out.println("<a href='simulator.jsp'><div class='tab-inactive'>Simulator</div></a>");
        if (db.isAllowedInDataEditor()) {
            out.println("<a href='dataeditor.jsp'><div class='tab-inactive'>Data Editor</div></a>");
            out.println("<a href='visualizer.jsp'><div class='tab-active'>Visualizer</div></a>");
            out.println("<a href='imagemanagement'><div class='tab-inactive'>Image Management</div></a>");
        }
        if (db.isAllowedInSchemaEditor())
            out.println("<a href='schemaeditor.jsp'><div class='tab-inactive'>Schema Editor</div></a>");
        out.println("</div>");
        
        out.println("<form action='visualizer.jsp' method='GET'>");
        String nodeKind = param("nodeKind");
        out.println("<input type='text' class='entitiesSearchType' name='nodeKind' placeholder='Node kind' value='" + escapeHtml(nodeKind) + "'/>");
        String nodeQuery = param("nodeQuery");
        out.println("<input type='text' class='setSelector' name='nodeQuery' placeholder='Node query' value='" + escapeHtml(nodeQuery) + "'/>");
        String nodeConfig = param("nodeConfig");
        out.println("<input type='text' class='setSelector' name='nodeConfig' placeholder='Node configuration' value='" + escapeHtml(nodeConfig) + "'/>");
        String connectionConfig = param("connectionConfig");
        out.println("<input type='text' class='setSelector' name='connectionConfig' placeholder='Connection configuration' value='" + escapeHtml(connectionConfig) + "'/>");
        out.println("<br>");

        // Second optional row; leaving nodeKind2 empty makes generateHere ignore the rest of this
        // row.
        String nodeKind2 = param("nodeKind2");
        out.println("<input type='text' class='entitiesSearchType' name='nodeKind2' placeholder='Node kind' value='" + escapeHtml(nodeKind2) + "'/>");
        String nodeQuery2 = param("nodeQuery2");
        out.println("<input type='text' class='setSelector' name='nodeQuery2' placeholder='Node query' value='" + escapeHtml(nodeQuery2) + "'/>");
        String nodeConfig2 = param("nodeConfig2");
        out.println("<input type='text' class='setSelector' name='nodeConfig2' placeholder='Node configuration' value='" + escapeHtml(nodeConfig2) + "'/>");
        String connectionConfig2 = param("connectionConfig2");
        out.println("<input type='text' class='setSelector' name='connectionConfig2' placeholder='Connection configuration' value='" + escapeHtml(connectionConfig2) + "'/>");
        out.println("<br>");
        
        String displayType = param("displayType");
        out.println("<select style='display:inline' class='setSelector' name='displayType' placeholder='Display type'>");
        for(DisplayType dt : DisplayType.values()) {
        	String dtStr = dt.toString();
        	// Marks the current displayType as selected; when it is absent no option carries
        	// selected, so the browser shows the first, Web, which matches generateHere's default.
        	if (displayType!=null && displayType.equals(dtStr))
                out.println("<option value='" + dtStr + "' selected>" + dtStr.replaceAll("_", " ") + "</option>");
        	else
        		out.println("<option value='" + dtStr + "'>" + dtStr.replaceAll("_", " ") + "</option>");
        }
        out.println("</select>");        
        out.println("<input type='submit' value='GO'/>");

        // Hidden help text for the "?" hint link below; it describes the key=fieldName node config
        // and the connection field that the parsing methods expect.
        out.println("<div class='hiddenTooltip' id='filterHelp'>");
        
        out.println("<p class=\"c10\"><span class=\"c5\">This is used to see how entities are connected together in a web or hierarchy view and can be a convenient way to visualize things. Double clicking on a node in the view will bring up that entity in a new tab.</span></p><h4 class=\"c1\" id=\"h.q19yoniw5l5n\"><span class=\"c21 c16\">Node kind/Node query</span></h4><p class=\"c10\"><span class=\"c5\">These function the same way as the \"Entity Type/Kind\" and \"Search filter\" fields on the Data Editor tab. It's used to get all the entities you want to visualize.</span></p><h4 class=\"c1\" id=\"h.1vzxzsad8dvm\"><span class=\"c21 c16\">Node configuration</span></h4><p class=\"c10\"><span class=\"c5\">This field tells the system which fields on the entities we will use in displaying the nodes. It is done with a key=fieldName format, comma separated. The valid keys are:</span></p><p class=\"c0\"><span class=\"c5\"></span></p><ul class=\"c11 lst-kix_d3nzvfh9bnxd-0 start\"><li class=\"c4\"><span class=\"c7\">n</span><span class=\"c7\">ame</span><span>&nbsp;- If left blank, the key will be displayed or in the case of a named key, the name of </span><span>t</span><span class=\"c5\">he key will be displayed. Eg</span></li><li class=\"c4\"><span class=\"c7\">image </span><span class=\"c5\">- Optionally if the entity has an image, the visualizer will try to use it instead of the usual blue oval to represent the entity in the visualizer.</span></li><li class=\"c4\"><span class=\"c7\">g</span><span class=\"c7\">roup </span><span class=\"c5\">- Optionally the visualizer will try to group entities based on their group field (if the group field's value is the same between entities). </span></li></ul><p class=\"c0\"><span class=\"c5\"></span></p><p class=\"c10\"><span class=\"c5\">You can leave this field blank if you want but often it's handy to configure the entity display.</span></p><p class=\"c0\"><span class=\"c5\"></span></p><p class=\"c10\"><span class=\"c5\">Here is an example of a valid config: name=itemName,image=bannerUrl,group=groupKey</span></p><h4 class=\"c1\" id=\"h.6fvkouyvlwpd\"><span class=\"c21 c16\">Connection configuration</span></h4><p class=\"c10\"><span>This is used to show the connections between entities (which is the point of the visualizer really). There must be a field that references another entity of the type we are visualizing, usually a parent entity field of some kind. Simply enter a valid field name here. For example, Location entities have a parentLocationKey field so parentLocationKey would be the correct field name to use in this case.</span></p>");
        
        out.println("</div>");
        out.println("<a class='hint' rel='#filterHelp'><img src='images/q.png' border=0 alt='?'/></a>");
        out.println("</form>");

        // Javascript autocomplete setup
        ArrayList<String> kindStrings = new ArrayList<String>();
        // Kind names offered for autocompletion on both node-kind inputs, which share the
        // entitiesSearchType class, are limited to the schema entities this user may see.
        for (SchemaEntityBase entity : db.getSchemaEntitiesByPermission())
            kindStrings.add(entity.getName());
        autocompleteBoxOptions(".entitiesSearchType", "entityKinds", kindStrings, null, null);
    }

    /**
     * Writes a script that fills nodes and edges arrays and hands them to vis.Network inside the
     * network div; every string goes through WebUtils.jsSafe because it lands inside single-quoted
     * JavaScript literals.
     */
    private void createNetwork(List<Node> nodes, List<Connection> connections, DisplayType displayType) throws IOException {
        out.println("<div id='network' style='height:90vh'></div>");
        out.println("<script type='text/javascript'>");
        out.println("var container = document.getElementById('network');");
        
        out.println("var nodes = [];");
        out.println("var edges = [];");
        for (Node node : nodes) {
            out.println("nodes.push({");
            out.println("	id: '"+ WebUtils.jsSafe(node.id) +"', ");
            out.println("	label: '" + WebUtils.jsSafe(node.name) + "', ");
            out.println("	group: '"+ WebUtils.jsSafe(node.group) +"', ");
            // Only nodes with an image switch to the image shape; the rest keep the library's
            // default shape.
            if (node.image != null) {
            	out.println("	image: '"+ WebUtils.jsSafe(node.image)+"',");
            	out.println("	shape: 'image',");
            }
            // Every node gets the same size value.
            out.println("	value: 10 ");
            out.println("});");
        }

        for (Connection connection : connections) {
            out.println("edges.push({");
            // Connections built in this class leave id unset, so this branch is skipped for them.
            if (connection.id != null)
                out.println("	id: '" + WebUtils.jsSafe(connection.id) + "', ");
            // Edges point from the referenced entity to the one holding the reference, e.g.
            // Location A with parentLocationKey = B's key yields an arrow B→A, which places
            // parents before children in the directed hierarchy layouts.
            out.println("	from: '" + WebUtils.jsSafe(connection.node2Id) + "',");
            out.println("	to: '" + WebUtils.jsSafe(connection.node1Id) + "'");
            out.println("});");
        }

        out.println("var data = {");
        out.println("	nodes: nodes,");
        out.println("	edges: edges");
        out.println("};");
        out.println("");
        String layout;
        // Web leaves layout empty so the physics layout applies; both hierarchy modes use directed
        // sorting, and Horizontal adds the Left-Right direction.
        if (displayType == DisplayType.Horizontal_Hierarchy)
        	layout = "		layout: {hierarchical:{sortMethod:'directed', direction:'Left-Right'}},";
        else if (displayType == DisplayType.Vertical_Hierarchy)
        	layout = "		layout: {hierarchical:{sortMethod:'directed'}},";
        else
        	layout = "";
        out.println("var options = {"
        		+ "		physics: {stabilization: false},"
        		+ layout
        		+ "		edges: {arrows:{to:true}},"
        		+ "		interaction: {navigationButtons: true}"
        		+ "};");
        out.println("");
        out.println("var network = new vis.Network(container, data, options);");
        // Double-clicking opens each selected node's entity through openEntity, using the node id
        // (the key string); more than ten selected nodes only raises an alert.
        out.println(
        		"network.on('doubleClick', function(params){"
                + "if (params.nodes!=null && params.nodes.length>0){"
                + "	if (params.nodes.length>10) alert('Too many nodes selected. Can`t open them all at once.');"
                + "	else for(var i = 0; i<params.nodes.length; i++)"
                + "		openEntity(params.nodes[i]);"
                + "}"
                + "});");
        
        out.println("</script>");
    }

    /**
     * Fetches at most 2000 entities of the kind matching the query, then maps each to a Node using
     * the optional config. For example, "name=itemName,image=bannerUrl,group=groupKey" sets all
     * three fields.
     */
    private List<Node> parseNodeQuery(String kind, String query, String config) {
        List<CachedEntity> entities = db.getDataEntitiesBySearchCriteria(db, kind, query, false, 2000);
        ArrayList<Node> results = new ArrayList<Node>();

        String[] configVars = config.split(",");
        Map<String, String> configMap = new HashMap<String, String>();
        // An empty config is skipped because splitting it would yield one empty entry with no '=';
        // any other entry lacking '=' throws ArrayIndexOutOfBoundsException, reported by
        // generateHere, and a repeated key keeps its last value.
        if (config.length()>0)
	        for(String configVar : configVars) {
	        	String[] keyValue = configVar.trim().split("=");
	        	configMap.put(keyValue[0], keyValue[1]);
	        }

        // Without a name key the entity's own "name" property is tried first.
        String nameField = "name";
        if (configMap.containsKey("name"))
        	nameField = configMap.get("name");

        String groupField = null;
        if (configMap.containsKey("group"))
        	groupField = configMap.get("group");
        
        String imageField = null;
        if (configMap.containsKey("image"))
        	imageField = configMap.get("image");

        for (CachedEntity entity : entities) {
            Node node = new Node();
            node.entity = entity;
            node.id = entity.getKey().toString();
            // Label fallback: the configured property, else the key's name, else the full key
            // string.
            if (entity.getProperty(nameField) != null)
            	node.name = entity.getProperty(nameField).toString();
            else if (entity.getKey().getName() != null)
            	node.name = entity.getKey().getName(); 
            else
            	node.name = entity.getKey().toString();
            
            if (groupField != null && entity.getProperty(groupField) != null)
            	node.group = entity.getProperty(groupField).toString();
            
            if (imageField != null && entity.getProperty(imageField) != null)
            	node.image = GEFUtils.getResourceUrl(db.getBaseImageUrl(), entity.getProperty(imageField).toString());

            results.add(node);
        }
        return results;
    }

    /**
     * Builds edges only between nodes already in the list: each comma-separated field on each node
     * is read, turned into a string and kept only if it equals some node's id. References to
     * entities outside the query are dropped.
     */
    private List<Connection> generateConnectionsFromNodes(List<Node> nodes, String connectionConfig) {
        ArrayList<Connection> results = new ArrayList<Connection>();
        // Field names are not trimmed, so "a, b" looks up a property named " b"; an empty config
        // yields one empty field name.
        String[] connectionFields = connectionConfig.split(",");

        // Node ids are key strings from parseNodeQuery, so a reference property only matches when
        // its toString form equals the target key's toString form.
        Set<String> nodeIds = new HashSet<String>();
        for(Node node : nodes)
            nodeIds.add(node.id);
        
        for (Node node : nodes) {
            for (String connectionField : connectionFields) {
            	if (node.entity.getProperty(connectionField)!=null) {
	                String id = node.entity.getProperty(connectionField).toString();
	
	                if (nodeIds.contains(id)) {
	                    Connection connection = new Connection();
	                    connection.node1Id = node.id;
	                    connection.node2Id = id;
	                    results.add(connection);
	                }
            	}
            }
        }

        return results;
    }
}
