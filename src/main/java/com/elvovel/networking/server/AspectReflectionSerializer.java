/*
 * Turns the aspect metadata registered with AspectReflectionManager into a JSON array with one
 * JSONObject per aspect, in the manager's order. Each public entry point picks a per-aspect
 * writer, partial or full, and hands it to serialize, which walks the aspects. The partial writer
 * emits name, description, editor config, requirements, fields, own event types and links. The
 * full writer runs the partial one and then adds canonical names and caches. An Interceptor is
 * called as each field, link and aspect object is completed, so callers can add or change keys.
 * Enum constant names are cached per class in a map shared by all callers.
 */
package com.elvovel.networking.server;

import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.EventTypeMetaData;
import com.elvovel.networking.framework.reflection.MetaClassCache;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.reflection.MetaClassLinkField;
import com.elvovel.networking.framework.reflection.MetaClassListField;
import com.elvovel.networking.framework.reflection.MetaClassMapField;
import com.elvovel.networking.framework.reflection.MetaClassSimpleField;
import com.elvovel.networking.framework.types.ChildLink;
import com.elvovel.networking.framework.types.DirectLink;
import com.elvovel.networking.framework.types.MultiLink;
import com.elvovel.networking.framework.types.ParentLink;
import com.elvovel.networking.framework.types.SingleLink;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AspectReflectionSerializer {
	
	/**
	 * Single shared instance; the constructor is private, so the enum-value cache below is shared
	 * by every caller.
	 */
	public static final AspectReflectionSerializer INSTANCE = new AspectReflectionSerializer();
	
	/**
	 * Interceptor whose hooks do nothing, used by the no-argument overloads.
	 */
	private static final Interceptor NOOP_INTERCEPTOR = new InterceptorAdapter();
	
	/**
	 * Enum constant names keyed by enum class, filled lazily by getEnumValues while holding the
	 * map's own lock. The same JSONArray object is placed into every field that uses that enum, so
	 * changing it alters all later output.
	 */
	private final Map<Class, JSONArray> cachedEnumValues = new LinkedHashMap<Class, JSONArray>();
	
	private AspectReflectionSerializer() {
	}
	
	public JSONArray serializeAspectMetaData() {
		return serializeAspectMetaData(NOOP_INTERCEPTOR);
	}
	
	public JSONArray serializeAspectMetaData(final Interceptor interceptor) {
		return serialize((json, aspect) -> doSerializePart(json, aspect, interceptor));
	}
	
	public JSONArray serializeAspectMetaDataFull() {
		return serializeAspectMetaDataFull(NOOP_INTERCEPTOR);
	}
	
	public JSONArray serializeAspectMetaDataFull(final Interceptor interceptor) {
		return serialize((json, aspect) -> doSerializeFull(json, aspect, interceptor));
	}
	
	/**
	 * Gives the callable a fresh empty JSONObject per aspect and appends it after filling; with no
	 * registered aspects the result is an empty array.
	 */
	private JSONArray serialize(final Callable2Args<JSONObject, AspectMetaClass> callable) {
		final JSONArray aspectsJson = new JSONArray();
		for (final AspectMetaClass<?> aspect : AspectReflectionManager.INSTANCE.getAspectMetaClasses()) {
			final JSONObject aspectJson = new JSONObject();
			callable.call(aspectJson, aspect);
			aspectsJson.add(aspectJson);
		}
		return aspectsJson;
	}
	
	private void doSerializePart(final JSONObject aspectJson, final AspectMetaClass<?> aspect, final Interceptor interceptor) {
		aspectJson.put("name", aspect.aspectClass.getSimpleName());
		aspectJson.put("description", aspect.getDescription());
		aspectJson.put("editorConfig", toJson(aspect.getEditorConfig()));
		// Requirement names are cut to the part after the last dot, e.g. "a.b.Health" becomes
		// "Health".
		aspectJson.put("aspectRequirements", serializeToArray(aspect.getAspectRequirementNames(), this::serializeAspectRequirement));
		aspectJson.put("abstract", aspect.isAbstract());
		aspectJson.put("additionalCodes", new JSONArray(aspect.getAdditionalCodes()));
		
		final JSONArray fieldsArray = serializeToArray(aspect.getFields(), (field, array) -> serializeField(aspect, field, array, interceptor));
		aspectJson.put("fields", fieldsArray);
		
		final JSONArray ownEventTypesArray = serializeToArray(aspect.getOwnEventTypes(), (eventType, array) -> serializeEventType(aspect, eventType, array, interceptor));
		aspectJson.put("ownEventTypes", ownEventTypesArray);
		
		final JSONArray linksArray = serializeToArray(aspect.getLinks(), (link, array) -> serializeLink(aspect, link, array, interceptor));
		aspectJson.put("links", linksArray);
		
		// superClassName is present only for aspects with a superclass, so consumers must treat
		// the key as optional.
		if (aspect.getSuperClass() != null)
			aspectJson.put("superClassName", aspect.getSuperClass().aspectClass.getSimpleName());
		
		// The aspect hook runs last, after all fields, event types and links are in, so it sees
		// the finished object.
		interceptor.interceptAspect(aspectJson, aspect);
	}
	
	private <T> void serializeAspectRequirement(final String aspectRequirement, final JSONArray array) {
		final String simpleAspectName;
		// For a name without a dot lastIndexOf gives -1 and the whole string is kept.
		final int lastIndexOfDot = aspectRequirement.lastIndexOf(".");
		if (lastIndexOfDot == -1)
			simpleAspectName = aspectRequirement;
		else
			simpleAspectName = aspectRequirement.substring(lastIndexOfDot + 1);
		array.add(simpleAspectName);
	}
	
	private void serializeEventType(final AspectMetaClass<?> aspect, final EventTypeMetaData eventType, final JSONArray array, final Interceptor interceptor) {
		// Appends one name string per event type, in list order.
		array.add(eventType.eventType.getName());
	}
	
	private void doSerializeFull(final JSONObject aspectJson, final AspectMetaClass<?> aspect, final Interceptor interceptor) {
		// The inner adapter forwards the field and link hooks but leaves interceptAspect empty, so
		// the caller's aspect hook runs once, at the end, after canonical names and caches have
		// been added.
		doSerializePart(aspectJson, aspect, new InterceptorAdapter() {
			@Override
			public void interceptField(final JSONObject fieldJson, final AspectMetaClass<?> fieldAspect, final MetaClassField<?, ?> field) {
				interceptor.interceptField(fieldJson, fieldAspect, field);
			}
			
			@Override
			public void interceptLink(final JSONObject linkJson, final AspectMetaClass<?> linkAspect, final MetaClassLink<?> link) {
				interceptor.interceptLink(linkJson, linkAspect, link);
			}
		});
		
		// The full form adds the canonical name next to the simple one, e.g. "Outer.Inner" with
		// its package instead of just "Inner".
		aspectJson.put("canonicalName", aspect.aspectClass.getCanonicalName());
		if (aspect.getSuperClass() != null)
			aspectJson.put("superClassCanonicalName", aspect.getSuperClass().aspectClass.getCanonicalName());
		
		final JSONArray ownCachesArray = serializeToArray(aspect.getOwnCaches(), this::serializeCache);
		aspectJson.put("ownCaches", ownCachesArray);
		interceptor.interceptAspect(aspectJson, aspect);
	}
	
	/**
	 * The callback receives each element and the shared array and decides what to append; list
	 * order is kept.
	 */
	private <T> JSONArray serializeToArray(final List<T> list, final Callable2Args<T, JSONArray> callback) {
		final JSONArray array = new JSONArray();
		for (final T element : list) {
			callback.call(element, array);
		}
		return array;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void serializeField(final AspectMetaClass<?> aspect, final MetaClassField<?, ?> field, final JSONArray fieldsArray, final Interceptor interceptor) {
		final JSONObject fieldJson = new JSONObject();
		fieldJson.put("name", field.getName());
		fieldJson.put("description", field.getDescription());
		fieldJson.put("editorConfig", toJson(field.getEditorConfig()));
		fieldJson.put("fieldClass", field.getFieldClass().getSimpleName());
		
		// The JSON "type" comes from the runtime subclass of the field metadata. Any other
		// subclass aborts the whole serialization with IllegalStateException, so a new field kind
		// needs its own branch here.
		if (field instanceof MetaClassSimpleField) {
			fieldJson.put("type", "simple");
			
			final Class elementClass = ((MetaClassSimpleField) field).elementClass;
			fieldJson.put("elementClass", elementClass.getSimpleName());
			// Enum element classes also get their constant names, taken from the cache.
			if (elementClass.isEnum()) {
				fieldJson.put("enum", true);
				final JSONArray enumValues = getEnumValues(elementClass);
				fieldJson.put("enumValues", enumValues);
			} else {
				fieldJson.put("enum", false);
			}
		} else if (field instanceof MetaClassListField) {
			fieldJson.put("type", "list");
			fieldJson.put("listElementClass", ((MetaClassListField) field).listElementClass.getSimpleName());
		} else if (field instanceof MetaClassMapField) {
			fieldJson.put("type", "map");
			fieldJson.put("mapKeyClass", ((MetaClassMapField) field).keyElementClass.getSimpleName());
			fieldJson.put("mapValueClass", ((MetaClassMapField) field).valueElementClass.getSimpleName());
		} else if (field instanceof MetaClassLinkField) {
			fieldJson.put("type", "link");
		} else {
			// The field is not appended when this throws, and no further aspects are serialized.
			throw new IllegalStateException("Unknown Field class: " + field.getClass());
		}
		
		interceptor.interceptField(fieldJson, aspect, field);
		fieldsArray.add(fieldJson);
	}
	
	private JSONArray getEnumValues(final Class elementClass) {
		// Holding the lock makes the check and put one step, so two threads never store different
		// arrays for the same class.
		synchronized (cachedEnumValues) {
			JSONArray enumValues = cachedEnumValues.get(elementClass);
			if (enumValues == null) {
				enumValues = extractEnumValues(elementClass);
				cachedEnumValues.put(elementClass, enumValues);
			}
			return enumValues;
		}
	}
	
	/**
	 * Reads the constant names by calling name() reflectively on each constant from
	 * getEnumConstants, in declaration order. It is public and static so it can be used without
	 * the cache. A class without a public name() method is rejected with IllegalArgumentException.
	 */
	public static JSONArray extractEnumValues(final Class elementClass) {
		final JSONArray enumValues = new JSONArray();
		
		final Method nameMethod;
		try {
			nameMethod = elementClass.getMethod("name");
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Bad enum-class: " + elementClass, e);
		}
		
		for (final Object enumObj : elementClass.getEnumConstants()) {
			final String name;
			try {
				name = (String) nameMethod.invoke(enumObj);
			} catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
				throw new IllegalArgumentException("Unable to call name() enum object " + enumObj + " with class " + elementClass, e);
			}
			enumValues.add(name);
		}
		
		return enumValues;
	}
	
	private void serializeLink(final AspectMetaClass<?> aspect, final MetaClassLink<?> link, final JSONArray linksArray, final Interceptor interceptor) {
		final JSONObject linkJson = new JSONObject();
		linkJson.put("name", link.getName());
		linkJson.put("description", link.getDescription());
		linkJson.put("editorConfig", toJson(link.getEditorConfig()));
		
		// The link kind is found by assignability of linkClass, checking child, then direct, then
		// parent; the first match wins.
		if (ChildLink.class.isAssignableFrom(link.linkClass)) {
			linkJson.put("type", "child");
		} else if (DirectLink.class.isAssignableFrom(link.linkClass)) {
			linkJson.put("type", "direct");
		} else if (ParentLink.class.isAssignableFrom(link.linkClass)) {
			linkJson.put("type", "parent");
		} else {
			throw new IllegalStateException("Unknown Link class: " + link.linkClass);
		}
		
		// Anything neither single nor multi is treated as a map link and must have mapKeyType set,
		// because its simple name is read.
		if (SingleLink.class.isAssignableFrom(link.linkClass)) {
			linkJson.put("connections", "single");
		} else if (MultiLink.class.isAssignableFrom(link.linkClass)) {
			linkJson.put("connections", "multi");
		} else { // map
			linkJson.put("connections", "map");
			linkJson.put("keyType", link.mapKeyType.getSimpleName());
		}
		
		linkJson.put("linkClass", link.linkClass.getSimpleName());
		linkJson.put("target", link.linkTargetExpression);
		
		interceptor.interceptLink(linkJson, aspect, link);
		linksArray.add(linkJson);
	}
	
	/**
	 * A null editor config becomes an empty object, so "editorConfig" is always a JSON object.
	 */
	private JSONObject toJson(final Map<String, String> map) {
		if (map == null) {
			return new JSONObject();
		}
		return new JSONObject(map);
	}
	
	/**
	 * Caches appear only in the full output.
	 */
	private void serializeCache(final MetaClassCache cache, final JSONArray array) {
		final JSONObject cacheObject = new JSONObject();
		cacheObject.put("name", cache.getName());
		cacheObject.put("description", cache.getDescription());
		cacheObject.put("cacheClass", cache.getCacheClass().getSimpleName());
		cacheObject.put("elementClassString", cache.getElementClassString());
		array.add(cacheObject);
	}
	
	/**
	 * The hooks receive the JSON object just built together with its metadata. Field and link
	 * hooks run before the object is added to its array.
	 */
	public interface Interceptor {
		
		void interceptAspect(JSONObject aspectJson, AspectMetaClass<?> aspect);
		
		void interceptField(JSONObject fieldJson, AspectMetaClass<?> aspect, MetaClassField<?, ?> field);
		
		void interceptLink(JSONObject linkJson, AspectMetaClass<?> aspect, MetaClassLink<?> link);
		
	}
	
	/**
	 * Empty hooks, so a subclass overrides only the ones it needs, as doSerializeFull does.
	 */
	public static class InterceptorAdapter implements Interceptor {
		
		@Override
		public void interceptAspect(final JSONObject aspectJson, final AspectMetaClass<?> aspect) {
		}
		
		@Override
		public void interceptField(final JSONObject fieldJson, final AspectMetaClass<?> aspect, final MetaClassField<?, ?> field) {
		}
		
		@Override
		public void interceptLink(final JSONObject linkJson, final AspectMetaClass<?> aspect, final MetaClassLink<?> link) {
		}
	}
}
