/*
 * Builds the welcome window for the single player test: a bold heading, a bordered panel of
 * explanatory text and a warning, and a Continue button. The constructor lays out the whole window
 * once, and open and close only show or hide it. Acceptance can come from the button, the Enter
 * key, or forceAccept called by other code. Each of these closes the window first and then fires
 * onAccept, so listeners always see the window already closed.
 */
package com.elvovel.voidspace.client.singleplayer;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.GenericEvent;
import com.elvovel.html5engine.shared.UPUtils;

public class WelcomeScreen {
    //==================================================================================================================
    // VARIABLES
    //==================================================================================================================
    
    public final GenericEvent.GenericEvent0Args onAccept = new GenericEvent.GenericEvent0Args();
    
    private final GCSimpleWindow window; 

    
    //==================================================================================================================
    // CONSTRUCTORS
    //==================================================================================================================    
    
    public WelcomeScreen(H5ELayer layer) {
        window = new GCSimpleWindow(layer, "welcomeScreen", "Voidspace Singleplayer Test", 550, 500, false);
        window.disableCloseButton(); // the window is only closed by accepting
        window.setFullscreenOnMobile(true);
        window.disableOptionsButtonInFullscreen(false);
        
        // Aligns the rows added below to the top of the window instead of centring them
        // vertically.
        window.top();
        
        H5ELabel welcomeLabel = new H5ELabel("Welcome to the Voidspace single player test!", layer);
        welcomeLabel.setStyle(layer.getEngine().getSkin().get("label-bold", Label.LabelStyle.class));
        welcomeLabel.setWrap(true);
        window.add(welcomeLabel).growX();
        
        window.row();

        // The panel takes all remaining space, and getActor hands back the inner table so the
        // following text rows go inside the bordered panel rather than into the window.
        Table contentTable = window.add(new Table(layer.getEngine().getSkin())).grow().getActor();
        contentTable.setBackground(StyleFactory.INSTANCE.panelStyleBlueTopAndBottomBorderOpaque);
        
        H5ELabel terms = new H5ELabel("The single player graphics test allows you to freely try out Voidspace on your device and see the gameplay style we employ. "
                + "This mode does not include the invention system, and you are given a powerful ship to fly around, play with the physics, and shoot things. "
                + "This is used for testing purposes and in its current state, doesn't represent Voidspace the game.", layer);
        // The cell grows to the panel's width, which gives the wrapped label a width to break its
        // lines against.
        terms = contentTable.add(terms).grow().getActor();
        terms.setWrap(true);
        
        // Adds a spacer row: the empty cell inherits the 20 unit top padding, which leaves a gap
        // between the description and the warning.
        contentTable.row().padTop(20);
        contentTable.add();
        contentTable.row();
        
        H5ELabel clearWarning = new H5ELabel("Please be aware that refreshing the browser tab will cause you to lose all progress. Nothing is saved in this game mode.", layer);
        clearWarning = contentTable.add(clearWarning).grow().getActor();
        clearWarning.setWrap(true);
        
        // Starts a new window row so the button sits below the panel and not beside it.
        window.row();
        
        H5EButton acceptButton = window.add(new H5EButton("Continue", layer)).center().getActor();
        acceptButton.addButtonListener(this::doAcceptButtonPress);
        
        // Places the window at half the layer's width and height, which centres it.
        window.positionProportionally(.5f, .5f);
        
        // (1) Shortcut keys
        UPUtils.tieButtonToKey(window, Keys.ENTER, acceptButton); 
    }


    //==================================================================================================================
    // METHODS
    //==================================================================================================================    
        
    public void open() {
        window.open();
    }
    
    public void close() {
        window.close();
    }
    
    /**
     * Lets other code skip the screen while keeping the same close-then-fire order as a real
     * button press.
     */
    public void forceAccept() {
        doAcceptButtonPress();
    }
    
    /**
     * The close comes before the fire so that a listener that opens other UI does not find this
     * window still open.
     */
    private void doAcceptButtonPress() {
        window.close();
        onAccept.fire();
    }
}
