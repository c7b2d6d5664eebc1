/*
 * Draws a character status screen and lets the player spend or reset stat points. drawUI positions
 * every element from frames of disp.uiSTStatus, reads each frame's x from index 0 and y from index
 * 1, and computes derived combat values from player data, adding a pet share when heti is set.
 * doKey turns a touch into a key code through pointer rectangles, then handles keys by layer. In
 * layer 0 the player switches interface or enters layer 1. In layer 1 the player picks one of four
 * rows and spends or resets points. Both methods share nUILayer, nGoodsSelY and the scroll
 * counters MoveStr and MoveTime, and doKey sets a bUpdate bit that drawUI clears after drawing.
 */
package com.yc;

import android.util.Log;

import sevn.android.api.lcdui.Graphics;

public class UI_Status extends GameUI {
	/**
	 * Pixels the description text has scrolled up, subtracted from each line's y. MoveTime counts
	 * draws to pace that scroll, and every layer or selection change resets both to 0.
	 */
	short MoveStr = 0;
	short MoveTime = 0;
	/**
	 * Wrapped lines of the selected row's description, rebuilt on every layer-1 draw. Its length
	 * decides whether the text scrolls.
	 */
	String[] StatusInfo = new String[] { "" };
	int xFix = 20;// x坐标偏移量

	/**
	 * One description per stat row, split on '\n' once at construction and indexed by nGoodsSelY.
	 */
	protected String[] PointInfo;

	public UI_Status(Games g) {
		super(g);
		disp = g.disp;
		PointInfo = MainDisp.splitString(disp.strGameData[MainDisp.IDS_POINTINFO], '\n');
	}

	void drawUI(Graphics g, int ns) {
		drawRole(g, nDrawClass, 0);// 画人物

		int offy = 2;
		int offy2 = 0;
		// Only the y of frame 4 is used, to place the main menu background centred horizontally.
		int tpy = disp.Fin_getFrame(null, disp.uiSTStatus,
				MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4)[1];
		disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, tpy, 16,
				-1, null);// 画主界面

