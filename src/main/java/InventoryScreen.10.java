import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 菜单与界面绘制
public final class InventoryScreen {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static int fontSize = 12;
    public static int lineHeight = 12;

    // ========================================
    // 图片资源
    // ========================================
    public static Image panelImage2 = null;
    public static Image frameImage = null;
    private static Image dialogKeyLeft = null;
    private static Image bgImage = null;
    private static Image buttonImage = null;
    public static Image capImage = null;
    private static Image frameEdgeB = null;
    private static Image altCornerImage = null;
    private static Image altEdgeImage = null;
    public static Image headerImage = null;
    public static Image arrowImage = null;
    public static int scrollOffset = 0;     // 存档列表滚动
    public int depth = 7;
    public static int blinkFrame = 3;       // 闪烁帧
    public static int visibleLines = 12;    // 信息面板每页行数
    private static Image sliderCapImage = null;
    private static Image sliderKnobImage = null;
    private static Image sliderTileImage = null;
    private static Image sliderThumbImage = null;
    private static Image progressCapImage = null;
    private static Image progressTileImage = null;

    // ========================================
    // 主菜单
    // ========================================
    /** 参数为选中项索引 */
    public final void drawMainMenu(Graphics g, int selectedIdx) {
        drawMainScreen(g);

        // 菜单面板
        int menuH = 174;
        int menuW = 77;
        int menuX = 5;
        int menuY = 10;
        drawAltFrame(g, menuX, menuY, menuW, menuH);

        // 7个菜单项
        String[] labels = {"超级商城", "继续游戏", "即时保存", "读取记录", "声音设置", "游戏帮助", "回主菜单"};

        for (int i = 0; i < labels.length; i++) {
            if (i == selectedIdx) {
                // 选中项: 高亮背景
                drawShadedBox(g, 15, 25 + i * 144 / labels.length - 1, 57, lineHeight + 4);
                g.setColor(0xFFFFFF);
                drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, -1);
            } else if (i != 2 && i != 3 || !GameView.instance.eventRunning
                    && GameView.battleState == 0) {
                // 可选项
                if (i == 0) {
                    drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, 0xFF0000);
                } else {
                    drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, 0xA6927C);
                }
            } else {
                // 禁用项
                drawText(g, labels[i], 43, 25 + i * 144 / labels.length, 17, 0x949494);
            }
        }

        // 选中项的说明框
        int descW = 230;
        int descH = 50;
        int descX = 5;
        int descY = 245;
        InventoryScreen screen = this;
        drawFramedBox(g, descX, descY, descW, descH, false);
        // selectedIdx indexes menuItems directly, so it must stay within both that array and the
        // seven labels; text wraps at fontSize*13, which is 156 px at the default size 12.
        String[] descLines = splitText(screen.menuItems[selectedIdx], fontSize * 13);
        g.setColor(0xFFFFFF);
        drawText(g, "说明：", 20, descY + 10, 0, -1);
        for (int i = 0; i < descLines.length; i++) {
            // Wrapped lines are spaced 16 px apart (i<<4) and indented by three character widths
            // so they line up after the "说明：" prefix.
            drawText(g, descLines[i], 20 + fontSize * 3, descY + 10 + (i << 4), 0, -1);
        }
    }

    // ========================================
    // 音量滑块
    // ========================================
    /** level 为音量级别 0-5 */
    public final void drawVolumeSlider(Graphics g, int level) {
        drawMainScreen(g);

        int boxY = screenHeight / 2 - 60;
        int boxHei = 70;
        int boxW = screenWidth - 80;
        int boxX = 40;

        drawFramedBox(g, boxX, boxY, boxW, boxHei, false);

        int cx = boxX + boxW / 2;
        g.setColor(247, 181, 81);
        drawText(g, "调节音量", cx, boxY + 10, 17, 0xF7B551);

        // 箭头
        MathUtil2.drawTransformed(g, arrowImage, 55, boxY + 35, 0, MathUtil2.TRANS_LEFT);
        MathUtil2.drawTransformed(g, arrowImage, boxW + boxX - 15 - arrowImage.getHeight(), boxY + 35, 0, MathUtil2.TRANS_RIGHT);

        // 黑色竖条（背景）
        g.setColor(0x000000);
        for (int k = 0; k < 5; k++) {
            // Five slots share boxW-50 px of width; at the default width boxW=160, so each slot is
            // 110/5=22 px and the 15 px bar is centred with (22-15)/2=3 px, giving bar k at
            // x=68+22k.
            g.fillRect(65 + ((boxW - 50) / 5 - 15) / 2 + (boxW - 50) * k / 5,
                    boxY + 35, 15, 11);
        }
        // 绿色竖条（填充）
        g.setColor(204, 225, 152);
        // level decides how many bars are filled, so values above 5 would paint past the five
        // background bars. Each fill is inset 1 px on every side of its black bar.
        for (int k = 0; k < level; k++) {
            g.fillRect(66 + ((boxW - 50) / 5 - 15) / 2 + (boxW - 50) * k / 5,
                    boxY + 35 + 1, 15 - 2, 11 - 2);
        }
    }

    // ========================================
    // 信息面板（支持滚动）
    // ========================================
    public final void drawInfoPanel(Graphics g, int totalItems, int scrollTop,
                                    String[] texts, boolean hasTabs, int currentTab) {
        drawMainScreen(g);

        int mw = screenWidth - 4;

        drawAltFrame(g, 2, 2, mw, 37);

        if (hasTabs) {
            // 标签模式: currentTab 为当前标签
            MathUtil2.drawTransformed(g, headerImage, 12, 2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, headerImage, mw + 2 - 10 - headerImage.getWidth(),
                    2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);

            String[] tabLabels = {"简介", "规则", "说明"};
            for (int t = 0; t < tabLabels.length; t++) {
                if (t == currentTab) {
                    // Tabs split mw-20 into tabLabels.length+1 equal parts, and tab t is centred
                    // at the (t+1)th division. With mw=236 the centres fall at 12+54, 12+108 and
                    // 12+162.
                    drawShadedBox(g, 12 + (mw - 20) * (t + 1) / (tabLabels.length + 1) - fontSize - 10,
                            11, (fontSize << 1) + 20, 19);
                    drawText(g, tabLabels[t], 12 + (mw - 20) * (t + 1) / (tabLabels.length + 1),
                            13, 17, 0xFFFFFF);
                } else {
                    drawText(g, tabLabels[t], 12 + (mw - 20) * (t + 1) / (tabLabels.length + 1),
                            13, 17, 0xA6927C);
                }
            }
        } else {
            // 普通标题
            drawShadedBox(g, (screenWidth >> 1) - 35, 11, 70, 19);
            drawText(g, "关   于", screenWidth >> 1, 13, 17, 0xFFFFFF);
        }

        // 滚动文字面板
        int panelW2 = screenWidth - 4;
        int panelH2 = screenHeight - 70;
        drawScrollbar(g, 2, 41, panelW2, panelH2, totalItems, scrollTop);

        // A totalItems value of zero or less means static text: every entry of texts is drawn from
        // y=61, with no scrolling.
        if (totalItems <= 0) {
            for (int i = 0; i < texts.length; i++) {
                drawText(g, texts[i], 2 + panelW2 / 2, 61 + (i << 4), 17, -1);
            }
        } else {
            // In scrolling mode texts must hold at least scrollTop+visibleLines entries. The block
            // of 16 px lines is centred vertically inside the panel.
            for (int i = scrollTop; i < scrollTop + visibleLines; i++) {
                drawText(g, texts[i], 2 + panelW2 / 2, 41 + (panelH2 - 16 * visibleLines) / 2 + (i - scrollTop << 4), 17, -1);
            }
        }
    }

    // ========================================
    // 确认 - 返回主菜单
    // ========================================
    public static void drawConfirmReturn(Graphics g) {
        String txt = "确定回到主菜单？";
        drawMainScreen(g);
        drawTextBlock(g, 30, 110, 180, 50, txt, 0);
    }

    // ========================================
    // 确认 - 保存
    // ========================================
    public static void drawConfirmSave(Graphics g) {
        String txt = "是否保存";
        drawMainScreen(g);
        drawTextBlock(g, 30, 110, 180, 60, txt, 0);
    }

    // ========================================
    // 存档列表
    // ========================================
    public static void drawArchiveList(Graphics g, int selectedSlot) {
        // The arrows sit at two thirds of the screen width, which is x=160 on a 240 px screen. Up
        // and down arrows are each drawn twice, 3 px apart, to make a double chevron.
        int arrowX = (screenWidth << 1) / 3;
        g.drawImage(arrowImage, arrowX, 5, 17);
        g.drawImage(arrowImage, arrowX, 8, 17);
        MathUtil2.drawTransformed(g, arrowImage, arrowX, screenHeight - 85, 17, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, arrowImage, arrowX, screenHeight - 88, 17, MathUtil2.TRANS_FLIP_V);

        // 显示从 scrollOffset 起的3条
        for (int i = scrollOffset; i < 3 + scrollOffset; i++) {
            drawArchiveSlot(g, 85, 20 + 70 * (i - scrollOffset), 145, 65, i, selectedSlot);
        }
    }

    /** 单条存档 */
    public static void drawArchiveSlot(Graphics g, int x, int y, int w, int slotH, int slotIdx, int selectedSlot) {
        // The slotH parameter is ignored; a slot is always 65 px tall, and drawArchiveList steps
        // 70 px per slot to leave a 5 px gap.
        drawFramedBox(g, x, y, w, 65, false);
        // The selected slot gets its highlighted frame only on blink-on frames, which makes it
        // flash.
        if (selectedSlot == slotIdx && isBlinkOn(blinkFrame, 2)) {
            drawFramedBox(g, x, y, w, 65, true);
        }

        switch (slotIdx) {
            case 0: drawText(g, "即时记录 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 1: drawText(g, "存档一 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 2: drawText(g, "存档二 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 3: drawText(g, "存档三 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            case 4: drawText(g, "存档四 ", x + capImage.getWidth(), y + 10, 0, -1); break;
            default: drawText(g, "存档 ", x + capImage.getWidth(), y + 10, 0, -1); break;
        }

        // The name "空" marks an unused slot, which is shown centred as 未使用 instead of its name.
        if (GameView.slotNames[slotIdx].equals("空")) {
            drawText(g, "未使用 ", x + w / 2, y + (65 - lineHeight) / 2, 17, -1);
        } else {
            drawText(g, GameView.slotNames[slotIdx], x + w - capImage.getWidth(),
                    y + 10 + 16, 24, -1);
        }
    }

    public static void drawBadge(Graphics g, int x, int y) {
        g.drawImage(frameImage, 0, y, 0);
        g.drawImage(dialogKeyLeft, 0 + (frameImage.getWidth() - dialogKeyLeft.getWidth() >> 1), y + (frameImage.getHeight() >> 1), 0);
    }

    /** 居中 */
    public static void drawCenteredImage(Graphics g, int x, int y) {
        g.drawImage(frameImage, x, y, 0);
        g.drawImage(bgImage, x + (frameImage.getWidth() - bgImage.getWidth() >> 1), y + (frameImage.getHeight() - bgImage.getHeight() >> 1), 0);
    }

    /** 面板边框 */
    public static void drawFramedPanel(Graphics g, int x, int y, int width, int height) {
        // innerH is the height left after removing the two corner pieces. The edge loop runs with
        // <= so the last tile overhangs, and the clip that omits the bottom corner height trims
        // that overhang.
        int innerH = height - (altCornerImage.getHeight() << 1);
        g.setClip(x, y, width, height - altCornerImage.getHeight());
        for (int i = 0; i <= innerH / altEdgeImage.getHeight(); i++) {
            // The side edges are rotated tiles, which is why their vertical step uses the tile
            // width, and their offset uses the corner width, instead of heights.
            MathUtil2.drawTransformed(g, altEdgeImage, x, y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, altEdgeImage, x + width - altCornerImage.getHeight(), y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, MathUtil2.TRANS_RIGHT);
        }
        int innerW = width - (altCornerImage.getWidth() << 1);
        g.setClip(x, y, width - altCornerImage.getWidth(), height);
        for (int i = 0; i <= innerW / altEdgeImage.getWidth(); i++) {
            g.drawImage(altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y, 0);
            MathUtil2.drawTransformed(g, altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y + height - altEdgeImage.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
        }
        // The clip is reset to the full screen before the corners are drawn, because the edge
        // clips would otherwise cut off the right and bottom corners.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(altCornerImage, x, y, 0);
        MathUtil2.drawTransformed(g, altCornerImage, x, y + altCornerImage.getHeight() + innerH, 0, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, altCornerImage, x + width - altCornerImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
        MathUtil2.drawTransformed(g, altCornerImage, x + width - altCornerImage.getWidth(), y + altCornerImage.getHeight() + innerH, 0, MathUtil2.TRANS_ROT180);
        g.setColor(54, 46, 43);
        // The dark fill is painted last, so it covers only the inner area and leaves the border
        // visible.
        g.fillRect(x + altCornerImage.getWidth(), y + altEdgeImage.getHeight(), innerW, innerH);
    }

    /** 蓝色面板 */
    public static void drawBluePanel(Graphics g, int x, int y, int width, int height) {
        int innerH = height - (capImage.getHeight() << 1);
        g.setColor(204, 236, 255);
        // Unlike drawFramedPanel, the background here is filled first over the whole rect, and the
        // border is drawn on top of it.
        g.fillRect(x, y, width, height);
        g.setClip(x, y, width, height - capImage.getHeight());
        for (int i = 0; i <= innerH / frameEdgeB.getHeight(); i++) {
            MathUtil2.drawTransformed(g, frameEdgeB, x, y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, frameEdgeB, x + width - capImage.getHeight(), y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_RIGHT);
        }
        int innerW = width - (capImage.getWidth() << 1);
        g.setClip(x, y, width - capImage.getWidth(), height);
        for (int i = 0; i <= innerW / frameEdgeB.getWidth(); i++) {
            g.drawImage(frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y, 0);
            MathUtil2.drawTransformed(g, frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y + height - frameEdgeB.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
        }
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(capImage, x, y, 0);
        MathUtil2.drawTransformed(g, capImage, x, y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_ROT180);
    }

    /** 深色面板 */
    public static void drawDarkPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(54, 46, 43);
        g.fillRect(x, y, width, height);
        int innerH = height - (capImage.getHeight() << 1);
        g.setClip(x, y, width, height - capImage.getHeight());
        for (int i = 0; i <= innerH / frameEdgeB.getHeight(); i++) {
            MathUtil2.drawTransformed(g, frameEdgeB, x, y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_LEFT);
            MathUtil2.drawTransformed(g, frameEdgeB, x + width - capImage.getHeight(), y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, MathUtil2.TRANS_RIGHT);
        }
        int innerW = width - (capImage.getWidth() << 1);
        g.setClip(x, y, width - capImage.getWidth(), height);
        for (int i = 0; i <= innerW / frameEdgeB.getWidth(); i++) {
            g.drawImage(frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y, 0);
            MathUtil2.drawTransformed(g, frameEdgeB, x + capImage.getWidth() + i * frameEdgeB.getWidth(), y + height - frameEdgeB.getHeight(), 0, MathUtil2.TRANS_FLIP_V);
        }
        // This reset uses a literal 240x320 instead of GameView's dimensions.
        g.setClip(0, 0, 240, 320);
        g.drawImage(capImage, x, y, 0);
        MathUtil2.drawTransformed(g, capImage, x, y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_FLIP_V);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y, 0, MathUtil2.TRANS_MIRROR);
        MathUtil2.drawTransformed(g, capImage, x + width - capImage.getWidth(), y + capImage.getHeight() + innerH, 0, MathUtil2.TRANS_ROT180);
    }

    /** 按位数偏移后绘制数字 */
    public static void drawOffsetImage(Graphics g, Image img, int halfDig, int x, int bottom, int pad, int frame) {
        int offsetX = 0;
        // The x shift is half the width of the drawn number. The image is treated as a strip of 10
        // glyphs, so for img width 100 and a 3-digit value it is 10*3/2=15; negative numbers add
        // one glyph for the minus sign.
        int off2 = img.getWidth() / 10 * countDigits(halfDig) / 2;
        if (halfDig < 0) off2 = img.getWidth() / 10 * (countDigits(-halfDig) + 1) / 2;
        MathUtil2.drawNumber(g, img, halfDig, x + off2, bottom - img.getHeight(), 10, frame);
    }

    // ========================================
    // 进度条
    // ========================================
    public static void drawProgressBar(Graphics g, int x, int y, int width, int value, boolean icon, int max) {
        // The filled length is (width-5)*value/max, so max must be non-zero. The fill is drawn
        // only as four 1 px lines at y+5..y+8.
        int innerW = width - (progressTileImage.getWidth() << 1);
        g.drawImage(progressCapImage, x, y, 17);
        for (int i1 = 0; i1 <= innerW / progressTileImage.getWidth(); i1++) {
            g.drawImage(progressTileImage, x + progressCapImage.getWidth() + i1 * progressTileImage.getWidth(), y + 2, 17);
        }
        MathUtil2.drawTransformed(g, progressCapImage, x + progressCapImage.getWidth() + width - progressTileImage.getWidth() - 4,
                y, 17, MathUtil2.TRANS_MIRROR);

        // When icon is set and value is below 60, the bar flashes white on odd frames; otherwise
        // it is red below 30 and teal from 30 up.
        if (value < 60 && icon) {
            if (GameView.frameCounter % 2 != 0) {
                g.setColor(0xFFFFFF);
            } else if (value < 30) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0x6FC7C4);
            }
            g.drawLine(x, y + 5, x + (width - 5) * value / max, y + 5);
            g.drawLine(x, y + 6, x + (width - 5) * value / max, y + 6);
            g.drawLine(x, y + 7, x + (width - 5) * value / max, y + 7);
            g.drawLine(x, y + 8, x + (width - 5) * value / max, y + 8);
        } else if (value < 20) {
            if (GameView.frameCounter % 2 != 0) {
                g.setColor(0x06AEA9);
            } else {
                g.setColor(0x00FF00);
            }
            g.drawLine(x, y + 5, x + (width - 5) * value / max, y + 5);
            g.drawLine(x, y + 6, x + (width - 5) * value / max, y + 6);
            g.drawLine(x, y + 7, x + (width - 5) * value / max, y + 7);
            g.drawLine(x, y + 8, x + (width - 5) * value / max, y + 8);
        } else {
            g.setColor(0x6FC7C4);
            g.drawLine(x, y + 5, x + (width - 5) * value / max, y + 5);
            g.setColor(0x6FC7C4);
            g.drawLine(x, y + 6, x + (width - 5) * value / max, y + 6);
            g.setColor(0x06AEA9);
            g.drawLine(x, y + 7, x + (width - 5) * value / max, y + 7);
            g.setColor(0x706B);
            g.drawLine(x, y + 8, x + (width - 5) * value / max, y + 8);
        }
    }

    public static void drawVolumeBar(Graphics g, int x, int y, int w, int h, int volume, int icon) {
        // Position and size are fixed (a 155 px track at 5,273), so the x, y, w, h and icon
        // parameters have no effect.
        int m = 155 - (sliderTileImage.getWidth() << 1);
        g.drawImage(sliderCapImage, 5, 273, 0);
        for (int i1 = 0; i1 <= m / sliderTileImage.getWidth(); i1++) {
            g.drawImage(sliderTileImage, 5 + sliderCapImage.getWidth() + i1 * sliderTileImage.getWidth(), 289, 0);
        }
        g.drawImage(sliderKnobImage, 5 + sliderCapImage.getWidth() + 155 - sliderTileImage.getWidth() - 5, 287, 0);

        // Volume is on a 0-100 scale mapped to 147 px; for example 50 gives 73 px. At 100 or more
        // the whole bar flashes.
        if (volume >= 100) {
            if (GameView.frameCounter % 2 != 0) {
                g.setColor(0x42F4A0);
            } else {
                g.setColor(0xFFFFFF);
            }
            // Each row starts 1 px further left than the one above, giving the fill a slanted left
            // edge across rows 292-297.
            for (int k1 = 1; k1 < 7; k1++) {
                g.drawLine(5 + sliderCapImage.getWidth() - k1, k1 + 291,
                        5 + sliderCapImage.getWidth() - k1 + volume * 147 / 100, k1 + 291);
            }
        } else {
            g.setColor(0x008749);
            g.drawLine(5 + sliderCapImage.getWidth() - 1, 292, 5 + sliderCapImage.getWidth() - 1 + volume * 147 / 100, 292);
            g.setColor(0x00B85F);
            g.drawLine(5 + sliderCapImage.getWidth() - 2, 293, 5 + sliderCapImage.getWidth() - 2 + volume * 147 / 100, 293);
            g.setColor(0x84FFCC);
            g.drawLine(5 + sliderCapImage.getWidth() - 3, 294, 5 + sliderCapImage.getWidth() - 3 + volume * 147 / 100, 294);
            g.setColor(0x42F4A0);
            g.drawLine(5 + sliderCapImage.getWidth() - 4, 295, 5 + sliderCapImage.getWidth() - 4 + volume * 147 / 100, 295);
            g.setColor(0x00B85F);
            g.drawLine(5 + sliderCapImage.getWidth() - 5, 296, 5 + sliderCapImage.getWidth() - 5 + volume * 147 / 100, 296);
            g.setColor(0x008749);
            g.drawLine(5 + sliderCapImage.getWidth() - 6, 297, 5 + sliderCapImage.getWidth() - 6 + volume * 147 / 100, 297);
        }
        drawOffsetImage(g, sliderThumbImage, volume, 5 + sliderCapImage.getWidth() - 5, 288, 10, 11);
        // The thumb strip holds 11 equal frames; the last frame is drawn just after the digits,
        // which advance 4 px per digit (countDigits<<2).
        int rW = sliderThumbImage.getWidth() / 11;
        MathUtil2.drawRegion(sliderThumbImage.getWidth() - rW, 0, rW,
                sliderThumbImage.getHeight(), 5 + sliderCapImage.getWidth() - 5 + (countDigits(volume) << 2),
                279, g, sliderThumbImage, 0, 0);
    }

}
