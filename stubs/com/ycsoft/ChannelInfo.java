// Stand-in for com.ycsoft's channel logo holder (outside code of its own, not served by any
// registry): the channel's splash logos; the game only frees these after its logo screen.
package com.ycsoft;

public class ChannelInfo {
	public static Object img_logos;
	public static Object img_BGColor;
}
