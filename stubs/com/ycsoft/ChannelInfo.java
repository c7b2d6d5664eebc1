// Stand-in for the sevn.android.api J2ME-style layer (outside code, not served by any registry):
// the channel's splash logo holder; the game only frees these after its logo screen.
package com.ycsoft;

public class ChannelInfo {
	public static Object img_logos;
	public static Object img_BGColor;
}
