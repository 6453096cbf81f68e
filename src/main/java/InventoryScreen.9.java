import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop and inventory screen: four category tabs, a scrolling item list with price and held count,
 * a description panel and the money readout. Layout is fixed to a 240x320 screen.
 */
public final class InventoryScreen {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	private static int fontSize = 12;
	public static int lineHeight = 12;
	public static Image frameImage = null;
	private static Image goldDigitsImage = null;
	private static Image iconEquip = null;
	public static Image leftArrowIcon = null;
	private static Image arrowImage2 = null;
	public static Image capImage = null;
	private static Image buttonImage = null;
	private static Image charIcon = null;
	private static Image altCornerImage = null;
	private static Image altEdgeImage = null;
	public static Image headerImage = null;
	private static byte screenState = 0;
	private short[][] itemIds = (short[][]) null;
	private String[][] entryLabels = (String[][]) null;
	private int itemCount = 0;
	private byte categoryIndex = 0;
	private byte itemIndex = 0;
	public static int scrollOffset = 0;
	private int maxScroll = 0;
	public int depth = 7;
	private int pageSize = 5;
	private int cooldownTimer = 0;
	private String[] categoryNames = { "道具", "武器", "防御", "饰品" };
	private static int blinkCounter = 0;
	private static Image descImage = null;

	/**
	 * Covers the screen with eight stacked copies of the night image from the top, then draws the
	 * message at x 50. The position, size and tag arguments other than y and w do not affect the
	 * result.
	 */
	private static void drawMessageBox(Graphics g, int x, int y, int w, int h,
			String msg, int tag) {
		for (short i = 0; i < 8; i++) {
			g.drawImage(GameView.nightImage, 0, i
					* GameView.nightImage.getHeight(), 0);
		}
		drawTextBlock(g, 50, y, w, 50, msg, 0);
	}

