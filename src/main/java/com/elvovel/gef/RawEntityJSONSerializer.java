package com.elvovel.gef;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.PropertyContainer;
import com.google.appengine.api.datastore.Text;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.BasicSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class serializes Entity objects into JSON and deserializes
 * Entity objects back from JSON.
 * 
 * There are two main methods - serializeEntity() and deserializeEntity() -
 * which you can use to serialize and deserialize entire entities.
 * 
 * However to aid in debugging and creative database-manipulation, you
 * can also choose to serialize more specific things like Key or a
 * property of an entity.
 * 
 * Here is a list of supported property values:
 * 
 * String
 * Integer
 * Long
 * Double
 * Float
 * Boolean
 * Text
 * Date
 * Collection
 * Key
 * EmbeddedEntity
 */
public class RawEntityJSONSerializer {

	/**
	 * Shared instance. The class holds no fields of its own, so one instance can serve every
	 * caller.
	 */
	public static RawEntityJSONSerializer INSTANCE = new RawEntityJSONSerializer();
	
	/**
	 * Private so that callers go through INSTANCE.
	 */
	private RawEntityJSONSerializer() {}
	
	/**
	 * Entity JSON format:
	 * {
	 *  key: (key object)
	 *  properties: [] //(array of serialized properties - one per entry of PropertyContainer.getProperties().entrySet()
	 *    List of Property objects...@see serializeProperty()
	 * }
	 * @param entity
	 * @return
	 */
	public JSONObject serializeEntity(Entity entity) {
		JSONObject json = new JSONObject();
		json.put("key", serializeKey(entity.getKey()));
		JSONArray properties = serializeProperties(entity);
		json.put("properties", properties);
		return json;
	}
	
	/**
	 * Entity JSON format:
	 * {
	 *  key: (key object)
	 *  properties: [] //(array of serialized properties - one per entry of PropertyContainer.getProperties().entrySet()
	 *    List of Property objects...@see serializeProperty()
	 * }
	 * @param entity
	 * @return
	 */
	public JSONObject serializeEmbeddedEntity(EmbeddedEntity entity) {
		JSONObject json = new JSONObject();
		// An embedded entity may have no key. serializeKey then writes "key": null, and
		// deserializeEmbeddedEntity skips setKey when it reads that back.
		json.put("key", serializeKey(entity.getKey()));
		JSONArray properties = serializeProperties(entity);
		json.put("properties", properties);
		return json;
	}

	/**
	 * This serializes the properties from a PropertyContainer into
	 * a JSON array.
	 * 
	 * The format of each property is this:
	 * {
	 *   "key":"testing",
	 *   "class":"String", [this is so we know the RIGHT type to put in on deserialization]
	 *   "value":"abc",
	 *   "unindexed": true
	 * }
	 * @param container
	 * @return
	 */
	private JSONArray serializeProperties(PropertyContainer container) {
		JSONArray properties = new JSONArray();
		// The array follows the iteration order of the container's property map. On
		// deserialization each property is set in turn, so if a key appears twice the later entry
		// overwrites the earlier one.
		for(Map.Entry<String, Object> entry:container.getProperties().entrySet()) {
			final JSONObject serialized = serializeProperty(container,entry.getKey(),entry.getValue());
			properties.add(serialized);
		}
		return properties;
	}
	
	/**
	 * Serializes information about a single property of the entity
	 * into a JSONObject.
	 * The format is as follows for non-collection properties:
	 * {
	 *   key: "testing",
	 *   unindexed: true,
	 *   "class":"String",
	 *   "value":"abc",
	 * }
	 * 
	 * For collections, it's this:
	 * {
	 *   key: "testing",
	 *   unindexed: true,
	 *   "class":"Collection",
	 *   "storedClass":"ArrayList",
	 *   "value":[
	 *   	{"class":"String","value":"abc"},
	 *   	{"class":"String","value":"def"},
	 *   ]
	 * }
	 * (This is how we distinguish between a collection and a single-value property.)
	 * 
	 * @param entity
	 * @param key
	 * @param value
	 * @return
	 */
	public JSONObject serializeProperty(PropertyContainer entity, String key, Object value) {
		JSONObject json = new JSONObject();
		json.put("key", key);
		if (entity.isUnindexedProperty(key)) {
			//Only store the unindexed property if the prop is actually unindexed.
			//We keep the JSON and serialized data small this way.
			json.put("unindexed",true);
		}
		serializePropertyValue(value, json);
		return json;
	}
	
