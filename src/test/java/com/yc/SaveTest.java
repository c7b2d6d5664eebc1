/*
 * Checks the slot screen (status STRms) in save mode and in load mode, and checks that saves
 * survive. A saved slot shows up as a file named save plus the slot number in the app's files
 * directory. The tests are built from meadow, menu, slots and play; play reads disp.game again
 * each time play comes back, so game is kept current.
 */
package com.yc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The slot screen (RMSMg) from the system menu and the start menu, and saves across a restart. */
public class SaveTest extends GameHarness {
	/**
	 * Set again by meadow and play, because the game in use can change after a load.
	 */
	Games game;

	boolean saved(int slot) {
		return activity.getFileStreamPath("save" + slot).exists();
	}

	/** A new game walked east through the exit to map 1, where saving is allowed, at (2, 5). */
	void meadow() {
		newGame();
		game = disp.game;
		keys(RIGHT, 17);
		// 17 steps: 16 reach column 21 as in PlayTest.exits, and the 17th crosses to map 1 at
		// (2,5).
		waitFor("the meadow", () -> game.TollGate == 1 && game.nWorkData[3] == 0, 5000);
	}

	/** Confirms line n of the system menu: 0 Save, 1 Load, 4 Title. */
	void menu(int line) {
		key(BACK);
		waitFor("the system menu", () -> game.getSetStatus(0, 0, false) == 7, 3000);
		keys(DOWN, line);
		key(OK);
	}

	void slots() {
		waitFor("the slot screen", () -> MainDisp.nStatus == disp.STRms, 3000);
	}

	void play() {
		waitFor("play", () -> MainDisp.nStatus == disp.STRun && disp.game.player != null, 10000);
		game = disp.game;
	}

	void save() {
		menu(0);
		slots();
		// The cursor starts on slot 0, so OK saves there.
		key(OK);
		play();
	}

	void title() {
		menu(4);
		// The test waits for the question before confirming it.
		waitFor("the question", () -> alert().startsWith("Return to the title"), 3000);
		key(OK);
		waitFor("the start menu", () -> MainDisp.nStatus == MainDisp.STMenu, 10000);
	}

	@Test
	public void saveInPlay() {
		meadow();
		menu(0);
		slots();
		assertTrue(disp.RmsSave);
		assertNull(disp.Rms.strSlot[0]);
		key(OK);
		play();
		assertEquals("Saved", alert());
		assertTrue(saved(0));
		assertEquals(4, game.getSetStatus(0, 0, false));
		menu(0);
		slots();
		// The slot's label is the map name, the level and the play time, which starts at zero
		// hours.
		assertTrue(disp.Rms.strSlot[0].startsWith("Meadow  Lv 1  0:00:"));
		// DOWN then BACK leaves the screen without writing slot 1.
		key(DOWN);
		key(BACK);
		play();
		assertFalse(saved(1));
	}

	@Test
	public void loadFromMenu() {
		meadow();
		// One step right takes the hero to (3,5), the position the load later checks.
		key(RIGHT);
		save();
		title();
		// RIGHT moves the start menu's cursor to entry 1, the one that opens the slot screen.
		key(RIGHT);
		pressUntil(OK, "the slot screen", () -> MainDisp.nStatus == disp.STRms);
		slots();
		assertFalse(disp.RmsSave);
		key(BACK);
		waitFor("the start menu", () -> MainDisp.nStatus == MainDisp.STMenu, 3000);
		assertEquals(1, disp.nOffset);
		pressUntil(OK, "the slot screen", () -> MainDisp.nStatus == disp.STRms);
		slots();
		key(OK);
		play();
		assertEquals(1, game.TollGate);
		assertEquals(3, game.nWorkData[0]);
		assertEquals(5, game.nWorkData[1]);
		assertEquals(4, game.getSetStatus(0, 0, false));
		assertFalse(game.player.StatusGuide);
	}

	@Test
	public void emptySlotStartsNewGame() {
		toMenu();
		key(RIGHT);
		pressUntil(OK, "the slot screen", () -> MainDisp.nStatus == disp.STRms);
		slots();
		// With no saves, all three labels are null; OK on an empty slot starts a new game with the
		// status guide on.
		assertArrayEquals(new String[3], disp.Rms.strSlot);
		key(OK);
		play();
		assertEquals(0, game.TollGate);
		assertEquals(5, game.nWorkData[0]);
		assertEquals(5, game.nWorkData[1]);
		assertTrue(game.player.StatusGuide);
		assertEquals(40000, game.player.nMoney);
	}

