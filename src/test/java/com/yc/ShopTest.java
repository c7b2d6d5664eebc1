/*
 * Drives the shop, pet shop and arena of a fresh game through key presses and taps, then checks
 * the player's gold, bag rows and the UI_Shopping fields. Every test calls start() first, which
 * fills game and p from disp. visit() then walks from the starting spot and waits for status 5
 * before any shop input. A fresh game holds 40000 gold, so each expected sum is 40000 less prices
 * or fees plus rewards. Arena tests fix the pet's stats with pet() before fight(), which makes the
 * outcome certain.
 */
package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

/** The shop, the pet shop and the arena (UI_Shopping) as the keepers on map 0 open them. */
public class ShopTest extends GameHarness {
	XPlayer p;
	Games game;

	/**
	 * Valid only while a keeper's screen is open, since game.ui is cast to UI_Shopping.
	 */
	UI_Shopping ui() {
		return (UI_Shopping) game.ui;
	}

	void start() {
		newGame();
		game = disp.game;
		p = game.player;
	}

	/** The keys that walk from the start to a keeper and talk to it. */
	void visit(int up, int right) {
		// All UP presses come first, then all RIGHT, then OK; the keepers used here are reached
		// with (1, 0) for the shop, (0, 4) for the pet shop and (0, 9) for the arena.
		keys(UP, up);
		keys(RIGHT, right);
		key(OK);
		waitFor("the keeper's screen", () -> status() == 5, 3000);
	}

	/** The arena, visited before (no guide). */
	void arena() {
		start();
		// Status 2 is what the first arena visit sets (see arenaGuideRunsOnce), so presetting it
		// keeps the guide from taking over the screen.
		game.nNPCStatus[0][4] = 2;
		visit(0, 9);
	}

	/** How many of furnishment id the bag holds. */
	int furnishment(int id) {
		int n = 0;
		for (short[] g : p.nArrayGoods) {
			// A row counts only when column 1 is 0, column 0 matches id and column 2 is positive;
			// the Short Sword bought in buy() shows up as id 1, count 1.
			n += g[1] == 0 && g[0] == id && g[2] > 0 ? g[2] : 0;
		}
		return n;
	}

	/** The fight's inputs on the pet's side: HP, attack (no strength) and agility, its speed. */
	void pet(int hp, int atk, int agi) {
		// Current and max HP are both set so the pet starts full, and index 7 is zeroed so attack
		// comes from index 10 alone.
		game.pet.nIntData[0] = game.pet.nIntData[1] = hp;
		game.pet.nShortData[10] = (short) atk;
		game.pet.nShortData[7] = 0;
		game.pet.nShortData[8] = (short) agi;
	}

	/** Fights the selected row and waits for the log to play to its end. */
	void fight() {
		key(OK);
		assertEquals("the log plays back", 6, ui().nUIStatus);
		waitFor("the battle's end", () -> ui().nUIStatus == 5, 20000);
	}

	@Test
	public void shopMenu() {
		start();
		visit(1, 0);
		assertEquals(0, ui().nUIStatus);
		key(DOWN);
		key(DOWN);
		key(DOWN);
		// Three DOWNs stop at 2, so this three-row menu does not wrap; UP then lands on 1.
		assertEquals(2, ui().nGoodsSel);
		key(UP);
		assertEquals(1, ui().nGoodsSel);
		Bitmap hand = Bitmap.createBitmap(screen(), 340, 180, 80, 50);
		waitFor("the hand to bob",
				() -> !hand.sameAs(Bitmap.createBitmap(screen(), 340, 180, 80, 50)), 3000);
		// The first tap on row 2 only moves the selection and keeps status 5; a second tap on the
		// selected row acts, and row 2 leaves the keeper.
		tap(320, 221);
		assertEquals(2, ui().nGoodsSel);
		assertEquals(5, status());
		tap(320, 221);
		waitFor("walking", () -> status() == 4, 3000);
	}

	@Test
	public void buy() {
		start();
		visit(1, 0);
		key(OK);
		assertEquals(2, ui().nUIStatus);
		assertEquals(18, ui().nGoodsTotal);
		Bitmap b = screen();
		int green = 0;
		for (int x = 200; x < 440; x++) {
			for (int y = 172; y < 192; y++) {
				green += (b.getPixel(x, y) & 0xFFFFFF) == 0x06C919 ? 1 : 0;
			}
		}
		assertTrue("the name in its quality colour", green > 20);
		assertEquals("price:300", ui().itemInfo[0]);
		// Short Sword costs 300: 40000 - 300 = 39700, and the bag gains one of furnishment 1.
		key(OK);
		assertEquals(39700, p.nMoney);
		assertEquals(1, furnishment(1));
		assertEquals("bought Short Sword", alert());
		// The first tap selects item 7, the HP Potion; tapping the selected cell again opens the
		// quantity picker, nSelDetailed 1.
		tap(460, 70);
		assertEquals(7, ui().nGoodsSel);
		tap(460, 70);
		assertEquals(1, ui().nSelDetailed);
		// Two RIGHTs take the picker from 1 to 3; 3 at 20 is 60, so 39700 - 60 = 39640, and the
		// picker closes after buying.
		keys(RIGHT, 2);
		key(OK);
		assertEquals(39640, p.nMoney);
		assertEquals(3, p.nArrayGoods[0][2]);
		assertEquals(0, ui().nSelDetailed);
		assertEquals("bought HP Potion", alert());
	}