	/**
	 * Adds the type and value of the property to the provided json object.
	 * @param value
	 * @param json
	 */
	@SuppressWarnings({ "rawtypes" })
	private void serializePropertyValue(Object value, JSONObject json) {
		// A null value writes no "class". deserializePropertyValue never reads "class" when
		// "value" is null, so the two sides agree.
		if (value!=null) {
			// Collections have to be caught here because serializeValue throws on them. Each
			// element is written as its own {class, value} object with no "key", and nested
			// collections recurse.
			if (value instanceof Collection) {
				json.put("class", Collection.class.getSimpleName());
				// Only the simple name is kept, for example "ArrayList". deserializeCollection
				// always builds an ArrayList.
				json.put("storedClass", value.getClass().getSimpleName());
				final JSONArray array = new JSONArray();
				for(Object obj:(Collection) value) {
					JSONObject objJSON = new JSONObject();
					serializePropertyValue(obj,objJSON);
					array.add(objJSON);
				}
				json.put("value", array);
			} else {
				// The simple name written here must match the names that deserializeValue tests,
				// such as "Long" or "Text".
				json.put("class", value.getClass().getSimpleName());
				Object serialized = serializeValue(value);
				json.put("value", serialized);
			}
		} else {
			json.put("value", null);
		}
	}

	/**
	 * Serializes the single value using the built-in type as the JSON.
	 * Collections are not handled here; see serializePropertyValue().
	 * @param value
	 * @return
	 */
	public Object serializeValue(Object value) {
		if (value == null) {
			return null;
		}
		else if (value.getClass() == Boolean.class) {
			return (Boolean) value;
		} else if (value.getClass() == String.class) {
			return (String) value;
		} else if (value.getClass() == Integer.class) {
			return (Integer) value;
		} else if (value.getClass() == Long.class) {
			return (Long) value;
		} else if (value.getClass() == Float.class) {
			// Float and Double both go through the long-bits encoding. deserializeValue expects
			// the result to be a String.
			return BasicSerializer.serializeDoubleLongBits((Number)value);
		} else if (value.getClass() == Double.class) {
			return BasicSerializer.serializeDoubleLongBits((Number)value);
		} else if (value.getClass() == Text.class) {
			return ((Text) value).getValue();
		} else if (value.getClass() == Date.class) {
			// A Date is stored as epoch milliseconds: new Date(0) gives 0, and new Date(0) is
			// rebuilt from it.
			return ((Date) value).getTime();
		} else if (value.getClass() == Key.class) {
			return serializeKey((Key) value);
		} else if (value.getClass() == EmbeddedEntity.class) {
			// Embedded entities recurse through serializeProperties, so they can nest to any
			// depth.
			return serializeEmbeddedEntity((EmbeddedEntity) value);
		} else {
			throw new IllegalArgumentException("Cannot serialize $value with class "+value.getClass());
		}
	}

