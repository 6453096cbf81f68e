import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen {

   public static int screenWidth = 240;
   public static int screenHeight = 320;
   private static int fontSize = 12;
   public static int lineHeight = 12;


   public static Image panelImage2;
   public static Image frameImage;
   public static Image digitImage;
   private static Image goldDigitsImage;
   public static Image iconSheet;
   private static Image iconEquip;
   public static Image leftArrowIcon;
   public static Image boxImage;
   private static Image barImage2;
   private static Image barBottomImage;
   public static Image attrIcon;
   private static Image barCapLeft;
   private static Image arrowImage2;
   public static Image capImage;
   private static Image byteIcon;
   private static Image charIcon;
   private static Image altCornerImage;
   private static Image altEdgeImage;
   private static Image buttonImage2;
   public static Image mzGzz;
   public static Image mzSpt;
   public static Image armorIcon;
   public static Image mzXyk;
   public static Image bootIcon;
   public static Image slotImageF;
   public static Image slotImageG;
   public static Image bodyIcon;
   public static Image helmetIcon;
   public static Image amuletIcon;
   public static Image beltIcon;
   public static Image barFull;
   public static Image barSegment;
   public static Image headerImage;

   private static byte screenState = 0;

   private short[][] itemIds = null;
   private String[][] entryLabels = null;
   private int itemCount = 0;
   public static int slotCount = 1;
   public static byte menuIndex = 0;
   private static byte lastMode = 0;
   private byte categoryIndex = 0;
   private byte itemIndex = 0;
   public static int scrollOffset = 0;
   private int maxScroll = 0;
   public int depth = 7;
   private int pageSizeOther = 4;
   private int focus = -1;
   private String[] itemTabs = {"物品", "装备", "经脉", "精炼","武功" ,"状态","事件"};
   private String[] itemCategories = {"道具", "武器", "防御", "饰品", "其他"};

   public static int blinkFrame = 3;

   public static Image gotoIcon;
   private static boolean ready;


   public final void paint(Graphics graphics_1) {
     switch (screenState) {
       case 0:
       case 7:
         drawMainPanel(graphics_1);

         // The status message is drawn over the main panel only when ready is set; otherwise only
         // the panel is shown.
         if (!ready) {
           break;
         }

         Object msg_4 = null;
         String msg_2;
         if (ShopScreen.paused) {
           msg_2 = "已开启不遇敌状态";
         } else {
           msg_2 = "已关闭不遇敌状态";
         }

         drawMainScreen(graphics_1);
         drawTextBlock(graphics_1, 40, 110, 160, 50, msg_2, 0);
         break;
       case 1:
         paintEquipment(graphics_1);
         break;
       case 2:
       case 10:
         drawBagPage(graphics_1);
         break;
       case 3:
       case 9:
         drawInfoPage(graphics_1);
         break;
       case 4:
         drawSkillPage(graphics_1);
         break;
       case 5:
         drawStatsPage(graphics_1);
         break;
       case 6:
         drawBackground(graphics_1);
         drawTabHeader(graphics_1, 2, 2, screenWidth - 4, 37);
         drawItemList(graphics_1, 2, 42, 117, 258);
         drawItemDetail(graphics_1, 121, 42, 117, 258);
         break;
       case 8:
         paintEquipment(graphics_1);
         break;
       case 99:
         drawBackground(graphics_1);
         drawAltFrame(graphics_1, 5, 10, 77, 155);

         for (int i_3 = 0; i_3 < itemTabs.length; ++i_3) {
           if (i_3 == menuIndex) {
             // Tab rows share 125 pixels; with 7 tabs, tab 2 sits at 25 + 250/7 = 60.
             drawShadedBox(graphics_1, 15, 25 + i_3 * 125 / itemTabs.length - 1, 57, lineHeight + 4);
             drawText(graphics_1, itemTabs[i_3], 43, 25 + i_3 * 125 / itemTabs.length, 17, 16777215);
           } else {
             drawText(graphics_1, itemTabs[i_3], 43, 25 + i_3 * 125 / itemTabs.length, 17, 10916476);
           }
         }

         for (int i_5 = 0; i_5 < slotCount; ++i_5) {
           int i_4 = getEntryValue(i_5);
           drawFramedBox(graphics_1, 88, 16 + i_5 * 74, 148, 71, false);
           Image image_6 = null;
           Image image_7 = null;
           int i_8 = i_4;
           short short_9 = getCharacter(i_4).level;
           int i_10 = i_4;
           int i_11 = getCharacter(i_4).curHp;
           int i_12 = i_4;
           int i_13 = getCharacter(i_4).getMaxHp();
           int i_14 = i_4;
           int i_15 = getCharacter(i_4).experience;
           int i_16 = i_4;
           int i_17 = getCharacter(i_4).getMaxExp();
           // Values outside 0..5 leave both images null, which the drawing calls below would
           // receive as is.
           switch (i_4) {
             case 0:
               if (GameView.instance.flags[0] < 37) {
                 image_6 = mzGzz;
               } else {
                 image_6 = mzSpt;
               }

               image_7 = bodyIcon;
               break;
             case 1:
               image_6 = mzXyk;
               image_7 = amuletIcon;
               break;
             case 2:
               image_6 = armorIcon;
               image_7 = helmetIcon;
               break;
             case 3:
               image_6 = bootIcon;
               image_7 = beltIcon;
               break;
             case 4:
               image_6 = slotImageG;
               image_7 = helmetIcon;
               break;
             case 5:
               image_6 = slotImageF;
               image_7 = beltIcon;
           }

           MathUtil2.drawImageAnchored(graphics_1, image_7, 88 + capImage.getWidth(),
               16 + i_5 * 74 + 71 - 6, 36, MathUtil2.ANCHOR_ICON);
           graphics_1.drawImage(image_6, 88 + capImage.getWidth() + 2,
               16 + i_5 * 74 + 8, 0);
           graphics_1.drawImage(attrIcon, 201, 16 + i_5 * 74 + 8, 24);
           drawNumber(graphics_1, iconSheet, short_9, 221, 16 + i_5 * 74 + 9, 10);
           // experience bar
           graphics_1.drawImage(barFull, 148, 16 + i_5 * 74 + 71 - 2 - barImage2.getHeight(), 36);
           // Clip width scales the bar by experience over max experience; e.g. 30 of 120 with a
           // 60-pixel bar gives 30*60/120-2 = 13 pixels. A max of zero throws ArithmeticException.
           graphics_1.setClip(149, 16 + i_5 * 74 + 71 - 2 - barImage2.getHeight() - 5,
               i_15 * barFull.getWidth() / i_17 - 2, 5);

           // Segments are tiled one past the bar width so the last partial tile still covers the
           // clip; the clip trims the excess.
           for (int i_18 = 0; i_18 <= barFull.getWidth() / barSegment.getWidth(); ++i_18) {
             graphics_1.drawImage(barSegment,
                 148 + i_18 * barSegment.getWidth(),
                 16 + i_5 * 74 + 71 - 2 - barImage2.getHeight() - 10, 0);
           }

           // The clip must be reset to the full screen before anything else is drawn, or the later
           // images would be cut to the bar area.
           graphics_1.setClip(0, 0, screenWidth, screenHeight);
           graphics_1.drawImage(barBottomImage, 148,
               16 + i_5 * 74 + 71 - 2 - barImage2.getHeight() - barFull.getHeight(), 36);
           drawNumber(graphics_1, digitImage, i_17, 236 - capImage.getWidth() + 3,
               16 + i_5 * 74 + 71 - 2 - barImage2.getHeight() - barFull.getHeight() - digitImage
                   .getHeight(), 12);
           // The frame drawn here sits left of the max value, one digit width (5) per digit plus
           // one, so the current value lands before it as "cur/max".
           MathUtil2
               .drawFrameImage(50, 0, 5, 7, 236 - capImage.getWidth() + 3 - (countDigits(i_17) + 1) * 5,
                   16 + i_5 * 74 + 71 - 2 - barImage2.getHeight() - barFull.getHeight() - digitImage
                       .getHeight(), graphics_1, digitImage, 0, 0);
           drawNumber(graphics_1, digitImage, i_15, 236 - capImage.getWidth() + 3 - (countDigits(i_17)
                   + 1) * 5,
               16 + i_5 * 74 + 71 - 2 - barImage2.getHeight() - barFull.getHeight() - digitImage
                   .getHeight(), 12);
           // hit point bar
           graphics_1.drawImage(barFull, 148,
               16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - barFull.getHeight(), 36);
           // Same scaling as the experience bar but with current over max hit points; a max of
           // zero throws, and a clip width below zero draws nothing.
           graphics_1.setClip(149,
               16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - barFull.getHeight() - 5,
               i_11 * barFull.getWidth() / i_13 - 2, 5);

           for (int i_19 = 0; i_19 <= barFull.getWidth() / barSegment.getWidth(); ++i_19) {
             graphics_1.drawImage(barSegment,
                 148 + i_19 * barSegment.getWidth(),
                 16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - barFull.getHeight() - 5, 0);
           }

           graphics_1.setClip(0, 0, screenWidth, screenHeight);
           graphics_1.drawImage(barCapLeft, 148,
               16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - (barFull.getHeight() << 1), 36);
           drawNumber(graphics_1, digitImage, i_13, 236 - capImage.getWidth() + 3,
               16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - (barFull.getHeight() << 1)
                   - digitImage.getHeight(), 12);
           MathUtil2
               .drawFrameImage(50, 0, 5, 7, 236 - capImage.getWidth() + 3 - (countDigits(i_13) + 1) * 5,
                   16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - (barFull.getHeight() << 1)
                       - digitImage.getHeight(), graphics_1, digitImage, 0, 0);
           drawNumber(graphics_1, digitImage, i_11, 236 - capImage.getWidth() + 3 - (countDigits(i_13)
                   + 1) * 5,
               16 + i_5 * 74 + 71 - 2 - (barImage2.getHeight() << 1) - (barFull.getHeight() << 1)
                   - digitImage.getHeight(), 12);
         }

         drawFramedBox(graphics_1, 5, 168, 77, 35, false);
         graphics_1.drawImage(arrowImage2, 5 + 10,
             168 + (35 - arrowImage2.getHeight()) / 2, 0);
         // Gold and the selected count are right-aligned at x 70, centred vertically in their
         // 35-pixel boxes.
         drawNumber(graphics_1, goldDigitsImage, DataTables.counter, 5 + 65,
             168 + (35 - goldDigitsImage.getHeight()) / 2, 10);
         drawFramedBox(graphics_1, 5, 206, 77, 35, false);
         // The centring uses arrowImage2's height even though barImage2 is drawn.
         graphics_1.drawImage(barImage2, 5 + 10,
             206 + (35 - arrowImage2.getHeight()) / 2, 0);
         drawNumber(graphics_1, iconEquip, DataTables.selected, 5 + 65,
             206 + (35 - iconEquip.getHeight()) / 2, 10);
         drawFramedBox(graphics_1, 5, 245, 230, 50, false);
         // Hint text wraps at thirteen font widths and is indented three font widths to clear the
         // tab name prefix.
         String[] texts_1 = splitText(tabHints[menuIndex], fontSize * 13);
         drawText(graphics_1, itemTabs[menuIndex] + "：", 5 + 15, 245 + 10, 0, 16777215);

         for (int i_3 = 0; i_3 < texts_1.length; ++i_3) {
           drawText(graphics_1, texts_1[i_3], 5 + 15 + fontSize * 3, 245 + 10 + (i_3 << 4), 0, 16777215);
         }
     }

   }

   // Loads the entries of the selected item category.
   private void loadEntries() {
     // Each category swaps in its own slot table and rebuilds the labels from item ids in column
     // 0.
     switch (lastMode) {
       case 0:
         itemIds = DataTables.itemSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i_1 = 0; i_1 < itemIds.length; ++i_1) {
           entryLabels[i_1] = DataTables.getItemStrings(itemIds[i_1][0]);
         }
         break;
       case 1:
         itemIds = DataTables.equipSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i_2 = 0; i_2 < itemIds.length; ++i_2) {
           entryLabels[i_2] = DataTables.getItemStrings(itemIds[i_2][0]);
         }
         break;
       case 2:
         itemIds = DataTables.mountSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i_3 = 0; i_3 < itemIds.length; ++i_3) {
           entryLabels[i_3] = DataTables.getItemStrings(itemIds[i_3][0]);
         }
         break;
       case 3:
         itemIds = DataTables.otherSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i_4 = 0; i_4 < itemIds.length; ++i_4) {
           entryLabels[i_4] = DataTables.getItemStrings(itemIds[i_4][0]);
         }
         break;
       case 4:
         itemIds = DataTables.specialSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i_5 = 0; i_5 < itemIds.length; ++i_5) {
           entryLabels[i_5] = DataTables.getItemStrings(itemIds[i_5][0]);
         }
     }

     // Goes negative when fewer entries than one page exist; drawMainPanel then takes the
     // unscrolled branch because itemCount <= depth.
     maxScroll = itemCount - depth;
   }

   private void drawMainPanel(Graphics graphics_1) {
     drawBackground(graphics_1);
     drawAltFrame(graphics_1, 2, 2, screenWidth - 4, 37);
     MathUtil2
         .drawImageAnchored(graphics_1, headerImage, 12,
             2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.ANCHOR_TITLE_LEFT);
     MathUtil2
         .drawImageAnchored(graphics_1, headerImage, screenWidth - 4 + 2 - 10 - headerImage.getWidth(),
             2 + (37 - headerImage.getHeight()) / 2, 0, MathUtil2.ANCHOR_TITLE_RIGHT);

     for (int i_3 = 0; i_3 < itemCategories.length; ++i_3) {
       if (i_3 == lastMode) {
         drawShadedBox(graphics_1,
             12 + (screenWidth - 4 - 20) * (i_3 + 1) / (itemCategories.length + 1)
                 - fontSize * 3 / 2, 11, fontSize * 3, 19);
         // Each label is drawn twice at the same spot, so the text is painted over itself.
         drawText(graphics_1, itemCategories[i_3],
             12 + (screenWidth - 4 - 20) * (i_3 + 1) / (itemCategories.length + 1), 13, 17,
             16777215);
         drawText(graphics_1, itemCategories[i_3],
             12 + (screenWidth - 4 - 20) * (i_3 + 1) / (itemCategories.length + 1), 13, 17,
             16777215);
       } else {
         drawText(graphics_1, itemCategories[i_3],
             12 + (screenWidth - 4 - 20) * (i_3 + 1) / (itemCategories.length + 1), 13, 17,
             10916476);
         drawText(graphics_1, itemCategories[i_3],
             12 + (screenWidth - 4 - 20) * (i_3 + 1) / (itemCategories.length + 1), 13, 17,
             10916476);
       }
     }

     drawScrollbar(graphics_1, 2, 42, 130, 206, maxScroll, scrollOffset);
     int i_4;
     // When everything fits on one page the scroll offset is ignored and rows start at index 0.
     if (itemCount <= depth) {
       for (i_4 = 0; i_4 < itemCount; ++i_4) {
         if (i_4 == categoryIndex) {
           // Row y spreads depth rows across 176 pixels; with depth 7, row 3 sits at 57 + 3*176/7
           // = 132.
           drawShadedBox(graphics_1, 12, 57 + i_4 * 176 / depth - 1, 110, lineHeight + 4);
           drawText(graphics_1, entryLabels[i_4][0], 2 + capImage.getWidth(), 57 + i_4 * 176 / depth, 0,
               16777215);
           drawText(graphics_1, "" + itemIds[i_4][1], 132 - capImage.getWidth() - 5,
               57 + i_4 * 176 / depth, 24, 16777215);
         } else {
           drawText(graphics_1, entryLabels[i_4][0], 2 + capImage.getWidth(), 57 + i_4 * 176 / depth, 0,
               10916476);
           drawText(graphics_1, "" + itemIds[i_4][1], 132 - capImage.getWidth() - 5,
               57 + i_4 * 176 / depth, 24, 10916476);
         }
       }
     } else {
       // Draws exactly depth rows starting at scrollOffset; scrollOffset must stay within
       // 0..maxScroll or the entry arrays are read past their end.
       for (i_4 = scrollOffset; i_4 < depth + scrollOffset; ++i_4) {
         if (i_4 == categoryIndex) {
           drawShadedBox(graphics_1, 12, 57 + 176 * (i_4 - scrollOffset) / depth - 1, 105, lineHeight + 4);
           drawText(graphics_1, entryLabels[i_4][0], 2 + capImage.getWidth(),
               57 + 176 * (i_4 - scrollOffset) / depth, 0, 16777215);
           drawText(graphics_1, "" + itemIds[i_4][1], 132 - capImage.getWidth() - 10,
               57 + 176 * (i_4 - scrollOffset) / depth, 24, 16777215);
         } else {
           drawText(graphics_1, entryLabels[i_4][0], 2 + capImage.getWidth(),
               57 + 176 * (i_4 - scrollOffset) / depth, 0, 10916476);
           drawText(graphics_1, "" + itemIds[i_4][1], 132 - capImage.getWidth() - 10,
               57 + 176 * (i_4 - scrollOffset) / depth, 24, 10916476);
         }
       }
     }

     if (lastMode == 0) {
       for (i_4 = 0; i_4 < slotCount; ++i_4) {
         drawItemSlot(graphics_1, 134, 42 + i_4 * 69, 104, 67, getEntryValue(i_4), i_4);
       }
     }

     // The six-stat panel is shown only for categories 1 to 3; category 0 shows party slots
     // instead and 4 shows neither.
     if (lastMode > 0 && lastMode < 4) {
       for (i_4 = 0; i_4 < 6; ++i_4) {
         short stat_val_6 = 0;
         drawFramedBox(graphics_1, 134, 42 + i_4 * 35, 104, 31, false);
         String attr_name_5 = null;
         switch(i_4) {
           case 0:
             attr_name_5 = "体力";
             break;
           case 1:
             attr_name_5 = "防御";
             break;
           case 2:
             attr_name_5 = "攻击";
             break;
           case 3:
             attr_name_5 = "内功";
             break;
           case 4:
             attr_name_5 = "暴击";
             break;
           case 5:
             attr_name_5 = "幸运";
             break;
         }

         if (itemCount > 0) {
           // Stats come from the row of the highlighted entry; this is guarded by itemCount so an
           // empty list shows zeros instead of indexing an empty slot.
           short[] sa_7 = DataTables.getItemRow(itemIds[categoryIndex][0]);
           switch(i_4) {
             case 0:
               // Table columns map to the displayed stats out of order: 2,5,3,4,7,6 for the six
               // labels.
               stat_val_6 = sa_7[2];
               break;
             case 1:
               stat_val_6 = sa_7[5];
               break;
             case 2:
               stat_val_6 = sa_7[3];
               break;
             case 3:
               stat_val_6 = sa_7[4];
               break;
             case 4:
               stat_val_6 = sa_7[7];
               break;
             case 5:
               stat_val_6 = sa_7[6];
           }
         }

         drawText(graphics_1, attr_name_5 + "  " + stat_val_6, 149,
             42 + i_4 * 35 + (31 - lineHeight) / 2, 0, 13543794);
       }
     }

     drawDescription(graphics_1, 2, 250, screenWidth - 4, 50);
   }

   private void drawDescription(Graphics graphics_1, int x_2, int y_3, int width_4, int height_5) {
     drawFramedBox(graphics_1, 2, 250, width_4, 50, false);
     drawText(graphics_1, "说明：", 17, 260, 0, 16777215);
     // With no entries, the placeholder text is shown rather than reading entryLabels at
     // categoryIndex.
     if (itemCount > 0) {
       // Descriptions wrap at thirteen font widths (156 pixels at size 12) and each line steps 16
       // pixels.
       String[] texts_6 = splitText(entryLabels[categoryIndex][1], fontSize * 13);

       for (int i_7 = 0; i_7 < texts_6.length; ++i_7) {
         drawText(graphics_1, texts_6[i_7], 17 + fontSize * 3, 260 + (i_7 << 4), 0, 16777215);
       }
     } else {
       drawText(graphics_1, "无！", 17 + fontSize * 3, 260, 0, 16777215);
     }

   }

   private void drawItemSlot(Graphics graphics_1, int x_2, int y_3, int width_4, int height_5,
      int value_6, int i_7) {
     drawFramedBox(graphics_1, x_2, y_3, width_4, height_5, false);
     // blinking highlight while choosing a target
     if (screenState == 7) {
       if (focus == 0) {
         if (i_7 == itemIndex && isBlinkOn(InventoryScreen.blinkFrame, 2)) {
           drawFramedBox(graphics_1, x_2, y_3, width_4, height_5, true);
         }
       } else if (focus == 1 && isBlinkOn(InventoryScreen.blinkFrame, 2)) {
         drawFramedBox(graphics_1, x_2, y_3, width_4, height_5, true);
       }
     }

     Image image_9 = null;
     Image image_10 = null;
     int i_11 = value_6;
     short short_12 = getCharacter(value_6).level;
     int i_13 = value_6;
     int i_14 = getCharacter(value_6).curHp;
     int i_15 = value_6;
     int i_16 = getCharacter(value_6).getMaxHp();
     // Slots 4 and 5 reuse the images of 2 and 3 here, while the state-99 page gives them their
     // own portraits.
     switch(value_6) {
       case 0:
         // Character 0's portrait switches once the first story flag reaches 37.
         if (GameView.instance.flags[0] < 37) {
           image_9 = mzGzz;
         } else {
           image_9 = mzSpt;
         }

         image_10 = bodyIcon;
         break;
       case 1:
         image_9 = mzXyk;
         image_10 = amuletIcon;
         break;
       case 2:
       case 4:
         image_9 = armorIcon;
         image_10 = helmetIcon;
         break;
       case 3:
       case 5:
         image_9 = bootIcon;
         image_10 = beltIcon;
         break;
       // Unknown values fall back to character 0's images so image_9 is never null when its height
       // is read below.
       default:
         image_9 = mzGzz;
         image_10 = bodyIcon;
     }

     MathUtil2.drawImageAnchored(graphics_1, image_10, x_2 + capImage.getWidth() - 3,
         y_3 + height_5 - 9 - barFull.getHeight(), 36, MathUtil2.ANCHOR_ICON);
     graphics_1.drawImage(image_9, x_2 + width_4 - capImage.getWidth(),
         y_3 + capImage.getHeight(), 24);
     graphics_1.drawImage(attrIcon, x_2 + width_4 - 25,
         y_3 + capImage.getHeight() + image_9.getHeight() + 2, 24);
     drawNumber(graphics_1, iconSheet, short_12, x_2 + width_4 - 8,
         y_3 + capImage.getHeight() + image_9.getHeight() + 2, 10);
     graphics_1.drawImage(barFull, x_2 + capImage.getWidth(), y_3 + height_5 - 9, 36);
     // Hit point fill width is current over max hit points times the bar width, less 2 for the
     // frame edge; a max of zero throws ArithmeticException.
     graphics_1.setClip(x_2 + capImage.getWidth() + 1, y_3 + height_5 - 9 - barFull.getHeight(),
         i_14 * barFull.getWidth() / i_16 - 2, 5);

     for (int i_17 = 0; i_17 <= barFull.getWidth() / barSegment.getWidth(); ++i_17) {
       graphics_1.drawImage(barSegment,
           x_2 + capImage.getWidth() + i_17 * barSegment.getWidth(),
           y_3 + height_5 - 9 - barFull.getHeight(), 0);
     }

     // Restoring the full-screen clip is required before the numbers below, which lie outside the
     // bar's clip rectangle.
     graphics_1.setClip(0, 0, screenWidth, screenHeight);
     drawNumber(graphics_1, digitImage, i_16, x_2 + width_4 - capImage.getWidth() - 2,
         y_3 + height_5 - 9 - barFull.getHeight() - digitImage.getHeight(), 12);
     // The separator's x backs off (digits of max + 1) * 5 pixels from the right edge; e.g. a max
     // of 250 puts it 20 pixels left.
     MathUtil2.drawFrameImage(50, 0, 5, 7, x_2 + width_4 - capImage.getWidth() - 2 - (countDigits(i_16)
             + 1) * 5,
         y_3 + height_5 - 9 - barFull.getHeight() - digitImage.getHeight(), graphics_1, digitImage, 0, 0);
     drawNumber(graphics_1, digitImage, i_14, x_2 + width_4 - capImage.getWidth() - 2 - (countDigits(i_16)
             + 1) * 5,
         y_3 + height_5 - 9 - barFull.getHeight() - digitImage.getHeight(), 12);
   }

   private void loadEntriesForTab() {
     switch (categoryIndex) {
       case 0:
         itemIds = DataTables.equipSlots;
         itemCount = DataTables.countUsed(itemIds);
         entryLabels = new String[itemIds.length][2];

         for (int i_1 = 0; i_1 < itemIds.length; ++i_1) {
           entryLabels[i_1] = DataTables.getItemStrings(itemIds[i_1][0]);
         }
         break;
       case 1:
         itemIds = DataTables.mountSlots;
         // One extra entry beyond the used slots is counted here, unlike the equip case and
         // loadEntries.
         itemCount = DataTables.countUsed(itemIds) + 1;
         entryLabels = new String[itemIds.length][2];

         for (int i_2 = 0; i_2 < itemIds.length; ++i_2) {
           entryLabels[i_2] = DataTables.getItemStrings(itemIds[i_2][0]);
         }
         break;
       case 2:
         itemIds = DataTables.otherSlots;
         itemCount = DataTables.countUsed(itemIds) + 1;
         entryLabels = new String[itemIds.length][2];

         for (int i_3 = 0; i_3 < itemIds.length; ++i_3) {
           entryLabels[i_3] = DataTables.getItemStrings(itemIds[i_3][0]);
         }
     }

     // Scroll limit uses pageSizeOther (4) rather than depth, so this list pages by four rows.
     maxScroll = itemCount - pageSizeOther;
   }
}
