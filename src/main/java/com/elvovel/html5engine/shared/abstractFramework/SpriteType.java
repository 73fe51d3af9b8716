/*
 * A graphic source yielding a libGDX TextureRegion from a keyed image, with integer area bounds
 * and a list of markers.
 */
package com.elvovel.html5engine.shared.abstractFramework;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

public interface SpriteType extends GraphicSource<TextureRegion> {
    
    public String getImageKey();
    public Image getImage();
    public void setImage(String key);
    public int getWidth();
    public int getHeight();
    public int getAreaX();
    public void setAreaX(int areaX);
    public int getAreaY();
    public void setAreaY(int areaY);
    public int getAreaWidth();
    public void setAreaWidth(int areaWidth);
    public int getAreaHeight();
    public void setAreaHeight(int areaHeight);
    
    public Marker getMarker(int id);
    public List<Marker> getMarkers();
    /**
     * Markers can be added with or without an explicit int id, and removed either by object or by
     * id.
     */
    public void addMarker(Marker marker);
	public void addMarker(int id, Marker marker);
	public void removeMarker(Marker marker);
	public void removeMarker(int id);
	public void stabilize();

}
