/*
 * Extends the JDK-logging processor so that every entry is still logged locally. When remote
 * logging is on and the entry's level reaches the threshold, the entry is also turned into a JSON
 * object and handed to LogSender. Entries the sender reports as unsent wait in a queue capped at
 * 100 and are retried, oldest first, when the next entry arrives. The on/off switch starts from a
 * system property or an environment variable and can be changed later through enable, disable or
 * setRemoteLogging.
 */
package com.elvovel.voidspace.nogwt.log;

import com.elvovel.common.shared.log.LogLevel;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

public class RemoteLogProcessor extends JULLogProcessor {

    private static final int MAX_QUEUE_SIZE = 100;
    /**
     * The default is TRACE, and a null threshold turns off level filtering so that every level is
     * sent.
     */
    private LogLevel remoteLoggingLevel = LogLevel.TRACE;
    private final Deque<JSONObject> queue = new LinkedList<>();
    private final LogSender logSender;
    private final String clientType;
    private final Map<String, String> additionalClientInfo;
    private boolean enabled;

    public RemoteLogProcessor(LogSender logSender, String clientType, Map<String, String> additionalClientInfo) {
        this.logSender = logSender;
        this.clientType = clientType;
        this.additionalClientInfo = additionalClientInfo;
        // The system property wins over the environment variable when both are set, and only a
        // case-insensitive "true" enables; so property "false" with env "true" stays off, and with
        // neither set remote logging is off.
        String remoteLoggingSysProp = System.getProperty("remote.logging.enabled");
        String remoteLoggingEnv = System.getenv().get("voidspace.remote.logging.enabled");
        if (remoteLoggingSysProp != null) {
            enabled = "true".equalsIgnoreCase(remoteLoggingSysProp);
        } else if (remoteLoggingEnv != null) {
            enabled = "true".equalsIgnoreCase(remoteLoggingEnv);
        } else {
            enabled = false;
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setRemoteLogging(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRemoteLoggingLevel(LogLevel remoteLoggingLevel) {
        this.remoteLoggingLevel = remoteLoggingLevel;
    }

    public LogLevel getRemoteLoggingLevel() {
        return remoteLoggingLevel;
    }

    @Override
    protected void processLogEntry(long timestamp, String loggerName, LogLevel level, Marker marker, String message, Throwable throwable) {
        // Local logging runs before the enabled and level checks, so it happens for every entry.
        super.processLogEntry(timestamp, loggerName, level, marker, message, throwable);
        // ignore if disabled
        if (!enabled)
            return;
        // ignore if severity is below filter
        if (remoteLoggingLevel != null && level.level < remoteLoggingLevel.level)
            return;

        // construct the log entry object
        JSONObject data = new JSONObject();
        data.put("logger", loggerName);
        data.put("level", level.name());
        data.put("message", message);
        data.put("timestamp", timestamp);
        if (marker != null)
            data.put("marker", marker.name);

        data.put("clientType", clientType);
        // Extra client info is merged into the same flat object, after clientType.
        data.putAll(additionalClientInfo);

        // generate readable stacktrace
        if (throwable != null)
            data.put("throwable", serializeThrowable(throwable));

        sendDataWithQueue(data);
    }

    private void sendDataWithQueue(JSONObject data) {
        // add new request into local queue
        // if queue is not empty try sending all entries one by one
        // if an element is not sent successfully to remote server return it back to the front of the queue
        if (!queue.isEmpty()) {
            // Once 100 entries are waiting the oldest is dropped, so with 100 queued the new entry
            // evicts the head and the size stays at 100.
            if (queue.size() >= MAX_QUEUE_SIZE)
                queue.remove();
            queue.offer(data);
            while (!queue.isEmpty()) {
                JSONObject element = queue.poll();
                boolean success = logSender.send(clientType, additionalClientInfo, element);
                if (!success) {
                    // A failed entry goes back to the front and draining stops, which keeps send
                    // order and leaves later entries for the next call.
                    queue.addFirst(element);
                    break;
                }
            }
            return;
        }
        // if everything is ok send event - else put into queue to retry later
        boolean success = logSender.send(clientType, additionalClientInfo, data);
        // A failed direct send starts the queue, so every later entry takes the queued path above
        // until the queue drains.
        if (!success)
            queue.offer(data);
    }

    /**
     * Builds a nested JSON tree by recursing down the cause chain, so each cause becomes an object
     * of the same shape under "cause", and the message key appears only when non-null.
     */
    protected JSONObject serializeThrowable(Throwable throwable) {
        JSONObject data = new JSONObject();
        if (throwable.getMessage() != null)
            data.put("message", throwable.getMessage());
        data.put("className", throwable.getClass().getCanonicalName());
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // An empty or null trace leaves out the stacktrace key rather than writing an empty array.
        if (stackTrace != null && stackTrace.length > 0) {
            JSONArray trace = new JSONArray();
            data.put("stacktrace", trace);
            for (StackTraceElement el : throwable.getStackTrace()) {
                JSONObject elementObject = new JSONObject();
                trace.add(elementObject);
                elementObject.put("class", el.getClassName());
                elementObject.put("file", el.getFileName());
                elementObject.put("method", el.getMethodName());
                elementObject.put("line", el.getLineNumber());
            }
        }
        Throwable cause = throwable.getCause();
        if (cause != null)
            data.put("cause", serializeThrowable(cause));

        return data;
    }

}
