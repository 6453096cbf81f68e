import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen
{
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	private static int fontSize = 12;
	public static Image panelImage2 = null;
	public static Image frameImage = null;
	private static Image frameCornerA = null;
	private static Image frameEdgeA = null;
	public static Image capImage = null;
	private static Image frameEdgeB = null;
	private static Image altCornerImage = null;
	private static Image altEdgeImage = null;
	private static Image buttonImage2 = null;
	public static Image headerImage = null;
	private static byte menuState = 0;
	private static int panelCornerOffset = 10;
	private static int bottomRow = 0;
	private static int columns = 3;
	public static byte menuIndex = 0;
	private static byte lastMode = 0;
	public int count = 7;
	public static Image gotoIcon = null;

	/**
	 * Draws a framed panel. Side edges are tiled between the corners, the corners are drawn at the
	 * four ends, and the interior is filled. The corner image must be loaded first.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		int colH = h - (frameCornerA.getHeight() << 1);
		g.setClip(x, y, w, h - frameCornerA.getHeight());
		// Uses <= so the loop draws one extra tile that covers any remainder. The clip set above
		// trims it at h minus one corner height, so it never runs past the bottom corners.
		for (int i = 0; i <= colH / frameEdgeA.getHeight(); i++) {
			g.drawImage(frameEdgeA, x,
					y + frameCornerA.getHeight() + i
							* frameEdgeA.getHeight(), 0);
			DrawUtil.drawTransformed(g, frameEdgeA,
					x + w - frameCornerA.getWidth(),
					y + frameCornerA.getHeight() + i
							* frameEdgeA.getHeight(), 0, DrawUtil.TRANS_MIRROR);
		}

		// Resets the clip to the whole screen so the corners, which sit outside the edge clip, are
		// not cut off.
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		g.drawImage(frameCornerA, x, y, 0);
		DrawUtil.drawTransformed(g, frameCornerA, x,
				y + frameCornerA.getHeight() + colH, 0, DrawUtil.TRANS_FLIP_VERTICAL);
		DrawUtil.drawTransformed(g, frameCornerA,
				x + w - frameCornerA.getWidth(), y, 0, DrawUtil.TRANS_MIRROR);
		DrawUtil.drawTransformed(g, frameCornerA,
				x + w - frameCornerA.getWidth(),
				y + frameCornerA.getHeight() + colH, 0, DrawUtil.TRANS_ROT180);
		// The black, dark gold and light gold lines, one pixel apart, give a bevel just inside the
		// top and bottom borders. The fill below starts at y + 9, under the last of them.
		g.setColor(0);
		g.drawLine(x + frameCornerA.getWidth(), y + 6, x + w
				- frameCornerA.getWidth(), y + 6);
		g.drawLine(x + frameCornerA.getWidth(), y + h - 7, x + w
				- frameCornerA.getWidth(), y + h - 7);
		g.setColor(0xb2, 0x88, 0x50);
		g.drawLine(x + frameCornerA.getWidth(), y + 7, x + w
				- frameCornerA.getWidth(), y + 7);
		g.drawLine(x + frameCornerA.getWidth(), y + h - 8, x + w
				- frameCornerA.getWidth(), y + h - 8);
		g.setColor(0xce, 0xa9, 0x50);
		g.drawLine(x + frameCornerA.getWidth(), y + 8, x + w
				- frameCornerA.getWidth(), y + 8);
		g.drawLine(x + frameCornerA.getWidth(), y + h - 9, x + w
				- frameCornerA.getWidth(), y + h - 9);

		g.setColor(0xfa, 0xcc, 0x89);
		g.fillRect(x + frameCornerA.getWidth(), y + 9, w
				- (frameCornerA.getWidth() << 1), h - 18);
		// widen the offset step by step, capped at half the panel width
		if (panelCornerOffset < w / 2
				&& (panelCornerOffset += w / 4) > w / 2)
			panelCornerOffset = w / 2;
	}

	/**
	 * Same layout as drawPanel, but the edge tile is rotated for the sides. That is why the side
	 * steps use the cap's width and the tile's width in place of their heights.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean focused) {
		g.setColor(0x36, 0x2e, 0x2b);
		// The focused colour overrides the dark fill set on the line above.
		if (focused) g.setColor(0xa6, 0x92, 0x7c);
		g.fillRect(x, y, w, h);
		int colH = h - (capImage.getHeight() << 1);
		g.setClip(x, y, w, h - capImage.getHeight());

		for (int i = 0; i <= colH / frameEdgeB.getHeight(); ++i) {
			DrawUtil.drawTransformed(g, frameEdgeB, x, y + capImage.getWidth() + i * frameEdgeB.getWidth(), 0, DrawUtil.TRANS_LEFT_SIDE);
			DrawUtil.drawTransformed(g, frameEdgeB, x + w - capImage.getHeight(), y + capImage.getWidth() + i
					* frameEdgeB.getWidth(), 0, DrawUtil.TRANS_RIGHT_SIDE);
		}

		int rowW = w - (capImage.getWidth() << 1);
		g.setClip(x, y, w - capImage.getWidth(), h);

		for (int i = 0; i <= rowW / frameEdgeB.getWidth(); ++i) {
			g.drawImage(frameEdgeB, x + capImage.getWidth() + i
					* frameEdgeB.getWidth(), y, 0);
			DrawUtil.drawTransformed(g, frameEdgeB, x + capImage.getWidth() + i
					* frameEdgeB.getWidth(), y + h - frameEdgeB.getHeight(), 0, DrawUtil.TRANS_FLIP_VERTICAL);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(capImage, x, y, 0);
		DrawUtil.drawTransformed(g, capImage, x, y + capImage.getHeight() + colH, 0, DrawUtil.TRANS_FLIP_VERTICAL);
		DrawUtil.drawTransformed(g, capImage, x + w - capImage.getWidth(), y, 0,
				DrawUtil.TRANS_MIRROR);
		DrawUtil.drawTransformed(g, capImage, x + w - capImage.getWidth(), y
				+ capImage.getHeight() + colH, 0, DrawUtil.TRANS_ROT180);
	}

	/**
	 * Draws a frame with a scroll track down its right side. The thumb height is trackH /
	 * (pageCount + 1). With trackH = 100 and pageCount = 4, the thumb is 20 px, and curPage 2 puts
	 * its top at trackY + 41. With pageCount 0 or less, only the frame is drawn.
	 */
	public static void drawScrollFrame(Graphics g, int x, int y, int w, int h, int pageCount,
			int curPage) {
		drawFrame(g, x, y, w, h, false);
		int trackX = x + w - capImage.getWidth() - 1;
		int trackY = y + capImage.getHeight() + 10;
		int trackH = h - (capImage.getHeight() << 1) - 20;
		if (pageCount > 0) {
			g.drawImage(headerImage, trackX, trackY - 2
					- headerImage.getHeight(), 0);
			DrawUtil.drawTransformed(g, headerImage, trackX, trackY + trackH + 2, 0,
					DrawUtil.TRANS_FLIP_VERTICAL);
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(trackX, trackY, 5, trackH);
			g.setColor(0x32, 0x4e, 0x4f);
			g.fillRect(trackX + 1, trackY + 1, 3, trackH - 2);
			// On the last page the thumb is pinned to the bottom of the track, so rounding cannot
			// leave a gap there.
			if (curPage == pageCount) {
				g.setColor(0xce, 0xa9, 0x72);
				g.fillRect(trackX + 1, trackY + trackH - trackH
						/ (pageCount + 1) - 1, 3, trackH / (pageCount + 1));
				g.setColor(0x98, 0x6b, 0x33);
				g.fillRect(trackX + 2, trackY + trackH - trackH
						/ (pageCount + 1), 1, trackH / (pageCount + 1) - 2);
			} else {
				g.setColor(0xce, 0xa9, 0x72);
				g.fillRect(trackX + 1, trackY + 1 + curPage * trackH / (pageCount + 1),
					3, trackH / (pageCount + 1));
				g.setColor(0x98, 0x6b, 0x33);
				g.fillRect(trackX + 2, trackY + 2 + curPage * trackH / (pageCount + 1),
					1, trackH / (pageCount + 1) - 2);
			}

		}
	}

	/**
	 * Values are read as percentages. curExp fills up to 39 px and totalExp up to 56 px, so 50
	 * gives 19 px and 28 px. A value of zero or less draws no bar.
	 */
	public static void drawStatusBars(Graphics g, int x, int y, int w, int h, int curExp,
			int totalExp) {
		g.drawImage(gotoIcon, x, y, 0);
		if (curExp > 0) {
			g.setColor(0xcde493);
			g.drawLine(x + 19, y + 3, x + 19 + curExp * 39 / 100, y + 3);
			g.setColor(0xa5be6b);
			g.drawLine(x + 19, y + 4, x + 19 + curExp * 39 / 100, y + 4);
			g.setColor(0x6f8d2d);
			g.drawLine(x + 19, y + 5, x + 19 + curExp * 39 / 100, y + 5);
		}

		if (totalExp > 0) {
			g.setColor(0x7eceF4);
			g.drawLine(x + 2, y + 11, x + 2 + totalExp * 56 / 100, y + 11);
			g.setColor(0x0068B7);
			g.drawLine(x + 2, y + 12, x + 2 + totalExp * 56 / 100, y + 12);
			g.setColor(0x7eceF4);
			g.drawLine(x + 2, y + 13, x + 2 + totalExp * 56 / 100, y + 13);
		}

	}

	public static void drawAltFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x36, 0x2e, 0x2b);
		g.fillRect(x, y, w, h);

		int colH = h - (altCornerImage.getHeight() << 1);
		g.setClip(x, y, w, h - altCornerImage.getHeight());

		for (int i = 0; i <= colH / altEdgeImage.getHeight(); ++i) {
			DrawUtil.drawTransformed(g, altEdgeImage, x, y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, DrawUtil.TRANS_LEFT_SIDE);
			DrawUtil.drawTransformed(g, altEdgeImage, x + w - altCornerImage.getHeight(), y + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), 0, DrawUtil.TRANS_RIGHT_SIDE);
		}

		int rowW = w - (altCornerImage.getWidth() << 1);
		g.setClip(x, y, w - altCornerImage.getWidth(), h);

		for (int i = 0; i <= rowW / altEdgeImage.getWidth(); ++i) {
			g.drawImage(altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y, 0);
			DrawUtil.drawTransformed(g, altEdgeImage, x + altCornerImage.getWidth() + i * altEdgeImage.getWidth(), y + h - altEdgeImage.getHeight(), 0, DrawUtil.TRANS_FLIP_VERTICAL);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(altCornerImage, x, y, 0);
		DrawUtil.drawTransformed(g, altCornerImage, x, y + altCornerImage.getHeight() + colH, 0, DrawUtil.TRANS_FLIP_VERTICAL);
		DrawUtil.drawTransformed(g, altCornerImage, x + w - altCornerImage.getWidth(), y, 0, DrawUtil.TRANS_MIRROR);
		DrawUtil.drawTransformed(g, altCornerImage, x + w - altCornerImage.getWidth(), y + altCornerImage.getHeight() + colH, 0, DrawUtil.TRANS_ROT180);
	}

	/**
	 * true draws the left soft key and false the right. Each button is the image followed by a
	 * mirrored copy, and the label is centred on the seam. Anchor 17 is HCENTER | TOP.
	 */
	public static void drawSoftKey(Graphics g, boolean selectOn) {
		if (selectOn) {
			g.drawImage(buttonImage2, 0, screenHeight - 1 - buttonImage2.getHeight(), 0);
			DrawUtil.drawTransformed(g, buttonImage2, buttonImage2.getWidth(),
					screenHeight - 1 - buttonImage2.getHeight(), 0, DrawUtil.TRANS_MIRROR);
			drawText(g, "\u786e\u5b9a", buttonImage2.getWidth(),
					screenHeight - 1 - buttonImage2.getHeight(), 17, 0);
		} else {
			g.drawImage(buttonImage2, screenWidth - (buttonImage2.getWidth() << 1), screenHeight - 1 - buttonImage2.getHeight(), 0);
			DrawUtil.drawTransformed(g, buttonImage2, screenWidth - buttonImage2.getWidth(), screenHeight - 1 - buttonImage2.getHeight(), 0, DrawUtil.TRANS_MIRROR);
			drawText(g, "\u8fd4\u56de", screenWidth - buttonImage2.getWidth(), screenHeight - 1 - buttonImage2.getHeight(), 17, 0);
		}
	}

	public static void drawDownloadKey(Graphics g) {
		g.drawImage(buttonImage2, 0, screenHeight - 1 - buttonImage2.getHeight(), 0);
		DrawUtil.drawTransformed(g, buttonImage2, buttonImage2.getWidth(),
				screenHeight - 1 - buttonImage2.getHeight(), 0, DrawUtil.TRANS_MIRROR);
		drawText(g, "\u4e0b\u8f7d", buttonImage2.getWidth(),
				screenHeight - 1 - buttonImage2.getHeight(), 17, 0);
	}

	/**
	 * Three nested fills, each 2 px narrower than the last, shade the column edges.
	 */
	public static void drawColumn(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x59, 0x49, 0x3f);
		g.fillRect(x, y, w, h);
		g.setColor(0x7e, 0x6b, 0x5a);
		g.fillRect(x + 1, y, w - 2, h);
		g.setColor(0xa6, 0x92, 0x7c);
		g.fillRect(x + 2, y, w - 4, h);

	}

	/**
	 * The select key is left out when menuIndex is 0 while lastMode is non-zero. It is also left
	 * out when menuIndex is 4 or more, unless menuState is 99. The back key is always drawn.
	 */
	private static void drawMenuBackground(Graphics g) {
		g.setColor(0xd9ad82);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if ((menuIndex != 0 || lastMode == 0) && (menuIndex < 4 || menuState == 99))
			drawSoftKey(g, true);
		drawSoftKey(g, false);
	}

	public static void drawNightBackground(Graphics g) {
		// Stacks eight copies of the night image from the top of the screen.
		for (short i = 0; i < 8; ++i) {
			g.drawImage(GameView.nightImage, 0, i * GameView.nightImage.getHeight(), 0);
		}
		// The select key is hidden during help or hint, and in states 10, 11 and 12.
		if (!GameView.inHelp && !GameView.inHint
				&& GameView.getState() != 11 && GameView.getState() != 10 && GameView.getState() != 12)
			drawSoftKey(g, true);
		drawSoftKey(g, false);
	}

	// opens the box over a few calls before the text is drawn
	public static void drawMessageBox(Graphics g, int box_x, int box_y, int box_w, int box_h,
			String str_text, int str_align) {
		// The first call after a reset uses a fixed 15 px strip. Each later call widens the panel
		// to box_w / columns as columns counts down. For box_w = 200 the widths are 15, then 100,
		// then 200, and the text appears only on the full-width call.
		bottomRow = box_w / columns;
		if (columns >= 3)
			bottomRow = 15;

		// The panel is kept centred on the box's middle while it widens.
		drawPanel(g, box_x + box_w / 2 - bottomRow / 2, box_y, bottomRow, box_h);
		if (columns > 1) {
			--columns;
		} else {
			// Leaves a margin of four font sizes. For box_w = 200 the text wraps at 152 px.
			String[] lines = splitText(str_text, box_w - (fontSize << 2));
			for (int i = 0; i < lines.length; ++i) {
				// Lines are 16 px apart and centred vertically. With box_h = 100 and 3 lines, the
				// first line sits 26 px down.
				drawText(g, lines[i], box_x + box_w / 2, box_y + (box_h - 16 * lines.length) / 2 + (i << 4), 17, str_align);
			}
		}
	}

	/**
	 * Must be called before a new message box is shown, or it appears at full width immediately.
	 */
	public static void resetMessageBox() {
		bottomRow = 0;
		columns = 3;
	}

}
