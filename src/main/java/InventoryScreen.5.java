import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Equipment screen. The layout coordinates assume a 240-pixel-wide screen. Most state is static,
 * so there is one shared selection (lastMode, scrollOffset, screenState) for all instances.
 */
public final class InventoryScreen {
    public static int screenWidth = 240;
    private static int fontSize = 12;
    public static int lineHeight = 12;
    public static Image panelImage = null;
    public static Image frameImage = null;
    private static Image bgImage = null;
    private static Image cornerImage = null;
    public static Image capImage = null;
    private static Image altCornerImage = null;
    private static Image altEdgeImage = null;
    public static Image slotIconBase = null;
    public static Image slotIconWeapon = null;
    public static Image slotIconRing = null;
    public static Image slotIconGem = null;
    public static Image headerImage = null;
    private static Image arrowUpIcon = null;
    private static Image arrowDownIcon = null;
    private static Image borderImage = null;
    private static byte screenState = 0;
    private short[][] itemIds = null;
    private String[][] entryLabels = null;
    private int itemCount = 0;
    public static int slotCount = 1;
    private static byte lastMode = 0;
    private byte categoryIndex = 0;
    private byte itemIndex = 0;
    public static int scrollOffset = 0;
    private int maxScroll = 0;
    public int depth = 7;
    private int pageSizeOther = 4;
    private static PlayerCharacter player;

