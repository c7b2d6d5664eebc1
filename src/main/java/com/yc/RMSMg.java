/*
 * Saves, loads and lists three game slots and one settings record, each kept as a file in the
 * app's private storage. Fin_init reads only the head of each slot file to label the slot screen.
 * runkey turns keys and taps on that screen into a save or a load and records the outcome that
 * getResult reports, and draw paints the screen. save and load handle the same fields in the same
 * order, so a field added to one must be added to the other at the same place.
 */
package com.yc;

import android.content.Context;

import com.ycgame.thor2en.GameActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import sevn.android.api.lcdui.Graphics;

/**
 * The save slots and the settings, kept as records in the app's private storage, and the slot
 * screen that saves or loads a game.
 */
public class RMSMg {
	static final int SLOTS = 3;
	static final String SETTING = "setting";
	/**
	 * Slot i is kept in the file named SLOT followed by i.
	 */
	static final String SLOT = "save";

	Games game;
	MainDisp disp;
	int nSel;
	byte nResult;
	/** Each slot's line on the slot screen, or null while it is empty. */
	String[] strSlot = new String[SLOTS];

	public RMSMg(Games g) {
		game = g;
		disp = g.disp;
		Fin_init();
	}

	/** Reads what each slot holds: the map, the level and the play time. */
	public void Fin_init() {
		// A slot whose file is missing or unreadable stays null and shows as empty.
		for (int i = 0; i < SLOTS; i++) {
			strSlot[i] = null;
			try {
				DataInputStream in = new DataInputStream(GameActivity.getInstance().openFileInput(SLOT + i));
				String map = in.readUTF();
				short level = in.readShort();
				long s = in.readLong() / 1000;
				in.close();
				// Play time is stored in milliseconds and shown as hours:minutes:seconds, so 3725
				// seconds gives 1:02:05.
				strSlot[i] = map + "  Lv " + level + "  " + s / 3600 + ":" + (s / 600 % 6) + (s / 60 % 10)
						+ ":" + (s % 60 / 10) + (s % 10);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A missing or unreadable settings file leaves the current values in place.
	 */
	public void loadSetting() {
		try {
			DataInputStream in = new DataInputStream(GameActivity.getInstance().openFileInput(SETTING));
			disp.soundLevel = in.readByte();
			// Sound is on whenever the saved level is above zero.
			disp.bSound = disp.soundLevel > 0;
			game.AutoDrink[0] = in.readByte();
			game.AutoDrink[1] = in.readByte();
			SMSCanvas.bFirstReadInfo = in.readBoolean();
			in.close();
		} catch (Exception e) {
		}
	}

	public void saveSetting() {
		try {
			DataOutputStream out = new DataOutputStream(GameActivity.getInstance().openFileOutput(SETTING,
					Context.MODE_PRIVATE));
			out.writeByte(disp.soundLevel);
			out.writeByte(game.AutoDrink[0]);
			out.writeByte(game.AutoDrink[1]);
			out.writeBoolean(SMSCanvas.bFirstReadInfo);
			out.close();
		} catch (Exception e) {
		}
	}

	/** 1 when a save was loaded, 2 when an empty slot asks for a new game, 0 after Back. */
	public byte getResult() {
		return nResult;
	}

	public void runkey(boolean bSave, int nKey, int nPoint) {
		if (nPoint != 0) {
			disp.ClearPointerRect();
			for (int i = 0; i < SLOTS; i++) {
				// Each slot's tap area yields 60 plus its index, apart from the soft keys bound
				// below it.
				disp.setPointerRect(i, 100, 100 + i * 70, MainDisp.decWidth - 200, 56, 60 + i);
			}
			disp.setPointerRect(SLOTS, 0, MainDisp.decHeight - 30, 60, 30, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(SLOTS + 1, MainDisp.decWidth - 60, MainDisp.decHeight - 30, 60, 30,
					MainDisp.KEY_SOFTKEY2);
			nKey = disp.PointerArea(nPoint >> 16, nPoint & 0xFFFF);
			disp.clearPointer();
			if (nKey >= 60) {
				// a tap on the chosen slot confirms it
				nKey = nKey - 60 == nSel ? MainDisp.KEY_NUM5 : nKey;
				nSel = nKey >= 60 ? nKey - 60 : nSel;
			}
		}
		nSel = MainDisp.runLRUD(nSel, SLOTS, nKey, 6);
		switch (nKey) {
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_SOFTKEY1:
			if (bSave) {
				if (save(nSel)) {
					Dialog.getInstance(game).alert("Saved", null, 2);
				}
				// Saving always reports 0, whether or not the write succeeded; only a success
				// shows the alert.
				nResult = 0;
			} else {
				// Loading an empty slot reports 2 so the caller can start a new game, and a failed
				// load reports 0.
				nResult = (byte) (strSlot[nSel] == null ? 2 : load(nSel) ? 1 : 0);
			}
			disp.PressKey = true;
			break;
		case MainDisp.KEY_SOFTKEY2:
			nResult = 0;
			disp.PressKey = true;
			break;
		}
		if (nKey != 0) {
			disp.clearKey();
		}
	}

	boolean save(int slot) {
		XPlayer p = game.player;
		try {
			DataOutputStream out = new DataOutputStream(GameActivity.getInstance().openFileOutput(
					SLOT + slot, Context.MODE_PRIVATE));
			// The first three fields, map name, level and play time, are the ones Fin_init reads
			// for the slot line.
			out.writeUTF(disp.getSubString(disp.strGameData[MainDisp.IDS_MAP], game.TollGate));
			out.writeShort(p.nShortData[25]);
			out.writeLong(p.getPlayTime());
			out.writeInt(game.TollGate);
			disp.writeData(out, new short[] { game.nWorkData[0], game.nWorkData[1], game.nWorkData[2] },
					MainDisp.DT_SHORT);
			writePlayer(out, p);
			writePlayer(out, game.pet);
			writeRows(out, p.nSkill);
			writeRows(out, p.nFurnishment);
			writeRows(out, p.nArrayGoods);
			writeRows(out, p.nPetGoods);
			disp.writeData(out, p.nAddStatusPoint, MainDisp.DT_SHORT);
			disp.writeData(out, new int[] { p.nMoney, p.nStatusPoint, p.nLevelExp[0], p.nLevelExp[1],
					game.JJCWinTime }, MainDisp.DT_INT);
			boolean[] flags = { p.heti, p.iceAera, p.SkillGuide, p.CombineGuide, p.EquipGuide,
					p.FMGuide, p.JingLianGuide, p.StatusGuide, p.PetJJCGuide, p.PetGuide };
			disp.writeData(out, toBytes(flags), MainDisp.DT_BYTE);
			disp.writeData(out, toBytes(game.bTitle), MainDisp.DT_BYTE);
			// NPC status is written per map after the map count, so load can stop at the smaller
			// of the saved and current counts.
			out.writeShort(game.nNPCStatus.length);
			for (int i = 0; i < game.nNPCStatus.length; i++) {
				disp.writeData(out, game.nNPCStatus[i], MainDisp.DT_BYTE);
			}
			out.close();
			// The slot lines are reread so the screen shows the new save.
			Fin_init();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	boolean load(int slot) {
		try {
			DataInputStream in = new DataInputStream(GameActivity.getInstance().openFileInput(SLOT + slot));
			// The slot-screen fields are read only to move past them.
			in.readUTF();
			in.readShort();
			long time = in.readLong();
			int map = in.readInt();
			short[] pos = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			// player is null while the saved map loads, so Games.run and draw skip play; it is set
			// only after every field has been read.
			game.player = null;
			if (!game.enterMap(map, pos[0], pos[1])) {
				in.close();
				return false;
			}
			// Facing is restored after enterMap, which resets it to 0.
			game.nWorkData[2] = pos[2];
			XPlayer p = new XPlayer(disp, false);
			game.pet = new XPlayer(disp, true);
			readPlayer(in, p);
			readPlayer(in, game.pet);
			p.nSkill = readRows(in);
			p.nFurnishment = readRows(in);
			p.nArrayGoods = readRows(in);
			p.nPetGoods = readRows(in);
			p.nAddStatusPoint = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
			int[] n = (int[]) disp.loadData(in, 0, MainDisp.DT_INT);
			p.nMoney = n[0];
			p.nStatusPoint = n[1];
			p.nLevelExp[0] = n[2];
			p.nLevelExp[1] = n[3];
			game.JJCWinTime = n[4];
			byte[] f = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			p.heti = f[0] != 0;
			p.iceAera = f[1] != 0;
			p.SkillGuide = f[2] != 0;
			p.CombineGuide = f[3] != 0;
			p.EquipGuide = f[4] != 0;
			p.FMGuide = f[5] != 0;
			p.JingLianGuide = f[6] != 0;
			p.StatusGuide = f[7] != 0;
			p.PetJJCGuide = f[8] != 0;
			p.PetGuide = f[9] != 0;
			byte[] t = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			for (int i = 0; i < game.bTitle.length; i++) {
				// Titles missing from the save, or past the end of a shorter array, come back as
				// not held.
				game.bTitle[i] = t != null && i < t.length && t[i] != 0;
			}
			int maps = in.readShort();
			for (int i = 0; i < maps && i < game.nNPCStatus.length; i++) {
				game.nNPCStatus[i] = (byte[]) disp.loadData(in, 0, MainDisp.DT_BYTE);
			}
			in.close();
			// The saved play time is restored before the timer restarts.
			p.lPlayTime = time;
			p.GetsetGameTimer(false);
			game.player = p;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	void writePlayer(DataOutputStream out, XPlayer p) throws Exception {
		// readPlayer reads these four fields back in the same order.
		disp.writeData(out, p.nIntData, MainDisp.DT_INT);
		disp.writeData(out, p.nShortData, MainDisp.DT_SHORT);
		disp.writeData(out, p.nEspecial, MainDisp.DT_SHORT);
		out.writeInt(p.Critical);
	}

	void readPlayer(DataInputStream in, XPlayer p) throws Exception {
		p.nIntData = (int[]) disp.loadData(in, 0, MainDisp.DT_INT);
		p.nShortData = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
		p.nEspecial = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
		p.Critical = in.readInt();
	}

	void writeRows(DataOutputStream out, short[][] rows) throws Exception {
		// The row count goes first as a short, then each row; readRows sizes its array from that
		// count.
		out.writeShort(rows.length);
		for (int i = 0; i < rows.length; i++) {
			disp.writeData(out, rows[i], MainDisp.DT_SHORT);
		}
	}

	short[][] readRows(DataInputStream in) throws Exception {
		short[][] rows = new short[in.readShort()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (short[]) disp.loadData(in, 0, MainDisp.DT_SHORT);
		}
		return rows;
	}

	static byte[] toBytes(boolean[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = (byte) (b[i] ? 1 : 0);
		}
		return r;
	}

	public void draw(Graphics g) {
		disp.drawFrame(g, 0, 0, MainDisp.decWidth, MainDisp.decHeight, 1248525, 12, 12, 1, 5, 0);
		MainDisp.drawDString(disp.RmsSave ? "Save" : "Load", MainDisp.decWidth / 2, 50, g, 5912108,
				13669736, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < SLOTS; i++) {
			// The chosen slot gets the lighter fill; these rectangles match the tap areas that
			// runkey sets.
			g.setColor(i == nSel ? 0xFFD54F : 0xE8D5B0);
			g.fillRect(100, 100 + i * 70, MainDisp.decWidth - 200, 56);
			g.setColor(0x5A362C);
			g.drawRect(100, 100 + i * 70, MainDisp.decWidth - 200, 56);
			g.drawString("Slot " + (i + 1) + ":  " + (strSlot[i] == null ? "Empty" : strSlot[i]),
					MainDisp.decWidth / 2, 128 + i * 70 - disp.font.getHeight() / 2,
					Graphics.TOP | Graphics.HCENTER);
		}
		GameUI.drawCommand(g, "OK", "Back", 10, MainDisp.decHeight - 4, 0);
	}
}
