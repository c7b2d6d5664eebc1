/*
 * Holds the loaded map, the player and pet, and the play status that decides where each frame's
 * input goes. run is called every frame with the key and packed tap: it ages the battle log and
 * the loading hold, then routes input to walking, to the open page in ui, or to the system menu.
 * draw paints the cached tile layer, the people, the player and any open menu or page. enterMap
 * loads a map and places the player, and meet turns reaching a person into talk, a shop page or a
 * map change; the play status should change only through getSetStatus, which also resets ui.
 */
package com.yc;

import java.util.Random;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

/**
 * The running game: the map with its people, the player walking on it, the pages opened over it
 * and the system menu.
 */
public class Games {
	static final byte IDS_TITLE = 19;
	/** Play status (getSetStatus(0, ...)): walking, a shop, the role page, the system menu. */
	static final byte ST_WALK = 4;
	static final byte ST_SHOP = 5;
	static final byte ST_ROLE = 6;
	static final byte ST_SYSMENU = 7;
	/** People on the map: nItemInfo[i] = {kind, col, row, frame, arg0, arg1, arg2}. */
	static final byte NPC_TALK = 0;
	static final byte NPC_SHOP = 1;
	static final byte NPC_EXIT = 2;
	/** Ticks that the loading screen stays over the new map. */
	static final byte LOAD_HOLD = 25;

	public MainDisp disp;
	public Vector drawObjs = new Vector();
	public Vector buildings = new Vector();
	public Vector npcs = new Vector();
	public Vector nother = new Vector();
	public Vector nWord = new Vector();
	public short[] dibInfo;
	public short[] frameInfo;
	public String strName;
	public byte[] mapInfo;
	public int[] nMask;
	public short[] mapItem;
	public short[][] nObjItem = new short[2][];
	public String[][] strItemInfo;
	public int[][] nItemInfo;
	public int[][] nMapData;
	/** [0] player column, [1] row, [2] facing, [3] loading ticks left, [4] system-menu line. */
	public short[] nWorkData = new short[12];
	/**
	 * nNPCStatus[map][i] is 0 when person i of that map is absent; any other value keeps it on the
	 * map, and the arena shop goes from 1 to 2 on the first visit.
	 */
	public byte[][] nNPCStatus;
	public XPlayer player;
	public XPlayer pet;
	public GamesData gamesData = new GamesData();
	public BufferMap bufferMap;
	public Image miniMapBuffer1;
	public Image miniMapBuffer2;
	public int TollGate = -1;
	public byte[] AutoDrink = new byte[2];
	public byte bUpdate;
	public boolean showTitle;
	public int showTitleIndex;
	public int showTitleName;
	public String[] nTitleName;
	public boolean[] bTitle;
	public int shoppingType;
	public int[] nGameStatus = new int[1];
	public String[] StrWords;
	public int JJCWinTime;
	public boolean inUI;
	GameUI ui;
	/**
	 * nState[0] is the play status that getSetStatus reads and writes.
	 */
	short[] nState = new short[1];
	private Random random = new Random();

	/** The map's tile layer, drawn once into an image and redrawn when the view moves. */
	class BufferMap {
		/**
		 * cntShow forces the next draw to repaint the buffer even when the view has not moved.
		 */
		boolean cntShow = true;
		Image img;
		int nX, nY;

		void init() {
			img = Image.createImage(MainDisp.decWidth, MainDisp.decHeight);
		}

		void draw(Graphics g, int cx, int cy) {
			if (img == null) {
				init();
			}
			// The tiles are repainted only when the view moves or a repaint is forced; otherwise
			// the cached image is copied as it is.
			if (cntShow || cx != nX || cy != nY) {
				Graphics bg = img.getGraphics();
				int t = mapInfo[0];
				// Only tiles under the view are drawn, from row cy / t and column cx / t, each at
				// its centre minus the view offset, using the low 16 bits of the cell as the
				// image.
				for (int r = cy / t; r < nMapData.length && r * t < cy + MainDisp.decHeight; r++) {
					for (int c = cx / t; c < nMapData[r].length && c * t < cx + MainDisp.decWidth; c++) {
						disp.drawImg(bg, nMapData[r][c] & 0xFFFF, c * t + t / 2 - cx, r * t + t / 2 - cy,
								null, 0, MainDisp.decWidth, MainDisp.decHeight);
					}
				}
				nX = cx;
				nY = cy;
				cntShow = false;
			}
			g.drawImage(img, 0, 0, 0);
		}
	}

