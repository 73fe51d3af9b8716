/*
 * Keeps a registry of Serializer objects keyed by class, and converts objects to JSON values and
 * back. serialize first tries a serializer registered for the object's exact class, then the
 * built-in types, then a serializer found on a superclass or interface, then plain maps,
 * collections and arrays. deserialize returns data that is already of the requested class;
 * otherwise it uses a serializer held under exactly that class, or falls back to
 * deserializeBuiltIn. Class names written into data go out through className and come back through
 * getCompatibleClassForName, and both depend on classesBySimpleName. Both registries are static,
 * concurrent maps shared by every caller.
 */
package com.elvovel.json.shared.serialization;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of serializers by class, and the entry point for turning objects into JSON values
 * and back. Built-in types are handled here: strings, numbers (JSON's Long and Double are turned
 * into the requested Integer, Float, ...), booleans, characters (as one-letter strings), enums (by
 * name), classes (by simple name, or qualified name when the simple name finds no class),
 * JSON values, SerializedDataList/Map, UPVector ([x, y]), SerializationWrapper, and the field
 * containers UPListImpl ([element class, [elements]]) and UPMapImpl ([key class, value class, {entries}]).
 */
public class SerializerFactory {

	/**
	 * Each constant is given both its text and its parsed container, so it never parses anything,
	 * and its toJSONString returns the given [] or {}.
	 */
	public static final SerializedDataList EMPTY_DATA_LIST = new SerializedDataList("[]", null, new JSONArray());
	public static final SerializedDataMap EMPTY_DATA_MAP = new SerializedDataMap("{}", null, new JSONObject());

	/**
	 * Keys are exact classes. findSerializer also adds entries here for subclasses it has
	 * resolved, so later lookups of those classes hit directly.
	 */
	private static final Map<Class<?>, Serializer> serializers = new ConcurrentHashMap<>();
	/** Registered and built-in classes by simple name. */
	private static final Map<String, Class<?>> classesBySimpleName = new ConcurrentHashMap<>();

	static {
		// Built-ins are listed by simple name so that className can write, for example, Integer
		// and read it back. Object is included because className writes a null class as Object.
		for (Class<?> builtIn : new Class<?>[]{String.class, Integer.class, Long.class, Float.class, Double.class,
				Short.class, Byte.class, Boolean.class, Object.class, JSONObject.class, JSONArray.class,
				SerializedDataList.class, SerializedDataMap.class, SerializationWrapper.class, UPVector.class}) {
			classesBySimpleName.put(builtIn.getSimpleName(), builtIn);
		}
	}

	/**
	 * A later class with the same simple name replaces the earlier one in classesBySimpleName.
	 * From then on, className writes the earlier class under its qualified name.
	 */
	public static void registerSerializer(Class<?> clazz, Serializer serializer) {
		serializers.put(clazz, serializer);
		classesBySimpleName.put(getSimpleName(clazz), clazz);
	}

	public static String getSimpleName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	public static String getSimpleClassName(Object object) {
		return getSimpleName(object.getClass());
	}

