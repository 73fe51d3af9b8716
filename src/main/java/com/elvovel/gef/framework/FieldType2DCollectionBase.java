/*
 * Stores a two-dimensional value on an entity as one flat list property plus a
 * "fieldName|metadata" list that holds each row's cell count. Form input arrives as a flat array
 * of cell strings separated by "####### Newline" markers, and parseValue turns it into a
 * ValueStruct. setValueOnEntity writes a ValueStruct back as the two properties, and
 * getValueFromEntity reads them into one. renderDataFieldUI emits an add-row control plus a script
 * that replays addRow/addColumn calls to rebuild the stored cells in the browser. Subclasses
 * supply the conversion between T and strings.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.PropertyContainer;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class FieldType2DCollectionBase<T> extends FieldTypeCollectionBase<T> {
    
    /**
     * Sent by a hidden input so the field is submitted even when it has no cells; parseValue
     * strips it before counting cells.
     */
    public static final String IGNORE_THIS_VALUE = "##### IGNORE THIS VALUE #####";

    public FieldType2DCollectionBase(DBSchema schema, SchemaField field) {
        super(schema, field);
    }
    
    /**
     * Reads the plain field property, with no data-part suffix.
     */
    public static List<List<Object>> getFieldValueAs2DObjectList(CachedEntity entity, String fieldName) {
        return getFieldValueAs2DObjectList(entity.getEntity(), fieldName, null);
    }
    
    /**
     * Rebuilds rows by taking each metadata count in turn from the flat list, so collection
     * [a,b,c,d,e] with metadata [2,3] gives [[a,b],[c,d,e]]. The data property may carry a "|part"
     * suffix, but the metadata is always read from fieldName|metadata. Returns null when either
     * property is absent.
     */
    @SuppressWarnings("unchecked")
    public static List<List<Object>> getFieldValueAs2DObjectList(PropertyContainer entity, String fieldName, String fieldNameDataPart) {
        List<List<Object>> result = new ArrayList<List<Object>>();
        String dataFieldName = "" + fieldName;
        if (fieldNameDataPart != null) {
            dataFieldName += "|" + fieldNameDataPart;
        }
        List<Object> collection = (List<Object>)entity.getProperty(dataFieldName);
        List<? extends Number> listMetadata = (List<? extends Number>)entity.getProperty(fieldName+"|metadata");
        if (collection == null || listMetadata == null) {
            return null;
        } else {
            Iterator<Object> listIterator = collection.iterator();
            // Row building stops early once the flat list is exhausted at the start of a row.
            for (int row=0;row<listMetadata.size() && listIterator.hasNext(); row++) {
                result.add(new ArrayList<Object>());
                for (int col=0; col<listMetadata.get(row).intValue(); col++) {
                    result.get(row).add(listIterator.next());
                }
            }
            return result;
        }
    }

    /**
     * Existing cells are not written as HTML; they are recreated by the script in html2, which
     * uses the same JavaScript helpers as the add controls.
     */
    @SuppressWarnings("unchecked")
    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
        String html = "";

        String fieldId = getDataFieldId(entity.getKey());
        String defaultValue = (String)field.getDefaultValue();
        
        List<T> list = null;
        List<Long> listMetadata = null;
        
        try {
            ValueStruct vs = (ValueStruct)getValueFromEntity(entity, field.getName());
            if (vs != null && vs.collection != null) {
                list = vs.collection;
                listMetadata = vs.metadata;
            }
        }
        catch (ClassCastException e) {
            html += "The "+field.getName()+" field was saved in an invalid format, re-save to clear the old value.<br>";
        }
        
        html += renderHelpButton() + field.getName()+":";
        
        html += "<br>";
        html += "<input type='hidden' name='"+fieldId+"' value='"+IGNORE_THIS_VALUE+"'/>";

        html += "<div class='field-2dcollection-table'>";
        html += "<div class='field-2dcollection-row'>";
        html += 	"\t<div class='field-2dcollection-control'><a onclick='"+getAddRowJavascript(entity.getKey(),null)+"' title='Add a new row'>+</a></div>";
        html += "</div>";
        html += "</div>";
        
        String html2 = "";
        if (list != null) {
	        html2 = "<script type='text/javascript'>";
	        
	        Iterator<T> listIterator = list.iterator();
	        // Rows are replayed only when the first row has at least one cell. For metadata [2,1]
	        // and list [a,b,c], this emits addRow(a), addColumn(row 0, b), addRow(c).
	        if (listMetadata != null && !listMetadata.isEmpty() && listMetadata.get(0) > 0) {
		        for (int row=0;row<listMetadata.size() && listIterator.hasNext(); row++) {
		        	T val = listIterator.next();
		        	if (val != null) {
		        		html2 += getAddRowJavascript(entity.getKey(),val);
		        	}
		        	// Column 0 was consumed by the addRow call above, so appending starts at
		        	// column 1.
		        	for (int col=1; col<listMetadata.get(row); col++) {
		        		val = listIterator.next();
		        		html2 += getAddColumnJavascript(entity.getKey(),row,val);
		        	}
		        }
	        }
	        
	        html2 += "</script>";
	        
	        // The generated calls pass the browser's event as their first argument. This inline
	        // script runs outside any event handler, so null is passed instead.
	        html2 = html2.replace("(event,","(null,");
        }
        
        html += html2;
        
        return html;
    }

    @Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		return parseValue(sEntity, new String[] { value } );
	}
    
    @Override
	public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
    	// The sentinel is removed first. A submission holding only the sentinel therefore parses
    	// to null and clears the field.
    	if (value == null) return null;
    	List<String> list = new ArrayList<String>(Arrays.asList(value));
    	list.remove(IGNORE_THIS_VALUE);
    	if (list.isEmpty()) return null;
    	
    	ValueStruct result = new ValueStruct();
    	result.collection = new ArrayList<T>();
    	result.metadata = new ArrayList<Long>();
    	
    	long cellCount = 0;
    	
    	// A marker closes the current row and records its count. Markers with no cells before them
    	// are skipped, so empty rows are never stored. For example, [a, b, NL, NL, c, NL] gives
    	// collection [a,b,c] and metadata [2,1].
    	for (String val : list) {
    		if (val.equals("####### Newline") && cellCount == 0) {
    			continue;
    		}
    		else if (val.equals("####### Newline")) {
    			result.metadata.add(cellCount);
    			cellCount = 0;
    		}
    		else {
	    		result.collection.add(getValueFromString(val));
	    		cellCount++;
    		}
    	}
    	
    	return result;
	}
    
    protected abstract T getValueFromString(String str) throws InvalidFieldValueException;
    
    /**
     * The value's string form is escaped by textToJavascript and passed twice after the quoted
     * field id. A null value produces a call for an empty row.
     */
    protected String getAddRowJavascript(GEFKey entityKey, T value) {
    	String fieldIdQuoted = "\""+getDataFieldId(entityKey)+"\"";
    	if (value == null) {
    		return "addRow_2DCollection(event, null, "+fieldIdQuoted+");";
    	}
    	return "addRow_2DCollection(event, null, "+fieldIdQuoted+", \""+textToJavascript(getStringOfValue(value))+"\", \""+textToJavascript(getStringOfValue(value))+"\");";
    }
    
    /**
     * row is the zero-based row index from the render loop.
     */
    protected String getAddColumnJavascript(GEFKey entityKey, int row, T value) {
    	String fieldIdQuoted = "\""+getDataFieldId(entityKey)+"\"";
    	if (value == null) {
    		return "addColumn_2DCollection(event, "+fieldIdQuoted+", "+row+");";
    	}
    	return "addColumn_2DCollection(event, "+fieldIdQuoted+", "+row+", \""+textToJavascript(getStringOfValue(value))+"\", \""+textToJavascript(getStringOfValue(value))+"\");";
    }
    
    protected abstract String getStringOfValue(T val);
    
    @SuppressWarnings({ "unchecked", "boxing" })
    @Override
    public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
		// A null value clears both properties together, so data and metadata stay paired. Metadata
		// is always stored unindexed.
		@SuppressWarnings("rawtypes")
		ValueStruct v = (ValueStruct)value;
		if (v == null) {
			entity.setProperty(fieldName, null);
			entity.setUnindexedPropertyManually(fieldName+"|metadata", null);
		}
		else {
			entity.setProperty(fieldName, v.collection);
			entity.setUnindexedPropertyManually(fieldName+"|metadata", v.metadata);
		}
    }
    
    @SuppressWarnings("boxing")
    public void setValueOnEntity_2DCollection(CachedEntity entity, String fieldName, List<List<T>> values) {
    	List<T> collection = new ArrayList<T>();
    	List<Long> metadata = new ArrayList<Long>();
    	
    	for (int row=0; row<values.size(); row++) {
    		metadata.add((long)values.get(row).size());
    		for (int col=0; col<values.get(row).size(); col++) {
    			collection.add(values.get(row).get(col));
    		}
    	}
    	
    	entity.setProperty(fieldName, collection);
    	entity.setUnindexedPropertyManually(fieldName+"|metadata", metadata);
    }

    @SuppressWarnings({ "unchecked", "boxing" })
    @Override
    public Object getValueFromEntity(PropertyContainerEntityBase entity, String fieldName) {
    	// Returns null if either list is missing or empty, which makes renderDataFieldUI show no
    	// cells.
    	List<T> collection = (List<T>)entity.getProperty(fieldName);
    	List<Long> metadata = (List<Long>)entity.getProperty(fieldName+"|metadata");
    	if (collection == null || collection.isEmpty() || metadata == null || metadata.isEmpty()) {
    		return null;
    	}
    	else {
    		ValueStruct result = new ValueStruct();
    		result.collection = collection;
    		result.metadata = metadata;
    		return result;
    	}
    }
    
    @SuppressWarnings("hiding")
	public class ValueStruct {
    	public List<T> collection = null;
    	public List<Long> metadata = null;
    }

}