	public Games(MainDisp disp, int nMaps) {
		this.disp = disp;
		nNPCStatus = new byte[nMaps][];
		StrWords = MainDisp.splitString(disp.strGameData[MainDisp.IDS_STRING], '\n');
		nTitleName = MainDisp.splitString(disp.strGameData[IDS_TITLE], '\n');
		bTitle = new boolean[nTitleName.length];
	}

	public int getRand(int n) {
		// Bounds of zero or less give 0, since Random.nextInt throws on a bound that is not
		// positive.
		return n <= 0 ? 0 : random.nextInt(n);
	}

	public boolean newGame() {
		disp.resLoadTri(true);
		JJCWinTime = 0;
		bTitle = new boolean[nTitleName.length];
		// player stays null while the map loads, so run and draw return early until it exists.
		player = null;
		if (!enterMap(0, -1, -1)) {
			return false;
		}
		player = new XPlayer(disp, false);
		pet = new XPlayer(disp, true);
		player.StatusGuide = true;
		player.GetsetGameTimer(false);
		return true;
	}

	/** Loads map id with the loading screen and puts the player at (col, row), or its start. */
	boolean enterMap(int id, int col, int row) {
		// TollGate is set to the new map before loading and restored if loading fails, so it keeps
		// naming the map in memory.
		int old = TollGate;
		TollGate = id;
		if (!disp.resLoadMap(id, this, true)) {
			TollGate = old;
			return false;
		}
		// A negative column or row means the map's own start, held in nItemInfo[0].
		nWorkData[0] = (short) (col < 0 ? nItemInfo[0][0] : col);
		nWorkData[1] = (short) (row < 0 ? nItemInfo[0][1] : row);
		nWorkData[2] = 0;
		bufferMap = new BufferMap();
		getSetStatus(0, ST_WALK, true);
		disp.nLoadPecent = 100;
		// The loading screen stays for LOAD_HOLD frames; run counts this down and sets nLoadPecent
		// to -1 at zero.
		nWorkData[3] = LOAD_HOLD;
		disp.playSound(disp.sound[id], -1);
		return true;
	}

	public boolean quitGame() {
		// ask blocks until the player answers; No leaves the game untouched.
		if (!Dialog.getInstance(this).ask("Return to the title? Unsaved progress is lost.", 0)) {
			return false;
		}
		disp.freeMap(this);
		bufferMap = null;
		miniMapBuffer1 = null;
		miniMapBuffer2 = null;
		Dialog.getInstance(this).freeDialog();
		getSetStatus(0, 0, true);
		player = null;
		pet = null;
		nWord.removeAllElements();
		disp.Fin_freeData();
		return true;
	}

	public int getSetStatus(int idx, int value, boolean set) {
		if (set) {
			nState[idx] = (short) value;
			if (idx == 0) {
				// Any change of play status drops the open page; callers that open a page set ui
				// after this call, as meet does.
				ui = null;
				inUI = value == ST_ROLE;
				if (value == ST_ROLE) {
					GameUI.nDrawClass = 0;
					GameUI.nUILayer = 0;
					ui = new UI_Status(this);
				}
			}
		}
		return nState[idx];
	}

	public boolean isMenuHide() {
		return player == null || nState[0] != ST_WALK;
	}

