/*
 * Base for the pages that take over from walking: Games creates a subclass, then each frame passes
 * input to doKey and paints with drawUI until ExitGameUI puts the game back to walking. The
 * statics nDrawClass and nUILayer say which page and layer are up and are reset on exit. The goods
 * helpers work on bag rows, short arrays where [0] is the id, [1] the kind and [2] the count.
 * getSetTempGoods builds the list a page shows in nTempGoods, and loadMoney, addGoods and
 * deleteItem price, add and remove rows.
 */
package com.yc;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

/**
 * A page drawn over the map that takes the keys while it is open: the goods lists, the bag and the
 * commands the pages share.
 */
public abstract class GameUI {
	public static int nDrawClass = -1;
	public static int nUIOldStatus = 0;
	public static int nUILayer = 0;

	protected Games game;
	protected MainDisp disp;
	protected int nUIStatus;
	protected short nGoodsSel;
	protected byte nGoodsSelX;
	protected short nGoodsSelY;
	protected short nGoodsTotal;
	protected int nSelDetailed;
	protected int[] nByteDataWH;
	protected short[][] nTempGoods;

	public GameUI(Games g) {
		game = g;
		nByteDataWH = new int[3];
	}

	abstract void drawUI(Graphics g, int ns);

	abstract void doKey(int nKey, int ns, int nPoint);

