import javax.microedition.lcdui.Image;

/**
 * Menu screen state machine driven by update() once per frame. screenState selects the page: 99 is
 * the tab menu, 0-6 match the tabs in itemTabs order, and 7-10 are confirm sub-pages that return
 * to their parent page (7 to 0, 8 to 1, 9 to 3, 10 to 2).
 */
public final class InventoryScreen {
   public static boolean loaded = false;
   public static Image frameImage = null;
   private static Image barImage = null;
   private static Image charIcon = null;
   private static Image altCornerImage = null;
   /**
    * Shared across instances because it is static, so a second InventoryScreen would read and
    * change the same page.
    */
   private static byte screenState = 0;
   private short[][] itemIds = (short[][])null;
   private String[][] entryLabels = (String[][])null;
   private int itemCount = 0;
   public static int slotCount = 1;
   public static byte menuIndex = 0;
   /**
    * Means different things per page: the item category on page 0, the hero slot on pages 1-5, and
    * one of two lists on page 6. Every tab entry from state 99 resets it to 0.
    */
   private static byte lastMode = 0;
   /**
    * Selected row within the current list. Its wrap bound depends on the page: itemCount on 0, 3
    * on 1 and 2, equipped count + 1 on 3, 5 on 4, and cache.length on 6.
    */
   private byte categoryIndex = 0;
   /**
    * Hero target on page 7 and list row on page 8. Row 0 on page 8 means unequip for every slot
    * except slot 0.
    */
   private byte itemIndex = 0;
   public static int scrollOffset = 0;
   public static int cursorRow = 0;
   /**
    * Visible rows on pages 0 and 3; pageSizeOther covers page 8 and colCount covers page 6.
    */
   public int depth = 7;
   private int pageSizeOther = 4;
   private int colCount = 10;
   private int focus = -1;
   private static Hero player;
   private static boolean ready;
   private String[] itemTabs = new String[]{"物品", "装备", "经脉", "精炼", "武功", "状态", "事件"};
   private String[] itemCategories = new String[]{"道具", "武器", "防御", "饰品", "其他"};
   private int[] cache = (int[])null;
   private static Image descImage = null;
   public static Image gotoIcon = null;

