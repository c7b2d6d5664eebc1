/*
 * A single static flag shared by the program; GameHarness.startGame sets it back to false before
 * every start.
 */
package com.yc;

/** Whether the settings were read once already (the first run writes the defaults). */
public class SMSCanvas {
	public static boolean bFirstReadInfo = false;
}
