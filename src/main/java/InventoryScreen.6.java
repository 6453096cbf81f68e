import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen {

    // ---- Screen metrics ----
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static int fontSize = 12;
    public static int lineHeight = 12;

    // ---- Images ----
    public static Image panelImage = null;

    public static Image panelImage2 = null;
    public static Image frameImage = null;
    private static Image bgImage = null;
    private static Image iconEquip = null; // digit strip for numbers
    private static Image auxImage = null;
    private static Image barImage2 = null;
    public static Image capImage = null;

    private static Image byteIcon = null;
    private static Image charIcon = null;
    private static Image altCornerImage = null;
    private static Image altEdgeImage = null;
    private static Image buttonImage2 = null;
    private static Image arrowUpIcon = null; // up arrow beside a stat gain
    private static Image arrowDownIcon = null; // down arrow beside a stat loss
    private static Image borderImage = null; // level mark on the selected row
    private static Image unselectedMarkImage = null; // level mark on the other rows

    // ---- Current state ----

    private static byte popupMode = 0; // 10 / 9: upgrade confirmation dialog
    public static int slotCount = 1;
    private static byte lastMode = 0;
    private byte categoryIndex = 0; // selected row
    public static int scrollOffset = 0; // first visible row of the list
    public int depth = 7; // max visible rows of the list

    // ---- Player reference ----
    private static Character player;

    private static Image spareImage = null;

    // ---- Drawing: Pulse Screen (3 pulses + 6 stats + description) ----
    private void drawPulseScreen(Graphics g) {
        drawBackground(g);
        paintSlotBar(g, 2, 2, screenWidth - 4, 37, slotCount);

        // Left: current item icon
        drawItemSlot(g, 20, 48, 100, 70, getEntryValue(lastMode), -1);

        drawFramedBox(g, 2, 132, 130, 82, false);
        String[] slotNames = new String[] {
                "\u592a\u9634\u8109", "\u592a\u9633\u8109", "\u8c03\u548c\u8109"
        };

        for (int i = 0; i < slotNames.length; ++i) {
            // Highlight selected slot
            if (i == this.categoryIndex) {
                // Rows share the box height left after the top and bottom caps, and integer
                // division comes after the multiply. With a cap height of 10, rows 0, 1 and 2
                // start at y 145, 165 and 186, since 62*1/3 = 20 and 62*2/3 = 41.
                drawShadedBox(g, 11,
                        132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length - 1, 112,
                        lineHeight + 4);
            }

            g.setColor(247, 181, 81);
            // 16233809 is 0xF7B551, which equals the preceding setColor(247, 181, 81).
            drawText(g, slotNames[i], 2 + capImage.getWidth(),
                    132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, 16233809);
            if (i == this.categoryIndex) {
                // Levels run from 1 to 9. Below 9 the row shows the current and the next level
                // with a mark between them; at 9 only the current level is drawn.
                if (getEntrySlot(getEntryValue(lastMode), i) < 9) {
                    if (i == this.categoryIndex) {
                        g.drawImage(borderImage, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    } else {
                        g.drawImage(unselectedMarkImage, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    }

                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, -1);
                    // The next level is right-aligned (anchor 24) against the box's inner right
                    // edge. levelName returns null outside 1 to 9, so this relies on the level
                    // being under 9 here.
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i) + 1),
                            132 - capImage.getWidth(),
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 24, -1);
                } else {
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, -1);
                }
            } else {
                g.setColor(166, 146, 124);
                if (getEntrySlot(getEntryValue(lastMode), i) < 9) {
                    if (i == this.categoryIndex) {
                        g.drawImage(borderImage, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    } else {
                        g.drawImage(unselectedMarkImage, 2 + capImage.getWidth() + 5 * fontSize + fontSize / 2,
                                132 + capImage.getHeight() + 7 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0);
                    }

                    // 10916476 is 0xA6927C, the same colour as the setColor(166, 146, 124) above,
                    // so the dimmed rows match.
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, 10916476);
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i) + 1),
                            132 - capImage.getWidth(),
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 24, 10916476);
                } else {
                    drawText(g, levelName(getEntrySlot(getEntryValue(lastMode), i)),
                            2 + capImage.getWidth() + 3 * fontSize + fontSize / 2,
                            132 + capImage.getHeight() + 3 + (82 - (capImage.getHeight() << 1)) * i / slotNames.length, 0, 10916476);
                }
            }
        }

        drawEquipBar(g, 2, 216, 130, 32);

        // Right: 6 stat rows
        for (int row = 0; row < 6; ++row) {
            int rowY = 42 + row * 35;
            drawFramedBox(g, 134, rowY, 104, 31, false);

            String statStr = null;
            int value = 0;
            short bonus = 0;
            switch (row) {
                case 0:
                    statStr = "\u4f53\u529b";
                    value = player.getMaxHp();
                    // The jingmaiData column differs per stat: 3 for HP, 6 for defense, 4 for
                    // attack, 5 for inner power, 8 for crit and 7 for luck. Keep this mapping in
                    // step with the table layout.
                    bonus = DataTables.jingmaiData[this.categoryIndex][3];
                    break;
                case 1:
                    statStr = "\u9632\u5fa1";
                    value = player.getDefense();
                    bonus = DataTables.jingmaiData[this.categoryIndex][6];
                    break;
                case 2:
                    statStr = "\u653b\u51fb";
                    value = player.getAttack();
                    bonus = DataTables.jingmaiData[this.categoryIndex][4];
                    break;
                case 3:
                    statStr = "\u5185\u529f";
                    value = player.getInnerPower();
                    bonus = DataTables.jingmaiData[this.categoryIndex][5];
                    break;
                case 4:
                    statStr = "\u66b4\u51fb";
                    value = player.getCritRate();
                    bonus = DataTables.jingmaiData[this.categoryIndex][8];
                    break;
                case 5:
                    statStr = "\u5e78\u8fd0";
                    value = player.getLuck();
                    bonus = DataTables.jingmaiData[this.categoryIndex][7];
                    break;
                default:
                    break;
            }

            // The bonus preview only shows while the selected row can still level up. At level 9
            // every stat row falls back to the neutral colour.
            if (getEntrySlot(getEntryValue(lastMode), this.categoryIndex) < 9) {
                if (bonus > 0) {
                    // 13427096 is 0xCCE198. Text is centred vertically in the 31-pixel box: with
                    // lineHeight 12 it sits 9 pixels below rowY.
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13427096);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13427096);
                    g.drawImage(arrowUpIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + bonus, 226, rowY + (31 - lineHeight) / 2, 24, 13427096);
                } else if (bonus < 0) {
                    g.setColor(235, 104, 119);
                    // 15427703 is 0xEB6877, the same as the setColor before it. A loss is shown as
                    // an absolute value next to the down arrow.
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 15427703);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 15427703);
                    g.drawImage(arrowDownIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + Math.abs(bonus), 226, rowY + (31 - lineHeight) / 2, 24, 15427703);
                } else {
                    g.setColor(206, 169, 114);
                    // 13543794 is 0xCEA972, the neutral colour used when there is no change.
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
                }
            } else {
                g.setColor(206, 169, 114);
                drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
            }
        }

        drawDescription(g, 2, 250, screenWidth - 4, 50);
        // Popup 10 is drawn last so the confirmation sits on top of the finished screen. With a
        // 240x320 screen the text block is at x 50, y 120 and is 140 wide.
        if (popupMode == 10) {
            String message = null;
            switch (this.categoryIndex) {
                case 0:
                    message = "\u786e\u5b9a\u5347\u7ea7\u592a\u9634\u8109\uff1f";
                    break;
                case 1:
                    message = "\u786e\u5b9a\u5347\u7ea7\u592a\u9633\u8109\uff1f";
                    break;
                case 2:
                    message = "\u786e\u5b9a\u5347\u7ea7\u8c03\u548c\u8109\uff1f";
                    break;
                default:
                    break;
            }

            // Drawn before the text block so the dialog frame lies under the message.
            drawMainScreen(g);
            drawTextBlock(g, 50, screenHeight / 2 - 40, screenWidth - 100, 60, message, 0);
        }
    }

    // ---- Drawing: description text ----
    private void drawDescription(Graphics g, int x, int y, int w, int h) {
        drawFramedBox(g, 2, 250, w, 50, false);
        drawText(g, "\u8bf4\u660e\uff1a", 17, 260, 0, -1);
        // Level 9 is the cap, matching the < 9 checks in drawPulseScreen.
        if (getEntrySlot(getEntryValue(lastMode), this.categoryIndex) == 9) {
            drawText(g, "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", 17 + fontSize * 3, 260, 0, -1);
        } else {
            // The hint is followed by the value for the current level, computed as column 1 times
            // the level plus column 2. For example, 5 * 3 + 10 gives 25 at level 3. The text wraps
            // at 13 font widths, which is 156 pixels at a font size of 12.
            String[] lines = splitText(new StringBuffer()
                    .append(this.skillHints[this.categoryIndex]).append(DataTables.jingmaiData[this.categoryIndex][1]
                            * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                            + DataTables.jingmaiData[this.categoryIndex][2])
                    .toString(), fontSize * 13);
            for (int i = 0; i < lines.length; ++i) {
                // i << 4 gives a line spacing of 16 pixels.
                drawText(g, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
            }
        }
    }

    /**
     * Only levels 1 to 9 have names. Any other value yields null.
     */
    private static String levelName(int level) {
        switch (level) {
            case 1:
                return "\u4e00\u7ea7";
            case 2:
                return "\u4e8c\u7ea7";
            case 3:
                return "\u4e09\u7ea7";
            case 4:
                return "\u56db\u7ea7";
            case 5:
                return "\u4e94\u7ea7";
            case 6:
                return "\u516d\u7ea7";
            case 7:
                return "\u4e03\u7ea7";
            case 8:
                return "\u516b\u7ea7";
            case 9:
                return "\u4e5d\u7ea7";
            default:
                return null;
        }
    }

    private static void drawEquipBar(Graphics g, int x, int y, int w, int h) {
        drawFramedBox(g, 2, 216, 130, 32, false);
        int selected = DataTables.selected;
        g.drawImage(barImage2, 2 + capImage.getWidth() + 10, 216 + (32 - barImage2.getHeight()) / 2, 0);
        // The digit strip holds ten equal cells, so one digit is the strip width / 10 pixels wide.
        // The number's x therefore grows with its digit count: an 80-pixel strip and a 3-digit
        // value add 24.
        drawNumber(g, iconEquip, selected,
                2 + barImage2.getWidth() + capImage.getWidth() + 10 + countDigits(selected) * iconEquip.getWidth() / 10 + 15,
                216 + (32 - barImage2.getHeight()) / 2 + 3, 10);
    }

    // ---- Drawing: Equipment Screen ----
    private void drawEquipScreen(Graphics g) {
        drawBackground(g);
        paintSlotBar(g, 2, 2, screenWidth - 4, 37, slotCount);
        // Row 0 is the currently equipped item and rows 1 and up map to equipSlots[row - 1], hence
        // the +1.
        int rowCount = DataTables.countUsed(DataTables.equipSlots) + 1;
        // The scrollbar gets the number of rows beyond the visible depth. This is zero or negative
        // when everything fits.
        drawScrollbar(g, 2, 42, 130, 172, rowCount - this.depth, scrollOffset);
        // When all rows fit, the list is drawn from row 0 with no scroll offset.
        if (rowCount <= this.depth) {
            for (int row = 0; row < rowCount; ++row) {
                // Highlight selected row
                if (row == this.categoryIndex) {
                    // With depth 7, rows are spaced 142/7 apart after integer division of row*142,
                    // so row 1 is at y 77 and row 2 at y 97.
                    drawShadedBox(g, 12, 57 + row * 142 / this.depth - 1, 110, lineHeight + 4);
                }
                if (row == 0) {
                    g.setColor(-1);
                    // A cell value of 0 or less means nothing is equipped.
                    if (getEntryCell(getEntryValue(lastMode), 0) <= 0) {
                        drawText(g, "\u65e0", 2 + capImage.getWidth(), 57, 0, -1);
                    } else {
                        drawText(g, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0],
                                2 + capImage.getWidth(), 57, 0, -1);
                    }

                    g.setColor(247, 181, 81);
                    drawText(g, "\u5df2\u88c5\u5907", 132 - capImage.getWidth(), 57, 24, 16233809);
                } else if (row == this.categoryIndex) {
                    g.setColor(16777215);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + row * 142 / this.depth, 0, -1);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 5,
                            57 + row * 142 / this.depth, 24, -1);
                } else {
                    g.setColor(166, 146, 124);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + row * 142 / this.depth, 0, 10916476);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 5,
                            57 + row * 142 / this.depth, 24, 10916476);
                }
            }
        } else {
            // Only depth rows starting at scrollOffset are drawn, and positions are taken relative
            // to scrollOffset. Row 0 is drawn at the fixed y of 57, which matches the formula only
            // when scrollOffset is 0.
            for (int row = scrollOffset; row < this.depth + scrollOffset; ++row) {
                // Highlight selected row
                if (row == this.categoryIndex) {
                    drawShadedBox(g, 12, 57 + 142 * (row - scrollOffset) / this.depth - 1, 105, lineHeight + 4);
                }
                if (row == 0) {
                    g.setColor(-1);
                    if (getEntryCell(getEntryValue(lastMode), 0) <= 0) {
                        drawText(g, "\u65e0", 2 + capImage.getWidth(), 57, 0, -1);
                    } else {
                        drawText(g, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0],
                                2 + capImage.getWidth(), 57, 0, -1);
                    }

                    g.setColor(247, 181, 81);
                    drawText(g, "\u5df2\u88c5\u5907", 132 - capImage.getWidth() - 5, 57, 24, 16233809);
                } else if (row == this.categoryIndex) {
                    g.setColor(16777215);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + 142 * (row - scrollOffset) / this.depth, 0, -1);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 10,
                            57 + 142 * (row - scrollOffset) / this.depth, 24, -1);
                } else {
                    g.setColor(166, 146, 124);
                    drawText(g, DataTables.getItemStrings(DataTables.equipSlots[row - 1][0])[0], 2 + capImage.getWidth(),
                            57 + 142 * (row - scrollOffset) / this.depth, 0, 10916476);
                    drawText(g, "" + DataTables.equipSlots[row - 1][1], 132 - capImage.getWidth() - 10,
                            57 + 142 * (row - scrollOffset) / this.depth, 24, 10916476);
                }
            }
        }

        drawEquipBar(g, 2, 216, 130, 32);

        // Right: 6 stat rows with diff comparison
        for (int row = 0; row < 6; ++row) {
            int rowY = 42 + row * 35;
            drawFramedBox(g, 134, rowY, 104, 31, false);

            String statStr = null;
            int value = 0;
            int delta = 0;
            switch (row) {
                case 0:
                    statStr = "\u4f53\u529b";
                    value = player.getMaxHp();
                    // An item id whose last digit is below 3 has an upgrade at id + 1. The delta
                    // is that row's column minus the current row's column.
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        // getItemRow columns differ per stat: 2 for HP, 5 for defense, 3 for
                        // attack, 4 for inner power, 7 for crit and 6 for luck.
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[2]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[2];
                    }
                    break;
                case 1:
                    statStr = "\u9632\u5fa1";
                    value = player.getDefense();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[5]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[5];
                    }
                    break;
                case 2:
                    statStr = "\u653b\u51fb";
                    value = player.getAttack();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[3]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[3];
                    }
                    break;
                case 3:
                    statStr = "\u5185\u529f";
                    value = player.getInnerPower();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[4]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[4];
                    }
                    break;
                case 4:
                    statStr = "\u66b4\u51fb";
                    value = player.getCritRate();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[7]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[7];
                    }
                    break;
                case 5:
                    statStr = "\u5e78\u8fd0";
                    value = player.getLuck();
                    if (getEntryCell(getEntryValue(lastMode), 0) > 0
                            && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                        delta = DataTables.getItemRow((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[6]
                                - DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[6];
                    }
                    break;
                default:
                    break;
            }

            // Deltas are only shown while the equipped row (row 0) is selected and the equipped
            // item can still be upgraded. Otherwise every row is neutral.
            if (this.categoryIndex == 0 && getEntryCell(getEntryValue(lastMode), 0) > 0
                    && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3) {
                if (delta > 0) {
                    g.setColor(204, 225, 152);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13427096);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13427096);
                    g.drawImage(arrowUpIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + delta, 226, rowY + (31 - lineHeight) / 2, 24, 13427096);
                } else if (delta < 0) {
                    g.setColor(235, 104, 119);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 15427703);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 15427703);
                    g.drawImage(arrowDownIcon, 198, rowY + (31 - lineHeight) / 2 + 3, 0);
                    drawText(g, "" + Math.abs(delta), 226, rowY + (31 - lineHeight) / 2, 24, 15427703);
                } else {
                    g.setColor(206, 169, 114);
                    drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                    drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
                }
            } else {
                g.setColor(206, 169, 114);
                drawText(g, statStr, 146, rowY + (31 - lineHeight) / 2, 0, 13543794);
                drawText(g, "" + value, 198, rowY + (31 - lineHeight) / 2, 24, 13543794);
            }
        }

        // Bottom: upgrade description
        drawFramedBox(g, 2, 250, screenWidth - 4, 50, false);
        g.setColor(16777215);
        drawText(g, "\u8bf4\u660e\uff1a", 17, 260, 0, -1);
        if (this.categoryIndex == 0) {
            if (getEntryCell(getEntryValue(lastMode), 0) <= 0) {
                drawText(g, "\u65e0\uff01", 17 + fontSize * 3, 260, 0, -1);
            } else if (getEntryCell(getEntryValue(lastMode), 0) % 10 == 3) {
                drawText(g, "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", 17 + fontSize * 3, 260, 0, -1);
            } else {
                // Shows the current item name, the joining text, and the name of the item at id +
                // 1, which is its upgraded form.
                drawText(g, DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0] + "\u5347"
                        + DataTables.getItemStrings((short) (getEntryCell(getEntryValue(lastMode), 0) + 1))[0],
                        17 + fontSize * 3, 260, 0, -1);
                // Column 9 of the current item's row is the upgrade cost shown here. It is placed
                // on a second line 16 pixels lower.
                drawText(g, "\u5347\u7ea7\u6d88\u8017\u5386\u7ec3  "
                        + DataTables.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9],
                        17 + fontSize * 3, 276, 0, -1);
            }
        } else if (DataTables.getItemRow(DataTables.equipSlots[this.categoryIndex - 1][0])[0] % 10 == 3) {
            drawText(g, "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7\uff01", 17 + fontSize * 3, 260, 0, -1);
        } else {
            new StringBuffer().append("***").append(DataTables.equipSlots[this.categoryIndex - 1][0]).toString();
            new StringBuffer().append("***").append(DataTables.equipSlots[this.categoryIndex - 1][0] + 1).toString();
            // The slot's item id + 1 is cast back to short, since getItemStrings takes a short id.
            drawText(g, DataTables.getItemStrings(DataTables.equipSlots[this.categoryIndex - 1][0])[0] + "\u5347"
                    + DataTables.getItemStrings((short) (DataTables.equipSlots[this.categoryIndex - 1][0] + 1))[0],
                    17 + fontSize * 3, 260, 0, -1);
            drawText(g, "\u5347\u7ea7\u6d88\u8017\u5386\u7ec3  "
                    + DataTables.getItemRow(DataTables.equipSlots[this.categoryIndex - 1][0])[9],
                    17 + fontSize * 3, 276, 0, -1);
        }

        // Popup 9 is the equipment counterpart of popup 10. The name comes from the equipped cell
        // for row 0 and from equipSlots otherwise, matching the list mapping.
        if (popupMode == 9) {
            String itemName;
            if (this.categoryIndex == 0) {
                itemName = DataTables.getItemStrings((short) getEntryCell(getEntryValue(lastMode), 0))[0];
            } else {
                itemName = DataTables.getItemStrings(DataTables.equipSlots[this.categoryIndex - 1][0])[0];
            }

            String message = "\u786e\u5b9a\u5347\u7ea7" + itemName + "\uff1f";
            drawMainScreen(g);
            drawTextBlock(g, 50, screenHeight / 2 - 40, screenWidth - 100, 60, message, 0);
        }
    }
}