	/** The soft-key labels at the bottom corners. */
	public static void drawCommand(Graphics g, String left, String right, int x, int y, int color) {
		g.setColor(color);
		g.drawString(left, x, y, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, MainDisp.decWidth - x, y, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** The page art of frame drawClass of uiSTStatus; type 1 is the arena, drawn on the same art. */
	void drawRole(Graphics g, int drawClass, int type) {
		disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, drawClass, -1,
				null);
	}

	/**
	 * The confirm button left at x and the back button mirrored on the right, above y. Type 2 is
	 * the battle, which has only Skip.
	 */
	void drawButton(Graphics g, int x, int y, int type) {
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		if (type != 2) {
			drawButtonBox(g, x, y - 30, "OK", 0x2E7D32);
		}
		// The right button is mirrored: its box runs from decWidth - x - 36 to decWidth - x + 6,
		// as far from the right edge as OK's box is from the left.
		drawButtonBox(g, MainDisp.decWidth - x - 30, y - 30, type == 2 ? "Skip" : "Back", 0xB71C1C);
	}

	private void drawButtonBox(Graphics g, int x, int y, String s, int color) {
		g.setColor(color);
		// The box spans x - 6 to x + 36, so x + 15 is its centre; the label's top is raised by
		// half the font height to centre it on y + 14.
		g.fillRect(x - 6, y, 42, 28);
		g.setColor(0xFFFFFF);
		g.drawRect(x - 6, y, 42, 28);
		g.drawString(s, x + 15, y + 14 - disp.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
	}

	void ExitGameUI() {
		// Going back to walking also clears Games.ui, so this page stops receiving input and
		// drawing.
		game.getSetStatus(0, Games.ST_WALK, true);
		nDrawClass = -1;
		nUILayer = 0;
		game.player.GetsetGameTimer(false);
		game.bUpdate |= 1;
		disp.clearKey();
		disp.clearPointer();
	}

	/** Switches to the neighbouring role page; the status page is the only one, so it stays. */
	void InterfaceSwitch(int nKey, int drawClass) {
		nDrawClass = drawClass;
		game.bUpdate |= 1;
	}

	/** A tap on the tab bar along the top switches the page. */
	void PointBar(int px, int py) {
		// py is in screen pixels, so the 30-pixel bar in design space is scaled: with screenHeight
		// 960 and decHeight 480 the bar is the top 60 pixels.
		if (py < 30 * MainDisp.screenHeight / MainDisp.decHeight) {
			InterfaceSwitch(MainDisp.KEY_RIGHT_ARROW, nDrawClass);
		}
	}

	void drawAttribute(Graphics g, int x, int y, String value, int npic) {
		disp.drawString(g, x, y, value, false, null, npic, 6);
	}

	/** Fills nTempGoods: 1 the shop's goods, 2 the bag (to sell), 3 the pet shop's pets. */
	void getSetTempGoods(int type, int arg) {
		XPlayer p = game.player;
		Vector v = new Vector();
		// Selling lists copies of the bag rows that still hold something, so changes to the list
		// leave the bag as it is.
		if (type == 2) {
			for (int i = 0; i < p.nArrayGoods.length; i++) {
				if (p.nArrayGoods[i][2] > 0) {
					v.addElement(p.nArrayGoods[i].clone());
				}
			}
			for (int i = 0; i < p.nPetGoods.length; i++) {
				if (p.nPetGoods[i][2] > 0) {
					v.addElement(p.nPetGoods[i].clone());
				}
			}
		} else {
			// Shop lists walk the goods tables, kinds 0 to 2 for type 1 and only kind 3 for type
			// 3, leaving out anything whose price is zero or less.
			for (int kind = type == 3 ? 3 : 0; kind <= (type == 3 ? 3 : 2); kind++) {
				for (int id = 0; id < XPlayer.rows(p.table(kind)); id++) {
					short[] goods = p.newGoods(kind, id);
					if (loadMoney(goods, 0) > 0) {
						v.addElement(goods);
					}
				}
			}
		}
		nTempGoods = new short[v.size()][];
		v.copyInto(nTempGoods);
	}

	/** The cells of the sell grid: the goods in the sell list. */
	short getTotalGoods(int type) {
		return (short) nTempGoods.length;
	}

	/** The base price of a goods row. */
	int loadMoney(short[] goods, int type) {
		XPlayer p = game.player;
		// Kind 2 ids carry nGoodsOffset, which is taken off before the table lookup; the price is
		// read from column 9 for kind 3 and column 2 for the others.
		int id = goods[1] == 2 ? goods[0] - p.nGoodsOffset : goods[0];
		return p.get(p.table(goods[1]), id, goods[1] == 3 ? 9 : 2);
	}

	boolean addGoods(short[] goods, int count) {
		XPlayer p = game.player;
		switch (goods[1]) {
		case 0:
			// Kind 0 always adds a single piece whatever count says.
			return p.addObj(goods[0], 0, 1, false);
		case 1:
			return p.addObj(goods[0], 6, count, false);
		case 2:
			return p.addObj(goods[0] - p.nGoodsOffset, 5, count, false);
		default:
			return p.addObj(goods[0], 7, count, false);
		}
	}

	byte checkHole(int id) {
		return (byte) disp.vecGetSetData(disp.nFurnishmentData, id, 4, 0, null, false);
	}

	/** Takes goods out of the bag: the row that matches every field loses -countDelta. */
	void deleteItem(int id, int type, int countDelta, int kind, int enchant, int gem1, int gem2,
			int gem3, int level, int excellent) {
		short[][] bag = kind == 3 ? game.player.nPetGoods : game.player.nArrayGoods;
		// The key lines up with a bag row's fields; index 2, the count, is the only field not
		// compared.
		int[] key = { id, kind, 0, type, enchant, gem1, gem2, gem3, level, excellent };
		for (int i = 0; i < bag.length; i++) {
			// Only rows with a count above zero can match, and the first match ends the search.
			boolean same = bag[i][2] > 0;
			for (int j = 0; j < key.length && same; j++) {
				same = j == 2 || bag[i][j] == key[j];
			}
			if (same) {
				bag[i][2] += countDelta;
				// A kind 0 row that runs out is replaced by an empty 11-field row; other kinds
				// keep their row with a count of zero or less.
				if (kind == 0 && bag[i][2] <= 0) {
					bag[i] = new short[11];
				}
				return;
			}
		}
	}

	/** Moves the grid selection by one cell or one row, kept within 0..maxIndex. */
	int NextSel(int sel, int totalLines, int cols, int maxIndex, int nKey) {
		switch (nKey) {
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
			sel--;
			break;
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM6:
			sel++;
			break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_NUM2:
			sel -= cols;
			break;
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM8:
			sel += cols;
			break;
		}
		// The result is clamped, so with cols 5 an up key at sel 2 gives 0 rather than -3, and a
		// step past maxIndex stays on maxIndex.
		return Math.max(0, Math.min(maxIndex, sel));
	}

	/** Appends a battle-log line: the message, then {reveal counter, pet HP, enemy HP}. */
	void addWord(String msg, int petHp, int enemyHp) {
		// Entries go in pairs, the text at even indices and its data at odd ones; Games.run raises
		// the first field of every odd entry each frame.
		game.nWord.addElement(msg);
		game.nWord.addElement(new int[] { 0, petHp, enemyHp });
	}
}