	/**
	 * Matching is on simple names only, so the package of a class plays no part.
	 */
	private boolean isAnySameValueClass(String valueClass, Class... classes) {
		for(Class clazz:classes) {
			if (clazz.getSimpleName().equals(valueClass)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deserializes a value of any type into their original java representation.
	 * 
	 * @param valueClass - The specified type of the value. (Actually we could just not use that and determine it from the serialized obj)
	 * @param serialized - Serialized representation of the object.
	 * @return
	 */
	public Object deserializeValue(String valueClass, Object serialized) {
		// These types are returned as parsed, with no conversion.
		if (isAnySameValueClass(valueClass,Boolean.class,String.class,Integer.class,Long.class)) {
			return serialized;
		} else if (isAnySameValueClass(valueClass,Float.class,Double.class)) {
			// The value must be the String produced by serializeDoubleLongBits. Any other type
			// throws ClassCastException.
			return BasicSerializer.deserializeDoubleLongBits((String)serialized);
		} else if (Text.class.getSimpleName().equals(valueClass)) {
			return new Text((String)serialized);
		} else if (Date.class.getSimpleName().equals(valueClass)) {
			// Any Number is accepted, so a millisecond count parsed as Integer or Long both work.
			return new Date(((Number)serialized).longValue());
		} else if (Key.class.getSimpleName().equals(valueClass)) {
			return deserializeKey((JSONObject) serialized);
		} else if (EmbeddedEntity.class.getSimpleName().equals(valueClass)) {
			return deserializeEmbeddedEntity((JSONObject) serialized);
		} else if (Collection.class.getSimpleName().equals(valueClass)) {
			return deserializeCollection((JSONArray) serialized);
		} else {
			// An unknown class name ends up here, and so does a null valueClass, because no branch
			// matches it.
			throw new IllegalArgumentException("Cannot deserialize $serialized with class "+serialized.getClass() + " to " + valueClass);
		}
	}
	
	/**
	 * Each element must be a {class, value} object. A null element value comes back as null, and
	 * the result is always an ArrayList.
	 */
	public Object deserializeCollection(JSONArray array) {
		final List<Object> result = new ArrayList<Object>();
		for(Object obj:array) {
			final JSONObject json = (JSONObject) obj;
			final Object deserialized = deserializePropertyValue(json);
			result.add(deserialized);
		}
		return result;
	}

	//---------------
	// Key (De)serialization
	//---------------

	/**
	 * Key JSON format:
	 * {
	 *   "keyString":"asdf1234==",
	 *   "kind":"TestEntity",
	 *   "id":12345 or "name":"abcdef",
	 *   "parent":{} //any Key object can be a parent
	 * }
	 * 
	 * @param key
	 * @return
	 */
	public JSONObject serializeKey(Key key) {
		// A null key gives null, so keyless embedded entities serialize with "key": null.
		if (key==null) return null;
		JSONObject json = new JSONObject();
		// keyString is written out for complete keys only, and deserializeKey rebuilds the key
		// only from kind, name or id, and parent.
		if (key.isComplete()) {
			json.put("keyString", KeyFactory.keyToString(key));
		}
		json.put("kind", key.getKind());
		// At most one of name and id is written. A named key never carries "id", and an
		// incomplete key carries neither.
		if (key.getName()!=null) {
			json.put("name", key.getName());
		} else if (key.isComplete()) {
			json.put("id", key.getId());
		}
		if (key.getParent()!=null) {
			// Ancestors nest recursively, with the root key the innermost "parent".
			json.put("parent", serializeKey(key.getParent()));
		}
		return json;
	}

	//---------------
	// Entity (De)serialization
	//---------------

	public Entity deserializeEntity(JSONObject jsonObject) {
		// The key is rebuilt first because an Entity takes its key at construction.
		Key key = deserializeKey((JSONObject) jsonObject.get("key"));
		final Entity entity = new Entity(key);
		deserializeProperties(entity, (JSONArray) jsonObject.get("properties"));
		return entity;
	}
	
	public EmbeddedEntity deserializeEmbeddedEntity(JSONObject jsonObject) {
		final EmbeddedEntity entity = new EmbeddedEntity();
        // The key is optional here and is set only when one was serialized.
        Key key = deserializeKey((JSONObject) jsonObject.get("key"));
        if (key != null) {
        	entity.setKey(key);
        }
        deserializeProperties(entity, (JSONArray) jsonObject.get("properties"));
        return entity;
	}

	/**
	 * Deserializes all of the properties into the PropertyConatiner.
	 * @param container
	 * @param json
	 */
	private void deserializeProperties(PropertyContainer container, JSONArray json) {
		// A missing "properties" array is null, and iterating it throws NullPointerException.
		for(Object property:json) {
			deserializeProperty(container, (JSONObject) property);
		}
	}
	
	/**
	 * This method deserializes a single property into the provided PropertyContainer.
	 * The JSON format should be something like this:
	 * {
	 *   key: "testing",
	 *    unindexed: true,
	 *    "class":"String",
	 *    "value":"abc",
	 * }
	 * 
	 * @param container
	 * @param json
	 */
	private void deserializeProperty(PropertyContainer container, JSONObject json) {
		String key = (String) json.get("key");
		// An absent flag means the property is indexed. This matches serializeProperty, which
		// writes "unindexed" only when it is true.
		final boolean unindexed = Boolean.TRUE == json.get("unindexed");
		Object deserialized = deserializePropertyValue(json);
		setEntityProperty(container,key,unindexed,deserialized);
	}
	
	private Object deserializePropertyValue(JSONObject json) {
		final Object value = json.get("value");
		Object deserialized = null;
		// A JSON null yields a null property without looking at "class".
		if (value!=null) {
			String valueClass = (String) json.get("class");
			deserialized = deserializeValue(valueClass,value);
		}
		return deserialized;
	}

	private void setEntityProperty(PropertyContainer container, String key, boolean unindexed, Object value) {
		if (unindexed) {
			container.setUnindexedProperty(key, value);
		} else {
			container.setProperty(key, value);
		}
	}
	

	//---------------
	// Key (De)serialization
	//---------------

	public Key deserializeKey(JSONObject json) {
		if (json==null) return null;
		Key parent = null;
		JSONObject parentObj = (JSONObject) json.get("parent");
		if (parentObj!=null) {
			// The parent is restored first because the child key is created under it.
			parent = deserializeKey(parentObj);
		}
		String kind = (String) json.get("kind");
		String name = (String) json.get("name");
		Number id = (Number) json.get("id");
		
		// Name is checked before id, so when both are present the key becomes a named key.
		if (kind!=null && name!=null) {
			if (parent!=null) {
				return KeyFactory.createKey(parent, kind, name);
			} else {
				return KeyFactory.createKey(kind, name);
			}
		}
		else if (kind!=null && id!=null) {
			if (parent!=null) {
				return KeyFactory.createKey(parent, kind, id.longValue());
			} else {
				return KeyFactory.createKey(kind, id.longValue());
			}
		} else if (kind!=null) {
			// Neither "name" nor "id" is present, so the key was incomplete when serialized.
			return new Entity(kind, parent).getKey();
		} else {
			// This is reached when "kind" is missing.
			throw new IllegalArgumentException("Bad key "+json);
		}
	}
	
}