	public boolean run(int nKey, int nPoint) {
		nGameStatus[0]++;
		// Odd entries of nWord are each log line's int[] data; the first field counts the frames
		// since it was added.
		for (int i = 1; i < nWord.size(); i += 2) {
			((int[]) nWord.elementAt(i))[0]++;
		}
		if (player == null) {
			return false;
		}
		// Counts the loading hold down once per frame; reaching zero sets nLoadPecent to -1.
		if (nWorkData[3] > 0 && --nWorkData[3] == 0) {
			disp.nLoadPecent = -1;
		}
		// A key or a tap closes an alert and goes on to the game; a guide's keys leave its alerts.
		if ((nKey != 0 || nPoint != 0) && !player.isGuide()) {
			Dialog.getInstance(this).freeDialog();
		}
		switch (nState[0]) {
		case ST_WALK:
			runWalk(nKey, nPoint);
			break;
		case ST_SHOP:
		case ST_ROLE:
			ui.doKey(nKey, 0, nPoint);
			break;
		case ST_SYSMENU:
			runMenu(nKey, nPoint);
			break;
		}
		return false;
	}

	void runWalk(int nKey, int nPoint) {
		int t = mapInfo[0];
		int dx = 0, dy = 0;
		if (nPoint != 0) {
			// A tap on a person next to the player talks to it; elsewhere it is one step that way.
			int c = ((nPoint >> 16) * MainDisp.decWidth / MainDisp.screenWidth + getCamera(0)) / t;
			int r = ((nPoint & 0xFFFF) * MainDisp.decHeight / MainDisp.screenHeight + getCamera(1)) / t;
			dx = c - nWorkData[0];
			dy = r - nWorkData[1];
			int n = getPerson(c, r);
			if (n > 0 && Math.abs(dx) + Math.abs(dy) == 1) {
				meet(n);
				dx = dy = 0;
			} else if (Math.abs(dx) >= Math.abs(dy)) {
				dx = Integer.signum(dx);
				dy = 0;
			} else {
				dx = 0;
				dy = Integer.signum(dy);
			}
			disp.clearPointer();
		}
		// Keys are read after a tap, so a key press overrides the tap's step on its own axis.
		switch (nKey) {
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_NUM2:
			dy = -1;
			break;
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM8:
			dy = 1;
			break;
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_NUM4:
			dx = -1;
			break;
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_NUM6:
			dx = 1;
			break;
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3: {
			// Action first tries the person the player faces, then the four sides in DIR order.
			int n = getPerson(nWorkData[0] + DIR[nWorkData[2]][0], nWorkData[1] + DIR[nWorkData[2]][1]);
			for (int d = 0; d < 4 && n <= 0; d++) {
				n = getPerson(nWorkData[0] + DIR[d][0], nWorkData[1] + DIR[d][1]);
			}
			if (n > 0) {
				meet(n);
			}
			break;
		}
		case MainDisp.KEY_SOFTKEY1:
			// The game timer is paused while the role page or the menu is open and restarted when
			// walking resumes.
			player.GetsetGameTimer(true);
			getSetStatus(0, ST_ROLE, true);
			break;
		case MainDisp.KEY_SOFTKEY2:
			player.GetsetGameTimer(true);
			nWorkData[4] = 0;
			getSetStatus(0, ST_SYSMENU, true);
			break;
		}
		if (dx != 0 || dy != 0) {
			move(dx, dy);
		}
		if (nKey != 0) {
			disp.clearKey();
		}
	}

	/**
	 * Steps by facing, as column and row changes: 0 down, 1 up, 2 left, 3 right.
	 */
	static final int[][] DIR = { { 0, 1 }, { 0, -1 }, { -1, 0 }, { 1, 0 } };

	/** One step; a blocked tile or a person stops it, an exit takes the player to its map. */
	void move(int dx, int dy) {
		// Facing turns even when the step is then refused.
		for (int d = 0; d < 4; d++) {
			if (DIR[d][0] == dx && DIR[d][1] == dy) {
				nWorkData[2] = (short) d;
			}
		}
		int c = nWorkData[0] + dx, r = nWorkData[1] + dy;
		int n = getPerson(c, r);
		// A person blocks the step; only an exit is entered by walking into it.
		if (n > 0) {
			if (nItemInfo[n][0] == NPC_EXIT) {
				meet(n);
			}
			return;
		}
		if (isBlocked(c, r)) {
			return;
		}
		nWorkData[0] = (short) c;
		nWorkData[1] = (short) r;
	}

