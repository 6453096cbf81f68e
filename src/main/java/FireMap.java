/*
 * Draws the battle scene's background and its transition overlays from one shared instance.
 * loadLevel picks three layer images by MapView.stageType, sets their vertical offsets, fixes the
 * 240x320 view and resets scrolling; it must run before draw, which reads the layers' widths.
 * moveScrollTowards steps scrollPos toward a target once per call and passes it to
 * updateScrollOffset, which clamps scrollX. draw paints the layers with parallax from scrollX and
 * then adds overlays chosen by BattleScreen state. drawFight counts frames in the static fadeStep
 * and asks drawFade for matching darkness; the reverse pass ends by resetting battle state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗场景地图类。
 * <p>FireMap负责战斗场景的地图管理，包括：</p>
 * <ul>
 *   <li>多层地图加载（firemap1/firemap3/firemap4，对应关卡0和1/3/4）</li>
 *   <li>多层视差滚动（背景/中景/前景层）</li>
 *   <li>场景切换的淡入淡出效果</li>
 *   <li>闪屏效果（全屏红白交替闪烁）</li>
 *   <li>战斗场景整体渲染</li>
 * </ul>
 *
 * @see BattleScreen 战斗场景主控制
 */
public final class FireMap {

    /**
     * 单例实例
     */
    private static FireMap instance = null;
    
    /**
     * 第1层地图图片（前景层，随镜头滚动速度较快）
     */
    private Image layer1 = null;
    
    /**
     * 第2层地图图片（中景层，随镜头滚动速度较中等）
     */
    private Image layer2 = null;
    
    /**
     * 第3层地图图片（背景层，随镜头滚动速度最慢）
     */
    private Image layer3 = null;    
    
    /**
     * 地图总宽度（像素），决定了地图可滚动的范围
     */    
    public static short width = 360;
    
    /**
     * 可视区域宽度（像素）
     */        
    public short viewWidth;
    
    /**
     * 可视区域高度（像素）
     */            
    public short viewHeight;
    
    /**
     * 当前X轴滚动偏移量（像素）
     */                
    public short scrollX;
    
    /**
     * 当前Y轴滚动偏移量（像素）
     */                    
    public short scrollY;    

    /**
     * 当前滚动参考位置，用于moveScrollTowards()中的逐步移动
     */
    public int scrollPos = 0;
    
    /**
     * 渐变效果的像素数组缓存
     */        
    public int[] pixels = null;
    
    /** 地图层1的Y轴显示偏移（像素） */
    private int layer1Y = 0;
    /** 地图层2的Y轴显示偏移（像素） */
    private int layer2Y = 0;
		
    /**
     * 渐变效果帧计数，每次绘制过渡画面时递增
     */            
    public static short fadeStep = 0;

    /**
     * Creates the instance on the first call; later calls return the same object, so layer images
     * and scroll state carry over between battles.
     */
    public static FireMap getInstance(){
        if(instance == null){
            instance = new FireMap();
        }
        return instance;
    }

    /**
     * loadLevel reloads only layers that are null, so calling this first makes the next loadLevel
     * fetch a fresh set.
     */
    public final void release(){
        layer1 = null;
        layer2 = null;
        layer3 = null;
    }