		// 上面的
		short[] np = disp.Fin_getFrame(null, disp.uiSTStatus,
				MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6);
		// The x of frame 6 is kept so the add-point icons drawn later line up with this top
		// column.
		int tpx2 = np[0];
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 16,
				0, null);
		drawAttribute(g, np[0] + 37 + xFix, np[1] + offy + 3,
				game.player.nShortData[25] + "", 14);
		// 经验百分比
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 9);
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 16,
				1, null);
		// Integer percentage of current over required experience, for example 450 * 100 / 1200 =
		// 37%.
		drawAttribute(g, np[0] + 37 + xFix, np[1] + offy + 3,
				game.player.nLevelExp[0] * 100 / game.player.nLevelExp[1] + "%",
				14);

		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 7);// Hp
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 16,
				2, null);
		// Current HP is capped at max before scaling to 35 px, so the fill never passes 45 px
		// inside the 46 px outline. For example 80 of 200 gives 80 * 35 / 200 = 14, drawn 24 px
		// wide. At 0 HP a 10 px fill still shows.
		int barW = Math.min(game.player.nIntData[0], game.player.nIntData[1]) * 35 / game.player.nIntData[1];
		g.setColor(0);
		g.drawRect(np[0] + 17 + 3, np[1] + 2, 46, 4);
		g.setColor(0xff0000);
		g.fillRect(np[0] + 18 + 3, np[1] + 3, barW + 10, 3);
		// The cap is written back into player data, so the text below never shows current HP above
		// max.
		if (game.player.nIntData[0] > game.player.nIntData[1]) {
			game.player.nIntData[0] = game.player.nIntData[1];
		}

		drawAttribute(g, np[0] + 55 + xFix, np[1] + offy,
				game.player.nIntData[0] + "/ " + game.player.nIntData[1],
				14);

		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 8);// Mp
		disp.drawUI(g, disp.uiSTRole, np[0] + 5, np[1] + offy2, 16,
				3, null);
		// Same bar as HP, scaling current nShortData[4] against max nShortData[6], and capped the
		// same way just below.
		barW = Math.min(game.player.nShortData[4], game.player.nShortData[6]) * 35 / game.player.nShortData[6];
		g.setColor(0);
		g.drawRect(np[0] + 17 + 3, np[1] + 2, 46, 4);
		g.setColor(0xff);
		g.fillRect(np[0] + 18 + 3, np[1] + 3, barW + 10, 3);
		if (game.player.nShortData[4] > game.player.nShortData[6]) {
			game.player.nShortData[4] = game.player.nShortData[6];
		}

		drawAttribute(g, np[0] + 55 + xFix, np[1] + offy, game.player.nShortData[4]
				+ "/ " + game.player.nShortData[6], 14);

		// 力量
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 10);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 4, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy + 3,
				game.player.nShortData[7] + "", 14);
		// 敏捷
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 11);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 5, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy + 3,
				game.player.nShortData[8] + "", 14);
		// 幸运
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 12);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 6, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy + 3,
				game.player.nShortData[9] + "", 14);
		// 体力
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 13);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 7, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy + 3,
				game.player.nShortData[24] + "", 14);
		// 物攻
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 19);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 8, null);
		// Physical attack is nShortData[23] plus twice nShortData[7]. With heti, the pet's
		// nShortData[10] plus twice its nShortData[7] is added, scaled by nSkill[18][1] tenths.
		// For example 20 + 2*10 = 40; a pet value of 40 at skill 3 adds 40*3/10 = 12, giving 52.
		drawAttribute(
				g,
				np[0] + 25 + xFix,
				np[1] + offy,
				(game.player.nShortData[23]
				+ game.player.nShortData[7]* 2 + (game.player.heti?(game.pet.nShortData[10]+ game.pet.nShortData[7] * 2)*game.player.nSkill[18][1]/10:0)
						)
						+ "", 14);
		// 魔攻
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 20);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 9, null);
		// Magic attack sums nShortData[12], [8] and [9], raised 15% when iceAera is set, with
		// integer truncation (30 becomes 34). The pet's matching sum is added in nSkill[18][1]
		// tenths when heti is set.
		drawAttribute(
				g,
				np[0] + 25 + xFix,
				np[1] + offy,
				((((game.player.nShortData[12] + game.player.nShortData[8]) + game.player.nShortData[9])
						* (100 + (game.player.iceAera ? 15 : 0)) / 100) + (game.player.heti?(game.pet.nShortData[12] + game.pet.nShortData[8]+ game.pet.nShortData[9])*game.player.nSkill[18][1]/10:0))
						+ "", 14);
		// 最大生命
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 21);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 2, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy,
				game.player.nIntData[1] + "", 14);
		// 最大魔法
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 22);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 3, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy,
				game.player.nShortData[6] + "", 14);

		// 会心
		int potionsAdd = 0;// 药水加成
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 23);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 10, null);
		// Bonus from the item in weapon slot nFurnishment[0][4]. Row id + nFMOffset - 1 of
		// nPotionsData is read at column 6 here. The dodge, crit, combo and mana-drain rows below
		// read columns 9, 8, 7 and 5. An empty slot or a non-positive value leaves the bonus at 0.
		if ((game.player.nFurnishment[0][4] > 0)//武器栏
                &&
                 (game.disp.vecGetSetData(game.disp.nPotionsData,
                         game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1,6,0, null, false)>0)) {
			potionsAdd = (game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1),6,0, null, false));//增加会心几率
		}
		// Crit adds nShortData[8]/28 and nShortData[24]/14 to base Critical, nEspecial[0], the
		// item bonus and nSkill[12][1], plus the pet's equivalent in nSkill[18][1] tenths. For
		// example 56/28 = 2 and 28/14 = 2.
		drawAttribute(
				g,
				np[0] + 25 + xFix,
				np[1] + offy,
				(game.player.Critical + (game.player.nShortData[8] / 28)
						+ (game.player.nShortData[24]) / 14
						+ game.player.nEspecial[0] + potionsAdd
						+ (game.player.heti?(game.pet.Critical+(game.pet.nShortData[8] / 28 ) + (game.pet.nShortData[24]) / 14 + game.pet.nEspecial[0])*game.player.nSkill[18][1]/10:0)
						+ game.player.nSkill[1+11][1]) + "%",
				14);
		// 命中
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 24);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 16, null);
		// Hit starts at 85, adds 2 per level of nSkill[14], and adds 15 more when iceAera is set.
		drawAttribute(
				g,
				np[0] + 25 + xFix,
				np[1] + offy,
				(85 +  game.player.nSkill[3+11][1] * 2)
						+ (game.player.iceAera ? 15 : 0) + "%", 14);
		// 闪避
		potionsAdd = 0;// 药水加成
		if ((game.player.nFurnishment[0][4] > 0)//武器栏
                &&
                 (game.disp.vecGetSetData(game.disp.nPotionsData,
                         game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1,9,0, null, false)>0)) {
			potionsAdd = (game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1),9,0, null, false));
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 25);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 11, null);
		// potionsAdd was reset and reloaded from column 9 above, so the crit item bonus does not
		// leak into dodge.
		drawAttribute(
				g,
				np[0] + 25 + xFix,
				np[1] + offy,
				((game.player.nEspecial[1]) +potionsAdd+ (game.player.nShortData[8] / 28))
						+ "%", 14);
		// 暴击
		potionsAdd = 0;// 药水加成
		if ((game.player.nFurnishment[0][4] > 0)//武器栏
                &&
                 (game.disp.vecGetSetData(game.disp.nPotionsData,
                         game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1,8,0, null, false)>0)) {
			potionsAdd = (game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1),8,0, null, false));
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 26);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 24, null);
		// nEspecial[5] plus the column-8 item bonus.
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy,
				(game.player.nEspecial[6-1]+potionsAdd) + "%", 14);
		// 连击
		potionsAdd = 0;// 药水加成
		if ((game.player.nFurnishment[0][4] > 0)//武器栏
                &&
                 (game.disp.vecGetSetData(game.disp.nPotionsData,
                         game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1,7,0, null, false)>0)) {
			potionsAdd = (game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1),7,0, null, false));
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 27);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 15, null);
		// nEspecial[4] plus the column-7 item bonus.
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy,
				(game.player.nEspecial[5-1]+potionsAdd) + "%", 14);
		// 吸血
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 28);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 17, null);
		// Life drain has no item bonus, only nEspecial[2] plus the level of nSkill[13].
		drawAttribute(
				g,
				np[0] + 25 + xFix,
				np[1] + offy,
				((game.player.nEspecial[3-1]) + game.player.nSkill[13][1])
						+ "%", 14);
		// 吸魔
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 29);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 18, null);
		potionsAdd = 0;// 药水加成
		if ((game.player.nFurnishment[0][4] > 0)//武器栏
                &&
                 (game.disp.vecGetSetData(game.disp.nPotionsData,
                         game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1,5,0, null, false)>0)) {
			potionsAdd = (game.disp.vecGetSetData(game.disp.nPotionsData, (game.player.nFurnishment[0][4]+ game.player.nFMOffset - 1),5,0, null, false));
		}
		// Mana drain combines nEspecial[3], the level of nSkill[15] and the column-5 item bonus
		// loaded just above.
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy,
				(game.player.nEspecial[4-1] + game.player.nSkill[15][1]+potionsAdd)
						+ "%", 14);

		// 剩余属性点
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 14);

		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 19, null);
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16, 20, null);
		drawAttribute(g, np[0] + 25 + xFix, np[1] + offy + 3,
				game.player.nStatusPoint + "", 14);
		// 加点
		disp.drawUI(g, disp.uiSTRole, tpx2 + 5, np[1], 16, 22, null);
		// Both add-point icons use the remaining-points row's y, aligned to the tpx2 column saved
		// from frame 6.
		disp.drawUI(g, disp.uiSTRole, tpx2 + 5, np[1], 16, 23, null);

		// Frames 15 to 18 hold the four spendable rows. Element 13 is drawn while points remain
		// and element 14 when none do.
		for (int i = 0; i < 4; i++) {
			np = disp.Fin_getFrame(null, disp.uiSTStatus,
					MainDisp.decWidth / 2, MainDisp.decHeight / 2,
					nDrawClass, 15 + i);
			if (game.player.nStatusPoint > 0) {
				disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16,
						13, null);
			} else {
				disp.drawUI(g, disp.uiSTRole, np[0], np[1], 16,
						14, null);
			}
		}
		// 绘制光标
		np = disp.Fin_getFrame(null, disp.uiSTStatus,
				MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass,
				nGoodsSelY + 15);
		// The cursor reuses the row frames 15 + nGoodsSelY, so nGoodsSelY has to stay within 0..3.
		int px = np[0];
		int py = np[1];

		// The cursor shows only in layer 1 and only if the frame has a position. Its offset cycles
		// 1, 2, 3, changing every two ticks of nGameStatus[0]: ticks 0–1 give 1, 2–3 give 2, 4–5
		// give 3, 6 gives 1 again.
		if (px != -1 && py != -1 && nUILayer == 1) {
			int ddx = game.nGameStatus[0] / 2 % 3 + 1;
			disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5,
					2, null);
		}

		// 说明文字
		np = disp.Fin_getFrame(null, disp.uiSTStatus,
				MainDisp.decWidth / 2, MainDisp.decHeight / 2,
				nDrawClass, 31);
		int sx = np[0];
		int sy = np[1];

		np = disp.Fin_getFrame(null, disp.uiSTStatus,
				MainDisp.decWidth / 2, MainDisp.decHeight / 2,
				nDrawClass, 32);
		int tpx = np[0];
		tpy = np[1];

		disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, sy,
				16, -1, null);

		// Drawing is clipped to the box between frames 31 and 32, inset 2 px, so scrolled text is
		// cut at the box edges.
		g.setClip(sx + 2, sy + 2, tpx - sx - 4, tpy - sy - 2);
		if (nUILayer == 1) {
			// PointInfo is indexed by the selected row, so strGameData[IDS_POINTINFO] needs at least four
			// '\n'-separated entries.
			StatusInfo = disp.splitString(PointInfo[nGoodsSelY],
					tpx - sx - 10, false, 0, true);
			// The box height only bounds the loop; it normally stops once every wrapped line is
			// drawn.
			int max = (tpy - sy);
			int y = 10;
			for (int i = 0; i < max; i++) {
				if (i >= StatusInfo.length)
					break;
				MainDisp.drawDString(StatusInfo[i],
						MainDisp.decWidth / 2 - (tpx - sx) / 2
								+ 5 + 1, sy + y - MoveStr, g,
						0x5A362C, 0xD09568, 20);
				y += disp.nLineH;
			}
			// 文字超过两行时滚动显示
			if (StatusInfo.length > 2 && nSelDetailed == 0) {
				// Scrolls only when there are more than two lines and no detail view is open. Each
				// draw bumps MoveTime. While MoveTime is above nLineH and at most 2 * nLineH, the
				// text moves up 1 px per draw, then the count restarts. With nLineH 16, draws 1–16
				// pause, draws 17–32 scroll one line, and draw 33 resets. Past (length - 2) lines
				// the text returns to the top.
				MoveTime++;
				if (MoveTime > (disp.nLineH)) {
					if (MoveTime <= ((disp.nLineH) * 2)) {
						MoveStr++;
					} else {
						MoveTime = 0;
					}
				}
				if (MoveStr > ((StatusInfo.length - 2) * disp.nLineH)) {
					MoveTime = 0;
					MoveStr = 0;
				}
			}
		}
		np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
				MainDisp.decHeight / 2, nDrawClass, 1);
		// The button's x is measured from the right screen edge by frame 1's x.
		drawButton(g, MainDisp.decWidth - np[0], np[1], 3);
		// Clears the redraw flag that doKey sets after each key.
		game.bUpdate = 0;
	}

	void doKey(int nKey, int ns, int nPoint) {
		// Touch is handled only outside the guide. Key codes still reach the switch below either
		// way.
		if (!game.player.StatusGuide) {
			disp.ClearPointerRect();
			if (nPoint != 0) {
				// x is packed in the high 16 bits and y in the low 16, for example (100 << 16) |
				// 200 gives 100, 200. A value of 0 means no touch.
				int px = (nPoint >> 16);
				int py = (nPoint & 0xffff);
				disp.clearPointer();
				short tpx = disp.Fin_getFrame(null, disp.uiSTStatus,
						MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, 0)[0];
				short[] np = disp.Fin_getFrame(null, disp.uiSTStatus,
						MainDisp.decWidth / 2, MainDisp.decHeight / 2,
						nDrawClass, 1);

				// Tapping the corner boxes maps to KEY_SOFTKEY1 (confirm) and KEY_SOFTKEY2 (back).
				disp.setPointerRect(0, tpx, np[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, np[0] - 30, np[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
				// Maps the touch to a key from the two corner rectangles. It is recomputed below
				// for layer-dependent areas.
				nKey = disp.PointerArea(px, py);
				PointBar(px, py);

				if (nUILayer != 0) {
					boolean hKey = false;
					int nc = -1;
					for (int i = 0; i < 4; i++) {
						short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus,
								MainDisp.decWidth / 2, MainDisp.decHeight / 2,
								nDrawClass, 15 + i);
						tpx = pos[0];
						short tpy = pos[1];
						// Each row's hit box is 60 x 30 design pixels around its frame point,
						// scaled to screen pixels by the screen-to-design ratio. If boxes overlap,
						// the last matching row wins.
						if (px > (((float) MainDisp.screenWidth / (float) MainDisp.decWidth) * (tpx - 30))
								&& px < (((float) MainDisp.screenWidth / (float) MainDisp.decWidth) * (tpx + 30))
								&& py > (((float) MainDisp.screenHeight / (float) MainDisp.decHeight) * (tpy - 15))
								&& py < (((float) MainDisp.screenHeight / (float) MainDisp.decHeight) * (tpy + 15))) {
							nc = i;
						}
					}
					if (nc != -1) {
						// A tap on the row that is already selected becomes KEY_NUM5, which spends a
						// point. A tap on another row only moves the selection.
						if (nc == nGoodsSelY) {
							nKey = MainDisp.KEY_NUM5;
						}
						nGoodsSelY = (short) nc;

						hKey = true;
					}

					// No row was hit, so test the area near the remaining-points frame, which
					// yields KEY_NUM0 (reset points).
					if (!hKey) {// 点的方框
						// Frames here use class 0, not nDrawClass. The 40 x 25 box starts 20 px
						// left of the add-point column and is scaled by MainDisp.px and py before
						// registering in slot 2.
						short tpx2 = (short) (disp.Fin_getFrame(null,
								disp.uiSTStatus, MainDisp.decWidth / 2,
								MainDisp.decHeight / 2, 0, 6)[0] + 5);
						short spox[] = disp.Fin_getFrame(null,
								disp.uiSTStatus, MainDisp.decWidth / 2,
								MainDisp.decHeight / 2, 0, 14);
						disp.setPointerRect(2, (tpx2 - 20)*MainDisp.px, (spox[1])*MainDisp.py,
								 40.0f*MainDisp.px, 25.0f*MainDisp.py, MainDisp.KEY_NUM0);
						Log.i("px,py", MainDisp.px+","+MainDisp.py);
						Log.i("1","x="+(tpx2 - 20)+",y="+spox[1]);
						Log.i("1.6","x="+(tpx2 - 20)*MainDisp.px+",y="+spox[1]*MainDisp.py);
						Log.i("x,y", px+","+py);
					nKey = disp.PointerArea(px, py);
					}
				} else {
					// In layer 0, almost the whole screen, minus 30 px at top and bottom, acts as
					// confirm, which enters layer 1.
					disp.setPointerRect(2, 0, 30, MainDisp.decWidth,
							MainDisp.decHeight - 60, MainDisp.KEY_SOFTKEY1);
					nKey = disp.PointerArea(px, py);
				}
			}
		}
		// In layer 0, right, left, 4 and 6 switch to another interface, and down and 8 enter
		// layer 1. In layer 1, every key in this group moves the selection among the 4 rows.
		switch (nKey) {
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
			// In layer 0 the up and 2 keys fall through to only clearing input.
			if (nUILayer == 0) {
				if (nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4 || nKey == MainDisp.KEY_NUM6) {
					InterfaceSwitch(nKey, nDrawClass);
				}
				if (nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) {
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 1;
				}
			} else {
				MoveStr = 0;
				MoveTime = 0;
				// Wraps the selection over the 4 rows. Both scroll counters restart so the new
				// description begins at its top.
				nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, 4, nKey,2);
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// Back from layer 1 returns to layer 0 with the first row selected. From layer 0 it
			// leaves the screen and returns early, skipping the redraw request at the end.
			if (nUILayer == 1) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 0;
				nGoodsSelY = 0;
				disp.clearKey();
				disp.clearPointer();
				break;
			}
			MoveStr = 0;
			MoveTime = 0;
			game.inUI = false;
			ExitGameUI();
			return;
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
			if (nUILayer == 0) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
			} else {
				// Each spend also bumps nAddStatusPoint for its row, which is what a reset
				// refunds. Row 2 also adds 5 to nIntData[1] and row 3 adds 5 to nShortData[6], the
				// max values drawn above. With no points left, nothing changes.
				if (game.player.nStatusPoint > 0) {
					switch (nGoodsSelY) {
					case 0:
						game.player.nAddStatusPoint[0]++;
						game.player.nStatusPoint--;
						game.player.nShortData[7]++;
						break;
					case 1:
						game.player.nAddStatusPoint[1]++;
						game.player.nStatusPoint--;
						game.player.nShortData[8]++;
						break;
					case 2:
						game.player.nAddStatusPoint[2]++;
						game.player.nStatusPoint--;
						game.player.nShortData[9]++;
						game.player.nIntData[1] += 5;
						break;
					case 3:
						game.player.nAddStatusPoint[3]++;
						game.player.nStatusPoint--;
						game.player.nShortData[6] += 5;
						game.player.nShortData[24]++;
						break;
					}
				}
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_NUM0:
			if (nUILayer != 0) {
				String tp = "Spend 30000 golds to reset the property points?";
				if (Dialog.getInstance(game).ask(tp, 0)) {
					// Reset costs 30000 and undoes exactly what spending recorded, including the
					// 5-per-point max gains. For example 3 points in row 2 take 3 from
					// nShortData[9] and 15 from nIntData[1], and refund 3. Entries past index 3
					// would only be refunded.
					if (game.player.nMoney >= 30000) {
						game.player.nMoney -= 30000;
						int refunded = 0;
						for (int i = 0; i < game.player.nAddStatusPoint.length; i++) {
							switch (i) {
							case 0:
								game.player.nShortData[7] -= game.player.nAddStatusPoint[i];
								break;
							case 1:
								game.player.nShortData[8] -= game.player.nAddStatusPoint[i];
								break;
							case 2:
								game.player.nShortData[9] -= game.player.nAddStatusPoint[i];
								game.player.nIntData[1] -= game.player.nAddStatusPoint[i] * 5;
								break;
							case 3:
								game.player.nShortData[24] -= game.player.nAddStatusPoint[i];
								game.player.nShortData[6] -= game.player.nAddStatusPoint[i] * 5;
								break;
							}
							refunded += game.player.nAddStatusPoint[i];
						}
						game.player.nStatusPoint += refunded;
						// The counters are zeroed only after the refund, so a second reset refunds
						// nothing.
						for (int i = 0; i < game.player.nAddStatusPoint.length; i++) {
							game.player.nAddStatusPoint[i] = 0;
						}
						tp = "Property points all returned, redistribute them.";
						Dialog.getInstance(game).alert(tp, null, 2);
					} else {
						tp = "Not enough money.";
						Dialog.getInstance(game).alert(tp, null, 2);
					}
				}
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		}
		// Every handled key that does not exit resets nDrawClass and sets bit 1 of bUpdate so the
		// screen is drawn again.
		nDrawClass = 0;
		game.bUpdate |= 1;
	}
}