	boolean isBlocked(int c, int r) {
		// Cells outside the map count as blocked, as does any cell with a bit of nMask[0] set.
		return r < 0 || r >= nMapData.length || c < 0 || c >= nMapData[r].length
				|| (nMapData[r][c] & nMask[0]) != 0;
	}

	/** The person standing at (c, r), or 0. */
	int getPerson(int c, int r) {
		// Index 0 holds the player's start and frame, so the search starts at 1.
		for (int i = 1; i < nItemInfo.length; i++) {
			if (nItemInfo[i][1] == c && nItemInfo[i][2] == r && nNPCStatus[TollGate][i] != 0) {
				return i;
			}
		}
		return 0;
	}

	/** Talks to person n: its words, its shop, or its exit. */
	void meet(int n) {
		int[] info = nItemInfo[n];
		switch (info[0]) {
		case NPC_TALK:
			Dialog.getInstance(this).alert(strItemInfo[n][0] + ": " + strItemInfo[n][1], null, 2);
			break;
		case NPC_SHOP:
			shoppingType = info[4];
			// The first visit to the arena starts its guide.
			if (shoppingType == 5 && nNPCStatus[TollGate][n] == 1) {
				nNPCStatus[TollGate][n] = 2;
				player.PetJJCGuide = true;
			}
			player.GetsetGameTimer(true);
			// The status is set before ui is created, since getSetStatus clears ui.
			getSetStatus(0, ST_SHOP, true);
			GameUI.nDrawClass = 10;
			ui = new UI_Shopping(this);
			inUI = true;
			break;
		case NPC_EXIT:
			// An exit's arg0 is the target map, and arg1 and arg2 the column and row to arrive at.
			enterMap(info[4], info[5], info[6]);
			break;
		}
	}

	void runMenu(int nKey, int nPoint) {
		String[] menu = MainDisp.splitString(disp.strGameData[MainDisp.IDS_MENUR], '\n');
		int[] box = getMenuBox(menu.length);
		if (nPoint != 0) {
			int n = disp.getPointerNum(nPoint >> 16, nPoint & 0xFFFF, menu.length, 1, box[0], box[1] + 10,
					box[2], disp.nLineH + 8, 0, 0);
			if (n >= 0) {
				// A tap on the line already chosen confirms it; a tap on another line only selects
				// it.
				nKey = n == nWorkData[4] ? MainDisp.KEY_NUM5 : 0;
				nWorkData[4] = (short) n;
			}
			disp.clearPointer();
		}
		nWorkData[4] = (short) MainDisp.runLRUD(nWorkData[4], menu.length, nKey, 6);
		switch (nKey) {
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_SOFTKEY1:
			// Walking is restored before doSelect, so a status that doSelect sets is not
			// overwritten afterwards.
			getSetStatus(0, ST_WALK, true);
			player.GetsetGameTimer(false);
			disp.clearKey();
			disp.doSelect(nWorkData[4], 1);
			return;
		case MainDisp.KEY_SOFTKEY2:
			getSetStatus(0, ST_WALK, true);
			player.GetsetGameTimer(false);
			break;
		}
		if (nKey != 0) {
			disp.clearKey();
		}
	}

	int[] getMenuBox(int lines) {
		// Each line takes nLineH + 8 pixels, plus 20 for the border, and the 180-wide box is
		// centred.
		int h = lines * (disp.nLineH + 8) + 20;
		return new int[] { MainDisp.decWidth / 2 - 90, (MainDisp.decHeight - h) / 2, 180, h };
	}

	/** The view's left (0) or top (1) edge: centred on the player, kept inside the map. */
	int getCamera(int axis) {
		int t = mapInfo[0];
		int size = axis == 0 ? MainDisp.decWidth : MainDisp.decHeight;
		// The view is centred on the player's tile, then clamped between 0 and nWorkData[8 + axis]
		// - size: with t 32, column 10 and decWidth 480, v = 320 + 16 - 240 = 96.
		int v = nWorkData[axis] * t + t / 2 - size / 2;
		return Math.max(0, Math.min(v, nWorkData[8 + axis] - size));
	}

