/*
 * Builds a hero or a pet from row 0 of MainDisp's data tables, read cell by cell through
 * vecGetSetData, and lays out the hero's bag in one array. Potion rows sit at the index of their
 * id, item rows follow, and EQUIP_ROWS empty rows close the array; pets get one row each in
 * nPetGoods. addObj finds rows by that same indexing, so the layout built in the constructor must
 * not change order. The play-time clock is kept across GetsetGameTimer calls in lPlayTime and
 * lStartTime.
 */
package com.yc;

import java.util.Vector;

/**
 * The hero or the pet: stats from a row of nCharacterData or nPetData, money, status points, the
 * bags, the equipment and the guides' flags.
 */
public class XPlayer {
	public static boolean showAD = true;
	/** Equipment rows kept in the bag after its stackable rows. */
	static final int EQUIP_ROWS = 30;

	/**
	 * Eight rows of 11 shorts in the same layout newGoods builds; a row of zeros is an empty slot.
	 */
	public short[][] nFurnishment = new short[8][11];
	public boolean SkillGuide, CombineGuide, EquipGuide, FMGuide, JingLianGuide, StatusGuide,
			PetJJCGuide, PetGuide;
	public int SkillGuideTime, CombineGuideTime, EquipGuideTime, FMGuideTime, JingLianGuideTime,
			StatusGuideTime, PetJJCGuideTime, PetGuideTime;
	/**
	 * addObj with type 4 caps this at 99999999.
	 */
	public int nMoney;
	public int nFMOffset, nBaoshiOffset, nGoodsOffset;
	public short[][] nSkill = new short[19][2];
	public int[] nIntData = new int[2];
	public short[] nShortData = new short[26];
	public int[] nLevelExp = new int[2];
	public boolean heti, iceAera;
	public int Critical;
	public short[] nEspecial = new short[6];
	public int nStatusPoint;
	public short[] nAddStatusPoint = new short[4];
	public short[][] nPetGoods;
	public short[][] nArrayGoods;
	/**
	 * lStartTime of -1 means the clock is stopped, so it stays stopped until
	 * GetsetGameTimer(false) is called; lPlayTime holds the milliseconds run so far.
	 */
	long lPlayTime, lStartTime = -1;

	MainDisp disp;

	public XPlayer(MainDisp disp, boolean bPet) {
		this.disp = disp;
		if (bPet) {
			Vector t = disp.nPetData;
			// The pet table has its columns in a different order from the hero's, so the same
			// fields come from other column numbers here.
			nIntData[0] = nIntData[1] = get(t, 0, 1);
			nShortData[10] = (short) get(t, 0, 2);
			nShortData[12] = (short) get(t, 0, 3);
			nShortData[7] = (short) get(t, 0, 5);
			nShortData[8] = (short) get(t, 0, 6);
			nShortData[9] = (short) get(t, 0, 7);
			nShortData[24] = (short) get(t, 0, 8);
			Critical = get(t, 0, 11);
			return;
		}
		Vector t = disp.nCharacterData;
		nShortData[25] = (short) get(t, 0, 1);
		nIntData[0] = nIntData[1] = get(t, 0, 2);
		nShortData[4] = nShortData[6] = (short) get(t, 0, 3);
		nShortData[7] = (short) get(t, 0, 4);
		nShortData[8] = (short) get(t, 0, 5);
		nShortData[9] = (short) get(t, 0, 6);
		nShortData[24] = (short) get(t, 0, 7);
		nShortData[23] = (short) get(t, 0, 8);
		nShortData[12] = (short) get(t, 0, 9);
		nMoney = get(t, 0, 10);
		nStatusPoint = get(t, 0, 11);
		nLevelExp[1] = get(t, 0, 12);
		Critical = get(t, 0, 13);
		nLevelExp[0] = get(t, 0, 14);

		// Potions sit at the bag row of their id and items after them; the enchant scrolls and the
		// gems are the potion rows of type 12 and 11, counted from 1.
		nGoodsOffset = rows(disp.nPotionsData);
		// The scan runs downward so the lowest matching row wins: if rows 3 and 5 both have type
		// TypeFm, nFMOffset ends at 3. An offset stays 0 when no row matches.
		for (int i = nGoodsOffset - 1; i >= 0; i--) {
			int type = get(disp.nPotionsData, i, 1);
			if (type == disp.TypeFm) {
				nFMOffset = i;
			} else if (type == disp.TypeJewel) {
				nBaoshiOffset = i;
			}
		}
		int nItems = rows(disp.nItemData);
		// With 7 potion rows and 4 item rows this gives 7 + 4 + 30 = 41 rows, the length PlayTest
		// checks.
		nArrayGoods = new short[nGoodsOffset + nItems + EQUIP_ROWS][];
		for (int i = 0; i < nArrayGoods.length; i++) {
			// Index i below nGoodsOffset is potion id i, the next nItems indexes are item id i -
			// nGoodsOffset, and the rest are empty rows with a count of 0.
			nArrayGoods[i] = i < nGoodsOffset ? newGoods(1, i)
					: i < nGoodsOffset + nItems ? newGoods(2, i - nGoodsOffset) : new short[11];
		}
		nPetGoods = new short[rows(disp.nPetData)][];
		for (int i = 0; i < nPetGoods.length; i++) {
			nPetGoods[i] = newGoods(3, i);
		}
	}