	private void paintItemMenu(Graphics g) {
		drawBackground(g);
		int width = screenWidth - 4;

		drawAltFrame(g, 2, 2, width, 37);
		// Each header image is centred vertically in the 37-pixel tab bar. The right copy is
		// mirrored and placed 10 pixels in from the bar's right end.
		MathUtil2.drawTransformed(g, headerImage, 12, 2
				+ ((37 - headerImage.getHeight()) / 2), 0, MathUtil2.transLeft);
		MathUtil2.drawTransformed(g, headerImage, width + 2 - 10
				- headerImage.getWidth(), 2
				+ ((37 - headerImage.getHeight()) / 2), 0, MathUtil2.transRight);
		// Tabs are spread evenly by dividing the bar into length+1 parts. With width 236 the tab
		// centres fall at 55, 98, 141 and 184.
		for (int i = 0; i < categoryNames.length; i++) {
			if (i == categoryIndex) {
				// The highlight box is four font-widths wide, centred on the tab by subtracting
				// two font-widths.
				drawShadedBox(g, 12
						+ ((width - 20) * (i + 1))
						/ (categoryNames.length + 1) - (fontSize << 1), 11,
						fontSize << 2, 19);
				g.setColor(16777215);

				drawText(g, categoryNames[i], 12 + ((width - 20)
						* (i + 1))
						/ (categoryNames.length + 1), 13, 17, -1);
			} else {
				g.setColor(166, 146, 124);

				drawText(g, categoryNames[i], 12 + ((width - 20)
						* (i + 1))
						/ (categoryNames.length + 1), 13, 17, 10916476);
			}
		}
		if ((screenState == 24) || (screenState == 26)) {
			// these states list skillIdTable's entries for the category, at doubled prices
			drawScrollbar(g, 2, 41, width, 188,
					skillIdTable[categoryIndex].length - pageSize, scrollOffset);
			g.setColor(206, 169, 114);

			drawText(g, "物品名称", 2 + (fontSize << 1), 41 + capImage.getHeight(), 0,
					13543794);

			drawText(g, "价格", width + 2 - (fontSize * 10), 41
					+ capImage.getHeight(), 0, 13543794);

			drawText(g, "持有", width + 2 - (fontSize * 5), 41
					+ capImage.getHeight(), 0, 13543794);
			// Short lists are drawn from index 0 without scrolling. Longer lists draw exactly
			// pageSize rows starting at scrollOffset.
			if (skillIdTable[categoryIndex].length <= pageSize) {
				for (int i = 0; i < skillIdTable[categoryIndex].length; i++) {
					if (i == itemIndex) {
						// Rows are spaced 138/pageSize pixels apart using integer maths. With
						// pageSize 5 the rows start at 75, 102, 130, 157 and 184.
						drawShadedBox(g, 17, 76 + i * 138 / pageSize - 1,
								width - 40, lineHeight + 4);
						g.setColor(16777215);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + i * 138 / pageSize - 1,
								0, -1);

						// The price comes from column 1 of the item row for the first category and
						// from column 8 for the others. It is shown doubled here and halved in
						// paintItemList.
						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, -1);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, -1);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + i * 138
										/ pageSize - 1, 0, -1);
					} else {
						g.setColor(166, 146, 124);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + i * 138 / pageSize - 1,
								0, 10916476);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, 10916476);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + i * 138
											/ pageSize - 1, 0, 10916476);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + i * 138
										/ pageSize - 1, 0, 10916476);
					}
				}
			} else {
				// This loop needs scrollOffset + pageSize to stay within the table, so
				// scrollOffset must be kept within 0..length-pageSize.
				for (int i = scrollOffset; i < pageSize + scrollOffset; i++) {
					if (i == itemIndex) {
						drawShadedBox(g, 17, 76 + 138 * (i - scrollOffset)
								/ pageSize - 1, width - 40, lineHeight + 4);
						g.setColor(16777215);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + 138 * (i - scrollOffset)
										/ pageSize - 1, 0, -1);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, -1);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, -1);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + 138
										* (i - scrollOffset) / pageSize - 1, 0, -1);
					} else {
						g.setColor(166, 146, 124);

						drawText(g, DataTables
								.getItemStrings(skillIdTable[categoryIndex][i])[0],
								2 + (fontSize << 1), 76 + 138 * (i - scrollOffset)
										/ pageSize - 1, 0, 10916476);

						if (categoryIndex == 0) {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[1] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, 10916476);
						} else {
							drawText(g, "" + (DataTables
									.getItemRow(skillIdTable[categoryIndex][i])[8] << 1),
									width + 2 - (fontSize * 10), 76 + 138
											* (i - scrollOffset) / pageSize - 1,
									0, 10916476);
						}

						drawText(g, "" + DataTables
								.getItemCount(skillIdTable[categoryIndex][i]),
								width + 2 - (fontSize * 5), 76 + 138
										* (i - scrollOffset) / pageSize - 1, 0,
								10916476);
					}
				}
			}
		} else {
			paintItemList(g, 2, 41, screenWidth - 4, 188);
		}

		paintDescription2(g, 2, 230, screenWidth - 4, 55);

		paintConfirmButton(g, (screenWidth - 90) / 2, screenHeight - 33, 90, 32);

		// The "not enough money" box stays up for as many paints as cooldownTimer holds. It counts
		// down once per frame.
		if (cooldownTimer > 0) {
			cooldownTimer--;
			drawMessageBox(g, 50, screenHeight / 2 - 40, screenWidth - 100, 50,
					"金钱不足！", 0);
		}
	}

	/**
	 * Rebuilds the list for the current tab from the owned-item tables. Afterwards itemIds,
	 * entryLabels, itemCount and maxScroll all describe the same tab.
	 */
	private void loadItems() {
		switch (categoryIndex) {
		case 0: {
			// The first tab uses a fixed buffer of 20 rows. The filtered item slots must fit in
			// it, or the copy runs past the end.
			itemIds = new short[20][2];
			int i = 0;
			// every slot except item 4203 goes into the list
			for (int i2 = 0; i2 < DataTables.itemSlots.length; i2++) {
				// Item 4203 is never listed on the first tab. Skipped rows leave unused zero rows
				// at the end of the buffer.
				if (DataTables.itemSlots[i2][0] != 4203) {
					itemIds[i][0] = DataTables.itemSlots[i2][0];
					itemIds[i][1] = DataTables.itemSlots[i2][1];
					i++;
				}
			}
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i2 = 0; i2 < itemIds.length; i2++) {
				entryLabels[i2] = DataTables.getItemStrings(itemIds[i2][0]);
			}
			break;
		}
		case 1:
			// The other tabs share the table from DataTables directly, so the list reflects later
			// changes to that table.
			itemIds = DataTables.equipSlots;
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i = 0; i < itemIds.length; i++) {
				entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
			}
			break;
		case 2:
			itemIds = DataTables.mountSlots;
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i = 0; i < itemIds.length; i++) {
				entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
			}
			break;
		case 3:
			itemIds = DataTables.otherSlots;
			itemCount = DataTables.countUsed(itemIds);
			entryLabels = new String[itemIds.length][2];
			for (int i = 0; i < itemIds.length; i++) {
				entryLabels[i] = DataTables.getItemStrings(itemIds[i][0]);
			}
			break;
		default:
			break;
		}

		// maxScroll is negative whenever every item fits on one page.
		maxScroll = itemCount - pageSize;
	}

	/**
	 * Same as loadItems, but for the shop lists in skillIdTable. Here every entry counts, so
	 * itemCount is the full row length.
	 */
	private void countItems() {
		switch (categoryIndex) {
		case 0:
			itemCount = skillIdTable[0].length;
			entryLabels = new String[skillIdTable[0].length][2];
			for (int i = 0; i < skillIdTable[0].length; i++) {
				entryLabels[i] = DataTables.getItemStrings(skillIdTable[0][i]);
			}
			break;
		case 1:
			itemCount = skillIdTable[1].length;
			entryLabels = new String[skillIdTable[1].length][2];
			for (int i2 = 0; i2 < skillIdTable[1].length; i2++) {
				entryLabels[i2] = DataTables
						.getItemStrings(skillIdTable[1][i2]);
			}
			break;
		case 2:
			itemCount = skillIdTable[2].length;
			entryLabels = new String[skillIdTable[2].length][2];
			for (int i3 = 0; i3 < skillIdTable[2].length; i3++) {
				entryLabels[i3] = DataTables
						.getItemStrings(skillIdTable[2][i3]);
			}
			break;
		case 3:
			itemCount = skillIdTable[3].length;
			entryLabels = new String[skillIdTable[3].length][2];
			for (int i4 = 0; i4 < skillIdTable[3].length; i4++) {
				entryLabels[i4] = DataTables
						.getItemStrings(skillIdTable[3][i4]);
			}
			break;
		default:
			break;
		}

		maxScroll = itemCount - pageSize;
	}

	private void paintItemList(Graphics g, int i, int i2, int i3, int i4) {
		drawScrollbar(g, 2, 41, i3, 188, maxScroll, scrollOffset);
		g.setColor(206, 169, 114);

		drawText(g, "物品名称", 2 + (fontSize << 1), 41 + capImage.getHeight(), 0,
				13543794);

		drawText(g, "价格", i3 + 2 - (fontSize * 10), 41
				+ capImage.getHeight(), 0, 13543794);

		drawText(g, "持有", i3 + 2 - (fontSize * 5), 41
				+ capImage.getHeight(), 0, 13543794);
		// With pageSize or fewer items, the list draws only itemCount rows. The scrolled branch
		// below assumes at least pageSize valid entries from scrollOffset.
		if (itemCount <= pageSize) {
			for (int i5 = 0; i5 < itemCount; i5++) {
				if (i5 == itemIndex) {
					drawShadedBox(g, 17, 76 + i5 * 138 / pageSize - 1,
							i3 - 40, lineHeight + 4);
					g.setColor(16777215);

					drawText(g, entryLabels[i5][0], 2 + (fontSize << 1),
							76 + i5 * 138 / pageSize - 1, 0, -1);

					if (categoryIndex == 0) {
						// The sell value shown is half the stored price, using integer division,
						// so 15 shows as 7.
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i5][0])[1] / 2),
								i3 + 2 - (fontSize * 10), 76 + i5 * 138
										/ pageSize - 1, 0, -1);
					} else {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i5][0])[8] / 2),
								i3 + 2 - (fontSize * 10), 76 + i5 * 138
										/ pageSize - 1, 0, -1);
					}

					drawText(g, "" + DataTables.getItemCount(itemIds[i5][0]),
							i3 + 2 - (fontSize * 5), 76 + i5 * 138
									/ pageSize - 1, 0, -1);
				} else {
					g.setColor(166, 146, 124);

					drawText(g, entryLabels[i5][0], 2 + (fontSize << 1), 76
							+ i5 * 138 / pageSize - 1, 0, 10916476);

					if (categoryIndex == 0) {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i5][0])[1] / 2),
								i3 + 2 - (fontSize * 10), 76 + i5 * 138
										/ pageSize - 1, 0, 10916476);
					} else {
						drawText(g, "" + (DataTables
								.getItemRow(itemIds[i5][0])[8] / 2),
								i3 + 2 - (fontSize * 10), 76 + i5 * 138
										/ pageSize - 1, 0, 10916476);
					}

					drawText(g, "" + DataTables.getItemCount(itemIds[i5][0]),
							i3 + 2 - (fontSize * 5), 76 + i5 * 138
									/ pageSize - 1, 0, 10916476);
				}
			}
			return;
		}
		for (int i6 = scrollOffset; i6 < pageSize + scrollOffset; i6++) {
			if (i6 == itemIndex) {
				drawShadedBox(g, 17, 76 + 138 * (i6 - scrollOffset) / pageSize - 1,
						i3 - 40, lineHeight + 4);
				g.setColor(16777215);

				drawText(g, entryLabels[i6][0], 2 + (fontSize << 1), 76
						+ 138 * (i6 - scrollOffset) / pageSize - 1, 0, -1);

				if (categoryIndex == 0) {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i6][0])[1] / 2),
							i3 + 2 - (fontSize * 10), 76
									+ 138 * (i6 - scrollOffset) / pageSize - 1, 0,
							-1);
				} else {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i6][0])[8] / 2),
							i3 + 2 - (fontSize * 10), 76
									+ 138 * (i6 - scrollOffset) / pageSize - 1, 0,
							-1);
				}

				drawText(g, "" + DataTables.getItemCount(itemIds[i6][0]),
						i3 + 2 - (fontSize * 5), 76
								+ 138 * (i6 - scrollOffset) / pageSize - 1, 0, -1);
			} else {
				g.setColor(166, 146, 124);

				drawText(g, entryLabels[i6][0], 2 + (fontSize << 1), 76
						+ 138 * (i6 - scrollOffset) / pageSize - 1, 0, 10916476);

				if (categoryIndex == 0) {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i6][0])[1] / 2),
							i3 + 2 - (fontSize * 10), 76
									+ 138 * (i6 - scrollOffset) / pageSize - 1, 0,
							10916476);
				} else {
					drawText(g, "" + (DataTables.getItemRow(itemIds[i6][0])[8] / 2),
							i3 + 2 - (fontSize * 10), 76
									+ 138 * (i6 - scrollOffset) / pageSize - 1, 0,
							10916476);
				}

				drawText(g, "" + DataTables.getItemCount(itemIds[i6][0]),
						i3 + 2 - (fontSize * 5), 76
								+ 138 * (i6 - scrollOffset) / pageSize - 1, 0,
						10916476);
			}
		}
	}

	private static void paintConfirmButton(Graphics g, int i, int i2, int i3,
			int i4) {
		// Frame size is fixed at 90x32 whatever width and height are passed.
		drawFramedBox(g, i, i2, 90, 32, false);

		g.drawImage(arrowImage2, i + capImage.getWidth(), i2
				+ ((32 - arrowImage2.getHeight()) / 2), 0);
		// The money value is drawn right-aligned, ending one cap width plus 5 pixels before the
		// frame's right edge.
		drawNumber(g, goldDigitsImage, DataTables.counter, i + 90
				- capImage.getWidth() - 5, i2
				+ ((32 - goldDigitsImage.getHeight()) / 2), 10);
	}

	private void paintDescription2(Graphics g, int i, int i2, int i3, int i4) {
		drawFramedBox(g, 2, 230, i3, 55, false);
		g.setColor(16777215);

		drawText(g, "说明：", 17, 240, 0, -1);
		// Only reads entryLabels when the tab has items. Otherwise "无！" is shown, so itemIndex is
		// not used on an empty list.
		if (itemCount > 0) {
			// Wraps at 13 font-widths, with lines 16 pixels apart. Only three to four lines fit in
			// the 55-pixel panel.
			String[] sArray = splitText(entryLabels[itemIndex][1], fontSize * 13);
			for (int i5 = 0; i5 < sArray.length; i5++) {
				drawText(g, sArray[i5], 17 + (fontSize * 3), 240
						+ (i5 << 4), 0, 16777215);
			}
			return;
		}

		drawText(g, "无！", 17 + (fontSize * 3), 240, 0, 16777215);
	}

	public static int getEntryValue(int i) {
		return GameView.heroes[i].stateId;
	}

	/**
	 * Index 0 is the main hero and 1 to 5 map to heroSlots 0 to 4. Any other index gives null, and
	 * every caller below then fails on dereference.
	 */
	private static Actor getEntry(int i) {
		Actor actor = null;
		switch (i) {
		case 0:
			actor = GameView.hero;
			break;
		case 1:
			actor = GameView.heroSlots[0];
			break;
		case 2:
			actor = GameView.heroSlots[1];
			break;
		case 3:
			actor = GameView.heroSlots[2];
			break;
		case 4:
			actor = GameView.heroSlots[3];
			break;
		case 5:
			actor = GameView.heroSlots[4];
			break;
		default:
			break;
		}

		return actor;
	}

	public static int getEntryStat(int i) {
		return getEntry(i).id;
	}

	/**
	 * Adds to the shared total but never lets it drop below 0, so a large negative amount floors
	 * at 0.
	 */
	public static void addPoints(int i) {
		DataTables.selected += i;
		if (DataTables.selected < 0) {
			DataTables.selected = 0;
		}

	}

	public static int getEntryCurrent(int i) {
		return getEntry(i).currentHp;
	}

	/**
	 * Keeps current HP within 0 to max HP. A change that reaches exactly 0 returns before the max
	 * check.
	 */
	public static void addEntryCurrent(int i, int i2) {
		getEntry(i).currentHp += i2;
		if (getEntry(i).currentHp <= 0) {
			getEntry(i).currentHp = 0;
			return;
		}
		if (getEntry(i).currentHp >= getEntry(i).getMaxHp()) {
			getEntry(i).currentHp = getEntry(i).getMaxHp();
		}

	}

	public static int getEntryMax(int i) {
		return getEntry(i).getMaxHp();
	}

	public static int getEntrySlot(int i, int i2) {
		String s = "" + getEntry(i);

		return getEntry(i).multipliers[i2];
	}

	public static int getEntryCell(int i, int i2) {
		return getEntry(i).equipIds[i2];
	}

	public static void setEntryCell(int i, int i2, int i3) {
		getEntry(i).equipIds[i2] = (short) i3;
	}

	/**
	 * Returns five ids where -1 means an empty slot. For team members (cases 1 to 3), only slots
	 * 0, 1 and 3 are filled, from team columns 12, 13 and 22.
	 */
	private static int[] getEquippedIds(int i) {
		int[] iArray = { -1, -1, -1, -1, -1 };
		switch (i) {
		case 0:
			for (int i2 = 0; i2 < BattleScreen.skillSlots.length; i2++) {
				// A skill slot counts only when its second value is positive. Its position in the
				// result matches its position in skillSlots.
				if (BattleScreen.skillSlots[i2][1] > 0) {
					iArray[i2] = BattleScreen.skillSlots[i2][0];
				}
			}
			break;
		case 1:
			iArray[0] = DataTables.teamData[0][12];
			iArray[1] = DataTables.teamData[0][13];
			iArray[3] = DataTables.teamData[0][22];
			break;
		case 2:
			iArray[0] = DataTables.teamData[1][12];
			iArray[1] = DataTables.teamData[1][13];
			iArray[3] = DataTables.teamData[1][22];
			break;
		case 3:
			iArray[0] = DataTables.teamData[2][12];
			iArray[1] = DataTables.teamData[2][13];
			iArray[3] = DataTables.teamData[2][22];
			break;
		default:
			break;
		}

		return iArray;
	}

	/**
	 * The image is a strip of i4 equal-width digit cells. The number is drawn right to left, so i2
	 * is the right edge. For example, 305 with a 100-pixel strip and 10 cells draws 5, then 0,
	 * then 3, each 10 pixels further left.
	 */
	public static void drawNumber(Graphics g, Image image, int i, int i2,
			int i3, int i4) {
		try {
			int i5 = image.getWidth() / i4;
			// Negative numbers draw nothing. Zero needs its own branch because the loop below
			// would draw no digit.
			if (i < 0) {
				return;
			}
			if (i == 0) {
				MathUtil2.drawRegion(0, 0, i5, image.getHeight(),
						i2 - i5, i3, g, image, 0, 0);
				return;
			}
			while (i > 0) {
				MathUtil2.drawRegion(i5 * (i % 10), 0, i5, image
						.getHeight(), i2 - i5, i3, g, image, 0, 0);
				// The gold and equip digit strips get one extra pixel of spacing per digit.
				if ((image == goldDigitsImage) || (image == iconEquip)) {
					i2 -= i5 + 1;
				} else {
					i2 -= i5;
				}

				i /= 10;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 0 for negatives and 1 to 6 for values under a million. Larger values also return 1.
	 */
	private static int countDigits(int i) {
		if (i < 0) {
			return 0;
		}
		;
		if (i < 10) {
			return 1;
		}
		;
		if (i < 100) {
			return 2;
		}
		;
		if (i < 1000) {
			return 3;
		}
		;
		if (i < 10000) {
			return 4;
		}
		;
		if (i < 100000) {
			return 5;
		}
		;
		if (i < 1000000) {
			return 6;
		}
		;
		return 1;
	}

	/**
	 * Splits text into lines of i / GameView.textSize characters. Explicit '\n' breaks start a new
	 * count.
	 */
	public static String[] splitText(String s, int i) {
		char[] cArray = s.toCharArray();
		Vector vector = new Vector();
		int i2 = i / GameView.textSize;
		int i3 = 0;
		// The last character is not handled by a break check. When the loop reaches the
		// second-to-last index, the remainder becomes the final line.
		for (int i4 = 0; i4 < cArray.length - 1; i4++) {
			if ((i4 + 1) == (cArray.length - 1)) {
				vector.addElement(s.substring(i3));
				break;
			}
			if (cArray[i4] == '\n') {
				vector.addElement(s.substring(i3, i4));
				i3 = i4 + 1;

				i4++;
			}
			// The length is measured from the current line start, so an explicit break restarts
			// the count.
			if ((((i4 + 1) - i3) % i2) == 0) {
				char c = cArray[i4 + 1];
				// punctuation is kept on the line before the break
				if ((c == '，') || (c == '！') || (c == '。') || (c == '…')
						|| (c == '～') || (c == '／') || (c == '《') || (c == '》')
						|| (c == '？') || (c == '、') || (c == '；') || (c == '：')
						|| (c == '（') || (c == '）') || (c == '［') || (c == '］')
						|| (c == '\u3000') || (c == '“') || (c == '”')
						|| (c == ',') || (c == '!') || (c == ':') || (c == '.')
						|| (c == '/') || (c == '?') || (c == ';') || (c == '~')
						|| (c == '(') || (c == ')') || (c == '[') || (c == ']')
						|| (c == '<') || (c == '>') || (c == ' ') || (c == '-')
						|| (c == '@') || (c == '"') || (c == '_')) {
					// Taking the punctuation mark onto this line keeps a line from starting with
					// it. That line is one character longer than the limit.
					vector.addElement(s.substring(i3, (i4 + 1) + 1));
					i3 = (i4 + 1) + 1;
					i4 += 2;
				} else {
					vector.addElement(s.substring(i3, i4 + 1));
					i3 = i4 + 1;
				}
			}
		}

		String[] sArray = new String[vector.size()];
		for (int i6 = 0; i6 < vector.size(); i6++) {
			sArray[i6] = vector.elementAt(i6).toString();
		}

		return sArray;
	}

	/**
	 * Text and outline colours are both set to i4. The font size is always 12.
	 */
	public static void drawText(Graphics g, String s, int i, int i2, int i3,
			int i4) {
		TextRenderer.setColors(i4, i4);
		TextRenderer.drawString(g, 12, s, i, i2, i3);
	}

	/**
	 * Gives true for i frames, then false for i frames, driven by the global frame counter. i must
	 * not be 0.
	 */
	public static boolean isBlinkOn(int i, int i2) {
		int i3 = i;
		blinkCounter = GameView.frameCounter;
		if (blinkCounter >= Integer.MAX_VALUE) {
			blinkCounter = 0;
		}
		if ((blinkCounter / i3) % 2 == 0) {
			return true;
		}
		return false;
	}

}
