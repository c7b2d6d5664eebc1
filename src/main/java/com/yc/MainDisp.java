/*
 * Runs the game's main loop and manages its screens, input, drawing helpers and packed asset data.
 * The constructor reads an index asset of offset tables and fixed records. The resLoad* methods
 * then use those offsets to pull UI sets, data tables, maps and byte blocks out of other asset
 * files. Image and frame-table use is reference counted in nImgCount and nFramCount, and resetDib
 * loads or drops the real objects to match those counts. run() shows the logo, loads the start UI,
 * then each frame calls updateKeyStates, updateWorld and update(). The shared static nStatus picks
 * the branch taken in input handling, state changes and paint. Key and touch callbacks only record
 * state, which getKey, getPointer and the pointerRect touch table turn into key codes.
 */
package com.yc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ycgame.thor2en.GameActivity;
import com.ycgame.thor2en.GameThread;
import com.ycgame.thor2en.R;
import com.ycsoft.ChannelInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Font;
import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;
import sevn.android.api.media.Manager;
import sevn.android.api.media.Player;
import sevn.android.api.media.VolumeControl;

public class MainDisp implements Runnable {
	/**
	 * Element-type codes for loadData and writeData; they decide whether a record is read as
	 * String, int, short or byte values.
	 */
	static final byte DT_STRING = 0;
	static final byte DT_INT = 1;
	static final byte DT_SHORT = 2;
	static final byte DT_BYTE = 3;

	/**
	 * Indexes into strGameData; getString and getSubString use them to pick a text block or one
	 * line of it.
	 */
	static final byte IDS_MENUS = 0;
	static final byte IDS_MENUR = 1;
	static final byte IDS_STUDIO = 2;
	static final byte IDS_HELP = 3;
	static final byte IDS_INFO = 4;
	static final byte IDS_CMD = 5;
	static final byte IDS_LOAD = 6;
	static final byte IDS_MAP = 7;
	static final byte IDS_STRING = 8;
	static final byte IDS_TIPS = 9;
	static final byte IDS_SAVEMAP = 10;
	static final byte IDS_MENUS2 = 11;
	static final byte IDS_ABOUT = 12;
	static final byte IDS_JJC = 13;
	static final byte IDS_LEVEL = 16;
	static final byte IDS_POINTINFO = 17;
	static final byte IDS_TASK = 18;
	static final byte IDS_SMS = 11;

	/**
	 * Single-bit option values (1, 2, 4, 8), so they can be combined in one int.
	 */
	static final byte MCANCEL = 2;//选项的宏定义
	static final byte MUPDATE = 8;
	static final byte MOK = 1;
	static final byte MCLOSE = 4;

	/**
	 * Key codes as the game handles them; keyPressed first translates raw codes through keyTable,
	 * so these are the values after mapping.
	 */
	static final int KEY_CLEAR = -8;
	static final int KEY_MENU = -9;
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -5;
	public static final int KEY_SOFTKEY3 = 23;
	public static final int KEY_UP_ARROW = 19;
	public static final int KEY_DOWN_ARROW = 20;
	public static final int KEY_LEFT_ARROW = 21;
	public static final int KEY_RIGHT_ARROW = 22;
	public static final int KEY_NUM0 = 7;
	public static final int KEY_NUM1 = 8;
	public static final int KEY_NUM2 = 9;
	public static final int KEY_NUM3 = 10;
	public static final int KEY_NUM4 = 11;
	public static final int KEY_NUM5 = 12;
	public static final int KEY_NUM6 = 13;
	public static final int KEY_NUM7 = 14;
	public static final int KEY_NUM8 = 15;
	public static final int KEY_NUM9 = 16;
	public static final int KEY_STAR = 17;
	public static final int KEY_POUND = 18;
	public static final int KEY_PAUSE = 100;

	/**
	 * Status value for the start menu. nStatus also takes the raw values 2, 3 and 4 for the
	 * option, help and about screens, which the switch statements use as plain numbers.
	 */
	public static final byte STMenu = 100;
	public static int s_time = 0;
	static boolean link_show = false;
	public static boolean alive = false;
	public static boolean isLoad = false;

	/**
	 * Current screen state, shared by updateKeyStates, updateWorld, paint and the pointer code.
	 */
	public static byte nStatus;
	/**
	 * While true, the main loop only sleeps and skips updateWorld and repaint; hideNotify sets it,
	 * and showNotify and Fin_turnStatus clear it.
	 */
	public static boolean bSleepThread = false;
	/**
	 * Reference count for each frame table; resetDib keeps nFramePos[i] loaded only while
	 * nFramCount[i] is above zero.
	 */
	private static byte[] nFramCount;
	public int nMaxH;
	/**
	 * run() sets both factors to 1; getMenu multiplies touch rectangles by them.
	 */
	public static float px; // 分辨率转换系数
	public static float py; // 分辨率转换系数
	public byte nOldStatus; // 所处状态
	public static int screenWidth, screenHeight;
	/**
	 * Design resolution read from the index asset; drawing uses it, and isInRect scales it to
	 * screenWidth and screenHeight.
	 */
	public static short decWidth, decHeight;
	static boolean sound_show;
	public static MainDisp mainDisp = null;
	public int RectX;
	public int RectY;
	public int RectW;
	public int RectH;
	public int RectY2;
	public byte nPreDialogStatus;// 保存消息返回前状态

	private String strResource = "res.png"; // 资源文件名
	private String strUIResource = "resUI.bin"; // 资源文件名
	private String strDataSets = "resDataSets.bin"; // 资源文件名
	private String strFiles = "resFiles.bin"; // 资源文件名
	private String strImg = "resimg.png"; // 资源文件名
	private String resFrame = "resFrame.bin"; // 资源文件名
	static byte decID = 0;
	private boolean bLoadShow = true;
	public boolean bDrawLoad = true;

	private int arms;
	protected String[] strOpt;
	private String[] strHelp;
	private String[] strAbout;

	/**
	 * Four extra UI vectors, created empty in the constructor and released by Fin_freeData.
	 */
	private Vector[] vctUI = new Vector[4];

	/**
	 * Pairs of bytes (raw code, game code); keyPressed replaces a raw code with its partner at the
	 * first match.
	 */
	public byte[] keyTable = null;
	/**
	 * Input state shared by keyPressed, keyReleased and getKey: nKey is the held code, nPressed
	 * and nReleased are per-frame countdowns, and nStop marks a release still to be handled.
	 */
	private int nKey = 0;
	private byte nPressed = 0;
	private byte nReleased = 0;
	public int nStop = 0;
	public int nTimer = 0;
	protected byte nInfoType;
	protected byte nInfoSelect;

	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected byte nLineH = (byte) (font.getHeight() + 2);

	public Games game;
	public static int lastSaveID = 0;

	public Vector uiMenu = new Vector();

	protected Vector uiImg = new Vector();
	private Thread thread;
	private boolean bStopThread = false;
	public byte nSaveMainStatus, nSaveStatus;

	Bitmap bitmap;
	public int nOffset;
	public int nOffsetX1, nOffsetX2, nOffsetX3, nOffsetY;

	protected RMSMg Rms;

	private final byte STLogo = 0;
	private final byte STStart = 1;
	public final byte STRun = 101;
	public final byte STPause = 102;
	public final byte STRms = 103;
	public final byte STLoading = 104;
	public final byte STDialogue = 105;
	public final byte STLink = 106;
	public final byte STMusic = 107;
	public final byte STAnimation = 108;

	public final byte MNewGame = 0;
	public final byte MLoadGame = 1;
	public final byte MOption = 2;
	public final byte MHelp = 3;
	public final byte MAbout = 4;
	public final byte MMoreGame = 5;
	public final byte MQuit = 6;

	public final boolean SMS = false;// 短信
	public final boolean isDrawAboutInfo = true;

	public final boolean SMSMode = false;
	// image ids used for replacement
	public short[][] huanImageId;
	/**
	 * For each replacement group, the selected position in huanImageId; 0 keeps the group's base
	 * image, which sits at position 0.
	 */
	public short[] huanImageIndex;
	public boolean ShopOpen = false;

	protected boolean bSound = true;
	protected byte soundLevel = 2;
	protected boolean RmsSave = false;
	protected int savedSoundLevel = 0;

	private byte startCover = 0;

	private String[] strMenu = null;
	private int nMenuX, nMenuY;
	private byte nMenuLine;
	protected String[] strGameData;
	protected int[] nGameData;
	protected int[] nArea;
	public byte[] nSMSEver = new byte[9];
	protected short[] nUIRplcmt;
	/**
	 * Loaded images, indexed by image id; an entry stays non-null only while nImgCount for that id
	 * is above zero.
	 */
	protected Image[] drawImg;
	private byte[] nImgCount;
	/**
	 * Offset tables from the index asset. Table 1 holds dataset offsets, 2 byte-block offsets, 3
	 * sizes the image arrays, 4 holds UI-set offsets, 5 has one entry per map, and 6 holds
	 * frame-table offsets in resFrame.
	 */
	private int[][] nResPos;
	/**
	 * Two ints per drawable. The first packs the image id (bits 22-31) and the source x and y plus
	 * 1024 (bits 11-21 and 0-10). The second packs a transform code (bits 24-31), width (bits
	 * 12-23) and height (bits 0-11).
	 */
	private int[] nDrawPos;
	/**
	 * Frame tables. Each int packs a drawable id (bits 20-31) and an x and y offset plus 512 (bits
	 * 10-19 and 0-9); a top byte of 255 marks an entry that is not drawn.
	 */
	protected int[][] nFramePos;

	protected int[] nObjSpeed;
	protected short[][][] nObjPos;
	protected Vector uiSTStatus = new Vector();
	protected Vector uiSTRole = new Vector();
	protected Vector uiNumValue = new Vector();
	protected Vector uiBigNumValue = new Vector();
	protected Vector uiStartMenu = new Vector();
	protected Vector uiStartMenuA = new Vector();
	protected Vector uiLoading = new Vector();
	protected Vector uiTitle = new Vector();
	protected Vector uiAnimation = new Vector();

	protected Vector nSkillData = new Vector();
	protected Vector nCharacterData = new Vector();
	protected Vector nAttackData = new Vector();
	protected Vector nItemData = new Vector();
	protected Vector nPotionsData = new Vector();
	protected Vector nFurnishmentData = new Vector();
	protected Vector nCompountData = new Vector();
	protected Vector nTaskData = new Vector();
	protected Vector nPetData = new Vector();

	public int nLoadingTime = 0;
	public int nAnimationTime = 0;
	public int nAnimationLength = 0;

	public byte nLoadPecent;
	int nMap;

	/**
	 * Slot 0 holds the music player. Fin_LoadMusic puts an effect with id above 20 in slot id -
	 * 20.
	 */
	Player[] nplayer = new Player[6];
	Player mplayer;
	byte nSoundIndex = -1;
	byte nSoundCount = -1;

	Image EffectBuffer;
	Graphics gg;

	protected byte revive = 0;
	protected byte[] nSMSData = new byte[2];
	protected byte[] nSMSSendNum = new byte[12];

	protected byte TipsNum = 0;
	boolean Bversion = true;
	boolean BIsLoading = false;
	int nLogoTime = 0;

	final short FRAME_TIME = 40; // 刷新时间，影响游戏的速度，时间越短游戏越快
	boolean PressKey = false;
	boolean initGame = false;
	boolean initLoading = false;
	boolean isInfoTalk = false;

	public Image cover;
	int iReturn = 0;
	/**
	 * Frame interval between the steps of the scripted guides in updateKeyStates: step k fires
	 * when a guide timer equals k times this value.
	 */
	private short nBasicOperateTime = 10;
	public final byte TypeWeapon = 1;
	public final byte TypeHead = 2;
	public final byte TypeArmor = 3;
	public final byte TypeBoots = 4;
	public final byte TypeShield = 5;
	public final byte TypeRing = 6;
	public final byte TypeNecklace = 7;
	public final byte TypeWinds = 8;
	public final byte TypeHp = 9;
	public final byte TypeMp = 10;
	public final byte TypeJewel = 11;
	public final byte TypeFm = 12;
	public final byte TypeJinglian = 13;
	public final byte TypeFudai = 14;
	public final byte TypePet = 15;
	public final byte TypeSucai = 16;

	public boolean bShowTouchArea = false;

	/**
	 * Per-level music ids; runOption indexes this with game.TollGate to restart the level's track
	 * when the volume changes in-game.
	 */
	public byte[] sound = new byte[]{
		5,5,7,7,7,
		1,1,1,4,3,
		5,5,5,7,7,
		7,1,1,7,7,
		3,3,3,3,4,
		5,5,5,5,2,
		2,2,2,5,5,
		5,2,2,2,2,
		4,5,3,3,4,
		7,7,6,4,6,
		6,4,7,7,4,
		1,1,1,4,4,
		1,4,6,
		};

	Image exitImg, lastImg;
	int num = 0;
	public boolean sms_canvas = false;
	/**
	 * Marker colours for Fin_LightArray and Fin_BatLightArray: pixels equal to either are written
	 * as ntestAlp instead of getting the new alpha.
	 */
	public int ntestRGB = -65281;
	public int ntestAlp = 1677215;
	boolean GrayScreen = false;
	private short nPoint = 0;
	/**
	 * Touch areas as {left, top, right, bottom, key}; a key of 0 disables a row. PointerArea scans
	 * the rows in order, and ClearPointerRect never clears rows 15 and 16.
	 */
	public int[][] pointerRect = new int[19][5];
	private short nPointX;
	private short nPointY;

