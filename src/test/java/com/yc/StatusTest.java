/*
 * Opens the role page with the Menu key on a new game and checks the player's stats, points and
 * page state after keys and taps. A new game starts with 8, 7, 5 and 6 in the four stats, 120 max
 * HP, 60 max MP and 5 points, read back by assertStats from fixed player array slots.
 * GameUI.nUILayer is 0 on the page and 1 once a row is entered, and BACK leaves one layer at a
 * time.
 */
package com.yc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;

/** The role page (UI_Status): its values, spending and resetting points, Back and the guide. */
public class StatusTest extends GameHarness {
	XPlayer p;

	void open() {
		newGame();
		p = disp.game.player;
		key(KeyEvent.KEYCODE_MENU);
		waitFor("the role page", () -> status() == 6, 3000);
	}

	static Bitmap crop(Bitmap b, int x, int y, int w, int h) {
		return Bitmap.createBitmap(b, x, y, w, h);
	}

	/** The four stats, max HP, max MP and the points left. */
	void assertStats(int str, int agi, int luck, int sta, int maxHp, int maxMp, int points) {
		assertEquals(str, p.nShortData[7]);
		assertEquals(agi, p.nShortData[8]);
		assertEquals(luck, p.nShortData[9]);
		assertEquals(sta, p.nShortData[24]);
		assertEquals(maxHp, p.nIntData[1]);
		assertEquals(maxMp, p.nShortData[6]);
		assertEquals(points, p.nStatusPoint);
	}

	@Test
	public void openPage() {
		newGame();
		p = disp.game.player;
		p.nIntData[0] = 60;
		p.nShortData[4] = 15;
		key(KeyEvent.KEYCODE_MENU);
		waitFor("the role page", () -> status() == 6, 3000);
		assertTrue(disp.game.ui instanceof UI_Status);
		Bitmap b = screen();
		// bars: 60 of 120 HP and 15 of 60 MP fill current*35/max + 10 pixels
		assertEquals(27, count(b, 104, 50, 120, 0xFF0000));
		assertEquals(18, count(b, 129, 50, 120, 0x0000FF));
		// the OK and Back buttons
		assertEquals(0x2E7D32, b.getPixel(22, 360) & 0xFFFFFF);
		assertEquals(0xB71C1C, b.getPixel(587, 358) & 0xFFFFFF);
		// the strength digits follow the player's value
		Bitmap str = crop(b, 80, 152, 40, 24);
		p.nShortData[7] = 88;
		assertFalse(str.sameAs(crop(screen(), 80, 152, 40, 24)));
	}

	@Test
	public void spendPointsPerRow() {
		open();
		assertEquals(0x30B030, screen().getPixel(163, 152) & 0xFFFFFF);
		// The first DOWN enters the rows at the first stat; the pause lets the info line switch to
		// that row.
		key(DOWN);
		assertEquals(1, GameUI.nUILayer);
		pause(200);
		assertTrue(((UI_Status) disp.game.ui).StatusInfo[0].startsWith("Strength"));
		key(OK);
		// Each OK adds one to the selected stat; the third stat also raises max HP by 5 and the
		// fourth raises max MP by 5.
		assertStats(9, 7, 5, 6, 120, 60, 4);
		key(DOWN);
		key(OK);
		assertStats(9, 8, 5, 6, 120, 60, 3);
		key(DOWN);
		key(OK);
		assertStats(9, 8, 6, 6, 125, 60, 2);
		key(DOWN);
		key(OK);
		assertStats(9, 8, 6, 7, 125, 65, 1);
		pause(200);
		assertTrue(((UI_Status) disp.game.ui).StatusInfo[0].startsWith("Stamina"));
		key(UP);
		key(OK);
		assertStats(9, 8, 7, 7, 130, 65, 0);
		// Points spent per stat, the third having had two.
		assertArrayEquals(new short[] { 1, 1, 2, 1 }, p.nAddStatusPoint);
		// none left: nothing changes and the "+" buttons show as spent
		key(OK);
		assertStats(9, 8, 7, 7, 130, 65, 0);
		assertEquals(0x909090, screen().getPixel(163, 152) & 0xFFFFFF);
	}

