import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen {
	public static boolean enabled = false;

	public static int screenWidth = 240;
	public static int screenHeight = 320;

	private static int fontSize = 12;
	public static int lineHeight = 12;

	public static Image panelImage2 = null;
	public static Image frameImage = null;
	private static Image iconEquip = null;
	private static Image barImage = null;
	public static Image capImage = null;
	private static Image buttonImage = null;
	private static Image iconImage = null;
	private static Image markerImage = null;
	private static Image altCornerImage = null;
	public static Image headerImage = null;
	public static Image arrowImage = null;
	private static Image arrowUpIcon = null;

	/**
	 * The menu states run from 20 to 28. Main menu is 20, save slot list 21, heal confirm 22, buy
	 * or sell choice 23, buy list 24, sell list 25, buy confirm 26, sell confirm 27 and save
	 * confirm 28.
	 */
	private static byte screenState = 0; 	// 当前界面状态（20为主菜单）

	/**
	 * Each row is {item id, count} for the current sell category, filled by loadItems. Only the
	 * first itemCount rows count.
	 */
	private short[][] itemIds = null;       // 用于存储物品和数量的二维数组
	private int itemCount = 0;

	public static byte menuIndex = 0; 	// 主菜单选项：0 保存，1 恢复，2 买卖
	private static byte optionIndex = 0;     // 存档选项或买卖选项索引
	private byte categoryIndex = 0;   // 物品类别索引
	private byte itemIndex = 0;   // 物品选项索引
	
	public static int scrollOffset = 0;     // 菜单滚动偏移量
	public static int cursorRow = 0;         // 菜单当前所选行（用于显示选中项）

	/**
	 * The list keeps cursorRow in 0..pageSize-1 and scrollOffset at or below length - pageSize.
	 * The item under the cursor is then scrollOffset + cursorRow, which matches itemIndex.
	 */
	public int depth = 7;
	private int pageSize = 5; // 页面的大小

	/**
	 * Save slots are 1..pageCount in GameCanvas.slotNames, so optionIndex 0 writes slot 1. The
	 * list shows three slots at a time, so pageCount - 3 is the deepest scroll. With 4 slots that
	 * is 1.
	 */
	public int pageCount = 4; // 总共4个存档选项

	private String[] saveHints = { "保存当前游戏进度。", "满血。", "物品买卖。" };

	// 提示显示的剩余帧数
	private int listNoMoneyTimer = 0;

	private int noMoneyTimer = 0;

	private int bagFullTimer = 0;

	private String[] categoryNames = { "道具", "武器", "防御", "饰品" };
	
	private int buyQuantity = 1;

	public static int blinkFrame = 3;

	private static Image descImage = null;

	/**
	 * Key handler for the shop and save menu, switched on screenState. Every key is read with
	 * takeKey, so a press counts once. States that return right after a wrap or a state change
	 * skip the rest of that frame's keys.
	 */
	public final void handleInput() {
		switch (screenState) {
		case 20:
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 2;
				}
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				menuIndex++;
				if (menuIndex >= 3) {
					menuIndex = 0;
				}
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				optionIndex = 0;
				categoryIndex = 0;
				itemIndex = 0;
				scrollOffset = 0;
				cursorRow = 0;
				switch (menuIndex) {
				case 0:
					screenState = 21; // 前往存档选择界面
					break;
				case 1:
					resetCounters();
					screenState = 22; // 前往恢复满血界面
					break;
				case 2:
					screenState = 23; // 前往买卖界面
					break;
				}
			}
			if (GameCanvas.takeKey(18)) {
				enabled = false;
				return;
			}
			break;
		case 21: // 存档选择界面
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				optionIndex--;
				if (optionIndex < 0) {
					optionIndex = (byte) (pageCount - 1);
					cursorRow = 2;
					// Wrapping up from the first slot moves to the last slot. It sits on the
					// bottom visible row, so scrollOffset becomes pageCount - 3.
					scrollOffset = (short) (pageCount - 3); // 靠近底部（最后一页）
					return;
				}
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
					// The 3-row window only moves once the cursor would leave the top row.
					scrollOffset--;
				}
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				optionIndex++;
				if (optionIndex >= pageCount) {
					optionIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					return;
				}
				cursorRow++;
				if (cursorRow >= 3) {
					cursorRow = 2;
					scrollOffset++;
				}
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				// The slot the player chose is kept in optionIndex, and state 28 reads it when
				// saving.
				resetCounters();
				screenState = 28;
			}
			if (GameCanvas.takeKey(18)) {
				screenState = 20;
				return;
			}
			break;
		case 22: // 确认恢复界面
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				
				// The heal is free and brings every hero in GameCanvas.heroes to full HP before
				// going back to the main menu.
				for (int i = 0; i < GameCanvas.heroes.length; i++) {
					GameCanvas.heroes[i].hp = GameCanvas.heroes[i].getMaxHp();
				}
				
				screenState = 20;
			}
			if (GameCanvas.takeKey(18)) {
				screenState = 20;
				return;
			}
			break;
		case 23: // 购买或出售界面
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				optionIndex--;
				if (optionIndex < 0)
					optionIndex = 1;
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				optionIndex++;
				if (optionIndex > 1)
					optionIndex = 0;
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				switch (optionIndex) {
				case 0:
					categoryIndex = 0;
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					countItems();
					screenState = 24;
					break;
				case 1:
					categoryIndex = 0;
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					loadItems();
					screenState = 25;
					break;
				}
			}
			if (GameCanvas.takeKey(18)) {
				screenState = 20;
				return;
			}
			break;
		case 24: // 购买时的物品选择界面
			if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
				categoryIndex--;
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				if (categoryIndex < 0) {
					categoryIndex = (byte) (categoryNames.length - 1);
				}
				countItems();
			}
			if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
				categoryIndex++;
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				if (categoryIndex >= categoryNames.length) {
					categoryIndex = 0;
				}
				countItems();
			}
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				itemIndex--;
				if (itemIndex < 0) {
					// Wrapping up from the first item goes to the last item in the category. If
					// the whole category fits on one page, no scrolling is needed. Otherwise the
					// last page is shown with the cursor on its bottom row. For example, 8 items
					// with pageSize 5 gives cursorRow 4 and scrollOffset 3.
					itemIndex = (byte) (skillIdTable[categoryIndex].length - 1);
					if (skillIdTable[categoryIndex].length <= pageSize) {
						cursorRow = skillIdTable[categoryIndex].length - 1;
						scrollOffset = 0;
						return;
					}
					cursorRow = pageSize - 1;
					scrollOffset = skillIdTable[categoryIndex].length - pageSize;
					return;
				}
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
					scrollOffset--;
				}
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				itemIndex++;
				if (itemIndex >= skillIdTable[categoryIndex].length) {
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					return;
				}
				cursorRow++;
				if (skillIdTable[categoryIndex].length <= pageSize) {
					if (cursorRow >= skillIdTable[categoryIndex].length) {
						cursorRow = skillIdTable[categoryIndex].length - 1;
					}
				} else if (cursorRow >= pageSize) {
					cursorRow = (short) (pageSize - 1);
					scrollOffset++;
					// The scroll is clamped so the window never runs past the end of the category.
					if (scrollOffset >= skillIdTable[categoryIndex].length - pageSize) { 
						scrollOffset = (short) (skillIdTable[categoryIndex].length - pageSize);
					}
				}
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				// While the "no money" timer is still counting down, confirm and back are ignored
				// so the message can finish.
				if (listNoMoneyTimer > 0)
					return;
				int price = 0;
				// The buy price is twice the value in the item row. Items in category 0 take it
				// from column 1, other categories from column 8. So a row value of 15 costs 30 per
				// unit. Lines 352, 379 and 604 use the same formula and must stay in step.
				if (categoryIndex == 0)
					price = (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[1] << 1);
				else
					price = (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[8] << 1);
				// The check only looks at a single unit here. Buying more than one is checked
				// again in state 26.
				if (price <= Inventory.counter) {
					screenState = 26;
				} else {
					// The timer starts at 12 and counts down one per paint, which sets how long
					// the message stays on screen.
					listNoMoneyTimer = 12;
					resetCounters();
				}
			}
			if (GameCanvas.takeKey(18)) {
				if (listNoMoneyTimer > 0)
					return;
				categoryIndex = 0;
				screenState = 23;
				return;
			}
			break;
		case 25: // 出售时物品栏里的物品选择界面
			if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
				categoryIndex--;
				if (categoryIndex < 0) {
					categoryIndex = (byte) (categoryNames.length - 1);
				}
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				loadItems();
			}
			if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
				categoryIndex++;
				if (categoryIndex >= categoryNames.length) {
					categoryIndex = 0;
				}
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				loadItems();
			}
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				itemIndex--;
				if (itemIndex < 0) {
					// With an empty category (itemCount 0), these branches set itemIndex and
					// cursorRow to -1. Confirm at line 338 guards against opening the sell confirm
					// then.
					itemIndex = (byte) (itemCount - 1);
					if (itemCount <= pageSize) {
						cursorRow = itemCount - 1;
						scrollOffset = 0;
						return;
					}
					cursorRow = pageSize - 1;
					scrollOffset = itemCount - pageSize;
					return;
				}
				cursorRow--;
				if (cursorRow < 0) {
					cursorRow = 0;
					scrollOffset--;
					// Unlike the buy list, scrollOffset is kept at 0 or above here.
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				itemIndex++;
				if (itemIndex >= itemCount) {
					itemIndex = 0;
					cursorRow = 0;
					scrollOffset = 0;
					return;
				}
				cursorRow++;
				if (itemCount <= pageSize) {
					if (cursorRow >= itemCount) {
						cursorRow = itemCount - 1;
					}
				} else if (cursorRow >= pageSize) {
					cursorRow = (short) (pageSize - 1);
					scrollOffset++;
					if (scrollOffset >= itemCount - pageSize) {
						scrollOffset = (short) (itemCount - pageSize);
					}
				}
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				if (itemCount > 0) {
					screenState = 27;
				}
			}
			if (GameCanvas.takeKey(18)) {
				categoryIndex = 0;
				screenState = 23;
				return;
			}
			break;
		case 26: // 购买确认界面
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				if (noMoneyTimer > 0 || bagFullTimer > 0)
					return;
				// The owned count plus the chosen quantity is kept below 99. Raising the quantity
				// also needs enough money for buyQuantity + 1 units. If either check fails, a
				// timed message shows instead of raising the quantity.
				if ((buyQuantity + Inventory.getItemCount(skillIdTable[categoryIndex][itemIndex])) < 99) {
					int price = 0;
					if (categoryIndex == 0)
						price = (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[1] << 1);
					else
						price = (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[8] << 1);
					if (Inventory.counter >= price * (buyQuantity + 1)) {
						buyQuantity++;
					} else {
						noMoneyTimer = 12;
						resetCounters();
					}
				} else {
					bagFullTimer = 12;
					resetCounters();
				}
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				if (noMoneyTimer > 0 || bagFullTimer > 0)
					return;
				// Lowering the quantity stops at 1 and does not wrap around.
				buyQuantity--;
				if (buyQuantity < 1)
					buyQuantity = 1;
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				if (noMoneyTimer > 0 || bagFullTimer > 0)
					return;
				// In this expression the multiply happens before the shift. So it equals
				// buyQuantity × row value × 2, which is the same total shown in the confirm box.
				if (categoryIndex == 0)
					Inventory.counter -= (buyQuantity * (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[1]) << 1);
				else
					Inventory.counter -= (buyQuantity * (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[8]) << 1);
				// Money is taken before the item is added. buyQuantity is then reset so the next
				// purchase starts at 1.
				Inventory.getInstance().addItem(skillIdTable[categoryIndex][itemIndex], (short) buyQuantity);
				buyQuantity = 1;
				screenState = 24;
			}
			if (GameCanvas.takeKey(18)) {
				if (noMoneyTimer > 0 || bagFullTimer > 0)
					return;
				buyQuantity = 1;
				screenState = 24;
				return;
			}
			break;
		case 27: // 出售确认界面
			if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
				buyQuantity++;
				// The sell quantity wraps around between 1 and the count held, which is
				// itemIds[itemIndex][1].
				if (buyQuantity > itemIds[itemIndex][1]) {
					buyQuantity = 1;
				}
			}
			if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
				buyQuantity--;
				if (buyQuantity < 1) {
					buyQuantity = itemIds[itemIndex][1];
				}
			}
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				// The sell price is half the row value per unit, while the buy price is double.
				// Integer division rounds down, so 3 units at row value 5 pay 7.
				if (categoryIndex == 0)
					Inventory.counter += (buyQuantity * (Inventory.getItemRow(itemIds[itemIndex][0])[1]) / 2);
				else
					Inventory.counter += (buyQuantity * (Inventory.getItemRow(itemIds[itemIndex][0])[8]) / 2);
				// After removing items the row may be gone, so the list is rebuilt and the cursor
				// goes back to the top.
				Inventory.getInstance().removeItem(itemIds[itemIndex][0], (short) buyQuantity);
				buyQuantity = 1;
				itemIndex = 0;
				cursorRow = 0;
				scrollOffset = 0;
				loadItems();
				screenState = 25;
			}
			if (GameCanvas.takeKey(18)) {
				buyQuantity = 1;
				screenState = 25;
			}
			break;
		case 28: // 存档确认界面
			if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
				// Slot names are 1-based, which is why optionIndex + 1 is used. The store is
				// opened, the three save calls write their data, and then the store is closed in
				// that order. The slot label is set to the current date and time only after the
				// save finishes.
				GameCanvas.selectedSlot = optionIndex + 1; // 设置选中的存档槽
				GameUtil.openSaveStore();
				GameUtil.saveGameData();
				GameUtil.saveExtraData();
				GameUtil.saveRecord();
				GameUtil.closeSaveStore();
				GameCanvas.slotNames[GameCanvas.selectedSlot] = GameCanvas.currentDateTime(); // 更新存档名称
				screenState = 21;
			}
			if (GameCanvas.takeKey(18)) {
				screenState = 21;
				return;
			}
			break;
		}
	}

	public final void paintMenu(Graphics g) {
		int panelX = 5;
		switch (screenState) {
		case 20: // 主菜单界面
			drawMainScreen(g);
			
			int panelY = 10;
			int panelW = 77;
			int panelH = 95;
			drawAltFrame(g, panelX, panelY, panelW, panelH);
			
			String[] mainMenu = { "保存", "恢复", "买卖" };
			for (int i = 0; i < mainMenu.length; i++) {
				if (i == menuIndex) {
					// The rows are spread over a fixed 65-pixel span divided by the number of
					// entries. With 3 entries the rows start 0, 21 and 43 pixels below panelY +
					// 15. The highlight box starts one pixel above the text.
					drawShadedBox(g, panelX + 10, panelY + 15 + i * 65 / mainMenu.length - 1, panelW - 20, lineHeight + 4);
					g.setColor(0xffffff);
					drawText(g, mainMenu[i], panelX + 38, panelY + 15 + i * 65 / mainMenu.length, 17, -1);
				} else {
					g.setColor(166, 146, 124);
					drawText(g, mainMenu[i],
							panelX + 38, panelY + 15 + i * 65 / mainMenu.length,
							17,
							0xa6927c);
				}
			}
			
			int descY = 245;
			int descH = 50;
			int descW = 230;
			drawFramedBox(g, panelX, descY, descW, descH, false);
			// Hint text is wrapped at 13 character widths. Each extra line sits 16 pixels lower.
			String[] descText = splitText(saveHints[menuIndex], fontSize * 13);
			g.setColor(0xffffff);
			drawText(g, "说明：", panelX + 15, descY + 10, 0, -1);
			for (int k = 0; k < descText.length; k++) {
				drawText(g, descText[k], panelX + 15 + (fontSize * 3), descY + 10 + (k << 4), 0, -1);
			}
			break;
		case 21: // 存档选择界面
			drawMainScreen(g);
			
			g.drawImage(arrowImage, screenWidth >> 1, 15, 17);
			g.drawImage(arrowImage, screenWidth >> 1, 18, 17);
			GameUtil
					.drawImageTransformed(g, arrowImage, screenWidth >> 1, screenHeight - 40, 17,
							GameUtil.flipTransform);
			GameUtil
					.drawImageTransformed(g, arrowImage, screenWidth >> 1, screenHeight - 43, 17,
							GameUtil.flipTransform);
			// Only three slot boxes are drawn, starting at scrollOffset and spaced 75 pixels
			// apart. j indexes slotNames at j + 1, which matches the slot numbering used when
			// saving.
			for (int j = scrollOffset; j < 3 + scrollOffset; j++) {
				int panelX2 = 40;
				int panelY2 = 40 + 75
						* (j - scrollOffset);
				int panelW2 = 160;
				int panelH2 = 70;
				drawFramedBox(g, panelX2, panelY2, panelW2, panelH2, false);
				if (optionIndex == j
						&& isBlinkOn(blinkFrame, 2)) {
					drawFramedBox(g, panelX2, panelY2, panelW2, panelH2, true);
				}
			
				switch (j) {
				case 0:
					drawText(g, "存档一 ", panelX2 + capImage.getWidth(), panelY2 + 10, 0, -1);
					break;
				case 1:
					drawText(g, "存档二 ", panelX2 + capImage.getWidth(), panelY2 + 10, 0, -1);
					break;
				case 2:
					drawText(g, "存档三 ", panelX2 + capImage.getWidth(), panelY2 + 10, 0, -1);
					break;
				case 3:
					drawText(g, "存档四 ", panelX2 + capImage.getWidth(), panelY2 + 10, 0, -1);
					break;
				default:
					drawText(g, "存档 ", panelX2 + capImage.getWidth(), panelY2 + 10, 0, -1);
					break;
				}
				if (GameCanvas.slotNames[j
						+ 1].equals("空")) {
					drawText(g, "未使用 ", panelX2 + (panelW2 >> 1), panelY2 + (panelH2 - lineHeight) / 2, 17, -1);
				} else {
					drawText(g, GameCanvas.slotNames[j + 1], panelX2 + panelW2 - capImage.getWidth(),
							panelY2 + 10 + 16, 0x18, -1);
				}
			}
			break;
		case 22: // 恢复界面
			drawMainScreen(g);
			
			String confirmText = "满血，\n无需金钱，\n确定恢复吗？";
			drawTextBlock(g, 40, 110, 160, 70, confirmText, 0);
			break;
		case 23: // 买卖菜单
			drawMainScreen(g);
			
			int panelY3 = 10;
			int panelW3 = 77;
			int panelH3 = 75;
			drawAltFrame(g, panelX, panelY3, panelW3, panelH3);
			
			String[] buySellMenu = { "买入", "卖出" };
			for (int i = 0; i < buySellMenu.length; i++) {
				if (i == optionIndex) {
					// Same layout as the main menu, but over a 45-pixel span. With 2 entries the
					// rows are 22 pixels apart.
					drawShadedBox(g, panelX + 10, panelY3 + 15 + i * 45 / buySellMenu.length - 1, panelW3 - 20, lineHeight + 4);
					g.setColor(0xffffff);
					drawText(g, buySellMenu[i], panelX + 38, panelY3 + 15 + i * 45 / buySellMenu.length, 17, -1);
				} else {
					g.setColor(166, 146, 124);
					drawText(g, buySellMenu[i],
							panelX + 38, panelY3 + 15 + i * 45 / buySellMenu.length,
							17, 0xa6927c);
				}
			}
			
			int descY2 = 245;
			int descH2 = 50;
			int descW2 = 230;
			int panelX3 = 5;
			drawFramedBox(g, panelX3, descY2, descW2, descH2, false);
			g.setColor(0xffffff);
			drawText(g, "说明：", panelX3 + 15, descY2 + 10, 0, -1);
			if (optionIndex == 0) {
				drawText(g, "买入物品！", panelX3 + 15 + (fontSize * 3), descY2 + 10, 0, -1);
			} else if (optionIndex == 1) {
				drawText(g, "卖出物品！", panelX3 + 15 + (fontSize * 3), descY2 + 10, 0, -1);
			}
			break;
		case 24: // 购买时的物品选择
		case 25: // 出售时的物品选择
			paintItemMenu(g);
			break;
		case 26: // 购买确认界面
		case 27: // 出售确认界面
			// The item list is painted first so the confirm box draws on top of it.
			paintItemMenu(g);
			drawMainScreen(g);
			
			paintConfirmButton(g,
					(screenWidth - 90) / 2, screenHeight - 33,
					90, 32);
			// State 26 reads the item from the shop table skillIdTable. State 27 reads it from the
			// sell rows in itemIds.
			if (screenState == 26) {
				int messageX3 = 2;
				int messageY3 = (screenHeight / 2 - 50);
				int messageW3 = screenWidth - messageX3 * 2;
				int messageH3 = 70;
				drawFramedBox(g, messageX3, messageY3, messageW3, messageH3, false);
				g.setColor(0xceA972);
				drawText(g, "物品名称", messageX3 + fontSize, messageY3 + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "数量", messageX3 + (fontSize << 3), messageY3 + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "价格", messageX3 + messageW3 - (fontSize * 7), messageY3 + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "持有", messageX3 + messageW3 - (fontSize * 3), messageY3 + capImage.getHeight(), 0, 0xcea972);
				g.drawImage(headerImage, messageX3 + (fontSize * 9), messageY3 + capImage.getHeight() + lineHeight + 3, 17);
				GameUtil.drawImageTransformed(g, headerImage, messageX3 + (fontSize * 9),
						messageY3 + 70 - capImage.getHeight() - 3, 17, GameUtil.flipTransform);
				drawShadedBox(g, messageX3 + (fontSize << 3) - fontSize / 2, messageY3 + capImage.getHeight() + lineHeight + 9, fontSize * 3, 20);
				g.setColor(0xffffff);
				drawText(g, Inventory.getItemStrings(skillIdTable[categoryIndex][itemIndex])[0], messageX3 + fontSize,
						messageY3 + capImage.getHeight() + lineHeight + 12, 0, -1);
				drawText(g, "" + buyQuantity, messageX3 + (fontSize * 9),
						messageY3 + capImage.getHeight() + lineHeight + 12, 17, -1);
				if (categoryIndex == 0)
					drawText(g, ""
									+ (buyQuantity * (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[1]) << 1),
							messageX3 + messageW3 - (fontSize * 6), messageY3 + capImage.getHeight() + lineHeight + 12, 17, -1);
				else
					drawText(g, ""
									+ (buyQuantity * (Inventory.getItemRow(skillIdTable[categoryIndex][itemIndex])[8]) << 1),
							messageX3 + messageW3 - (fontSize * 6), messageY3 + capImage.getHeight() + lineHeight + 12, 17, -1);
				drawText(g, "" + Inventory.getItemCount(skillIdTable[categoryIndex][itemIndex]), messageX3 + messageW3 - (fontSize * 3),
						messageY3 + capImage.getHeight() + lineHeight + 12, 0, -1);
			} else {
				int messageX4 = 2;
				int messageY4 = (screenHeight / 2 - 50);
				int messageW4 = screenWidth - messageX4 * 2;
				int messageH4 = 70;
				drawFramedBox(g, messageX4, messageY4, messageW4, messageH4, false);
				g.setColor(0xceA972);
				drawText(g, "物品名称", messageX4 + fontSize, messageY4 + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "数量", messageX4 + (fontSize << 3), messageY4 + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "价格", messageX4 + messageW4 - (fontSize * 7), messageY4 + capImage.getHeight(), 0, 0xcea972);
				drawText(g, "持有", messageX4 + messageW4 - (fontSize * 3), messageY4 + capImage.getHeight(), 0, 0xcea972);
				g.drawImage(headerImage, messageX4 + (fontSize * 9), messageY4 + capImage.getHeight() + lineHeight + 3, 17);
				GameUtil.drawImageTransformed(g, headerImage, messageX4 + (fontSize * 9),
						messageY4 + 70 - capImage.getHeight() - 3, 17, GameUtil.flipTransform);
				drawShadedBox(g, messageX4 + (fontSize << 3) - fontSize / 2, messageY4 + capImage.getHeight() + lineHeight + 9, fontSize * 3, 20);
				g.setColor(0xffffff);
				drawText(g, Inventory.getItemStrings(itemIds[itemIndex][0])[0],
						messageX4 + fontSize, messageY4 + capImage.getHeight() + lineHeight + 12, 0, -1);
				drawText(g, "" + buyQuantity, messageX4 + (fontSize * 9),
						messageY4 + capImage.getHeight() + lineHeight + 12, 17, -1);
				if (categoryIndex == 0)
					drawText(g, ""
									+ (buyQuantity * (Inventory.getItemRow(itemIds[itemIndex][0])[1]) / 2),
							messageX4 + messageW4 - (fontSize * 6), messageY4 + capImage.getHeight() + lineHeight + 12, 17, -1);
				else
					drawText(g, ""
									+ (buyQuantity * (Inventory.getItemRow(itemIds[itemIndex][0])[8]) / 2),
							messageX4 + messageW4 - (fontSize * 6), messageY4 + capImage.getHeight() + lineHeight + 12, 17, -1);
				drawText(g, "" + itemIds[itemIndex][1], messageX4 + messageW4 - (fontSize * 3),
						messageY4 + capImage.getHeight() + lineHeight + 12, 0, -1);
			}
			// The message timers count down here while painting. So the input lock in state 26
			// lasts 12 painted frames.
			if (noMoneyTimer > 0) {
				noMoneyTimer--;
				drawMessageBox(g, 50, (screenHeight / 2 - 40), screenWidth - 100, 50, "金钱不足！", 0);
			}
			if (bagFullTimer > 0) {
				bagFullTimer--;
				drawMessageBox(g, 50, (screenHeight / 2 - 40), screenWidth - 100, 50, "数量超包！", 0);
			}
			break;
		case 28: // 存档确认界面
			drawMainScreen(g);
			
			String saveText = "确定保存吗？";
			drawTextBlock(g, 40, 110, 160, 45, saveText, 0);
			break;
		}
	}
}
