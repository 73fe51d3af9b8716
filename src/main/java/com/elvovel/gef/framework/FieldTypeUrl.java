/*
 * Renders a URL field with its string parent's input, then appends the stored value after an
 * arrow: as a link opening in a new window when isLinkableUrl accepts it, otherwise as plain text
 * passed through textToHtml.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeUrl extends FieldTypeString{

	public FieldTypeUrl(DBSchema schema, SchemaField field) {
		super(schema, field);
	}
	
	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName){
		String result = super.renderDataFieldUI(request, dataEntity, fullFieldName);
		
		String url = (String) getValueFromEntity(dataEntity, fullFieldName);

		if (url!=null){
			if (isLinkableUrl(url))
				result += "&nbsp;&nbsp;&nbsp;&nbsp;-> <a href='"+encodeAttribute(url)+"' target='_blank'>"+textToHtml(url)+"</a>";
			else
				result += "&nbsp;&nbsp;&nbsp;&nbsp;-> "+textToHtml(url);
		}

		
		return result;
	}

	private static boolean isLinkableUrl(String url){
		String u = url.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
		int colon = u.indexOf(':');
		// With no colon, or with '/', '?' or '#' before the first colon, the value is a relative
		// reference and is accepted; "/a:b" passes.
		if (colon<0) return true;
		for (int i = 0; i < colon; i++){
			char c = u.charAt(i);
			if (c=='/' || c=='?' || c=='#') return true;
		}
		String scheme = u.substring(0, colon);
		// Any other scheme, such as mailto, is shown without a link.
		return scheme.equals("http") || scheme.equals("https");
	}

	/**
	 * Escapes the five characters that could end or alter a quoted attribute, so the value can sit
	 * inside the single-quoted href.
	 */
	private static String encodeAttribute(String value){
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch (c){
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

	

}
