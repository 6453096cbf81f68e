import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// InventoryScreen - menu screens for character status, skills and the quest log
public final class InventoryScreen {

    // === Screen Constants ===
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static int fontSize = 12;
    public static int lineHeight = 12;

    // === Images ===
    public static Image panelImage2 = null;
    public static Image frameImage = null;
    public static Image digitImage = null;
    public static Image iconSheet = null;
    public static Image boxImage = null;
    private static Image barBottomImage = null;
    public static Image attrIcon = null;
    private static Image barCapLeft = null;
    public static Image capImage = null;
    private static Image altEdgeImage = null;
    public static Image mzGzz = null;
    public static Image mzSpt = null;
    public static Image armorIcon = null;
    public static Image mzXyk = null;
    public static Image bootIcon = null;
    public static Image bodyIcon = null;
    public static Image helmetIcon = null;
    public static Image amuletIcon = null;
    public static Image beltIcon = null;
    public static Image barFull = null;
    public static Image barSegment = null;
    public static Image headerImage = null;
    public static int slotCount = 1;
    private static byte lastMode = 0;
    private byte categoryIndex = 0;
    public static int scrollOffset = 0;
    private int maxScroll = 0;
    public int depth = 7;
    private int colCount = 10;
    private static Actor player;
    private int[] cache = null;
    public static Image extraImage = null;

    // Build visible item indices
    private void buildVisibleIndices() {
        int count = 0;
        int i;
        byte mode = lastMode;
        if (mode == 0) {
            // Story mode: every entry already passed plus the current one
            for (i = 0; i < GameData.zhuxianStrings.length; i++) {
                // Column 1 of each story row is parsed as an int on every rebuild. A non-numeric
                // value there throws NumberFormatException.
                if (Engine.instance.flags[0] > Integer.parseInt(GameData.zhuxianStrings[i][1])) {
                    count++;
                }
            }
            // Story mode holds every entry whose threshold in column 1 is below flags[0], plus one
            // more slot for the current entry. With 3 passed entries the array has 4 slots.
            cache = new int[count + 1];
            // The extra slot must not run past the table. When every entry is passed, count + 1
            // would exceed the table length, so the array is capped at that length.
            if (cache.length > GameData.zhuxianStrings.length) {
                cache = new int[GameData.zhuxianStrings.length];
            }
        } else {
            // Task mode: collect the tasks whose flag has been set
            for (i = 1; i < Engine.instance.flags.length; i++) {
                if (Engine.instance.flags[i] > 0) count++;
            }
            // In task mode the array is never filled by position, so its length must match the
            // number of set flags exactly. If it is capped below that count, the second loop
            // writes past the end.
            cache = new int[count];
            if (cache.length > GameData.zhuxianStrings.length) {
                cache = new int[GameData.zhuxianStrings.length];
            }
            // Second pass over the same flags. It relies on flags not changing between the two
            // passes, so the count and the number of writes agree.
            count = 0;
            for (i = 1; i < Engine.instance.flags.length; i++) {
                if (Engine.instance.flags[i] > 0) {
                    cache[count] = i - 1;
                    count++;
                }
            }
        }
    }