	@Test
	public void buyingRefusedWithoutGold() {
		start();
		visit(1, 0);
		key(OK);
		p.nMoney = 250;
		key(OK);
		assertEquals("Not enough money", alert());
		assertEquals(250, p.nMoney);
		assertEquals(0, furnishment(1));
		// 50 gold is short of the 60 for three potions, so the picker still opens and the refusal
		// only comes on confirming, closing it.
		p.nMoney = 50;
		keys(RIGHT, 7);
		key(OK);
		keys(RIGHT, 2);
		key(OK);
		assertEquals("Not enough money", alert());
		assertEquals(0, ui().nSelDetailed);
		assertEquals(50, p.nMoney);
		assertEquals(0, p.nArrayGoods[0][2]);
	}

	@Test
	public void stackHoldsAtMost99() {
		start();
		visit(1, 0);
		key(OK);
		keys(RIGHT, 7);
		p.nArrayGoods[0][2] = 99;
		key(OK);
		assertEquals("The stack is full,unable to buy", alert());
		assertEquals(0, ui().nSelDetailed);
		// 97 leaves room for 2, so LEFT from index 0 wraps to index 1 (2 potions) and RIGHT wraps
		// back; buying 2 costs 40, giving 99 held and 39960 gold.
		p.nArrayGoods[0][2] = 97;
		key(OK);
		assertEquals(1, ui().nSelDetailed);
		key(LEFT);
		assertEquals(1, ui().nGoodsSelX);
		key(RIGHT);
		assertEquals(0, ui().nGoodsSelX);
		key(LEFT);
		key(OK);
		assertEquals(99, p.nArrayGoods[0][2]);
		assertEquals(39960, p.nMoney);
	}

	@Test
	public void sellAtATenth() {
		start();
		p.addObj(1, 0, 1, false);
		p.nArrayGoods[0][2] = 5;
		visit(1, 0);
		key(DOWN);
		key(OK);
		assertEquals(3, ui().nUIStatus);
		assertEquals(2, ui().nGoodsTotal);
		// a stackable good through the quantity picker: 3 of 20 gold
		key(OK);
		assertEquals(2, ui().nSelDetailed);
		// A tenth of 20 is 2 per potion, so 3 sell for 6, leaving 2 of the 5.
		keys(RIGHT, 2);
		key(OK);
		assertEquals(40006, p.nMoney);
		assertEquals("Sold for 6", alert());
		assertEquals(2, p.nArrayGoods[0][2]);
		assertTrue(game.bTitle[2]);
		// equipment sells at once: a tenth of 300
		key(RIGHT);
		key(OK);
		assertEquals(40036, p.nMoney);
		assertEquals("Sold for 30", alert());
		assertEquals(0, furnishment(1));
		assertEquals(1, ui().nTempGoods.length);
	}

	@Test
	public void sellWithEmptyBag() {
		start();
		visit(1, 0);
		key(DOWN);
		key(OK);
		assertEquals(3, ui().nUIStatus);
		assertEquals("the page is drawn to its buttons", 0x2E7D32, screen().getPixel(22, 360) & 0xFFFFFF);
		tap(180, 70);
		key(OK);
		assertEquals(40000, p.nMoney);
		key(BACK);
		assertEquals(0, ui().nUIStatus);
	}

	@Test
	public void titleBannerShowsOnSale() {
		start();
		p.addObj(1, 0, 1, false);
		visit(1, 0);
		// 99999990 + 30 from the sword would pass 99999999, so gold stops there, and the sale sets
		// bTitle[3] and shows its banner.
		p.nMoney = 99999990;
		key(DOWN);
		key(OK);
		// Sampled before the sale so the banner's cover and its removal can be compared.
		int map = screen().getPixel(10, 215);
		key(OK);
		assertEquals(99999999, p.nMoney);
		assertTrue(game.bTitle[2] && game.bTitle[3]);
		assertTrue(game.showTitle);
		assertEquals("Rich merchant", game.nTitleName[game.showTitleName]);
		assertNotEquals("the banner across the map", map, screen().getPixel(10, 215));
		waitFor("the banner's end", () -> !game.showTitle, 5000);
		assertEquals(map, screen().getPixel(10, 215));
	}

