/*
 * Marker type shared by the translators for each argument count.
 */
package com.elvovel.html5engine.client.framework.inputs;

public interface H5ECommandInputTranslator {
}