	public void draw(Graphics g) {
		if (player == null || nMapData == null) {
			return;
		}
		int t = mapInfo[0];
		int cx = getCamera(0), cy = getCamera(1);
		if (bufferMap == null) {
			bufferMap = new BufferMap();
		}
		bufferMap.draw(g, cx, cy);
		for (int i = 1; i < nItemInfo.length; i++) {
			if (nNPCStatus[TollGate][i] != 0) {
				drawFigure(g, nItemInfo[i][3], nItemInfo[i][1], nItemInfo[i][2], cx, cy, t);
			}
		}
		// The player is drawn last, over the people, with the frame in nItemInfo[0][2].
		drawFigure(g, nItemInfo[0][2], nWorkData[0], nWorkData[1], cx, cy, t);
		g.setColor(0xFFFFFF);
		g.drawString(strName, 6, 4, Graphics.TOP | Graphics.LEFT);
		if (nState[0] == ST_WALK) {
			// the top-right corner opens the role page
			g.setColor(0x1565C0);
			g.fillRect(MainDisp.decWidth - 40, 0, 40, 45);
			g.setColor(0xFFFFFF);
			g.drawString("Role", MainDisp.decWidth - 20, 14, Graphics.TOP | Graphics.HCENTER);
			GameUI.drawCommand(g, "Role", "Menu", 6, MainDisp.decHeight - 4, 0xFFFFFF);
		} else if (nState[0] == ST_SYSMENU) {
			drawMenu(g);
		}
		// An open page is painted over the map and the menu.
		if (ui != null) {
			ui.drawUI(g, 0);
		}
	}

	void drawFigure(Graphics g, int frame, int c, int r, int cx, int cy, int t) {
		disp.drawFrame(g, new short[] { (short) frame }, c * t + t / 2 - cx, r * t + t / 2 - cy, 0, -1,
				null);
	}

	void drawMenu(Graphics g) {
		String[] menu = MainDisp.splitString(disp.strGameData[MainDisp.IDS_MENUR], '\n');
		int[] box = getMenuBox(menu.length);
		disp.drawFrame(g, box[0], box[1], box[2], box[3], 1248525, 12, 12, 1, 5, 0);
		for (int i = 0; i < menu.length; i++) {
			int y = box[1] + 10 + i * (disp.nLineH + 8);
			if (i == nWorkData[4]) {
				g.setColor(0xFFD54F);
				g.fillRect(box[0] + 14, y, box[2] - 28, disp.nLineH + 6);
			}
			MainDisp.drawDString(menu[i], MainDisp.decWidth / 2, y + 4, g, 5912108, 13669736,
					Graphics.TOP | Graphics.HCENTER);
		}
		GameUI.drawCommand(g, "OK", "Back", 6, MainDisp.decHeight - 4, 0xFFFFFF);
	}

	/** A weapon's enhancement multiplier at an enhance level. */
	public int CountAdd(int level) {
		// Triangular growth: level 4 gives 4 * 5 / 2 = 10.
		return level * (level + 1) / 2;
	}

	/**
	 * Awards title id once its condition holds: 3 needs 100000 gold, 25 an arena win; 2 (a sale)
	 * and 26 (the last arena row) are awarded on the call. With bShow its banner plays.
	 */
	public void CheckTitleLevel(int id, boolean bShow) {
		// Titles already held and ids outside bTitle are skipped, so each title is awarded at most
		// once.
		if (id < 0 || id >= bTitle.length || bTitle[id]) {
			return;
		}
		boolean get = true;
		if (id == 3) {
			get = player.nMoney >= 100000;
		} else if (id == 25) {
			get = JJCWinTime >= 1;
		}
		if (get) {
			bTitle[id] = true;
			if (bShow) {
				showTitleName = id;
				showTitleIndex = 0;
				showTitle = true;
			}
		}
	}
}
