package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.GCUtils;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A popup with a title, lines of text and one or two buttons. Subclasses give the texts and react to
 * the buttons; closing the popup without pressing a button counts as dismissing it. The content is
 * built from the texts each time the popup opens.
 */
public abstract class GCInfoDialog extends GCWindow {

    public static final String STYLE = "popup-window";
    public static final int WIDTH = 350;
    public static final int HEIGHT = 150;

    private final boolean closeOnButton;
    private boolean buttonPressed;

    /**
     * @param closeOnButton whether pressing a button closes the popup (else the button handlers do)
     */
    public GCInfoDialog(H5ELayer layer, boolean closeOnButton) {
        super(layer, WIDTH, HEIGHT, STYLE);
        this.closeOnButton = closeOnButton;
        setModal(true);
    }

    /** The title, or null for none. */
    protected abstract String getTitleText();

    protected abstract String[] getCaptionText();

    /** The left button's text, or null for no left button. */
    protected abstract String getButtonLeftText();

    /** The right button's text, or null for no right button. */
    protected abstract String getButtonRightText();

    protected abstract void onLeftButtonPressed();

    protected abstract void onRightButtonPressed();

    /** Called when the popup closes without a button having been pressed. */
    protected abstract void onDismiss();

    @Override
    public void open() {
        buildContent();
        buttonPressed = false;
        super.open();
    }

    private void buildContent() {
        clearChildren();
        String title = getTitleText();
        setTitle(title == null ? "" : title);
        Table text = new Table();
        String[] caption = getCaptionText();
        if (caption != null) {
            for (String line : caption) {
                H5ELabel label = new H5ELabel(line == null ? "" : line, layer);
                label.setAlignment(Align.center);
                label.setWrap(true);
                text.add(label).growX().pad(2).row();
            }
        }
        add(text).growX().colspan(2).pad(8);
        row();
        addButton(getButtonLeftText(), this::onLeftButtonPressed, Align.left);
        addButton(getButtonRightText(), this::onRightButtonPressed, Align.right);
    }

    private void addButton(String text, Callable0Args onPressed, int align) {
        if (text == null) {
            add();
            return;
        }
        H5EButton button = ButtonBuilder.inLayer(layer).withDefaultStyle().withText(text).withButtonListener(() -> {
            buttonPressed = true;
            onPressed.call();
            if (closeOnButton) close();
        }).build();
        add(button).align(align).pad(5).minWidth(100);
    }

    @Override
    protected void onClose() {
        super.onClose();
        if (!buttonPressed) onDismiss();
    }

    /** Touches on the popup don't close an open schematic viewer. */
    public void preventSchematicWindowClosing() {
        GCUtils.preventSchematicWindowClosingFor(this);
    }

    /**
     * Opens a centred popup showing the lines with an OK button.
     *
     * @param onOK run when OK is pressed or the popup is closed otherwise; may be null
     */
    public static GCInfoDialog openSimpleOKDialog(H5ELayer layer, String title, String[] caption, Callable0Args onOK) {
        GCInfoDialog dialog = new SimpleDialog(layer, title, caption, null, "OK", null, onOK, onOK, null);
        dialog.positionProportionally(0.5f, 0.5f);
        dialog.open();
        return dialog;
    }

    /**
     * A popup whose texts and reactions are given as values.
     */
    public static class SimpleDialog extends GCInfoDialog {
        private final String title;
        private final String[] caption;
        private final String leftText, rightText;
        private final Callable0Args onLeft, onRight, onDismiss, onClose;

        public SimpleDialog(H5ELayer layer, String title, String[] caption, String leftText, String rightText,
                     Callable0Args onLeft, Callable0Args onRight, Callable0Args onDismiss, Callable0Args onClose) {
            super(layer, true);
            this.title = title;
            this.caption = caption;
            this.leftText = leftText;
            this.rightText = rightText;
            this.onLeft = onLeft;
            this.onRight = onRight;
            this.onDismiss = onDismiss;
            this.onClose = onClose;
        }

        @Override
        protected String getTitleText() {
            return title;
        }

        @Override
        protected String[] getCaptionText() {
            return caption;
        }

        @Override
        protected String getButtonLeftText() {
            return leftText;
        }

        @Override
        protected String getButtonRightText() {
            return rightText;
        }

        @Override
        protected void onLeftButtonPressed() {
            if (onLeft != null) onLeft.call();
        }

        @Override
        protected void onRightButtonPressed() {
            if (onRight != null) onRight.call();
        }

        @Override
        protected void onDismiss() {
            if (onDismiss != null) onDismiss.call();
        }

        @Override
        protected void onClose() {
            super.onClose();
            if (onClose != null) onClose.call();
        }
    }
}