	/**
	 * Reads the index asset in a fixed order, so every read below depends on all earlier ones. An
	 * exception at any point is swallowed by the outer catch and leaves the later fields unset.
	 */
	public MainDisp() {
		mainDisp = this;
		try {
			InputStream inData = GameActivity.getInstance().getAssets()
					.open(strResource);
			DataInputStream in = new DataInputStream(inData);

			// The header packs the number of offset tables in its top byte and a device-record
			// flag in bit 23; for example 0x07800000 gives 7 tables with the flag set.
			int nSize = in.readInt();

			boolean bDevice = ((nSize >> 23) & 1) != 0;

			nResPos = new int[nSize >> 24][];
			int i;
			for (i = 0; i < nResPos.length; i++) {
				nResPos[i] = (int[]) loadData(in, 0, DT_INT);
			}//加载ResPos偏移地址
			// The length of offset table 3 sets the image count, and every image starts with a
			// reference count of 0.
			drawImg = new Image[nResPos[3].length];
			nImgCount = new byte[drawImg.length];
			for (i = 0; i < nImgCount.length; i++) {
				nImgCount[i] = 0;
			}

			// A UTF string is read and discarded so the stream reaches the game text.
			in.readUTF();
			strGameData = (String[]) loadData(in, 0, DT_STRING);
			nGameData = (int[]) loadData(in, 0, DT_INT);
			nArea = (int[]) loadData(in, 0, DT_INT);
			nUIRplcmt = (short[]) loadData(in, 0, DT_SHORT);
			for (i = 0; i < vctUI.length; i++)
				vctUI[i] = new Vector();

			// The first array only fixes the count, two ints per drawable; loadData then reads
			// exactly that many ints with no length prefix and replaces it.
			nDrawPos = new int[in.readShort() << 1];

			nDrawPos = (int[]) loadData(in, nDrawPos.length, DT_INT);

			nSize = nResPos[6].length;
			nFramePos = new int[nSize][];
			nFramCount = new byte[nSize];
			// The object count is stored as a short, and values of zero or below get 256 added, so
			// a stored -56 becomes 200 and 0 becomes 256.
			nSize = in.readShort();
			if (nSize <= 0)
				nSize += 256;
			nObjSpeed = new int[nSize];
			nObjPos = new short[nSize][][];
			for (i = 0; i < nSize; i++) {
				nObjSpeed[i] = in.readInt();
				short ns = in.readByte();
				nObjPos[i] = new short[ns][];
				for (int j = 0; j < ns; j++) {
					nObjPos[i][j] = (short[]) loadData(in, 0, DT_SHORT);
				}
			}
			// Only when the header flag is set does the stream hold a device record: design size
			// plus an optional key table of nc pairs, which is nc << 1 bytes.
			if (bDevice) {
				decID = in.readByte();
				decWidth = in.readShort();
				decHeight = in.readShort();
				byte nc = in.readByte();
				if (nc > 0) {
					keyTable = (byte[]) loadData(in, nc << 1, DT_BYTE);
				}

			}

			// Replacement groups: each is a count followed by image ids, and position 0 is the
			// base id that drawImg looks for.
			short nGroups = in.readShort();
			if (nGroups > 0) {
				huanImageId = new short[nGroups][];
				huanImageIndex = new short[nGroups];
				for (i = 0; i < nGroups; i++) {
					short l = in.readShort();
					huanImageId[i] = new short[l];
					for (int j = 0; j < l; j++) {
						huanImageId[i][j] = in.readShort();
					}
				}
			}
			in.close();

			try {
				cover = Image.createImage("/cover.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			resLoadData(0, new Vector());
		} catch (Exception e) {
		}
	}

	/**
	 * resetDib is called with flag 0 before the fields are nulled because it reads dibInfo and
	 * frameInfo to lower their reference counts; with bit 2 clear it loads and unloads nothing.
	 */
	void freeMap(Games map) {
		map.drawObjs.removeAllElements();
		map.buildings.removeAllElements();
		map.npcs.removeAllElements();

		resetDib(map.dibInfo, map.frameInfo, 0);

		map.dibInfo = null;
		map.frameInfo = null;
		map.strName = null;
		map.mapInfo = null;
		map.nMask = null;
		map.mapItem = null;
		map.strItemInfo = null;
		map.nItemInfo = null;
		map.nMapData = null;
	}

	void freeImg() {
	}

	/**
	 * Releases the previous map's resources, reads resmap<id>.bin into map, makes sure the shared
	 * UI and tables are loaded, then adds the new map's references. When bSet is true it also
	 * loads the images and frames at once. Only a bad id returns false; read errors are swallowed
	 * and still return true.
	 */
	boolean resLoadMap(int id, Games map, boolean bSet) {
		String strData;
		nMap = id;
		freeMap(map);
		freeImg();
		nLoadPecent = -1;

		if (nResPos[5] == null || id < 0 || id >= nResPos[5].length) {
			return false;
		}

		strData = "resmap" + id + ".bin";//地图文件

		// STStart is 1, so every state except the logo shows progress; loading starts at 10 and
		// picks a random tip.
		if (nStatus >= STStart) {
			// 如果处于已开始游戏状态则显示加载进度
			TipsNum = (byte) game.getRand(8);
			nLoadPecent = 10;
		}

		InputStream inData = null;
		try {
			inData = GameActivity.getInstance().getAssets().open(strData);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DataInputStream in = new DataInputStream(inData);
		try {
			map.strName = in.readUTF();
			map.dibInfo = (short[]) loadData(in, 0, DT_SHORT);
			map.frameInfo = (short[]) loadData(in, 0, DT_SHORT);
			String[] strInfo = (String[]) loadData(in, 0, DT_STRING);
			int[] nInfo = (int[]) loadData(in, 0, DT_INT);
			map.mapInfo = new byte[12];
			in.read(map.mapInfo);
			// The mask always has exactly five ints, with no length prefix.
			map.nMask = (int[]) loadData(in, 5, DT_INT);
			short nc = in.readShort();
			if (nc > 0) {
				map.mapItem = (short[]) loadData(in, nc * 2, DT_SHORT);
			}
			int m, i;
			for (m = 0; m < 2; m++) {
				nc = in.readShort();
				map.nObjItem[m] = new short[nc];
				for (i = 0; i < nc; i++) {
					map.nObjItem[m][i] = in.readShort();
				}
			}
			nc = in.readShort();
			// Item-info arrays get one extra slot: slot 0 holds the strInfo and nInfo read
			// earlier, and file entries fill slots 1 to nc.
			map.strItemInfo = new String[nc + 1][];
			map.nItemInfo = new int[nc + 1][];
			map.strItemInfo[0] = strInfo;
			map.nItemInfo[0] = nInfo;
			for (i = 0; i < nc; i++) {
				map.strItemInfo[i + 1] = (String[]) loadData(in, 0, DT_STRING);
				map.nItemInfo[i + 1] = (int[]) loadData(in, 0, DT_INT);
			}

			// Width and height are stored as single bytes and read as unsigned, 0 to 255; a byte
			// of -56 becomes 200.
			short mw = in.readByte();//图块宽

			short mh = in.readByte();//图块高

			if(mw<0)
				mw +=0x100;
			if(mh<0)
				mh +=0x100;
			map.nMapData = new int[mh][];
			for (i = 0; i < mh; i++) {
				map.nMapData[i] = (int[]) loadData(in, mw, DT_INT);//主地图数据
			}
			// Derived work values combine mapInfo bytes with the tile counts; for example
			// mapInfo[6]=2, mapInfo[9]=1, mw=40, mh=30 gives 2*40+1*30 = 110.
			map.nWorkData[8] = (short) (map.mapInfo[6] * mw + map.mapInfo[9]
					* mh);
			map.nWorkData[9] = (short) (map.mapInfo[8] * mh + map.mapInfo[7]
					* mw);
			map.nWorkData[10] = mw;
			map.nWorkData[11] = mh;
		} catch (Exception e) {
		}
		try {
			in.close();

			Fin_LoadData();
			resetDib(map.dibInfo, map.frameInfo, bSet ? 3 : 1);

			if (nLoadPecent != -1) {
				nLoadPecent = 100;
				nLoadPecent = -1;
			}

		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * With nc at zero or below, a short count prefix is read first. A count that is still zero or
	 * negative returns null without reading elements, and so does an unknown type. For example
	 * nc=0 with a stream of short 3 and three ints gives an int[3].
	 */
	protected Object loadData(DataInputStream in, int nc, int nClass)
			throws Exception {//nClass为0，代表nc个字符串
		Object o = null;
		if (nc <= 0) {
			nc = in.readShort();//字段个数
		}
		if (nc > 0) {
			switch (nClass) {
			case DT_STRING:
				String[] str = new String[nc];
				for (int i = 0; i < nc; i++) {
					str[i] = in.readUTF();
				}
				o = str;
				break;
			case DT_INT:
				int[] ints = new int[nc];
				o = ints;
				for (int i = 0; i < nc; i++) {
					ints[i] = in.readInt();
				}
				break;
			case DT_SHORT:
				short[] shorts = new short[nc];
				o = shorts;
				for (int i = 0; i < nc; i++) {
					shorts[i] = in.readShort();
				}
				break;
			case DT_BYTE:
				byte[] bs = new byte[nc];
				o = bs;
				in.read(bs);
				break;

			default:
				break;
			}
		}
		return o;
	}

	/**
	 * Writes the same layout loadData reads with nc=0: a short count followed by the elements. A
	 * null object writes count 0, which loadData reads back as null.
	 */
	protected void writeData(DataOutputStream out, Object obj, int nClass)
			throws Exception {
		if (obj == null) {
			out.writeShort(0);
		} else {
			switch (nClass) {
			case DT_STRING:
				String[] str = (String[]) obj;
				out.writeShort(str.length);
				for (int i = 0; i < str.length; i++) {
					out.writeUTF(str[i]);
				}
				break;
			case DT_INT:
				int[] nData = (int[]) obj;
				out.writeShort(nData.length);
				for (int i = 0; i < nData.length; i++) {
					out.writeInt(nData[i]);
				}
				break;
			case DT_SHORT:
				short[] ns = (short[]) obj;
				out.writeShort(ns.length);
				for (int i = 0; i < ns.length; i++) {
					out.writeShort(ns[i]);
				}
				break;
			case DT_BYTE:
				byte[] nb = (byte[]) obj;
				out.writeShort(nb.length);
				out.write(nb);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Reads or writes one cell of a table built by resLoadData. Element 0 holds the labels,
	 * element 1 the formats, and row r sits in elements 2r+2 (strings) and 2r+3 (ints). An
	 * out-of-range row or column, a set, or a string cell returns 0.
	 */
	int vecGetSetData(Vector vec, int iRow, int iCol, int nValue,
			String[] strValue, boolean bSet) {
		int i = iRow * 2 + 2;
		if (i + 1 >= vec.size()) {
			return 0;
		}

		int[] nFmt = (int[]) vec.elementAt(1);
		if (iCol >= nFmt.length) {
			return 0;
		}

		// A format int packs the kind (low byte, 0 for string), the array index (bits 8-15), the
		// bit offset (16-23) and the bit width (24-31). For example 0x04080301 reads (dt[3] >> 8)
		// & 15, and a set clears bits 8-11 before OR-ing in the new 4-bit value.
		int id = nFmt[iCol];
		int iPos = (id >> 8) & 0xff;
		int iOff = (id >> 16) & 0xff;
		int iBit = (id >> 24) & 0xff;

		// 根据实际情况读写相应数据
		if ((id & 0xff) == 0) {
			if (strValue != null) {
				if (bSet) {
					((String[]) vec.elementAt(i))[iPos] = strValue[0];
				} else {
					strValue[0] = ((String[]) vec.elementAt(i))[iPos];
				}
			}
		} else {
			int[] dt = (int[]) vec.elementAt(i + 1);
			if (!bSet) {
				int nv = (dt[iPos] >> iOff);
				if (iBit < 32) { // 如果是32无须掩码
					nv &= (1 << iBit) - 1;
				}
				return nv;
			} else {
				// A width of 32 or more covers the whole int, so the value is stored unmasked.
				if (iBit >= 32) {
					dt[iPos] = nValue;
				} else {
					int nMask = (1 << iBit) - 1;
					dt[iPos] &= ~(nMask << iOff);
					dt[iPos] |= (nValue & nMask) << iOff;
				}
			}
		}
		return 0;
	}

	/**
	 * Bit 1 of iFlag decides whether each listed id's count goes up or down; ids outside the
	 * arrays are skipped. Bit 2 then syncs storage, dropping anything at zero or below and loading
	 * what is referenced but missing. Callers use 0 to release, 1 to add without loading, 2 to
	 * sync only and 3 to add and load.
	 */
	void resetDib(short[] ni, short[] frame, int iFlag) {//ni为图像资源数组short[]，frame为动画资源数组short[]
		int i, id;

		if (ni != null) {
			for (i = 0; i < ni.length; i++) {
				id = ni[i];
				if (id < 0 || id >= drawImg.length) {//超范围
					continue;
				}
				if ((iFlag & 1) != 0) {
					nImgCount[id]++;
				} else {
					nImgCount[id]--;
				}
			}
		}

		int nCount;
		if (frame != null) {
			for (i = 0; i < frame.length; i++) {
				id = frame[i];
				if (id < 0 || id >= nFramePos.length) {
					continue;
				}
				if ((iFlag & 1) != 0) {
					nFramCount[id]++;
				} else {
					nFramCount[id]--;
				}
			}
		}

		if ((iFlag & 2) != 0) {
			// 帧加载
			nCount = 0;
			for (i = 0; i < nFramCount.length; i++) {
				if (nFramCount[i] <= 0) {
					nFramePos[i] = null;
				} else if (nFramePos[i] == null) {
					nCount++;//有多少需要加载到的动画数
				}

			}

			if (nCount > 0) {
				try {
					InputStream inData = GameActivity.getInstance().getAssets()
							.open(resFrame);
					DataInputStream in = new DataInputStream(inData);
					// Frame tables are read in index order. A needed table is parsed in place, and
					// an unneeded one is skipped by the gap between its offset and the next. This
					// only works if the tables are stored in offset order and loadData consumes
					// exactly one table.
					in.skipBytes(nResPos[6][0]);

					for (i = 0; i < nFramCount.length; i++) {
						if (nFramCount[i] > 0 && nFramePos[i] == null) {
							nFramePos[i] = (int[]) loadData(in, 0, DT_INT);
						} else if (i + 1 < nFramCount.length) {
							//不需要加载的快速跳过
							in.skipBytes(nResPos[6][i + 1] - nResPos[6][i]);
						}
					}

					in.close();
				} catch (Exception e) {
				}
			}

			// 图像帧加载
			nCount = 0;
			for (i = 0; i < nImgCount.length; i++) {
				if (nImgCount[i] <= 0) {
					drawImg[i] = null;
				} else if (drawImg[i] == null) {
					nCount++;//有多少需要加载到的图像数
				}
			}

			// Images load as /<id>.png from the loop below; the progress overlay starts at 10 when
			// no load is already running.
			if (nCount > 0) {

				if (nStatus >= STStart && nLoadPecent <= 0 && bDrawLoad) {
					nLoadPecent = 10;
				}

				int nc = 0;
				// Progress fills the space that is left; with nLoadPecent 10, nSavePecent 90 and
				// three images, it reads 40, 70 and then 100, and each step triggers a repaint.
				int nSavePecent = 100 - nLoadPecent;

				try {
					for (i = 0; i < nImgCount.length; i++) {
						if (nImgCount[i] <= 0) {
							continue;
						}
						if (drawImg[i] == null) {
							drawImg[i] = Image.createImage("/" + i + ".png");
							nc++;
							//显示加载进度
							if (nStatus >= STStart && bDrawLoad) {
								nLoadPecent = (byte)(100 - nSavePecent + nSavePecent * nc
										/ nCount);
								update();
							}
						}

					}

					// -1 hides the loading overlay, which paint shows only for values above zero.
					nLoadPecent = -1;
				} catch (Exception e) {

				}

			}

		}
	}

	/**
	 * UI vectors hold [image ids, frame data, frame ids], so elements 0 and 2 are the references
	 * to release. Flag 0 only lowers the counts; flag 2 also unloads anything that reaches zero.
	 */
	void freeUI(Vector vec, int flags) {
		if (vec.size() > 0) {
			resetDib((short[]) vec.elementAt(0), (short[]) vec.elementAt(2),
					flags);
		}
		vec.removeAllElements();
	}

	/**
	 * Releases the vector's old references first, so loading into the same vector again does not
	 * count anything twice. Then reads the set at offset nResPos[4][id] in the order freeUI and
	 * drawUI expect, and adds references with resetDib.
	 */
	boolean resLoadUI(int id, Vector vec, boolean bSet) {
		freeUI(vec, 0);

		InputStream inData = null;
		try {
			inData = GameActivity.getInstance().getAssets().open(strUIResource);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DataInputStream in = new DataInputStream(inData);

		short[] ni = null;
		short[] frame = null;
		try {
			in.skip(nResPos[4][id]);//偏移量
			ni = (short[]) loadData(in, 0, DT_SHORT);//图片资源
			frame = (short[]) loadData(in, 0, DT_SHORT);//动画资源
			short[] data = (short[]) loadData(in, 0, DT_SHORT);
			vec.addElement(ni);
			vec.addElement(data);
			vec.addElement(frame);

		} catch (Exception e) {
		}
		try {
			// Each UI set adds 5 percent to an active progress bar, and the bar never reaches 100
			// this way.
			if (nStatus >= STStart && bDrawLoad
					&& nLoadPecent + 5 < 100) {
				nLoadPecent += 5;
			}

			in.close();
			resetDib(ni, frame, bSet ? 3 : 1);

		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Returns the length-prefixed byte block at nResPos[2][id]; the prefix is a short, and null
	 * comes back if reading fails.
	 */
	byte[] resLoadRes(int id) {
		InputStream inData = null;
		try {
			inData = GameActivity.getInstance().getAssets().open(strFiles);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DataInputStream in = new DataInputStream(inData);
		byte[] data = null;
		try {
			in.skip(nResPos[2][id]);
			short nSize = in.readShort();
			data = new byte[nSize];
			in.read(data);

		} catch (Exception e) {
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Builds a table vector: the labels, the format ints, then a string array and an int array for
	 * every row; vecGetSetData reads this layout. The vector is emptied first, and on a read error
	 * it keeps whatever was read before the error.
	 */
	boolean resLoadData(int id, Vector data) {
		data.removeAllElements();

		InputStream inData = null;
		try {
			inData = GameActivity.getInstance().getAssets()
					.open(strDataSets);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DataInputStream in = new DataInputStream(inData);

		try {
			in.skip(nResPos[1][id]);
			short nCols = in.readShort();//字段个数
			short nRows = in.readShort();//行数
			String[] strLabel = (String[]) loadData(in, nCols, DT_STRING);//字段名称合集
			int[] nFormat = (int[]) loadData(in, nCols, DT_INT);//数据格式合集
			data.addElement(strLabel);
			data.addElement(nFormat);

			// Every row has the same number of string and int fields, read once here and used for
			// all rows.
			short nRowStr = in.readShort();
			short nRowInt = in.readShort();
			for (int i = 0; i < nRows; i++) {
				String[] str = new String[nRowStr];
				for (int j = 0; j < nRowStr; j++) {
					str[j] = in.readUTF();
				}
				data.addElement(str);

				int[] nData = new int[nRowInt];
				for (int j = 0; j < nRowInt; j++) {
					nData[j] = in.readInt();
				}
				data.addElement(nData);
			}
		} catch (Exception e) {
		}
		try {
			in.close();
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Picks frame nFrame modulo the data length and draws each entry at its packed offset from
	 * (px, py). nPic >= 0 limits the draw to that one entry, and entries whose top byte is 255 are
	 * skipped. For example 0x005829FA draws drawable 5 at offset (10, -6).
	 */
	void drawFrame(Graphics g, short[] data, int px, int py, int nFrame, int nPic,
			short[] nClip) {
		int nImg[] = nFramePos[data[nFrame % data.length]];

		for (int i = 0; i < nImg.length; i++) {
			if (nPic >= 0 && i != nPic)//指定多帧图片播放
				continue;
			if (((nImg[i] >> 24) & 0xFF) == 255) {
				continue;
			}
			int id = (nImg[i] >> 20) & 0xFFF;
			int ox = ((nImg[i] >> 10) & 0x3FF) - 512;
			int oy = (nImg[i] & 0x3FF) - 512;

			int limitW,limitH;
			if(nClip!=null){
				limitW=nClip[2];
				limitH=nClip[3];
			}else{
				limitW=decWidth;
				limitH=decHeight;
			}
			drawImg(g, id, px + ox, py + oy, nClip,0,limitW,limitH);
		}
	}

	void drawUI(Graphics g, Vector v, int px, int py, int nFrame,
			int nPic, short[] nClip) {
		if (v.size() < 2)
			return;

		short[] data = (short[]) v.elementAt(1);
		drawFrame(g, data, px, py, nFrame, nPic, nClip);
	}

	/**
	 * Draws drawable id centred on (px, py). The image can be swapped for a selected variant, the
	 * box is trimmed to the clip and to the screen limits, the source rectangle is trimmed to the
	 * image, and the draw uses one of eight transforms. The clip is always reset to the full
	 * design area afterwards.
	 */
	void drawImg(Graphics g, int id, int px, int py, short[] clip,int nOffx,int width,int height) {
		int i = id << 1;

		int imageId = (nDrawPos[i] >> 22) & 0x3FF;

		// skip the base image of an equipped replaceable part that is not worn
		if ((game.player != null) && (game.player.nFurnishment != null)
				&& (((game.player.nFurnishment[0][0] == 0)
						&& (huanImageId[0][0] == imageId))
						|| (game.player.nFurnishment[4][0] == 0)
						&& (huanImageId[2][0] == imageId))){
			return;
		}
		// A group whose base id matches and whose selected position is above 0 replaces the image
		// with that variant, so replaceUI can change equipment art without changing the frame
		// data.
		if (huanImageId != null) {
			for (int idx = 0; idx < huanImageId.length; idx++) {
				if (huanImageIndex[idx] <= 0) {
					continue;
				}
				if (huanImageId[idx][0] == imageId) {
					imageId = huanImageId[idx][huanImageIndex[idx]];
				}
			}
		}

		Image img = drawImg[imageId];

		// The source offsets lose their +1024 bias; the destination box below is centred by
		// subtracting half the width and height.
		int ipx = ((nDrawPos[i] >> 11) & 0x7FF) - 1024+ nOffx;
		int ipy = (nDrawPos[i] & 0x7FF) - 1024;

		// The transform code becomes the drawRegion transform: 0 to 0, 1 to 6, 2 to 3, 3 to 5, 4
		// to 2, 5 to 1, 6 to 7 and 7 to 4. Unknown codes draw nothing.
		int nr = (nDrawPos[i + 1 ] >> 24) & 0xFF;
		int iwx = (nDrawPos[i + 1 ] >> 12) & 0xFFF;
		int iwy = nDrawPos[i + 1 ] & 0xFFF;
		if (img != null) {
			int dx = px - (iwx >> 1);//居中显示算法
			int dy = py - (iwy >> 1);
			int cx = dx;
			int cy = dy;
			int wx = iwx + cx;
			int wy = iwy + cy;

			// The clip here uses corners {left, top, right, bottom}. The box is shrunk to it, and
			// the method returns early when nothing overlaps.
			if (clip != null) {
				int clipLeft = (short) Math.max(cx, clip[0]);
				int clipRight = (short) Math.min(wx, clip[2]);
				if (clipRight <= clipLeft)
					return;
				int clipTop = (short) Math.max(cy, clip[1]);
				int clipBottom = (short) Math.min(wy, clip[3]);
				if (clipBottom <= clipTop)
					return;
				if (cx < clip[0]) {
					cx = clip[0];
				}
				if (cy < clip[1]) {
					cy = clip[1];
				}
				if (wx > clip[2]) {
					wx = clip[2];
				}
				if (wy > clip[3]) {
					wy = clip[3];
				}
			}

			// Stops when the clipped box is empty or lies wholly beyond the width and height
			// limits or before the origin.
			if (wx <= cx || wy <= cy||cx>=width||cy>=height||wx<=0||wy<=0) {
				return;
			}
			// A negative source offset is cut off the region, and the destination moves by the
			// same amount so the visible pixels stay in place.
			if (ipx < 0) {
				iwx += ipx;
				dx -= ipx;
				ipx = 0;
			}
			if (ipy < 0) {
				iwy += ipy;
				dy -= ipy;
				ipy = 0;
			}
			if (ipx + iwx > img.getWidth()) {
				iwx = img.getWidth() - ipx;
			}
			if (ipy + iwy > img.getHeight()) {
				iwy = img.getHeight() - ipy;
			}
			// Codes 1, 3, 6 and 7 rotate a quarter turn, so width and height swap. The clip and
			// the destination shift by half the difference: a 40x20 region gets a 20x40 clip
			// shifted by (+10, -10).
			if(nr==3&&iwx!=iwy){
				g.setClip(cx + (iwx - iwy) / 2, cy + (iwy - iwx) / 2, iwy, iwx);
			}
			else if(nr==1&&iwx!=iwy){
				g.setClip(cx + (iwx - iwy) / 2, cy + (iwy - iwx) / 2, iwy, iwx);
			}
			else if(nr==6&&iwx!=iwy){
				g.setClip(cx+ (iwx - iwy) / 2, cy + (iwy - iwx) / 2, iwy, iwx);
			}
			else if(nr==7&&iwx!=iwy){
				g.setClip(cx+ (iwx - iwy) / 2, cy + (iwy - iwx) / 2, iwy, iwx);
			}
			else{
				g.setClip(cx, cy, wx - cx, wy - cy);
			}

			switch (nr) {
			case 0:
				g.drawRegion(img, ipx, ipy, iwx, iwy, 0, dx, dy, 20);
				break;
			case 1:
				g.setClip(0, 0, width, height);
				g.drawRegion(img, ipx, ipy, iwx, iwy, 6, dx + (iwx - iwy) / 2, dy + (iwy - iwx) / 2, 20);
				break;
			case 2:
				g.drawRegion(img, ipx, ipy, iwx, iwy, 3, dx, dy, 20);
				break;
			case 3:
				g.setClip(0, 0, width, height);
				g.drawRegion(img, ipx, ipy, iwx, iwy, 5, dx + (iwx - iwy) / 2, dy + (iwy - iwx) / 2, 20);
				break;
			case 4:
				g.drawRegion(img, ipx, ipy, iwx, iwy, 2, dx, dy, 20);
				break;
			case 5:
				g.drawRegion(img, ipx, ipy, iwx, iwy, 1, dx, dy, 20);
				break;
			case 6:
				g.drawRegion(img, ipx, ipy, iwx, iwy, 7, dx + (iwx - iwy) / 2, dy + (iwy - iwx) / 2, 20);
				break;
			case 7:
				g.drawRegion(img, ipx, ipy, iwx, iwy, 4, dx + (iwx - iwy) / 2, dy + (iwy - iwx) / 2, 20);
				break;
			default:
				break;
			}
			// Rotated draws above set a clip bigger than the box, and later draws expect the whole
			// design area, so it is restored here.
			g.setClip(0, 0, decWidth, decHeight);
		}
	}

	void getItemRect(int ox, int oy, Vector v, int nt, short[] clip) {
		if (v.size() < 2)
			return;
		short[] data = (short[]) v.elementAt(1);
		getFrameRect(ox, oy, data[nt % data.length], clip, -1);
	}

	/**
	 * Writes the box of drawable id centred on (ox, oy) as {left, top, right, bottom}, using the
	 * packed width and height; a 30x20 item at (100, 50) gives {85, 40, 115, 60}.
	 */
	void getItemRect(int ox, int oy, int id, short[] clip) {
		int i = id << 1;
		int iwx = (nDrawPos[i + 1] >> 12) & 0xFFF;//该媒体宽
		int iwy = nDrawPos[i + 1] & 0xFFF;//该媒体高
		clip[0] = (short) (ox - (iwx >> 1));
		clip[1] = (short) (oy - (iwy >> 1));
		clip[2] = (short) (clip[0] + iwx);
		clip[3] = (short) (clip[1] + iwy);
	}

	/**
	 * Merges the boxes of all drawn entries of frame id, or only entry iPic, into clip. If nothing
	 * matches, clip is left as it was.
	 */
	void getFrameRect(int ox, int oy, int id, short[] clip, int iPic) {
		short[] temp = new short[4];
		boolean bSet = false;
		int nImg[] = nFramePos[id];
		if (nImg.length <= 0) {
			return ;
		}
		for (int i = 0; i < nImg.length; i++) {
			if (iPic >= 0 && i != iPic)
				continue;
			if (((nImg[i] >> 24) & 0xFF) != 0xff) {//不是过滤掉的图片
				int imgId = (nImg[i] >> 20) & 0xFFF;
				int px = ((nImg[i] >> 10) & 0x3FF) - 512;
				int py = (nImg[i] & 0x3FF) - 512;
				if (!bSet) {
					getItemRect(ox + px, oy + py, imgId, clip);
					bSet = true;
				} else {
					getItemRect(ox + px, oy + py, imgId, temp);
					if (clip[0] > temp[0]) {//合并为包围所有媒体的边框
						clip[0] = temp[0];
					}
					if (clip[1] > temp[1]) {
						clip[1] = temp[1];
					}
					if (clip[2] < temp[2]) {
						clip[2] = temp[2];
					}
					if (clip[3] < temp[3]) {
						clip[3] = temp[3];
					}
				}
			}
		}
	}

	/**
	 * Rectangles are {left, top, right, bottom}. rectB is overwritten with the intersection step
	 * by step, even when the result is false, so callers that need rectB later must pass a copy.
	 */
	static boolean isIntersectRect(short[] rectA, short[] rectB) {
		boolean result = false;
		rectB[0] = (short) Math.max(rectA[0], rectB[0]);
		rectB[2] = (short) Math.min(rectA[2], rectB[2]);
		if (rectB[2] > rectB[0]) {
			rectB[1] = (short) Math.max(rectA[1], rectB[1]);
			rectB[3] = (short) Math.min(rectA[3], rectB[3]);
			if (rectB[3] > rectB[1]) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * %0 to %9 insert arg[n]. A missing or null argument drops the placeholder. A percent sign
	 * before any other character gives that character (%% gives %); a last percent sign stays.
	 */
	String format(String strTxt, String[] arg) {
		String strTemp = "";
		for (int i = 0; i < strTxt.length(); i++) {
			char c = strTxt.charAt(i);
			if (c != '%' || i == strTxt.length() - 1) {
				strTemp += c;
			} else {
				i++;
				c = strTxt.charAt(i);
				// Only one digit is read, so %12 inserts arg[1] followed by a literal 2; for
				// example "Hit %0 for %1%%" with {"3", "5"} gives "Hit 3 for 5%".
				if (c >= '0' && c <= '9') {
					int id = c - '0';
					if (id < arg.length && arg[id] != null) {
						strTemp += arg[id];
					}
				} else {
					strTemp += c;
				}
			}
		}
		return strTemp;
	}

	/**
	 * Only asks the game thread to repaint; resetDib calls it between image loads so the progress
	 * overlay can advance.
	 */
	public void update() {//通知重新绘画
		GameThread.getInstance().repaint();
	}

	void sleep(int nt) {
		try {
			Thread.sleep(nt);
		} catch (Exception e) {
		}
	}

	String getString(int id, int subIndex) {
		if (id < 0 || id >= strGameData.length) {
			return null;
		}
		if (subIndex < 0) {
			return strGameData[id];
		} else {
			return getSubString(strGameData[id], subIndex);
		}
	}

	/**
	 * Returns line id of a newline-separated text; "A\nB\nC" gives "B" for id 1. A negative id
	 * gives the first line, and an id past the last line gives "".
	 */
	String getSubString(String str, int id) {
		String s;
		while (str.length() > 0) {
			int nBreak = str.indexOf('\n');
			if (nBreak < 0) {
				s = str;
				str = "";
			} else {
				s = str.substring(0, nBreak);
				str = str.substring(nBreak + 1);
			}
			if (id <= 0) {
				return s;
			}
			id--;
		}
		return "";
	}

	/**
	 * fw must have room for every line when it is passed. str[0] seeds the maximum, so the array
	 * needs at least one element.
	 */
	int getMaxWidth(String[] str, int[] fw) {//字符串字符行的最长一行和所有字符行长度fw
		if (str == null) {
			return 0;
		}
		int nMax = font.stringWidth(str[0]);
		int n;
		if (fw != null) {
			fw[0] = nMax;
		}
		for (int i = 1; i < str.length; i++) {
			n = font.stringWidth(str[i]);
			if (fw != null) {
				fw[i] = n;
			}
			if (nMax < n) {
				nMax = n;
			}
		}
		return nMax;
	}

	/**
	 * Adds the widths of single characters, leaving out '&', '|' and the character right after
	 * '&'; "&1Go" measures only "Go".
	 */
	int getMaxWidth(String str) {
		if (str == null) {
			return 0;
		}
		int nMax = 0;
		for (int i = 0; i < str.length(); i++) {
			if(str.charAt(i) == '&'||str.charAt(i) == '|'||(i>0&&str.charAt(i-1) == '&')){
				continue;
			}
			nMax += font.stringWidth(str.charAt(i)+"");
		}
		return nMax;
	}

	/**
	 * Breaks text into lines no wider than w. '\n' and '$' force a break, and offsetW narrows only
	 * the first line. With bExact false the width is estimated as charWidth+2 for ASCII codes
	 * 1-125 and the font height for other characters. The character that overflows starts the next
	 * line.
	 */
	String[] splitString(String strTemp, int w, boolean bDel, int offsetW,boolean bExact) {//宽w拆分字符串，删除&|后字符，可以拼接换行
		Vector v = new Vector();
		int nChars = strTemp.length();
		String strLine = "";
		int nDelLenght = 0;//去除一定符号的宽度补偿
		int noffx = offsetW;
		int nLenght = 0;
		for (int i = 0; i < nChars; i++) {
			char c = strTemp.charAt(i);
			if (c == '\n' || c == '$') {
				nLenght = 0;
				v.addElement(strLine);
				strLine = "";
				continue;
			}
			if(bDel){
				if(c == '&'||c == '|'||(i>0&&strTemp.charAt(i-1) == '&')){
					nDelLenght += font.stringWidth(String.valueOf(c));
				}
			}
			String str = strLine + c;
			// Estimated mode example: w=100 with ASCII characters 8 wide counts 10 each, so the
			// tenth character reaches 100 and starts a new line, leaving nine per line.
			if(!bExact){
				boolean isAscii = (c>0&&c<126);
				int iw;
				if(isAscii){
					iw = font.charWidth(c)+2;
				}else{
					iw = font.getHeight();
				}
				nLenght += iw;
				if(nLenght - nDelLenght + noffx>=w){
					noffx=0;
					nLenght = iw;
					nDelLenght = 0;
					v.addElement(strLine);
					strLine = ""+c;
				}else{
					strLine = str;
				}
			}else
			if (font.stringWidth(str)-nDelLenght + noffx >= w) {
				nDelLenght = 0;
				noffx=0;
				v.addElement(strLine);
				strLine = "" + c;
			} else {
				strLine = str;
			}
		}
		if (strLine.length() > 0) {
			v.addElement(strLine);
		}
		String[] strTxt = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
			strTxt[i] = (String) v.elementAt(i);
		v.removeAllElements();
		return strTxt;
	}

	/**
	 * Splits on the separator and always adds the remaining text as the last element, so "a\nb"
	 * gives {"a", "b"} and text without the separator gives one element.
	 */
	static String[] splitString(String str, char sn) {
		Vector v = new Vector();
		int id;
		while ((id = str.indexOf(sn)) > 0) {
			v.addElement(str.substring(0, id));
			str = str.substring(id + 1);
		}
		v.addElement(str);
		String[] strTxt = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
			strTxt[i] = (String) v.elementAt(i);
		v.removeAllElements();
		return strTxt;
	}

	/**
	 * Draws the text in nc1 and then in nc0 at the same anchor, so the nc0 pass is drawn on top.
	 */
	static void drawDString(String str, int bx, int by, Graphics g, int nc0,
			int nc1) {
		g.setColor(nc1);
		g.drawString(str, bx, by, 20);
		g.setColor(nc0);
		g.drawString(str, bx, by, 20);
	}

	static void draw5DString(String str,int bx,int by,Graphics g,int nc0,int nc1,int anchor){
		g.setColor(nc1);
		g.drawString(str, bx, by, anchor);
		g.drawString(str, bx, by, anchor);
		g.drawString(str, bx, by, anchor);
		g.drawString(str, bx, by, anchor);
		g.setColor(nc0);
		g.drawString(str, bx, by, anchor);
	}
	static void drawDString(String str, int bx, int by, Graphics g, int nc0,int nc1,int anchor) {
		g.setColor(nc1);
		g.drawString(str, bx, by, anchor);
		g.setColor(nc0);
		g.drawString(str, bx, by, anchor);
	}

	/**
	 * Draws text with the pictures of the uiSTRole frame instead of the font, moving fontW per
	 * character. A centred string of 4 characters with fontW 10 starts 20 left of px.
	 */
	protected void drawString(Graphics g, int px, int py, String strV,
			boolean bCenter, short[] clip,int nFrame,int fontW) {
		if (bCenter) {
			// When bCenter is true, the string is centred on px using fontW per character.
			px -= (strV.length()* fontW) / 2;
		}
		for (int i = 0; i < strV.length(); i++) {
			char c = strV.charAt(i);
			// A character draws picture c - '0' when that falls in 0 to 17, so digits use 0-9. The
			// symbols in the switch remap to 10, 11, 12 or 18, and 18 only advances. Any other
			// character advances without drawing.
			int id = c - '0';
			switch (c) {
			case '%':
				id = 10;
				break;
			case '@':
				id = 10;
				break;
			case '-':
				id = 11;
				break;
			case '/':
				id = 11;
				break;
			case ':':
				id = 11;
				break;
			case '*':
				id = 12;
				break;
			case '+':
				id = 12;
				break;
			case '$':
				id = 18;
				break;
			}

			if (id >= 0 && id <= 17) {
				drawUI(g, uiSTRole, px, py, nFrame, id, clip);
				px += fontW;
			} else {
				px += fontW;
			}
		}
	}

	/**
	 * Draws a panel. Bpic 0 fills a solid rectangle inset by 2, and Bpic 1 tiles the current
	 * uiMenu frame over it. When nCaseID >= 0 it then adds a border: edge pictures 4-7 step along
	 * the sides by nPicW and nPicH, and corner pictures 0-3 go on last.
	 */
	protected void drawFrame(Graphics g, int px, int py, int wx, int wy,
			int nColor, int nPicW, int nPicH, int Bpic, int nFrame, int nCaseID) {
		short[] data;
		int nImg[];
		int nCount = 0;
		switch (Bpic) {
		case 0:
			g.setColor(nColor);
			g.fillRect(px + 2, py + 2, wx - 4, wy - 4);
			break;
		case 1:
			data = (short[]) uiMenu.elementAt(1);
			nCount = nFrame % data.length;//循环播放
			nImg = nFramePos[data[nCount]];
			if (nImg.length <= 0) {
				return;
			}
			int id = (nImg[0] >> 20) & 0xFFF;
			id <<= 1;
			int wd = (nDrawPos[id + 1] >> 12) & 0xFFF;//菜单框的宽
			if (nCount>8){
				wd = wd-2;
			}
			int wh = nDrawPos[id + 1] & 0xFFF;//菜单框的高
			int px1 = 0;//图块起始坐标
			int py1 = 0;
			// Tile counts round up: wy=100 with tiles of 30 gives 100/30 + (10+29)/30 = 4 rows.
			// The tiles on the last row and column are clipped to the panel.
			int py3 = wy / wh + ((wy % wh + (wh - 1)) / wh);//画的矩阵height
			int px3 = wx / wd + ((wx % wd + (wd - 1)) / wd);//画的矩阵width
			for (int j = 0; j < py3; j++) {
				for (int i = 0; i < px3; i++) {
					if (((j + 1) * wh > wy) || ((i + 1) * wd) > wx) {
						if (nCount > 8) {
						drawUI(g, uiMenu, px + wx - 24, py + py1 + j
								* wh, nCount, 0, new short[] {
								(short) (px1 + i * wd + px),
								(short) (py1 + j * wh + py), (short) (px + wx),
								(short) (py + wy) });
						}else {
							drawUI(g, uiMenu, px + px1 + i * wd, py + py1 + j
									* wh, nCount, 0, new short[] {
									(short) (px1 + i * wd + px),
									(short) (py1 + j * wh + py), (short) (px + wx),
									(short) (py + wy) });
						}
					} else {
						if (nCount > 8 && i != 0) {
							drawUI(g, uiMenu, px + px1 + i * wd, py + py1 + j
									* wh, nCount, 1, null);
						} else {
							drawUI(g, uiMenu, px + px1 + i * wd, py + py1 + j
									* wh, nCount, 0, null);
							if(wx<=24&&nCount>8){//如果过窄不画第二行
								break;
							}
						}
					}
				}
			}
			break;
		}
		// Corners are drawn after the edges so they cover the ends of the edge runs.
		if (nCaseID >= 0) {
			for (int x = nPicW; x < (wx - nPicW); x += nPicW) {
				drawUI(g, uiMenu, x + px, py, nCaseID, 4, null);// 画上方
				drawUI(g, uiMenu, x + px, py + wy, nCaseID, 6, null);// 画下方
			}

			for (int y = nPicH; y < (wy - nPicH); y += nPicH) {
				drawUI(g, uiMenu, px, py + y, nCaseID, 5, null);// 画左方
				drawUI(g, uiMenu, wx + px, py + y, nCaseID, 7, null);// 画右方
			}

			drawUI(g, uiMenu, px, py, nCaseID, 0, null);// 画左上方
			drawUI(g, uiMenu, px + wx, py, nCaseID, 1, null);// 画右上方
			drawUI(g, uiMenu, px + wx, py + wy, nCaseID, 2, null);// 画右下方
			drawUI(g, uiMenu, px, py + wy, nCaseID, 3, null);// 画左下方
		}
	}

	/**
	 * Moves a cursor in 0..nMax-1. Bit 1 of nType accepts left and right, bit 2 up and down, and
	 * the keypad digits 4, 6, 2 and 8 act as arrows. Bit 4 wraps: ns=4, nMax=5 with Down gives 0
	 * for type 6 and stays 4 for type 2.
	 */
	static int runLRUD(int ns, int nMax, int nKey, int nType) {
		if (((nKey == KEY_DOWN_ARROW) || (nKey == KEY_NUM8)) && (nType & 2) != 0
				|| ((nKey == KEY_RIGHT_ARROW) || (nKey == KEY_NUM6))
				&& (nType & 1) != 0) {
			if (ns + 1 < nMax) {
				ns++;
			} else if ((nType & 4) != 0) {
				ns = 0;
			}
		}
		if (((nKey == KEY_UP_ARROW) || (nKey == KEY_NUM2))
				&& (nType & 2) != 0
				|| ((nKey == KEY_LEFT_ARROW) || (nKey == KEY_NUM4))
				&& (nType & 1) != 0) {
			if (ns > 0) {
				ns--;
			} else if ((nType & 4) != 0) {
				ns = nMax - 1;
			}
		}
		return ns;
	}

	/**
	 * Like the four-argument version but moves by step. Moving back wraps once ns < step; with
	 * step 3, ns=1, nMax=9 and bit 4 set, Up gives 8.
	 */
	static int runLRUD(int ns, int nMax, int nKey, int nType,int step) {
		if (((nKey == KEY_DOWN_ARROW) || (nKey == KEY_NUM8)) && (nType & 2) != 0
				|| ((nKey == KEY_RIGHT_ARROW) || (nKey == KEY_NUM6))
				&& (nType & 1) != 0) {
			if (ns + 1 < nMax) {
				ns+=step;
			} else if ((nType & 4) != 0) {
				ns = 0;
			}
		}
		if (((nKey == KEY_UP_ARROW) || (nKey == KEY_NUM2))
				&& (nType & 2) != 0
				|| ((nKey == KEY_LEFT_ARROW) || (nKey == KEY_NUM4))
				&& (nType & 1) != 0) {
			if (ns > step-1) {
				ns-=step;
			} else if ((nType & 4) != 0) {
				ns = nMax - 1;
			}
		}
		return ns;
	}

	/**
	 * Handles one frame of start-menu input and returns the new cursor. A touch is unpacked as x =
	 * np >> 16 and y = np & 0xFFFF and becomes a key through pointerRect. Arrow keys move the
	 * cursor, and after any key the key, pointer and touch areas are cleared.
	 */
	int getMenu(String[] str, int nLine, int px, int py, boolean updown,
			int nKey, int np) {
		int i = nLine > str.length ? str.length : nLine;
		strMenu = str;
		nMenuLine = (byte) i;

		nMenuX = px;
		nMenuY = py;
		// On the start menu, five 130x40 touch areas are rebuilt on every call, centred on the
		// positions of pictures 0-4 in uiStartMenuA, with codes 50 to 90.
		if(nStatus==STMenu){
			ClearPointerRect();

			short[] pos=Fin_getFrame(null, uiStartMenuA, 0, 0, 0, 0);
			setPointerRect(0, MainDisp.px * (pos[0] - 65), MainDisp.py * (pos[1] - 20), MainDisp.px * 130, MainDisp.py * 40, 50);

			pos=Fin_getFrame(null, uiStartMenuA, 0, 0, 0, 1);
			setPointerRect(1, MainDisp.px * (pos[0] - 65), MainDisp.py * (pos[1] - 20), MainDisp.px * 130, MainDisp.py * 40, 60);

			pos=Fin_getFrame(null, uiStartMenuA, 0, 0, 0, 2);
			setPointerRect(2, MainDisp.px * (pos[0] - 65), MainDisp.py * (pos[1] - 20), MainDisp.px * 130, MainDisp.py * 40, 70);

			pos=Fin_getFrame(null, uiStartMenuA, 0, 0, 0, 3);
			setPointerRect(3, MainDisp.px * (pos[0] - 65), MainDisp.py * (pos[1] - 20), MainDisp.px * 130, MainDisp.py * 40, 80);

			pos=Fin_getFrame(null, uiStartMenuA, 0, 0, 0, 4);
			setPointerRect(4, MainDisp.px * (pos[0] - 65), MainDisp.py * (pos[1] - 20), MainDisp.px * 130, MainDisp.py * 40, 90);

		}
		// Touch codes 50-80 select items 0-3 and 90 selects item 5; any code of 50 or more also
		// confirms. Plain arrow keys only move the cursor.
		if(np!=0){
			int nPosX = np >> 16;
			int nPosY = np & 0xFFFF;
			nKey = PointerArea(nPosX, nPosY);//Pointer区域判定及按键映射
		}
		if(nKey!=0){
			Log.d("menu", nKey+"");
			if(!updown){
				nOffset = runLRUD(nOffset, strMenu.length, nKey, 5);
			}else{
				nOffset = runLRUD(nOffset, strMenu.length, nKey, 6);
			}
			switch (nKey) {
			case KEY_SOFTKEY1:
			case KEY_NUM5:
			case KEY_SOFTKEY3:
				PressKey = true;
				break;
			default:
				break;
			}
			// touch areas of the start menu items
			switch (nKey) {
			case 50:
				nOffset = 0;
				break;
			case 60:
				nOffset = 1;
				break;
			case 70:
				nOffset = 2;
				break;
			case 80:
				nOffset = 3;
				break;
			case 90:
				nOffset = 5;
				break;
			default:
				break;
			}
			// A touch area opens its entry; cursor keys only move.
			if (nKey >= 50)
				PressKey = true;
			clearKey();
			clearPointer();
			ClearPointerRect();
		}
		return nOffset;

	}

	/**
	 * Sizes a menu from the widths of its lines, but the drawing is only the uiStartMenuA frame
	 * picked by the cursor. Without more games, cursor 5 shows frame 6.
	 */
	protected void drawMenu(Graphics g, String[] strMenu, int px, int py,
			int nLine, int nt) {
		int i;
		int[] nWidth = new int[strMenu.length];
		int nMax = getMaxWidth(strMenu, nWidth);
		int mx = nMax + 16;
		int my;
		i = nLine <= 0 ? strMenu.length : nLine;
		int dh = 27;
		my = dh * i;
		if (px < 0) {
			px = (decWidth - mx) >> 1;
		}
		if (py < 0) {
			py = (decHeight - my) >> 1;
		}

		if (nStatus != STRun) {
			int nMenuFrame;
			if(MainMIDlet.MoreGame){
				 nMenuFrame = nOffset;
			}else{
				nMenuFrame = nOffset==5?6:nOffset;
			}
			drawUI(g, uiStartMenuA, 0, 0, nMenuFrame, -1, null);

		}
	}

	/**
	 * Runs the logo phase for 200 passes, switching to the second logo at pass 100, then loads the
	 * start UI. It creates the game and settings store and starts at the music screen with the
	 * cursor on the saved sound level. The loop runs until bStopThread is set.
	 */
	public void run() {
		bLoadShow = false;
		nTimer = 200;
		bitmap = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.logo2);

		while(nTimer>0){
			nTimer--;
			nLogoTime++;
			if(nTimer==100){
				bitmap = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), R.drawable.logo3);
			}
			if(nTimer<=0){
				resLoadUI(2, uiMenu, false);
				nStatus = STStart;
				startCover = 1;
				break;
			}
			update();
		}
		py=1;
		px=1;
		ChannelInfo.img_logos = null;
		ChannelInfo.img_BGColor=null;
		System.gc();
		bLoadShow = true;
		resLoadUI(0, uiAnimation, false);
		resLoadUI(1, uiImg, false);
		resLoadUI(9, uiLoading, false);
		resLoadUI(4, uiStartMenuA, true);

		clearKey();
		clearPointer();
		nStatus = STMusic;
		// The game receives the number of maps taken from offset table 5.
		game = new Games(this, nResPos[5] == null ? 0 : nResPos[5].length);
		Rms = new RMSMg(game);
		Rms.Fin_init();

		Rms.loadSetting();

		nOffset = soundLevel;

		initGame = true;
		try {
			long t1, t2;
			t1 = System.currentTimeMillis();
			// Frame pacing: if a frame took 15 ms, the loop sleeps 25 ms to keep FRAME_TIME.
			// nTimer counts frames for blinking and animation.
			while (!bStopThread) {
				updateKeyStates();//接收输入
				if (bSleepThread) {
					sleep(FRAME_TIME);
				} else {
					updateWorld();
					update();
				}
				t2 = System.currentTimeMillis();
				if (t2 - t1 < FRAME_TIME) {
					Thread.sleep(FRAME_TIME - (t2 - t1));
				}
				t1 = System.currentTimeMillis();
				nTimer++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads one key and one pointer value each frame and routes them by nStatus. Most handlers
	 * only set PressKey or move cursors, and updateWorld acts on PressKey afterwards.
	 */
	public void updateKeyStates() {
		int nk = getKey();
		int np = getPointer();
		switch (nStatus) {
		case 2:
			runOption(nk, np);
			break;
		case 3: {
			// Scroll range is the line count + 5 minus the lines that fit; 30 lines, decHeight 320
			// and nLineH 16 give 30+5-20 = 15.
			int nl = strHelp.length + 5 - decHeight / nLineH;
			if (nl < 0) {
				nl = 0;
			}
			runLoop(nl, nk, np);
			break;
		}
		case 4: {
			int nl = strAbout.length + 5 - decHeight / nLineH;
			if (nl < 0) {
				nl = 0;
			}
			runLoop(nl, nk, np);
			break;
		}
		case STMenu:
			nOffset = getMenu(splitString(strGameData[MainMIDlet.MoreGame?IDS_MENUS:IDS_MENUS2], '\n'), 3,-1, decHeight
					- nLineH * 3 - 10,false, nk,np);
			clearKey();
			clearPointer();
			break;
		case STRun:
			// 新手引导：按时间自动模拟按键
			if (game.player.SkillGuide) {
				// Each scripted guide counts its own timer and injects a key (sometimes with an
				// alert) at every multiple of nBasicOperateTime. On other frames it sets nk to 0,
				// so real input is ignored while a guide runs. The last step clears the guide's
				// flag, and a later guide overrides the key set by an earlier one.
				if (game.player.SkillGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter the skill page", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Click the pic for skill", null, 2);
					nk=KEY_NUM6;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 3) {
					nk=KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("Add point and set hot key", null, 2);
					nk=KEY_NUM8;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 5) {
					nk=KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 6) {
					Dialog.getInstance(game).alert("Press the bottom key to use skill " +
							"after setting the hot key", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 7) {
					nk=KEY_SOFTKEY2;
				} else if (game.player.SkillGuideTime == nBasicOperateTime * 8) {
					nk=KEY_SOFTKEY2;
					game.player.SkillGuide = false;
				  }else{
				  	nk=0;
				  }
					game.player.SkillGuideTime++;

			}
			if (game.player.CombineGuide) {
				if (game.player.CombineGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter the combine page", null, 2);
					nk=KEY_SOFTKEY1;

				} else if (game.player.CombineGuideTime == nBasicOperateTime * 2) {
					nk=KEY_NUM8;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("Choose the equipment to combine", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("Open the detailed menu to combine", null, 2);
					nk=KEY_SOFTKEY2;
				} else if (game.player.CombineGuideTime == nBasicOperateTime * 5) {
					nk=KEY_SOFTKEY2;
					game.player.CombineGuide = false;
				  }else{
					nk = 0;
				  }
					game.player.CombineGuideTime++;
			}
			if (game.player.EquipGuide) {
				if (game.player.EquipGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter the item page", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 2) {
					nk=KEY_NUM8;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("Choose the equipment", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("Open the detailed menu for equipment", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 5) {
					nk=KEY_SOFTKEY2;
				} else if (game.player.EquipGuideTime == nBasicOperateTime * 6) {
					nk=KEY_SOFTKEY2;
					game.player.EquipGuide = false;
				  }else{
					nk = 0;
				  }
					game.player.EquipGuideTime++;
			}
			if (game.player.FMGuide) {
				if (game.player.FMGuideTime == nBasicOperateTime) {
					nk=KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Enter the item page for weapon", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("Open the detailed menu, choose enchant", null, 2);
					nk=KEY_NUM8;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 4) {
					nk=KEY_NUM8;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 5) {
					nk=KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 6) {
					nk=KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 7) {
					Dialog.getInstance(game).alert("choose a scroll, click \u221a", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 8) {
					nk=KEY_SOFTKEY2;
				} else if (game.player.FMGuideTime == nBasicOperateTime * 9) {
					nk=KEY_SOFTKEY2;
					game.player.FMGuide = false;
				  }else{
					nk = 0;
				  }
					game.player.FMGuideTime++;
			}
			if (game.player.JingLianGuide) {
				if (game.player.JingLianGuideTime == nBasicOperateTime) {
					nk=KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Choose an equipment in the item page", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("Choose enhance in the detailed menu", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("choose a refined stone, click \u221a", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 5) {
					nk=KEY_SOFTKEY2;
				} else if (game.player.JingLianGuideTime == nBasicOperateTime * 6) {
					nk=KEY_SOFTKEY2;
					game.player.JingLianGuide = false;
				}else{
					nk = 0;
				 }
					game.player.JingLianGuideTime++;
			}
			if (game.player.StatusGuide) {
				if (game.player.StatusGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter the status page", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Can choose status, click + to add point," +
							" detailed instruction is showed below the menu", null, 2);
					nk=KEY_NUM8;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 3) {
					nk=KEY_NUM8;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 4) {
					nk=KEY_NUM2;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 5) {
					nk=KEY_NUM2;
				}else if (game.player.StatusGuideTime == nBasicOperateTime * 6) {
					nk=KEY_SOFTKEY2;
				} else if (game.player.StatusGuideTime == nBasicOperateTime * 7) {
					nk=KEY_SOFTKEY2;
					game.player.StatusGuide = false;
				}else{
					nk = 0;
				 }
					game.player.StatusGuideTime++;
			}
			if (game.player.PetJJCGuide) {
				if (game.player.PetJJCGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Names of  the monsters to fight", null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Gold coins for the fight", null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("A prize when winning each fight", null, 2);
				} else if (game.player.PetJJCGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("Enter the fight," +
							" wait for the full information or X for the direct final result", null, 2);
					nk=KEY_SOFTKEY1;
					game.player.PetJJCGuide = false;
				}else{
					nk = 0;
				 }
					game.player.PetJJCGuideTime++;
			}
			if (game.player.PetGuide) {
				if (game.player.PetGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("Enter the fairy page", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("Call back or dismiss the fairy", null, 2);
					nk=KEY_SOFTKEY1;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 3) {
					nk=KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("Choose status, add point", null, 2);
					nk=KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 5) {
					nk=KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 6) {
					nk=KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 7) {
					nk=KEY_NUM8;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 8) {
					Dialog.getInstance(game).alert("Use the Fruits to increase property points.", null, 2);
					nk=KEY_SOFTKEY2;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 9) {
					nk=KEY_NUM4;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 10) {
					nk=KEY_NUM4;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 11) {
					nk=KEY_NUM4;
				}else if (game.player.PetGuideTime == nBasicOperateTime * 12) {
					nk=KEY_NUM4;
				}else if (game.player.PetGuideTime == nBasicOperateTime * 13) {
					nk=KEY_SOFTKEY1;
				}else if (game.player.PetGuideTime == nBasicOperateTime * 14) {
					nk=KEY_NUM6;
				}else if (game.player.PetGuideTime == nBasicOperateTime * 15) {
					nk=KEY_NUM6;
				}else if (game.player.PetGuideTime == nBasicOperateTime * 16) {
					nk=KEY_NUM6;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 17) {
					Dialog.getInstance(game).alert("Can learn skills for fairy here and" +
							" they will release the learnt skills automatically", null, 2);
					nk=KEY_SOFTKEY2;
				} else if (game.player.PetGuideTime == nBasicOperateTime * 18) {
					nk=KEY_SOFTKEY2;
					game.player.PetGuide = false;
				}else{
					nk = 0;
				 }
					game.player.PetGuideTime++;
			}

			// A true result from game.run means going back to the start menu. The map, buffers,
			// dialog, player and shared data are released, magic positions are reset, and menu
			// music and art are loaded again.
			if (game.run(nk, np)) {
				// 返回开始菜单
				nStatus = STMenu;
				GrayScreen = false;
				freeMap(game);
				if (game.bufferMap != null)
					game.bufferMap = null;
				if (game.miniMapBuffer1 != null)
					game.miniMapBuffer1 = null;
				if (game.miniMapBuffer2 != null)
					game.miniMapBuffer2 = null;
				Dialog.getInstance(game).freeDialog();
				game.player = null;
				for (int j = 0; j < game.gamesData.magics.size(); j++) {
						((Magic) game.gamesData.magics.elementAt(j)).nPos[3] = -1;
				}

				Fin_freeData();
				GameUI.nDrawClass = -1;
				game.TollGate = -1;
				playSound(0, -1);

				resLoadUI(4, uiStartMenuA, false);
				resLoadUI(1, uiImg, true);
				try {
					cover = Image.createImage("/cover.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (nk != 0 && !game.isMenuHide()) {
				switch (nk) {
				case KEY_MENU:
				case KEY_SOFTKEY1:
					// This tests the physically held key, not nk, so a soft key injected by a
					// guide with no real key down does not open the role screen here.
					if (nKey != 0) {
						XPlayer.showAD = false;
						game.getSetStatus(0, Games.ST_ROLE, true);
						game.nother.removeAllElements();
						game.nother.trimToSize();
						nSaveStatus = Games.ST_WALK;
						game.player.GetsetGameTimer(true);
					}
					clearKey();
					clearPointer();
					break;
				case KEY_SOFTKEY2:
					clearKey();
					clearPointer();
					break;
				}
			}
			break;
		case STRms:
			Rms.runkey(RmsSave, nk, np);
			break;
		case STLink:
			// Exit flow: in step 0 soft key 1 moves to the last screen and soft key 2 returns to
			// the menu and restores sound. In step 1 both soft keys close the app, and soft key 1
			// first makes a platform request.
			switch (num) {
			case 0:
				// Music is stopped by setting bSound to true only for the stop call.
				bSound = true;

				playSound(-1, -1);

				bSound = false;
				if (nk == KEY_SOFTKEY1) {
					try {
						lastImg = Image.createImage("/logo/last.png");

					} catch (IOException e) {
					}
					exitImg = null;
					System.gc();
					num = 1;
					clearKey();
					clearPointer();
				}
				if (nk == KEY_SOFTKEY2) {
					link_show = false;
					exitImg = null;
					System.gc();
					clearKey();
					clearPointer();
					if (savedSoundLevel > 0) {
						bSound = true;
						soundLevel = (byte) savedSoundLevel;
						playSound(0, -1);
					} else
						bSound = false;
					nStatus = STMenu;
				}
				break;
			case 1:
				if (nk == KEY_SOFTKEY1) {
					try {
						GameActivity.getInstance().platformRequest("http://wapgame.189.cn");
					} catch (Exception e) {
					}

					GameActivity.getInstance().exit();
					clearKey();
					clearPointer();
				}
				if (nk == KEY_SOFTKEY2) {
					GameActivity.getInstance().exit();
					clearKey();
					clearPointer();
				}
				break;
			}
			break;
		case STMusic:
			// Touch areas for the two volume arrows and the confirm soft key; left and right cycle
			// levels 0 to 4 with wrap.
			setPointerRect(0, decWidth / 2 - 70, decHeight / 2 - 6, 48, 48, KEY_LEFT_ARROW);
			setPointerRect(1, decWidth / 2 + 22, decHeight / 2 - 6, 48, 48,  KEY_RIGHT_ARROW);
			setPointerRect(2, 0, decHeight - 25, 50, 25,  KEY_SOFTKEY1);
			if(np!=0){
				int px = np >> 16;
				int py = np & 0xFFFF;
				nk = PointerArea(px, py);//Pointer区域判定及按键映射
			}
			if(nk!=0){
				nOffset = runLRUD(nOffset, 5, nk, 5);
				clearKey();
				clearPointer();
				switch (nk) {

				case KEY_SOFTKEY1:
				case KEY_NUM5:
				case KEY_SOFTKEY3:
					PressKey = true;
					clearKey();
					clearPointer();
					break;
				default:
					break;
				}
			}
			break;
		case STAnimation:

			// paint shows frame nAnimationTime/3, so the intro confirms itself on its last frame;
			// 10 frames end at 29.
			if(nAnimationTime == nAnimationLength * 3-1)
			{
				PressKey = true;
				clearKey();
			}
			switch (nk){
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
			}
			break;
		}
	}

	/**
	 * Applies what input set in PressKey. The option, help and about screens go back to nOldStatus
	 * with the cursor on their own entry. The menu runs the chosen entry, and the load/save, intro
	 * and music screens move on as described below.
	 */
	public void updateWorld() {
		switch (nStatus) {
		case 2:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MOption;
				PressKey = false;
			}
			break;
		case 3:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MHelp;
				PressKey = false;
			}
			break;
		case 4:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MAbout;
				PressKey = false;
			}
			break;
		case STMenu:
			if (PressKey) {
				doSelect(nOffset,0);
				PressKey = false;
			}
			break;
		case STRms:
			if (PressKey) {
				PressKey = false;
				nStatus = nOldStatus;
				if (nOldStatus == STMenu) {
					nOffset = MLoadGame;
				}
				// Load results: 2 starts a new game and goes back to the menu art if newGame
				// fails. 1 resumes a loaded game and restores the saved in-game status. The store
				// object is dropped either way.
				if (!RmsSave) {
					byte nt = Rms.getResult();
					if (nt == 2) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);
						cover = null;
						strMenu = null;
						System.gc();
						if (!game.newGame()) {
							resLoadUI(1, uiImg, true);
							try {
								cover = Image.createImage("/cover.png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						nStatus = STRun;
					} else if (nt == 1) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);
						cover = null;
						strMenu = null;
						System.gc();
						nStatus = STRun;
						if (nSaveStatus != 0) {
							game.getSetStatus(0, nSaveStatus, true);
							GameUI.nDrawClass = -1;
							GameUI.nUIOldStatus = 0;
							GameUI.nUILayer = 0;
							game.nother.removeAllElements();
							clearKey();
							clearPointer();
							if (game.player != null) {
								game.player.GetsetGameTimer(false);
							}
						}
					}
				}
				Rms = null;
			}
			break;
		case STAnimation:
			if(PressKey)
			{
				PressKey = false;
				nStatus = STMenu;
				freeUI(uiAnimation, 2);
			}
			break;
		case STMusic:
			if(PressKey)
			{
				// First pass only: new players get both auto-regain values set to 50 and saved.
				// The help and about texts are wrapped here, so decWidth must be known by now.
				if(initGame)
				{
					if(!SMSCanvas.bFirstReadInfo)
					{
						game.AutoDrink[0] = 50;
						game.AutoDrink[1] = 50;
						SMSCanvas.bFirstReadInfo = true;
						Rms.saveSetting();
					}
					Rms=null;
					startCover = 0;
					// Help and about text are wrapped once. The source strings are then set to
					// null, so strGameData[IDS_HELP] and strGameData[IDS_ABOUT] read null from here on.
					strHelp = splitString(strGameData[IDS_HELP], decWidth - 20, false, 0,true);
					strAbout = splitString(strGameData[IDS_ABOUT], decWidth - 20, false, 0,true);

					strGameData[IDS_HELP] = null;
					strGameData[IDS_ABOUT] = null;
				}
				if(nOffset==0){
					bSound = false;
					soundLevel = 0;
					savedSoundLevel = 0;
				}else{
					bSound = true;
					soundLevel = ((byte) nOffset);
					savedSoundLevel = nOffset;
					playSound(0, -1);
				}
				// The intro needs more than one frame; otherwise the menu opens at once and the
				// intro art is released.
				nAnimationLength = ((short[]) uiAnimation.elementAt(1)).length;
				if(nAnimationLength <= 1)
				{
					nStatus = STMenu;
					freeUI(uiAnimation, 2);
				}
				else nStatus = STAnimation;
				if(!initGame){
					nOffset = 107;
				}
				else{
					nOffset = 0;
				}
				PressKey = false;
				initGame = false;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Options screen input with three rows: volume 0-4 and the two auto-regain values, each 0 to
	 * 90 in steps of 10. A touch picks a row from a 3x1 grid of 160x60 cells starting at
	 * (decWidth/2-80, 60). The row's arrow areas are then placed at y = row*60+61.
	 */
	public void runOption(int nKey, int np) {
		setPointerRect(0, 0, decHeight -30, 50, 30, KEY_SOFTKEY1);
		setPointerRect(1, decWidth -50, decHeight -30, 50, 30, KEY_SOFTKEY2);
		if(np!=0){
			int px = np >> 16;
			int py = np & 0xFFFF;
			// With decWidth 480, a touch at y=130 lies in row 1 (y 120-180); edges are inclusive,
			// so y=120 still counts as row 0.
			int nc = getPointerNum(px, py, 3, 1, decWidth/2-80, 60, 160, 60, 0,0);//获取该Pointer编号
			if(nc != -1){
				nOffsetY = (short)nc;
			}

			setPointerRect(2, decWidth/2-5, nOffsetY*60+61, 25, 25,  KEY_LEFT_ARROW);
			setPointerRect(3, decWidth/2+61, nOffsetY*60+61, 25, 25,  KEY_RIGHT_ARROW);

			Log.i("x,y", px+","+py);
			Log.i("nx,ny", nPointX+","+nPointY);
			nKey = PointerArea(px, py);//Pointer区域判定及按键映射
			Log.i("key", nKey+"");
		}
		if (nKey != 0) {
			nOffsetY = runLRUD(nOffsetY, 3, nKey, 6);
			// Volume level 0 stops the music. Any other level restarts either the menu track or
			// the current level's track from sound[] so the new volume takes effect.
			switch (nOffsetY) {
			case 0:
				nOffsetX1 = runLRUD(nOffsetX1, 5, nKey, 5);
				soundLevel = ((byte) nOffsetX1);
				if (soundLevel > 0) {
					savedSoundLevel = soundLevel;
					bSound = true;

					if(nOldStatus==STMenu){
						playSound(0, -1);
					}else{

						playSound(sound[game.TollGate], -1);
					}
				} else {
					savedSoundLevel = soundLevel;
					bSound = true;
					playSound(-1, -1);
					bSound = false;
				}

				break;
			case 1:

				nOffsetX2 = runLRUD(nOffsetX2, 10, nKey, 5);
				game.AutoDrink[0] = (byte) (nOffsetX2 * 10);
				break;
			case 2:

				nOffsetX3 = runLRUD(nOffsetX3, 10, nKey, 5);
				game.AutoDrink[1] = (byte) (nOffsetX3 * 10);
				break;
			}
			// Movement keys are cleared right away so they act once per press; confirm and back
			// keys are cleared in the switch below after setting PressKey.
			if (nKey != KEY_SOFTKEY1
					&& nKey != KEY_NUM5
					&& nKey != KEY_SOFTKEY3
					&& nKey != KEY_SOFTKEY2
					&& nKey != KEY_CLEAR) {
				clearKey();
				clearPointer();
			}
			switch (nKey) {
			case KEY_CLEAR:
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 127;
				break;
			case KEY_SOFTKEY1:
			case KEY_NUM5:
			case KEY_SOFTKEY3:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 127;
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Help and about scrolling: up and down without wrap in 0..nMax-1, with touch areas for the
	 * arrows and both soft keys. nMaxH keeps the range for pointerMessage.
	 */
	public void runLoop(int nMax, int nKey, int np) {
		nMaxH = (short)nMax;
		setPointerRect(0, decWidth/2-24, decHeight-26, 24, 20, KEY_UP_ARROW);
		setPointerRect(1, decWidth/2+5,  decHeight-26, 24, 20, KEY_DOWN_ARROW);
		setPointerRect(2, 0,  decHeight-27, 40, 27,  KEY_SOFTKEY1);
		setPointerRect(3, decWidth - 40, decHeight-27, 40, 27,  KEY_SOFTKEY2);
		if(np!=0){
			int px = np >> 16;
			int py = np & 0xFFFF;
			nKey = PointerArea(px, py);//Pointer区域判定及按键映射
		}
		 if(nKey!=0){
			nOffset = runLRUD(nOffset, nMax, nKey, 2);
			switch (nKey) {
			case KEY_CLEAR:
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 127;
				break;
			case KEY_SOFTKEY1:
			case KEY_NUM5:
			case KEY_SOFTKEY3:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate = 127;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs a menu entry; menuType 0 is what updateWorld passes from the start menu, and 1 selects
	 * the other behaviour of each entry. It returns true only when the about entry with type 1
	 * quits back to the start menu.
	 */
	public boolean doSelect(int menuOffset, int menuType) {
		boolean result = true;

		switch (menuOffset) {
		case MNewGame:
			if(menuType==0){

			freeUI(uiImg, 0);
			freeUI(uiStartMenuA, 0);

			cover = null;

			strMenu = null;
			System.gc();
			if (game.newGame()){
					nStatus = STRun;
			}
			break;
			}else if(menuType==1){
				// 以下地图不能存档
				if (game.TollGate != 0
					&&  game.TollGate != 8
					&&  game.TollGate != 15
					&&  game.TollGate != 19
					&&  game.TollGate != 24
					&&  game.TollGate != 40
					&&  game.TollGate != 44
					&&  game.TollGate != 48
					&&  game.TollGate != 51
					&&  game.TollGate != 54
					&&  game.TollGate != 55
					&&  game.TollGate != 56
					&&  game.TollGate != 57
					&&  game.TollGate != 58
					&&  game.TollGate != 59) {

					// Saving is refused on the levels listed above and opens the store screen
					// everywhere else.
					Rms = new RMSMg(game);
					nOldStatus = nStatus;
					nStatus = STRms;
					RmsSave = true;
				}else{
					Dialog.getInstance(game).alert("This map cannot save", null, 2);
				}
			}

			break;
		case MLoadGame:
			if(menuType==0){
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
			} else if(menuType==1){
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
			}
			break;

		case MOption:
			nOldStatus = nStatus;
			nStatus = 2;
			nOffsetY = 0;
			nOffsetX1 = soundLevel;
			// Option cursors come from the current values; an auto-regain value of 50 puts its
			// cursor on 5.
			nOffsetX2 = game.AutoDrink[0] / 10;
			nOffsetX3 = game.AutoDrink[1] / 10;
			break;
		case MHelp:
			if(menuType==0||menuType==1){
				nOldStatus = nStatus;
				nStatus = 3;
				nOffset = 0;
			}
			break;
		case MAbout:
			if(menuType==0){
				nOldStatus = nStatus;
				nStatus = 4;
				nOffset = 0;
			}
			else if(menuType==1){
				// Quitting the running game reloads the start-menu art and cover, returns to the
				// menu and restarts its music.
				if (game.quitGame()) {
					GameUI.nDrawClass = -1;
					game.TollGate = -1;
					resLoadUI(4, uiStartMenuA, false);
					resLoadUI(1, uiImg, true);
					try {
						cover = Image.createImage("/cover.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					nStatus = STMenu;
					nOffset = 0;
					playSound(0, -1);// 开始界面音乐
					GamesData.FlyCrossMap = false;

					return result;
				}
			}
			break;
		case MMoreGame:
			// With more games enabled, the store request runs on its own thread. Otherwise this
			// entry saves settings and closes the app on the UI thread, as MQuit does.
			if(MainMIDlet.MoreGame){
				Thread more = new Thread(new Runnable(){
	                public void run(){
	                     try {
	 					GameActivity.getInstance().platformRequest("market://search?q=pub:SamplePublisher");
	 				} catch (Exception e) {
	 				}

	                }
	           });
	           more.start();
			}
			else{

				Rms = new RMSMg(game);
				Rms.saveSetting();

				Rms = null;

				  GameActivity.getInstance().runOnUiThread(new Runnable() {
					  public void run() {
						  	GameActivity.getInstance().exit();
	                 }
				    });
			}
			break;
		case MQuit:

			Rms = new RMSMg(game);
			Rms.saveSetting();

			Rms = null;

			  GameActivity.getInstance().runOnUiThread(new Runnable() {
				  public void run() {
				  	GameActivity.getInstance().exit();
				 }
			    });
			break;
		}
		return false;
	}

	private void drawStatus(Graphics g) {
		if (strMenu != null) {
			drawMenu(g, strMenu, nMenuX, nMenuY, nMenuLine, nTimer);
		}
	}

	/**
	 * Draws the screen for nStatus, then the loading overlay or the current dialog on top. Every
	 * exception is swallowed so one bad frame does not stop painting.
	 */
	public void paint(Graphics g) {
		try {
		g.setFont(font);
			// The exit screens replace all other drawing while link_show is set.
			if (link_show) {
				switch (num) {
				case 0:
					if(exitImg!=null){
						g.drawImage(exitImg, 0, 0, 0);
					}
					break;
				case 1:
					if(lastImg!=null)
						g.drawImage(lastImg, 0, 0, 0);
					break;
				}

			} else {
			switch (nStatus) {
			case STLogo:
				g.setColor(-1);
				g.fillRect(0, 0, decWidth, decHeight);
				g.drawgif(bitmap, decWidth/2, decHeight/2, 3);
				break;
			case STStart:
			case STMenu:
				if (uiImg.size() > 0) {
					switch (startCover) {
					case 0:
						if (nStatus == STMenu) {
							g.setColor(0);
							g.fillRect(0, 0, decWidth, decHeight);
							g.drawImage(cover, decWidth>>1,decHeight>>1 , 3);
						}

						break;
					case 1:
						g.setColor(0);
						g.fillRect(0, 0, decWidth, decHeight);
						break;
					}
				}
				if (nStatus == STMenu) {
					drawStatus(g);
				}
				break;
			case 2: {
				// 选项界面
				drawFrame(g, 0, 0, decWidth, decHeight, 1248525, 12, 12, 1, 5, 0);
				int px = 40;
				// The arrows of the selected row bounce outward by 1 to 3 pixels as nTimer
				// advances.
				int dd = nTimer/2%3+1;
				drawDString("Volume", decWidth / 2 - px - font.stringWidth("Volume") / 2, 66, g, 5912108,
						13669736, 20);
				if (nOffsetX1 == 0) {
					drawUI(g, uiMenu, decWidth / 2 + px, 68, 15, 2, null);
				} else {
					short[] clipA = new short[4];
					clipA[0] = (short) (decWidth / 2 + px - 9);
					clipA[1] = 65;
					// The volume bar clip grows 5 pixels per level from a 4-pixel start, so level
					// 4 shows 19 pixels.
					clipA[2] = (short) (decWidth / 2 + px - 9 + 4 + (nOffsetX1 - 1) * 5);
					clipA[3] = 85;
					drawUI(g, uiMenu, decWidth / 2 + px, 68, 15, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + px, 68, 15, 1, clipA);
				}
				drawUI(g, uiMenu, decWidth / 2 + px - 22 - (nOffsetY == 0 ? dd : 0), 75, 4, 0, null);
				drawUI(g, uiMenu, decWidth / 2 + px + 22 + (nOffsetY == 0 ? dd : 0), 75, 4, 1, null);
				drawDString("auto HP regain",
						decWidth / 2 - px - font.stringWidth("auto HP regain") / 2 - 30, 126, g, 5912108,
						13669736, 20);
				String tempS1 = game.AutoDrink[0] + "%";
				if (game.AutoDrink[0] == 0) {
					tempS1 = "none";
				}
				drawDString(tempS1, decWidth / 2 + px - font.stringWidth(tempS1) / 2, 126, g, 5912108,
						13669736, 20);
				drawUI(g, uiMenu, decWidth / 2 + px - 22 - (nOffsetY == 1 ? dd : 0), 135, 4, 0, null);
				drawUI(g, uiMenu, decWidth / 2 + px + 22 + (nOffsetY == 1 ? dd : 0), 135, 4, 1, null);
				GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4, 0);
				drawDString("auto MP regain",
						decWidth / 2 - px - font.stringWidth("auto MP regain") / 2 - 30, 186, g, 5912108,
						13669736, 20);
				String tempS2 = game.AutoDrink[1] + "%";
				if (game.AutoDrink[1] == 0) {
					tempS2 = "none";
				}
				drawDString(tempS2, decWidth / 2 + px - font.stringWidth(tempS2) / 2, 186, g, 5912108,
						13669736, 20);
				drawUI(g, uiMenu, decWidth / 2 + px - 22 - (nOffsetY == 2 ? dd : 0), 195, 4, 0, null);
				drawUI(g, uiMenu, decWidth / 2 + px + 22 + (nOffsetY == 2 ? dd : 0), 195, 4, 1, null);
				GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4, 0);
				break;
			}
			case 3:
				// 帮助
				drawFrame(g, 0, 0, decWidth, decHeight, 1248525, 12, 12, 1, 5, 0);
				Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strHelp, nOffset,
						null, 5912108, 13669736, true);
				GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4, 0);
				break;
			case 4:
				// 关于
				drawFrame(g, 0, 0, decWidth, decHeight, 1248525, 12, 12, 1, 5, 0);
				Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strAbout, nOffset,
						null, 5912108, 13669736, true);
				GameUI.drawCommand(g, "OK", "Back", 10, decHeight - 4, 0);
				break;
			case STRun:
				if (!GrayScreen) {
						game.draw(g);

						// The level title plays for 36 frames, advancing its picture every third
						// frame, before showTitle is cleared.
						if(game.showTitle)
						{
							drawUI(g, uiTitle, decWidth/2, decHeight/2, game.showTitleIndex/3, -1, null);
							drawFrame(g, -20, 200, decWidth+40,  30, 1248525, 12, 12, 1, 8, 0);
							draw5DString(game.nTitleName[game.showTitleName], decWidth/2, (30-font.getHeight())/2+200, g, 0xffffff, 0, 17);
							game.showTitleIndex++;
							if(game.showTitleIndex==36){
								game.showTitleIndex = 0;
								game.showTitle = false;
							}
						}

						g.setColor(0x0);
						g.drawRect(320, 365, 33, 33);g.drawRect(367,365,33,33);
						g.drawRect(177, 352,45,45);
						g.drawRect(496, 352,45,45);

				} else
					Fin_GrayArray(g);

				if (game.isMenuHide() && strMenu == null) {
					break;
				}
				drawStatus(g);
				break;
			case STPause:
				// The pause screen returns early, so neither the loading overlay nor the dialog is
				// drawn while paused.
				drawMusic(g, (decHeight - nLineH * 2) / 2);
				g.setColor(0xffffff);
				g.drawString(getSubString(strGameData[IDS_INFO], 7), decWidth / 2
						- font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2,
						decHeight / 2 - font.getHeight() / 2, 0);
				return;
			case STRms:
				if (Rms != null) {
					Rms.draw(g);
				}
				break;
			case STMusic: {
				// During first start the music screen is black and sets PressKey itself, so
				// updateWorld runs its one-time setup without waiting for input.
				if (initGame) {
					g.setColor(0);
					g.fillRect(0, 0, decWidth, decHeight);
					PressKey = true;
					break;
				}
				int py = (decHeight - 60) / 2;
				drawMusic(g, py);
				int dd = nTimer/2%3+1;
				if(nOffset==0){
					drawUI(g, uiMenu, decWidth/2, py + 28, 15, 2, null);//中间
				}else{
					short[] clipA = new short[4];
					clipA[0] = (short)(decWidth/2 -9);
					clipA[1] = (short)(py +25);
					clipA[2] = (short)(decWidth/2 -9+4+(nOffset-1)*5);
					clipA[3] = (short)(py + 45);
					drawUI(g, uiMenu, decWidth/2, py + 28, 15, 0, null);//背景块
					drawUI(g, uiMenu, decWidth/2, py + 28, 15, 1, clipA);
				}
				drawUI(g, uiMenu, decWidth/2-22 - dd,  py + 35, 4, 0, null);
				drawUI(g, uiMenu, decWidth/2+22 + dd,  py + 35, 4, 1, null);

				String[] str = splitString("关闭游戏音乐可以提高游戏运行速度",decWidth-20,false,0,true);
				g.setColor(0xffffff);
				if(str.length>1){
					drawDString("关闭游戏音乐可以", decWidth/2-font.stringWidth("关闭游戏音乐可以")/2, 25 , g, 0xffffff, 0);
					drawDString("提高游戏运行速度", decWidth/2-font.stringWidth("提高游戏运行速度")/2, 45 , g, 0xffffff, 0);
				}else{
					drawDString("关闭游戏音乐可以提高游戏运行速度", decWidth/2-font.stringWidth("关闭游戏音乐可以提高游戏运行速度")/2, 40 , g, 0xffffff, 0);
				}

				GameUI.drawCommand(g, "OK", "", 5, decHeight, 0xffffff);
				break;
			}
			case STAnimation:
				// 片头动画
				drawMusic(g, 0);
				nAnimationTime++;
				drawUI(g, uiAnimation, decWidth>>1, decHeight>>1, nAnimationTime/3, -1, null);
				GameUI.drawCommand(g, "", "Skip", 10, decHeight - 4, 0xffffff);
				break;
			}

			// The loading overlay covers everything. It shows the percent and, once a level is
			// set, a spinner, the map name, a recommended level unless that is "0", and the chosen
			// tip.
			if (nLoadPecent > 0&&bLoadShow) {
				drawMusic(g, 0);
				int py = decHeight / 4;

				g.setColor(0xffffff);
				g.drawString(nLoadPecent + "%",decWidth - 50,decHeight - 30,0);
				if(game!=null)
				if (game.TollGate >= 0) {
					nLoadingTime++;
					if(nLoadingTime>1000)nLoadingTime = 0;
					drawUI(g, uiLoading, decWidth/2, decHeight -30, nLoadingTime/2 % 4, -1, null);

					String strLoad = getSubString(strGameData[IDS_MAP],
							game.TollGate);
					int wx = font.stringWidth(strLoad);
					int x = (decWidth - wx) >> 1;
					g.setColor(0xffffff);

					g.drawString(strLoad, x + 2, py - font.getHeight() / 2, 20);
					String strLevel = getSubString(strGameData[IDS_LEVEL],
							game.TollGate);
					if (!strLevel.equals("0")) {
					strLevel = "Recommend  Level "+strLevel;
					wx = font.stringWidth(strLevel);
					x = (decWidth - wx) >> 1;//居中显示
					g.setColor(0xffffff);
					g.drawString(strLevel, x + 2, py-font.getHeight() / 2+20, 20);
					}

					String[] str_temp = splitString(getSubString(strGameData[IDS_TIPS],
							TipsNum), decWidth - 40, false, 0,true);

					g.setColor(0xffffff);
					drawDString("Tips:", decWidth / 2 - font.stringWidth("Tips:") / 2, decHeight / 2 - 10, g, 0xffffff, 0);
					if(str_temp.length>1){

						Dialog.getInstance(game).drawMessage(g, 20, decHeight/2+10, decWidth-40, 150,str_temp, 0 ,null,0xffffff,0, false);
					}else{
						drawDString(getSubString(strGameData[IDS_TIPS],
							TipsNum), decWidth / 2 - font.stringWidth(getSubString(strGameData[IDS_TIPS],
							TipsNum)) / 2, decHeight / 2 + 10, g, 0xffffff, 0);
					}
				}
				}
				else{
					if(Dialog.strInfo != null)
					Dialog.getInstance(game).draw(g);
				}
			}
		} catch (Exception e)
		{
		}
	}

	void drawMusic(Graphics g, int py) {
		g.setColor(0x230A04);
		g.fillRect(0, 0, decWidth, decHeight);
	}

	/**
	 * Unpacks blue, green and red from bytes 0, 1 and 2, adds nDelta to each and clamps to 0-255;
	 * 0x806040 with +0x30 gives red 0xB0, green 0x90, blue 0x70.
	 */
	void setColor(Graphics g, int nColor, int nDelta) {
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			rgb[i] = ((nColor >> (i * 8)) & 0xFF);
			rgb[i] += nDelta;
			rgb[i] = Math.min(0xFF, Math.max(0, rgb[i]));
		}
		g.setColor(rgb[2], rgb[1], rgb[0]);
	}

	protected void clearKey() {
		nStop = 0;
		nKey = 0;
		nPressed = 0;
		nReleased = 0;
	}

	/**
	 * Returns the held key on every call while nPressed is not positive, so a held key repeats
	 * each frame. After keyReleased, the next call still returns it once, then clears it and
	 * starts a 16-call nReleased countdown.
	 */
	public int getKey() {
		int nv = 0;
		if (nReleased > 0) {
			nReleased--;
		}
		if (nPressed > 0) {
			nPressed--;
			nv = 0;
		} else if (nKey != 0) {
			nv = nKey;
			if (nPressed < 0) {
				nPressed = 0;
			}
		}
		if (nStop != 0) {
			nStop = 0;
			nKey = 0;
			nPressed = 0;
			nReleased = 16;
		}
		return nv;
	}

	/**
	 * Only releasing the currently held code counts; the release is applied on the next getKey
	 * call.
	 */
	public void keyReleased(int nCode) {
		if (nKey != 0 && nKey == nCode) {
			nStop = -1;
			if (nReleased <= 0) {
				nReleased = 8;
			}
		}
	}

	/**
	 * A new code replaces the held one right away. In the pause state any key becomes KEY_PAUSE
	 * and resumes the game through Fin_turnStatus.
	 */
	public void keyPressed(int nCode) {
		// 按键映射表
		if (keyTable != null) {
			for (int i = 0; i < keyTable.length; i += 2) {
				if (nCode == keyTable[i]) {
					nCode = keyTable[i + 1];
					break;
				}
			}
		}
		if (nKey != nCode) {
			if (nKey == 0 && nReleased <= 0) {
				nPressed = -1;
			} else {
				nPressed = 0;
			}
			nKey = nCode;
			nStop = 0;
		}
		if (nStatus == STPause) {
			nKey = KEY_PAUSE;
			Fin_turnStatus(nKey);
		}
	}

	/**
	 * Pauses when the view is hidden, unless the SMS screen caused it. The status is saved only
	 * when not already paused, so a second hide does not save STPause over the real state.
	 */
	public void hideNotify() {
		if (!sms_canvas) {
			if (game != null && game.player != null) {
				game.player.GetsetGameTimer(true);
			}
			playSound(-1, 0);
			if (nStatus != STPause) {
				nSaveMainStatus = nStatus;
			}
			nStatus = STPause;
			bSleepThread = true;
		}
	}

	/**
	 * Only wakes the loop and forces a redraw; the game stays paused until a key or the resume
	 * text is pressed.
	 */
	public void showNotify() {
		bSleepThread = false;
		sms_canvas = false;
		if (game != null) {
			game.bUpdate = 127;
		}
	}

	/**
	 * Returns the position of entry nPic in frame nFrame, offset by (px, py), or null when the
	 * frame has no such entry or v has no frame data.
	 */
	short[] Fin_getFrame(short[] data, Vector v, int px, int py, int nFrame, int nPic) {
		short[] ss = null;
		if (data == null) {
			if (v.size() < 2) {
				return ss;
			}
			data = (short[]) v.elementAt(1);
		}
		int nImg[] = nFramePos[data[nFrame % data.length]];
		if (nImg.length > 0 && nPic <= nImg.length - 1) {
			int ox = ((nImg[nPic] >> 10) & 0x3FF) - 512;
			int oy = (nImg[nPic] & 0x3FF) - 512;
			ss = new short[] { (short) (ox + px), (short) (oy + py) };
		}
		return ss;
	}

	/**
	 * Returns {width, height} of the matching entries. Each match overwrites the box, so with npic
	 * < 0 the size is that of the last drawn entry.
	 */
	short[] Fin_getFrameWH(short[] data, Vector v, int ox, int oy, int nFrame, int npic) {
		short[] temp = new short[4];
		if (data == null) {
			if (v.size() < 2) {
				return null;
			}
			data = (short[]) v.elementAt(1);
		}
		int nImg[] = nFramePos[data[nFrame % data.length]];
		if (nImg.length <= 0 || npic > nImg.length - 1) {
			return null;
		}
		for (int i = 0; i < nImg.length; i++) {
			if ((npic < 0 || i == npic) && ((nImg[i] >> 24) & 0xFF) != 255) {
				int id = (nImg[i] >> 20) & 0xFFF;
				int px = ((nImg[i] >> 10) & 0x3FF) - 512;
				int py = (nImg[i] & 0x3FF) - 512;
				getItemRect(ox + px, oy + py, id, temp);
			}
		}
		return new short[] { (short) (temp[2] - temp[0]), (short) (temp[3] - temp[1]) };
	}

	/**
	 * Draws each character of str at the position of the matching frame entry, shifted left by
	 * half the string width. The picture index passed on is 11, 12 or 13 for image ids 3, 4 and 5,
	 * and 7 otherwise.
	 */
	void Fin_GetXY(Graphics g ,Vector v ,int ox ,int oy ,int nFrame ,String str,short[] nclip){
		if (v.size() < 2)
			return;
		short[] data = (short[]) v.elementAt(1);
		int nImg[] = nFramePos[data[nFrame % data.length]];
		if (nImg.length > 0) {
			for (int i = 0;i < nImg.length&&i<str.length(); i++) {
				int id = (nImg[i] >> 20) & 0xFFF;
				int px = ((nImg[i] >> 10) & 0x3FF) - 512;
				int py = (nImg[i] & 0x3FF) - 512;
				id = id << 1;
				int iwx = (nDrawPos[id + 1] >> 12) & 0xFFF;
				int npic = 7;
				if(((nDrawPos[id] >> 22) & 0x3FF)==3)npic = 11;
				if(((nDrawPos[id] >> 22) & 0x3FF)==4)npic = 12;
				if(((nDrawPos[id] >> 22) & 0x3FF)==5)npic = 13;
				drawString(g, ox + px-str.length()*iwx/2-7, oy + py, str.charAt(i)+"", false, nclip,npic,iwx);
			}
		}
	}

	/**
	 * Loads the shared UI sets and data tables only when they are empty, so later map loads reuse
	 * them until Fin_freeData clears them.
	 */
	protected void Fin_LoadData() {

		if (uiSTStatus.size() == 0)
			resLoadUI(5, uiSTStatus, false);
		if (uiSTRole.size() == 0)
			resLoadUI(3, uiSTRole, false);
		if (uiNumValue.size() == 0)
			resLoadUI(7, uiNumValue, false);
		if (uiBigNumValue.size() == 0)
			resLoadUI(8, uiBigNumValue, false);
		if (uiTitle.size() == 0)
			resLoadUI(10, uiTitle, false);

		if (nSkillData.size() == 0)
			resLoadData(0, nSkillData);
		if (nCharacterData.size() == 0)
			resLoadData(1, nCharacterData);
		if (nAttackData.size() == 0)
			resLoadData(2, nAttackData);
		if (nFurnishmentData.size() == 0)
			resLoadData(3, nFurnishmentData);
		if (nCompountData.size() == 0)
			resLoadData(4, nCompountData);
		if (nItemData.size() == 0)
			resLoadData(5, nItemData);
		if (nPotionsData.size() == 0)
			resLoadData(6, nPotionsData);
		if (nTaskData.size() == 0)
			resLoadData(7, nTaskData);
		if (nPetData.size() == 0)
			resLoadData(8, nPetData);
	}

	/**
	 * Releases everything Fin_LoadData loaded plus the extra UI vectors; the flag 0 calls lower
	 * counts without unloading.
	 */
	protected void Fin_freeData() {

		freeUI(uiSTStatus, 0);
		freeUI(uiSTRole, 0);
		freeUI(uiNumValue, 0);
		freeUI(uiBigNumValue, 0);
		freeUI(uiTitle, 0);
		for ( int i = 0; i < vctUI.length; i++ ){
			freeUI(vctUI[i],0);
		}

		nSkillData.removeAllElements();
		nCharacterData.removeAllElements();
		nAttackData.removeAllElements();
		nFurnishmentData.removeAllElements();
		nCompountData.removeAllElements();
		nPotionsData.removeAllElements();
		nItemData.removeAllElements();
		nTaskData.removeAllElements();
		nPetData.removeAllElements();

	}
	/**
	 * Renders the game into an offscreen image and draws it back in gray. Pure white pixels turn
	 * fully transparent.
	 */
	public void Fin_GrayArray(Graphics g){
		EffectBuffer = Image.createImage(decWidth, decHeight);
			gg = EffectBuffer.getGraphics();
			game.bUpdate |= 0x1;
			game.draw(gg);

		int w = EffectBuffer.getWidth();
		int h = EffectBuffer.getHeight();
		int[] testarray = new int[w * h];
		EffectBuffer.getRGB( testarray, 0, w, 0, 0, w, h );
		EffectBuffer = null;

		for( int i=0; i<testarray.length; i++ ){

			int alpha = (testarray[i] & 0xff000000) >> 24;
		    int red = (testarray[i] & 0x00ff0000) >> 16;
		    int green = (testarray[i] & 0x0000ff00) >> 8;
		    int blue = testarray[i] & 0x000000ff;
		    // Gray weights are 3:6:1 for red, green and blue; 0xFF804020 gives (384+384+32)/10 =
		    // 80, so 0xFF505050.
		    int gray  = ( red * 3 + green * 6 + blue ) / 10;

		    if ((testarray[i] & 0x00ffffff) == 0x00ffffff){
		    	testarray[i] = 0x00ffffff;
		    }
		    else{
		    	testarray[i] = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
		    }
		}

		g.drawRGB(testarray, 0, decWidth, 0, 0, decWidth, decHeight, true);
	}

	/**
	 * Returns a copy of image whose pixels all take alpha argb, except that marker-colour pixels
	 * become ntestAlp. With argb -1, markers still at zero are taken from the first two pixels,
	 * and the alpha used is 255.
	 */
	public Image Fin_LightArray(Image image,int argb){
		int w = image.getWidth();
		int h = image.getHeight();
		int[] testarray = new int[w * h];

		try {
			image.getRGB( testarray, 0, w, 0, 0, w, h );
			if(argb==-1){
				if(ntestAlp==0)
					ntestAlp = testarray[0];
				if(ntestRGB==0)
					ntestRGB = testarray[1];
				argb=255;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for( int i=0; i<testarray.length; i++ ){

			if(testarray[i]==ntestRGB||testarray[i]==ntestAlp){
				testarray[i] = ntestAlp;
			}else{
			    testarray[i] &= 0x00FFFFFF;
		    	testarray[i] |= (argb << 24);
			}
		}

		return Image.createRGBImage(testarray, w, h, true);
	}
	/**
	 * Treats the first len pixels as a palette and overwrites them with ntestAlp. Each other pixel
	 * that matches palette entry i gets alpha alphas[i], and pixels matching no entry stay as they
	 * are.
	 */
	private Image Fin_BatLightArray(Image image,int len,int[] alphas){
		int w = image.getWidth();
		int h = image.getHeight();
		int[] colors = null;
		int[] testarray = new int[w * h];

		try {
			image.getRGB( testarray, 0, w, 0, 0, w, h );
			colors = new int[len];
			for( int i=0; i<colors.length; i++ ){
				colors[i] = testarray[i];
				testarray[i] = ntestAlp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for( int i=0; i<testarray.length; i++ ){

			if(testarray[i]==ntestRGB||testarray[i]==ntestAlp){
				testarray[i] = ntestAlp;
			}else{
				for(int i1 = 0;i1<colors.length;i1++){
					if(testarray[i] == colors[i1]){
				    testarray[i] &= 0x00FFFFFF;
			    	testarray[i] |= (alphas[i1] << 24);
			    	break;
					}
				}
			}
		}

		return Image.createRGBImage(testarray, w, h, true);
	}
	/**
	 * Returns the last entry of a frame table when its top byte is all ones, and -1 otherwise.
	 */
	public int getKeyFrameData(int nIdx) {
		int nData = nFramePos[nIdx][nFramePos[nIdx].length - 1];
		if (((nData >> 23) & 0x1fe) != 0x1fe) {
			nData = -1;
		}
		return nData;
	}

	/**
	 * Out-of-range indexes read as 0.
	 */
	public int getArea(int nIdx) {
		return nIdx < 0 || nIdx >= nArea.length ? 0 : nArea[nIdx];
	}

	/**
	 * Moves one reference from the group's current variant to the chosen one. It then syncs
	 * storage with the progress overlay off, so the old image can unload and the new one loads.
	 */
	public void replaceUI(int type, int index) {
		if(huanImageId != null){

			int oldImageId = huanImageId[type][huanImageIndex[type]];
			int newImageId = huanImageId[type][index];
			nImgCount[oldImageId]--;
			nImgCount[newImageId]++;

			huanImageIndex[type] = (short) index;
			bDrawLoad = false;
			resetDib(null, null, 2);
			bDrawLoad = true;
		}
	}

	/**
	 * Resource ids are track0 + nID, so the tracks must have consecutive ids. Ids above 20 fill
	 * effect slot nID - 20 (23 goes to slot 3), and all others fill slot 0.
	 */
	void Fin_LoadMusic(int nID){
		try {
		if(nID>20){

			nplayer[nID-20] = Manager.createPlayer(R.raw.track0 + nID);

		}
		else{
			nplayer[0] = Manager.createPlayer(R.raw.track0 + nID);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Music control: -1 stops and closes slot 0. The same index while playing only updates the
	 * volume, and a new index replaces the player. Levels 1-4 set volume 20 to 80, and level 0
	 * leaves it unchanged. Nothing happens while bSound is false.
	 */
	public void playSound( int nIndex, int nLoopCount) {
		boolean bSound = this.bSound;
		try {
			if (bSound) {
				if (nIndex == -1) {
					if (nplayer[0] != null) {

						nplayer[0].stop();
						nplayer[0].close();
						nplayer[0] = null;

					}
				} else {
					// When the index differs from the one playing, the old player is released
					// first so only one music player exists.
					if(nplayer[0]==null){
						Fin_LoadMusic(nIndex);
					}
					else if(nSoundIndex != nIndex){
						nplayer[0].deallocate();
						nplayer[0].close();
						nplayer[0] = null;
						Fin_LoadMusic(nIndex);
					}
					// The index and loop count are saved only on a fresh start, so Fin_turnStatus
					// can restart the same track after a pause.
					if(nplayer[0].getState()==Player.STARTED){
						VolumeControl vc = nplayer[0].getControl("VolumeControl");
						if(vc!=null)
						switch(soundLevel){
							case 1:
								vc.setLevel(20);
								break;
							case 2:
								vc.setLevel(40);
								break;
							case 3:
								vc.setLevel(60);
								break;
							case 4:
								vc.setLevel(80);
								break;
						}
					}else{
						nSoundIndex = (byte) nIndex;
						nSoundCount = (byte) nLoopCount;
						nplayer[0].setLoopCount(nLoopCount);
						nplayer[0].realize();

						VolumeControl vc = nplayer[0].getControl("VolumeControl");
						if(vc!=null)
						switch(soundLevel){
							case 1:
								vc.setLevel(20);
								break;
							case 2:
								vc.setLevel(40);
								break;
							case 3:
								vc.setLevel(60);
								break;
							case 4:
								vc.setLevel(80);
								break;
						}

						nplayer[0].prefetch();
						nplayer[0].start();
						sleep(10);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the effect loaded in slot nIndex - 20 once, unless it is already playing; an unloaded
	 * slot throws, and the catch ignores it.
	 */
	void playSound(int nIndex){
		boolean bSound = this.bSound;
		try {
			// For effects nIndex must be above 20. A sound that is already STARTED is not
			// restarted.
			if (bSound && nplayer[nIndex-20].getState()!=Player.STARTED) {
				nplayer[nIndex-20].setLoopCount(1);

				nplayer[nIndex-20].realize();

				VolumeControl vc = nplayer[nIndex-20].getControl("VolumeControl");
				if(vc!=null)
				switch(soundLevel){
					case 1:
						vc.setLevel(20);
						break;
					case 2:
						vc.setLevel(40);
						break;
					case 3:
						vc.setLevel(60);
						break;
					case 4:
						vc.setLevel(80);
						break;
				}

				nplayer[nIndex-20].prefetch();
				nplayer[nIndex-20].start();
				sleep(10);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Resumes from pause when given KEY_PAUSE: it restores the saved status, restarts the saved
	 * music, rebuilds the map buffer, restarts the game timer and sets bit 2 of bUpdate. Keys and
	 * pointer are always cleared.
	 */
	void Fin_turnStatus(int nkey)
	{
		if (!Bversion){
			bStopThread = true;
		}
		if(nkey == KEY_PAUSE){
			System.gc();
			nStatus = nSaveMainStatus;
			bSleepThread = false;
			playSound(nSoundIndex, nSoundCount);
			if(game!=null){
				if(game.bufferMap!=null){
					game.bufferMap.init();
					game.bufferMap.cntShow = true;
				}
				if(game.player!=null){
					game.player.GetsetGameTimer(false);
				}
				game.bUpdate|=0x2;
			}
		}
		clearKey();
		clearPointer();
	}

	/**
	 * Walks every map file in the same field order as resLoadMap up to the item-info count, so
	 * both must change together if the map layout changes. For map i it makes nc+1 status bytes,
	 * all set to 1.
	 */
	void resLoadTri(boolean bset) {
		if (nResPos[5] == null || !bset) {
			return;
		}

		int i;
		for (i = 0; i < nResPos[5].length; i++) {
			String strData = "resmap" + i + ".bin";//地图文件
			InputStream inData = null;
			try {
				inData = GameActivity.getInstance().getAssets().open(strData);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			DataInputStream in = new DataInputStream(inData);

			try {
				in.readUTF();
				loadData(in, 0, MainDisp.DT_SHORT);
				loadData(in, 0, MainDisp.DT_SHORT);
				loadData(in, 0, MainDisp.DT_STRING);
				loadData(in, 0, MainDisp.DT_INT);
				loadData(in, 12, MainDisp.DT_BYTE);
				loadData(in, 5, MainDisp.DT_INT);
				short nc = in.readShort();
				if (nc > 0) {
					loadData(in, nc * 2, MainDisp.DT_SHORT);
				}
				for (int m = 0; m < 2; m++) {
					short nc1 = in.readShort();
					for (int j = 0; j < nc1; j++) {
						in.readShort();
					}
				}
				nc = in.readShort();
				game.nNPCStatus[i] = new byte[nc + 1];
				for (int j = 0; j < game.nNPCStatus[i].length; j++) {
					game.nNPCStatus[i][j] = 1;
				}
			} catch (Exception e) {
			}
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Tests inclusive bounds with rect and point in the same coordinates.
	 */
	static boolean isInRect(int[] rect, int px, int py, int type) {

		boolean b = ((px >= rect[0]) && (px <= rect[2]));
		b = b && ((py >= rect[1]) && (py <= rect[3]));

		return b;
	}
	// rect is in design coordinates, px/py in screen coordinates
	static boolean isInRect(int[] rect, int px, int py) {
		// Edges are scaled by screen size over design size; with a 480 design width on a 960
		// screen, x edges 100 and 200 become 200 and 400.
		boolean b = (px < rect[0]*((float)screenWidth/decWidth));
		b = b || (px > rect[2]*((float)screenWidth/decWidth));

		if (!b){
			b = (py < rect[1]*((float)screenHeight/decHeight));
			b = b || (py > rect[3]*((float)screenHeight/decHeight));
		}

		return !b;
	}
	/**
	 * -1 coordinates mean no pending touch, so getPointer reports nothing.
	 */
	protected void clearPointer() {
		nPointX = -1;
		nPointY = -1;
		nPoint = 0;
	}

	/**
	 * Taps in the small areas at the bottom centre scroll text: the left one moves up only when
	 * not at the top, the right one moves down only while more lines remain below.
	 */
	void pointerMessage(int px,int py){
		int cx = decWidth/2;
		if(nOffset>0){
			int[] rect = {cx-8, decHeight-8, cx-1, decHeight};
			if(isInRect(rect, px, py)){
				keyPressed(KEY_UP_ARROW);
				keyReleased(KEY_UP_ARROW);
			}
		}
		if(nOffset+1<nMaxH){
			int[] rect = {cx+1, decHeight-16, cx+8, decHeight};
			if(isInRect(rect, px, py)){
				keyPressed(KEY_DOWN_ARROW);
				keyReleased(KEY_DOWN_ARROW);
			}
		}
	}

	/**
	 * Records the touch for getPointer. On the pause screen, a tap inside the resume text (its
	 * width, two lines tall) sets KEY_PAUSE, and Fin_turnStatus runs in either case.
	 */
	public void pointerPressed(float x, float y) {

		nPointX = (short) x;
		nPointY = (short) y;

		nPoint = 1;
		// The hit rectangle is centred on the text and is two lines tall.
		if(nStatus == STPause){
			int ns = (decHeight - nLineH * 2) / 2;
			int[] nr = {decWidth / 2
					- (font.stringWidth(getSubString(strGameData[IDS_INFO], 7))) / 2,
					ns,
					decWidth / 2
					+ (font.stringWidth(getSubString(strGameData[IDS_INFO], 7))) / 2,
					ns + nLineH * 2 };

			if(isInRect(nr,nPointX,nPointY)){
				nKey = KEY_PAUSE;
			}

			Fin_turnStatus(nKey);
		}
	}

	/**
	 * Only ends the hold; the last point stays pending until getPointer reports it once.
	 */
	public void pointerReleased(float x,float y) {
		nPoint = 0;
	}

	public void pointerDragged(float x,float y) {
		if (nPoint > 0) {
			nPointX = (short) x;
			nPointY = (short) y;
		}
	}

	// returns the pointer position packed as x << 16 | y, or 0
	protected int getPointer() {
		// A tap in the state's soft-key corner becomes a soft key 1 press. That corner is the
		// top-right 40x45 area while walking, the bottom-left 60x35 on exit screens and the
		// bottom-left 25x25 elsewhere. Any other tap returns x << 16 | y, so (300, 200) gives
		// 19661000, and the point is cleared after one report once the pointer is up.
		int i = 0;
		if (nPointX >= 0) {
			int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
			if (nStatus == STRun) {
				if (game.getSetStatus(0, 0, false) == Games.ST_WALK) {
					x1 = (decWidth - 40);
					y1 = 0;
					x2 = decWidth;
					y2 = 45;
				}

			} else if (nStatus == STLink) {

				x1 = 0;
				y1 = decHeight - 35;
				x2 = 60;
				y2 = decHeight;

			} else {
				x1 = 0;
				y1 = decHeight - 25;
				x2 = 25;
				y2 = decHeight;
			}
			int[] rect = { x1, y1, x2, y2 };

			if (isInRect(rect, nPointX, nPointY)) {
				keyPressed(KEY_SOFTKEY1);
				clearPointer();
			} else {
				i = nPointX << 16 | nPointY;
				if (nPoint <= 0) {
					clearPointer();
				}
			}

		}
		return i;
	}

	/**
	 * Returns the key of the first enabled area containing the point, in row order, or 0 when none
	 * matches.
	 */
	public int PointerArea(int nPosX,int nPosY){
		int i=0;
		int[] pt = new int[4];
		for(int idx = 0; idx<pointerRect.length; idx++)
			if(pointerRect[idx][4]!=0)
			{
				pt[0] = pointerRect[idx][0];
				pt[1] = pointerRect[idx][1];
				pt[2] = pointerRect[idx][2];
				pt[3] = pointerRect[idx][3];
				if(isInRect(pt, nPosX, nPosY))
					return pointerRect[idx][4];
			}
		return i;
	}
	/**
	 * Rows 15 and 16 keep their keys while every other area is disabled.
	 */
	void ClearPointerRect(){
		for(int i = 0;i<pointerRect.length;i++)
		{
			if(i==15||i==16) continue;
			pointerRect[i][4] = 0;
		}
	}
	/**
	 * Stores the corners {x, y, x+w, y+h} and the key; a key of 0 leaves the area disabled.
	 */
	void setPointerRect(int i,int rectX,int rectY,int rectW,int rectH,int key){

		 pointerRect[i][0] = rectX;
		 pointerRect[i][1] = rectY;
		 pointerRect[i][2] = rectX+ rectW;
		 pointerRect[i][3] = rectY+ rectH;
		 pointerRect[i][4] = key;
	}

	/**
	 * Values are truncated toward zero before storing.
	 */
	void setPointerRect(int i,float rectX,float rectY,float rectW,float rectH,int key){

		setPointerRect(i, (int)rectX, (int)rectY, (int)rectW, (int)rectH, key);
	}
	/**
	 * Returns i*m+j for the cell hit in an n-row by m-column grid of nW x nH cells from (dpx+offx,
	 * dpy+offy), or -1 for none; with two columns, a hit in row 1, column 1 gives 3.
	 */
	int getPointerNum(int nPosX,int nPosY,int n,int m,int dpx,int dpy,int nW,int nH,int offx,int offy){
		int[] pt = new int[4];
		for(int i = 0;i<n;++i){
		    for(int j = 0;j<m;++j){
		    	pt[0] = dpx+offx+nW*j;
		    	pt[1] = dpy+offy+nH*i;
		    	pt[2] = pt[0]+nW;
		    	pt[3] = pt[1]+nH;
		    	if(isInRect(pt, nPosX, nPosY)){
		    		return i*m+j;
		    	}
		    }
		}
		return -1;
	}
}
