/*
 * Client-side state for one fog-of-war grid cell: its position, visibility, sprites, territory
 * display and the data points drawn in it.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.types.SectorGrid;

import java.util.ArrayList;
import java.util.List;

public class FOWClientCell {
	public SectorGrid.SectorCoordinate coordinate;// utility field for client cell map

	public boolean visible;
	public long x;
	public long y;
	public String key;

	public H5ESprite sprite;
	public final List<FOWClientCellDataPoint> dataPoints = new ArrayList<>();

	/** Utility field for territory */
	public String fowTerritoryName;
	/** Utility field for territory */
	public String fowTerritoryColor;
	public H5ESprite territorySprite;
	public H5ELabel territoryLabel;

	/**
	 * Destroys each point's map object before emptying the list, so no drawn object stays on
	 * screen without a list entry that owns it.
	 */
	public void clearDataPoints(){
		for(var clientDataPoint : this.dataPoints){
			clientDataPoint.clearSprite();
		}
		this.dataPoints.clear();
	}

	/**
	 * Linear scan that returns the first point whose UID equals uid, or null if none matches.
	 */
	public FOWClientCellDataPoint findDataPoint(String uid){
		for(var dataPoint : dataPoints){
			if(dataPoint.dataPoint.UID.equals(uid))
				return dataPoint;
		}
		return null;
	}
}
