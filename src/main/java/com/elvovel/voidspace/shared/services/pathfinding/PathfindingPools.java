/*
 * Groups libGDX Pool subclasses that supply reusable pathfinding objects. Each one overrides
 * newObject, which Pool calls from obtain only when it has no freed instance to hand out, so
 * callers obtain, use and free these objects instead of allocating new ones for each search.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

public class PathfindingPools {

	static class TrianglePool extends Pool<int[]> {
		@Override
		protected int[] newObject () {
			return new int[3];
		}
	}

	static class NodePool extends Pool<NavmeshGraphManager.MeshPathNode> {
		@Override
		protected NavmeshGraphManager.MeshPathNode newObject() {
			return new NavmeshGraphManager.MeshPathNode();
		}
	}

	static class MeshPool extends Pool<NavmeshGraphManager.MeshInfo> {
		@Override
		protected NavmeshGraphManager.MeshInfo newObject() {
			return new NavmeshGraphManager.MeshInfo();
		}
	}

	static class PolygonPool extends Pool<Polygon> {
		@Override
		protected Polygon newObject() {
			return new Polygon();
		}
	}

	static class VectorPool extends Pool<Vector2> {
		@Override
		protected Vector2 newObject() {
			return new Vector2();
		}
	}

	/**
	 * Every array from one FloatsPool has the length fixed at construction. Pool does not clear a
	 * freed array, so an array obtained from the pool may still hold values from its earlier use.
	 */
	static class FloatsPool extends Pool<float[]> {
		private final int arraySize;

		FloatsPool(int arraySize) {
			this.arraySize = arraySize;
		}

		@Override
		protected float[] newObject() {
			return new float[arraySize];
		}
	}

	static class SectorPool extends Pool<NavmeshGraphManager.Sector> {
		@Override
		protected NavmeshGraphManager.Sector newObject() {
			return new NavmeshGraphManager.Sector();
		}
	}

}