	int get(Vector t, int row, int col) {
		return disp.vecGetSetData(t, row, col, 0, null, false);
	}

	static int rows(Vector t) {
		// The table size less two, halved: a size of 16 gives 7 rows.
		return (t.size() - 2) / 2;
	}

	/**
	 * Any kind other than 0, 1 or 2 falls through to the pet table.
	 */
	Vector table(int kind) {
		switch (kind) {
		case 0:
			return disp.nFurnishmentData;
		case 1:
			return disp.nPotionsData;
		case 2:
			return disp.nItemData;
		default:
			return disp.nPetData;
		}
	}

	/** A goods row of kind 0 furnishment, 1 potion, 2 item or 3 pet, with a count of 0. */
	short[] newGoods(int kind, int id) {
		short[] goods = new short[11];
		// Item ids are shifted by nGoodsOffset so that goods[0] equals the row's index in
		// nArrayGoods.
		goods[0] = (short) (kind == 2 ? id + nGoodsOffset : id);
		goods[1] = (short) kind;
		goods[3] = (short) (kind == 3 ? disp.TypePet : get(table(kind), id, 1));
		// goods[2], the count, is left at 0; pets take this value from column 10, the other kinds
		// from column 3.
		goods[10] = (short) get(table(kind), id, kind == 3 ? 10 : 3);
		return goods;
	}

	/**
	 * Gives goods: type 0 furnishment (one), 5 item, 6 potion, 7 pet, 4 gold (the amount is id).
	 * A stack holds 99 at most; false when the goods do not fit.
	 */
	public boolean addObj(int id, int type, int count, boolean bShow) {
		short[] row;
		switch (type) {
		case 4:
			// The amount is capped, so 99999990 plus 20 gives 99999999.
			nMoney = Math.min(99999999, nMoney + id);
			return true;
		case 0:
			// Furnishment takes the first equipment row whose count is 0 or less and always gets a
			// count of 1, whatever count is passed. It returns false when all EQUIP_ROWS rows are
			// in use.
			for (int i = nGoodsOffset + rows(disp.nItemData); i < nArrayGoods.length; i++) {
				if (nArrayGoods[i][2] <= 0) {
					nArrayGoods[i] = newGoods(0, id);
					nArrayGoods[i][2] = 1;
					return true;
				}
			}
			return false;
		case 5:
			// Items sit after the potions, so item id 2 with 7 potion rows is row 9.
			row = nArrayGoods[id + nGoodsOffset];
			break;
		case 6:
			row = nArrayGoods[id];
			break;
		default:
			// Every type other than 0, 4, 5 and 6 is treated as a pet.
			row = nPetGoods[id];
			break;
		}
		// The stack is left unchanged on failure: 95 + 5 = 100 is refused, while 95 + 4 = 99 is
		// added.
		if (row[2] + count > 99) {
			return false;
		}
		row[2] += count;
		return true;
	}

	/** True while one of MainDisp's guides drives the keys. */
	boolean isGuide() {
		return SkillGuide || CombineGuide || EquipGuide || FMGuide || JingLianGuide || StatusGuide
				|| PetJJCGuide || PetGuide;
	}

	/** Stops (true) or restarts (false) the play-time clock. */
	public void GetsetGameTimer(boolean pause) {
		long now = System.currentTimeMillis();
		// The time since the last restart is added only while the clock runs, so two pauses in a
		// row add nothing the second time.
		if (lStartTime >= 0) {
			lPlayTime += now - lStartTime;
		}
		lStartTime = pause ? -1 : now;
	}

	long getPlayTime() {
		// Counts the span still running without stopping the clock, so while paused the value
		// stays fixed.
		return lPlayTime + (lStartTime >= 0 ? System.currentTimeMillis() - lStartTime : 0);
	}
}
