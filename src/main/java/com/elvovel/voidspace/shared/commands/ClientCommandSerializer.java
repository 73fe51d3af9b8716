/*
 * Converts the request wrapper, the response wrapper and ClientCommandException to and from
 * two-element JSON arrays, once initialize has registered one shared instance for those classes
 * with SerializerFactory. A request wrapper becomes [class, request], a response wrapper becomes
 * [response, exception], and an exception becomes [message, cause lines]. Nested values pass back
 * through SerializerFactory, so the serializers registered for them are used. When reading, the
 * input may be a JSONArray or a JSON string.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.ArrayList;
import java.util.List;

public class ClientCommandSerializer implements Serializer {

    private static boolean initialized = false;

    /**
     * Synchronised and guarded by the flag, so repeated or concurrent calls register the
     * serializer only once.
     */
    public static synchronized void initialize() {
        if (initialized)
            return;

        ClientCommandSerializer serializer = new ClientCommandSerializer();
        SerializerFactory.registerSerializer(ClientCommandRequestWrapper.class, serializer);
        SerializerFactory.registerSerializer(ClientCommandResponseWrapper.class, serializer);
        SerializerFactory.registerSerializer(ClientCommandException.class, serializer);
        initialized = true;
    }

    @Override
    public Object serialize(Object element) {
        // Handle null data
        if (element == null)
            return null;

        if (element instanceof ClientCommandRequestWrapper) {
            ClientCommandRequestWrapper obj = (ClientCommandRequestWrapper)element;
            JSONArray arr = new JSONArray();
            // The class is written before the request because deserialize needs it to know which
            // type to rebuild element 1 as.
            arr.add(SerializerFactory.serialize(obj.requestClass));
            arr.add(SerializerFactory.serialize(obj.request));
            return arr;
        }

        if (element instanceof ClientCommandResponseWrapper) {
            ClientCommandResponseWrapper obj = (ClientCommandResponseWrapper)element;
            JSONArray arr = new JSONArray();
            arr.add(SerializerFactory.serialize(obj.response));
            arr.add(SerializerFactory.serialize(obj.exception));
            return arr;
        }

        if (element instanceof ClientCommandException) {
            return serializeException((ClientCommandException)element);
        }

        throw new IllegalArgumentException("Unable to serialize object " + element + " with class " + element.getClass());
    }

    @Override
    public <T> T deserialize(Object element, Class<T> deserializationClass) {
        // Handle null data
        if (element == null)
            return null;

        if (deserializationClass == ClientCommandRequestWrapper.class) {
            JSONArray serialized = getJSONArray(element);
            ClientCommandRequestWrapper obj = new ClientCommandRequestWrapper();
            obj.requestClass = SerializerFactory.deserialize(serialized.get(0), Class.class);
            // A class that is not a ClientCommandRequest is rejected before any request is built
            // from the payload; a null class passes this check and goes on to SerializerFactory.
            if (obj.requestClass != null && !ClientCommandRequest.class.isAssignableFrom(obj.requestClass)) {
                throw new IllegalArgumentException("Class " + obj.requestClass + " is not a " + ClientCommandRequest.class.getName());
            }
            obj.request = (ClientCommandRequest) SerializerFactory.deserialize(serialized.get(1), obj.requestClass);
            return (T)obj;
        }

        if (deserializationClass == ClientCommandResponseWrapper.class) {
            JSONArray serialized = getJSONArray(element);
            ClientCommandResponseWrapper obj = new ClientCommandResponseWrapper();
            // The response slot is read as ClientCommandSimpleCommandResponse to match the field
            // type, whatever reply class produced it.
            obj.response = SerializerFactory.deserialize(serialized.get(0), ClientCommandSimpleCommandResponse.class);
            obj.exception = SerializerFactory.deserialize(serialized.get(1), ClientCommandException.class);
            return (T)obj;
        }

        if (deserializationClass == ClientCommandException.class) {
            JSONArray serialized = getJSONArray(element);
            ClientCommandException obj;
            // Input that is neither a JSONArray nor a String produces a placeholder exception
            // whose message quotes the raw input, rather than an error.
            if (serialized == null) {
                obj = new ClientCommandException("Error deserializing ClientCommandException " + element);
            } else {
                obj = new ClientCommandException((String)serialized.get(0));
                // Element 1 holds the cause lines, and each entry is cast to String before being
                // stored with setCauseInfo.
                JSONArray causeData = (JSONArray)serialized.get(1);
                List<String> list = new ArrayList<String>();
                for (Object value : causeData) {
                    list.add((String)value);
                }
                obj.setCauseInfo(list);
            }
            return (T)obj;
        }

        // Any other target class is refused; element is known to be non-null at this point.
        throw new IllegalArgumentException("Unable to deserialize object " + element + " with class " + element.getClass() + " to class " + deserializationClass);
    }

    /**
     * Strings are parsed with the shared JSON parser, and a ParseException is wrapped in
     * SerializationException; any other input type returns null.
     */
    private JSONArray getJSONArray(Object element) {
        if (element instanceof JSONArray)
            return (JSONArray)element;

        if (element instanceof String)
            try {
                return (JSONArray) JSONParserFactory.getParser().parse((String)element);
            } catch (ParseException e) { throw new SerializationException(e); }

        return null;
    }

    /**
     * The message comes first and the cause lines second. The exception itself is passed as the
     * starting throwable, so its own trace is included when no cause info is set.
     */
    private JSONArray serializeException(ClientCommandException exception) {
        JSONArray arr = new JSONArray();
        arr.add(exception.getMessage());
        arr.add(serializeException(exception.getCauseInfo(), exception));
        return arr;
    }

    /**
     * Stored cause info takes priority, so lines restored on deserialization through setCauseInfo
     * are written back unchanged. Otherwise the throwable chain is walked from the given
     * throwable.
     */
    private JSONArray serializeException(List<String> causeInfo, Throwable cause) {
        if (causeInfo != null)
            return new JSONArray(causeInfo);

        if (cause == null)
            return null;

        List<String> causeData = new ArrayList<String>();
        serializeThrowable(causeData, cause);
        return new JSONArray(causeData);
    }

    /**
     * Adds one string per throwable: an indented "SimpleName: message" line followed by one
     * indented "at" line for each stack frame.
     */
    @SuppressWarnings("WeakerAccess")
    protected void serializeThrowable(List<String> causeData, Throwable throwable) {
        // If we're finished processing the tree
        if (throwable == null)
            return;

        StringBuilder sb = new StringBuilder();
        sb.append("  ");
        sb.append(throwable.getClass().getSimpleName());
        sb.append(": ");
        sb.append(throwable.getMessage());
        sb.append("\n");

        for (StackTraceElement element : throwable.getStackTrace()) {
            sb.append("    at ");
            sb.append(element.toString());
            sb.append("\n");
        }

        causeData.add(sb.toString());

        // Recursion follows getCause, so the list runs from the outermost throwable to the
        // innermost and stops at the first null cause.
        serializeThrowable(causeData, throwable.getCause());
    }
}
