/*
 * Asks the player to confirm before opening a link in the system browser. open(url) stores the
 * URL, wraps its displayed text into lines of maxURLLength characters, sizes the label cell,
 * repacks and centres the window, then shows it. Confirm passes the stored URL to Gdx.net.openURI
 * and closes, while Cancel only closes.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public class OpenUrlConfirmation extends GCSimpleWindow {

    /**
     * Set only by open(url); the label may hold a wrapped copy, but this keeps the unbroken URL
     * for opening.
     */
    private String urlActual;
    private final H5ELabel urlActor;
    private final GlyphLayout layout;
    /**
     * Characters per displayed line, and the length of the prefix measured to size the label.
     */
    int maxURLLength = 80;

    public OpenUrlConfirmation(H5ELayer layer) {
        super(layer, "open-url", "Open URL?");

        addH1("Are you sure you want to open this link?").colspan(2).align(Align.center).getActor();
        addEmptyLine(20);
        // "none" is shown until open(url) replaces the text.
        urlActor = addH2("none").align(Align.center).colspan(2).align(Align.center).getActor();
        urlActor.setFontScale(0.7f);
        urlActor.setAlignment(Align.center);

        layout = new GlyphLayout();

        addEmptyLine(20);
        addH2("Voidspace has no affiliation with this web page.").colspan(2).align(Align.center).getActor();
        row();
        addH2("Please be careful.").colspan(2).align(Align.center).getActor();
        row();

        addMediumButton("Cancel").getActor().addButtonListener(this::close);
        addMediumButton("Confirm").align(Align.right).getActor().addButtonListener(this::confirmed);
        
    }
    private void confirmed() {
        Gdx.net.openURI(urlActual);
        close();
    }
    public void open(final String url) {
        urlActual = url;
        int length = url.length();

        if (length > maxURLLength) {
            // Ceiling division: a 170-character URL gives (170 + 79) / 80 = 3 chunks, covering
            // characters 0-80, 80-160 and 160-170, each followed by a newline, the last included.
            int chunksCount = (length + maxURLLength - 1) / maxURLLength;

            StringBuilder newLinedURL = new StringBuilder();
            for(int i = 0; i < chunksCount; i++) {
                // Split the URL into lines of at most maxURLLength characters
                newLinedURL.append(url, (maxURLLength * i), (((i + 1) * maxURLLength) > length) ? length : ((i + 1) * maxURLLength));
                newLinedURL.append("\n");
            }
            urlActor.setText(newLinedURL.toString());
        }
        else {
            urlActor.setText(url);
        }

        // Measures at most the first maxURLLength characters, uppercased, in the label's font, so
        // the cell width reflects one full line.
        layout.setText(urlActor.getStyle().font, url.substring(0, UPMath.min(url.length(), maxURLLength)).toUpperCase());

        // The measured width scaled by 0.75 becomes the label cell's width, and pack then resizes
        // the window around it before it is centred.
        float width = layout.width * 0.75f;
        getCell(urlActor).width(width);
        pack();
        positionProportionally(0.5f, 0.5f);

        // The inherited no-argument open, called only after text, size and position are set.
        open();
    }
}
