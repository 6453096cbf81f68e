/*
 * Runs an in-game shop screen that sells extras paid for by premium text messages, a menu of
 * recommended downloads, and a hand-off to a download page in the device browser. drawItemMenu
 * lists the items, and confirming one sets state through setState, which wraps the item's
 * description into the shared lines array. renderShop then draws that text and drives the purchase
 * flow: description, sending (state 7), then either a result (8) or a retry prompt (9). A reward
 * is applied only when the sender reports stage 2. Bought flags are kept in purchaseFlags and
 * saved to one record store record through readWriteRecord. The carousel and game-center screens
 * share lines, scrollOffset and the scroll state updated by updateScroll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All members are static, so the whole shop state is shared and persists between visits within a
 * run.
 */
public final class ShopScreen {
   private static byte state = 0;      // 0~6=各功能说明, 7=发送中, 8=发送结果, 9=发送失败
   private static byte selected = 0;   // 当前选中/已发送的功能ID
   /**
    * Set by drawItemMenu from GameView.getState() before it switches to the shop, and passed back
    * to GameView.setState on every exit path.
    */
   static byte pendingKey = (byte)0;   // 离开商城后要返回的状态
   
   // 各功能描述文本（含费用和条数提示）
   private static String guideText = "开启后续所有剧情，决心获得力量，逆天改命，成为霸主傲视苍生？需支付信息费4元，需发送2条短信，2元/条（不含通信费）";
   /**
    * Used instead of the two-message text when SmsManager.feeMode is 1, where one message sets the
    * sent count straight to 2.
    */
   private static String shareText = "开启后续所有剧情，决心获得力量，逆天改命，成为霸主傲视苍生？需支付信息费4元，需发送1条短信，4元/条（不含通信费）";
   private static String giftText = "打开侠客礼包，获3000历练值，3000金钱。需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
   private static String hiddenText = "得到隐形披风,无视一切怪物。附赠1000金钱。需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
   private static String swordText = "侍剑之力，如灭天轮回，瞬间秒杀全部敌人！仅限本次，推荐仅对强力怪使用。附赠2000金钱。需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
   private static String doubleExpText = "开启双倍经验。附赠3000金钱。当前为1倍经验。需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
   private static String promoteText = "立刻让全体成员连升三级。附赠3000金钱。需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
   private static String recruitText = "复活全体队友，体气全满，附赠1000金钱。需支付信息费2元，需发送1条短信，2元/条（不含通信费）";
   private static String sendingText = "发送中...";
   private static String retryText = "发送失败，是否重新发送？";
   private static String sendOkText = "发送成功，请及时存档！否则可能丢失物品。";
   private static String sendDoneText = "发送成功,请继续享受游戏！";
   static boolean running = true;
   static boolean paused = false;
   
   // 购买记录：[0]=功能6已发送的短信条数, [1]=已购买隐形披风, [2]=已开启双倍经验
   static byte[] purchaseFlags = new byte[]{0, 0, 0};
   private static String storeName = "QQOTGRms";   // RMS存储名
   
   /**
    * Current wrapped text shared by setState, renderShop, drawGameCenter, drawCarousel's detail
    * view and drawChannelTitle; whichever ran last decides what is shown.
    */
   static String[] lines = null;
   // 商城菜单项名称
   private static String[] itemNames = new String[]{"侠客礼包","双倍经验","隐形披风","连升三级"};
   // 推荐游戏的介绍文本
   private static String[] pageTexts = new String[]{
      "坦克大战-装甲精英沿袭了经典坦克大战操作模式，画面清新操作简单，道具丰富强大，再加上强大可变换形态的敌方首领，在战斗中不断提升己方坦克的各种能力。还等什么，快来加入战斗吧！（免费下载，不含通信费！）",
      "宿命第一章《宿命传说-封印之戒》围绕少年迪莫探寻父亲失踪之谜展开，继而在宿命的指引下一步步踏上艰险的封魔之路。旅程中，迪莫结识了孤女安雅，悄然播下爱的种子。两人携手纵横四大海域，搜寻线索，修炼转职……封魔路越走越远，离真相就一定越来越近吗？如果你还没有体验过《宿命传说-封印之戒》，还等什么，马上免费下载，领教RPG史上最惊心动魄的人魔大战吧！（免费下载，不含通信费！）",
      "封魔不归路，悲喜一线间。新热力宿命系列RPG续作降临，续写拯救挚爱的华美篇章！承袭前作精彩，新篇品质更赞！感人至深的跌宕剧情，丰富有趣的支线任务，更有极具挑战性的BOSS战和超丰厚的游戏奖励，带给你前所未有的爽快感！马上免费下载，跟随女神召唤，冲破宿命枷锁，用爱唤醒沉睡的恋人吧！（免费下载，不含通信费！）",
      "明星炮炮堂是一款结合休闲益智和竞技的手机游戏，游戏画面清新可人，节奏明快刺激。在游戏中有多位明星人物供玩家选择，他们都是让我们充满儿时回忆的可爱卡通人物，他们的能力特长不一，各有特点，还有超级英雄可以选择哦！各路明星宝宝齐聚一堂，陪你一同火爆炮炮堂，快来一起战斗吧！（免费下载，不含通信费！）"};
   /**
    * Fixed at 4 from itemNames; the menu's wrap-around and row capping depend on it.
    */
   private static byte itemCount = (byte)itemNames.length;
   public static byte scrollTop = 0;  // 菜单滚动偏移
   private static byte visibleRows = 4;  // 可见行数
   static byte cursor = 0;             // 当前光标位置
   /**
    * Filled lazily by loadAdImages and set back to null in openDownloadPage to free memory before
    * the browser request.
    */
   private static Image[] adImages = new Image[pageTexts.length];    // 广告图片（推广页）
   private static String[][] pageLines = new String[pageTexts.length][];// 每款推荐游戏介绍预换行后的行数组
   private static int pageIndex;       // 当前推荐游戏的索引
   private static boolean detailMode;  // 推广页：true=显示下载确认, false=显示游戏图片及介绍
   private static int channel = 0;     // 打开下载：1=推广页, 0=游戏中心
   private static int waitTicks = 0;   // 等待计时器
   /**
    * lineCount and visibleCount are written by renderShop or drawWrappedLines on each draw and
    * read by updateScroll right after, so the draw must run before the scroll update.
    */
   private static int lineCount;
   private static int visibleCount;
   static int scrollOffset = 0;        // 文本滚动偏移
   /**
    * Computed by updateScroll; while true, the confirm key and its soft-key label stay disabled,
    * so long text must be scrolled to its last page first.
    */
   private static boolean scrollable = false;
   /**
    * Frame counter that wraps to 0 after 65535.
    */
   private static int tick;
   
