/*
 * Base class for JSP page generators in the editor. The constructor stores the writer, request and
 * response, resolves the per-request DBSchema, and then builds an EditorPermissions from that
 * schema and its admin email. Subclasses write the page in generateHere, using helpers for request
 * parameters, HTML escaping, scanning the image folder and CSV trimming. Three emitters write
 * jQuery UI autocomplete script blocks straight to the page writer.
 */
package com.elvovel.gef;

import com.elvovel.gef.entitywrappers.EditorPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public abstract class EditorCommon {

	public static final SimpleDateFormat sdf = WebUtils.dateParser_Simple;

	final JspWriter out;
	final HttpServletRequest request;
	final HttpServletResponse response;
	final DBSchema db;
	final EditorPermissions user;

	
	/**
	 * db has to be set before user, because the permissions are built from that schema and from
	 * the admin email it returns.
	 */
	public EditorCommon(JspWriter out, HttpServletRequest request, HttpServletResponse response)
	{
		this.out = out;
		this.request = request;
		this.response = response;
		db = DBSchema.getInstance(request);
		user = new EditorPermissions(db, db.getAdminUserEmail());
	}
	
	/**
	 * A missing parameter becomes "", so callers can compare strings without a null check. An
	 * empty parameter gives the same "".
	 */
	String param(String paramName)
	{
		String result = request.getParameter(paramName);
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * Null gives "". Both kinds of quote are encoded, so the result can go inside single- or
	 * double-quoted attributes. For example, a<b & "c" becomes a&lt;b &amp; &#34;c&#34;.
	 */
	public static String textToHtml(String text) {
		if (text == null)
			return "";
		// "&" is replaced first. Otherwise the "&" in entities added by the later replacements
		// would be escaped again, turning "<" into "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&#34;");
	}
	
	
	List<String> findImages()
	{
		ArrayList<String> result = new ArrayList<>();
	
		// The base image URL is used as a path relative to the working directory. A leading "/" is
		// removed, so "/images" is read as "images".
		String baseFolder = db.getBaseImageUrl();
		if (baseFolder != null) {
			if (baseFolder.startsWith("/"))
				baseFolder = baseFolder.substring(1);
		    File base = new File( baseFolder );
		    // DirectoryFileFilter makes the listing descend into subfolders.
		    Collection<File> files = FileUtils.listFiles(base, TrueFileFilter.INSTANCE, DirectoryFileFilter.DIRECTORY);
	
		    for (File f : files) {
		    	// The extension test uses a lower-cased copy, but the stored path keeps its case
		    	// with backslashes turned into slashes: images\Icons\Sword.PNG is stored as
		    	// images/Icons/Sword.PNG.
		    	String fname = f.getPath().toLowerCase();
		        if (fname.endsWith(".png") || fname.endsWith(".jpg") || fname.endsWith(".gif")) {
		        	fname = f.getPath().replace('\\', '/');
		            result.add(fname);
		        }
		    }
		}
		return result;		
	}
	
	
	//selector Ex.: ".class_a", "#id_b", "input[type='text]", etc
	void autocompleteBoxAjax(String jqueryTextBoxSelector, final String variableName, final String url, String jsHandlers, String endJs) throws IOException {
		if (endJs==null)
			endJs = "";
		if (jsHandlers==null)
			jsHandlers = "";
		out.println("<script type='text/javascript'>");
		out.println("$(function() {");
		out.println("	if ($('"+jqueryTextBoxSelector+"').length>0) {");
		out.println("	$('"+jqueryTextBoxSelector+"').autocomplete({");
		out.println("		delay: 1000,"
				+ "			source: function( request, response ) {\r\n" + 
				"        $.ajax( {\r\n" + 
				"          url: \"" + url + "\",\r\n" + 
				"          dataType: \"jsonp\",\r\n" + 
				"          data: {\r\n" + 
				"            term: request.term\r\n" + 
				"          },\r\n" + 
				"          success: function( data ) {\r\n" + 
				"            response( data );\r\n" + 
				"          }\r\n" + 
				"        } );\r\n" + 
				"      },");
		out.println("		minLength: 1,"+jsHandlers);
		out.println("	})");
		// Focusing the box runs a search with its current value, so the list opens without any
		// typing.
		out.println("	.focus(function() {");
		out.println("		$(this).autocomplete('search', $(this).val())");
		out.println("	})");
		out.println("	.after('<div class=\"image_field_preview_dropdownarrow\" onclick=\"openAutocompleteList(this);\"></div>')");
		out.println("	"+endJs+";");
		out.println("	}");
		out.println("});");
		out.println("</script>");
		out.println("<!--  onclick=\"openAutocompleteList($(this).sibling(\\\""+jqueryTextBoxSelector+"\\\"));\"  -->");
	}
	//Based on available options
	void autocompleteBoxOptions(String jqueryTextBoxSelector, final String variableName, List<String> options, String jsHandlers, String endJs) throws IOException {
		if (endJs==null)
			endJs = "";
		if (jsHandlers==null)
			jsHandlers = "";
		out.println("<script type='text/javascript'>");
		out.println("$(function() {");
		out.println("	var "+variableName+" = [");
		for (String option : options) {
			out.println("'"+option.replace("'","\\'")+"',");
		}
		out.println("	];");
		out.println("	if ($('"+jqueryTextBoxSelector+"').length>0) {");
		out.println("		$('"+jqueryTextBoxSelector+"').autocomplete({");
		out.println("			source: "+variableName+",");
		out.println("			minLength: 0,"+jsHandlers);
		out.println("		})");
		out.println("		.focus(function() {");
		out.println("			$(this).autocomplete('search', $(this).val())");
		out.println("		})");
		out.println("		.after('<div class=\"image_field_preview_dropdownarrow\" onclick=\"openAutocompleteList(this);\"></div>')");
		out.println("		"+endJs+";");
		out.println("	}");
		out.println("});");
		out.println("</script>");
		out.println("<!--  onclick=\"openAutocompleteList($(this).sibling(\\\""+jqueryTextBoxSelector+"\\\"));\"  -->");
	}

	/**
	 * Handles a comma-separated list: only the last term is matched, and a selection replaces that
	 * term and adds an empty one. For example, typing "a, bo" and choosing "bob" leaves "a,bob,".
	 * Unlike the other two emitters, it has no element check and no dropdown arrow.
	 */
	void autocompleteBoxOptions_Multiple(String jqueryTextBoxSelector, final String variableName, List<String> options, String jsHandlers, String endJs) throws IOException {
		if (endJs==null)
			endJs = "";
		if (jsHandlers==null)
			jsHandlers = "";
		out.println("<script type='text/javascript'>");
		out.println("$(function() {");
		out.println("	var "+variableName+" = [");
		for (String option : options) {
			out.println("'"+option.replace("'","\\'")+"',");
		}
		out.println("	];");

		out.println("function splitAC( val ) {");
	    out.println("  return val.split( /,\\s*/ );");
	    out.println("}");
	    out.println("function extractLast( term ) {");
	    out.println("  return splitAC( term ).pop();");
	    out.println("}");
	    
		out.println("	$('"+jqueryTextBoxSelector+"').autocomplete({");
		out.println("		source: function( request, response ) {");
		out.println("			response( $.ui.autocomplete.filter("+variableName+", extractLast( request.term ) ) );");
		out.println("		},");
		// Returning false stops the highlighted item from replacing the text while the user moves
		// through the menu.
		out.println("		focus: function() {");
		out.println("			return false;");
		out.println("		},");
		out.println("		select: function( event, ui ) {");
		out.println("		var terms = splitAC( this.value );");
		out.println("			terms.pop();");
		out.println("			terms.push( ui.item.value );");
		out.println("			terms.push( '' );");
		out.println("			this.value = terms.join( ',' );");
		out.println("			return false;");
		out.println("		},");
		out.println("		minLength: 0,"+jsHandlers);
		out.println("	})");
		// Pressing Tab while the menu is open is cancelled, so focus stays in the box.
		out.println("	.bind( 'keydown', function( event ) {");
		out.println("		if ( event.keyCode === $.ui.keyCode.TAB && $( this ).autocomplete( 'instance' ).menu.active ) {");
		out.println("				event.preventDefault();");
		out.println("			}");
		out.println("	})");
		out.println("	"+endJs+";");
		out.println("});");
		out.println("</script>");
	}
	
	/**
	 * Splits on commas, trims each part and joins them with no spaces. For example, " a , b ,c"
	 * becomes "a,b,c". String.split drops trailing empty parts, so "a,b," becomes "a,b", while "a,
	 * ,b" keeps its gap as "a,,b". Null returns null.
	 */
	public static String trimCSVs(String csvString) {
		if ( csvString==null) {
			return null;
		}
		
		String[] values = csvString.split(",");
		String resultValue = "";
		for (int i=0;i<values.length;i++) {
			values[i] = values[i].trim();
			if ( i > 0 ) {
				resultValue +=",";
			}
			resultValue += values[i];	
		}
		return resultValue;  
	}
	
	
	
	
	/**
	 * Subclasses write their whole output to out, using the request, schema and permissions set in
	 * the constructor.
	 */
	public abstract void generateHere() throws IOException;
	

}