	@Test
	public void spendPointsByTouch() {
		open();
		tap(320, 200);
		assertEquals(1, GameUI.nUILayer);
		// The first tap on a row only selects it; the second spends there, and the OK button at
		// (35, 370) spends on the selected row too.
		tap(170, 210);
		assertEquals(2, disp.game.ui.nGoodsSelY);
		assertStats(8, 7, 5, 6, 120, 60, 5);
		tap(170, 210);
		assertStats(8, 7, 6, 6, 125, 60, 4);
		tap(35, 370);
		assertStats(8, 7, 7, 6, 130, 60, 3);
		// The Back button leaves the rows first, then the page.
		tap(605, 370);
		assertEquals(0, GameUI.nUILayer);
		tap(605, 370);
		waitFor("walking", () -> status() == 4, 3000);
	}

	@Test
	public void resetChecksMoneyAndRefunds() {
		open();
		key(DOWN);
		key(OK);
		key(DOWN);
		key(DOWN);
		key(OK);
		assertStats(9, 7, 6, 6, 125, 60, 3);
		// The reset costs 30000; declining with BACK keeps stats and gold, while accepting gives
		// back every spent point and zeroes nAddStatusPoint.
		tap(45, 277);
		waitFor("the question", () -> alert().contains("Spend 30000 golds"), 3000);
		key(BACK);
		waitFor("no", () -> Dialog.strInfo == null, 3000);
		assertStats(9, 7, 6, 6, 125, 60, 3);
		assertEquals(40000, p.nMoney);
		tap(45, 277);
		waitFor("the question", () -> alert().contains("Spend 30000 golds"), 3000);
		key(OK);
		waitFor("the refund", () -> alert().contains("returned"), 3000);
		assertStats(8, 7, 5, 6, 120, 60, 5);
		assertEquals(10000, p.nMoney);
		assertArrayEquals(new short[4], p.nAddStatusPoint);
		// with 10000 gold a reset is refused
		key(OK);
		assertStats(8, 7, 6, 6, 125, 60, 4);
		tap(45, 277);
		waitFor("the question", () -> alert().contains("Spend 30000 golds"), 3000);
		key(OK);
		waitFor("the refusal", () -> alert().equals("Not enough money."), 3000);
		assertStats(8, 7, 6, 6, 125, 60, 4);
		assertEquals(10000, p.nMoney);
	}

	@Test
	public void backLeavesRowsThenPage() {
		open();
		key(DOWN);
		key(DOWN);
		key(BACK);
		assertEquals(0, GameUI.nUILayer);
		assertEquals(6, status());
		key(BACK);
		waitFor("walking", () -> status() == 4, 3000);
		key(DOWN);
		// After the page closes, DOWN is handled by the map again, checked by nWorkData[1] being
		// 6.
		assertEquals(6, disp.game.nWorkData[1]);
	}

	@Test
	public void statusGuideRunsOnce() {
		toMenu();
		// Starts from the menu rather than newGame so the status guide runs; it ends without
		// spending a point, and the pause shows it does not reopen the page.
		pressUntil(OK, "loading", () -> disp.game.TollGate == 0);
		waitFor("play", () -> MainDisp.nStatus == disp.STRun && disp.game.player != null, 20000);
		p = disp.game.player;
		assertTrue(p.StatusGuide);
		waitFor("the guide opens the page", () -> status() == 6 && alert().equals("Enter the status page"), 10000);
		waitFor("the guide picks a row", () -> GameUI.nUILayer == 1 && alert().contains("click +"), 3000);
		waitFor("the guide's end", () -> !p.StatusGuide && status() == 4, 5000);
		assertEquals(5, p.nStatusPoint);
		pause(800);
		assertEquals(4, status());
		key(DOWN);
		assertEquals(6, disp.game.nWorkData[1]);
	}
}