	@Test
	public void loadInPlay() {
		meadow();
		key(RIGHT);
		save();
		XPlayer old = game.player;
		// Money is changed after the save, so the load has to bring back 40000.
		old.nMoney = 5;
		keys(LEFT, 2);
		waitFor("the village", () -> game.TollGate == 0 && game.nWorkData[3] == 0, 5000);
		menu(1);
		slots();
		assertFalse(disp.RmsSave);
		key(OK);
		// The test waits for a different player object, so the old one is not mistaken for the
		// loaded one.
		waitFor("the saved game", () -> game.TollGate == 1 && game.player != old, 10000);
		play();
		assertEquals(3, game.nWorkData[0]);
		assertEquals(5, game.nWorkData[1]);
		assertEquals(40000, game.player.nMoney);
		assertEquals(4, game.getSetStatus(0, 0, false));
	}

	@Test
	public void savesOutliveRestart() {
		meadow();
		key(RIGHT);
		XPlayer p = game.player, pet = game.pet;
		p.nMoney = 12345;
		p.nStatusPoint = 2;
		p.nAddStatusPoint[1] = 3;
		p.nShortData[8] = 10;
		p.nIntData[0] = 99;
		p.nLevelExp[0] = 77;
		p.nEspecial[1] = 4;
		p.nSkill[12][1] = 2;
		p.nArrayGoods[0][2] = 7;
		// Furnishment id 3 goes into the first free equipment row.
		p.addObj(3, 0, 1, false);
		p.nFurnishment[0] = new short[] { 1, 0, 1, 1, 4, 6, 0, 0, 2, 1, 1 };
		p.nPetGoods[2][2] = 1;
		p.heti = p.iceAera = true;
		pet.nIntData[1] = 222;
		pet.nShortData[7] = 9;
		game.JJCWinTime = 3;
		game.bTitle[25] = true;
		game.nNPCStatus[0][4] = 2;
		// Copies are taken so the values can be compared with the game that is loaded after the
		// restart.
		boolean[] titles = game.bTitle.clone();
		byte[][] people = { game.nNPCStatus[0].clone(), game.nNPCStatus[1].clone() };
		save();
		title();
		// Quit, the start menu's last entry, then a new start of the app
		key(LEFT);
		// OK on Quit is pressed until the activity finishes.
		pressUntil(OK, "the app's end", () -> activity.isFinishing());
		// The activity is destroyed and started again, so static state is reset and only the save
		// files carry over.
		controller.pause().stop().destroy();
		startGame();
		toMenu();
		key(RIGHT);
		pressUntil(OK, "the slot screen", () -> MainDisp.nStatus == disp.STRms);
		slots();
		assertNotNull(disp.Rms.strSlot[0]);
		key(OK);
		play();
		XPlayer q = game.player;
		assertEquals(1, game.TollGate);
		assertArrayEquals(new short[] { 3, 5, 3 }, new short[] { game.nWorkData[0], game.nWorkData[1],
				game.nWorkData[2] });
		assertEquals(12345, q.nMoney);
		assertEquals(2, q.nStatusPoint);
		// p still holds the values set before saving, so the loaded player q is compared with it
		// array by array.
		assertArrayEquals(p.nAddStatusPoint, q.nAddStatusPoint);
		assertArrayEquals(p.nIntData, q.nIntData);
		assertArrayEquals(p.nShortData, q.nShortData);
		assertArrayEquals(p.nEspecial, q.nEspecial);
		assertArrayEquals(p.nLevelExp, q.nLevelExp);
		assertArrayEquals(p.nSkill, q.nSkill);
		assertArrayEquals(p.nArrayGoods, q.nArrayGoods);
		assertArrayEquals(p.nFurnishment, q.nFurnishment);
		assertArrayEquals(p.nPetGoods, q.nPetGoods);
		assertTrue(q.heti && q.iceAera);
		assertFalse(q.StatusGuide || q.PetJJCGuide);
		assertArrayEquals(pet.nIntData, game.pet.nIntData);
		assertArrayEquals(pet.nShortData, game.pet.nShortData);
		assertEquals(3, game.JJCWinTime);
		assertArrayEquals(titles, game.bTitle);
		assertArrayEquals(people, game.nNPCStatus);
		assertEquals(4, game.getSetStatus(0, 0, false));
	}
}
