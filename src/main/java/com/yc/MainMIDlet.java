/*
 * Holds one global flag that the start menu reads.
 */
package com.yc;

/** The start menu's variant: without More games, its last entry quits. */
public class MainMIDlet {
	public static boolean MoreGame = false;
}
