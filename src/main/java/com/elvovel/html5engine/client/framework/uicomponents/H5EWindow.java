/*
 * Window contract for the UI: title, open/close/destroy lifecycle, size and position, and
 * close-button and activation control. It also exposes title-bar height and content padding,
 * proportional placement, centred origin and a string id. Widths and heights are set as ints but
 * read back as floats.
 */
package com.elvovel.html5engine.client.framework.uicomponents;

import com.elvovel.html5engine.shared.abstractFramework.GraphicElement;

public interface H5EWindow extends GraphicElement {

    public void setTitle(String title);

    public void open();

    public void close();

    public void destroy();

    public void setWidth(int width);

    public void setHeight(int height);

    public float getWidth();

    public float getHeight();

    public void setX(float x);

    public void setY(float y);

    public float getX();

    public float getY();

    public boolean isOpen();

    public void setCloseButtonEnabled(boolean enabled);

    public void activate();

    public int getTitleBarHeight();

    public int getContentPaddingX();

    public int getContentPaddingY();

    public void positionProportionally(Float percentX, Float percentY);

    public void setOriginCenter();

    public void setId(String id);

    public String getId();
}
