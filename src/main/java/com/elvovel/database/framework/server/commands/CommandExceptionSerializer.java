/*
 * Converts CommandException to and from a three-element JSON array: the message, an array of cause
 * strings and the recoverable flag. initialize registers one instance with SerializerFactory for
 * the CommandException class. deserialize accepts either an already parsed JSONArray or a JSON
 * string. When the exception holds no cause info, the cause strings are built by walking the
 * exception and then each getCause in turn, one string per throwable.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;

import java.util.ArrayList;
import java.util.List;

public class CommandExceptionSerializer implements Serializer {
    /**
     * Read and set only inside the synchronized initialize, so concurrent callers register the
     * serializer at most once.
     */
    private static boolean initialized = false;
    
    public static synchronized void initialize() {
        if (initialized)
            return;
        
        Class<CommandException> c = CommandException.class;
        CommandExceptionSerializer serializer = new CommandExceptionSerializer();
        SerializerFactory.registerSerializer(c, serializer);
        initialized = true;
    }
    
    @Override
    public Object serialize(Object element) {
        if (element == null)
            return null;

        // Subclasses of CommandException pass this check and are written in the same array form.
        if (!(element instanceof CommandException))
            throw new IllegalArgumentException("Unable to serialize object " + element + " with class " + element.getClass());

        return serializeException((CommandException) element);
    }

    @Override
    public <T> T deserialize(Object element, Class<T> type) {
        if (element == null)
            return null;

        // Only the exact CommandException class is accepted, not subclasses.
        if (type != CommandException.class)
            throw new IllegalArgumentException("Unable to deserialize object " + element + " with class " + element.getClass() + " to class " + type);

        JSONArray serialized = getJSONArray(element);
        CommandException obj = new CommandException((String) serialized.get(0));
        JSONArray causeData = (JSONArray) serialized.get(1);
        // An array of only two elements leaves the recoverable flag at whatever the constructor
        // sets.
        if (serialized.size() > 2) {
            obj.setRecoverable((Boolean) serialized.get(2));
        }
        List<String> list = new ArrayList<>();
        for (Object value : causeData) {
            list.add((String) value);
        }
        obj.setCauseInfo(list);

        return (T) obj;
    }
    
    /**
     * Returns null for any element that is neither a JSONArray nor a string.
     */
    private JSONArray getJSONArray(Object element) {
        if (element instanceof JSONArray) {
            return (JSONArray) element;
        }
        else if (element instanceof String) {
            try {
                return (JSONArray) JSONParserFactory.getParser().parse((String) element);
            } catch (ParseException e) {
                throw new SerializationException(e);
            }
        }

        return null;
    }
    
    private JSONArray serializeException(CommandException exception) {
        JSONArray arr = new JSONArray();
        arr.add(exception.getMessage());
        // Passes the exception itself as the cause, so without cause info the list starts with the
        // exception's own trace rather than with its getCause.
        arr.add(serializeException(exception.getCauseInfo(), exception));
        arr.add(exception.isRecoverable());
        return arr;
    }
    
    private JSONArray serializeException(List<String> causeInfo, Throwable cause) {
        if (causeInfo != null)
            return new JSONArray(causeInfo);
        else {
            if (cause == null)
                return null;
            List<String> causeData = new ArrayList<>();
            serializeThrowable(causeData, cause);
            return new JSONArray(causeData);
        }
    }
    
    /**
     * Adds one entry per throwable, outermost first, and recurses until getCause returns null.
     * Example: a CommandException "x" caused by an IOException "y" gives two entries; the first
     * starts with "  CommandException: x" and a newline, followed by one "    at " line per stack
     * frame.
     */
    protected void serializeThrowable(List<String> causeData, Throwable throwable) {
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
        
        serializeThrowable(causeData, throwable.getCause());
    }
}
