/*
 * Runs a shop and pet-arena screen whose mode lives in nUIStatus, which starts from
 * game.shoppingType. Modes 0 and 1 are short menus, 2 to 4 are item grids (2 buys, 3 sells), 5
 * lists arena stages and 6 replays a fight. drawUI paints the current mode every frame from shared
 * fields such as nGoodsSel, nTempGoods, nSelDetailed and the scroll counters; doKey turns taps
 * into key codes through pointer rectangles and then changes that state. Picking a stage in mode 5
 * loads both fighters' stats, runs the whole battle at once through PetVsMonster, PetHitMonster
 * and MonsterHitPet, and stores each event in game.nWord via addWord. Mode 6 reveals that log as
 * its counter grows and sets JJCend at the end, after which doKey settles the result and returns
 * to mode 5.
 */
package com.yc;

import android.util.Log;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class UI_Shopping extends GameUI {
	
	public UI_Shopping(Games g) {
		super(g);
		disp = g.disp;
		
		// Grid geometry shared by drawUI and doKey: index 0 is the column count (8), index 1 the
		// most rows shown per page (2), and index 2 the cell pitch in pixels (40), so one page
		// holds 16 cells.
		nByteDataWH[2] = 40;
		nByteDataWH[1] = 2;
		nByteDataWH[0] = 8;
		
		// Only the arena mode parses the stage table; every other mode leaves JJC, StateName and
		// StateCost null.
		nUIStatus = game.shoppingType;
			if(nUIStatus==5){
				// Each line of the stage text is a '|' record: field 0 is the name, field 1 the
				// entry cost, fields 2 to 8 the enemy stats read on entry, field 9 the reward type
				// and field 10 the reward id.
				JJC = MainDisp.splitString(disp.strGameData[MainDisp.IDS_JJC], '\n');
					
				StateName = new String[JJC.length];
				StateCost = new short[JJC.length];
				
				for (int i=0;i<JJC.length;i++){
					StateName[i]=MainDisp.splitString(JJC[i],'|')[0];
					// Integer.parseInt throws NumberFormatException on a non-numeric cost, and the
					// value is narrowed to short, so a cost above 32767 wraps.
					StateCost[i]=(short)Integer.parseInt(MainDisp.splitString(JJC[i],'|')[1]);
				}
			}
	}
	
	/**
	 * Paints the current mode once per frame from the fields doKey updates. px and py collect the
	 * cursor position chosen inside the switch; they stay -1 when nothing is selected, which
	 * suppresses the cursor drawn after the switch.
	 */
	@Override
	void drawUI(Graphics g, int ns) {
		int tpx, tpy;
		int px=-1,py=-1;
		int pitch = nByteDataWH[2], cols = nByteDataWH[0];
		short[] np;
		switch (nUIStatus) {
		
		case 0:
		case 1:
			// Mode 0 lists three entries and mode 1 two; doKey builds its hit rows from the same
			// count and layout, so both places must change together.
			int nmax = (nUIStatus==0 ? 3 : 2);
			
			int cy = 30;
			
			tpx = (MainDisp.decWidth - 106) / 2;
			// Centres the list vertically: with cy 30 and three entries, the block is 102 pixels
			// tall including the 12-pixel margin.
			tpy = (MainDisp.decHeight - cy * nmax - 12) / 2;

			disp.drawFrame(g, tpx, tpy, MainDisp.decWidth- tpx * 2, MainDisp.decHeight - tpy* 2 + 30,
					16771517, 16, 16, 1, 5, 3);

			for (int i = 0; i < nmax; ++i) {
				// The frame index is 10+i in mode 0 (10, 11, 12) and 10+2i in mode 1 (10, 12), so
				// mode 1 reuses the first and third labels.
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, tpy + 8 + i * cy + 5, 22, 10 + i + (nUIStatus == 1 ? i : 0), null);
				if (i == nGoodsSel) {
					// Remembered for the bobbing cursor drawn after the switch, which is only
					// shown for modes 0 and 1.
					px = MainDisp.decWidth / 2 + 8;
					py = tpy + 8 + i * cy + 10;
				}
			}
			drawButton(g, tpx + 5, MainDisp.decHeight - tpy + 30, 3);
			break;
			
		case 2:
		case 3:
		case 4: 
			drawRole(g, nDrawClass,0);

			// Frames 2 and 3 of the status layout give the top-left and bottom-right corners of
			// the grid area.
			np = disp.Fin_getFrame( null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 2);
			tpx = np[0];
			tpy = np[1];
			np = disp.Fin_getFrame( null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
					nDrawClass, 3);
			int tpx1 = np[0];
			int tpy1 = np[1];

			// This is ceiling division of nGoodsTotal by cols, the number of columns. With 19 items
			// and 8 columns it gives 2 + (3+7)/8 = 3 rows; with 16 items it gives 2 + 7/8 = 2.
			int totalLine = nGoodsTotal / cols
					+ (nGoodsTotal % cols + (cols - 1)) / cols;
			
			// Centres the grid. The cells span (cols-1)*pitch+16 pixels, which is 296 with 8
			// columns at pitch 40, and half the leftover width becomes the left margin. ody does
			// the same vertically and is then lifted 10 pixels.
			int odx = (np[0] - tpx - (cols - 1) * pitch - 16) / 2;
			int ody = (np[1] - tpy - (nByteDataWH[1] - 1) * pitch - 16) / 2 - 10;
			int te, nLine;
			
			// An empty list still has one (empty) line, as te divides by the page's size.
			nLine = totalLine > 0 ? totalLine : 1;

			if (nLine > nByteDataWH[1])
				nLine = nByteDataWH[1];
			
			// te is the index of the first cell on the page that holds the selection. With 2 rows
			// of 8 the page size is 16, so selecting item 19 gives te 16 and the page shows items
			// 16 to 31.
			te = nGoodsSel / (nLine * nByteDataWH[0])* (nLine * nByteDataWH[0]);
			int py2 = tpy + ody;
			int id = 0;
			for (int i = 0; i < nLine; ++i) {
				for (int j = 0; j < nByteDataWH[0]; ++j) {
					id = i * nByteDataWH[0] + j + te;
					
					int px2 = j * pitch + tpx + odx;
					// Cells past nGoodsTotal are left blank, so the last page can be partly
					// filled.
					if (id < nGoodsTotal) {
						disp.drawUI(g, disp.uiMenu, px2 + 8, py2 + 8,4, 4,null);
						// Field 10 of a goods row is its icon frame; in sell mode, field 2 is
						// drawn over the icon as a count.
						if(nTempGoods !=null && id < nTempGoods.length)
						{
							disp.drawUI(g,disp.uiSTRole,px2 + 1, py2 + 1,9,nTempGoods[id][10],null); 
							
							if(nUIStatus == 3)
							{
								// Two-digit counts start 5 pixels further left, so both widths end
								// at about the same edge.
								if(nTempGoods[id][2]>9)
									game.disp.drawString(g, px2+6, py2+7, ""+nTempGoods[id][2], false, null, 6, 5);
								else
									game.disp.drawString(g, px2+11, py2+7, ""+nTempGoods[id][2], false, null, 6, 5);
							}
						}
							
						if (id == nGoodsSel) {
							px = px2 + 8;
							py = py2 + 8;
						}
					}

				}
				// Stops after the first row that runs past the last item, so no empty rows are
				// walked.
				if(id>=nGoodsTotal)
					break;
				
				py2 += pitch;
			}
			// The up arrow appears whenever the selection is past the first page.
			if (nGoodsSel >= nLine * nByteDataWH[0])
				disp.drawUI(g, disp.uiMenu, np[0] - 6, np[1] - 50 - 42, 4, 2, null);
			
			// The down arrow appears while the selection is before the start of the last page.
			// With 19 items the last page starts at 18/16*16 = 16, so selections 0 to 15 show it.
			if (nGoodsSel < (nGoodsTotal - 1) / (nLine * nByteDataWH[0])* (nLine * nByteDataWH[0]))
				disp.drawUI(g, disp.uiMenu, np[0] - 6, np[1] - 6 - 42, 4, 3, null);
			
			if (nUIStatus == 2||nUIStatus==3||nUIStatus==4) {
				// Shows the player's money under the grid in all three grid modes.
				disp.drawUI(g, disp.uiSTRole, ( tpx + 15), np[1] - 24, 21,0,null);
				game.disp.drawString(g, tpx + 34, np[1] - 19, game.player.nMoney + "", false, null, 14, 6);
			}
			
			// Frames 6, 7, 4 and 5 mark the name row (tpx, tpy), the top of the description box
			// (tpx1, tpy1), the box's left/top (x1, y1) and its right/bottom, which np keeps for
			// the rest of this case.
			np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6);
			tpx = np[0];
			tpy = np[1];
			
			np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7);
			tpx1 = np[0];
			tpy1 = np[1];
			
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
			int x1 = np[0];
			int y1 = np[1];
			
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);

			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, y1, 16, -1, null);
			
			
			// Quality picks the name colour. It comes from column 13 of the furnishing or potion
			// table for types 0 and 1, and from column 4 of the pet table for type 3; other types
			// keep 0 and draw black.
			if(nTempGoods != null && nGoodsSel< nTempGoods.length)
				{
						String itemName = getItemName(nGoodsSel, 0);
						int quality=0;
						if (nTempGoods[nGoodsSel][1] < 2)
						{
							quality= disp.vecGetSetData(nTempGoods[nGoodsSel][1] == 0 ? disp.nFurnishmentData: disp.nPotionsData, nTempGoods[nGoodsSel][0], 13, 0, null,false);
							
						}
						if (nTempGoods[nGoodsSel][1] == 3)
						{
							quality= disp.vecGetSetData(disp.nPetData, nTempGoods[nGoodsSel][0], 4, 0, null,false);
						}
						
						// name colour by quality
						switch(quality){
						case 0:
						case 1:
							g.setColor(0);
							break;
						case 2:
							g.setColor(0x06C919);
							break;
						case 3:
							g.setColor(0x56AAFF);
							break;
						case 4:
							g.setColor(0xC100D8);
							break;
						case 5:
							g.setColor(0xF95217);
							break;
						case 6:
							g.setColor(0xFF0000);
							break;
						// Any other quality keeps the colour already set on the Graphics object.
						default:
							break;
						}								
						
						g.drawString(itemName, MainDisp.decWidth / 2, tpy+2, Graphics.HCENTER | Graphics.TOP);
				}

					// Price and detail text, description scrolling and the grid cursor below are
					// only handled in buy and sell modes.
					if (nUIStatus == 2 || nUIStatus == 3) {
						if(nTempGoods != null && nGoodsSel< nTempGoods.length){
							g.setColor(0);
							int mon = loadMoney(nTempGoods[nGoodsSel], 0);
							
							// The buy price is the base divided by nSMSEver[0]+1, so a base of 300
							// costs 300 at 0 and 100 at 2. The sell price is a tenth of the base,
							// 30 here. doKey charges and pays the same amounts.
							if (nUIStatus == 2)
								mon = mon / (disp.nSMSEver[0] + 1);
							if (nUIStatus == 3)
								mon = mon / 10;
							
							String s = "price:" + mon + "\n";

							String sHoleGemStr = "";
							 
							// Rows with field 3 equal to 1 list an enchant from field 4, which is
							// a potion-table id shifted by nFMOffset; the -1 is there because 0
							// means none.
							if(nTempGoods[nGoodsSel][3]==1)
							{
								String[] poStr = {""};
								
								if(nTempGoods[nGoodsSel][4]>0)
								{
									disp.vecGetSetData(disp.nPotionsData, nTempGoods[nGoodsSel][4]+ game.player.nFMOffset - 1, 0, 0,poStr, false);
									poStr[0] = MainDisp.splitString(poStr[0], '/')[1];
								}
								else
									poStr[0]  = "无";
								
								sHoleGemStr += "\n" + "Enchant:"+ poStr[0];
							}
							String text2 =sHoleGemStr;
							// Rows with field 3 below 9 get one line per hole reported by
							// checkHole, with gem ids read from field 5 onward and shifted by
							// nBaoshiOffset. text2 accumulates the lines, while sHoleGemStr holds
							// only the latest one.
							if(nTempGoods[nGoodsSel][3]<9)
							{
								byte HoleNum = checkHole(nTempGoods[nGoodsSel][0]);
								if(HoleNum>0)
								{
									for (int i=0;i<HoleNum;i++)
									{
										String[] gemStr = {""};
										
										if(nTempGoods[nGoodsSel][i+5]>0)
										{
											disp.vecGetSetData(disp.nPotionsData, nTempGoods[nGoodsSel][i+5]+ game.player.nBaoshiOffset - 1, 0, 0,gemStr, false);
											gemStr[0] = MainDisp.splitString(gemStr[0], '/')[1];
										}
										else
											gemStr[0]  = "none";
										
										sHoleGemStr = "\n" + "Hole" +(i+1)+"："+ gemStr[0];
										text2+=sHoleGemStr;
									}
								}
									
							}
							
							// Field 8 is the enhance level. The bonus is column 13 of the
							// furnishing table times the level, or times game.CountAdd(level) when
							// field 3 is 1, and that attack case is tripled. For example, a column
							// value of 2 at level 3 on defence shows +6.
							if(nTempGoods[nGoodsSel][8]>0)
							{
									sHoleGemStr = "\n" + "Enhance:+" ;
									int qh = disp.vecGetSetData(disp.nFurnishmentData,nTempGoods[nGoodsSel][0], 13, 0,null, false)*(nTempGoods[nGoodsSel][3]==1?game.CountAdd(nTempGoods[nGoodsSel][8]):nTempGoods[nGoodsSel][8]);
									
									if(nTempGoods[nGoodsSel][3]==1)
										qh *= 3;
									
									sHoleGemStr +=qh ;
									
									sHoleGemStr += nTempGoods[nGoodsSel][3]==1?"attack":"defence";
									text2+=sHoleGemStr;
							}
							
							// Wraps the price, description and extra lines to the box width less
							// 20 pixels. The result is kept in itemInfo so the scroll logic can
							// compare its length with showLine.
							itemInfo = disp.splitString(s+ getItemInfo(nGoodsSel)+text2, np[0] - x1 - 20, false, 0,true);
							
							// The clip hides lines shifted above or below the box while MoveStr
							// scrolls the text.
							g.setClip(MainDisp.decWidth / 2 - (np[0] - x1) / 2 + 5, tpy1 + 2,
											np[0] - x1 - 10, np[1] - tpy1 - 5);
							showLine = (np[1] - tpy1) / disp.nLineH;
							int h3 = np[1] - y1;
							
							// Centres the whole lines that fit, splitting the leftover pixels
							// above and below them.
							int py3 = tpy1+ (np[1] - tpy1 - showLine * disp.nLineH) / 2;
							
							for (int i = 0; i < h3; i++) {
								if (i >= itemInfo.length)
									break;

								// MoveStr is a pixel offset, so each step moves the text up one
								// pixel.
								MainDisp.drawDString(itemInfo[i],MainDisp.decWidth / 2 - (np[0] - x1) / 2 + 10,py3 - MoveStr,g,5912108, 13669736, 20);
								
								py3+= disp.nLineH;
							}
						}
						// auto-scroll long descriptions
						if (itemInfo.length > showLine && nSelDetailed == 0) {
							// MoveTime runs a cycle of 2*nLineH ticks. For the first nLineH ticks
							// the text rests; for the next nLineH ticks MoveStr grows by one per
							// tick, which scrolls exactly one line per cycle. Once the offset
							// passes the hidden part, (itemInfo.length - showLine) * nLineH
							// pixels, both counters restart from the top.
							MoveTime++;
							if (MoveTime > disp.nLineH) {
								if (MoveTime <= disp.nLineH * 2)
									MoveStr++;
								else
									MoveTime = 0;
							}
							if (MoveStr > (itemInfo.length - showLine)
									* disp.nLineH) {
								MoveTime = 0;
								MoveStr = 0;
							}
						}

						
							if (px != -1 && py != -1) {
								// Alternates cursor frames 11 and 12 every four ticks of
								// nGameStatus[0].
								int ddx = (game.nGameStatus[0] / 4) % 2;
								disp.drawUI(g, disp.uiMenu, px, py, 11+ddx, -1,null);
								
							}
				}
				
			// nSelDetailed 1 is the buy quantity dialog and 2 the sell one. Both draw the same
			// frame, icon, arrows and quantity nGoodsSelX+1, and differ only in the total price.
			if(nSelDetailed==1)
			{
				int wdx = 160;
				int hgy = 160;
				disp.drawFrame(g,MainDisp.decWidth / 2 - wdx / 2-5,MainDisp.decHeight / 2 - 80,wdx+10
								,hgy,
								16771517, 16, 16, 1, 5, 3);
				px = MainDisp.decWidth / 2 - wdx / 2+25;
				py = MainDisp.decHeight / 2 - 80+28;
				disp.drawUI(g, disp.uiMenu,px , py, 4, 4,null);
				
				disp.drawUI(g,disp.uiSTRole, px - 7, py - 7, 9,nTempGoods[nGoodsSel][10],null);
				
				disp.drawUI(g,disp.uiSTRole, px +30,py -5, 6,13,null);
				
				
				// The arrow offset cycles through 1, 2 and 3 pixels every two ticks, pushing the
				// arrows apart and back.
				int wy = (game.nGameStatus[0] / 2) % 3 + 1; 
				
				disp.drawUI(g,disp.uiMenu,px + 66 - wy,py, 4, 0,null);
				disp.drawUI(g,disp.uiMenu,px + 86 + wy,py, 4, 1,null);
				
				
				
				// Two-digit quantities start 2 pixels further left.
				if((nGoodsSelX+1)>9)
					game.disp.drawString(g, px + 72, py-3,(nGoodsSelX + 1)+"", false,null,14,5);
				else
					game.disp.drawString(g, px + 74, py-3,(nGoodsSelX + 1)+"", false,null,14,5);
				
				
				  disp.drawUI(g,disp.uiSTRole, px  + 5 , py +26, 22, 13,null); 
				  // The total is the quantity times the unit buy price, the same product doKey
				  // subtracts when the purchase is confirmed.
				  int nValue = loadMoney(nTempGoods[nGoodsSel], 0) / (disp.nSMSEver[0] + 1);
				  game.disp.drawString(g, px +this.disp.font.stringWidth("price：")-7, py+30,(nGoodsSelX + 1) * nValue + "", false, null,14,6);
				  
				  disp.drawUI(g,disp.uiSTRole, px  + 5 , py +61, 22, 14,null);
				  game.disp.drawString(g, px + this.disp.font.stringWidth("gold：") - 7, py + 65, game.player.nMoney+ "",false, null, 14, 6);
				
				drawButton(g,MainDisp.decWidth / 2 - wdx / 2,MainDisp.decHeight / 2 + 80, 3);
			}
			if(nSelDetailed==2)
			{
				int wdx = 160;
				int hgy = 160;
				disp.drawFrame(g,MainDisp.decWidth / 2 - wdx / 2-5,MainDisp.decHeight / 2 - 80,wdx+10
								,hgy,
								16771517, 16, 16, 1, 5, 3);
				px = MainDisp.decWidth / 2 - wdx / 2+25;
				py = MainDisp.decHeight / 2 - 80+28;
				disp.drawUI(g, disp.uiMenu,px , py, 4, 4,null);
				disp.drawUI(g,disp.uiSTRole, px - 7, py - 7, 9,nTempGoods[nGoodsSel][10],null);
				
				disp.drawUI(g,disp.uiSTRole, px +30,py -5, 6,13,null);
				
				int wy = (game.nGameStatus[0] / 2) % 3 + 1; 
				
				disp.drawUI(g,disp.uiMenu,px + 66 - wy,py, 4, 0,null);
				disp.drawUI(g,disp.uiMenu,px + 86 + wy,py, 4, 1,null);
				
				
				if((nGoodsSelX+1)>9)
					game.disp.drawString(g, px + 72, py-3,(nGoodsSelX + 1)+"", false,null,14,5);
				else
					game.disp.drawString(g, px + 74, py-3,(nGoodsSelX + 1)+"", false,null,14,5);
				
				
				disp.drawUI(g,disp.uiSTRole, px  + 5 , py +26, 22, 13,null); 
				
				int nValue = loadMoney(nTempGoods[nGoodsSel], 0);

				// The sell total divides before multiplying, as doKey does, so a base of 95 sold
				// three at a time pays 9*3 = 27.
				game.disp.drawString(g, px +this.disp.font.stringWidth("price：")-7, py+30,nValue/10*(nGoodsSelX + 1) + "", false, null,14,6);
				
				disp.drawUI(g,disp.uiSTRole, px  + 5 , py +61, 22, 14,null);
				game.disp.drawString(g,px + this.disp.font.stringWidth("gold：")-7, py+ 65, game.player.nMoney+"", false, null, 14, 6);
				
				drawButton(g,MainDisp.decWidth / 2 - wdx / 2,MainDisp.decHeight / 2 + 80, 3);
			}
			
			break;
			
		case 5:
			drawRole(g, nDrawClass,1);

			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 2);
			tpx = (np[0]);
			tpy = (np[1]);
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 5);

			// Six stage rows are visible. Once the selection passes row 5, the list scrolls so the
			// selection sits on the last row: selecting stage 8 gives si 3, rows 3 to 8 and
			// SelectPos 5. The loop reads six entries from si, so the table needs at least six
			// stages.
			int sl = 6;
			int si = 0;
			if (nGoodsSel >= sl)
				si = nGoodsSel - sl + 1;
			
			MainDisp.drawDString("gold",tpx + 315,  tpy + 2,g,5912108, 13669736, 20);
			
			for (int i=0;i<sl;i++){
				MainDisp.drawDString(StateName[i+si],tpx+ 130, tpy + 21+i*35+1,g,5912108, 13669736, 20);
				game.disp.drawString(g, tpx +315, tpy+27+i*35,StateCost[i+si]+"", false,null,14,6);
			}
			disp.drawUI(g,disp.uiSTRole, tpx +298, tpy+21 + 210, 21,0,null);
			game.disp.drawString(g, tpx+315,tpy+26+210, game.player.nMoney+"",false, null, 14, 6);
			
			int SelectPos;
			if(nGoodsSel>=sl)
				SelectPos = 5;
			else
				SelectPos = nGoodsSel;
			
			disp.drawUI(g,disp.uiMenu, tpx + 110, tpy + 31 + SelectPos*35, 4,1,null);
			
			g.setColor(0xAF7B4A);
			// Draws a highlight box one text line tall around the selected name row.
			g.drawRoundRect(tpx+125, tpy+ 21 +SelectPos*35, 125,disp.nLineH, 10, 10);
			
			// The up arrow shows after the first stage and the down arrow until the last; doKey
			// maps taps near them to KEY_NUM2 and KEY_NUM8.
			if (nGoodsSel >= 1)
				disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth >> 1) - 14,np[1] + 4 - 22, 4, 2, null);
				
			if (nGoodsSel != JJC.length - 1)
				disp.drawUI(g, disp.uiMenu, (MainDisp.decWidth >> 1) + 14, np[1] + 4 - 22, 4, 3, null);
						

			break;
	
		case 6:

			drawRole(g, nDrawClass,1);
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 2);
			tpx = (short)(np[0] - 20);
			tpy = np[1];
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2,
					MainDisp.decHeight / 2, nDrawClass, 5);

			int totalC = PetTotleHp;
			int totalM = EnemyTotleHp;
			// t is the number of counter ticks per log line.
			int t=10;
			
			// battle log is revealed line by line as the tick counter advances
			int[] A_Temp = (int[]) game.nWord.elementAt(1);
			if(A_Temp[0]>=5*t)
				nLine=A_Temp[0]/t-5+1;
			else
				nLine=0;
				
			// The window stops at the last five lines, log size/2 - 5, and reaching that point
			// marks playback as finished for doKey.
			if (nLine >= game.nWord.size()/2-5 && game.nWord.size()/2-5>0){
				nLine = game.nWord.size()/2-5;
				JJCend = true;
			}
			// With five log lines or fewer there is no scrolling. Playback ends once the counter
			// has passed the last line's threshold.
			if (game.nWord.size()/2-5<=0 && A_Temp[0]/t+1 >= game.nWord.size()/2){
				nLine = 0;
				JJCend = true;
			}

			for (int i=0;i<5;i++)
			{
				// Logs with fewer than five lines stop drawing at their last line.
				if(5>game.nWord.size()/2){
						if(i==game.nWord.size()/2)
							break;
				}
				int[] B_Temp = (int[]) game.nWord.elementAt((i+nLine)*2+1);
				// A line appears only once its own counter reaches its position times t, so the
				// lines surface one by one.
				if(B_Temp[0]>=(i+nLine)*t)
				MainDisp.drawDString(game.nWord.elementAt((i+nLine)*2).toString(),MainDisp.decWidth / 2 - (np[0] - tpx) / 2+6,tpy+60+i*25,g,5912108, 13669736, 20);
			}
			
			
			// nLine is reused as the index of the newest reached entry, capped at the last one.
			// That entry's int[] carries pet HP in element 1 and enemy HP in element 2.
			nLine=A_Temp[0]/t;
			if (nLine >= game.nWord.size()/2-1)
				nLine = game.nWord.size()/2-1;
			
			int[] C_Temp = (int[]) game.nWord.elementAt(nLine*2+1);
			int Cplayer = C_Temp[1];
			int Cenemy = C_Temp[2];
			
			
			MainDisp.drawDString(StateName[nGoodsSel],tpx+105, tpy+10,g,5912108, 13669736, 20);
			
			disp.drawUI(g,disp.uiSTRole,tpx+20, tpy+10, 16,2,null);
			
			// Bar width scales HP to 55 pixels: 300 of 600 HP draws 27.
			int barW = Cenemy*55/EnemyTotleHp;
			
			g.setColor(0x000000);
			g.drawRect(tpx+17+20,tpy+17, 56, 4);
			g.setColor(0xff0000);
			g.fillRect(tpx+18+20,tpy+18, barW, 3);
			
			MainDisp.drawDString("Chou Chou",tpx+105,  np[1] - 30,g,5912108, 13669736, 20);
			disp.drawUI(g,disp.uiSTRole,tpx+265+10, np[1] - 23, 16,2,null);
			
			barW = Cplayer*55/PetTotleHp;
			
			g.setColor(0x000000);
			g.drawRect(tpx+282 +10,np[1] - 17, 56, 4);
			g.setColor(0xff0000);
			g.fillRect(tpx+283+10,np[1] - 16, barW, 3);
			break;
			
		default:
			break;
		}

		// The menu cursor bobs diagonally by 1 to 3 pixels.
		if (px != -1 && py != -1 && nUIStatus < 2) {
			int ddx = (game.nGameStatus[0] / 2) % 3 + 1;
			disp.drawUI(g, disp.uiSTRole, px + ddx, py + ddx, 5, 2, null);
		}

		// Grid, arena and fight modes draw a button at the frame 1 position; mode 6 passes style 2
		// to drawButton and the others pass 3.
		if (nUIStatus >= 2) {
			np = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/ 2,MainDisp.decHeight / 2, nDrawClass, 1);
			if(nUIStatus==6)
				drawButton(g,MainDisp.decWidth - np[0], np[1],2);
			else
				drawButton(g,MainDisp.decWidth - np[0], np[1],3);
				
		}

		// Clears the redraw flag; doKey sets bit 0 again after handling a key.
		game.bUpdate = 0;
	}

	/**
	 * Handles one key or tap. Taps are first turned into key codes, then a single switch applies
	 * the action for the current mode. When a fight replay has finished, the result is settled
	 * first and the mode set to 5, so the same key is then handled as an arena-list key.
	 */
	@Override
	void doKey(int nKey,int ns, int nPoint) {
	
		// battle playback finished: show the result and go back to the arena list
		if(nUIStatus==6)	
			if (JJCend) {
				JJCend = false;
				
				if(BattleOver()==1)
					Dialog.getInstance(game).alert("Challenge failed, please try hard.",null,2);
				else
					BattleWinReward();
					
				nUIStatus = 5;
			}
				

		disp.ClearPointerRect();

		if (nPoint != 0) {
			// nPoint packs the tap as x in the high 16 bits and y in the low 16; for x 120 and y
			// 300 it is (120 << 16) | 300.
			int px = nPoint >> 16;
			int py = nPoint & 0xffff;
			disp.clearPointer();

			short[] np = disp.Fin_getFrame( null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2,nDrawClass, 0);
			short tpx = np[0];
			short tpy = np[1];
			np = disp.Fin_getFrame( null, disp.uiSTStatus, MainDisp.decWidth / 2,MainDisp.decHeight / 2, nDrawClass, 1);
			// Tap areas produce key codes. KEY_SOFTKEY1 acts like confirm (the same branch as KEY_NUM5
			// and KEY_SOFTKEY3) and KEY_SOFTKEY2 acts as back.
			disp.setPointerRect(0, tpx, np[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, np[0] - 30, np[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY2);

			nKey = disp.PointerArea(px, py);
			// In grid modes with no dialog open, a tap that misses the soft keys is checked again.
			// The page arrows map to KEY_NUM2 and KEY_NUM8, a fixed area maps to KEY_NUM0, and a
			// tap on a cell is converted through the same page arithmetic as drawUI.
			if (nUIStatus >= 2 && nUIStatus <= 4) {
				if (nSelDetailed == 0) {
					if (nKey == 0) {
						np = disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2,nDrawClass, 3);
						disp.setPointerRect(0, np[0] - 6 - 20, np[1] - 50 - 42 - 20, 40, 40, MainDisp.KEY_NUM2);
						disp.setPointerRect(1, np[0] - 6 - 20, np[1] - 6 - 42 - 20, 40, 40, MainDisp.KEY_NUM8);
						disp.setPointerRect(2, 349, 123, 13 + 65, 26, MainDisp.KEY_NUM0);

						nKey = disp.PointerArea(px, py);

						np = disp.Fin_getFrame(null, disp.uiSTStatus,
								MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
						int tox = np[0];
						int toy = np[1];
						int odx = (disp.Fin_getFrame(null, disp.uiSTStatus,
								MainDisp.decWidth / 2, MainDisp.decHeight / 2,
								nDrawClass, 3)[0]
								- tox
								- nByteDataWH[2] * (nByteDataWH[0] - 1) - 16) / 2;
						int ody = 0;
						int cols = nByteDataWH[0];
						int totalLine = nGoodsTotal / cols
								+ (nGoodsTotal % cols + (cols - 1)) / cols;
						int nLine = totalLine > 0 ? totalLine : 1;

						if (nLine > nByteDataWH[1])
							nLine = nByteDataWH[1];

						int te = nGoodsSel / (nLine * nByteDataWH[0])
								* (nLine * nByteDataWH[0]);
						// nc is the cell within the visible page, so te is added to get the item
						// index. Tapping the already selected cell turns into confirm (KEY_NUM5).
						// Selecting another cell restarts the description scroll.
						int nc = disp.getPointerNum(px, py, nLine,
								nByteDataWH[0], tox + odx, toy + ody,
								nByteDataWH[2], nByteDataWH[2], 0, 0);
						if (nc != -1) {
							// Taps on the empty cells of the last page are ignored.
							if (nc + te < nGoodsTotal) {
								if (nc + te == nGoodsSel)
									nKey = MainDisp.KEY_NUM5;
								else
									MoveStr = 0;
								nGoodsSel = (short) (nc + te);
							}
						}
					}
				} else if(nSelDetailed==1||nSelDetailed==2)

				{
					// In the quantity dialog, the rectangles sit over the arrows drawn at px+66
					// and px+86 and over the two buttons, giving KEY_NUM4, KEY_NUM6, confirm and
					// back.
					int wdx = 160;
					
					int ox = MainDisp.decWidth / 2 - wdx / 2+25;
					int oy = MainDisp.decHeight / 2 - 80+28;
									
									disp.setPointerRect(0, ox+66-30, oy-20,40,40, MainDisp.KEY_NUM4);
									disp.setPointerRect(1, ox+86-10,oy-20,40,40, MainDisp.KEY_NUM6);
									disp.setPointerRect(2, MainDisp.decWidth / 2 - wdx / 2-25,MainDisp.decHeight / 2 + 80-26-25,50,50, MainDisp.KEY_SOFTKEY1);
									disp.setPointerRect(3, MainDisp.decWidth / 2 + wdx / 2-26-25,MainDisp.decHeight / 2 + 80-26-25,50,50, MainDisp.KEY_SOFTKEY2);
									
									nKey = disp.PointerArea(px, py);
				
				}
				
			} else if (nUIStatus >= 5 && nUIStatus <= 6) {
				if (nKey == 0) {
					np = disp.Fin_getFrame( null, disp.uiSTStatus,MainDisp.decWidth / 2, MainDisp.decHeight / 2,nDrawClass, 5);
					disp.setPointerRect(0,(MainDisp.decWidth >> 1) - 14 - 20,np[1] + 4 - 22 - 20, 40, 40, MainDisp.KEY_NUM2);
					disp.setPointerRect(1,(MainDisp.decWidth >> 1) + 14 - 20, np[1] + 4 - 22 - 20, 40, 40, MainDisp.KEY_NUM8);
					nKey = disp.PointerArea(px, py);
				}
				
			} else {
				// Menu modes rebuild drawUI's layout to place the two buttons and the rows;
				// tapping the row that is already selected confirms it.
				int cy = 30;
				
				int nmax = (nUIStatus==0 ? 3 : 2);
				
				int tpx1 = (MainDisp.decWidth - 106) / 2;
				int tpy1 = (MainDisp.decHeight - cy * nmax - 12) / 2;

				disp.setPointerRect(0, tpx1 + 5 - 20,
						MainDisp.decHeight - tpy1 + 30 - 24-2- 20, 40, 40, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, MainDisp.decWidth - (tpx1 + 5) - 26 - 20,
						MainDisp.decHeight - tpy1 + 30 - 24-2 - 20, 40, 40, MainDisp.KEY_SOFTKEY2);
				
				nKey = disp.PointerArea(px, py);
				
				int nc = disp.getPointerNum(px, py, nmax,
						1, MainDisp.decWidth / 2 - 50, tpy1 + 8 - 3, 100,
						27, 0, 0);
				if (nc != -1) {
					if (nc == nGoodsSel)
						nKey = MainDisp.KEY_NUM5;
					nGoodsSel = (short) nc;
				}
			}
		}
	
		
		switch (nKey) {
		case MainDisp.KEY_NUM0:
			disp.clearKey();
			disp.clearPointer();
			break;
		
		case MainDisp.KEY_SOFTKEY2:
			// Back first closes an open quantity dialog and resets the quantity; only when no
			// dialog is open does it leave the current mode.
			if(nSelDetailed == 1)
				{
					nSelDetailed = 0;
					nGoodsSelX = 0;
				}
					else
						if(nSelDetailed==2)
						{
								nSelDetailed = 0;
								nGoodsSelX = 0;
						}
							else
								{
							switch (nUIStatus) {
								case 0:
								case 1:
								case 5:
									ExitGameUI();
									return;
								// The buy and sell lists return to menu 0 and list 4 returns to
								// menu 1. These returns skip the nDrawClass = 10 at the end of the
								// method, leaving it at -1.
								case 2:
								case 3:
									MoveStr = 0;
									MoveTime = 0;
									nUIStatus = 0;
									nGoodsSel = 0;
									nDrawClass = -1;
									game.bUpdate |= 1;
									disp.clearKey();
									disp.clearPointer();

									return;
								case 4:
									MoveStr = 0;
									MoveTime = 0;
									nUIStatus = 1;
									nGoodsSel = 0;
									nDrawClass = -1;
									game.bUpdate |= 1;
									disp.clearKey();
									disp.clearPointer();
									return;
									
								case 6:										
									// skip the playback: mark every log entry as shown
									for(int i=0;i<game.nWord.size()/2;i++)
									{
										// Adding 100000 pushes every entry's counter past any
										// reveal threshold, so the whole log counts as shown
										// before the result is settled.
										int[] C_Temp = (int[]) game.nWord.elementAt(i*2 + 1);
										C_Temp[0] += 100000;
									}
									
									 if(BattleOver() == 1)
										        Dialog.getInstance(game).alert("Challenge failed, please try hard.",null,2);
										    else
										       BattleWinReward();
									 
									 nUIStatus = 5;
									 disp.clearKey();
									 disp.clearPointer();
									 return;
								default:
									break;
								}
								}
								disp.clearKey();disp.clearPointer();
								break;		
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			Log.i("nUIstatus:", "" + nUIStatus);
			switch (nUIStatus) {
			case 0:
				switch (nGoodsSel) {
				// Menu 0: entry 0 opens the buy list, entry 1 the sell list and entry 2 exits. The
				// list is refilled before nGoodsTotal is set, because the count depends on the
				// refilled list.
				case 0:
					nUIStatus = 2;
					nGoodsSel = 0;
					getSetTempGoods(1, 0);
					
					nGoodsTotal = (short) nTempGoods.length; 
					break;
				case 1:
					nUIStatus = 3;
					nGoodsSel = 0;
					getSetTempGoods(2, 10);
					nGoodsTotal = getTotalGoods(0);
					break;
				case 2:
					ExitGameUI();
					return;
				default:
					break;
				}
				break;
			case 1:
				switch (nGoodsSel) {
				// Menu 1: entry 0 opens list mode 4.
				case 0:
					nUIStatus = 4;
					nGoodsSel = 0;
					getSetTempGoods(3, 0);
					nGoodsTotal = (short) nTempGoods.length;
					break;
				case 1:
					ExitGameUI();
					return;
				default:
					break;
				}
				break;
			case 2:
				if (nSelDetailed == 0) 
				{
					
					// Rows with field 3 below 9 are bought singly without a dialog, and money is
					// only taken if addGoods accepts the item.
					int nValue = loadMoney(nTempGoods[nGoodsSel], 0)/ (disp.nSMSEver[0] + 1);
					
					if(nTempGoods[nGoodsSel][3]<9)
					{
						if (game.player.nMoney >= nValue) {
							if (addGoods(nTempGoods[nGoodsSel], 1)) {
								game.player.nMoney -= nValue;
								Dialog.getInstance(game).alert(
										"bought "
												+ getItemName(nGoodsSel, 0),null,2);
							}
						} else
							Dialog.getInstance(game).alert(
									game.StrWords[85],null,2);
						
					}
					else
					{
						// Other rows go through the quantity dialog. itemNum is 99 minus the
						// number already held (4 when 95 are held) and becomes the range given to
						// runLRUD for the quantity; with no room left, the purchase is refused.
						itemNum= (byte)(99-checkItemNumInPack(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][1]));
								
							if(itemNum==0)
								{
								Dialog.getInstance(game).alert(
										game.StrWords[40]+",unable to buy",null,2);
								}
								else
									{
									nSelDetailed = 1;
									}
								
					}
					
					
				} else if(nSelDetailed == 1)
				{
					// Confirming the buy dialog charges the unit price times the quantity. If
					// addGoods refuses, nothing is charged and the dialog stays open.
					int nValue = loadMoney(nTempGoods[nGoodsSel], 0)/ (disp.nSMSEver[0] + 1);
					
					
					if (game.player.nMoney >= nValue*(nGoodsSelX+1)) {
						if (addGoods(nTempGoods[nGoodsSel], nGoodsSelX+1)) {
							game.player.nMoney -= nValue*(nGoodsSelX+1);
							Dialog.getInstance(game).alert(
									"bought "
											+ getItemName(nGoodsSel, 0),null,2);
							
							nSelDetailed = 0;
							nGoodsSelX = 0;
							
						}
					} else
					{
						Dialog.getInstance(game).alert(
								game.StrWords[85],null,2);
						
						nSelDetailed = 0;
						nGoodsSelX = 0;
					}
						
				}
								break;
			case 3:
				
						if (nSelDetailed == 0)
						{
								if (nTempGoods != null && nGoodsSel < nTempGoods.length) {
									if(nTempGoods[nGoodsSel][3]<9)
									{
											// Selling pays a tenth of the base price, caps money
											// at 99999999, re-checks title levels 2 and 3, removes
											// one unit (the -1) and refreshes the list.
											int nValue = loadMoney(nTempGoods[nGoodsSel], 0);
											game.player.nMoney += nValue / 10;
											if (game.player.nMoney > 99999999){
												game.player.nMoney = 99999999;
											}
											game.CheckTitleLevel(2, true);
											game.CheckTitleLevel(3, true);
											
											deleteItem(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][3], -1,nTempGoods[nGoodsSel][1], nTempGoods[nGoodsSel][4],nTempGoods[nGoodsSel][5], nTempGoods[nGoodsSel][6],nTempGoods[nGoodsSel][7],nTempGoods[nGoodsSel][8],nTempGoods[nGoodsSel][9]);
											
											Dialog.getInstance(game).alert(game.StrWords[86] + (nValue / 10),null,2);
											
											
											
											 getSetTempGoods(2, 10);
												MoveStr = 0;
												MoveTime = 0;
									}
									else
									{
										// Rows sold by quantity open dialog 2, with itemNum set to
										// the count held.
										itemNum= checkItemNumInPack(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][1]);
										
										nSelDetailed = 2;
									}
								}
						} else if(nSelDetailed == 2) 
						{
							
							int nValue = loadMoney(nTempGoods[nGoodsSel], 0);
							// Pays nValue/10 per unit, matching the total drawn in the sell
							// dialog, and removes nGoodsSelX+1 units.
							game.player.nMoney += nValue / 10*(nGoodsSelX+1);
							if (game.player.nMoney > 99999999){
								game.player.nMoney = 99999999;
							}
							game.CheckTitleLevel(2, true);
							game.CheckTitleLevel(3, true);
							
							deleteItem(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][3], -(nGoodsSelX+1),nTempGoods[nGoodsSel][1], nTempGoods[nGoodsSel][4],nTempGoods[nGoodsSel][5], nTempGoods[nGoodsSel][6],nTempGoods[nGoodsSel][7],nTempGoods[nGoodsSel][8],nTempGoods[nGoodsSel][9]);
							
							Dialog.getInstance(game).alert(game.StrWords[86] + (nValue / 10*(nGoodsSelX+1)),null,2);
							getSetTempGoods(2, 10);
							MoveStr = 0;
							MoveTime = 0;
							
							nSelDetailed = 0;
							nGoodsSelX = 0;
						}
				
				break;
				
			case 5:
				// Entering a stage takes the cost first, then loads both fighters' stats, clears
				// the log and runs the whole fight here, so mode 6 only replays it.
				short nValue = this.StateCost[nGoodsSel];
				
					if (game.player.nMoney >= nValue) {
							
						game.player.nMoney -= nValue;	
						
						// enemy stats: hp, atk, def, spd, miss, crit, skill bits
						int[] temp = new int[7];
						// Reads fields 2 to 8 of the stage record; parseInt throws on a malformed
						// field.
						for(int i=0;i<temp.length;i++){
							temp[i] = Integer.parseInt(MainDisp.splitString(JJC[nGoodsSel],'|')[i + 2]);
						}
						EnemyHp = EnemyTotleHp = temp[0];
						EnemyAtk = temp[1];
						EnemyDef = temp[2];
						EnemySpd = temp[3];
						EnemyMiss = temp[4];
						EnemyCri = temp[5];
						EnemySkill = temp[6] ;
						EnemySpeedUp = false;
						EnemyMissUp = false;
						
						PetHp = PetTotleHp = game.pet.nIntData[1];
						PetAtk = game.pet.nShortData[10] + game.pet.nShortData[7]*2;
						PetDef = game.pet.nShortData[12] + game.pet.nShortData[8] + game.pet.nShortData[9];
						PetSpd = game.pet.nShortData[8];
						PetMiss = game.pet.nEspecial[1]+ game.pet.nShortData[8]/28;
						PetCri = game.pet.Critical + game.pet.nShortData[8]/28 + game.pet.nShortData[24]/14 + game.pet.nEspecial[0];
						
						PetSkill = 0;
						// PetSkill bit i is set when skill slot 12+i has a level above 0, so slots
						// 12 and 14 give 1 + 4 = 5.
						for(int i=0;i<6;i++){
							if(game.player.nSkill[i+12][1]> 0){
								switch(i){
									case 0: PetSkill += 1; break;
									case 1: PetSkill += 2; break;
									case 2: PetSkill += 4; break;
									case 3: PetSkill += 8; break;
									case 4: PetSkill += 16; break;
									case 5: PetSkill += 32; break;
								}
							}
						}
	
					game.nWord.removeAllElements();
					JJCend = false;
					nUIStatus=6;
					
					PetVsMonster();
					
					// Two closing lines are appended after the fight, so the replay ends with the
					// outcome.
					if(BattleOver()==1){
						addWord("Pet dead",PetHp,EnemyHp);
						addWord("Pet challenge failed",PetHp,EnemyHp);
					}
					else{
						addWord("Monster dead",PetHp,EnemyHp);
						addWord("Pet challenge success",PetHp,EnemyHp);
					}
				}
				else
				{
					Dialog.getInstance(game).alert(
							game.StrWords[85],null,2);
				}
				break;
				
			default:
				break;
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
			switch (nUIStatus) {
			case 0:
				// runLRUD results are narrowed to byte before being stored as the selection.
				nGoodsSel = (byte) MainDisp.runLRUD(nGoodsSel, 3, nKey, 2);
				break;
			case 1:
				nGoodsSel = (byte) MainDisp.runLRUD(nGoodsSel, 2, nKey, 2);
				break;
			case 2:
			case 3:
			case 4:
				if(nSelDetailed==0){
					MoveStr = 0;
					MoveTime = 0;
					int totalLine = nGoodsTotal/ nByteDataWH[0]+ (nGoodsTotal % nByteDataWH[0] + (nByteDataWH[0] - 1))/ nByteDataWH[0];
					
					// Grid movement uses the full line count rather than the visible page, so
					// NextSel can move across pages; the description scroll restarts on every
					// move.
					nGoodsSel = (short) NextSel(nGoodsSel, totalLine,nByteDataWH[0],nGoodsTotal-1,nKey);
				}
				else if(nSelDetailed==1)
				{
					
					// The quantity index moves within the range set by itemNum.
					nGoodsSelX = (byte) MainDisp.runLRUD(nGoodsSelX, itemNum, nKey, 5);
				} else if(nSelDetailed==2)
				{
					nGoodsSelX = (byte) MainDisp.runLRUD(nGoodsSelX, itemNum, nKey, 5);
				}
					
				
				break;
			case 5:
				nGoodsSel = (byte) MainDisp.runLRUD(nGoodsSel, this.JJC.length, nKey, 2);
				break;
				
			default:
				break;
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		default:
			break;
		}

		// Every path that reaches here forces the next frame to redraw; the returns above skip
		// this step.
		nDrawClass = 10;
		game.bUpdate |= 1;
	}
	
	/**
	 * Returns field 2 of the pack row whose index equals id, from the pet table when biaoId is 3
	 * and the general table otherwise. An id outside the table yields 0, and the value is narrowed
	 * to byte.
	 */
	byte checkItemNumInPack(int id,int biaoId)
	{
		byte num = 0;
		if(biaoId==3)
		{
			for(int i=0;i<game.player.nPetGoods.length;i++)
			{
				if(i==id)
					num = (byte) game.player.nPetGoods[i][2];
			}
		}else
		{
			for(int i=0;i<game.player.nArrayGoods.length;i++)
			{
				if(i==id)
					num = (byte) game.player.nArrayGoods[i][2];
		
			}
		}
		return num;
	}
	
	/**
	 * Records are split on '/', with field 0 the name. Mode 1 and 2 look up raw ids. Otherwise id
	 * is a row of nTempGoods, valid only in the list screens, and "" is returned if nothing
	 * matches.
	 */
	String getItemName(int id, int mode) {
		String[] name = { "" };
		if (mode == 1) {
			disp.vecGetSetData(disp.nFurnishmentData, id, 0, 0, name, false);
			name[0] = MainDisp.splitString(name[0], '/')[0];
		} else if (mode == 2) {
			disp.vecGetSetData(disp.nItemData, id, 0, 0, name, false);
			name[0] = MainDisp.splitString(name[0], '/')[0];
		} else {
			if ((nUIStatus == 2||nUIStatus==3||nUIStatus==4)
					&& nTempGoods != null && id < nTempGoods.length) {
				if (nTempGoods[id][1] == 3) {
					disp.vecGetSetData(disp.nPetData, nTempGoods[id][0], 0, 0,name, false);
					name[0] = MainDisp.splitString(name[0], '/')[0];
				} else if (nTempGoods[id][1] == 2) {
					// Type 2 ids are stored with nGoodsOffset added, so the offset is removed
					// before the table lookup.
					disp.vecGetSetData(disp.nItemData, nTempGoods[id][0]
							- game.player.nGoodsOffset, 0, 0, name, false);
					name[0] = MainDisp.splitString(name[0], '/')[0];
				} else if (nTempGoods[id][1] == 1) {
					disp.vecGetSetData(disp.nPotionsData, nTempGoods[id][0], 0,
							0, name, false);
					name[0] = MainDisp.splitString(name[0], '/')[0];
				} else if (nTempGoods[id][1] == 0) {
					disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[id][0],0, 0, name, false);
					name[0] = MainDisp.splitString(name[0], '/')[0];
					
					// Furnishing names get "Excellent" when field 9 is set and then "+level" in
					// front, so an excellent item at level 3 reads "+3Excellent" followed by its
					// name.
					if(nTempGoods[id][9]>0)
						name[0] = "Excellent"+name[0];
					
					if(nTempGoods[id][8]>0)
						name[0] = "+" + nTempGoods[id][8] + name[0];
				}
			}
		}
		return name[0];
	}

	/**
	 * Returns the description, field 1 of the '/' record, for a grid row; excellent furnishings
	 * use field 2 instead. Outside the grid modes, or for a row past nTempGoods, it returns the
	 * empty string.
	 */
	String getItemInfo(int id) {
		String[] Info = { "" };
		if ((nUIStatus == 2||nUIStatus==3||nUIStatus==4)
				&& nTempGoods != null && id < nTempGoods.length) {
			if (nTempGoods[id][1] == 3) {
				disp.vecGetSetData(disp.nPetData, nTempGoods[id][0], 0, 0, Info,
						false);
				Info[0] = MainDisp.splitString(Info[0], '/')[1];
			} else if (nTempGoods[id][1] == 2) {
				disp.vecGetSetData(disp.nItemData, nTempGoods[id][0]
						- game.player.nGoodsOffset, 0, 0, Info, false);
				Info[0] = MainDisp.splitString(Info[0], '/')[1];
			} else if (nTempGoods[id][1] == 1) {
				disp.vecGetSetData(disp.nPotionsData, nTempGoods[id][0], 0, 0,
						Info, false);
				Info[0] = MainDisp.splitString(Info[0], '/')[1];
			} else if (nTempGoods[id][1] == 0) {
				
					if (nTempGoods[id][9] > 0){
						disp.vecGetSetData(disp.nFurnishmentData,
								nTempGoods[id][0], 0, 0, Info, false);
						Info[0] = MainDisp.splitString(Info[0], '/')[2];
						
					}
					else{
						disp.vecGetSetData(disp.nFurnishmentData,
								nTempGoods[id][0], 0, 0, Info, false);
						Info[0] = MainDisp.splitString(Info[0], '/')[1];
					}
				
				}
		}
		return Info[0];
	}

	/**
	 * MoveStr is the description scroll offset in pixels and MoveTime the tick counter of the
	 * pause-then-scroll cycle; both reset when the selection changes.
	 */
	short MoveStr = 0;
	short MoveTime = 0;
	
	
	int nOffset;
	int showLine = 0;
	
	/**
	 * Holds the wrapped description lines from the last frame, read by the scroll check.
	 */
	String[] itemInfo = { "" };
	String[] itemInfo2 = { "" };
	protected RMSMg Rms;
	/**
	 * JJC holds the raw stage records; StateName and StateCost are parallel arrays indexed by
	 * stage.
	 */
	String[] JJC,StateName;
	short[] StateCost;
	/**
	 * Upper range of the quantity dialog: the room left under 99 when buying, or the count held
	 * when selling.
	 */
	byte itemNum;
	
	/**
	 * Set by drawUI when the replay reaches its end, and cleared by doKey when it shows the result
	 * or starts a new fight.
	 */
	boolean JJCend = false;
	
	/**
	 * Per-battle pet stats, loaded on entering a stage. PetHp changes during the fight, while
	 * PetTotleHp scales the HP bar.
	 */
	int PetHp,PetTotleHp;
	int PetAtk;
	int PetDef;
	int PetSpd;
	int PetMiss;
	int PetCri;
	int PetSkill;
	
	/**
	 * Per-battle enemy stats from the stage record. Speed and miss can grow during a fight, and
	 * the two flags make haste and evasion usable only once per battle.
	 */
	int EnemyHp,EnemyTotleHp;
	int EnemyAtk;
	int EnemyDef;
	int EnemySpd;
	int EnemyMiss;
	int EnemyCri;
	int EnemySkill;
	boolean EnemySpeedUp;
	boolean EnemyMissUp;
	
	/**
	 * Runs rounds until one side reaches 0 HP. Each round the faster side acts first, with ties
	 * going to the pet, and a side more than twice as fast acts twice: PetSpd 50 against 20 gives
	 * the pet two hits before the enemy's. Speeds are compared anew each round, so enemy haste can
	 * change the order. BattleOver is checked after every action, so no blow lands after a death.
	 */
	public void PetVsMonster()
	{
		while(BattleOver() == 0)
		{
			boolean petFirst;
			if(PetSpd>=EnemySpd){		
			
				petFirst = true;
			}
				
			else { 
				
				petFirst = false;
			}
				
			
			if(petFirst)
			{	
		
				PetHitMonster();
				if(BattleOver() > 0)
				        break;
						
				// more than twice as fast: extra attack
				if(PetSpd > EnemySpd*2){
					
					PetHitMonster();
					if(BattleOver() > 0)
							break;
						
				}
				
				MonsterHitPet();
				if(BattleOver() > 0)
				        break;
			}else{
				
				MonsterHitPet();
				if(BattleOver() > 0)
					break;
				
				if(EnemySpd > PetSpd*2){
					
					MonsterHitPet();
					if(BattleOver() > 0)
							break;
				}
				
				PetHitMonster();
				if(BattleOver() > 0)
				        break;
			}
		}
		
	}
	
	/**
	 * Picks one attack, applies its damage to EnemyHp clamped at 0, and logs two lines with the
	 * current HP values.
	 */
	public void PetHitMonster(){
		int atkMode = 0;
		// each learned skill bit has a 20% chance to trigger
		for(int i=0;i<6;i++){
			// Bits are tried from the lowest, each with its own 20% roll, so lower skills fire
			// more often; if none passes, the plain attack is used.
			if(((PetSkill>>i) & 1) == 1 && game.getRand(100)<20)
			{
				atkMode = i+1;
				break;
			}
		}
	
		int dmg;
		String s1;
		switch(atkMode){
			case 0:
				// The plain attack hits with probability 100 - EnemyMiss percent. Damage is attack
				// minus defence, doubled on a critical and floored at 0.
				if(game.getRand(100) < 100-EnemyMiss)
				{
					dmg = PetAtk-EnemyDef;
					
					if(game.getRand(100)<PetCri)
					{
						dmg *=2;
						s1="critical ";
						System.out.println("宠物暴击");
					}else s1="";
					
					if(dmg<0)
						dmg=0;
						
					EnemyHp -= dmg;
					if(EnemyHp<0){
						EnemyHp = 0;
					}				
					addWord("Pet attack",PetHp,EnemyHp);
					addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
					System.out.println("怪血="+EnemyHp);
				}
				else
				{
					addWord("Pet attack miss",PetHp,EnemyHp);
					System.out.println("宠物没打中怪物");
				}
				break;
			case 1:
				// Skills never miss. The multipliers are 1.2, 1.5 and 2.0 for modes 1 to 3 and
				// again for 4 to 6, in integer math: attack 125 against defence 40 gives 85*12/10
				// = 102 for mode 1, or 204 on a critical.
				dmg = (PetAtk-EnemyDef)*12/10;
				
				System.out.println("宠物释放雷鸣");
				
				if(game.getRand(100)<PetCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("宠物暴击");
				}else s1="";
				
				if(dmg<0)
					dmg=0;
					
				EnemyHp -= dmg;
				if(EnemyHp<0){
					EnemyHp = 0;
				}				
				addWord("Pet uses thunder",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("怪血="+EnemyHp);
				break;
			case 2:
				dmg = (PetAtk-EnemyDef)*15/10;
				
				System.out.println("宠物释放天罚");
				
				if(game.getRand(100)<PetCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("宠物暴击");
				}else s1="";
				
				if(dmg<0)
					dmg=0;
					
				EnemyHp -= dmg;
				if(EnemyHp<0){
					EnemyHp = 0;
				}				
				addWord("Pet uses scourge",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("怪血="+EnemyHp);
				break;
			case 3:
				dmg = (PetAtk-EnemyDef)*20/10;
				
				System.out.println("宠物释放光爆");
				
				if(game.getRand(100)<PetCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("宠物暴击");
				}else s1="";
				
				if(dmg<0)
					dmg=0;
					
				EnemyHp -= dmg;
				if(EnemyHp<0){
					EnemyHp = 0;
				}				
				addWord("Pet uses light strike",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("怪血="+EnemyHp);
				break;
			case 4:						
				dmg = (PetAtk-EnemyDef)*12/10;
				
				System.out.println("宠物释放冰刺");
				
				if(game.getRand(100)<PetCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("宠物暴击");
				}else s1="";
				
				if(dmg<0)
					dmg=0;
					
				EnemyHp -= dmg;
				if(EnemyHp<0){
					EnemyHp = 0;
				}				
				addWord("Pet uses icy thorns",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("怪血="+EnemyHp);
				break;
			case 5:						
				dmg = (PetAtk-EnemyDef)*15/10;
				
				System.out.println("宠物释放噬魂");
				
				if(game.getRand(100)<PetCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("宠物暴击");
				}else s1="";
				
				if(dmg<0)
					dmg=0;
					
				EnemyHp -= dmg;
				if(EnemyHp<0){
					EnemyHp = 0;
				}				
				addWord("Pet uses dementors",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("怪血="+EnemyHp);
				break;
			case 6:						
				dmg = (PetAtk-EnemyDef)*20/10;
				
				System.out.println("宠物释放雷爆");
				
				if(game.getRand(100)<PetCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("宠物暴击");
				}else s1="";
				
				if(dmg<0)
					dmg=0;
					
				EnemyHp -= dmg;
				if(EnemyHp<0){
					EnemyHp = 0;
				}				
				addWord("Pet uses thunder strike",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("怪血="+EnemyHp);
				break;
		}
	}
	
	/**
	 * Chooses the enemy action from skill bits 0 to 3, then changes pet HP or the enemy's own
	 * stats and logs two lines.
	 */
	public void MonsterHitPet(){
		int atkMode = 0;
		// haste and evasion are used at most once per battle
		for(int i=0;i<4;i++){
			// Bit 1 is haste and bit 3 evasion; once their flag is set they drop out of the draw,
			// giving the higher bits a chance.
			if(((EnemySkill>>i) & 1) == 1 
				&& !(i==1 && EnemySpeedUp == true) 
				&& !(i==3 && EnemyMissUp == true)
				&& game.getRand(100)<20)
			{
				atkMode = i+1;
				break;
			}
		}
		
		int dmg;
		String s1;
		switch(atkMode){
			case 0:
				if(game.getRand(100) < 100-PetMiss)
				{
					// The plain attack hits with probability 100 - PetMiss percent. Damage is at
					// least 20 before doubling, so attack 50 against defence 60 still deals 20, or
					// 40 on a critical.
					dmg = EnemyAtk-PetDef;
					
					if(dmg<20)
						dmg=20;
					
					if(game.getRand(100)<EnemyCri)
					{
						dmg *=2;
						s1="critical ";
					}else s1="";
					
					PetHp -= dmg;
					if(PetHp<0){
						PetHp = 0;
					}				
					addWord("Monster attack",PetHp,EnemyHp);
					addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
					System.out.println("宠血="+PetHp);
				}
				else
				{
					addWord("Monster attack miss",PetHp,EnemyHp);
					System.out.println("怪物没打中宠物");
				}
				break;
			case 1:
				// Bash doubles attack before defence is subtracted, with the same floor of 20.
				dmg = EnemyAtk*2-PetDef;
			
				if(dmg<20)
					dmg=20;
					
				System.out.println("怪物双倍攻击");
				
				if(game.getRand(100)<EnemyCri)
				{
					dmg *=2;
					s1="critical ";
					System.out.println("怪物暴击");
				}else s1="";
					
				PetHp -= dmg;
				if(PetHp<0){
					PetHp = 0;
				}				
				addWord("Monster uses bash",PetHp,EnemyHp);
				addWord("cause "+dmg+" "+s1+"damage",PetHp,EnemyHp);
				System.out.println("宠血="+PetHp);
				break;
			case 2:						
				EnemySpd = EnemySpd*2;
				EnemySpeedUp = true;
				addWord("Monster uses haste",PetHp,EnemyHp);
				addWord("Speed surge",PetHp,EnemyHp);
				System.out.println("加速");
				break;
			case 3:						
				// Heals a tenth of full HP, capped at full: with 600 total and 580 left, HP ends
				// at 600.
				EnemyHp += EnemyTotleHp/10;
				if(EnemyHp > EnemyTotleHp)
					EnemyHp = EnemyTotleHp;
					
				addWord("Monster uses healing",PetHp,EnemyHp);
				addWord("10% HP recovered",PetHp,EnemyHp);
				System.out.println("加血，怪血="+EnemyHp);
				break;
			case 4:						
				EnemyMiss = EnemyMiss+10;
				EnemyMissUp = true;
				addWord("Monster uses evasion",PetHp,EnemyHp);
				addWord("Dodge increase",PetHp,EnemyHp);
				System.out.println("加闪避");
				break;
		}
	}
	
	/**
	 * Returns 0 while both sides live, 1 when the pet is down and 2 when the enemy is; pet death
	 * is tested first.
	 */
	public int BattleOver(){
		if(PetHp<=0)
			return 1;
		else if(EnemyHp<=0)
			return 2;
		else
			return 0;
			
	}
	
	/**
	 * Counts the win and checks titles, with title 26 only for the last stage, then grants the
	 * reward named by fields 9 and 10 of the selected stage. Item amounts are 1 to 3 from rand2.
	 * When addObj refuses, the switch breaks before adding a line, and the plain success message
	 * is shown instead.
	 */
	public void BattleWinReward(){
		game.JJCWinTime++;
		game.CheckTitleLevel(25, true);
		if(nGoodsSel==JJC.length-1)
			game.CheckTitleLevel(26,true); 
		
		Vector fd = new Vector();
		String[] strTxt1 = {""};
		
		int nType = Integer.parseInt(MainDisp.splitString(JJC[nGoodsSel],'|')[9]);
		int nID = Integer.parseInt(MainDisp.splitString(JJC[nGoodsSel],'|')[10]);
		int rand2 = game.getRand(3)+1;
		switch(nType){
			case 1:
				if (!game.player.addObj(nID, 0, 1, false))
					break;
				disp.vecGetSetData(disp.nFurnishmentData, nID, 0, 0, strTxt1, false);
				strTxt1[0] = MainDisp.splitString(strTxt1[0], '/')[0];
				fd.addElement(strTxt1[0] + " X1");
				break;
				
			case 2:
				Vector ids = new Vector();
				
				// collect items of the same category (tens digit); a non-zero units digit narrows the subtype
				for (int j = 0; j <= disp.nItemData.size() / 2 - 2; j++) {
					// Column 4 is the item's category code. With nID 30 every code from 30 to 39
					// matches; with 32 only 32 does.
					int dc = disp.vecGetSetData(disp.nItemData, j, 4, 0, null,
							false);
					if (dc / 10 == nID / 10) {
						if (nID % 10 == 0){
								ids.addElement(""+ j);
						}
						else if (dc % 10 == nID % 10){
								ids.addElement(""+ j);
						}
					}
				}
				
				if (ids.size() > 0) {
					byte pick = (byte) game.getRand(ids.size());
					byte iObj = (byte) Integer.parseInt(ids.elementAt(pick).toString());
					if (!game.player.addObj(iObj, 5, rand2, false))
						break;
					disp.vecGetSetData(disp.nItemData, iObj, 0, 0, strTxt1, false);
					strTxt1[0] = MainDisp.splitString(strTxt1[0], '/')[0];
					fd.addElement(strTxt1[0] + " X" +rand2);
				}
				
				break;
				
			case 3:
				if (!game.player.addObj(nID, 6, rand2, false))
					break;
				disp.vecGetSetData(disp.nPotionsData, nID, 0, 0, strTxt1, false);
				strTxt1[0] = MainDisp.splitString(strTxt1[0], '/')[0];
				fd.addElement(strTxt1[0] + " X" +rand2);
				
				break;
				
			case 4:
				// gold reward varies by -20%..+20%
				int rand3 = game.getRand(41)-20;
				// rand3 runs from -20 to 20. With nID 500 and rand3 -13 the gold is 500 +
				// (-6500/100) = 435, since integer division truncates toward zero.
				game.player.addObj((nID*rand3/100) + nID, 4, 0, false);
				fd.addElement("gold " + ((nID*rand3/100) + nID));
				
				break;
				
			case 5:
				if (!game.player.addObj(nID, 7, rand2, false))
					break;
				disp.vecGetSetData(disp.nPetData, nID, 0, 0, strTxt1, false);
				strTxt1[0] = MainDisp.splitString(strTxt1[0], '/')[0];
				fd.addElement(strTxt1[0] + " X" +rand2);
				break;
				
		}
		
		// Joins up to three reward lines into one message.
		if(fd.size()>0){
			String s2 = "";
			String s3 = "";
			String s1 = fd.elementAt(0).toString();
		
			if(fd.size()>1)
				s2 = "," + fd.elementAt(1).toString();
		
			if(fd.size()>2)
				s3 = "," + fd.elementAt(2).toString();
		
			Dialog.getInstance(game).alert("Challenge success, you get "+s1+s2+s3,null,2);
		}else{
			Dialog.getInstance(game).alert("Challenge success.",null,2);
		}
	}
	
}
