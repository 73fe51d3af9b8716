/*
 * Writes a read-only HTML page of the request's schema. Every SchemaEntity except EditorLog comes
 * first, then every SchemaAspect. Each appears as an h2 heading, a description div and a ul of
 * fields showing type, literal name, any default value and description. An inline jQuery script
 * drives a text box that hides or shows whole entity blocks by a case-insensitive match on the
 * heading text.
 */
package com.elvovel.gef;

import com.elvovel.cacheddatastore.DatastoreHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SchemaHelperPageServlet extends HttpServlet {

    /**
     * POST is answered exactly like GET, so both links and form submissions reach the same page.
     */
    @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		doGet(request, response);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		DatastoreHolder.getDs();
		// Try-with-resources closes the writer once the page is written.
		try (PrintWriter out = response.getWriter()) {

			DBSchema schema = DBSchema.getInstance(request);

			response.setContentType("text/html");
			
			out.println("<html>");
			
			out.println("<header>");
			out.println("<script type='text/javascript' src='https://ajax.googleapis.com/ajax/libs/jquery/1.10.2/jquery.min.js'></script>");
			out.println("<script type='text/javascript'>");
			// ContainsI adds a case-insensitive :contains selector. The propertychange check
			// ignores changes to properties other than value. Each input resets a 500 ms timer
			// kept in the box's data, so filtering runs only once typing pauses. A matching h2 is
			// shown together with the div after it and the ul after that, so the h2, div, ul order
			// written below must be kept.
			out.println("$(document).ready(function(){\r\n" + 
					"\t\t\tjQuery.expr[':'].ContainsI = function(a, i, m) { return jQuery(a).text().toUpperCase().indexOf(m[3].toUpperCase()) >= 0; };\r\n" + 
					"\t\t\t$('#filter_entities').on('input propertychange paste', function(event)\r\n" + 
					"\t\t\t    {\r\n" + 
					"\t\t\t        // If it's the propertychange event, make sure it's the value that changed.\r\n" + 
					"\t\t\t        if (window.event && event.type == 'propertychange' && event.propertyName != 'value')\r\n" + 
					"\t\t\t            return;\r\n" + 
					"\r\n" + 
					"\t\t\t        // Clear any previously set timer before setting a fresh one\r\n" + 
					"\t\t\t        window.clearTimeout($(this).data('timeout'));\r\n" + 
					"\t\t\t        $(this).data('timeout', setTimeout(function () {\r\n" + 
					"\t\t\t            var searchString = $(event.currentTarget).val();\r\n" + 
					"\r\n" + 
					"\t\t\t            var conditionSelector = ':ContainsI(\\\"' + searchString + '\\\")';\r\n" + 
					"\t\t\t            var filterItems = $('h2');\r\n" + 
					"\t\t\t            var showItems = filterItems.filter(conditionSelector);\r\n" + 
					"\t\t\tconsole.log(showItems);\r\n" + 
					"\t\t\t            var hideItems = filterItems.not(showItems);\r\n" + 
					"\t\t\t            \r\n" + 
					"\t\t\t            showItems.show().next('div').show().next('ul').show();\r\n" + 
					"\t\t\t            hideItems.hide().next('div').hide().next('ul').hide();\r\n" + 
					"\t\t\t        }, 500));\r\n" + 
					"\t\t\t    });\t\t});");
			out.println("</script>");
			out.println("</header>");
			
			out.println("<body style='font-family:sans-serif;'>");
			out.println("<h1>Schema Entities</h1>");
			out.println("<input type='text' id='filter_entities'/>");
			// The same list is walked twice so that all entities print before all aspects,
			// whatever their order in the list.
			List<SchemaEntityBase> schemaEntities = schema.getSchemaEntities();
			for (SchemaEntityBase sEntity : schemaEntities) {
			
				if (sEntity instanceof SchemaEntity) {
					
					if ("EditorLog".equals(sEntity.getName())) {
						continue;
					}
					
					out.println("<h2>" + sEntity.getName() + "</h2>");
					out.println("<div style='font-size:12px; color:#555555;'>" + sEntity.getDescription() + "</div>");
					out.println("<ul>");
					
					for (SchemaField sField : sEntity.getFields()) {
						// A default is printed only when it is non-null and not the text "null" or
						// empty. For example, a default of 5 adds a red "(5)" after the name,
						// while "null" adds nothing.
						if(null == sField.getDefaultValue() || sField.getDefaultValue().equals("null") || sField.getDefaultValue().equals("")){
							out.println("<li><b>" + sField.getType() + "</b> " + sField.getLiteralFieldName());
						}else{
							out.println("<li><b>" + sField.getType() + "</b> " + sField.getLiteralFieldName() + " <span style='color:#993333;'>(" + sField.getDefaultValue() + ")</span>");
						}
						out.println("<div style='font-size:12px; color:#555555;'>" + sField.getDescription() + "</div><br></li>");
					}
					
					out.println("</ul>");
				}
			}
			
			out.println("<h1>Schema Aspects</h1>");
			for (SchemaEntityBase sEntity : schemaEntities) {
			
				if (sEntity instanceof SchemaAspect) {
					out.println("<h2>" + sEntity.getName() + "</h2>");
					out.println("<div style='font-size:12px; color:#555555;'>" + sEntity.getDescription() + "</div>");
					out.println("<ul>");

					for (SchemaField sField : sEntity.getFields()) {
						// Aspect fields follow the same default-value rule as entity fields above.
						if(null == sField.getDefaultValue() || (sField.getDefaultValue().equals("null") || sField.getDefaultValue().equals(""))){
							out.println("<li><b>" + sField.getType() + "</b> " + sField.getLiteralFieldName());
						}else{
							out.println("<li><b>" + sField.getType() + "</b> " + sField.getLiteralFieldName() + " <span style='color:#993333;'>(" + sField.getDefaultValue() + ")</span>");
						}
						out.println("<div style='font-size:12px; color:#555555;'>" + sField.getDescription() + "</div><br></li>");
					}

					out.println("</ul>");
				}
			}
			out.println("</body>");
			
			out.println("</html>");
		}
	}
}