   public final void update() {
      switch (screenState) {
         case 0:
            // One-frame latch set after the 4203 toggle, so the confirm or back press that follows
            // is consumed only to clear it. Without it the same press would fall through to normal
            // item handling.
            if (ready) {
               if (!GameCanvas.confirmPressed() && !GameCanvas.takeKey(17)) {
                  if (GameCanvas.takeKey(18)) {
                     ready = false;
                  }
                  break;
               }

               ready = false;
               break;
            }

            // Each action has two key codes, and every takeKey call consumes its key. Changing
            // category reloads the list and resets the selection, because the old row index may be
            // past the new list's end.
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (this.itemCategories.length - 1);
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntries();
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= this.itemCategories.length) {
                  lastMode = 0;
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntries();
            }

            // Moving up from the first row wraps to the last row and scrolls so that row sits at
            // the bottom. For example, with itemCount 10 and depth 7 this gives cursorRow 6 and
            // scrollOffset 3. The break ends this frame's handling so the wrapped index is not
            // moved again.
            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  // If itemCount is 0 this sets categoryIndex to -1 while cursorRow becomes -1.
                  this.categoryIndex = (byte) (this.itemCount - 1);
                  if (this.itemCount <= this.depth) {
                     cursorRow = this.itemCount - 1;
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.depth - 1;
                     scrollOffset = this.itemCount - this.depth;
                  }
                  break;
               } else {
                  // Inside the list, cursorRow moves first. scrollOffset only drops once the
                  // cursor is pinned at the top row.
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            // Moving down past the last row wraps to the top. Inside the list, once the cursor
            // hits the bottom visible row the view scrolls, with scrollOffset capped at itemCount
            // - depth.
            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= this.itemCount) {
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (this.itemCount <= this.depth) {
                     if (cursorRow >= this.itemCount) {
                        cursorRow = this.itemCount - 1;
                     }
                  } else if (cursorRow >= this.depth) {
                     cursorRow = (short) (this.depth - 1);
                     if (++scrollOffset >= this.itemCount - this.depth) {
                        scrollOffset = (short) (this.itemCount - this.depth);
                     }
                  }
               }
            }

            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               this.itemIndex = 0;
               // Only category 0 items can be used from this page. Confirm does nothing in the
               // other categories.
               if (lastMode != 0) {
                  break;
               }

               // item 4203 toggles the shop flag instead of being used
               if (this.itemIds[this.categoryIndex][0] == 4203) {
                  ShopScreen.paused = !ShopScreen.paused;
                  ready = true;
                  resetCounters();
                  break;
               }

               if (this.itemCount > 0) {
                  // The hundreds digit of the item id chooses the target mode: 0 means one hero
                  // and 1 means all heroes. For example, id 2113 gives 1. Any other digit stays on
                  // this page.
                  this.focus = this.itemIds[this.categoryIndex][0] / 100 % 10;
                  if (this.focus == 0 || this.focus == 1) {
                     screenState = 7;
                  }
               }
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 1:
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               // Pages 1, 2, 3 and 5 keep player pointing at the hero selected by lastMode, so the
               // drawn hero always matches the slot.
               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = 2;
               }

               // The equipment candidate list depends on the slot, so it is rebuilt whenever the
               // slot changes.
               loadEntriesForTab();
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= 3) {
                  this.categoryIndex = 0;
               }

               loadEntriesForTab();
            }

            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               // Slot 0 cannot be changed for any hero except the first.
               if (lastMode != 0 && this.categoryIndex == 0) {
                  break;
               }

               if (this.itemCount > 0) {
                  this.itemIndex = 0;
                  scrollOffset = 0;
                  cursorRow = 0;
                  screenState = 8;
               }
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 2:
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = 2;
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= 3) {
                  this.categoryIndex = 0;
               }
            }

            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               // upgrade cost grows linearly with the current level, capped at level 9
               if (getEntrySlot(getEntryValue(lastMode), this.categoryIndex) < 9
                  && GameData.selected
                     >= GameData.jingmaiData[this.categoryIndex][1] * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                        + GameData.jingmaiData[this.categoryIndex][2]) {
                  resetCounters();
                  screenState = 10;
               }
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 3:
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  // The list has one extra first row for the hero's own slot 0 item, so its length
                  // is countUsed(equipSlots) + 1 and bag entries start at index 1.
                  this.categoryIndex = (byte) GameData.countUsed(GameData.equipSlots);
                  if (GameData.countUsed(GameData.equipSlots) + 1 <= this.depth) {
                     cursorRow = GameData.countUsed(GameData.equipSlots);
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.depth - 1;
                     scrollOffset = GameData.countUsed(GameData.equipSlots) + 1 - this.depth;
                  }
                  break;
               } else {
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= GameData.countUsed(GameData.equipSlots) + 1) {
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (GameData.countUsed(GameData.equipSlots) + 1 <= this.depth) {
                     if (cursorRow >= GameData.countUsed(GameData.equipSlots) + 1) {
                        cursorRow = GameData.countUsed(GameData.equipSlots);
                     }
                  } else if (cursorRow >= this.depth) {
                     cursorRow = (short) (this.depth - 1);
                     if (++scrollOffset >= GameData.countUsed(GameData.equipSlots) + 1 - this.depth) {
                        scrollOffset = (short) (GameData.countUsed(GameData.equipSlots) + 1 - this.depth);
                     }
                  }
               }
            }

            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               if (this.categoryIndex == 0) {
                  // Refining needs a positive item id whose last digit is below 3, and enough
                  // points for column 9 of its item row. The same test is repeated in state 9
                  // before anything is paid.
                  if (getEntryCell(getEntryValue(lastMode), 0) > 0
                     && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3
                     && GameData.selected
                        >= GameData.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9]) {
                     resetCounters();
                     screenState = 9;
                  }
               } else if (GameData.equipSlots[this.categoryIndex - 1][0] % 10 < 3
                  && GameData.selected >= GameData.getItemRow(GameData.equipSlots[this.categoryIndex - 1][0])[9]) {
                  resetCounters();
                  screenState = 9;
               }
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 4:
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }
            }

            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  this.categoryIndex = 4;
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= 5) {
                  this.categoryIndex = 0;
               }
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 5:
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  lastMode = (byte) (slotCount - 1);
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= slotCount) {
                  lastMode = 0;
               }

               player = GameCanvas.heroes[lastMode];
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 6:
            if (GameCanvas.takeKey(10) || GameCanvas.takeKey(4)) {
               if (--lastMode < 0) {
                  // Page 6 switches between two lists only, so lastMode wraps within 0-1.
                  lastMode = 1;
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               buildVisibleIndices();
            }

            if (GameCanvas.takeKey(12) || GameCanvas.takeKey(6)) {
               if (++lastMode >= 2) {
                  lastMode = 0;
               }

               this.categoryIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               buildVisibleIndices();
            }

            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.categoryIndex--;
               if (this.categoryIndex < 0) {
                  // This uses the same wrap and scroll rules as page 0, with colCount as the page
                  // height and cache as the list.
                  this.categoryIndex = (byte) (this.cache.length - 1);
                  if (this.cache.length <= this.colCount) {
                     cursorRow = this.cache.length - 1;
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.colCount - 1;
                     scrollOffset = this.cache.length - this.colCount;
                  }
                  break;
               } else {
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.categoryIndex++;
               if (this.categoryIndex >= this.cache.length) {
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (this.cache.length <= this.colCount) {
                     if (cursorRow >= this.cache.length) {
                        cursorRow = this.cache.length - 1;
                     }
                  } else if (cursorRow >= this.colCount) {
                     cursorRow = (short) (this.colCount - 1);
                     if (++scrollOffset >= this.cache.length - this.colCount) {
                        scrollOffset = (short) (this.cache.length - this.colCount);
                     }
                  }
               }
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 99;
            }
            break;
         case 7:
            // choose which hero receives the selected item
            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.itemIndex--;
               if (this.itemIndex < 0) {
                  this.itemIndex = (byte) (slotCount - 1);
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.itemIndex++;
               if (this.itemIndex >= slotCount) {
                  this.itemIndex = 0;
               }
            }

            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               if (this.focus == 0) {
                  // Column 2 of the item row is the amount added to the target, either one hero or
                  // every hero in slot order. Exactly one item is used up either way.
                  addEntryCurrent(
                     getEntryValue(this.itemIndex), GameData.getItemRow(this.itemIds[this.categoryIndex][0])[2]
                  );
               } else if (this.focus == 1) {
                  for (int i = 0; i < slotCount; i++) {
                     addEntryCurrent(
                        getEntryValue(i), GameData.getItemRow(this.itemIds[this.categoryIndex][0])[2]
                     );
                  }
               }

               // Removing the item can shrink or reorder the bag, so the selection is reset and
               // the list reloaded before returning to page 0.
               GameData.getInstance().removeItem(this.itemIds[this.categoryIndex][0], (short)1);
               this.categoryIndex = 0;
               this.itemIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntries();
               screenState = 0;
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 0;
            }
            break;
         case 8:
            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               this.itemIndex--;
               if (this.itemIndex < 0) {
                  this.itemIndex = (byte) (this.itemCount - 1);
                  if (this.itemCount <= this.pageSizeOther) {
                     cursorRow = this.itemCount - 1;
                     scrollOffset = 0;
                  } else {
                     cursorRow = this.pageSizeOther - 1;
                     scrollOffset = this.itemCount - this.pageSizeOther;
                  }
                  break;
               } else {
                  if (--cursorRow < 0) {
                     cursorRow = 0;
                     if (--scrollOffset < 0) {
                        scrollOffset = 0;
                     }
                  }
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               this.itemIndex++;
               if (this.itemIndex >= this.itemCount) {
                  this.itemIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
                  break;
               } else {
                  cursorRow++;
                  if (this.itemCount <= this.pageSizeOther) {
                     if (cursorRow >= this.itemCount) {
                        cursorRow = this.itemCount - 1;
                     }
                  } else if (cursorRow >= this.pageSizeOther) {
                     cursorRow = (short) (this.pageSizeOther - 1);
                     if (++scrollOffset >= this.itemCount - this.pageSizeOther) {
                        scrollOffset = (short) (this.itemCount - this.pageSizeOther);
                     }
                  }
               }
            }

            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               // Picking the unequip row when nothing is equipped in that slot does nothing.
               if (this.categoryIndex != 0
                  && this.itemIndex == 0
                  && getEntryCell(getEntryValue(lastMode), this.categoryIndex) <= 0) {
                  break;
               }

               // the currently equipped item, if any, goes back to the bag first
               if (this.categoryIndex == 0) {
                  // The old item goes back to the bag before it is overwritten, otherwise it would
                  // be lost. Slot 0 has no unequip row, so itemIds lines up directly with
                  // itemIndex.
                  if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                     GameData.getInstance()
                        .addItem((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex), (short)1);
                  }

                  setEntryCell(
                     getEntryValue(lastMode), this.categoryIndex, this.itemIds[this.itemIndex][0]
                  );
                  GameData.getInstance().removeItem(this.itemIds[this.itemIndex][0], (short)1);
               } else if (this.itemIndex == 0) {
                  if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                     GameData.getInstance()
                        .addItem((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex), (short)1);
                  }

                  setEntryCell(getEntryValue(lastMode), this.categoryIndex, 0);
               } else {
                  if (getEntryCell(getEntryValue(lastMode), this.categoryIndex) > 0) {
                     GameData.getInstance()
                        .addItem((short) getEntryCell(getEntryValue(lastMode), this.categoryIndex), (short)1);
                  }

                  // Row 0 on these slots is the unequip entry, so bag items are offset by one.
                  setEntryCell(
                     getEntryValue(lastMode),
                     this.categoryIndex,
                     this.itemIds[this.itemIndex - 1][0]
                  );
                  GameData.getInstance().removeItem(this.itemIds[this.itemIndex - 1][0], (short)1);
               }

               // Equipping changes the bag, so the candidate list is rebuilt for the same slot.
               this.itemIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               loadEntriesForTab();
               screenState = 1;
            }

            if (GameCanvas.takeKey(18)) {
               scrollOffset = 0;
               cursorRow = 0;
               this.itemIndex = 0;
               screenState = 1;
            }
            break;
         case 9:
            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               if (this.categoryIndex == 0) {
                  if (getEntryCell(getEntryValue(lastMode), 0) > 0
                     && getEntryCell(getEntryValue(lastMode), 0) % 10 < 3
                     && GameData.selected
                        >= GameData.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9]) {
                     // Points are deducted before the level rises. The hero's slot 0 value goes up
                     // by one, so its last digit serves as the refine level and stops at 3.
                     addPoints(-GameData.getItemRow((short) getEntryCell(getEntryValue(lastMode), 0))[9]);
                     int refined = getEntryCell(getEntryValue(lastMode), 0);
                     refined++;
                     setEntryCell(getEntryValue(lastMode), 0, refined);
                  }
               } else if (GameData.equipSlots[this.categoryIndex - 1][0] % 10 < 3
                  && GameData.selected >= GameData.getItemRow(GameData.equipSlots[this.categoryIndex - 1][0])[9]) {
                  short itemId;
                  // For bag items, refining swaps the item for the id one higher. The list is then
                  // reset because the refined id can move position.
                  addPoints(-GameData.getItemRow(itemId = GameData.equipSlots[this.categoryIndex - 1][0])[9]);
                  // refining replaces the item with the next id
                  GameData.getInstance().removeItem(itemId, (short)1);
                  GameData.getInstance().addItem((short)(itemId + 1), (short)1);
                  this.categoryIndex = 0;
                  cursorRow = 0;
                  scrollOffset = 0;
               }

               screenState = 3;
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 3;
            }
            break;
         case 10:
            if ((GameCanvas.confirmPressed() || GameCanvas.takeKey(17))
               && getEntrySlot(getEntryValue(lastMode), this.categoryIndex) < 9
               && GameData.selected
                  >= GameData.jingmaiData[this.categoryIndex][1] * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                     + GameData.jingmaiData[this.categoryIndex][2]) {
               addPoints(
                  -(
                     GameData.jingmaiData[this.categoryIndex][1]
                           * getEntrySlot(getEntryValue(lastMode), this.categoryIndex)
                        + GameData.jingmaiData[this.categoryIndex][2]
                  )
               );
               // Point cost is computed from the level before it rises. Level is capped at 9, so
               // it never goes past 9.
               int level = getEntrySlot(getEntryValue(lastMode), this.categoryIndex);
               level++;
               getEntry(getEntryValue(lastMode)).multipliers[this.categoryIndex] = level;
               screenState = 2;
            }

            if (GameCanvas.takeKey(18)) {
               screenState = 2;
            }
            break;
         case 99:
            // top-level tab menu
            if (GameCanvas.takeKey(11) || GameCanvas.takeKey(2)) {
               if (--menuIndex < 0) {
                  menuIndex = (byte) (this.itemTabs.length - 1);
               }
            }

            if (GameCanvas.takeKey(13) || GameCanvas.takeKey(8)) {
               if (++menuIndex >= this.itemTabs.length) {
                  menuIndex = 0;
               }
            }

            // Every tab opens with selection, scroll and lastMode reset. Pages that show a hero
            // start on heroes[0].
            if (GameCanvas.confirmPressed() || GameCanvas.takeKey(17)) {
               lastMode = 0;
               this.categoryIndex = 0;
               this.itemIndex = 0;
               scrollOffset = 0;
               cursorRow = 0;
               switch (menuIndex) {
                  case 0:
                     loadEntries();
                     screenState = 0;
                     break;
                  case 1:
                     loadEntriesForTab();
                     player = GameCanvas.heroes[lastMode];
                     screenState = 1;
                     break;
                  case 2:
                     player = GameCanvas.heroes[lastMode];
                     screenState = 2;
                     break;
                  case 3:
                     player = GameCanvas.heroes[lastMode];
                     screenState = 3;
                     break;
                  case 4:
                     screenState = 4;
                     break;
                  case 5:
                     player = GameCanvas.heroes[lastMode];
                     screenState = 5;
                     break;
                  case 6:
                     buildVisibleIndices();
                     screenState = 6;
               }
            }

            if (GameCanvas.takeKey(18)) {
               // Back on the tab menu clears loaded; nothing in this method moves screenState away
               // from 99 in that case.
               loaded = false;
            }
      }
   }
}