    /**
     * Draws the equipment screen in four parts: character tabs, the three equipment slots, the
     * candidate item list and the six stat panels, then the description box. screenState 8 is the
     * only state that highlights a list row and shows stat changes. In state 1 the list is drawn
     * without a selection.
     */
    private void paintEquipment(Graphics graphics) {
        drawBackground(graphics);
        drawCharacterTabs(graphics, 2, 2, screenWidth - 4, 37, slotCount);

        // Equipment slots of the selected character
        drawFramedBox(graphics, 2, 42, 130, 80, false);
        String[] categories = new String[]{"武器", "防御", "饰品"};

        graphics.setColor(247, 181, 81);

        for (int i = 0; i < categories.length; ++i) {
            if (i == this.categoryIndex) {
                // Each slot row sits inside the 80-pixel box, below the cap image and above the
                // one mirrored at the bottom. The space left over is split evenly over the three
                // categories. With a cap height of 10, rows start at y 55, 75 and 95. The
                // highlight begins one pixel above the text.
                drawShadowFrame(graphics, 11, 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length - 1, 112, lineHeight + 4);
            }

            // Anchor 0 is treated as top-left, so the category name is left-aligned just inside
            // the cap.
            drawNumberText(graphics, categories[i], 2 + capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 0, 16233809);
            if (i == this.categoryIndex) {
                // A cell value of 0 or below means the slot of the current character is empty. Any
                // positive value is read as an item id and passed to ItemData.
                if (getEntryCell(getEntryValue(lastMode), i) <= 0) {
                    // Anchor 24 is RIGHT|TOP, so the equipped name is right-aligned against the
                    // inner edge of the 130-pixel box. Colour -1 keeps the selected row in white.
                    drawNumberText(graphics, "未装备", 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                } else {
                    drawNumberText(graphics, ItemData.getItemStrings((short) getEntryCell(getEntryValue(lastMode), i))[0], 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                }
            } else if (getEntryCell(getEntryValue(lastMode), i) <= 0) {
                drawNumberText(graphics, "未装备", 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            } else {
                drawNumberText(graphics, ItemData.getItemStrings((short) getEntryCell(getEntryValue(lastMode), i))[0], 132 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (80 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            }
        }

        // Item list; for categories other than the first, row 0 is the "unequip" entry
        drawListPanel(graphics, 2, 124, 130, 124, this.maxScroll, scrollOffset);
        // In the first category, list row i maps straight to entryLabels[i] and itemIds[i]. In the
        // other categories, row 0 is the synthetic "卸下装备" entry and every item moves down by one.
        // A change to either rule must also be made in the stat deltas and in paintDescription.
        if (this.categoryIndex == 0) {
            if (screenState == 1) {
                // When every entry fits on one page, the list is drawn from index 0 and
                // scrollOffset is not used.
                if (this.itemCount <= this.pageSizeOther) {
                    for (int i = 0; i < this.itemCount; ++i) {
                        // Rows are spread over 94 pixels using integer division. With
                        // pageSizeOther 4, rows start at y 139, 162, 186 and 209. x 67 is the
                        // centre of the list panel (2 + 130 / 2), used with anchor 17
                        // (HCENTER|TOP).
                        drawNumberText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                } else {
                    for (int i = 0; i < this.pageSizeOther; ++i) {
                        drawNumberText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            } else if (screenState == 8) {
                if (this.itemCount <= this.pageSizeOther) {
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (i == this.itemIndex) {
                            drawShadowFrame(graphics, 12, 139 + i * 94 / this.pageSizeOther - 1, 110, lineHeight + 4);
                            drawNumberText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 16777215);
                        } else {
                            drawNumberText(graphics, this.entryLabels[i][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        }
                    }
                } else {
                    // The scrolled loop reads indices scrollOffset to scrollOffset + pageSizeOther
                    // - 1. scrollOffset must therefore stay within itemCount - pageSizeOther, or
                    // entryLabels is read past its end.
                    for (int i = scrollOffset; i < this.pageSizeOther + scrollOffset; ++i) {
                        if (i == this.itemIndex) {
                            // The row position is relative to scrollOffset, so the visible window
                            // always starts at y 139. In this branch the highlight is 105 pixels
                            // wide rather than 110.
                            drawShadowFrame(graphics, 12, 139 + 94 * (i - scrollOffset) / this.pageSizeOther - 1, 105, lineHeight + 4);
                            drawNumberText(graphics, this.entryLabels[i][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 16777215);
                        } else {
                            drawNumberText(graphics, this.entryLabels[i][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 10916476);
                        }
                    }
                }
            }
        } else if (screenState == 1) {
            // Here itemCount counts the unequip row as well. The largest label index read is
            // therefore itemCount - 2.
            if (this.itemCount <= this.pageSizeOther) {
                for (int i = 0; i < this.itemCount; ++i) {
                    if (i == 0) {
                        // The unequip row is drawn in a dimmer colour when nothing is equipped,
                        // because there is nothing to remove. It is still listed and can still be
                        // selected.
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawNumberText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            } else {
                for (int i = 0; i < this.pageSizeOther; ++i) {
                    if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawNumberText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            }
        } else if (screenState == 8) {
            if (this.itemCount <= this.pageSizeOther) {
                for (int i = 0; i < this.itemCount; ++i) {
                    if (i == this.itemIndex) {
                        // The highlight frame is drawn before the text so the label stays on top
                        // of it.
                        drawShadowFrame(graphics, 12, 139 + i * 94 / this.pageSizeOther - 1, 110, lineHeight + 4);
                    }

                    if (i == this.itemIndex) {
                        if (i == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                // A dimmed unequip row keeps its grey even when selected. Only an
                                // active unequip row turns white.
                                drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, -1);
                            } else {
                                drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                            }
                        } else {
                            drawNumberText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, -1);
                        }
                    } else if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawNumberText(graphics, "卸下装备", 67, 139 + i * 94 / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawNumberText(graphics, this.entryLabels[i - 1][0], 67, 139 + i * 94 / this.pageSizeOther, 17, 10916476);
                    }
                }
            } else {
                for (int i = scrollOffset; i < this.pageSizeOther + scrollOffset; ++i) {
                    if (i == this.itemIndex) {
                        drawShadowFrame(graphics, 12, 139 + 94 * (i - scrollOffset) / this.pageSizeOther - 1, 105, lineHeight + 4);
                    }

                    if (i == this.itemIndex) {
                        if (i == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                drawNumberText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, -1);
                            } else {
                                drawNumberText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 9737364);
                            }
                        } else {
                            drawNumberText(graphics, this.entryLabels[i - 1][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, -1);
                        }
                    } else if (i == 0) {
                        if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                            drawNumberText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 10916476);
                        } else {
                            drawNumberText(graphics, "卸下装备", 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 9737364);
                        }
                    } else {
                        drawNumberText(graphics, this.entryLabels[i - 1][0], 67, 139 + 94 * (i - scrollOffset) / this.pageSizeOther, 17, 10916476);
                    }
                }
            }
        }

        // Stat panels: current value and the change the selected entry would bring
        for (int i = 0; i < 6; i++) {
            // Six panels of height 31 with a gap of 4 give a row pitch of 35, from y 42 down to y
            // 217.
            int boxY = 42 + i * 35;
            drawFramedBox(graphics, 134, boxY, 104, 31, false);
            int statValue = 0;
            int statDelta = 0;
            String statName = null;
            switch (i) {
                case 0:
                    statName = "体力";
                    statValue = player.getStamina();
                    // Without this guard, an empty list would index itemIds with itemIndex and
                    // fail. When the list is empty, statDelta stays 0 and only the current value
                    // is shown.
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipment[this.categoryIndex] <= 0) {
                                // The delta is the candidate's column minus that of the equipped
                                // item. For example, a candidate with 12 against an equipped 8
                                // gives +4, shown with the up arrow. When the slot is empty, the
                                // candidate's full value counts.
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[2];
                            } else {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[2] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[2];
                            }
                        } else if (this.itemIndex == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                // Selecting the unequip row shows the equipped item's value as a
                                // loss, for example -8. When nothing is equipped the delta stays
                                // 0.
                                statDelta = -ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[2];
                            }
                        } else if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) <= 0) {
                            // itemIndex - 1 skips the unequip row, matching the label shift used
                            // in the list.
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[2];
                        } else {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[2] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[2];
                        }
                    }
                    break;
                case 1:
                    statName = "防御";
                    // Each case reads a different column of the ItemData row (2, 5, 3, 4, 7 and 6
                    // in turn). The column must stay paired with the getter used for statValue.
                    statValue = player.getAttack();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipment[this.categoryIndex] <= 0) {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[5];
                            } else {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[5] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[5];
                            }
                        } else if (this.itemIndex == 0) {
                            if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                                statDelta = -ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[5];
                            }
                        } else if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) <= 0) {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[5];
                        } else {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[5] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[5];
                        }
                    }
                    break;
                case 2:
                    statName = "攻击";
                    statValue = player.getDefense();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipment[this.categoryIndex] <= 0) {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[3];
                            } else {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[3] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[3];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipment[this.categoryIndex] > 0) {
                                statDelta = -ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[3];
                            }
                        } else if (player.equipment[this.categoryIndex] <= 0) {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[3];
                        } else {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[3] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[3];
                        }
                    }
                    break;
                case 3:
                    statName = "内功";
                    statValue = player.getSpeed();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipment[this.categoryIndex] <= 0) {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[4];
                            } else {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[4] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[4];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipment[this.categoryIndex] > 0) {
                                statDelta = -ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[4];
                            }
                        } else if (player.equipment[this.categoryIndex] <= 0) {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[4];
                        } else {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[4] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[4];
                        }
                    }
                    break;
                case 4:
                    statName = "暴击";
                    statValue = player.getEvasion();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipment[this.categoryIndex] <= 0) {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[7];
                            } else {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[7] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[7];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipment[this.categoryIndex] > 0) {
                                statDelta = -ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[7];
                            }
                        } else if (player.equipment[this.categoryIndex] <= 0) {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[7];
                        } else {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[7] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[7];
                        }
                    }
                    break;
                case 5:
                    statName = "幸运";
                    statValue = player.getMagicPower();
                    if (this.itemCount > 0) {
                        if (this.categoryIndex == 0) {
                            if (player.equipment[this.categoryIndex] <= 0) {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[6];
                            } else {
                                statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex][0])[6] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[6];
                            }
                        } else if (this.itemIndex == 0) {
                            if (player.equipment[this.categoryIndex] > 0) {
                                statDelta = -ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[6];
                            }
                        } else if (player.equipment[this.categoryIndex] <= 0) {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[6];
                        } else {
                            statDelta = ItemData.getItemRow(this.itemIds[this.itemIndex - 1][0])[6] - ItemData.getItemRow((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[6];
                        }
                    }
                    break;
                default:
                    break;
            }

            // Changes are only previewed while a list entry is being picked (state 8). In other
            // states the plain value is shown.
            if (screenState == 8) {
                if (statDelta > 0) {
                    // (31 - lineHeight) / 2 centres one text line vertically in the panel. With
                    // lineHeight 12, text starts 9 pixels below boxY.
                    drawNumberText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 13427096);
                    drawNumberText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 13427096);
                    graphics.drawImage(arrowUpIcon, 198, boxY + (31 - lineHeight) / 2 + 3, 0);
                    // The change is right-aligned at x 226, after the arrow icon that is drawn at
                    // x 198.
                    drawNumberText(graphics, "" + statDelta, 226, boxY + (31 - lineHeight) / 2, 24, 13427096);
                } else if (statDelta < 0) {
                    drawNumberText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 15427703);
                    drawNumberText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 15427703);
                    graphics.drawImage(arrowDownIcon, 198, boxY + (31 - lineHeight) / 2 + 3, 0);
                    // The down arrow already carries the sign, so the magnitude is printed. A
                    // change of -8 is shown as a down arrow followed by 8.
                    drawNumberText(graphics, "" + Math.abs(statDelta), 226, boxY + (31 - lineHeight) / 2, 24, 15427703);
                } else {
                    drawNumberText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 13543794);
                    drawNumberText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 13543794);
                }
            } else {
                drawNumberText(graphics, statName, 146, boxY + (31 - lineHeight) / 2, 0, 13543794);
                drawNumberText(graphics, "" + statValue, 198, boxY + (31 - lineHeight) / 2, 24, 13543794);
            }
        }
        // The description box fills the space below the list panel, from y 250 to y 300.
        this.paintDescription(graphics, 2, 250, screenWidth - 4, 50);
    }

    // Header bar with one icon per character; the selected one is highlighted
    private static void drawCharacterTabs(Graphics graphics, int x, int y, int width, int height, int count) {
        drawAltFrame(graphics, 2, 2, width, 37);
        // The header image is drawn twice: once at the left and once mirrored at the right, 10
        // pixels in from each inner edge.
        ImageUtil.drawTransformed(graphics, headerImage, 12, 2 + (37 - headerImage.getHeight()) / 2, 0, ImageUtil.TRANSFORM_LEFT);
        ImageUtil.drawTransformed(graphics, headerImage, width + 2 - 10 - headerImage.getWidth(), 2 + (37 - headerImage.getHeight()) / 2, 0, ImageUtil.TRANSFORM_RIGHT);

        for (int i = 0; i < count; ++i) {
            Image icon;
            // Values 2 and 4 share one icon, and so do 3 and 5. Unknown values fall back to the
            // base icon rather than leaving icon unset.
            switch (getEntryValue(i)) {
                case 0:
                    icon = slotIconBase;
                    break;
                case 1:
                    icon = slotIconWeapon;
                    break;
                case 2:
                case 4:
                    icon = slotIconGem;
                    break;
                case 3:
                case 5:
                    icon = slotIconRing;
                    break;
                default:
                    icon = slotIconBase;
            }

            if (i == lastMode) {
                // The frame is fontSize * 4 wide and starts fontSize * 2 left of the icon centre,
                // so it is centred on the icon. With fontSize 12 it is 48 pixels wide.
                drawShadowFrame(graphics, 12 + (width - 20) * (i + 1) / (count + 1) - (fontSize << 1), 10, fontSize << 2, 21);
            }

            // Anchor 33 is HCENTER|BOTTOM, so icons hang from y 31 and are centred on their slot.
            // Slots split width - 20 into count + 1 gaps. With width 236 and one character, the
            // single icon sits at x 120.
            graphics.drawImage(icon, 12 + (width - 20) * (i + 1) / (count + 1), 31, 33);
        }

    }

    /**
     * Fills the description box. While picking (state 8) it shows the selected entry's text, using
     * the same one-row shift as the list for categories other than the first. Otherwise it shows
     * the text of the item currently equipped in the selected category, or a "none" line.
     */
    private void paintDescription(Graphics graphics, int x, int y, int width, int height) {
        drawFramedBox(graphics, 2, 250, width, 50, false);
        drawNumberText(graphics, "说明：", 17, 260, 0, -1);
        if (screenState == 8) {
            if (this.categoryIndex == 0) {
                // Index 1 of a label entry holds the description. Lines are wrapped at fontSize *
                // 13 pixels, which is 156 with fontSize 12.
                String[] lines = this.splitText(this.entryLabels[this.itemIndex][1], fontSize * 13);

                for (int i = 0; i < lines.length; ++i) {
                    // Text starts three characters right of "说明：" so it lines up after the label.
                    // Wrapped lines are 16 pixels apart.
                    drawNumberText(graphics, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
                }
            } else if (this.itemIndex == 0) {
                // The unequip row has no item behind it, so a fixed sentence is shown instead of
                // item text.
                drawNumberText(graphics, "卸下当前装备！", 17 + fontSize * 3, 260, 0, -1);
            } else {
                String[] lines = this.splitText(this.entryLabels[this.itemIndex - 1][1], fontSize * 13);

                for (int i = 0; i < lines.length; ++i) {
                    drawNumberText(graphics, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
                }
            }
        } else if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
            // When not picking, the text comes from ItemData for the equipped id, not from
            // entryLabels, so it does not depend on the list contents.
            String[] lines = this.splitText(ItemData.getItemStrings((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex))[1], fontSize * 13);

            for (int i = 0; i < lines.length; ++i) {
                drawNumberText(graphics, lines[i], 17 + fontSize * 3, 260 + (i << 4), 0, -1);
            }
        } else {
            drawNumberText(graphics, "说明：无！", 17, 260, 0, -1);
        }

    }
}