	@Test
	public void petShop() {
		start();
		visit(0, 4);
		// The pet keeper opens on its menu, nUIStatus 1; OK lists three pets in nUIStatus 4, and
		// each BACK goes up one level.
		assertEquals(1, ui().nUIStatus);
		key(OK);
		assertEquals(4, ui().nUIStatus);
		assertEquals(3, ui().nGoodsTotal);
		assertEquals("Kitten", ui().getItemName(0, 0));
		assertEquals("A quick little cat", ui().getItemInfo(0));
		key(RIGHT);
		assertEquals("Puppy", ui().getItemName(ui().nGoodsSel, 0));
		key(BACK);
		assertEquals(1, ui().nUIStatus);
		key(BACK);
		waitFor("walking", () -> status() == 4, 3000);
	}

	@Test
	public void arenaWinPaysReward() {
		arena();
		assertEquals(5, ui().nUIStatus);
		pet(100000, 10000, 100);
		fight();
		// Row 0's fee is 100, taken when the fight starts.
		assertEquals(39900, p.nMoney);
		int n = p.nArrayGoods[0][2];
		assertTrue(n >= 1 && n <= 3);
		assertEquals("Challenge success, you get HP Potion X" + n, alert());
		assertEquals(1, game.JJCWinTime);
		assertTrue(game.bTitle[25]);
		// a full stack takes no reward, and none is claimed
		p.nArrayGoods[0][2] = 99;
		fight();
		assertEquals(99, p.nArrayGoods[0][2]);
		assertEquals("Challenge success.", alert());
	}

	@Test
	public void arenaDefeatAndSkip() {
		arena();
		// Zero attack and agility make the pet lose; BACK during playback then skips to the
		// result.
		pet(1000, 0, 0);
		key(OK);
		assertEquals(6, ui().nUIStatus);
		assertEquals(39900, p.nMoney);
		Bitmap b = screen();
		assertEquals("the monster's full HP bar", 55, count(b, 59, 130, 200, 0xFF0000));
		assertTrue("the pet's HP bar", count(b, 255, 390, 460, 0xFF0000) > 40);
		key(BACK);
		assertEquals(5, ui().nUIStatus);
		assertEquals("Challenge failed, please try hard.", alert());
		assertEquals(0, game.JJCWinTime);
		assertFalse(game.bTitle[25]);
		// 50 is below the 100 fee, so OK stays on the list and only shows the refusal.
		p.nMoney = 50;
		key(OK);
		assertEquals(5, ui().nUIStatus);
		assertEquals("Not enough money", alert());
		assertEquals(50, p.nMoney);
	}

	@Test
	public void arenaRewardOfEachKind() {
		arena();
		pet(100000, 10000, 100);
		// Row 1 pays gold; 39800 is 40000 less this row's 200 fee, since the message must equal
		// the gain over it.
		key(DOWN);
		fight();
		int gold = p.nMoney - 39800;
		assertTrue(gold >= 240 && gold <= 360);
		assertEquals("Challenge success, you get gold " + gold, alert());
		key(DOWN);
		fight();
		int items = 0;
		// Row 2's items land in the three bag rows after nGoodsOffset, their counts summing to
		// 1..3.
		for (int i = 1; i <= 3; i++) {
			items += p.nArrayGoods[p.nGoodsOffset + i][2];
		}
		assertTrue(items >= 1 && items <= 3);
		assertTrue(alert().endsWith(" X" + items));
		key(DOWN);
		fight();
		assertEquals(1, furnishment(2));
		assertEquals("Challenge success, you get Long Sword X1", alert());
		// Two DOWNs skip row 4 for row 5, whose Puppy reward sets bTitle[26]; four wins make
		// JJCWinTime 4.
		keys(DOWN, 2);
		assertFalse(game.bTitle[26]);
		fight();
		int pets = p.nPetGoods[2][2];
		assertTrue(pets >= 1 && pets <= 3);
		assertEquals("Challenge success, you get Puppy X" + pets, alert());
		assertTrue(game.bTitle[26]);
		assertEquals(4, game.JJCWinTime);
	}

	@Test
	public void arenaGuideRunsOnce() {
		start();
		visit(0, 9);
		// Without a preset nNPCStatus the guide runs: the visit sets it to 2, shows its words,
		// starts a fight itself and takes the 100 fee.
		assertTrue(p.PetJJCGuide);
		assertEquals(2, game.nNPCStatus[0][4]);
		waitFor("the guide's words", () -> alert().equals("Gold coins for the fight"), 5000);
		waitFor("the guide's fight", () -> ui().nUIStatus == 6, 5000);
		assertFalse(p.PetJJCGuide);
		assertEquals(39900, p.nMoney);
		waitFor("the battle's end", () -> ui().nUIStatus == 5, 20000);
		key(BACK);
		waitFor("walking", () -> status() == 4, 3000);
		key(OK);
		waitFor("the arena again", () -> status() == 5, 3000);
		// Gives the second visit time to start the guide; it must not, so the arena list stays.
		pause(1000);
		assertFalse(p.PetJJCGuide);
		assertEquals(5, ui().nUIStatus);
	}
}
