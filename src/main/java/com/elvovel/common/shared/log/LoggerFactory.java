package com.elvovel.common.shared.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link Logger} per name and holds the processor they all write to. Until
 * {@link #setProcessor} is called, entries go to java.util.logging through
 * {@link SimpleJULLogProcessor}.
 */
public class LoggerFactory {

    private static final LoggerFactory instance = new LoggerFactory();

    private final Map<String, Logger> loggers = new HashMap<>();
    private volatile LogProcessor processor = new SimpleJULLogProcessor();

    public static LoggerFactory getInstance() {
        return instance;
    }

    public Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public synchronized Logger getLogger(String name) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            logger = new Logger(name, this);
            loggers.put(name, logger);
        }
        return logger;
    }

    public LogProcessor getProcessor() {
        return processor;
    }

    /**
     * Takes effect for loggers created earlier too, since they look the processor up per entry.
     */
    public void setProcessor(LogProcessor processor) {
        if (processor == null)
            throw new IllegalArgumentException("processor must not be null");
        this.processor = processor;
    }
}
