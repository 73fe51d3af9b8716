/*
 * Adapts the gdx-ai Logger interface to the project's own logger, so gdx-ai output goes through
 * the project's logging under a logger named after the GdxAI class. Each method turns the gdx-ai
 * tag into a marker, fetched from MarkerFactory when the tag is non-null, and forwards the
 * message, plus the exception where given, at the same level.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.ai.Logger;
import com.elvovel.common.shared.log.LoggerFactory;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.log.MarkerFactory;

public class GdxAiLogger implements Logger {

    /**
     * One logger per adapter instance, looked up by GdxAI.class rather than by this adapter's
     * class.
     */
    private final com.elvovel.common.shared.log.Logger logger = LoggerFactory.getInstance().getLogger(GdxAI.class);

    @Override
    public void debug(String tag, String message) {
        // A null tag leaves the marker null, and that null marker is still passed to the logger.
        Marker marker = null;
        if (tag != null) {
            marker = MarkerFactory.getInstance().getMarker(tag);
        }
        logger.debug(marker, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        Marker marker = null;
        if (tag != null) {
            marker = MarkerFactory.getInstance().getMarker(tag);
        }
        logger.debug(marker, message, exception);
    }

    @Override
    public void info(String tag, String message) {
        Marker marker = null;
        if (tag != null) {
            marker = MarkerFactory.getInstance().getMarker(tag);
        }
        logger.info(marker, message);
    }

    @Override
    public void info(String tag, String message, Throwable exception) {
        Marker marker = null;
        if (tag != null) {
            marker = MarkerFactory.getInstance().getMarker(tag);
        }
        logger.info(marker, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        Marker marker = null;
        if (tag != null) {
            marker = MarkerFactory.getInstance().getMarker(tag);
        }
        logger.error(marker, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        Marker marker = null;
        if (tag != null) {
            marker = MarkerFactory.getInstance().getMarker(tag);
        }
        logger.error(marker, message, exception);
    }
}
