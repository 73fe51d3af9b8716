/*
 * Maps a button press to a command carrying a fixed integer index, built once in the constructor
 * and reused for every press.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;

public class IndexCommandTranslator implements H5ECommandInputTranslator1Args<Boolean, H5ECommand1Args<Integer>> {
    private final H5ECommandParams<H5ECommand1Args<Integer>> params;

    public IndexCommandTranslator(int index) {
        this.params = new H5ECommandParams1Args<>(index);
    }

    @Override
    public H5ECommandParams<H5ECommand1Args<Integer>> generateParams(H5ECommand1Args<Integer> command, Boolean pressed) {
        // A release yields null instead of a command, so only presses carry the index.
        return pressed ? this.params : null;
    }
}