    /**
     * 根据当前关卡加载对应的地图资源。
     * <p>支持3个战斗场景：</p>
     * <ul>
     *   <li>level 0/1 → firemap1</li>
     *   <li>level 3 → firemap3</li>
     *   <li>level 4 → firemap4</li>
     * </ul>
     * <p>其他关卡清空所有图层。每层图片绘制时横向平铺。</p>
     */
    public final void loadLevel(){
        // Each image is loaded only when its field is null, so images kept from an earlier call
        // are reused whatever the stage; release clears them so a different set can load.
        switch(MapView.stageType){
            case 0:
            case 1:
                if(layer1 == null)
                    layer1 = MathUtil2.loadImage("/firemap1/fireMap1.gxz");
                if(layer2 == null)
                    layer2 = MathUtil2.loadImage("/firemap1/fireMap2.gxz");
                if(layer3 == null)
                    layer3 = MathUtil2.loadImage("/firemap1/fireMap3.gxz");
                layer1Y = 0;
                layer2Y = 40;
                break;
            case 3:
            {
                if(layer1 == null)
                    layer1 = MathUtil2.loadImage("/firemap3/Fight_beijing-0.gxz");
                if(layer2 == null)
                    layer2 = MathUtil2.loadImage("/firemap3/Fight_beijing-1.gxz");
                if(layer3 == null)
                    layer3 = MathUtil2.loadImage("/firemap3/Fight_beijing-2.gxz");
                // Places layer1 190 px above the bottom of the screen; for example, a screenHeight
                // of 320 gives layer1Y = 130.
                layer1Y = GameView.screenHeight - 190;
                // Uses layer1's height, so this needs layer1 loaded, which the lines above ensure.
                layer2Y = GameView.screenHeight - layer1.getHeight() - 107;
                break;
            }
            case 4:
            {
                if(layer1 == null)
                    layer1 = MathUtil2.loadImage("/firemap4/Fight_beijing-0.gxz");
                if(layer2 == null)
                    layer2 = MathUtil2.loadImage("/firemap4/Fight_beijing-1.gxz");
                if(layer3 == null)
                    layer3 = MathUtil2.loadImage("/firemap4/Fight_beijing-2.gxz");
                // Aligns the bottom of layer1 with the bottom of the screen.
                layer1Y = GameView.screenHeight - layer1.getHeight();
                layer2Y = 0;
                break;
            }
            default:
                layer1 = null;
                layer2 = null;
                layer3 = null;
                layer1Y = 0;
                layer2Y = 0;
                break;
        }
        // The view size and scroll reset apply to every stage type, including the default case.
        viewWidth = 240;
        viewHeight = 320;
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * 将滚动位置逐步移动到目标位置。
     * <p>从当前scrollPos以8px为步长逐步逼近目标pos，
     * 如果剩余距离小于8则一帧到位。每帧移动后调用updateScrollOffset()更新实际scrollX。</p>
     *
     * @param pos      目标滚动位置（地图坐标，通常是角色X坐标）
     * @param midScreen 中屏参数（未使用）
     * @return true表示已到达目标位置，false表示仍在移动中
     */
    public final boolean moveScrollTowards(int pos, int midScreen){
        // The sign of diff gives the direction. When it is zero, the method returns true without
        // touching scrollX.
        short diff;
        if((diff = (short)(scrollPos - pos)) == 0)
            return true;
        // Example: scrollPos 0 and pos 20 give steps to 8, then 16, then a remainder step of 4 to
        // reach 20; the fourth call returns true.
        if(Math.abs(scrollPos - pos) >= 8){
            if(diff > 0)
                scrollPos -= 8;
            if(diff < 0)
                scrollPos += 8;
        }
        else{
            short len = (short)Math.abs(scrollPos - pos);
            if(diff > 0)
                scrollPos -= len;
            if(diff < 0)
                scrollPos += len;
        }
        // This also returns false on the step that reaches the target, so the caller sees true
        // only on the next call.
        updateScrollOffset(scrollPos);
        return false;
    }

    /**
     * 根据当前位置更新X轴滚动偏移。
     * <p>参考位置在屏幕中线左侧40像素以内时镜头不动，
     * 超过后随参考位置滚动画面。
     * 确保地图不会滚动到左边界以外或右边界以外。</p>
     *
     * @param pos 当前参考位置（角色X坐标）
     */
    public final void updateScrollOffset(int pos){
        // With viewWidth 240, any pos up to 80 keeps scrollX at 0. With width 360, any pos from
        // 200 upward pins scrollX at 120, which is width - viewWidth. In between, scrollX = pos -
        // 80; for example, pos 150 gives 70. The formula meets both bounds at 80 and 200.
        if(pos <= (viewWidth >> 1) - 40)
            scrollX = 0;
        else if(pos >= (width - (viewWidth >> 1) - 40))
            scrollX = (short)(width - viewWidth);
        else
            scrollX = (short)(pos - ((viewWidth >> 1) - 40));
    }

    /**
     * 渲染战斗场景地图，支持多层视差滚动。
     * <p>渲染顺序（从远到近）：</p>
     * <ol>
     *   <li>第3层（背景）- 滚动速度 = scrollX/8，视差最远</li>
     *   <li>第2层（中景）- 滚动速度 = scrollX/2，视差中等</li>
     *   <li>第1层（前景）- 滚动速度 = scrollX/1，视差最近</li>
     *   <li>平铺背景层（视战斗状态而定）</li>
     *   <li>战斗过渡画面</li>
     *   <li>黑屏覆盖层</li>
     * </ol>
     * <p>各层以-scrollX为基准向左偏移绘制，背景层和中景层各画3次、前景层画2次以横向拼接。</p>
     *
     * @param g Graphics上下文
     */
    public final void draw(Graphics g){
        short shiftX = (short)( -scrollX);
        
        // Layer3 moves at 1/8 of the scroll. For scrollX 120, the copies start at -15, width-15
        // and 2*width-15.
        g.drawImage(layer3, shiftX / 8, 0, 0);
        g.drawImage(layer3, layer3.getWidth() - scrollX / 8 , 0, 0);
        g.drawImage(layer3, layer3.getWidth() * 2 - scrollX / 8, 0, 0);
        
        // Offset is -scrollX + scrollX/2, about half speed; for example, scrollX 120 gives -60 and
        // scrollX 7 gives -4.
        g.drawImage(layer2, shiftX + (scrollX >> 1), layer2Y, 0);
        g.drawImage(layer2, shiftX + layer2.getWidth() + (scrollX >> 1), layer2Y, 0);
        g.drawImage(layer2, shiftX + layer2.getWidth() * 2 + (scrollX >> 1), layer2Y, 0);

        // The nearest layer moves with the full scroll, so its two copies are drawn at -scrollX
        // and one image width further right.
        g.drawImage(layer1, shiftX, layer1Y, 0);
        g.drawImage(layer1, shiftX + layer1.getWidth(), layer1Y, 0);

        // 状态11且阶段小于3、状态12、或主角状态为17时绘制平铺背景
        if(BattleScreen.getInstance().getState() != 11 || BattleScreen.phase >= 3){
            if(BattleScreen.getInstance().getState() != 12){
                if(GameView.heroes[0].state == 17){
                    BattleScreen.getInstance().drawTiledBackground(g);
                }
            }else{
                BattleScreen.getInstance().drawTiledBackground(g);
            }
        }else{
            BattleScreen.getInstance().drawTiledBackground(g);
        }
        // State 14 runs the forward transition, one fadeStep per frame.
        if(BattleScreen.getInstance().getState() == 14){
            this.drawFight(g, false);
        }
        
        if(BattleScreen.getInstance().getState() == 18){
            // Clears to black only while fadeStep is 0, that is, before drawFight has counted a
            // frame of this pass.
            if(fadeStep == 0){
                g.setColor(0);
                g.fillRect(0, 0, width, 320);
            }
            this.drawFight(g, true);
            // The camera is stepped only while the acting hero still has actions left;
            // flashView is cleared once stepCamera returns true.
            if(GameView.heroes[BattleScreen.actorIndex].stepCount != 0 && BattleScreen.getInstance().stepCamera()){
                BattleScreen.flashView = false;
            }
        }
        // States 16 and 17 black out the scene and reset fadeStep, so the next transition starts
        // again from step 1.
        if(BattleScreen.getInstance().getState() == 16 || BattleScreen.getInstance().getState() == 17){
            fadeStep = 0;
            g.setColor(0);
            g.fillRect(0, 0, width, 320);
        }               
    }
    
    /**
     * 渲染行动角色与其目标之间的过渡画面。
     * <p>其余角色在正向时始终绘制，反向时在fadeStep大于4后才绘制；
     * 行动角色与目标绘制在渐变层之上。</p>
     *
     * @param g Graphics上下文
     * @param back true表示反向过渡，结束后重置战斗状态
     */
    private void drawFight(Graphics g, boolean back){
        // In the forward pass, every non-acting hero and every partner except the target are drawn
        // beneath the fade layer.
        if(back == false){
            for(int k = 0; k < GameView.heroes.length; k++){
                if(k != BattleScreen.actorIndex){
                    GameView.heroes[k].drawEffects(g);
                }
            }
            for(int i = 0; i < BattleScreen.partners.length; i++){
                if(i != GameView.heroes[BattleScreen.actorIndex].targetSlot)
                    BattleScreen.partners[i].renderRole(g);
            }
        }
        else{
            // The target's y (battleY) is raised by 5 each frame and capped at 230, the ground.
            BattleScreen.partners[GameView.heroes[BattleScreen.actorIndex].targetSlot].battleY += 5;
            if(BattleScreen.partners[GameView.heroes[BattleScreen.actorIndex].targetSlot].battleY >= 230)
                BattleScreen.partners[GameView.heroes[BattleScreen.actorIndex].targetSlot].battleY = 230;
            
            // In the reverse pass, the others appear from step 5 on, under whatever darkness
            // drawFade last set. At step 5 that is still the 75% layer left from step 4.
            if(fadeStep > 4){
                for(int k = 0; k < GameView.heroes.length; k++){
                    if(k != BattleScreen.actorIndex)
                        GameView.heroes[k].drawEffects(g);
                }
                for(int i = 0; i < BattleScreen.partners.length; i++){
                    if(i != GameView.heroes[BattleScreen.actorIndex].targetSlot)
                        BattleScreen.partners[i].renderRole(g);
                }
            }
        }
        // fadeStep is incremented before drawFade, so the first frame uses step 1. drawFade
        // refills only on steps 2, 4, 6 and 8, and odd steps redraw the previous fill.
        fadeStep++;
        this.drawFade(g, (byte)fadeStep, back);
        // The target and the actor are drawn after the fade so they stay fully visible above the
        // darkened layer.
        BattleScreen.partners[GameView.heroes[BattleScreen.actorIndex].targetSlot].renderRole(g);
        GameView.heroes[BattleScreen.actorIndex].drawEffects(g);
        // The reverse pass finishes on the frame where fadeStep reaches 11, after the 25% layer
        // from step 8 has shown for a few frames.
        if(back == true && fadeStep > 10){
            for(int i = 0; i < GameView.heroes.length; i++){
                // Each living hero is set to state 4, and hero 0 is then overridden to state 0.
                // Heroes with hp 0 or less keep their state.
                if(GameView.heroes[i].hp > 0){
                    GameView.heroes[i].setState((byte)4);
                    if(i == 0)
                        GameView.heroes[i].setState((byte)0);
                }
            }
            for(int i = 0; i < BattleScreen.partners.length; i++){ 
                // Living partners are deactivated and set to state 0.
                if(BattleScreen.partners[i].hp > 0){
                    BattleScreen.partners[i].active = false;
                    BattleScreen.partners[i].setState((byte)0);
                }
            }
            // 重置每个英雄各槽位的计数
            for(int i = 0;i < GameView.heroes.length;i++){
                for(int j = 0; j < GameView.heroes[i].spriteParts.length; j++){
                    GameView.heroes[i].spriteParts[j].tickCount = 0;
                }
            }
            // Resetting fadeStep and the BattleScreen flags, then setting state 0, ends the
            // transition so draw stops calling drawFight.
            fadeStep = 0;
            BattleScreen.skillPending = false;
            BattleScreen.busy = false;
            BattleScreen.flashView = false;
            BattleScreen.setState((byte)0);
        }
    }

    /**
     * 渐变过渡效果渲染。
     * <p>按步骤用不同透明度的黑色填充像素数组：</p>
     * <ul>
     *   <li>step=2 → 25%不透明黑色</li>
     *   <li>step=4 → 50%不透明黑色</li>
     *   <li>step=6 → 75%不透明黑色</li>
     *   <li>step=8 → 完全黑色</li>
     * </ul>
     * <p>back为true时顺序相反（从完全黑色到25%）。</p>
     *
     * @param g    Graphics上下文
     * @param part 渐变步骤（2/4/6/8为阶梯值）
     * @param back 是否反向渐变
     */    
    public final void drawFade(Graphics g, byte part, boolean back){
        // In the forward direction the alpha climbs 0x40, 0x80, 0xC0, 0xFF over steps 2 to 8; back
        // runs the same values in reverse. Other step values leave the array unchanged.
        if (part == 2) {
            for (int index = pixels.length - 1; index >= 0; --index) {
                if (!back) {
                    pixels[index] = 0x40000000;
                } else {
                    pixels[index] = 0xFF000000;
                }
            }
        } else if (part == 4) {
            for (int index = pixels.length - 1; index >= 0; --index) {
                if (!back) {
                    pixels[index] = 0x80000000;
                } else {
                    pixels[index] = 0xC0000000;
                }
            }
        } else if (part == 6) {
            for (int index = pixels.length - 1; index >= 0; --index) {
                if (!back) {
                    pixels[index] = 0xC0000000;
                } else {
                    pixels[index] = 0x80000000;
                }
            }
        } else if (part == 8) {
            for (int index = pixels.length - 1; index >= 0; --index) {
                if (!back) {
                    pixels[index] = 0xFF000000;
                } else {
                    pixels[index] = 0x40000000;
                }
            }
        }
        
        // drawRGB with processAlpha true blends the black over the scene. With a scanlength of
        // viewWidth, pixels needs at least viewWidth*viewHeight entries (76800 for 240x320).
        if (pixels != null) {
            g.drawRGB(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight, true);
        }
    }

    /**
     * 渲染闪屏效果。
     * <p>当焦点目标状态为6且战斗忙碌、主角下一状态为21，或主角模式为2时，
     * 按帧计数奇偶交替填充红色和白色，覆盖240x320区域。</p>
     *
     * @param g Graphics上下文
     */
    public static void drawFlash(Graphics g){
        // Execution returns here only when both the first combined condition and the hero-mode
        // test fail; either one alone is enough to draw the flash.
        if(BattleScreen.partners[BattleScreen.focusIndex].state != 6 || !BattleScreen.busy
            || GameView.heroes[0].getNextState() != 21){
            if(GameView.heroes[0].mode != 2){
                return;
            }
        }
        // Odd frames fill red and even frames fill white, so the color changes every frame while
        // the condition holds.
        if(GameView.frameCounter % 2 != 0){
            g.setColor(0xff0000);
        }else{
            g.setColor(0xffffff);
        }
        g.fillRect(0, 0, 240, 320);
    }
}