	/**
	 * A registered or built-in class by simple name; a fully qualified name is loaded directly.
	 * Null when nothing matches.
	 */
	public static Class<?> getCompatibleClassForName(String name) {
		// The simple-name table is checked first. Only a name containing a dot after its first
		// character is tried with Class.forName. For example, UPVector comes from the table, a
		// qualified name loads its class, and an unknown simple name gives null.
		Class<?> clazz = classesBySimpleName.get(name);
		if (clazz == null && name.indexOf('.') > 0) {
			try {
				clazz = Class.forName(name);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return clazz;
	}

	public static Class<?> getCompatibleClassForSimpleName(String simpleName) {
		return classesBySimpleName.get(simpleName);
	}

	/**
	 * The serializer for a class: its own, else the nearest superclass's or interface's.
	 */
	private static Serializer findSerializer(Class<?> clazz) {
		// Walks up the superclass chain, checking at each level the class's own entry and then its
		// interfaces, and the first hit wins. Example: Circle extends Base, and Base implements
		// Shape, which has a serializer. Circle has no entry, so the Shape serializer is found
		// through Base and is then cached under Circle.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			Serializer serializer = serializers.get(c);
			if (serializer == null)
				serializer = findInterfaceSerializer(c);
			if (serializer != null) {
				if (c != clazz)
					serializers.put(clazz, serializer);
				return serializer;
			}
		}
		return null;
	}

	private static Serializer findInterfaceSerializer(Class<?> clazz) {
		// Searches depth-first in declaration order, so an interface's superinterfaces are
		// searched before the next declared interface.
		for (Class<?> i : clazz.getInterfaces()) {
			Serializer serializer = serializers.get(i);
			if (serializer == null)
				serializer = findInterfaceSerializer(i);
			if (serializer != null)
				return serializer;
		}
		return null;
	}

	/**
	 * The class a value is written as: the declaring class of an enum constant, the nearest
	 * registered class of an anonymous subclass, otherwise its own class.
	 */
	static Class<?> getSerializationClass(Object value) {
		// An enum constant with a body is an anonymous subclass, so getDeclaringClass is what
		// yields the enum type. Other anonymous classes are walked up until a registered or named
		// class is reached.
		if (value instanceof Enum)
			return ((Enum<?>) value).getDeclaringClass();
		Class<?> clazz = value.getClass();
		while (clazz.isAnonymousClass() && !serializers.containsKey(clazz))
			clazz = clazz.getSuperclass();
		return clazz;
	}

	/**
	 * Because the exact-class lookup comes first, a serializer registered for String or Long
	 * overrides the pass-through below. A serializer registered on a supertype such as Number is
	 * never reached by built-in types, because their branches come before findSerializer.
	 */
	public static Object serialize(Object object) {
		if (object == null)
			return null;
		Serializer own = serializers.get(object.getClass());
		if (own != null)
			return own.serialize(object);
		// These values are already JSON-ready and are returned by reference, not copied.
		if (object instanceof String || object instanceof Number || object instanceof Boolean
				|| object instanceof JSONObject || object instanceof JSONArray
				|| object instanceof SerializedDataList || object instanceof SerializedDataMap)
			return object;
		if (object instanceof Character)
			return object.toString();
		if (object instanceof Enum)
			return ((Enum<?>) object).name();
		if (object instanceof Class)
			return className((Class<?>) object);
		// Written as [x, y]; deserializeBuiltIn reads both elements back as Float.
		if (object instanceof UPVector) {
			JSONArray xy = new JSONArray();
			xy.add(((UPVector) object).x);
			xy.add(((UPVector) object).y);
			return xy;
		}
		if (object instanceof SerializationWrapper)
			return ((SerializationWrapper<?>) object).serialize();
		// Field lists and maps carry their element classes, which their readers ask for.
		if (object instanceof UPListImpl) {
			UPListImpl<?> list = (UPListImpl<?>) object;
			// Written as [element class name, [elements]], with each element serialized now. For
			// example, a list of Integer 1 and 2 becomes ["Integer",[1,2]].
			return createSerializedDataList(className(list.getElementClass()), createSerializedDataList(list.toArray()));
		}
		if (object instanceof UPMapImpl) {
			UPMapImpl<?, ?> map = (UPMapImpl<?, ?>) object;
			// Written as [key class name, value class name, {entries}]. The entries map keeps the
			// map by reference and is serialized only when it is read or written.
			return createSerializedDataList(className(map.getKeyClass()), className(map.getValueClass()), createSerializedDataMap(map));
		}
		Serializer serializer = findSerializer(object.getClass());
		if (serializer != null)
			return serializer.serialize(object);
		// Reached only when no serializer was found for the class or its supertypes. Map entries
		// are serialized later, while collection and array elements are serialized now.
		if (object instanceof Map)
			return createSerializedDataMap((Map<?, ?>) object);
		if (object instanceof Collection)
			return createSerializedDataList(((Collection<?>) object).toArray());
		if (object instanceof Object[])
			return createSerializedDataList((Object[]) object);
		throw new SerializationException("Unable to serialize object " + object + " with class " + object.getClass());
	}

	/**
	 * A list of the given values, each serialized.
	 */
	public static SerializedDataList createSerializedDataList(Object... data) {
		// Each element is serialized here, so anything that cannot be serialized throws
		// SerializationException before the list is built.
		Object[] serialized = new Object[data.length];
		for (int i = 0; i < data.length; i++) {
			serialized[i] = serialize(data[i]);
		}
		return new SerializedDataList(null, serialized, null);
	}

	/**
	 * A map of the given entries, keys and values serialized when it is read or written; the map
	 * keeps the entries by reference (see SerializedDataMap.getDeserializedData).
	 */
	public static <K, V> SerializedDataMap<K, V> createSerializedDataMap(Map<K, V> map) {
		// The map is not copied, so later puts into it appear in the serialized output.
		return new SerializedDataMap<>(map);
	}

	/**
	 * The text is parsed as a list, and then element i is read as classes[i]. Malformed text
	 * raises SerializationException.
	 */
	public static Object[] deserializeList(String json, Class... classes) {
		return deserialize(json, SerializedDataList.class).deserializeData(classes);
	}

	public static <T> T[] deserializeConsistentList(String json, Class<T> clazz) {
		return deserialize(json, SerializedDataList.class).deserializeConsistentData(clazz);
	}

	public static <K, V> Map<K, V> deserializeMap(String json, Class<K> keyClass, Class<V> valueClass) {
		return deserialize(json, SerializedDataMap.class).deserializeDataChecked(keyClass, valueClass);
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(Object data, Class<T> clazz) {
		// A null class is rejected even when the data is null.
		if (clazz == null)
			throw new SerializationException("Type cannot be null");
		if (data == null)
			return null;
		// Already deserialized (e.g. a field default or a construct's value): registered
		// serializers read only JSON.
		if (clazz.isInstance(data))
			return (T) data;
		// Only a serializer held under exactly clazz is used: one registered for it, or one cached
		// for it by findSerializer.
		Serializer serializer = serializers.get(clazz);
		if (serializer != null)
			return serializer.deserialize(data, clazz);
		return (T) deserializeBuiltIn(data, clazz);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object deserializeBuiltIn(Object data, Class<?> clazz) {
		// Asking for Object returns the JSON value unconverted.
		if (clazz == Object.class)
			return data;
		if (clazz == String.class) {
			// Numbers and booleans are accepted as text, so Long 5 gives "5". Arrays and objects
			// are rejected.
			if (data instanceof String || data instanceof Number || data instanceof Boolean)
				return data.toString();
			throw new SerializationException("Unable to parse " + data + " as String");
		}
		// toNumber parses strings as Double and then narrows. For example, "3.9" read as Integer
		// gives 3, and 300 read as Byte wraps to 44.
		if (clazz == Integer.class || clazz == int.class)
			return toNumber(data, clazz).intValue();
		// Strings use Long.valueOf so that large values keep every digit. Going through Double
		// would turn 9007199254740993 into 9007199254740992.
		if (clazz == Long.class || clazz == long.class)
			return data instanceof String ? Long.valueOf((String) data) : toNumber(data, clazz).longValue();
		if (clazz == Float.class || clazz == float.class)
			return toNumber(data, clazz).floatValue();
		if (clazz == Double.class || clazz == double.class)
			return toNumber(data, clazz).doubleValue();
		if (clazz == Short.class || clazz == short.class)
			return toNumber(data, clazz).shortValue();
		if (clazz == Byte.class || clazz == byte.class)
			return toNumber(data, clazz).byteValue();
		// The text must be exactly one character, so Long 7 gives '7' but "ab" fails.
		if (clazz == Character.class || clazz == char.class) {
			String text = String.valueOf(data);
			if (text.length() == 1)
				return text.charAt(0);
			throw new SerializationException("Unable to parse " + data + " as Character");
		}
		if (clazz == Boolean.class || clazz == boolean.class) {
			if (data instanceof Boolean)
				return data;
			// Boolean.valueOf gives false for any text other than a case-insensitive "true";
			// numbers are rejected.
			if (data instanceof String)
				return Boolean.valueOf((String) data);
			throw new SerializationException("Unable to parse " + data + " as Boolean");
		}
		// Text is parsed now by checkParsed, so malformed text fails here rather than at first
		// use.
		if (clazz == SerializedDataList.class) {
			if (data instanceof SerializedDataList)
				return data;
			if (data instanceof JSONArray)
				return new SerializedDataList(null, null, (JSONArray) data);
			if (data instanceof String)
				return new SerializedDataList((String) data, null, null).checkParsed();
			throw new SerializationException("Unable to parse " + data + " as SerializedDataList");
		}
		if (clazz == SerializedDataMap.class) {
			if (data instanceof SerializedDataMap)
				return data;
			if (data instanceof JSONObject)
				return new SerializedDataMap(null, null, (JSONObject) data);
			if (data instanceof String)
				return new SerializedDataMap((String) data, null, null).checkParsed();
			throw new SerializationException("Unable to parse " + data + " as SerializedDataMap");
		}
		// From a SerializedDataMap this returns its serialized object. From text it parses the
		// text; any other value fails in parseIfString.
		if (clazz == JSONObject.class) {
			if (data instanceof SerializedDataMap)
				return ((SerializedDataMap) data).getSerializedJsonObject();
			return parseIfString(data, JSONObject.class);
		}
		if (clazz == JSONArray.class) {
			if (data instanceof SerializedDataList)
				return ((SerializedDataList) data).getJSONArray();
			return parseIfString(data, JSONArray.class);
		}
		if (clazz == UPVector.class) {
			if (data instanceof UPVector)
				return data;
			// Accepts a list or its text in the form [x, y], as written by serialize.
			SerializedDataList xy = (SerializedDataList) deserializeBuiltIn(data, SerializedDataList.class);
			return new UPVector(deserialize(xy.get(0), Float.class), deserialize(xy.get(1), Float.class));
		}
		if (clazz == SerializationWrapper.class) {
			if (data instanceof SerializationWrapper)
				return data;
			return SerializationWrapper.deserialize((SerializedDataList) deserializeBuiltIn(data, SerializedDataList.class));
		}
		if (clazz == UPListImpl.class) {
			if (data instanceof UPListImpl)
				return data;
			// The first element names the element class and must resolve, or classForName throws.
			// The second element holds the elements, and every one of them is read as that class.
			SerializedDataList typed = (SerializedDataList) deserializeBuiltIn(data, SerializedDataList.class);
			Class elementClass = classForName(typed.get(0));
			SerializedDataList elements = (SerializedDataList) deserializeBuiltIn(typed.get(1), SerializedDataList.class);
			return new UPListImpl<>(Arrays.asList(elements.deserializeConsistentData(elementClass)), elementClass);
		}
		if (clazz == UPMapImpl.class) {
			if (data instanceof UPMapImpl)
				return data;
			// The first two elements name the key and value classes. The third holds the entries,
			// whose keys are read back from their key strings as the key class.
			SerializedDataList typed = (SerializedDataList) deserializeBuiltIn(data, SerializedDataList.class);
			Class keyClass = classForName(typed.get(0));
			Class valueClass = classForName(typed.get(1));
			SerializedDataMap entries = (SerializedDataMap) deserializeBuiltIn(typed.get(2), SerializedDataMap.class);
			return new UPMapImpl<>(entries.deserializeData(keyClass, valueClass), keyClass, valueClass);
		}
		if (clazz.isEnum()) {
			if (clazz.isInstance(data))
				return data;
			// Reads the constant by its name; an unknown name makes Enum.valueOf throw
			// IllegalArgumentException.
			return Enum.valueOf((Class<? extends Enum>) clazz, String.valueOf(data));
		}
		if (clazz == Class.class) {
			if (data instanceof Class)
				return data;
			// An unknown name gives null here, unlike classForName, which throws.
			return getCompatibleClassForName(String.valueOf(data));
		}
		if (clazz.isInstance(data) && !(data instanceof String) && !(data instanceof JSONArray) && !(data instanceof JSONObject))
			return data;
		// Any other class without a registered serializer is rejected.
		throw new SerializationException("Unrecognized class for deserialization: " + clazz.getName());
	}

	/**
	 * The simple name when it finds the class again, else the qualified name.
	 */
	private static String className(Class<?> clazz) {
		// A null class is written as Object's simple name.
		if (clazz == null)
			clazz = Object.class;
		// Example: Integer is written as "Integer". An unregistered class does not find itself by
		// simple name, so it is written with getName, which getCompatibleClassForName can later
		// load through Class.forName.
		return getCompatibleClassForSimpleName(getSimpleName(clazz)) == clazz ? getSimpleName(clazz) : clazz.getName();
	}

	/**
	 * Unlike getCompatibleClassForName, this throws for an unknown name, so a bad class name in
	 * list or map data fails straight away.
	 */
	private static Class<?> classForName(Object name) {
		Class<?> clazz = getCompatibleClassForName(String.valueOf(name));
		if (clazz == null)
			throw new SerializationException("Unknown class " + name);
		return clazz;
	}

	/**
	 * Numbers are returned as they are. Text goes through Double.valueOf, so "1e3" is accepted,
	 * and non-numeric text throws SerializationException with the parse error as its cause.
	 */
	private static Number toNumber(Object data, Class<?> clazz) {
		if (data instanceof Number)
			return (Number) data;
		if (data instanceof String) {
			try {
				return Double.valueOf((String) data);
			} catch (NumberFormatException e) {
				throw new SerializationException("Unable to parse " + data + " as " + clazz.getSimpleName(), e);
			}
		}
		throw new SerializationException("Unable to parse " + data + " as " + clazz.getSimpleName());
	}

	/**
	 * Text is parsed first, and the result, or the given value, must be an instance of clazz. For
	 * example, "[1]" asked for as JSONObject fails.
	 */
	private static Object parseIfString(Object data, Class<?> clazz) {
		Object parsed = data;
		if (data instanceof String) {
			try {
				parsed = JSONParserFactory.getParser().parse((String) data);
			} catch (ParseException e) {
				throw new SerializationException("Error parsing " + data, e);
			}
		}
		if (!clazz.isInstance(parsed))
			throw new SerializationException("Unable to parse " + data + " as " + clazz.getSimpleName());
		return parsed;
	}
}
