/*
 * Turns calls at fixed levels into entries for the factory's current processor. The plain message
 * methods fall into log, which hands the text over unchanged. The format-and-arguments methods
 * fall into logFormatted, which checks the level first, fills the placeholders through format and
 * may pull a trailing Throwable out of the arguments. The logger keeps no processor of its own, so
 * each entry reaches whichever processor the factory holds at that moment.
 */
package com.elvovel.common.shared.log;

import java.util.Arrays;

/**
 * A named logger with SLF4J-style methods: each "{}" in a format is replaced by the next
 * argument, and a Throwable left over after the last placeholder is logged as the entry's
 * throwable. Entries go to the processor of the {@link LoggerFactory} that made the logger.
 */
public class Logger {

    /**
     * Sent with every entry, and the processor's configuration uses it to find the minimum level
     * that applies.
     */
    private final String name;
    /**
     * Asked for the processor on each entry, so a processor installed later with setProcessor also
     * serves this logger.
     */
    private final LoggerFactory factory;

    Logger(String name, LoggerFactory factory) {
        this.name = name;
        this.factory = factory;
    }

    /**
     * The factory keys loggers by Class.getName(), so this returns the same instance as getLogger
     * with that name.
     */
    public static Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getInstance().getLogger(clazz);
    }

    public static Logger getLogger(String name) {
        return LoggerFactory.getInstance().getLogger(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Lets callers skip building costly arguments; the format-and-arguments methods already make
     * this check themselves before formatting.
     */
    public boolean isEnabled(LogLevel level, Marker marker) {
        return factory.getProcessor().isEnabled(name, level, marker);
    }

    public boolean isTraceEnabled() {
        return isEnabled(LogLevel.TRACE, null);
    }

    public boolean isTraceEnabled(Marker marker) {
        return isEnabled(LogLevel.TRACE, marker);
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG, null);
    }

    public boolean isDebugEnabled(Marker marker) {
        return isEnabled(LogLevel.DEBUG, marker);
    }

    public void trace(String message) {
        log(LogLevel.TRACE, null, message, null);
    }

    /**
     * Java picks this over the varargs overload when the only argument is a Throwable, so the
     * message is logged as given with the throwable attached and no placeholders filled.
     */
    public void trace(String message, Throwable throwable) {
        log(LogLevel.TRACE, null, message, throwable);
    }

    /**
     * A Throwable among the arguments is split off only when it is last and no placeholder
     * consumed it; see logFormatted.
     */
    public void trace(String format, Object... args) {
        logFormatted(LogLevel.TRACE, null, format, args);
    }

    public void trace(Marker marker, String message) {
        log(LogLevel.TRACE, marker, message, null);
    }

    public void trace(Marker marker, String message, Throwable throwable) {
        log(LogLevel.TRACE, marker, message, throwable);
    }

    public void trace(Marker marker, String format, Object... args) {
        logFormatted(LogLevel.TRACE, marker, format, args);
    }

    public void debug(String message) {
        log(LogLevel.DEBUG, null, message, null);
    }

    public void debug(String message, Throwable throwable) {
        log(LogLevel.DEBUG, null, message, throwable);
    }

    public void debug(String format, Object... args) {
        logFormatted(LogLevel.DEBUG, null, format, args);
    }

    public void debug(Marker marker, String message) {
        log(LogLevel.DEBUG, marker, message, null);
    }

    public void debug(Marker marker, String message, Throwable throwable) {
        log(LogLevel.DEBUG, marker, message, throwable);
    }

    public void debug(Marker marker, String format, Object... args) {
        logFormatted(LogLevel.DEBUG, marker, format, args);
    }

    public void info(String message) {
        log(LogLevel.INFO, null, message, null);
    }

    public void info(String message, Throwable throwable) {
        log(LogLevel.INFO, null, message, throwable);
    }

    public void info(String format, Object... args) {
        logFormatted(LogLevel.INFO, null, format, args);
    }

    public void info(Marker marker, String message) {
        log(LogLevel.INFO, marker, message, null);
    }

    public void info(Marker marker, String message, Throwable throwable) {
        log(LogLevel.INFO, marker, message, throwable);
    }

    public void info(Marker marker, String format, Object... args) {
        logFormatted(LogLevel.INFO, marker, format, args);
    }

    public void warn(String message) {
        log(LogLevel.WARN, null, message, null);
    }

    public void warn(String message, Throwable throwable) {
        log(LogLevel.WARN, null, message, throwable);
    }

    public void warn(String format, Object... args) {
        logFormatted(LogLevel.WARN, null, format, args);
    }

    public void warn(Marker marker, String message) {
        log(LogLevel.WARN, marker, message, null);
    }

    public void warn(Marker marker, String message, Throwable throwable) {
        log(LogLevel.WARN, marker, message, throwable);
    }

    public void warn(Marker marker, String format, Object... args) {
        logFormatted(LogLevel.WARN, marker, format, args);
    }

    public void error(String message) {
        log(LogLevel.ERROR, null, message, null);
    }

    public void error(String message, Throwable throwable) {
        log(LogLevel.ERROR, null, message, throwable);
    }

    public void error(String format, Object... args) {
        logFormatted(LogLevel.ERROR, null, format, args);
    }

    public void error(Marker marker, String message) {
        log(LogLevel.ERROR, marker, message, null);
    }

    public void error(Marker marker, String message, Throwable throwable) {
        log(LogLevel.ERROR, marker, message, throwable);
    }

    public void error(Marker marker, String format, Object... args) {
        logFormatted(LogLevel.ERROR, marker, format, args);
    }

    public void fatal(String message) {
        log(LogLevel.FATAL, null, message, null);
    }

    public void fatal(String message, Throwable throwable) {
        log(LogLevel.FATAL, null, message, throwable);
    }

    public void fatal(String format, Object... args) {
        logFormatted(LogLevel.FATAL, null, format, args);
    }

    public void fatal(Marker marker, String message) {
        log(LogLevel.FATAL, marker, message, null);
    }

    public void fatal(Marker marker, String message, Throwable throwable) {
        log(LogLevel.FATAL, marker, message, throwable);
    }

    public void fatal(Marker marker, String format, Object... args) {
        logFormatted(LogLevel.FATAL, marker, format, args);
    }

    /**
     * Passes the message through without placeholder handling; the processor alone decides whether
     * the entry is kept.
     */
    public void log(LogLevel level, Marker marker, String message, Throwable throwable) {
        factory.getProcessor().log(name, level, marker, message, throwable);
    }

    /**
     * Formats only when the entry is enabled, so disabled levels cost no string building.
     */
    private void logFormatted(LogLevel level, Marker marker, String format, Object[] args) {
        // Read once, so the check and the write go to the same processor even if setProcessor runs
        // in between.
        LogProcessor processor = factory.getProcessor();
        if (!processor.isEnabled(name, level, marker))
            return;
        StringBuilder sb = new StringBuilder();
        int used = format(sb, format, args);
        Throwable throwable = null;
        // The last argument counts as the throwable only if no placeholder used it. Example:
        // warn("failed {}", "x", ex) uses 1 of 2 arguments, so ex is attached. warn("failed {}",
        // "x") with an unused trailing ex behaves the same. If a placeholder took ex, it would
        // appear as text and nothing would be attached.
        if (args != null && used < args.length && args[args.length - 1] instanceof Throwable)
            throwable = (Throwable) args[args.length - 1];
        processor.log(name, level, marker, sb.toString(), throwable);
    }

    /**
     * Appends format to sb with each "{}" replaced by the next argument ("null" for null, the
     * elements for an array). A backslash before "{}" keeps the braces as text. Placeholders
     * without an argument stay as they are; arguments without a placeholder are left out.
     *
     * @return the number of arguments used
     */
    static int format(StringBuilder sb, String format, Object[] args) {
        // A null format prints as the text null and uses no arguments, so a trailing Throwable is
        // still attached by logFormatted.
        if (format == null) {
            sb.append("null");
            return 0;
        }
        int argCount = args == null ? 0 : args.length;
        int used = 0;
        int pos = 0;
        while (true) {
            int idx = format.indexOf("{}", pos);
            if (idx < 0)
                break;
            // An escaped placeholder consumes no argument: the text up to the backslash is copied,
            // the backslash itself is dropped and the braces are written literally. Example: "a
            // \{} b {} c {}" with args [1] gives "a {} b 1 c {}" and returns 1.
            if (idx > 0 && format.charAt(idx - 1) == '\\') {
                sb.append(format, pos, idx - 1).append("{}");
            } else if (used < argCount) {
                sb.append(format, pos, idx);
                appendArgument(sb, args[used++]);
            } else {
                // Out of arguments, so the placeholder is copied through unchanged, braces
                // included.
                sb.append(format, pos, idx + 2);
            }
            // All three branches resume scanning just past the two brace characters.
            pos = idx + 2;
        }
        // Copies whatever follows the last placeholder, or the whole format when it has none.
        sb.append(format, pos, format.length());
        return used;
    }

    private static void appendArgument(StringBuilder sb, Object arg) {
        // Object[] uses deepToString so nested arrays print their contents. Primitive arrays are
        // not Object[], so each needs its own branch, or they would print as a type and hash code.
        // A null argument reaches the last branch and appends "null".
        if (arg instanceof Object[])
            sb.append(Arrays.deepToString((Object[]) arg));
        else if (arg instanceof int[])
            sb.append(Arrays.toString((int[]) arg));
        else if (arg instanceof long[])
            sb.append(Arrays.toString((long[]) arg));
        else if (arg instanceof float[])
            sb.append(Arrays.toString((float[]) arg));
        else if (arg instanceof double[])
            sb.append(Arrays.toString((double[]) arg));
        else if (arg instanceof byte[])
            sb.append(Arrays.toString((byte[]) arg));
        else if (arg instanceof short[])
            sb.append(Arrays.toString((short[]) arg));
        else if (arg instanceof char[])
            sb.append(Arrays.toString((char[]) arg));
        else if (arg instanceof boolean[])
            sb.append(Arrays.toString((boolean[]) arg));
        else
            sb.append(arg);
    }
}
