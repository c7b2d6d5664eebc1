/*
 * Holds the list of effects running on the map and one shared flag.
 */
package com.yc;

import java.util.Vector;

/** Effects that run on the map. */
public class GamesData {
	public static boolean FlyCrossMap = false;
	public Vector magics = new Vector();
}
