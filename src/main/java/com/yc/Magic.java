/*
 * Holds one map effect's four position values.
 */
package com.yc;

/** One effect on the map; nPos[3] = -1 ends it. */
public class Magic {
	public int[] nPos = new int[4];
}
