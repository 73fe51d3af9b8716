package com.elvovel.json.shared.serialization;

/**
 * Carries a value whose class the reader does not know in advance. It is written as
 * [class name, serialized value], and the name picks the class to read the value back as.
 */
public class SerializationWrapper<T> {

	private final T value;

	public SerializationWrapper(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	SerializedDataList serialize() {
		if (value == null)
			return SerializerFactory.createSerializedDataList(null, null);
		Class<?> clazz = SerializerFactory.getSerializationClass(value);
		String name = SerializerFactory.getSimpleName(clazz);
		if (SerializerFactory.getCompatibleClassForName(name) != clazz)
			name = clazz.getName();
		return SerializerFactory.createSerializedDataList(name, value);
	}

	static SerializationWrapper<?> deserialize(SerializedDataList data) {
		String name = SerializerFactory.deserialize(data.get(0), String.class);
		if (name == null)
			return new SerializationWrapper<>(null);
		Class<?> clazz = SerializerFactory.getCompatibleClassForName(name);
		if (clazz == null)
			throw new SerializationException("Unknown class " + name + " in wrapped value " + data);
		return new SerializationWrapper<>(SerializerFactory.deserialize(data.get(1), clazz));
	}

	@Override
	public String toString() {
		return "SerializationWrapper[" + value + "]";
	}
}