   /**
    * Switches the shop sub-state and rebuilds lines for it at screen width minus 20, always
    * resetting scrollOffset to 0 so a shorter new text cannot be indexed past its end.
    */
   public static void setState(byte newState) {
      state = newState;
      scrollOffset = 0;
      switch(state) {
      case 0:
         lines = null;
         lines = wrapTextByFont(doubleExpText, GameView.screenWidth - 20);
         break;
      case 1:
         lines = null;
         lines = wrapTextByFont(giftText, GameView.screenWidth - 20);
         break;
      case 2:
         lines = null;
         lines = wrapTextByFont(hiddenText, GameView.screenWidth - 20);
         break;
      case 3:
         lines = null;
         lines = wrapTextByFont(promoteText, GameView.screenWidth - 20);
         break;
      case 4:
         lines = null;
         lines = wrapTextByFont(swordText, GameView.screenWidth - 20);
         break;
      case 5:
         lines = null;
         lines = wrapTextByFont(recruitText, GameView.screenWidth - 20);
         break;
      case 6:
         lines = null;
         // In fee mode 0 the purchase takes two messages, so after one is sent the text shows
         // progress, e.g. with purchaseFlags[0] == 1 it reads sent 1, 1 still to send.
         if(SmsManager.feeMode == 0) {
            // 尚未发送过短信时显示完整说明
            if(purchaseFlags[0] == 0) {
               lines = wrapTextByFont(guideText, GameView.screenWidth - 20);
            } else {
               // 已发送部分短信，显示已发送条数提示
               lines = wrapTextByFont("开启后续所有剧情，决心获得力量，逆天改命，成为霸主傲视苍生？需支付信息费4元，需发送2条短信，已发送" + purchaseFlags[0] + "条短信，还需发送" + (2 - purchaseFlags[0]) + "条，是否继续发送?", GameView.screenWidth - 20);
            }
         } else if(SmsManager.feeMode == 1) {
            // With any feeMode other than 0 or 1, lines stays null here.
            lines = wrapTextByFont(shareText, GameView.screenWidth - 20);
         }
         break;
      case 7:
         lines = null;
         lines = wrapTextByFont(sendingText, GameView.screenWidth - 20);
         break;
      case 8:
         lines = null;
         // The result text depends on what was just sent, so selected must already be set before
         // entering state 8.
         switch(selected) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            // 功能0-5：发送成功提示
            lines = wrapTextByFont(sendOkText, GameView.screenWidth - 20);
            break;
         case 6:
            // 功能6：根据已发送条数显示不同提示
            if(purchaseFlags[0] < 2) {
               lines = wrapTextByFont("已发送" + purchaseFlags[0] + "条短信，还需发送" + (2 - purchaseFlags[0]) + "条，是否继续发送?", GameView.screenWidth - 20);
            } else {
               lines = wrapTextByFont(sendDoneText, GameView.screenWidth - 20);
            }
         }
         break;
      case 9:
         lines = null;
         lines = wrapTextByFont(retryText, GameView.screenWidth - 20);
      }
   
   }
   /**
    * Shows the confirm soft key only when the text cannot be scrolled further, and the back key
    * only on request.
    */
   private static void drawBackground(Graphics g, boolean showBackKey) {
      if(!scrollable) {
         InventoryScreen.drawSoftKey(g, true);
      }
      if(showBackKey) {
         InventoryScreen.drawSoftKey(g, false);
      }
   
   }
   
   /**
    * Draws a 37-pixel title band with the title centered at its top (anchor 17 is HCENTER|TOP),
    * and a body frame from y 41 that is 70 pixels shorter than the screen.
    */
   private static void drawTitledFrame(Graphics g, String title) {
      InventoryScreen.drawAltFrame(g, 2, 2, InventoryScreen.screenWidth - 4, 37);// 上半部分边框（标题区）
      InventoryScreen.drawText(g, title, InventoryScreen.screenWidth >> 1, 13, 17, 16777215);  // 标题居中
      InventoryScreen.drawFrame(g, 2, 41, InventoryScreen.screenWidth - 4, InventoryScreen.screenHeight - 70, false);

   }
   
   /**
    * Draws text in the body area from y 50, leaving 90 pixels of screen height for the frames, and
    * then handles the scroll keys.
    */
   private static void drawTextLines(Graphics g, String[] text) {
      int textHeight = GameView.screenHeight - 50 - 40;
      g.setColor(16777214);
      drawWrappedLines(g, text, 10, 50, textHeight, 20);
      updateScroll();
   }
   
   /**
    * Called every frame while the shop is shown: draws the current text, picks the soft keys for
    * the state and handles input, so purchases, polling and rewards all happen inside drawing.
    */
   public static void renderShop(Graphics g) {
      drawTitledFrame(g, "超级商城");
      // 说明文本使用系统字体直接绘制
      int textHeight = GameView.screenHeight - 50 - 40;
      g.setColor(16777214);
      int rows;
      // Rows that fit at the system font's line height; for example, a 320-pixel screen gives 230
      // pixels of text area, and with a 20-pixel line height that is 11 rows.
      visibleCount = rows = textHeight / GameView.lineHeight;
      lineCount = lines.length;
      if(rows > lineCount) {
         rows = lineCount;
      }
      // Centers the block vertically, e.g. 5 lines of 20 pixels in 230 pixels start at 50 + (230 -
      // 100) / 2 = 115.
      int top = 50 + (textHeight - rows * GameView.lineHeight) / 2;
      // A single line is centered horizontally; several lines are left-aligned at x 10 and drawn
      // from scrollOffset on.
      if(rows == 1) {
         g.drawString(lines[scrollOffset], GameView.screenWidth >> 1, top, 17);
      } else {
         for(int i = 0; i < rows; i++) {
            g.drawString(lines[i + scrollOffset], 10, top + GameView.lineHeight * i, 20);
         }
      }
      // Must run after lineCount and visibleCount are set above, because the scrollable flag it
      // computes gates the confirm key below.
      updateScroll();
      // State 7 draws no soft keys, since sending cannot be cancelled from here.
      switch(state) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 9:
         drawBackground(g, true);
         break;
      case 8:
         switch(selected) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            drawBackground(g, false);
            break;
         case 6:
            if(purchaseFlags[0] < 2) {
               drawBackground(g, true);
            } else {
               drawBackground(g, false);
            }
            break;
         }
         break;
      }
      // Input handling runs after drawing, so a key press takes effect on the next frame's text.
      switch (state) {
      
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         // Confirming stores the description state as the function ID; the sender is prepared
         // differently per fee mode before sending starts.
         if (GameView.takeKey(17) && !scrollable) {
            GameView.resetKeys();

            // State equals the function ID only for 0 to 6, which is why the reward switch in
            // state 7 uses the same numbers.
            selected = state;
            
            if(SmsManager.feeMode == 0) {
               SmsManager.prepareMessage(selected);
            }else if(SmsManager.feeMode == 1) {
               SmsManager.loadFeeCode(selected);
            }
            SmsManager.startSending();
            setState((byte)7);
            
            
         } else if (GameView.takeKey(18)) {
            GameView.resetKeys();
            // Leaving returns to whatever state the menu was opened from; a refusal in state 5
            // also clears running, and one in state 6 moves the hero up 10 pixels and rebuilds its
            // tile position.
            GameView.setState(pendingKey);
            if(state == 5) {
               running = false;
            }else if(state == 6) {
               GameView.hero.pixelY -= 10;
               GameView.hero.updateTileFromPixel();
            }
         } 
         break;
      // Polls the sender each frame; getStage 1 leads to the retry prompt, 2 applies the reward,
      // and any other value keeps the screen in state 7.
      case 7:
         GameView.resetKeys();
         if (SmsManager.getStage() == 1) {
            setState((byte)9);
            break;
         }
         if (SmsManager.getStage() == 2) {
            switch (selected) {
            case 0:
               // Flags are saved at once so the purchase survives a restart; the menu cursor is
               // reset to 0 because item 0 is never skipped while bought items are.
               purchaseFlags[2] = 1;
               saveData();
               addMoney(3000);
               scrollTop = 0;
               cursor = 0;
               break;
            case 1:
               addMoney(3000);
               InventoryScreen.addPoints(3000);
               break;
            case 2:
               purchaseFlags[1] = 1;
               saveData();
               // Item 4203 is also restored by restorePurchase whenever purchaseFlags[1] is 1 and
               // the item is missing.
               DataTables.getInstance().addItem((short)4203, (short)1);
               addMoney(1000);
               scrollTop = 0;
               cursor = 0;
               break;
            case 3:
               // Every hero gets three levels with experience cleared and health set to the new
               // maximum.
               for (int i = 0; i < GameView.heroes.length; ++i) {
                  GameView.heroes[i].experience = 0;
                  GameView.heroes[i].level += 3;
                  GameView.heroes[i].hp = GameView.heroes[i].getMaxHp();
               }

               addMoney(3000);
               // Once getEntryStat(0) reaches 30, menu item 3 becomes skipped, so the cursor is
               // moved back to item 0.
               if (InventoryScreen.getEntryStat(0) >= 30) {
                  cursor = 0;
                  scrollTop = 0;
               }
               break;
            case 4:
               // Each active partner is set to 0 health, has its position synced and is put in
               // state 7.
               for (int i = 0; i < BattleScreen.partners.length; ++i) {
                  if (BattleScreen.partners[i].active) {
                     BattleScreen.partners[i].hp = 0;
                     BattleScreen.partners[i].syncPosition();
                     BattleScreen.partners[i].setState((byte)7);
                  }
               }
               addMoney(2000);
               break;
            case 5:
               // Every hero is restored to full health; hero 0 gets energy 0 and the others full
               // energy.
               for (int i = 0; i < GameView.heroes.length; ++i) {
                  GameView.heroes[i].hp = GameView.heroes[i].getMaxHp();
                  if (i == 0) {
                     GameView.heroes[i].energy = 0;
                  } else {
                     GameView.heroes[i].energy = GameView.heroes[i].maxEnergy;
                  }

                  Character hero = GameView.heroes[i];

                  int j;
                  // Resets every frame offset pair of this hero to 12 and -1.
                  for (j = 0; j < hero.frameOffsets.length; ++j) {
                     hero.frameOffsets[j][0] = 12;
                     hero.frameOffsets[j][1] = -1;
                  }

                  // Marks the hero as stuck, queues state 4, sets mode 1 and picks its animation,
                  // then forces state 0 if it is in any other state.
                  hero.isStuck = true;
                  hero.setNextState((byte)4);
                  hero.setMode((byte)1);
                  hero.selectAnimation();
                  if (hero.state != 0) {
                     hero.setState((byte)0);
                  }
               }

               // Combo level follows hero 0's new level through tierFor, unless the first skill
               // slot's second value is negative, in which case it is 0.
               BattleScreen.comboLevel = BattleScreen.tierFor(GameView.heroes[0].level);
               if (BattleScreen.skillSlots[0][1] < 0) {
                  BattleScreen.comboLevel = 0;
               }

               // Active partners get the same frame-offset reset and are put in state 0.
               for (int i = 0; i < BattleScreen.partners.length; ++i) {
                  if (BattleScreen.partners[i].active) {
                     Fighter partner = BattleScreen.partners[i];

                     int j;
                     for (j = 0; j < partner.frameOffsets.length; ++j) {
                        partner.frameOffsets[j][0] = 12;
                        partner.frameOffsets[j][1] = -1;
                     }

                     partner.setState((byte)0);
                  }
               }

               addMoney(1000);
               break;
            // Fee mode 0 counts one message per successful send; fee mode 1 needs only one
            // message, so the count jumps straight to 2.
            case 6:
               if(SmsManager.feeMode == 0) {
                  ++purchaseFlags[0];
               } else if(SmsManager.feeMode == 1){
                  purchaseFlags[0] = 2;
               }
               
               saveData();
            }

            // Only reached when the stage is 2, after the reward is applied, so each reward is
            // granted once per successful send.
            setState((byte)8);
            break;
         }

         return;
      case 8:
         // Functions 0 to 5 and a completed function 6 only offer continue, which returns to the
         // saved state.
         switch(selected) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            if (GameView.takeKey(17) && !scrollable) {
               GameView.resetKeys();
               GameView.setState(pendingKey);
            }
            break;
         case 6:
            // While fewer than 2 messages are sent, confirming sends the next one without
            // preparing it again, and refusing leaves with the same 10-pixel hero nudge as in
            // state 6.
            if (purchaseFlags[0] < 2) {
               if (GameView.takeKey(17) && !scrollable) {
                  GameView.resetKeys();
                  SmsManager.startSending();
                  setState((byte)7);
               } else if (GameView.takeKey(18)) {
                  GameView.resetKeys();
                  GameView.setState(pendingKey);
                  GameView.hero.pixelY -= 10;
                  GameView.hero.updateTileFromPixel();
               }

               return;
            }

            // Reached only when purchaseFlags[0] is 2 or more.
            if (GameView.takeKey(17) && !scrollable) {
               GameView.resetKeys();
               GameView.setState(pendingKey);
            }
            break;
         }

         return;
      case 9:
         // Retry restarts sending with the message prepared earlier; a refusal leaves just as it
         // does from the description screen, based on selected.
         if (GameView.takeKey(17) && !scrollable) {
            GameView.resetKeys();
            SmsManager.startSending();
            setState((byte)7);
         } else if (GameView.takeKey(18)) {
            GameView.resetKeys();
            GameView.setState(pendingKey);
            if (selected == 5) {
               running = false;
            } else if (selected == 6) {
               GameView.hero.pixelY -= 10;
               GameView.hero.updateTileFromPixel();
            }
         }
      default:
      }

   }
   /**
    * Passes the sum of DataTables.counter and amount to BattleScreen.setScrollOffset.
    */
   private static void addMoney(int amount) {
      int newValue = DataTables.counter + amount;
      BattleScreen.getInstance();
      BattleScreen.setScrollOffset(newValue);
   }

   /**
    * Re-adds item 4203 when it is missing and the purchase flag says it was bought, so the bought
    * item is restored after loadData.
    */
   public static void restorePurchase() {
      DataTables.getInstance();
      if (DataTables.getItemCount((short)4203) == 0 && ShopScreen.purchaseFlags[1] == 1)
         DataTables.getInstance().addItem((short)4203, (short)1);
   }

   /**
    * Draws the shop menu and handles its input in the same call; the cursor skips every entry for
    * which isUnlocked returns true.
    */
   public static void drawItemMenu(Graphics g) {
      drawTitledFrame(g, "超级商城");
      // Rows of 25 pixels that fit in the screen minus 110 pixels, capped at the item count; e.g.
      // a 320-pixel screen gives 210 / 25 = 8 rows, capped to 4.
      visibleRows = (byte)((GameView.screenHeight - 80 - 30) / 25);
      if(itemCount < visibleRows) {
         visibleRows = itemCount;
      }
      
      for(int i = scrollTop; i < visibleRows + scrollTop; i++) {
         int color;
         // The selected entry gets a highlight column and color -1; entries that isUnlocked
         // reports true for use 10066329, the rest use 10916476.
         if(i == cursor) {
            color = -1;
            InventoryScreen.drawColumn(g, (InventoryScreen.screenWidth >> 1) - 30, 65 + (i - scrollTop) * 25 - 2, 60, InventoryScreen.lineHeight + 6);
         } else {
            if (isUnlocked(i)) {
               color = 10066329;
            } else {
               color = 10916476;
            }
         }
         InventoryScreen.drawText(g, itemNames[i], InventoryScreen.screenWidth >> 1, 65 + (i - scrollTop) * 25, 17, color);
      }
   
      InventoryScreen.drawSoftKey(g, true);
      InventoryScreen.drawSoftKey(g, false);
      // Moving up wraps to the last entry and scrolls the window so that entry is the bottom row.
      if(GameView.takeKey(11) || GameView.takeKey(2)) {
         GameView.resetKeys();
         --cursor;
         if(cursor < 0) {
            cursor = (byte)(itemCount - 1);
            scrollTop = (byte)(itemCount - visibleRows);
         }
         
         // Skips entries isUnlocked reports true for; entry 0 never is, so the loop always ends.
         while(isUnlocked(cursor)) {
            --cursor;
            if(cursor < 0) {
               cursor = (byte)(itemCount - 1);
               scrollTop = (byte)(itemCount - visibleRows);
            }
         }
         
         // Scrolls up just enough to keep the cursor on the top visible row.
         if(cursor < scrollTop) {
            scrollTop = cursor;
         }
      }

      // Moving down wraps to entry 0 and the top of the list, then skips entries in the same way.
      if(GameView.takeKey(13) || GameView.takeKey(8)) {
         GameView.resetKeys();
         ++cursor;
         if(cursor > itemCount - 1) {
            cursor = 0;
            scrollTop = 0;
         }
         
         while(isUnlocked(cursor)) {
            ++cursor;
            if(cursor > itemCount - 1) {
               cursor = 0;
               scrollTop = 0;
            }
         }
         
         // Scrolls down just enough to keep the cursor on the bottom visible row; e.g. with 3
         // visible rows and the cursor at 3, scrollTop becomes 1.
         if(cursor > scrollTop + visibleRows - 1) {
            scrollTop = (byte)(cursor - (visibleRows - 1));
         }
      }

      // Back switches the game to state 7.
      if(GameView.takeKey(18)) {
         GameView.resetKeys();
         GameView.setState((byte)7);
      }
      
      // Menu order and shop states differ: entry 0 opens state 1 (gift), entry 1 opens state 0
      // (double experience), and entries 2 and 3 open states 2 and 3.
      if(GameView.takeKey(17)) {
         GameView.resetKeys();
         // Must be saved before GameView.setState changes the current state, so the shop can
         // return here afterwards.
         pendingKey = GameView.getState();
         GameView.setState((byte)30);
         switch(cursor) {
         case 0:
            setState((byte)1);
            break;
         case 1:
            setState((byte)0);
            break;
         case 2:
            setState((byte)2);
            break;
         case 3:
            setState((byte)3);
            break;
         default:
            break;
         }
      }
   
   }
   /**
    * True when entry 1's double experience or entry 2's cloak is already bought, or entry 3 when
    * getEntryStat(0) is at least 30 or battleState is above 0; entry 0 never returns true.
    */
   private static boolean isUnlocked(int i) {
      return i == 1 && purchaseFlags[2] == 1 || i == 2 && purchaseFlags[1] == 1 || i == 3 && (InventoryScreen.getEntryStat(0) >= 30 || GameView.battleState > 0);
   }
   /**
    * Draws the game-center prompt held in lines, with both soft keys.
    */
   public static void drawGameCenter(Graphics g) {
      drawTitledFrame(g, "QQ游戏中心");
      drawTextLines(g, lines);
      InventoryScreen.drawSoftKey(g, true);
      InventoryScreen.drawSoftKey(g, false);
   }
   /**
    * Confirming sets channel 0, resets the wait counter and moves to state 35 with a preparing
    * message; going back moves to state 6.
    */
   public static void handleCenterInput() {
      if (GameView.takeKey(17) || GameView.confirmPressed()) {
         GameView.setState((byte)35);
         channel = 0;
         waitTicks = 0;
         lines = wrapTextByCharWidth("正在准备联网...", GameView.screenWidth - 20);
      } else if(GameView.takeKey(18) || GameView.takeKey(19)) {
         GameView.setState((byte)6);
         return;
      }
   }
   /**
    * Loads only the missing images from /ad_0.png upward, so calling it again after
    * openDownloadPage has cleared them reloads them.
    */
   public static void loadAdImages() {
      for(int i = 0; i < adImages.length; i++) {
         if(adImages[i] == null) {
            adImages[i] = MathUtil2.loadImage(new StringBuffer().append("/ad_").append(i).append(".png").toString());
         }
      }
   }
   /**
    * Wraps every recommendation text once up front, and puts the browser confirmation prompt into
    * lines for detail mode.
    */
   public static void initCarousel() {
      detailMode = false;
      pageIndex = 0;
      scrollOffset = 0;
      for(int i = 0; i < pageTexts.length; i++) {
         pageLines[i] = wrapTextByCharWidth(pageTexts[i], GameView.screenWidth - 20);
      }
      lines = wrapTextByCharWidth("程序即将调用wap浏览器下载游戏,此操作可能将导致退出当前游戏,请确认是否继续?", GameView.screenWidth - 20);
   }
   /**
    * Detail mode shows the confirmation prompt; otherwise it draws a header band, the current
    * page's image and its pre-wrapped text in the area below y 80.
    */
   public static void drawCarousel(Graphics g) {
      if(detailMode) {
         drawTitledFrame(g, "精品推荐");
         drawTextLines(g, lines);
         InventoryScreen.drawSoftKey(g, true);
         InventoryScreen.drawSoftKey(g, false);
      } else {
         // Header band coordinates are fixed, with the header image drawn mirrored at both ends.
         InventoryScreen.drawAltFrame(g, 12, 0, 216, 58);
         MathUtil2.drawTransformed(g, InventoryScreen.headerImage, 22, (58 - InventoryScreen.headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_LEFT);
         MathUtil2.drawTransformed(g, InventoryScreen.headerImage, 218 - InventoryScreen.headerImage.getWidth(), (58 - InventoryScreen.headerImage.getHeight()) / 2, 0, MathUtil2.TRANS_RIGHT);
         g.drawImage(adImages[pageIndex], InventoryScreen.screenWidth >> 1, 5, 17);
         InventoryScreen.drawFrame(g, 2, 60, InventoryScreen.screenWidth - 4, 230, false);
         // Height left for the page text after 130 pixels of frames and header.
         int page_tips_max_scroll_off = GameView.screenHeight - (80 + 50);
         g.setColor(16777214);
         drawWrappedLines(g, pageLines[pageIndex], 10, 80, page_tips_max_scroll_off, 20);
         updateScroll();
         InventoryScreen.drawDownloadKey(g);
         InventoryScreen.drawSoftKey(g, false);
      }
   }
   /**
    * In detail mode confirm starts the download wait with channel 1 and back returns to the page
    * view; otherwise left and right cycle through pages with wrap-around.
    */
   public static void updateCarousel() {
      if(detailMode) {
         if (GameView.takeKey(17) || GameView.confirmPressed()) {
            GameView.setState((byte)35);
            channel = 1;
            waitTicks = 0;
            lines = wrapTextByCharWidth("正在准备联网...", GameView.screenWidth - 20);
         } else if(GameView.takeKey(18) || GameView.takeKey(19)) {
            detailMode = false;
            scrollOffset = 0;
         }
      } else {
         // Going left from page 0 wraps to the last page; either direction resets scrollOffset
         // because pages differ in length.
         if(GameView.takeKey(10) || GameView.takeKey(4)) {
            --pageIndex;
            if(pageIndex < 0) {
               pageIndex = pageTexts.length - 1;
            }
            
            scrollOffset = 0;
            GameView.resetKeys();
         } else if(GameView.takeKey(12) || GameView.takeKey(6)) {
            ++pageIndex;
            if(pageIndex > pageTexts.length - 1) {
               pageIndex = 0;
            }
            
            scrollOffset = 0;
            GameView.resetKeys();
         }
         
         // Confirm opens detail mode; back returns to state 6.
         if (GameView.takeKey(17) || GameView.confirmPressed()) {
            detailMode = true;
            scrollOffset = 0;
         } else if(GameView.takeKey(18) || GameView.takeKey(19)) {
            GameView.setState((byte)6);
         }
      }
   
   }
   /**
    * Draws the waiting screen titled for whichever channel started it; any channel other than 0 or
    * 1 draws nothing.
    */
   public static void drawChannelTitle(Graphics g) {
      if(channel == 1) {
         // 精品推广：显示"精品推荐"标题 + 描述文本
         drawTitledFrame(g, "精品推荐");
         drawTextLines(g, lines);
         return;
      }
      if(channel == 0) {
         // 游戏中心：显示"QQ游戏中心"标题 + 描述文本
         drawTitledFrame(g, "QQ游戏中心");
         drawTextLines(g, lines);
      }
   
   }
   /**
    * Called repeatedly; the first call releases map and image memory, and the browser is requested
    * once waitTicks exceeds 100, i.e. on the 101st call.
    */
   public static void openDownloadPage() {
      String url;
      // Dropping the references before System.gc gives the collector the chance to free the images
      // and map data.
      if(waitTicks == 0) {
         FireMap.getInstance().release();  // 释放资源
         MapView.getInstance().releaseResources();  // 释放资源
         GameView.image = null;
         for(int i = 0; i < adImages.length; i++) {
            adImages[i] = null;
         }
         System.gc();       // 尝试垃圾回收，释放内存
         waitTicks = 1;
      } else if(++waitTicks > 100) {
         if(channel == 1) {
            // 精品推广：打开推广链接
            try {
               // The link is read from the application property Tj<n>Url, where n is pageIndex
               // plus 1; e.g. page 0 reads Tj1Url.
               url = SmsManager.midlet.getAppProperty(new StringBuffer().append("Tj").append(pageIndex + 1).append("Url").toString());
               // A missing or empty link returns without exiting, so every later call tries again.
               if (url == null || url.equals("")) {
                  return;
               }
               // platformRequest hands the link to the device; the game exits afterwards even if
               // the request threw.
               SmsManager.midlet.platformRequest(url);
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Game exit happens on this path whether or not the request succeeded.
            GameView.instance.exit();
            return;
         }
         if(channel == 0) {
            // 游戏中心：打开配置的游戏中心链接
            try {
               url = SmsManager.smsApi.getGameCenterUrl();
               if (url == null || url.equals("")) {
                  return;
               }
               SmsManager.midlet.platformRequest(url);
            } catch (Exception e) {
               e.printStackTrace();
            }
            GameView.instance.exit();
         }
      }
   
   }
   /**
    * Breaks text into lines no wider than maxWidth using the game font's character widths,
    * splitting at any character and starting a new line at every newline.
    */
   static String[] wrapTextByFont(String text, int maxWidth) {
      int lineWidth = 0;
      int lineStart = 0;
      int i = 0;
      int len = text.length();
      char currentChar = 0;

      // Initial capacity is the estimated line count, growing by 4 when exceeded.
      Vector lines = new Vector(GameView.font.stringWidth(text) / maxWidth, 4);

      while (i < len) {
         // 累加字符宽度，直到超过maxWidth或遇到换行符
         while (i < len) {
            currentChar = text.charAt(i);
            if (currentChar == '\n') {
               break;
            }
            int charWidth = GameView.font.charWidth(currentChar);
            // A character that would overflow stops the line without being counted, so it becomes
            // the first character of the next line.
            if (lineWidth + charWidth > maxWidth) {
               break;
            }
            lineWidth += charWidth;
            i++;
         }

         // 判断是否需要回退一个字符（当字符不是空格/换行时）
         int skipChar = 0;
         // A space or newline at the break point is dropped; any other character is kept for the
         // next line, e.g. "ab cd" at width 3 gives "ab " and "cd".
         if (i < len) {
            currentChar = text.charAt(i);
            switch (currentChar) {
               case '\n':
               case ' ':
                  break;
               default:
                  skipChar = 1;
                  break;
            }
         }

         // 提取当前行并加入Vector
         String line = (i > lineStart) ? text.substring(lineStart, i) : "";
         // Two newlines in a row give an empty line, because substring is skipped when the line
         // has no characters.
         lines.addElement(line);

         // 跳过换行符/空格，或回退一个字符
         lineStart = i + 1;
         // Steps past the break character, then steps back when it must be kept.
         i++;
         if (skipChar != 0) {
            lineStart--;
            i--;
         }
         lineWidth = 0;
      }

      // 转换为字符串数组
      String[] result = new String[lines.size()];
      for (int j = 0; j < lines.size(); j++) {
         result[j] = lines.elementAt(j).toString();
      }
      return result;
   }
   /**
    * Draws rows spaced by GameView.rowHeight from scrollOffset on, at x 10 with anchor 20
    * (LEFT|TOP), or centered when only one row fits or exists.
    */
   private static void drawWrappedLines(Graphics g, String[] lines, int x, int top, int availableH, int lineHeight) {
      int maxLines;
      // Records the counts that updateScroll reads next to clamp scrolling.
      visibleCount = maxLines = availableH / GameView.rowHeight;
      lineCount = lines.length;
      int y;
      if(maxLines > lineCount) {
         maxLines = lineCount;
      }

      // Centers the visible rows vertically within availableH.
      y = top + (availableH - maxLines * GameView.rowHeight) / 2;
      
      if(maxLines == 1) {
         InventoryScreen.drawText(g, lines[scrollOffset], GameView.screenWidth >> 1, y, 17, 16777215);
      } else {
         for(int row = 0; row < maxLines; row++) {
            InventoryScreen.drawText(g, lines[scrollOffset + row], 10, y + row * GameView.rowHeight, 20, 16777215);
         }
      }
   
   }
   /**
    * Moves scrollOffset by one line per key press, clamped to 0 to lineCount minus the visible
    * rows, then sets scrollable from where the text is.
    */
   private static void updateScroll() {
      int visible = visibleCount;
      if(visible > lineCount) {
         visible = lineCount;
      }
      
      ++tick;
      if(tick > 65535) {
         tick = 0;
      }
      
      // The same keys move the menu cursor in drawItemMenu.
      if (GameView.takeKey(11) || GameView.takeKey(2)) {
         --scrollOffset;
         if(scrollOffset < 0) {
            scrollOffset = 0;
         }
      } else if (GameView.takeKey(13) || GameView.takeKey(8)) {
         ++scrollOffset;
         // Keeps the last page full; e.g. 12 lines with 10 visible allows offsets 0 to 2.
         if(scrollOffset > lineCount - visible) {
            scrollOffset = lineCount - visible;
         }
      }
      
      // Text that fits entirely is not scrollable, text not yet at its last line is, and text
      // scrolled to the end is not; e.g. with 12 lines and 10 visible, offset 0 gives true and
      // offset 2 gives false.
      if(scrollOffset <= 0 && scrollOffset >= lineCount - visible) {
         scrollable = false;
      } else if(scrollOffset <= 0 || scrollOffset < lineCount - visible) {
         scrollable = true;
      } else {
         scrollable = false;
      }
   
   }
   /**
    * Writes all three flags as the single record; any failure is ignored, so the in-memory flags
    * stay as they are.
    */
   private static void saveData() {
      try {
         readWriteRecord(false, purchaseFlags, storeName);
      } catch (Exception e) {
         
      }
   
   }
   /**
    * Replaces purchaseFlags with the stored bytes when a record exists; an empty store or a
    * failure keeps the current values.
    */
   public static final void loadData() {
      byte[] loadedFlags;
      try {
         // 读取存储的购买状态
         loadedFlags = readWriteRecord(true, null, storeName);
         if(loadedFlags == null) {
            return;
         }
         purchaseFlags = loadedFlags;
      } catch (Exception e) {
         
      }
   }
   /**
    * Same wrapping rules as wrapTextByFont, but with widths estimated from GameView.textSize
    * instead of measured, so it needs no font object.
    */
   public static String[] wrapTextByCharWidth(String text, int maxWidth) {
      int lineWidth = 0;
      int lineStart = 0;
      int i = 0;
      int len = text.length();
      char currentChar = 0;

      Vector lines = new Vector();

      while (i < len) {
         // 累加字符宽度，直到超过maxWidth或遇到换行符
         while (i < len) {
            currentChar = text.charAt(i);
            if (currentChar == '\n') {
               break;
            }

            // 根据字符类型确定宽度（英文字符宽度为字体的一半）
            int charWidth = (currentChar < 0x80) ? GameView.textSize / 2 : GameView.textSize;
            // Characters below 0x80 count as half of textSize; e.g. with textSize 12 and a width
            // of 220, 18 wide characters fit (216) and a 19th would give 228.
            if (lineWidth + charWidth > maxWidth) {
               break;
            }
            lineWidth += charWidth;
            i++;
         }

         // 判断是否需要回退一个字符（当字符不是空格/换行时）
         int skipChar = 0;
         if (i < len) {
            currentChar = text.charAt(i);
            switch (currentChar) {
               case '\n':
               case ' ':
                  break;
               default:
                  skipChar = 1;
                  break;
            }
         }

         // 提取当前行并加入Vector
         String line = (i > lineStart) ? text.substring(lineStart, i) : "";
         lines.addElement(line);

         // 跳过换行符/空格，或回退一个字符
         lineStart = i + 1;
         i++;
         if (skipChar != 0) {
            lineStart--;
            i--;
         }
         lineWidth = 0;
      }

      // 转换为字符串数组
      String[] result = new String[lines.size()];
      for (int j = 0; j < lines.size(); j++) {
         result[j] = lines.elementAt(j).toString();
      }
      return result;
   }
   /**
    * Reads or writes record 1 of the named store; a read returns null when the store is empty or
    * any step fails.
    */
   private static byte[] readWriteRecord(boolean isRead, byte[] data, String storeName) {
      byte[] result = null;

      // A write with no data does nothing.
      if (data == null && isRead == false) {
         return null;
      }

      // 非读取模式：删除旧存储
      if (isRead == false) {
         // Deleting first means the store reopens empty, so a write always goes through addRecord
         // and becomes record 1.
         try {
            RecordStore.deleteRecordStore(storeName);
         } catch (Exception ex) {
         }
      }

      try {
         // Opening with true creates the store if it is missing, so a read on a new device returns
         // null.
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         int numRecords = store.getNumRecords();

         // Only the first record is ever read or written.
         if (numRecords == 0) {
            // 空存储：非读取模式则添加记录
            if (isRead == false) {
               store.addRecord(data, 0, data.length);
            }
         } else {
            // 非空存储：读取/更新记录
            if (isRead) {
               // getRecord returns a new array, which loadData then uses as purchaseFlags.
               result = store.getRecord(1);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         }
         // Any exception before this line skips the close and leaves result as it was.
         store.closeRecordStore();
      } catch (Exception ex) {
      }
      return result;
   }
}
