/*
 * A feedback window with a wrapped caption, a text box and two buttons. The cancel button closes
 * the window and then calls the optional cancel callback. Send wraps the trimmed text in a
 * ProblemData with an empty metadata object, closes the window and hands the result to onSubmit.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.vsdata.shared.ProblemData;

/**
 * Asks the player what is wrong: a text box, Send (hands the text on as {@link ProblemData}) and
 * a cancel button.
 */
public class GCWhatIsWrongDialog extends GCWindow {
    private final H5EInputBox textBox;

    /**
     * initialText may be null, which leaves the box empty; onCancel may be null. cancelText is
     * used as the cancel button's caption.
     */
    public GCWhatIsWrongDialog(H5ELayer layer, String initialText, String cancelText, Callable1Args<ProblemData> onSubmit, Callable0Args onCancel) {
        super(layer, 420, 280);
        setTitle("What is wrong?");
        H5ELabel caption = new H5ELabel("Tell us what went wrong or what you would like to see improved:", layer);
        caption.setWrap(true);
        add(caption).growX().pad(5).row();
        textBox = new H5EInputBox(layer);
        textBox.setText(initialText == null ? "" : initialText);
        add(textBox).grow().pad(5).row();
        Table buttons = new Table();
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText(cancelText).withButtonListener(() -> {
            // The window closes before onCancel runs, so the callback finds it already closed.
            close();
            if (onCancel != null) onCancel.call();
        }).build()).pad(3);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Send").withButtonListener(() -> {
            String text = textBox.getText();
            // Null, empty or whitespace-only text does nothing. The window stays open and onSubmit
            // is not called.
            if (text == null || text.trim().isEmpty()) return;
            ProblemData problem = new ProblemData();
            // Surrounding whitespace is dropped; for example "  lag  " is sent as "lag".
            problem.text = text.trim();
            problem.metadata = new JSONObject();
            // The window is closed before onSubmit is called, which mirrors the cancel path.
            close();
            onSubmit.call(problem);
        }).build()).pad(3);
        add(buttons).right();
    }
}