    // Draw item list panel
    private void drawItemList(Graphics g, int x, int y, int w, int h) {
        // The scroll range is cache.length - colCount. It is negative when every row fits, and the
        // scrollbar is then drawn with a negative range.
        drawScrollbar(g, 2, 42, 117, 258, cache.length - colCount, scrollOffset);

        if (cache.length > colCount) {
            // More items than fit: scroll mode
            int idx = categoryIndex - scrollOffset;
            // Row pitch is 228 * row / colCount, which spreads colCount rows over 228 pixels. With
            // colCount 10, row 3 sits at 57 + 68 = 125. The box starts one pixel above the text.
            drawShadedBox(g, 12, 57 + ((154 + 74) * idx / colCount) - 1, 97, lineHeight + 4);

            if (lastMode == 0) {
                // Only colCount rows are drawn, starting at scrollOffset. scrollOffset must stay
                // at or below cache.length - colCount, or cache and the story table are read past
                // their ends.
                for (int i = scrollOffset; i < colCount + scrollOffset; i++) {
                    // In story mode the last cached row is the current entry. It is drawn in the
                    // in-progress colour, and earlier rows in the finished colour.
                    if (i == cache.length - 1) {
                        // Story rows index the table directly with i, not through cache. This
                        // works because story mode fills cache with a prefix of the table, so the
                        // rows match.
                        drawText(g, GameData.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 15073297);
                    } else {
                        drawText(g, GameData.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 13427096);
                    }
                }
            } else {
                for (int i = scrollOffset; i < colCount + scrollOffset; i++) {
                    // A task is shown in the finished colour only when its flag equals 100. The
                    // detail panel instead treats 4 as finished, so the two colour rules differ.
                    if (Engine.instance.flags[cache[i] + 1] == 100) {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 13427096);
                    } else {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * (i - scrollOffset) / colCount, 0, 15073297);
                    }
                }
            }
        } else if (cache.length > 0) {
            // All items fit: highlight current selection
            if (cache.length > 0) {
                drawShadedBox(g, 12, 57 + (154 + 74) * categoryIndex / colCount - 1, 97, lineHeight + 4);
            }

            if (lastMode == 0) {
                for (int i = 0; i < cache.length; i++) {
                    if (i == cache.length - 1) {
                        drawText(g, GameData.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 15073297);
                    } else {
                        drawText(g, GameData.zhuxianStrings[i][2], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 13427096);
                    }
                }
            } else {
                // When every row fits, all rows are drawn from index 0 with no scroll offset.
                for (int i = 0; i < cache.length; i++) {
                    if (Engine.instance.flags[cache[i] + 1] == 100) {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 13427096);
                    } else {
                        drawText(g, dialogOptions[cache[i]][0], 2 + capImage.getWidth(), 57 + (154 + 74) * i / colCount, 0, 15073297);
                    }
                }
            }
        }
    }

    // Draw item detail panel (right side)
    private void drawItemDetail(Graphics g, int x, int y, int w, int h) {
        drawFramedBox(g, 121, 42, 117, 258, false);
        drawText(g, "简介：", 121 + capImage.getWidth(), 42 + capImage.getHeight(), 0, 16233809);
        drawText(g, "提示：", 121 + capImage.getWidth(), 42 + capImage.getHeight() + (lineHeight << 3), 0, 16233809);
        drawText(g, "状态：", 121 + capImage.getWidth(), 300 - (lineHeight << 2), 0, 16233809);

        String[] z;
        int i;
        // The three headings are drawn even when the list is empty. The body text is then skipped,
        // so an empty list shows only the headings.
        if (cache.length <= 0) return;

        if (lastMode == 0) {
            // Text is wrapped to fontSize * 7 pixels (84 at size 12) to fit the right panel.
            // Column 3 holds the intro text and column 4 holds the hint.
            z = splitText(GameData.zhuxianStrings[categoryIndex][3], fontSize * 7);
            for (i = 0; i < z.length; i++) {
                // The x position uses capImage's height, while the headings use its width. Wrapped
                // lines are spaced 16 pixels apart through i << 4.
                drawText(g, z[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + 16 + (i << 4), 0, -1);
            }
            z = splitText(GameData.zhuxianStrings[categoryIndex][4], fontSize * 7);
            for (i = 0; i < z.length; i++) {
                // The hint block starts lineHeight * 8 pixels below the intro heading (96 at size
                // 12). Intro text longer than about 5 wrapped lines runs into it.
                drawText(g, z[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + (lineHeight << 3) + 16 + (i << 4), 0, -1);
            }
            // In story mode every entry except the last cached one counts as completed.
            if (categoryIndex != cache.length - 1) {
                drawText(g, "已完成！", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 13427096);
            } else {
                drawText(g, "进行中...", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 15073297);
            }
        } else {
            z = splitText(dialogOptions[cache[categoryIndex]][1], fontSize * 7);
            for (i = 0; i < z.length; i++) {
                drawText(g, z[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + 16 + (i << 4), 0, -1);
            }
            z = splitText(dialogOptions[cache[categoryIndex]][2], fontSize * 7);
            for (i = 0; i < z.length; i++) {
                drawText(g, z[i], 121 + capImage.getHeight(), 42 + capImage.getHeight() + (lineHeight << 3) + 16 + (i << 4), 0, -1);
            }
            // A task counts as completed here when its flag equals 4.
            if (Engine.instance.flags[cache[categoryIndex] + 1] == 4) {
                drawText(g, "已完成！", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 13427096);
            } else {
                drawText(g, "进行中...", 121 + capImage.getHeight(), 300 - lineHeight * 3 + 3, 0, 15073297);
            }
        }
    }

    // Draw header with tabs
    private static void drawTabHeader(Graphics g, int x, int y, int w, int h) {
        drawAltFrame(g, 2, 2, w, 37);
        DrawUtil.drawTransformed(g, headerImage, 12, 2 + (37 - headerImage.getHeight()) / 2, 0, DrawUtil.leftTransform);
        DrawUtil.drawTransformed(g, headerImage, w + 2 - 10 - headerImage.getWidth(), 2 + (37 - headerImage.getHeight()) / 2, 0, DrawUtil.rightTransform);

        String[] labels = {"经历", "任务"};
        for (int i = 0; i < labels.length; i++) {
            if (i == lastMode) {
                // Tab i is centred at one (i + 1)/3 of the inner width. With w = 236, tab 0 is at
                // 12 + 72 = 84 and tab 1 at 156. The box is twice the font size plus 20 wide,
                // shifted left by fontSize + 10, so it is centred on the text anchor.
                drawShadedBox(g, 12 + (w - 20) * (i + 1) / 3 - fontSize - 10, 11, (fontSize << 1) + 20, 19);
                // Anchor 17 is HCENTER | TOP, so labels are centred on the x position given.
                drawText(g, labels[i], 12 + (w - 20) * (i + 1) / 3, 13, 17, 16777215);
            } else {
                drawText(g, labels[i], 12 + (w - 20) * (i + 1) / 3, 13, 17, 10916476);
            }
        }
    }

    // Draw stats page
    private void drawStatsPage(Graphics g) {
        drawBackground(g);
        paintSlotBar(g, 2, 2, screenWidth - 4, 37, slotCount);
        String statName = null;

        // There are six stat rows, each 35 pixels apart in a 31-pixel box. Row 5 ends at 42 + 175
        // + 31 = 248, just above the intro panel at y 250.
        for (int i = 0; i < 6; i++) {
            int valueY = 42 + i * 35;
            drawFramedBox(g, 144, valueY, 94, 31, false);
            g.setColor(206, 169, 114);
            int statValue = 0;
            switch (i) {
                case 0:
                    statName = "体力";
                    // The stats shown are player's, but the bars and intro use the entry chosen by
                    // getEntryValue(lastMode). Both refer to the same character only if player is
                    // that entry.
                    statValue = player.getMaxHp();
                    break;
                case 1:
                    statName = "防御";
                    statValue = player.getDefense();
                    break;
                case 2:
                    statName = "攻击";
                    statValue = player.getAttack();
                    break;
                case 3:
                    statName = "内功";
                    statValue = player.getInnerPower();
                    break;
                case 4:
                    statName = "暴击";
                    statValue = player.getCritical();
                    break;
                case 5:
                    statName = "幸运";
                    statValue = player.getLuck();
                    break;
            }
            drawText(g, new StringBuffer().append(statName).append("  ").append(statValue).toString(), 144 + 15, valueY + (31 - lineHeight) / 2, 0, 13543794);
        }

        drawCharacterBars(g, 2, 42, 140, 206, getEntryValue(lastMode));
        drawIntroPage(g, 2, 250, screenWidth - 4, 50);
    }

    // Draw character description
    private void drawIntroPage(Graphics g, int x, int y, int w, int h) {
        drawFramedBox(g, 2, 250, w, 50, false);
        g.setColor(16777215);
        drawText(g, "说明：", 2 + 15, 250 + 10, 0, -1);
        String introText = null;

        // Entry 4 and any unknown entry share the same fallback text.
        switch (getEntryValue(lastMode)) {
            case 0:
                introText = "性格懦弱，却又坚强。从来不求人。";
                break;
            case 1:
                introText = "因居住在摩天崖，故称之为摩天居士。";
                break;
            case 2:
                introText = "身负高深的家传武功，总喜欢耍小性子。";
                break;
            case 3:
                introText = "杀人如麻，却一天内最多杀三人，脾气暴躁。";
                break;
            case 4:
                introText = "角色说明策划没给";
                break;
            default:
                introText = "角色说明策划没给";
                break;
        }

        // Intro text wraps at fontSize * 13 (156 px). It is indented by three font widths, which
        // clears the heading.
        String[] z = splitText(introText, fontSize * 13);
        for (int j = 0; j < z.length; j++) {
            drawText(g, z[j], 2 + 15 + (fontSize * 3), 250 + 10 + (j << 4), 0, -1);
        }
    }

    // Draw portrait, level and the HP / energy bars of a character
    private static void drawCharacterBars(Graphics g, int x, int y, int w, int h, int entryId) {
        drawFramedBox(g, 2, 42, 140, 206, false);
        short level = getEntry(entryId).level;
        int hp = getEntry(entryId).hp;
        int maxHp = getEntry(entryId).getMaxHp();
        int energy = getEntry(entryId).energy;
        int maxEnergy = getEntry(entryId).getMaxEnergy();
        Image nameImage;
        Image figureImage;
        switch (entryId) {
            case 0:
                // Entry 0 changes its name image once story flag 0 reaches 37.
                if (Engine.instance.flags[0] < 37) {
                    nameImage = mzGzz;
                } else {
                    nameImage = mzSpt;
                }
                figureImage = bodyIcon;
                break;
            case 1:
                nameImage = mzXyk;
                figureImage = amuletIcon;
                break;
            case 2:
            case 4:
                nameImage = armorIcon;
                figureImage = helmetIcon;
                break;
            case 3:
            case 5:
                nameImage = bootIcon;
                figureImage = beltIcon;
                break;
            default:
                nameImage = mzGzz;
                figureImage = bodyIcon;
                break;
        }
        DrawUtil.drawTransformed(g, figureImage, 2 + capImage.getWidth() + 36, 162, 36, DrawUtil.portraitTransform);
        g.drawImage(nameImage, 2 + capImage.getWidth() - 3, 193, 0);
        g.drawImage(attrIcon, 2 + capImage.getWidth() - 3, 194 + nameImage.getHeight() + 5, 0);
        // The level is drawn right-aligned, with its x position moved right by the digit count
        // times one tenth of the sheet width. This assumes iconSheet holds 10 equal-width digit
        // cells.
        drawNumber(g, iconSheet, level, 2 + capImage.getWidth() - 3 + attrIcon.getWidth() + iconSheet.getWidth() / 10 * countDigits(level) + 3,
                194 + nameImage.getHeight() + 5, 10);

        // HP: "current/max" text and bar
        g.drawImage(barCapLeft, 142 - barFull.getWidth() - 8, 194, 36);
        drawNumber(g, digitImage, maxHp, 142 - capImage.getWidth() + 3, 194 - digitImage.getHeight() - 1, 12);
        // This draws the 5x7 glyph at x 50 of digitImage, used as the separator between current
        // and max. It is placed one cell left of the max value, and then the current value is
        // drawn to its left.
        DrawUtil.drawClip(50, 0, 5, 7, 142 - capImage.getWidth() + 3 - (countDigits(maxHp) + 1) * 5, 194 - digitImage.getHeight() - 1, g, digitImage, 0, 0);
        drawNumber(g, digitImage, hp, 142 - capImage.getWidth() + 3 - (countDigits(maxHp) + 1) * 5, 194 - digitImage.getHeight() - 1, 12);
        g.drawImage(barFull, 142 - barFull.getWidth() - 8, 194, 0);
        // The bar fill width is hp / maxHp of the bar width, minus 2 for the border. If maxHp is 0
        // this divides by zero. If hp is 0 the width becomes -2, which clips everything out.
        g.setClip(142 - barFull.getWidth() - 8 + 1, 194, hp * barFull.getWidth() / maxHp - 2, 5);
        // The segment is tiled one time past the integer quotient, so a partial last tile still
        // covers the bar's full width. The clip set above trims it to the fill length.
        for (int i = 0; i <= barFull.getWidth() / barSegment.getWidth(); i++) {
            g.drawImage(barSegment, 142 - barFull.getWidth() - 8 + i * barSegment.getWidth(), 194, 0);
        }
        // The clip is reset to the full screen. Otherwise later drawing would be cut to the bar.
        g.setClip(0, 0, screenWidth, screenHeight);

        // Energy: "current/max" text and bar, drawn from the lower half of the segment image
        g.drawImage(barBottomImage, 142 - barFull.getWidth() - 8, 194 + barFull.getHeight() + 3, 0);
        drawNumber(g, digitImage, maxEnergy, 142 - capImage.getWidth() + 3, 194 + barFull.getHeight() + 3 + 3, 12);
        DrawUtil.drawClip(50, 0, 5, 7, 142 - capImage.getWidth() + 3 - (countDigits(maxEnergy) + 1) * 5, 194 + barFull.getHeight() + 3 + 3, g, digitImage, 0,
                0);
        drawNumber(g, digitImage, energy, 142 - capImage.getWidth() + 3 - (countDigits(maxEnergy) + 1) * 5, 194 + barFull.getHeight() + 3 + 3, 12);
        g.drawImage(barFull, 142 - barFull.getWidth() - 8, 194 + barFull.getHeight() + 3 + barBottomImage.getHeight(), 0);
        g.setClip(142 - barFull.getWidth() - 8 + 1, 194 + barFull.getHeight() + 3 + barBottomImage.getHeight(),
                energy * barFull.getWidth() / maxEnergy - 2, 5);
        for (int i = 0; i <= barFull.getWidth() / barSegment.getWidth(); i++) {
            // The energy segments are drawn 5 pixels higher. Only the lower half of the segment
            // image then falls inside the 5-pixel clip, which gives the bar its other colour.
            g.drawImage(barSegment, 142 - barFull.getWidth() - 8 + i * barSegment.getWidth(),
                    194 + barFull.getHeight() + 3 + barBottomImage.getHeight() - 5, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Draw skill list page
    private void drawSkillPage(Graphics g) {
        String[] categories = null;
        drawBackground(g);
        paintSlotBar(g, 2, 2, screenWidth - 4, 37, slotCount);
        drawFramedBox(g, 2, 42, 130, 135, false);
        // There are five equip slots, and categoryIndex indexes both this list and getEquippedIds.
        // The equipped-id array must have at least five entries.
        categories = new String[]{"武功", "武功", "武功", "心法", "心法"};

        int i;
        for (i = 0; i < categories.length; i++) {
            if (i == categoryIndex) {
                // Rows divide the box height minus both caps into five slots. At a cap height of
                // h, row i is at 45 + h + (135 - 2h) * i / 5.
                drawShadedBox(g, 11, 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length - 1, 112, lineHeight + 4);
            }
            drawText(g, categories[i], 2 + capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 0, 16233809);

            if (i == categoryIndex) {
                // A negative equipped id means the slot is empty, and "无" is drawn in its place.
                if (getEquippedIds(getEntryValue(lastMode))[i] >= 0) {
                    drawText(g, GameData.getSkillStrings((short) getEquippedIds(getEntryValue(lastMode))[i])[0], 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                } else {
                    drawText(g, "无", 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, -1);
                }
            } else if (getEquippedIds(getEntryValue(lastMode))[i] >= 0) {
                drawText(g, GameData.getSkillStrings((short) getEquippedIds(getEntryValue(lastMode))[i])[0], 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            } else {
                drawText(g, "无", 2 + 130 - capImage.getWidth(), 42 + capImage.getHeight() + 3 + (135 - (capImage.getHeight() << 1)) * i / categories.length, 24, 10916476);
            }
        }

        for (i = 0; i < 4; i++) {
            drawFramedBox(g, 2 + 130 + 2, 42 + i * 35, 104, 31, false);
            String label = "";
            String valueText = "";
            switch (i) {
                case 0:
                    label = "伤害";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        // Ids of 20 and above read damage from column 5 and growth from column 6.
                        // Lower ids read columns 7 and 8. Cost comes from column 2 in both cases.
                        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 20) {
                            valueText = new StringBuffer().append("").append(GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[5]).toString();
                        } else {
                            valueText = new StringBuffer().append("").append(GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[7]).toString();
                        }
                    }
                    break;
                case 1:
                    label = "属性";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        int skillId = getEquippedIds(getEntryValue(lastMode))[categoryIndex];
                        // Column 4 holds the attack attribute code. Unknown codes are shown as the
                        // first, normal attribute.
                        switch (GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[4]) {
                            case 0:
                                valueText = "普通";
                                break;
                            case 1:
                                valueText = "挑飞";
                                break;
                            case 2:
                                valueText = "空斩";
                                break;
                            case 3:
                                valueText = "破防";
                                break;
                            case 4:
                                valueText = "恢复";
                                break;
                            default:
                                valueText = "普通";
                                break;
                        }
                    }
                    break;
                case 2:
                    label = "消耗";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 20) {
                            valueText = new StringBuffer().append("").append(GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[2]).toString();
                        } else {
                            valueText = new StringBuffer().append("").append(GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[2]).toString();
                        }
                    }
                    break;
                case 3:
                    label = "增长";
                    if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
                        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 20) {
                            valueText = new StringBuffer().append("").append(GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[6]).toString();
                        } else {
                            valueText = new StringBuffer().append("").append(GameData.getSkillRow((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[8]).toString();
                        }
                    }
                    break;
            }
            g.setColor(206, 169, 114);
            drawText(g, label, 2 + 130 + 14, 42 + i * 35 + (31 - lineHeight) / 2, 0, 13543794);
            // Anchor 24 is RIGHT | TOP, so values are right-aligned inside the stat box.
            drawText(g, new StringBuffer().append("").append(valueText).toString(), 2 + 130 + 4 + 104 - 22, 42 + i * 35 + (31 - lineHeight) / 2, 24, 13543794);
        }

        drawDescription2(g, 2, 180, screenWidth - 4, 120);
    }

    // Draw skill description
    private void drawDescription2(Graphics g, int x, int y, int w, int h) {
        drawFramedBox(g, 2, 180, w, 120, false);
        drawText(g, "说明：", 2 + 15, 180 + 10, 0, -1);
        if (getEquippedIds(getEntryValue(lastMode))[categoryIndex] >= 0) {
            // Column 1 of the skill strings holds the description. It wraps at 156 pixels into the
            // lower panel.
            String[] z = splitText(GameData.getSkillStrings((short) getEquippedIds(getEntryValue(lastMode))[categoryIndex])[1], fontSize * 13);
            for (int i = 0; i < z.length; i++) {
                drawText(g, z[i], 2 + 15 + (fontSize * 3), 180 + 10 + (i << 4), 0, 16777215);
            }
        } else {
            drawText(g, "无！", 2 + 15 + (fontSize * 3), 180 + 10, 0, 16777215);
        }
    }
}
