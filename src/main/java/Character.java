/*
 * Runs one party member in a battle view and on a tile map, as a Pawn subclass whose inherited
 * fields such as position, frame, hp and energy are read and written throughout. Each update call
 * drives three linked machines: state holds battle behaviour, mode with subMode runs a projectile,
 * flash or camera effect, and nextState picks the animation action and, for kind 0, reads keys for
 * walking and attacking. Kinds other than 0 act on their own from their DataTables.teamData row by
 * rolling for moves, picking targets and healing allies. drawEffects draws the battle view and
 * rebuilds the frame hit rectangles that update tests against BattleScreen.partners. render,
 * walkPath and the moveBy family serve the tile map, clipping steps against traps and walls and
 * detouring with the path finder.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The six stat getters (max HP, max MP, attack, defense, accuracy, evasion) share one shape. Each
 * takes a table base, from DataTables.rolePro for kind 0 and from the teamData row whose column 0
 * equals kind for other kinds. It then adds the matching column of each equipped item and an
 * InventoryScreen.getEntrySlot count times a jingmaiData cell.
 */
public final class Character
extends Pawn {

    /**
     * Item ids per slot, where 0 or less means the slot is empty and adds nothing. Every stat
     * getter sums a different column of DataTables.getItemRow for each positive id, and
     * applyWeapon overwrites only slot 0.
     */
    public int[] equipIds = {0, 0, 0};  // 装备ID [武器, 防具, 饰品]

    /**
     * Source of images, actionFrames and frameDelays for drawing and frame stepping. setup picks
     * it by kind, so setup must run before any draw or frame call.
     */
    public Animation animation = null;

    /**
     * Compared with getMaxExp in isLevelReady; nothing in this class adds to it.
     */
    public int experience = 0;

    public int[] slotLevels = {1, 1, 1};

    /**
     * Screen-space rectangle of box type 0 of the frame that drawEffects last handled. It is null
     * whenever that frame has no such box.
     */
    public int[] hitRectA;

    /**
     * Screen-space rectangle of box type 1, rebuilt only in drawEffects. Both hit tests read
     * whatever the last drawn frame left here, and a null value means no hit can register.
     */
    private int[] hitRectB;          // 攻击判定矩形

    /**
     * Index into GameView.heroes used by checkAttackHit to find the defender. checkSkillHit lands
     * a hit only when an enemy carries the same value.
     */
    public short targetIndex = -1;
    /**
     * checkAttackHit writes this on the struck hero, and drawEffects reads it to decide which
     * damage popup to draw. Mode 1 draws the single rising dividerImage number, and mode 0 draws
     * the scattered hitNum numbers from frameOffsets.
     */
    public short damageMode = 0;    // 0=普通伤害, 1=暴击

    /**
     * While set, targets come from findNearestAlive rather than selectTarget, and getSkillId will
     * not switch to the heal skill. Finishing a state 8 attack, mode 1 and mode 3 clear it.
     */
    public boolean locked = false;
    /**
     * Gates the idle roll in state 0. State 8 frame steps and the end of a hit reaction set it
     * back to true.
     */
    public boolean canAct = true;
    public short moveIndex = 0;
    /**
     * Counts completed loops of the state 3 combo against teamData column 17. Entering state 6 and
     * leaving state 3 reset it to 0.
     */
    public short comboStage = 0;
    public boolean wasHit = false;
    public boolean isDying = false;
    /**
     * Screen position where drawEffects shows the heal amount. It stays at -1 until a state 10
     * heal lands, and it is stored in screen space because scrollX is subtracted when it is set.
     */
    private short effectX = -1;
    private short effectY = -1;

    public ParticleEffect bodySprite = new ParticleEffect();
    public ParticleEffect hitEffect = new ParticleEffect();
    public ParticleEffect skillEffect = new ParticleEffect();
    /**
     * State 10 clears its finished flag before the heal, and mode 4 waits for isFinished on it
     * before returning to state 0.
     */
    public ParticleEffect flashEffect = new ParticleEffect();
    /**
     * Projectile of mode 5. syncSubObject(5) places it at the character, and each update moves it
     * 20 pixels while the battle scroll follows its x.
     */
    public ParticleEffect cameraTrack = new ParticleEffect();
    /**
     * Set by mode 3 each update from the projectile's direction: true while it travels left, false
     * while it travels right.
     */
    public boolean isFacingBack = false;

    /** 当前状态码 */
    public byte       state = -1;

    /** 进入当前状态之前的上一个状态码 */
    public byte       lastState = -1;

    /**
     * Lowest battleX allowed when state 4 walks back while the lead hero is near the left edge.
     * updateBattleFlag also reads the lead hero's own value.
     */
    public short      minX = -1;

    /**
     * Effect mode run by update after the state checks. Values 1 to 5 each have a branch there,
     * and 0 means none. Change it through setMode so the matching sprite type is set too.
     */
    public byte       mode = -1;

    /**
     * Phase counter inside states 10, 11, 17 and 18. setState(0) and setState(6) reset it so a new
     * sequence starts at phase 0.
     */
    public byte       subState = 0;

    /**
     * Phase counter inside modes 3 and 5, where 0 is flight and 1 is the finish. setState(0) and
     * setState(6) reset it.
     */
    public byte       subMode = 0;

    /**
     * When true, moveBy applies steps without probing walls, and walkPath is expected to follow
     * waypoints. slideAlongWall sets it when it finds a detour, and walkPath or a trap-clipped
     * step clears it.
     */
    public boolean    isPathing = false;

    /**
     * Holds tileX at the moment slideAlongWall met a wall. walkPath compares it with waypoint x
     * values to choose whether the first two legs move only vertically or only horizontally.
     */
    private int       lastRow = 0;

    public boolean    isStuck = false;

    /**
     * Range in pixels for starting an attack. isTargetInRange sets it to 60 for enemy kind 50 and
     * 45 otherwise, and state 5 reuses the last value.
     */
    private short     attackRange = 45;

    /**
     * Counts eligible idle updates in state 0. When it reaches teamData column 14, it resets and
     * the character rolls for its next state.
     */
    private short     hitCounter = 0;

    /**
     * Index into BattleScreen.partners for the current target. A negative value makes isEnemyAhead
     * false and keeps mode 3 and mode 5 from ever reaching a target x.
     */
    short             targetSlot = 0;

    /**
     * Index into GameView.heroes, written by getSkillId when it switches to the heal skill. It is
     * read by setState(10) for facing and by state 10 for the heal.
     */
    short             healTarget;

    /**
     * Counts consecutive updates in which kind 0 walks left at battleX 10 or less. The
     * post-increment test passes when the old value is 11, so state 12 starts on the twelfth such
     * update.
     */
    byte      idleCounter;

    /**
     * Set to 40 on entering state 12 and counted down once per update. drawEffects shows it as a
     * bar with 40 as the maximum, and battle state 15 starts when it reaches 0.
     */
    private byte      stunTimer;

    /**
     * Set to 4 when a companion starts a skill. drawSkillBanner lowers it once per draw until 1,
     * widening the panel each time.
     */
    public byte       bannerTimer;

    /**
     * The value returned by DataTables.getInstance() is not kept; the call is made only for its
     * side effect. Stat getters read DataTables through static fields afterwards.
     */
    public Character() {
        DataTables.getInstance();
        this.healTarget  = -1;
        this.idleCounter      = 0;
        this.stunTimer       = 0;
    }

    /**
     * Sets up a fresh battler. kind is assigned first because getMaxHp, setStateIndices and
     * selectAnimation all depend on it. The mode parameter is a facing passed to setFacing, not
     * this.mode. Kinds 2 and 4, and kinds 3 and 5, share sizes and animation, while kind 6 gets
     * sizes but no animation or index.
     */
    public final void setup(int jobType, int startX, int startY, int heroId,
                             int mode, boolean isEnemy) {
        this.kind = (short) jobType;

        // sightRange doubles as the step length in pixels. moveHorizontal resets it to 8, walkPath
        // caps each step by it, and moveByDirection moves by it.
        this.sightRange = 8;
        switch (this.kind) {
            case 0:
                this.halfWidth             = 10;
                this.halfHeight             = 6;
                this.hitRadius              = 43;
                this.animation = GameView.shipotianAni;
                this.index       = 0;
                break;

            case 1:
                this.halfWidth             = 11;
                this.halfHeight             = 6;
                this.hitRadius              = 43;
                this.animation = GameView.xieyankeAni;
                this.index       = 1;
                break;

            case 2:
            case 4:
                this.halfWidth             = 11;
                this.halfHeight             = 6;
                this.hitRadius              = 43;
                this.animation = GameView.dingdangAni;
                this.index       = 2;
                break;

            case 3:
            case 5:
                this.halfWidth             = 11;
                this.halfHeight             = 6;
                this.hitRadius              = 43;
                this.animation = GameView.dingbusanAni;
                this.index       = 3;
                break;

            case 6:
                this.halfWidth             = 11;
                this.halfHeight             = 6;
                this.hitRadius              = 43;
                this.animation = null;
                break;

            default:
                break;
        }

        // heroId becomes the level, and it must be set before getMaxHp, which scales with level,
        // fills hp. With isEnemy true, level, hp and energy keep whatever values they had.
        if (!isEnemy) {
            this.level    = (short) heroId;
            this.hp  = this.getMaxHp();
            this.energy = 0;
        }

        // Per-kind frame indices are loaded before nextState 0 and the facing are applied, and
        // selectAnimation then builds the action from all three.
        this.setStateIndices();

        this.setTile(startX, startY);
        this.setNextState((byte) 0);
        this.setFacing((byte) mode);

        this.selectAnimation();
    }

    /**
     * Battle draw for one frame, in a fixed order: clear rectangles and flags, shadow, body, frame
     * step, hit rectangles, state effects, timer bar, popups. Because advanceFrame runs before the
     * rectangles are computed, the rectangles describe the frame the next draw will show. Battle x
     * is converted to screen x by subtracting FireMap scrollX, while battleY is used as a screen
     * row.
     */
    public final void drawEffects(Graphics g) {
        if (!this.visible) {
            return;
        }
        // While a menu is open, frames do not advance and computeFrameRect is told so through its
        // last argument.
        boolean paused = GameView.inMenu;
        boolean animate = this.visible;

        // Clearing both rectangles first means a frame without boxes leaves them null, which both
        // hit tests check.
        this.hitRectA = null;
        this.hitRectB = null;

        this.attacking = false;
        this.blocking = false;

        // attacking is true only when facing is 3. The body draw and both rectangle computations
        // receive the same flag, so the boxes match the drawn image.
        if (this.facing == 3) {
            this.attacking = true;
        }

        // 阴影
        if (this.hp > 0) {
            // Anchor 3 is HCENTER|VCENTER in MIDP Graphics, so the shadow is centred on the
            // scrolled battle point. It is skipped once hp is 0.
            g.drawImage(InventoryScreen.roleShadow,
                    this.battleX - FireMap.getInstance().scrollX,
                    this.battleY, 3);
        }

        switch (this.state) {
            // In state 2, frameDelay counts drawn frames. The state 2 branch of update needs it
            // above 10, so that wait is paced by drawing rather than by updates.
            case 2:
                this.frameDelay++;
                break;
            case 17:
                if (this.subState < 2) {
                }
                break;
            default:
                break;
        }

        // 主体
        Animation.drawFrame(g, this.animation.images, this.animation, this.getCurrentFrame(),
                this.battleX - FireMap.getInstance().scrollX, this.battleY,
                this.attacking, false);

        if (!paused && animate) {
            // frameSet records whether this step wrapped the action back to step 0.
            this.frameSet = this.advanceFrame();
        }

        // 挂点矩形
        if (Animation.getBoxCount(this.animation, this.frame, this.frameStep, 0) > 0) {
            this.hitRectA = new int[4];
            this.hitRectA = Pawn.computeFrameRect(this.animation,
                    this.frame, this.frameStep, 0, 0,
                    this.battleX - FireMap.getInstance().scrollX, this.battleY,
                    this.attacking, paused);
        }
        if (Animation.getBoxCount(this.animation, this.frame, this.frameStep, 1) > 0) {
            this.hitRectB = new int[4];
            this.hitRectB = Pawn.computeFrameRect(this.animation,
                    this.frame, this.frameStep, 1, 0,
                    this.battleX - FireMap.getInstance().scrollX, this.battleY,
                    this.attacking, paused);
        }

        // 状态特效
        switch (this.state) {
            // State 6 is the hit reaction, so the three inherited part effects are drawn 20 pixels
            // above the body.
            case 6:
                headPart.drawFrame(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20, false, false);
                footPart.drawFrameSimple(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20);
                bodyPart.drawFrameSimple(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20);
                break;
            // State 12 draws at fixed screen coordinates, not at the character. The bar shows
            // stunTimer out of 40, and anchor 20 (TOP|LEFT) places the image by its corner.
            case 12:
                this.skillEffect.drawFrameSimple(g, GameView.heroes[0].visible, 15, 150);
                InventoryScreen.drawProgressBar(g, 10, 158, 60, this.stunTimer, false, 40);
                g.drawImage(InventoryScreen.taopao, 30, 143, 20);
                break;
            default:
                break;
        }

        // The same part effects also show while nextState is 7, which covers the kind 0 hit
        // reaction that never enters state 6.
        switch (this.getNextState()) {
            case 7:
                headPart.drawFrame(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20, false, false);
                footPart.drawFrameSimple(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20);
                bodyPart.drawFrameSimple(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20);
                break;
            default:
                break;
        }

        // frameCounter is the isTimerDone counter, so this bar shows progress of a skill wait
        // against getSkillCooldown. drawHpBar draws nothing when the cooldown is 0 or less.
        if (this.frameCounter > 0) {
            drawHpBar(g, this.battleX - FireMap.getInstance().scrollX - 16, this.battleY + 3, this.getSkillCooldown(), this.frameCounter);
        }

        // 伤害数字弹出
        if (this.hitWidth < 12) {
            this.hitWidth++;
            if (this.damageMode == 1) {
                InventoryScreen.drawOffsetImage(g, InventoryScreen.dividerImage,
                        Math.abs(this.hpChange), this.targetCol, this.targetRow - 50 -
                        (this.hitWidth << 2), 10, 10);
            }
        }

        // Each frameOffsets row is {age, value}. A row is drawn while its age is under 12, and it
        // moves along stepTable[age], so hits that land close together fan out instead of
        // overlapping.
        for (int i = 0; i < this.frameOffsets.length; ++i) {
            if (this.frameOffsets[i][0] < 12) {
                this.frameOffsets[i][0]++;
                int sx;
                // Rows 0, 2, 4, 6 and 8 use the stepTable x offset as is, and every other row uses
                // it negated, so consecutive popups drift to opposite sides.
                if (i != 0 && i != 2 && i != 4 && i != 6 && i != 8) {
                    sx = -this.stepTable[this.frameOffsets[i][0]][0];
                } else {
                    sx = this.stepTable[this.frameOffsets[i][0]][0];
                }

                if (this.damageMode == 0) {
                    InventoryScreen.drawOffsetImage(g, InventoryScreen.hitNum,
                            this.frameOffsets[i][1],
                            this.targetCol + sx,
                            this.targetRow - 50 - this.stepTable[this.frameOffsets[i][0]][1],
                            10, 10);
                }
            }
        }

        // Heal popup: hitHeight runs from 0 to 10 and rises 4 pixels per frame at effectX,
        // effectY. The amount is recomputed from getSkillDamage each frame, not stored.
        if (this.hitHeight < 10) {
            this.hitHeight++;
            InventoryScreen.drawOffsetImage(g, InventoryScreen.jiaxueNum, this.getSkillDamage(),
                    this.effectX, this.effectY - 50 - (this.hitHeight << 2), 10, 10);
        }
    }

    /**
     * Map draw. It has no hit rectangles or popups, and it calls the inherited draw afterwards on
     * top of the body.
     */
    public final void render(Graphics g) {
        if (!this.visible) return;

        // World-map drawing works in pixel coordinates offset by the map scroll, while battle
        // drawing uses battleX and battleY offset by the battle scroll.
        int sx = this.pixelX - MapView.cameraX;
        int sy = this.pixelY - MapView.cameraY;

        this.attacking = false;
        this.blocking = false;
        // Same facing 3 rule as drawEffects, so map and battle drawing pass the same flag for the
        // same facing.
        if (this.facing == 3) {
            this.attacking = true;
        }

        g.drawImage(InventoryScreen.roleShadow, sx, sy, 3);

        Animation.drawFrame(g, this.animation.images, this.animation,
                this.getCurrentFrame(), sx, sy, this.attacking, false);

        // The frame step is skipped while a menu is open, which freezes the walk animation without
        // stopping update.
        if (!GameView.inMenu)
            this.frameSet = this.advanceFrame();
        this.draw(g);
    }

    /**
     * Maps the current action (frame) and its step to an image frame number through
     * animation.actionFrames.
     */
    private int getCurrentFrame() {
        return this.animation.actionFrames[this.frame][this.frameStep];
    }

    /**
     * A step is held for its frameDelays entry plus one call, because the timer must exceed the
     * delay. With delays {2, 2}, the step changes on call 3 and the action wraps, returning true,
     * on call 6.
     */
    private boolean advanceFrame() {
        this.frameTimer++;
        // frameTimer is reset only when a step changes, so switching actions without resetting it
        // carries the count over.
        if (this.frameTimer > this.animation.frameDelays[this.frame][this.frameStep]) {
            this.frameStep++;
            this.frameTimer = 0;
            if (this.frameStep >= this.animation.actionFrames[this.frame].length) {
                this.frameStep = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether any enemy sprite part, such as a thrown weapon, overlaps this character's type
     * 1 box. It returns on the first hit, so at most one hit lands per call. A frame without a
     * type 1 box cannot be hit here.
     */
    private boolean checkSkillHit() {
        if (this.spriteParts == null) return false;
        if (!this.active) return false;

        // The box count is read from this character's own current frame, matching hitRectB, which
        // drawEffects built from it.
        if (Animation.getBoxCount(this.animation, this.frame, this.frameStep, 1) == 0) return false;

        for (int i = 0; i < BattleScreen.partners.length; ++i) {
            for (int j = 0; j < BattleScreen.partners[i].spriteParts.length; j++) {
                // A hit needs both boxes, an overlap, and this character's targetIndex to equal
                // the enemy's targetIndex, so a skill only hurts the hero it aims at.
                if (BattleScreen.partners[i].spriteParts[j].hitBox != null && this.hitRectB != null
                        && MapView.rectsOverlap(
                        this.hitRectB[0], this.hitRectB[1], this.hitRectB[2], this.hitRectB[3],
                        BattleScreen.partners[i].spriteParts[j].hitBox[0], BattleScreen.partners[i].spriteParts[j].hitBox[1],
                        BattleScreen.partners[i].spriteParts[j].hitBox[2], BattleScreen.partners[i].spriteParts[j].hitBox[3])
                        && this.targetIndex == BattleScreen.partners[i].targetIndex) {
                    // The enemy's calcDamage decides the amount, from its own stepCount and kind
                    // and this character's targetIndex. It is negated so applyDamage subtracts it.
                    this.hpChange = -BattleScreen.partners[i].calcDamage(
                            BattleScreen.partners[i].stepCount,
                            BattleScreen.partners[i].kind,
                            this.targetIndex);
                    this.hitWidth = 0;
                    // Here animPhase moves before its row is written and wraps after 9, so skill
                    // hits fill popup rows 1 to 9 and then 0.
                    this.animPhase++;
                    if (this.animPhase > 9) this.animPhase = 0;
                    this.frameOffsets[this.animPhase][0] = 0;
                    this.frameOffsets[this.animPhase][1] = (short) Math.abs(this.hpChange);
                    this.applyDamage(this.hpChange);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests the type 1 box against each enemy's body hitBoxes and computes the damage for the
     * first overlap. Nothing is tested while invisible or while nextState is 21.
     */
    private boolean checkAttackHit() {
        if (this.visible && this.getNextState() != 21) {
            if (Animation.getBoxCount(this.animation, this.frame,
                    this.frameStep, 1) == 0) return false;

            for (int i = 0; i < BattleScreen.partners.length; ++i) {
                if (BattleScreen.partners[i].hitBoxes != null && this.hitRectB != null
                        && MapView.rectsOverlap(
                        this.hitRectB[0], this.hitRectB[1], this.hitRectB[2], this.hitRectB[3],
                        BattleScreen.partners[i].hitBoxes[0], BattleScreen.partners[i].hitBoxes[1],
                        BattleScreen.partners[i].hitBoxes[2], BattleScreen.partners[i].hitBoxes[3])) {

                    // The counter raised is the focused enemy's, which need not be the overlapping
                    // enemy i. That counter is the move index the bonus table and calcDamage read.
                    BattleScreen.partners[BattleScreen.focusIndex].stepCount++;
                    Fighter enemy = BattleScreen.partners[i];
                    // An enemy in state 11 uses its own calcDamage and sets this character's
                    // paused flag, which blocks the state 0 idle roll until something clears it.
                    if (enemy.state == 11) {
                        this.paused = true;
                        this.hpChange = -enemy.calcDamage(
                                enemy.stepCount,
                                enemy.kind,
                                this.targetIndex);
                    } else {
                        // 招式加成
                        int moveBonus = 0;
                        // Only enemy kinds 10, 11 and 12 have move bonuses, indexed by stepCount 0
                        // to 2. Any other kind or step adds 0.
                        switch (enemy.kind) {
                            case 10:
                                switch (enemy.stepCount) {
                                    case 0: moveBonus = 10; break;
                                    case 1: moveBonus = 8; break;
                                    case 2: moveBonus = 27; break;
                                    default: break;
                                }
                                break;
                            case 11:
                                switch (enemy.stepCount) {
                                    case 0: moveBonus = 3; break;
                                    case 1: moveBonus = 4; break;
                                    case 2: moveBonus = 5; break;
                                    default: break;
                                }
                                break;
                            case 12:
                                switch (enemy.stepCount) {
                                    case 0: moveBonus = 9; break;
                                    case 1: moveBonus = 5; break;
                                    case 2: moveBonus = 6; break;
                                    default: break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Damage is attack minus the hero's defense plus the bonus. On a critical,
                        // the result is multiplied by enemyData column 7 and divided by 10. For
                        // example, attack 50, defense 30 and bonus 27 give 47, and a multiplier of
                        // 15 turns that into 70.
                        short enemyAttack = enemy.getAttack();
                        short heroDefense = GameView.heroes[this.targetIndex].getDefense();
                        short critMultiplier = DataTables.enemyData[Fighter.findIndex(enemy.kind)][7];
                        short damage;
                        // The critical chance is enemyData column 8, compared against
                        // MathUtil2.randomInt(100). The flag is written on
                        // GameView.heroes[targetIndex] so drawEffects there picks the matching
                        // popup.
                        if (MathUtil2.randomInt(100) < DataTables.enemyData[Fighter.findIndex(enemy.kind)][8]) {
                            GameView.heroes[this.targetIndex].damageMode = 1;
                            damage = (short) ((enemyAttack - heroDefense + moveBonus) * critMultiplier / 10);
                        } else {
                            GameView.heroes[this.targetIndex].damageMode = 0;
                            damage = (short) (enemyAttack - heroDefense + moveBonus);
                        }
                        // Prints the attack, defense, move bonus and damage values to standard
                        // output before the minimum is applied.
                        System.out.println(new StringBuffer().append("\u654c\u4eba\u6b66\u529b===").append(enemyAttack)
                                .append("   \u4e3b\u89d2\u9632\u5fa1===").append(heroDefense)
                                .append("   \u62db\u6570\u52a0\u6210===").append(moveBonus).append("   \u4f24\u5bb3===")
                                .append(damage).toString());
                        // A hit never does less than 1, even when defense exceeds attack plus
                        // bonus.
                        if (damage <= 0) {
                            damage = 1;
                        }
                        this.hpChange = -damage;
                    }
                    // Here the row is written before animPhase moves, and animPhase wraps after 5,
                    // so rows 0 to 5 are reused. The value is stored only when this character's
                    // damageMode is 0.
                    this.hitWidth = 0;
                    this.frameOffsets[this.animPhase][0] = 0;
                    if (this.damageMode == 0) {
                        this.frameOffsets[this.animPhase][1] = (short) Math.abs(this.hpChange);
                    }
                    // Both hit paths share animPhase with their own wrap limits, so after a skill
                    // hit sets it to 6 through 9, this path writes one of those rows before
                    // wrapping.
                    this.animPhase++;
                    if (this.animPhase > 5) this.animPhase = 0;

                    this.applyDamage(this.hpChange);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Adds a signed amount, where negative is damage and positive is healing, and keeps hp within
     * 0 and getMaxHp. For example, hp 10 with -15 gives 0, and hp 95 of 100 with +20 gives 100.
     */
    private void applyDamage(int damage) {
        this.hp += damage;
        if (this.hp < 0)
            this.hp = 0;
        if (this.hp >= this.getMaxHp())
            this.hp = this.getMaxHp();
    }

    /**
     * Fills energy toward BattleScreen.energyThresholds[comboLevel] and raises comboLevel when it
     * fills. Nothing happens when skillSlots[0][1] is negative or when comboLevel already equals
     * the tier for the lead hero's level.
     */
    public final void addProgress(int amount) {
        if (BattleScreen.skillSlots[0][1] < 0) return;

        // comboLevel never passes the tier for the lead hero's level, so energy stops building
        // once that tier is reached.
        if (BattleScreen.comboLevel == BattleScreen.tierFor(GameView.heroes[0].level)) return;

        energy += amount;

        if (energy <= 0) {
            energy = 0;
        }

        // For example, with threshold 100, energy 96 and amount 5, the sum 101 resets energy to 0
        // and comboLevel goes from 0 to 1. Any excess over the threshold is dropped.
        if (energy >= BattleScreen.energyThresholds[BattleScreen.comboLevel]) {
            energy = 0;
            // The pre-increment inside the condition raises comboLevel only when it was below the
            // tier.
            if (BattleScreen.comboLevel < BattleScreen.tierFor(GameView.heroes[0].level)
                    && ++BattleScreen.comboLevel == BattleScreen.tierFor(GameView.heroes[0].level)) {
                energy = 0;
                return;
            }
        }
    }

    /** 将部件移到本体位置 */
    private void syncSubObject(byte slot) {
        // Slot 3 means spriteParts[2], used by mode 3, and slot 5 means cameraTrack, used by mode
        // 5. The slot number is not an array index, and any other slot does nothing.
        switch (slot) {
            case 3:
                this.spriteParts[2].posX  = this.battleX;
                this.spriteParts[2].posY  = this.battleY;
                break;
            case 5:
                this.cameraTrack.visible = true;
                this.cameraTrack.posX       = this.battleX;
                this.cameraTrack.posY       = this.battleY;
                return;

            default:
                break;
        }
    }

    /**
     * Runs once per game tick. It has two halves: the first covers the kind 0 edge check, the
     * self-driven logic of other kinds and the timers. Only active characters reach the second
     * half with hit tests, the effect mode, the skill states and the nextState branch. Several
     * branches return early, so the order of the blocks matters.
     */
    public final void update() {
        // Battle state 19 freezes everything here, including both timers.
        if (BattleScreen.getInstance().getState() == 19) {
            return;
        }

        // Kind 0 escape check. The counter runs only while facing 3 at battleX 10 or less with the
        // walk action 15. It resets on any other frame, and it is not counted while info, energy
        // or skill screens are up.
        if (this.state != 12 && !BattleScreen.infoOpen && !BattleScreen.energyFull
                && !BattleScreen.skillPending && GameView.instance.menuIndex != -1) {
            if (this.kind == 0) {
                if (this.facing == 3
                        && this.battleX <= 10
                        && this.getNextState() == 15) {
                    if (this.idleCounter++ > 10) {
                        this.idleCounter = 0;
                        this.stunTimer = 40;
                        this.setState((byte) 12);
                    }
                } else {
                    this.idleCounter = 0;
                }
            }
        }

        // Other kinds think only outside battle states 1 and 2. In those states they still count
        // timers and take hits in the lower half.
        if (this.kind != 0) {
            if (BattleScreen.getInstance().getState() != 1
                    && BattleScreen.getInstance().getState() != 2) {
                // 能量回复
                if (this.hp > 0
                        && BattleScreen.getInstance().getState() != 12
                        && this.state != 9
                        && this.state != 8
                        && !BattleScreen.aoyiActive
                        && GameView.frameCounter % 2 == 0) {
                    short regen = DataTables.teamData[getSlotIndex(this.kind)][20];
                    this.energy += regen;
                    if (this.energy >= this.maxEnergy) this.energy = this.maxEnergy;
                }

                // A hit here moves other kinds to state 6, whose setState sets the hit action 7. A
                // character at 0 hp outside action 7 is put back to action 4.
                if (this.checkAttackHit() || this.checkSkillHit()) {
                    this.setState((byte) 6);
                }
                // This check runs after the hit test, so a blow that leaves a character at 0 hp
                // with action 7 is left alone here.
                if (this.hp <= 0 && this.getNextState() != 7) {
                    this.setNextState((byte) 4);
                }

                switch (this.state) {
                    // Idle: the roll happens only every teamData column 14 eligible updates. Below
                    // column 15 gives state 2, below column 16 gives state 1, and anything else
                    // restarts state 0. With 30 and 70, a roll of 20 gives 2, 50 gives 1 and 85
                    // gives 0. Column 16 is therefore a cumulative bound.
                    case 0:
                        if (this.canAct
                                && BattleScreen.getInstance().getState() != 14
                                && BattleScreen.getInstance().getState() != 16
                                && BattleScreen.getInstance().getState() != 18
                                && BattleScreen.getInstance().getState() != 17
                                && !this.paused
                                && BattleScreen.getInstance().getState() != 1
                                && BattleScreen.getInstance().getState() != 2) {
                            byte roll = (byte) MathUtil2.randomInt(100);
                            byte chanceRetreat = (byte) DataTables.teamData[getSlotIndex(this.kind)][15];
                            byte chanceAdvance = (byte) DataTables.teamData[getSlotIndex(this.kind)][16];
                            this.hitCounter++;
                            // hitCounter counts even while the roll does not fire. Ticks that fail
                            // the gate above do not count.
                            if (this.hitCounter >= DataTables.teamData[getSlotIndex(this.kind)][14]) {
                                this.hitCounter = 0;
                                if (roll < chanceRetreat) {
                                    this.setState((byte) 2);
                                    break;
                                }
                                if (roll < chanceAdvance) {
                                    this.setState((byte) 1);
                                    break;
                                }
                                this.setState((byte) 0);
                            }
                        }
                        break;
                    // Approach: setState(1) set the walk action 15, which makes the nextState
                    // branch move the character each update until the target is in range. Then the
                    // attack action 5 and the combo state 3 start.
                    case 1:
                        if (this.isTargetInRange()) {
                            this.setNextState((byte) 5);
                            this.selectAnimation();
                            this.setState((byte) 3);
                        }
                        break;
                    // hasTarget fails only when the skill cooldown is negative. In that case
                    // isTimerDone returns true at once and sets prevState to 1, so the wait is
                    // just frameDelay passing 10, counted in drawEffects.
                    case 2:
                        if (this.hasTarget()) {
                            this.setState((byte) 9);
                            break;
                        }
                        // Zeroing frameDelay keeps a later visit to state 2 from passing this test
                        // at once.
                        if (this.isTimerDone(this.getSkillCooldown()) && this.frameDelay > 10) {
                            this.frameDelay = 0;
                            this.setState((byte) 9);
                        }
                        break;
                    case 3:
                        if (this.isFinished()) {
                            // Plays frames upward from idleFrame. On passing the per-type last
                            // frame (12 or 9) it goes back to frame 8 and counts a stage. After
                            // column 17 stages the combo ends in state 4.
                            if (this.comboStage < DataTables.teamData[getSlotIndex(this.kind)][17]) {
                                // stepCount counts hits within a stage and is the move index the
                                // enemy side reads. It returns to 0 at each wrap. Kinds not listed
                                // never wrap, so for them comboStage stays 0.
                                this.stepCount++;
                                short type = this.kind;
                                // setFrame runs before the wrap test, so the frame past the limit
                                // (13 for kind 1, 10 for kinds 2 to 5) still plays once. The next
                                // stage restarts at 9.
                                this.setFrame(++this.idleFrame);
                                switch (type) {
                                    case 1:
                                        if (this.idleFrame > 12) {
                                            this.idleFrame = 8;
                                            this.comboStage++;
                                            this.stepCount = 0;
                                        }
                                        break;
                                    case 2:
                                    case 4:
                                        if (this.idleFrame > 9) {
                                            this.idleFrame = 8;
                                            this.comboStage++;
                                            this.stepCount = 0;
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                        if (this.idleFrame > 9) {
                                            this.idleFrame = 8;
                                            this.comboStage++;
                                            this.stepCount = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            this.comboStage = 0;
                            this.setState((byte) 4);
                        }
                        break;
                    // Walking back after a combo. setState(4) set the walk action facing 3, and
                    // this block only decides where to stop. On arrival it sets advanceFlag and
                    // goes idle.
                    case 4: {
                        int offset = 0;
                        if (GameView.heroes.length > 2) {
                            if (BattleScreen.advanceFlag != 0 && GameView.heroes[0].battleX > 30) {
                                offset = 30;
                            } else {
                                offset = 0;
                            }
                        }
                        boolean reached;
                        // With the lead hero at 30 or less, the stop line is minX. With the lead
                        // under 64 and advanceFlag set, it is minX + 30, plus 30 more for kinds 2
                        // and 4. Otherwise it is 30 behind the lead, plus 30 with more than two
                        // heroes, advanceFlag set and the lead past 30. When a first test fails,
                        // the lead-relative line is still checked.
                        checkPosition: {
                            if (GameView.heroes[0].battleX <= 30) {
                                if (this.battleX <= this.minX) {
                                    this.battleX = this.minX;
                                    reached = true;
                                    break checkPosition;
                                }
                            } else if (GameView.heroes[0].battleX < 64 && BattleScreen.advanceFlag != 0) {
                                int extra;
                                if (this.kind != 2 && this.kind != 4) {
                                    extra = 0;
                                } else {
                                    extra = 30;
                                }
                                if (this.battleX <= this.minX + 30 + extra) {
                                    this.battleX = this.minX + 30 + extra;
                                    reached = true;
                                    break checkPosition;
                                }
                            }
                            // For example, with the lead at 100, three heroes and advanceFlag 1,
                            // offset is 30 and the character stops at and is clamped to 40.
                            if (this.battleX <= GameView.heroes[0].battleX - 30 - offset) {
                                this.battleX = GameView.heroes[0].battleX - 30 - offset;
                                reached = true;
                            } else {
                                reached = false;
                            }
                        }
                        if (reached) {
                            BattleScreen.advanceFlag = 1;
                            this.setState((byte) 0);
                        }
                        break;
                    }
                    // Counter-attack: the distance is measured to the focused enemy only, not to
                    // targetSlot, using the attackRange left by the last isTargetInRange call.
                    case 5:
                        if (BattleScreen.partners[BattleScreen.focusIndex].battleX - this.battleX <= this.attackRange) {
                            this.setNextState((byte) 5);
                            this.selectAnimation();
                            this.setState((byte) 3);
                        }
                        break;
                    // cycle is counted up in the action 7 branch of the nextState switch. Once
                    // past 10, with the reaction finished, a living character goes back to its
                    // earlier plan and a dead one goes to state 7.
                    case 6:
                        if (this.cycle > 10 && this.isFinished()) {
                            if (this.hp > 0) {
                                this.cycle = 0;
                                // After being hit while walking back, teamData column 18 is the
                                // percent chance to counter-attack through state 5. Otherwise the
                                // walk back resumes.
                                if (this.lastState == 4) {
                                    if (MathUtil2.randomInt(100) < DataTables.teamData[getSlotIndex(this.kind)][18]) {
                                        this.setState((byte) 5);
                                        break;
                                    }
                                    this.setState((byte) 4);
                                    break;
                                }
                                // setState(1) and setState(5) set prevState 0, and a
                                // negative-cooldown wait sets 1. Those resume as states 1 and 2,
                                // and any other non-negative value leaves the state at 6.
                                if (this.prevState != -1) {
                                    if (this.prevState == 0) {
                                        this.setState((byte) 1);
                                    }
                                    if (this.prevState == 1) {
                                        this.setState((byte) 2);
                                    }
                                    break;
                                }
                                if (this.battleX < GameView.heroes[0].battleX) {
                                    BattleScreen.advanceFlag = 1;
                                    this.setState((byte) 0);
                                    break;
                                }
                                this.setState((byte) 4);
                                break;
                            }
                            this.setState((byte) 7);
                        }
                        break;
                    // The dead character holds stopFrame once its current action ends.
                    case 7:
                        if (this.isFinished()) {
                            this.setFrame(this.stopFrame);
                        }
                        break;
                    // Skill attack: each finished step moves attackFrame on by one. Kind 1 ends
                    // after frame 19 and kinds 2 and 4 after frame 13, and then all enemies are
                    // unpaused and the character walks back in state 4.
                    case 8:
                        if (this.isFinished()) {
                            short type = this.kind;
                            this.stepCount++;
                            this.setFrame(++this.attackFrame);
                            // While locked on a paused focused enemy, every frame step calls
                            // BattleScreen.addEnergy with the actor's cooldown and the lead hero's
                            // hp.
                            if (this.locked && BattleScreen.partners[BattleScreen.focusIndex].paused) {
                                BattleScreen.addEnergy(
                                        BattleScreen.getSkillCooldown(BattleScreen.actorIndex),
                                        GameView.heroes[0].hp);
                            }
                            // Only kinds 1, 2 and 4 have an end frame here, so other kinds in
                            // state 8 keep stepping attackFrame.
                            switch (type) {
                                case 1:
                                    if (this.attackFrame > 19) {
                                        this.attackFrame = 14;
                                        this.stepCount = 0;
                                        if (this.locked) {
                                            this.locked = false;
                                        }
                                        for (int i = 0; i < BattleScreen.partners.length; i++) {
                                            BattleScreen.partners[i].paused = false;
                                        }
                                        this.setState((byte) 4);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    if (this.attackFrame > 13) {
                                        this.stepCount = 0;
                                        this.attackFrame = 11;
                                        if (this.locked) {
                                            this.locked = false;
                                        }
                                        for (int i = 0; i < BattleScreen.partners.length; i++) {
                                            BattleScreen.partners[i].paused = false;
                                        }
                                        this.setState((byte) 4);
                                        // With keepStats set, the end of a kind 2 or 4 skill also
                                        // selects all actors and moves the battle to state 22 with
                                        // subPhase 0.
                                        if (BattleScreen.keepStats) {
                                            BattleScreen.getInstance().selectAllActors();
                                            BattleScreen.setState((byte) 22);
                                            BattleScreen.subPhase = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            this.canAct = true;
                        }
                        break;
                    // Skill choice. Skills 11, 12 and 17 wait for range and then use state 8.
                    // Skills 13 and 18 use the charge state 11, and 14 uses the heal state 10. Any
                    // other id stays in state 9 and rechecks each update.
                    case 9:
                        // A locked character facing 3 whose target has gone inactive drops the
                        // lock and takes focusIndex.
                        if (this.locked && this.getFacing() == 3 && !BattleScreen.partners[this.targetSlot].active) {
                            this.locked = false;
                            this.targetSlot = BattleScreen.focusIndex;
                        }
                        // getSkillId can switch a companion to its heal skill on this call and
                        // store healTarget, which state 10 then uses.
                        switch (this.getSkillId()) {
                            case 11:
                                if (this.isTargetInRange()) {
                                    this.setNextState((byte) 6);
                                    this.selectAnimation();
                                    this.bannerTimer = 4;
                                    this.setState((byte) 8);
                                }
                                break;
                            case 12:
                            case 17:
                                if (this.isTargetInRange()) {
                                    this.setNextState((byte) 6);
                                    this.selectAnimation();
                                    this.bannerTimer = 4;
                                    this.setState((byte) 8);
                                }
                                break;
                            // Skills 13 and 18 do not wait for range; the projectile started later
                            // in state 11 covers the distance.
                            case 13:
                            case 18:
                                this.bannerTimer = 4;
                                this.setState((byte) 11);
                                break;
                            // Skill 14 is the one routed to state 10, whose heal applies
                            // getSkillDamage to healTarget.
                            case 14:
                                this.bannerTimer = 4;
                                this.setState((byte) 10);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Heal. Phase 0 waits the skill cooldown through isTimerDone, and phase 1
                    // waits for the cast action to end. The amount is getSkillDamage: attack 40
                    // with rate 50 heals 20.
                    case 10:
                        switch (this.subState) {
                            case 0:
                                // isTimerDone counts with frameCounter, so drawEffects shows this
                                // wait as a bar.
                                if (this.isTimerDone(this.getSkillCooldown())) {
                                    this.subState = 1;
                                }
                                break;
                            case 1:
                                if (this.isFinished()) {
                                    this.flashEffect.finished = false;
                                    // The heal lands on the ally kept in healTarget. The popup
                                    // position is stored first so drawEffects can show the amount
                                    // over that ally.
                                    this.effectX = (short) (GameView.heroes[this.healTarget].battleX - FireMap.getInstance().scrollX);
                                    this.effectY = (short) GameView.heroes[this.healTarget].battleY;
                                    this.setMode((byte) 4);
                                    this.hitHeight = 0;
                                    // applyDamage is called on the ally, so the heal is capped at
                                    // that ally's max HP.
                                    GameView.heroes[this.healTarget].applyDamage(this.getSkillDamage());
                                    this.setState((byte) 0);
                                    this.subState = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Charged skill in three phases. Phase 0 waits for the opening action and
                    // switches to action 23, phase 1 waits the cooldown and switches to action 24,
                    // and phase 2 waits for that action to end. For skills 13 and 18 it then
                    // launches spriteParts[2] from the character in mode 3 before going idle.
                    case 11:
                        switch (this.subState) {
                            case 0:
                                // Each phase swaps the action with selectAnimation, so isFinished
                                // in the next phase refers to the new action.
                                if (this.isFinished()) {
                                    this.setNextState((byte) 23);
                                    this.selectAnimation();
                                    this.subState = 1;
                                }
                                break;
                            case 1:
                                if (this.isTimerDone(this.getSkillCooldown())) {
                                    this.setNextState((byte) 24);
                                    this.selectAnimation();
                                    this.subState = 2;
                                }
                                break;
                            // targetSlot is picked again only when not locked. A locked character
                            // keeps the target it had.
                            case 2:
                                if (this.isFinished()) {
                                    this.subState = 0;
                                    switch (this.getSkillId()) {
                                        case 13:
                                        case 18:
                                            this.spriteParts[2].visible = true;
                                            if (!this.locked) {
                                                this.targetSlot = this.selectTarget();
                                            }
                                            this.syncSubObject((byte) 3);
                                            this.setMode((byte) 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    this.setState((byte) 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Like state 11 without its first phase. setState(18) already picked the
                    // leftmost active enemy and faced it. Afterwards the character idles if it is
                    // left of the lead hero and walks back if not.
                    case 18:
                        switch (this.subState) {
                            case 0:
                                if (this.isTimerDone(this.getSkillCooldown())) {
                                    this.setNextState((byte) 24);
                                    this.selectAnimation();
                                    this.subState = 1;
                                }
                                break;
                            case 1:
                                if (this.isFinished()) {
                                    this.subState = 0;
                                    this.canAct = true;
                                    switch (this.getSkillId()) {
                                        case 13:
                                        case 18:
                                            this.spriteParts[2].visible = true;
                                            this.syncSubObject((byte) 3);
                                            this.setMode((byte) 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Returning to 0 or 4 depends on which side of the lead hero
                                    // the character ended up.
                                    if (this.battleX < GameView.heroes[0].battleX) {
                                        this.setState((byte) 0);
                                    } else {
                                        this.setState((byte) 4);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Both timers fall once per update for every kind, active or not. idleTimer gates the kind
        // 0 attack key below.
        if (this.idleTimer > 0)
            this.idleTimer--;

        if (this.stunTimer > 0)
            this.stunTimer--;

        // Only active characters take hits, run effect modes and skill states, or react to input.
        if (!this.active) return;

        // For kind 0 this is the only hit check, and it goes straight to the hit action 7. Other
        // kinds are tested here a second time this update.
        if (this.checkAttackHit() || this.checkSkillHit()) {
            this.setNextState((byte) 7);
            this.selectAnimation();
        }

        switch (this.mode) {
            // Mode 1 ends at once, releasing all enemies and the lock.
            case 1:
                for (int i = 0; i < BattleScreen.partners.length; i++)
                    BattleScreen.partners[i].paused = false;
                this.locked = false;
                this.setMode((byte) 0);
                break;

            // Mode 2 waits for spriteParts[0], set to type 9 by setMode, to end. Then it clears
            // busy and the selected skill.
            case 2:
                if (this.spriteParts[0].isFinished()) {
                    for (int i = 0; i < BattleScreen.partners.length; i++)
                        BattleScreen.partners[i].paused = false;
                    BattleScreen.busy = false;
                    BattleScreen.selectedSkillId = -1;
                    this.setMode((byte) 0);
                }
                break;

            // Each update, 30 pixels are added or taken according to isEnemyAhead, so the
            // projectile turns back if it passes the target.
            case 3: {
                // 飞轮飞向目标
                switch (this.subMode) {
                    case 0: {
                        // isEnemyAhead is true when the target is to the left, so the false branch
                        // moves right and stops when posX reaches the target's battleX.
                        if (!this.isEnemyAhead(this.targetSlot)) {
                            this.isFacingBack = false;
                            this.spriteParts[2].posX += 30;

                            if (this.targetSlot  >= 0
                                && this.spriteParts[2].posX
                                    >= BattleScreen.partners[this.targetSlot].battleX) {
                                this.spriteParts[2].visible = false;
                                this.subMode = 1;
                            }
                            break;
                        }
                        this.isFacingBack = true;
                        this.spriteParts[2].posX -= 30;

                        if (this.targetSlot  >= 0
                            && this.spriteParts[2].posX
                                <= BattleScreen.partners[this.targetSlot].battleX) {
                            this.spriteParts[2].visible = false;
                            this.subMode = 1;
                        }
                        break;
                    }
                    // Impact: all enemies are unpaused, pendingTurn is cleared and the lock is
                    // dropped before the mode ends.
                    case 1: {
                        for (int i = 0; i < BattleScreen.partners.length; i++)
                            BattleScreen.partners[i].paused = false;
                        BattleScreen.pendingTurn = false;
                        this.locked = false;
                        this.subMode = 0;
                        this.setMode((byte) 0);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            // Mode 4 follows a heal and waits for flashEffect to end before going idle.
            case 4:
                if (this.flashEffect.isFinished()) {
                    this.setMode((byte) 0);
                    this.setState((byte) 0);
                }
                break;

            // The flight is 20 pixels per update, with the battle scroll following cameraTrack
            // rather than the character.
            case 5: {
                // 镜头跟随特效飞向目标
                switch (this.subMode) {
                    case 0: {
                        if (!this.isEnemyAhead(this.targetSlot)) {
                            // On arrival, cameraTrack hides and spriteParts[3] shows with sprite
                            // type 8 for kind 1 and 7 for other kinds, playing action 1.
                            this.cameraTrack.posX += 20;

                            if (this.targetSlot  >= 0
                                && this.cameraTrack.posX
                                    >= BattleScreen.partners[this.targetSlot].battleX) {
                                this.cameraTrack.visible = false;
                                this.spriteParts[3].visible = true;
                                if (this.kind  == 1)
                                    this.spriteParts[3].setSpriteType(8);
                                else
                                    this.spriteParts[3].setSpriteType(7);
                                this.spriteParts[3].setAction((short) 1);
                                this.subMode = 1;
                            }
                        } else {
                            this.cameraTrack.posX -= 20;

                            if (this.targetSlot  >= 0
                                && this.cameraTrack.posX
                                    <= BattleScreen.partners[this.targetSlot].battleX) {
                                this.cameraTrack.visible = false;
                                this.spriteParts[3].visible = true;
                                if (this.kind  == 1)
                                    this.spriteParts[3].setSpriteType(8);
                                else
                                    this.spriteParts[3].setSpriteType(7);
                                this.spriteParts[3].setAction((short) 1);
                                this.subMode = 1;
                            }
                        }
                        // The scroll is updated every flight update, including the update in which
                        // it arrives.
                        FireMap.getInstance().updateScrollOffset(
                                this.cameraTrack.posX);
                        break;
                    }
                    // After the impact sprite ends, the character walks back and the battle moves
                    // to state 18.
                    case 1: {
                        if (this.spriteParts[3].isFinished()) {
                            this.spriteParts[3].visible = false;
                            this.subMode = 0;
                            this.setMode((byte) 0);
                            this.setState((byte) 4);
                            BattleScreen.setState((byte) 18);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        switch (this.state) {
            // Escape wait: leaving the edge walk condition sets kind 0 to state -1. Independently,
            // when stunTimer, already lowered above, reaches 0, the battle moves to state 15. From
            // 40, that is 40 updates after entering.
            case 12: {
                boolean stuckAtEdge = this.facing == 3 && this.battleX <= 10 && this.getNextState() == 15;
                if (!stuckAtEdge && this.kind == 0) {
                    this.setState((byte) -1);
                }
                // This test is not gated by kind or by the escape condition, so it also fires on
                // the update a cancelled escape leaves.
                if (this.stunTimer == 0) {
                    BattleScreen.setState((byte) 15);
                }
                break;
            }
            // Kind 0 skill strike facing right. Skill 1 steps attackFrame only when each step's
            // action ends and stops after 32, resetting to 30. Skill 13 steps every update and
            // stops after 46, resetting to 41. Both end back in the idle action with battle state
            // 0.
            case 16: {
                if (this.kind == 0) {
                    this.setFacing((byte) 1);
                    switch (BattleScreen.selectedSkillId) {
                        case 1: {
                            if (this.isFinished()) {
                                this.setFrame(++this.attackFrame);
                                this.stepCount++;
                                if (this.attackFrame  > 32) {
                                    this.stepCount = 0;
                                    this.attackFrame  = 30;
                                    this.setState((byte) -1);
                                    this.setNextState((byte) 4);
                                    this.selectAnimation();
                                    for (int i = 0; i < BattleScreen.partners.length; i++)
                                        BattleScreen.partners[i].paused = false;
                                    BattleScreen.busy = false;
                                    BattleScreen.setState((byte) 0);
                                }
                            }
                            break;
                        }
                        // Unlike skill 1, there is no isFinished test here, so each update shows
                        // the next frame regardless of frame delays.
                        case 13: {
                            this.setFrame(++this.attackFrame);
                            this.stepCount++;
                            if (this.attackFrame  > 46) {
                                this.stepCount = 0;
                                this.attackFrame  = 41;
                                this.setState((byte) -1);
                                this.setNextState((byte) 4);
                                this.selectAnimation();
                                for (int i = 0; i < BattleScreen.partners.length; i++)
                                    BattleScreen.partners[i].paused = false;
                                BattleScreen.busy = false;
                                BattleScreen.setState((byte) 0);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            // Kind 0 version of the charged skill. After actions 23 and 24 it goes idle and starts
            // mode 2, which clears busy when its sprite ends.
            case 17: {
                switch (this.subState) {
                    case 0: {
                        if (this.isFinished()) {
                            this.setNextState((byte) 23);
                            this.selectAnimation();
                            this.subState = 1;
                        }
                        break;
                    }
                    case 1: {
                        // waitingForSkill is cleared every update in phase 1, which lets kind 0
                        // input through again during the charge.
                        BattleScreen.waitingForSkill = false;
                        if (this.isTimerDone(this.getSkillCooldown())) {
                            this.setNextState((byte) 24);
                            this.selectAnimation();
                            this.subState = 2;
                        }
                        break;
                    }
                    case 2: {
                        if (this.isFinished()) {
                            this.subState = 0;
                            this.setState((byte) 0);
                            this.setMode((byte) 2);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // One-shot entry for a power move. It lights the flash, sets battle state 17 and
            // passes to state 20, whose setState picks the action by selectedAoyiId.
            case 19: {
                BattleScreen.flashView = true;
                BattleScreen.flashTimer = 0;
                BattleScreen.setState((byte) 17);
                this.setState((byte) 20);
                break;
            }
            // Power moves 21 and 22 launch cameraTrack through mode 5 after the opening action and
            // park in state 23. Moves 23 and 24 walk until in range and then strike in state 21.
            // Move 20 walks in the action 26 branch further down.
            case 20: {
                switch (BattleScreen.selectedAoyiId) {
                    case 21:
                    case 22: {
                        if (this.isFinished()) {
                            BattleScreen.flashView = true;
                            this.setNextState((byte) 4);
                            this.selectAnimation();
                            this.syncSubObject((byte) 5);
                            this.setMode((byte) 5);
                            this.setState((byte) 23);
                        }
                        break;
                    }
                    // isTargetInRange also sets targetSlot and attackRange, which the strike and
                    // the later facing rely on.
                    case 23:
                    case 24: {
                        if (this.isTargetInRange()) {
                            BattleScreen.flashView = true;
                            this.setNextState((byte) 20);
                            this.selectAnimation();
                            this.setState((byte) 21);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Frames step only when each action ends. Move 20 ends idle in state 0, while moves 23
            // and 24 walk back in state 4, and both set battle state 18.
            case 21: {
                if (this.isFinished()) {
                    short skill = BattleScreen.selectedAoyiId;
                    // castFrame is used as the frame cursor for the move, from 33 to 38 for
                    // skill 20 and from 14 to 16 for skills 23 and 24.
                    this.setFrame(++this.castFrame);
                    // The same per-frame energy call as state 8 applies while locked on a paused
                    // focused enemy.
                    if (this.locked && BattleScreen.partners[BattleScreen.focusIndex].paused) {
                        BattleScreen.addEnergy(
                            BattleScreen.getSkillCooldown(BattleScreen.actorIndex),
                            GameView.heroes[0].hp);
                    }
                    // Ids other than 20, 23 and 24 only step castFrame and never leave state 21
                    // here.
                    switch (skill) {
                        case 20: {
                            this.stepCount++;
                            if (this.castFrame > 38) {
                                this.stepCount = 0;
                                this.castFrame = 33;
                                this.setState((byte) 0);
                                BattleScreen.setState((byte) 18);
                            }
                            break;
                        }
                        case 23:
                        case 24: {
                            this.stepCount++;
                            if (this.castFrame > 16) {
                                this.stepCount = 0;
                                this.castFrame = 14;
                                this.setState((byte) 4);
                                BattleScreen.setState((byte) 18);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }

        // Action branch. Kind 0 reads keys in actions 4 and 15, actions 5 and 7 finish attack and
        // hit reactions, and actions 15, 19 and 26 move toward targets. Several cases return,
        // which ends update.
        switch (this.getNextState()) {
            // Kind 0 idle. Every 12th idle update refreshes the state indices, tickCombo runs each
            // update, and keys are read only when no battle screen or skill holds input.
            case 4: {
                if (this.kind == 0) {
                    // spareIndex is shared on BattleScreen, not per character, and the
                    // post-increment test passes when its old value is 11.
                    if (BattleScreen.getInstance().spareIndex++ > 10) {
                        this.setStateIndices();
                        BattleScreen.getInstance().spareIndex = 0;
                    }
                    BattleScreen.getInstance().tickCombo();

                    if (BattleScreen.getInstance().getState() != 1
                            && BattleScreen.getInstance().getState() != 2
                            && !BattleScreen.aoyiActive
                            && !BattleScreen.waitingForSkill
                            && !BattleScreen.busy) {
                        if (this.getNextState() != 21) {
                            // The first press of a direction only turns the character, with a new
                            // animation. Later updates with the key still held start the walk
                            // action and move.
                            if (GameView.pollKey(10) || GameView.pollKey(4)) {
                                if (this.getFacing() != 3) {
                                    this.setFacing((byte) 3);
                                    this.selectAnimation();
                                    break;
                                }
                                this.setNextState((byte) 15);
                                this.selectAnimation();
                                this.moveHorizontal();
                                break;
                            }
                            if (GameView.pollKey(12) || GameView.pollKey(6)) {
                                if (this.getFacing() != 1) {
                                    this.setFacing((byte) 1);
                                    this.selectAnimation();
                                    break;
                                }
                                this.setNextState((byte) 15);
                                this.selectAnimation();
                                this.moveHorizontal();
                                break;
                            }
                            // The attack key starts the action 5 swing only in battle state 0,
                            // with no exit request, and once idleTimer has run out.
                            if (GameView.pollKey(5) || GameView.confirmPressed()) {
                                if (BattleScreen.getInstance().getState() == 0
                                        && !BattleScreen.exitRequested
                                        && this.idleTimer <= 0) {
                                    BattleScreen.getInstance().spareIndex = 0;
                                    this.setNextState((byte) 5);
                                    this.selectAnimation();
                                }
                            }
                        }
                        // When input is allowed, update ends here even if no key was pressed.
                        return;
                    }
                }
                break;
            }
            // comboTimer is held at 0 for the whole swing, and when the swing ends the character
            // returns to idle and update stops.
            case 5: {
                BattleScreen.getInstance().comboTimer = 0;
                if (this.isFinished()) {
                    this.setNextState((byte) 4);
                    this.selectAnimation();
                    return;
                }
                break;
            }
            // During action 6, nothing after this point runs.
            case 6:
                return;
            // Hit reaction: the part effects hide as each ends, and the popup anchor follows the
            // character in screen space.
            case 7: {
                if (headPart.isFinished())
                    headPart.visible = false;
                if (bodyPart.isFinished())
                    bodyPart.visible = false;
                if (footPart.isFinished())
                    footPart.visible = false;
                this.targetCol = (short) (this.battleX
                                - FireMap.getInstance().scrollX);
                this.targetRow = (short) this.battleY;
                // The post-increment passes when cycle was 11. Combo counters are reset and cycle
                // is zeroed whether or not the action has ended, so an unfinished action restarts
                // the count. A survivor then gains 5 progress and idles, and a fallen character
                // gets the death action 13.
                if (this.cycle++ > 10) {
                    BattleScreen.getInstance().comboTimer = 0;
                    BattleScreen.getInstance().comboCount = 0;
                    this.stepCount = 0;
                    BattleScreen.getInstance().comboActive = false;
                    this.canAct = true;
                    this.setStateIndices();
                    this.cycle = 0;
                    if (this.isFinished()) {
                        if (this.hp > 0) {
                            this.addProgress(5);
                            this.setNextState((byte) 4);
                            this.selectAnimation();
                            return;
                        }
                        this.setNextState((byte) 13);
                        this.selectAnimation();
                    }
                }
                break;
            }
            // Kind 0 holds stopFrame once the death action ends.
            case 13: {
                if (this.isFinished() && this.kind == 0) {
                    this.setFrame(this.stopFrame);
                    return;
                }
                break;
            }
            // Walking. For kind 0, a held direction keeps walking, a first press of the other
            // direction only turns, and releasing both returns to idle. While input is blocked, it
            // does not move.
            case 15: {
                if (this.kind == 0) {
                    BattleScreen.getInstance().tickCombo();
                    if (BattleScreen.getInstance().getState() != 1
                            && BattleScreen.getInstance().getState() != 2
                            && !BattleScreen.aoyiActive
                            && !BattleScreen.waitingForSkill
                            && !BattleScreen.busy) {
                        if (!GameView.pollKey(10) && !GameView.pollKey(4)) {
                            if (!GameView.pollKey(12) && !GameView.pollKey(6)) {
                                this.setNextState((byte) 4);
                                this.selectAnimation();
                                return;
                            }
                            if (this.getFacing() != 1) {
                                this.setFacing((byte) 1);
                                this.selectAnimation();
                                break;
                            }
                            this.moveHorizontal();
                            break;
                        }
                        if (this.getFacing() != 3) {
                            this.setFacing((byte) 3);
                            this.selectAnimation();
                            break;
                        }
                        this.moveHorizontal();
                    }
                    break;
                }
                // Other kinds walk every update in action 15 without reading keys, and state
                // decides when to stop.
                this.moveHorizontal();
                return;
            }
            // Skill lead-in for kind 0. Skill 0 goes to the charge state 17, and skill 1 walks
            // until in range and then strikes in state 16. Other ids wait.
            case 19: {
                switch (BattleScreen.selectedSkillId) {
                    case 0:
                        this.setState((byte) 17);
                        break;
                    case 1:
                        this.moveHorizontal();
                        if (this.isTargetInRange()) {
                            this.setState((byte) 16);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // Power move 20 walks each update until in range, then lights the flash and strikes in
            // state 21.
            case 26: {
                switch (BattleScreen.selectedAoyiId) {
                    case 20:
                        this.moveHorizontal();
                        if (this.isTargetInRange()) {
                            BattleScreen.flashView = true;
                            this.setNextState((byte) 20);
                            this.selectAnimation();
                            this.setState((byte) 21);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * One call moves one step toward the current waypoint's tile centre and advances to the next
     * waypoint within 1 pixel. An empty path ends pathing at once. The first leg reads
     * waypoints[1], so a path needs at least two points when starting at step 0.
     */
    public final void walkPath() {
        if (this.waypoints.length == 0) {
            this.targetStep = 0;
            this.isPathing = false;
            return;
        }

        // Waypoints are tile coordinates. The target is the tile's centre pixel, for example
        // column 3 with 16-pixel tiles gives x 56.
        int tx = this.waypoints[this.targetStep][0]
                   * MapView.tileWidth
                   + (MapView.tileWidth >> 1);
        int ty = this.waypoints[this.targetStep][1]
                   * MapView.tileHeight
                   + (MapView.tileHeight >> 1);

        // For the first two legs one axis is held at the current pixel, so the character slides
        // along the wall it met. Which axis depends on whether lastRow matches the waypoint
        // column.
        if (this.targetStep == 0) {
            if (this.lastRow  != this.waypoints[
                    this.targetStep + 1][0])
                tx = this.pixelX;
            else
                ty = this.pixelY;
        } else if (this.targetStep == 1) {
            if (this.lastRow
                    == this.waypoints[this.targetStep][0])
                tx = this.pixelX;
            else
                ty = this.pixelY;
        }

        // The step length is the straight distance, capped at sightRange. For example, from (100,
        // 50) to (116, 50) it is 16, capped to 8.
        int dist = (int) MathUtil.sqrt((tx - this.pixelX) * (tx - this.pixelX)
                + (ty - this.pixelY) * (ty - this.pixelY));
        if (dist > this.sightRange) dist = this.sightRange;

        // atan2 returns an angle that is scaled by 25736 / 360 before the lookup. The cos and sin
        // results, times the step, are divided by 4096 to give pixels.
        int angle = MathUtil.atan2(
                ty - this.pixelY,
                tx - this.pixelX);
        // vy is negated because sin is taken with the y difference as given, and pixel y grows
        // downward.
        int vx =  dist
                * MathUtil.cos(
                    angle * 25736 / 360) / 4096;
        int vy = -(dist
                    * MathUtil.sin(
                        angle * 25736 / 360) / 4096);

        byte oldFacing = this.facing;

        // The animation is rebuilt only when the facing changes, so straight walking keeps its
        // frame cycle.
        this.setFacingFromDelta(vx, vy);

        if (oldFacing != this.facing) {
            this.selectAnimation();
        }

        this.moveBy((short) vx, (short) vy);

        // Arrival snaps exactly onto the centre, so rounding in the step cannot leave the
        // character short. Passing the last waypoint ends pathing.
        if (Math.abs(this.pixelX - tx) <= 1
                && Math.abs(this.pixelY - ty) <= 1) {
            this.pixelX = tx;
            this.pixelY = ty;
            this.targetStep++;

            if (this.targetStep  >= this.waypoints.length) {
                this.targetStep = 0;
                this.isPathing = false;
                this.updateTileFromPixel();
                return;
            }
        }

        this.updateTileFromPixel();
    }

    /** 战斗中左右移动 */
    private void moveHorizontal() {
        // Battle step of 8 pixels in the facing direction. Only facings 1 and 3 move, and y never
        // changes. Enemies present let checkClearance shorten a rightward step, and battleX never
        // goes below 10.
        short move = 0;

        this.sightRange = 8;

        switch (this.facing) {
            case 1:
                move = this.sightRange;
                break;
            case 3:
                move = (short) -this.sightRange;
                break;
            default:
                break;
        }

        short[] delta = {0, 0};
        // Leftward steps also pass through checkClearance, but only direction 1 is ever tested
        // there, so they keep their full length.
        if (BattleScreen.partners.length > 0) {
            if (move > 0) {
                delta[0] = this.checkClearance(move, (byte) 1);
            } else if (move < 0) {
                delta[0] = (short) -this.checkClearance((short) -move, (byte) 3);
            }
        } else {
            delta[0] = move;
            delta[1] = 0;
        }

        this.battleX += delta[0];

        // The 10-pixel floor is also what the kind 0 escape check in update watches.
        if (this.battleX < 10)
            this.battleX = 10;

        this.battleY += delta[1];

        // The battle scroll follows only kind 0, or any character in state 20.
        if (this.kind != 0 && this.state != 20) {
            return;
        }
        FireMap.getInstance().updateScrollOffset(this.battleX);
    }

    /**
     * Map step of sightRange pixels. Facing 0 is up (negative y), 1 right, 2 down and 3 left, and
     * any other facing gives a zero step. The tile position is refreshed afterwards.
     */
    public final void moveByDirection() {
        short moveX = 0;
        short moveY = 0;

        switch (this.facing) {
            case 0: moveX = 0;              moveY = (short) -this.sightRange; break;
            case 1: moveX = this.sightRange;  moveY = 0;                break;
            case 2: moveX = 0;              moveY = this.sightRange;  break;
            case 3: moveX = (short) -this.sightRange; moveY = 0;                break;
            default: break;
        }

        this.moveBy(moveX, moveY);
        this.updateTileFromPixel();
    }

    /**
     * With traps on the map, the step is first clipped against them. An unclipped step goes
     * straight through while pathing, and otherwise through the wall probe. A clipped step is
     * applied as is and ends pathing and isStuck.
     */
    private void moveBy(short moveX, short moveY) {
        short[] targetVec = {0, 0};
        if (GameView.instance.trapCount > 0) {
            targetVec = computeTrapCollision(moveX, moveY);
        } else {
            targetVec[0] = moveX;
            targetVec[1] = moveY;
        }

        // Equality means no trap was in the way, including when there are no traps.
        if (targetVec[0] == moveX && targetVec[1] == moveY) {
            if (this.isPathing) {
                this.pixelX += moveX;
                this.pixelY += moveY;
                return;
            }
            this.probeCollision(moveX, moveY);
            return;
        }
        // A trap-clipped step skips the wall probe, so walls are not checked on that step.
        this.pixelX += targetVec[0];
        this.pixelY += targetVec[1];
        this.isPathing = false;
        this.isStuck = false;
    }

    /** 按机关阻挡裁剪位移 */
    private short[] computeTrapCollision(short moveX, short moveY) {
        // Each axis is clipped separately with directions 0 up, 1 right, 2 down and 3 left.
        // findClearDistance reads only the unchanged current position, so the axis order below
        // does not change the result. For example, (8, -3) is clipped rightward on x and upward on
        // y.
        short[] result = {0, 0};
        if (moveX == 0) {
            if (moveY > 0) {
                result[1] = this.findClearDistance(moveY, (byte) 2);
            } else if (moveY < 0) {
                result[1] = (short) -this.findClearDistance((short) -moveY, (byte) 0);
            }
        } else if (moveY == 0) {
            if (moveX > 0) {
                result[0] = this.findClearDistance(moveX, (byte) 1);
            } else if (moveX < 0) {
                result[0] = (short) -this.findClearDistance((short) -moveX, (byte) 3);
            }
        } else if (Math.abs(moveX) <= Math.abs(moveY)) {
            if (moveX > 0) {
                result[0] = this.findClearDistance(moveX, (byte) 1);
            } else if (moveX < 0) {
                result[0] = (short) -this.findClearDistance((short) -moveX, (byte) 3);
            }
            if (moveY > 0) {
                result[1] = this.findClearDistance(moveY, (byte) 2);
            } else if (moveY < 0) {
                result[1] = (short) -this.findClearDistance((short) -moveY, (byte) 0);
            }
        } else {
            if (moveY > 0) {
                result[1] = this.findClearDistance(moveY, (byte) 2);
            } else if (moveY < 0) {
                result[1] = (short) -this.findClearDistance((short) -moveY, (byte) 0);
            }
            if (moveX > 0) {
                result[0] = this.findClearDistance(moveX, (byte) 1);
            } else if (moveX < 0) {
                result[0] = (short) -this.findClearDistance((short) -moveX, (byte) 3);
            }
        }
        return result;
    }

    /**
     * Routes each non-zero axis through slideAlongWall, which moves as well as tests. For
     * diagonals the smaller axis goes first, and the second call starts from the position the
     * first left.
     */
    private void probeCollision(short moveX, short moveY) {
        if (moveX == 0) {
            if (moveY > 0) {
                this.slideAlongWall(moveY, (byte) 2);
            } else if (moveY < 0) {
                this.slideAlongWall((short) -moveY, (byte) 0);
            }
        } else if (moveY == 0) {
            if (moveX > 0) {
                this.slideAlongWall(moveX, (byte) 1);
            } else if (moveX < 0) {
                this.slideAlongWall((short) -moveX, (byte) 3);
            }
        } else {
            // Unlike the trap clip, order matters here because the first call may move or snap the
            // character.
            if (Math.abs(moveX) <= Math.abs(moveY)) {
                if (moveX > 0) {
                    this.slideAlongWall(moveX, (byte) 1);
                } else if (moveX < 0) {
                    this.slideAlongWall((short) -moveX, (byte) 3);
                }
                if (moveY > 0) {
                    this.slideAlongWall(moveY, (byte) 2);
                } else if (moveY < 0) {
                    this.slideAlongWall((short) -moveY, (byte) 0);
                }
            } else {
                if (moveY > 0) {
                    this.slideAlongWall(moveY, (byte) 2);
                } else if (moveY < 0) {
                    this.slideAlongWall((short) -moveY, (byte) 0);
                }
                if (moveX > 0) {
                    this.slideAlongWall(moveX, (byte) 1);
                } else if (moveX < 0) {
                    this.slideAlongWall((short) -moveX, (byte) 3);
                }
            }
        }
    }

    /** 返回在不与机关重叠的前提下可移动的距离 */
    private short findClearDistance(short distance, byte direction) {
        // Tries the full distance first and shrinks by one pixel until the moved box overlaps no
        // visible trap. If 8 and 7 overlap and 6 does not, it returns 6. It returns 0 when even
        // one pixel overlaps, and invisible traps never block.
        int selfX = 0;
        int selfY = 0;
        short clear = distance;

        while (clear > 0) {
            boolean ok = true;
            int i = GameView.instance.trapCount - 1;

            while (i >= 0) {
                if (!GameView.instance.traps[i].visible) {
                    i--;
                    continue;
                }

                // The candidate box is this character's box moved by clear in the given direction,
                // as a top-left corner with full width and height.
                switch (direction) {
                    case 0:
                        selfX = this.pixelX - this.halfWidth;
                        selfY = this.pixelY - clear - this.halfHeight;
                        break;
                    case 1:
                        selfX = this.pixelX + clear - this.halfWidth;
                        selfY = this.pixelY - this.halfHeight;
                        break;
                    case 2:
                        selfX = this.pixelX - this.halfWidth;
                        selfY = this.pixelY + clear - this.halfHeight;
                        break;
                    case 3:
                        selfX = this.pixelX - clear - this.halfWidth;
                        selfY = this.pixelY - this.halfHeight;
                        break;
                    default:
                        break;
                }

                int objX = GameView.instance.traps[i].pixelX
                        - GameView.instance.traps[i].halfWidth;
                int objY = GameView.instance.traps[i].pixelY
                        - GameView.instance.traps[i].halfHeight;

                // One overlapping trap fails the distance, so the inner loop stops and the next
                // smaller distance is tried.
                if (MapView.getInstance().rectsOverlap(
                        selfX, selfY, this.halfWidth << 1, this.halfHeight << 1,
                        objX, objY, GameView.instance.traps[i].halfWidth << 1,
                        GameView.instance.traps[i].halfHeight << 1)) {
                    ok = false;
                    break;
                }
                i--;
            }

            if (ok) return clear;
            clear--;
        }
        return clear;
    }

    /** 英雄与存活敌人保持最小间距 */
    private short checkClearance(short distance, byte direction) {
        // Only rightward moves (direction 1) are checked, and only against active enemies, for the
        // hero type, outside next-state 26. Keeps at least 30 pixels of horizontal gap to an enemy
        // ahead, or 60 for enemy types 50 and 51. Returns the largest allowed step, or 0 if every
        // step would close the gap.
        short clear = distance;

        // Example: an enemy 35 pixels ahead with gap 30 and distance 8 fails at 8, 7 and 6, since
        // 35 - 6 = 29, and passes at 5, since 35 - 5 = 30 is not under 30. The step is 5. Enemies
        // behind, with smaller battleX, never block.
        for (; clear > 0; clear--) {
            boolean ok = true;
            for (int i = BattleScreen.partners.length - 1; i >= 0; i--) {
                if (BattleScreen.partners[i].active && this.kind == 0 && this.getNextState() != 26) {
                    switch (direction) {
                        case 1: {
                            int gap;
                            if (BattleScreen.partners[i].kind != 50 && BattleScreen.partners[i].kind != 51) {
                                gap = 30;
                            } else {
                                gap = 60;
                            }
                            if (BattleScreen.partners[i].battleX >= this.battleX
                                    && BattleScreen.partners[i].battleX - this.battleX - clear < gap) {
                                ok = false;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            if (ok) break;
        }
        return clear;
    }

    /** 遇墙时贴墙并尝试绕行 */
    private void slideAlongWall(short distance, byte blockedDir) {
        // Tests three points on the leading edge at the full distance and moves if all are
        // passable. Otherwise the character is snapped flush to its tile's edge and a detour is
        // sought: straight into the next tile, or around a corner on the side of the tile it is
        // nearer to. Without a detour it simply stays snapped.
        boolean chkA, chkB, chkC;

        // Upward: the three points are the left edge, centre and right edge at the new top.
        switch (blockedDir) {
            case 0: {
                chkA = MapView.getInstance()
                        .isPassablePixel(this.pixelX - this.halfWidth,
                                 this.pixelY - distance - this.halfHeight);
                chkB = MapView.getInstance()
                        .isPassablePixel(this.pixelX,
                                 this.pixelY - distance - this.halfHeight);
                chkC = MapView.getInstance()
                        .isPassablePixel(this.pixelX + this.halfWidth,
                                 this.pixelY - distance - this.halfHeight);

                // All three clear means a full move. A single blocked point stops it.
                if (chkA && chkB && chkC) {
                    this.pixelY -= distance;
                    break;
                }

                // lastRow stores the column before snapping, and walkPath later compares it with
                // waypoint columns.
                this.lastRow = this.tileX;
                this.pixelY = this.tileY * MapView.tileHeight
                                + this.halfHeight + 1;

                // isPassable takes row then column, while findPath takes x then y. A straight
                // detour starts at waypoint 0, and corner detours start at 1 so walkPath holds one
                // axis on its second leg.
                if (MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX)) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX, this.tileY - 1);
                    this.targetStep = 0;
                    break;
                }

                // The 12-pixel split chooses the corner side. Within 12 pixels of the tile's left
                // edge the left corner is tried, and past that the right one.
                if (MapView.getInstance().isPassable(
                        this.tileY, this.tileX - 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX - 1) &&
                    this.pixelX <= this.tileX * MapView.tileWidth + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX - 1,
                            this.tileY - 1);
                    this.targetStep = 1;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY, this.tileX + 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX + 1) &&
                    this.pixelX > this.tileX * MapView.tileWidth + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX + 1,
                            this.tileY - 1);
                    this.targetStep = 1;
                    break;
                }
                break;
            }
            // Rightward: the points are the top, middle and bottom of the new right edge. The snap
            // puts the right edge 1 pixel inside the tile. For example, with 16-pixel tiles, tileX
            // 4 and halfWidth 10, pixelX becomes 69.
            case 1: {
                chkA = MapView.getInstance()
                        .isPassablePixel(this.pixelX + distance + this.halfWidth,
                                 this.pixelY - this.halfHeight);
                chkB = MapView.getInstance()
                        .isPassablePixel(this.pixelX + distance + this.halfWidth,
                                 this.pixelY);
                chkC = MapView.getInstance()
                        .isPassablePixel(this.pixelX + distance + this.halfWidth,
                                 this.pixelY + this.halfHeight);

                if (chkA && chkB && chkC) {
                    this.pixelX += distance;
                    break;
                }

                this.lastRow = this.tileX;
                // Snapping keeps the box 1 pixel inside the current tile, so the next probe starts
                // from an open spot.
                this.pixelX = (this.tileX + 1) * MapView.tileWidth
                                - this.halfWidth - 1;

                if (MapView.getInstance().isPassable(
                        this.tileY, this.tileX + 1)) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX + 1, this.tileY);
                    this.targetStep = 0;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX + 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX) &&
                    this.pixelY <= this.tileY * MapView.tileHeight + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX + 1,
                            this.tileY - 1);
                    this.targetStep = 1;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX + 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX) &&
                    this.pixelY > this.tileY * MapView.tileHeight + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX + 1,
                            this.tileY + 1);
                    this.targetStep = 1;
                    break;
                }
                break;
            }
            // Downward mirrors upward: bottom edge points, a snap 1 pixel inside the tile's
            // bottom, and corners below.
            case 2: {
                chkA = MapView.getInstance()
                        .isPassablePixel(this.pixelX - this.halfWidth,
                                 this.pixelY + distance + this.halfHeight);
                chkB = MapView.getInstance()
                        .isPassablePixel(this.pixelX,
                                 this.pixelY + distance + this.halfHeight);
                chkC = MapView.getInstance()
                        .isPassablePixel(this.pixelX + this.halfWidth,
                                 this.pixelY + distance + this.halfHeight);

                if (chkA && chkB && chkC) {
                    this.pixelY += distance;
                    break;
                }

                this.lastRow = this.tileX;
                this.pixelY = (this.tileY + 1) * MapView.tileHeight
                                - this.halfHeight - 1;

                if (MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX)) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX, this.tileY + 1);
                    this.targetStep = 0;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY, this.tileX - 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX - 1) &&
                    this.pixelX <= this.tileX * MapView.tileWidth + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX - 1,
                            this.tileY + 1);
                    this.targetStep = 1;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY, this.tileX + 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX + 1) &&
                    this.pixelX > this.tileX * MapView.tileWidth + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX + 1,
                            this.tileY + 1);
                    this.targetStep = 1;
                    break;
                }
                break;
            }
            // Leftward mirrors rightward: left edge points, a snap 1 pixel inside the tile's left,
            // and corners split by 12 pixels from the tile's top.
            case 3: {
                chkA = MapView.getInstance()
                        .isPassablePixel(this.pixelX - distance - this.halfWidth,
                                 this.pixelY - this.halfHeight);
                chkB = MapView.getInstance()
                        .isPassablePixel(this.pixelX - distance - this.halfWidth,
                                 this.pixelY);
                chkC = MapView.getInstance()
                        .isPassablePixel(this.pixelX - distance - this.halfWidth,
                                 this.pixelY + this.halfHeight);

                if (chkA && chkB && chkC) {
                    this.pixelX -= distance;
                    break;
                }

                this.lastRow = this.tileX;
                this.pixelX = this.tileX * MapView.tileWidth
                                + this.halfWidth + 1;

                if (MapView.getInstance().isPassable(
                        this.tileY, this.tileX - 1)) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX - 1, this.tileY);
                    this.targetStep = 0;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX - 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY - 1, this.tileX) &&
                    this.pixelY <= this.tileY * MapView.tileHeight + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX - 1,
                            this.tileY - 1);
                    this.targetStep = 1;
                    break;
                }

                if (MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX - 1) &&
                    MapView.getInstance().isPassable(
                        this.tileY + 1, this.tileX) &&
                    this.pixelY > this.tileY * MapView.tileHeight + 12) {
                    this.isPathing = true;
                    this.waypoints = GameView.instance.pathFinder.findPath(
                            this.tileX, this.tileY,
                            this.tileX - 1,
                            this.tileY + 1);
                    this.targetStep = 1;
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    // ========== 状态机 ==========

    public final void setState(byte newState) {
        // lastState keeps the state being left, which the state 6 recovery reads. Each case sets
        // the action, facing and animation for the new state. Values with no case, such as -1,
        // only record the change.
        this.lastState = this.state;
        this.state = newState;

        switch (newState) {
            case 0:
                this.frameDelay = 0;
                this.subMode = 0;
                this.subState = 0;
                this.setNextState((byte) 4);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 1:
                this.prevState = 0;
                this.updateBattleFlag();
                this.setNextState((byte) 15);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 2:
                this.prevState = -1;
                this.updateBattleFlag();
                this.setNextState((byte) 4);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 3:
                this.prevState = -1;
                this.setStateIndices();
                this.setFacing((byte) 1);
                return;

            case 4:
                this.prevState = -1;
                this.setNextState((byte) 15);
                this.setFacing((byte) 3);
                this.selectAnimation();
                return;

            case 5:
                this.prevState = 0;
                this.updateBattleFlag();
                this.setNextState((byte) 15);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 6:
                BattleScreen.pendingTurn = false;
                this.comboStage = 0;
                this.frameCounter = 0;
                this.frameDelay = 0;
                this.subState = 0;
                this.subMode = 0;
                this.setNextState((byte) 7);
                this.selectAnimation();
                return;

            case 7:
                // Age 12 marks each popup row finished, so drawEffects stops drawing them. Energy
                // is also cleared when the character falls.
                for (int i = 0; i < this.frameOffsets.length; i++) {
                    this.frameOffsets[i][0] = 12;
                    this.frameOffsets[i][1] = -1;
                }
                this.energy = 0;
                this.setNextState((byte) 13);
                this.selectAnimation();
                break;

            case 8:
                this.prevState = -1;
                if (this.locked) {
                    if (this.isEnemyAhead(findNearestAlive())) {
                        this.setFacing((byte) 3);
                        return;
                    }
                    this.setFacing((byte) 1);
                    return;
                }
                this.setFacing((byte) 1);
                return;

            case 9:
                this.prevState = -1;
                // Skills 13, 14 and 18 keep the current action instead of walking, because states
                // 10 and 11 do not approach.
                if (this.getSkillId() != 13
                        && this.getSkillId() != 14
                        && this.getSkillId() != 18) {
                    this.setNextState((byte) 15);
                }
                if (this.locked) {
                    if (this.isEnemyAhead(findNearestAlive())) {
                        this.setFacing((byte) 3);
                    } else {
                        this.setFacing((byte) 1);
                    }
                } else {
                    this.setFacing((byte) 1);
                }
                this.selectAnimation();
                return;

            // healTarget was set by getSkillId just before this state is chosen, and the character
            // turns toward that ally.
            case 10: {
                this.setNextState((byte) 21);
                short ally = this.healTarget;
                if (GameView.heroes[ally].battleX < this.battleX) {
                    this.setFacing((byte) 3);
                } else {
                    this.setFacing((byte) 1);
                }
                this.selectAnimation();
                return;
            }

            case 11:
                this.setNextState((byte) 6);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 15:
                this.prevState = -1;
                this.setNextState((byte) 19);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 16:
                this.stepCount = 0;
                this.setNextState((byte) 21);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 17:
                this.targetSlot = findNearestAlive();
                this.setNextState((byte) 23);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 18:
                this.targetSlot = findNearestAlive();
                if (this.isEnemyAhead(this.targetSlot)) {
                    this.setFacing((byte) 3);
                    return;
                }
                this.setFacing((byte) 1);
                return;

            case 19:
                this.setNextState((byte) 25);
                this.setFacing((byte) 1);
                this.selectAnimation();
                return;

            case 20:
                switch (BattleScreen.selectedAoyiId) {
                    case 20: this.setNextState((byte) 26); break;
                    case 21:
                    case 22: this.setNextState((byte) 20); break;
                    case 23:
                    case 24: this.setNextState((byte) 15); break;
                    default: break;
                }
                if (this.isEnemyAhead(this.targetSlot)) {
                    this.setFacing((byte) 3);
                } else {
                    this.setFacing((byte) 1);
                }
                this.selectAnimation();
                return;

            default:
                break;
        }
    }

    /**
     * Only matters with three or more heroes. advanceFlag becomes 1 only when the lead hero stands
     * at its minX, the flag is already set, and this character is more than 30 pixels behind the
     * lead. For example, lead at minX 40 and this at 5 give 35, so the flag stays 1. Every other
     * case clears it.
     */
    private void updateBattleFlag() {
        if (GameView.heroes.length  < 3) return;
        if (GameView.heroes[0].battleX == GameView.heroes[0].minX
            && BattleScreen.advanceFlag != 0) {
            if (GameView.heroes[0].battleX - this.battleX <= 30) {
                BattleScreen.advanceFlag = 0;
                return;
            }
            BattleScreen.advanceFlag = 1;
            return;
        }
        BattleScreen.advanceFlag = 0;
    }

    /** 返回位置最靠左的存活敌人 */
    private static short findNearestAlive() {
        // Ties keep the earlier index because only a strictly smaller x replaces the best. If no
        // enemy is active, focusIndex is returned. It checks active, not hp.
        short bestIdx = BattleScreen.focusIndex;
        int bestX = -1;
        for (short j = 0; j < BattleScreen.partners.length; j++) {
            int lx = BattleScreen.partners[j].battleX;
            if (BattleScreen.partners[j].active) {
                if (bestX == -1) { bestX = lx; bestIdx = j; }
                else if (bestX > lx) { bestX = lx; bestIdx = j; }
            }
        }
        return bestIdx;
    }

    /**
     * Despite the name, it returns true only for a non-negative index whose enemy has a smaller
     * battleX, that is, is to the left. Callers then face 3.
     */
    private boolean isEnemyAhead(short idx) {
        if (idx < 0) return false;
        if (BattleScreen.partners[idx].battleX < this.battleX) return true;
        return false;
    }

    /**
     * Side effects: it sets targetSlot and attackRange. A negative pick from selectTarget calls
     * setState(0) and returns true. The distance is measured toward the enemy's side: this at 100
     * and the enemy at 140 give 40, within the default 45.
     */
    private boolean isTargetInRange() {
        this.targetSlot = this.selectTarget();
        if (this.targetSlot  < 0) {
            this.setState((byte) 0);
            return true;
        }
        if (BattleScreen.partners[this.targetSlot].kind  == 50) {
            this.attackRange = 60;
        } else {
            this.attackRange = 45;
        }
        if (this.locked) {
            this.targetSlot = findNearestAlive();
            if (this.targetSlot < 0) return false;

            if (this.isEnemyAhead(this.targetSlot)) {
                if ((this.battleX - BattleScreen.partners[this.targetSlot].battleX) <= this.attackRange) return true;
            } else if ((BattleScreen.partners[this.targetSlot].battleX - this.battleX) <= this.attackRange) {
                return true;
            }
        } else {
            this.targetSlot = this.selectTarget();
            if (this.kind == 0) this.targetSlot = BattleScreen.focusIndex;
            if (this.isEnemyAhead(this.targetSlot)) {
                if ((this.battleX - BattleScreen.partners[this.targetSlot].battleX) <= this.attackRange) return true;
            } else if ((BattleScreen.partners[this.targetSlot].battleX - this.battleX) <= this.attackRange) {
                return true;
            }
        }
        return false;
    }

    // ========== 选择目标 ==========

    public final short selectTarget() {
        // Strategy comes from teamData column 21. Kind 0 always takes focusIndex, and a strategy
        // that finds nothing also leaves focusIndex.
        short target = BattleScreen.focusIndex;
        if (this.kind == 0) {
            return BattleScreen.focusIndex;
        }
        switch (DataTables.teamData[getSlotIndex(this.kind)][21]) {
            case 0: { // HP 最高
                // Starting at 1 with <= skips enemies at 0 hp and lets ties go to the later index.
                // For hp {30, 50, 50}, index 2 wins. If every enemy is at 0 hp, the last active
                // one is taken.
                int maxHp = 1;
                for (short i = 0; i < BattleScreen.partners.length; i++) {
                    int hp = BattleScreen.partners[i].hp;
                    if (hp > 0 && maxHp <= hp) {
                        maxHp = hp;
                        target = i;
                    }
                }
                boolean allDead = true;
                for (int i = 0; i < BattleScreen.partners.length; i++) {
                    if (BattleScreen.partners[i].hp > 0) {
                        allDead = false;
                        break;
                    }
                }
                if (allDead) {
                    for (short i = 0; i < BattleScreen.partners.length; i++) {
                        if (BattleScreen.partners[i].active) {
                            target = i;
                        }
                    }
                }
                break;
            }
            case 1: { // 随机
                int idx = MathUtil2.randomInt(BattleScreen.partners.length);
                // Steps downward from a random slot, wrapping at 0, until it reaches an enemy with
                // HP above 0. After one full round without one, focusIndex is kept.
                int tries = BattleScreen.partners.length;
                while (BattleScreen.partners[idx].hp <= 0 && --tries > 0) {
                    if (--idx < 0) idx = BattleScreen.partners.length - 1;
                }
                if (BattleScreen.partners[idx].hp > 0) target = (short) idx;
                break;
            }
            case 2: { // 最靠左
                int minX = -1;
                for (short i = 0; i < BattleScreen.partners.length; i++) {
                    int x = BattleScreen.partners[i].battleX;
                    if (BattleScreen.partners[i].active) {
                        if (minX == -1) {
                            minX = x;
                            target = i;
                        } else if (minX > x) {
                            minX = x;
                            target = i;
                        }
                    }
                }
                break;
            }
            // Active enemies at or above 30 percent of max HP and those below are compared the
            // same way, so the pick is the leftmost active enemy.
            case 3: {
                int minX = -1;
                for (short i = 0; i < BattleScreen.partners.length; i++) {
                    int x = BattleScreen.partners[i].battleX;
                    if (BattleScreen.partners[i].active
                            && BattleScreen.partners[i].hp >= BattleScreen.partners[i].getMaxHp() * 3 / 10) {
                        if (minX == -1) {
                            minX = x;
                            target = i;
                        } else if (minX > x) {
                            minX = x;
                            target = i;
                        }
                    } else if (BattleScreen.partners[i].active) {
                        if (minX == -1) { minX = x; target = i; }
                        else if (minX > x) { minX = x; target = i; }
                    }
                }
                break;
            }
            // Returns an index into GameView.heroes, not BattleScreen.partners, for the living
            // ally with the lowest hp.
            case 4: { // 队友 HP 最低
                int minHp = -1;
                for (short i = 0; i < GameView.heroes.length; i++) {
                    int hp = GameView.heroes[i].hp;
                    if (hp > 0) {
                        if (minHp == -1) {
                            minHp = hp;
                            target = i;
                        } else if (minHp > hp) {
                            minHp = hp;
                            target = i;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return target;
    }

    /**
     * True unless the current skill's cooldown is negative. A character with no skill has cooldown
     * 0 and so counts as having one.
     */
    public final boolean hasTarget() {
        if (this.getSkillCooldown() < 0) return false;
        return true;
    }

    /**
     * Counts calls in frameCounter and returns true on call duration + 1. For example, duration 2
     * passes on the third call and resets to 0. A negative duration passes at once and sets
     * prevState to 1, which the state 6 recovery reads.
     */
    private boolean isTimerDone(short duration) {
        if (duration < 0) { this.prevState = 1; return true; }
        if (this.frameCounter++ >= duration) {
            this.frameCounter = 0;
            return true;
        }
        return false;
    }

    // ========== 属性 ==========

    public final int getMaxMp() {
        // Skill rows and other unshown inputs can make any part of this sum negative, and nothing
        // clamps it.
        int baseMp;
        if (this.kind  == 0) {
            // Max MP is linear in the level index, from two table columns. Each equipped
            // item adds its column 3, and item-count bonuses add per unit. With slope 5, base 20
            // and level 3, the table part is 35.
            baseMp = DataTables.rolePro[5] * this.level  + DataTables.rolePro[6];
        } else {
            baseMp = DataTables.teamData[getSlotIndex(this.kind)][4] * this.level
                   + DataTables.teamData[getSlotIndex(this.kind)][5];
        }
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] > 0) {
                baseMp += DataTables.getItemRow((short) equipIds[i])[3];
            }
        }
        // For example, 2 entries times jingmaiData[1][4] of 10 add 20 to the table and equipment
        // total.
        return baseMp + InventoryScreen.getEntrySlot(this.kind, 1)
                * DataTables.jingmaiData[1][4];
    }

    /**
     * Stores the action and applies its side effects. A fallen kind 0 asking for action 1 gets 16
     * instead. The caller runs selectAnimation afterwards.
     */
    public final void setNextState(byte newNextState) {
        this.nextState = newNextState;
        if (this.kind  == 0
            && this.dead
            && this.nextState == 1) {
            this.nextState = 16;
        }

        switch (this.getNextState()) {
            // Hit action: the three part effects restart. Kind 0 jumps to frame 39, or 40 if the
            // current action has already ended, clears the battle's busy and waiting flags and the
            // hit streak, and drops to state -1. Kind 1 jumps to frame 20.
            case 7: {
                this.stepCount  = 0;
                headPart.finished = false;
                bodyPart.finished = false;
                footPart.finished = false;
                headPart.visible = true;
                bodyPart.visible = true;
                footPart.visible = true;
                switch (this.kind) {
                    case 0:
                        this.setFrame((short) 39);
                        if (this.isFinished()) {
                            this.setFrame((short) 40);
                        }
                        BattleScreen.busy = false;
                        BattleScreen.waitingForSkill = false;
                        this.frameCounter = 0;
                        this.frameDelay = 0;
                        this.subState = 0;
                        BattleScreen.hitStreak = 0;
                        // setState(-1) hits no case there, so only state and lastState change and
                        // nothing recurses back here.
                        this.setState((byte) -1);
                        return;
                    case 1:
                        this.setFrame((short) 20);
                        return;
                    default:
                        return;
                }
            }
            // Action 22 is redirected to 6. That second call does not come back here because 6 has
            // no case.
            case 22: {
                this.setNextState((byte) 6);
                this.selectAnimation();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Unlike the other stats, max HP bonuses use entry slot 1 with jingmaiData[1][3].
     */
    public final int getMaxHp() {
        int baseHp;
        if (this.kind  == 0) {
            // Same shape as max MP: slope times level plus base, then equipment column 2 and
            // item-count bonuses. Empty equipment slots (id 0) add nothing.
            baseHp = DataTables.rolePro[3] * this.level  + DataTables.rolePro[4];
        } else {
            baseHp = DataTables.teamData[getSlotIndex(this.kind)][2] * this.level
                   + DataTables.teamData[getSlotIndex(this.kind)][3];
        }
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] > 0) {
                baseHp += DataTables.getItemRow((short) equipIds[i])[2];
            }
        }
        return baseHp + InventoryScreen.getEntrySlot(this.kind, 1)
                * DataTables.jingmaiData[1][3];
    }

    /**
     * Attack is a slope times level plus a base, then equipment column 4 and entry slot 0 times
     * jingmaiData[0][5]. With slope 4, base 10 and level 5, the table part is 30.
     */
    public final short getAttack() {
        short attack;
        if (this.kind == 0) {
            attack = (short) (DataTables.rolePro[7] * this.level + DataTables.rolePro[8]);
        } else {
            attack = (short) (DataTables.teamData[getSlotIndex(this.kind)][6] * this.level
                    + DataTables.teamData[getSlotIndex(this.kind)][7]);
        }
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] > 0) {
                attack += DataTables.getItemRow((short) equipIds[i])[4];
            }
        }
        return (short) (attack + InventoryScreen.getEntrySlot(this.kind, 0) * DataTables.jingmaiData[0][5]);
    }

    /**
     * Linear scan where the last row with a matching column 0 wins. It returns -1 when no row
     * matches.
     */
    public static short findSkillRow(short skillId) {
        short row = -1;
        for (short i = 0; i < DataTables.skillData.length; i++) {
            if (DataTables.skillData[i][0] == skillId) {
                row = i;
            }
        }
        return row;
    }

    /**
     * Like findSkillRow but over aoyiData, and it returns 0, not -1, when nothing matches.
     */
    public static short findPowerRow(short skillId) {
        short row = 0;
        for (short i = 0; i < DataTables.aoyiData.length; i++) {
            if (DataTables.aoyiData[i][0] == skillId) {
                row = i;
            }
        }
        return row;
    }

    /**
     * Column 1 of the skill row, a percent rate. It is 0 when the skill id is -1.
     */
    private short getSkillRate() {
        short rate = 0;
        if (this.getSkillId() != -1) {
            rate = DataTables.skillData[findSkillRow(this.getSkillId())][1];
        }
        return rate;
    }

    /**
     * No level term: a flat table value plus equipment column 7 and entry slot 2 times
     * jingmaiData[2][8].
     */
    public final short getAccuracy() {
        short value;
        if (this.kind == 0) {
            value = DataTables.rolePro[11];
        } else {
            value = DataTables.teamData[getSlotIndex(this.kind)][10];
        }
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] > 0) {
                value += DataTables.getItemRow((short) equipIds[i])[7];
            }
        }
        return (short) (value + InventoryScreen.getEntrySlot(this.kind, 2) * DataTables.jingmaiData[2][8]);
    }

    /**
     * Same shape as accuracy with teamData column 11, equipment column 6 and jingmaiData[2][7].
     */
    public final short getEvasion() {
        short value;
        if (this.kind == 0) {
            value = DataTables.rolePro[12];
        } else {
            value = DataTables.teamData[getSlotIndex(this.kind)][11];
        }
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] > 0) {
                value += DataTables.getItemRow((short) equipIds[i])[6];
            }
        }
        return (short) (value + InventoryScreen.getEntrySlot(this.kind, 2) * DataTables.jingmaiData[2][7]);
    }

    /**
     * Slope and base from rolePro 9 and 10 or teamData 8 and 9, plus equipment column 5 and entry
     * slot 0 times jingmaiData[0][6].
     */
    public final short getDefense() {
        short defense;
        if (this.kind == 0) {
            defense = (short) (DataTables.rolePro[9] * this.level + DataTables.rolePro[10]);
        } else {
            defense = (short) (DataTables.teamData[getSlotIndex(this.kind)][8] * this.level
                    + DataTables.teamData[getSlotIndex(this.kind)][9]);
        }
        for (int i = 0; i < equipIds.length; i++) {
            if (equipIds[i] > 0) {
                defense += DataTables.getItemRow((short) equipIds[i])[5];
            }
        }
        return (short) (defense + InventoryScreen.getEntrySlot(this.kind, 0) * DataTables.jingmaiData[0][6]);
    }

    /**
     * Damage for a power move: power times rate over 100, minus the enemy's defense, at least 1.
     * For example, attack 50, rate 150 and defense 20 give 75 - 20 = 55. A negative rate switches
     * to a per-move power table with rate 1: variant 0, move 0 gives 10000, then 100 - 20 = 80. It
     * also zeroes the enemy's cycle.
     */
    public final short calcComboDamage(short move, short variant, int enemyIndex) {
        short attack = this.getAttack();
        short rate = DataTables.aoyiData[findPowerRow(this.getSelectedSkill())][1];
        short defense = BattleScreen.partners[enemyIndex].getDefense();
        int power;
        if (rate < 0) {
            rate = 1;
            int scaled = 0;
            switch (variant) {
                case 0:
                    switch (move) {
                        case 0: scaled = attack * 200; break;
                        case 1: scaled = attack * 100; break;
                        case 2: scaled = attack * 50; break;
                        case 3: scaled = attack * 200; break;
                        case 4: scaled = attack * 100; break;
                        case 5: scaled = attack * 200; break;
                        default: break;
                    }
                    break;
                case 3:
                case 5:
                    break;
                default:
                    scaled = attack * 100;
                    break;
            }
            power = scaled;
        } else {
            power = attack;
        }
        BattleScreen.partners[enemyIndex].cycle = 0;
        short damage;
        if ((damage = (short) (power * rate / 100 - defense)) <= 0) {
            damage = 1;
        }
        return damage;
    }

    /**
     * Same formula as calcComboDamage but with the rate from the current skill. For example,
     * attack 40, rate 120 and defense 10 give 48 - 10 = 38. The enemy's cycle is zeroed too.
     */
    public final short calcSkillDamage(short move, short variant, int enemyIndex) {
        short attack = this.getAttack();
        short rate = this.getSkillRate();
        short defense = BattleScreen.partners[enemyIndex].getDefense();
        int power;
        if (rate < 0) {
            rate = 1;
            int scaled = 0;
            switch (variant) {
                case 0:
                    switch (move) {
                        case 0: scaled = attack * 50; break;
                        case 1: scaled = attack * 100; break;
                        case 2: scaled = attack * 20; break;
                        default: break;
                    }
                    break;
                case 1:
                    switch (move) {
                        case 0: scaled = 10; break;
                        case 1: scaled = 8; break;
                        case 2: scaled = 7; break;
                        case 3: scaled = 6; break;
                        case 4: scaled = 4; break;
                        case 5: scaled = 8; break;
                        default: break;
                    }
                    break;
                case 2:
                case 3:
                    break;
                case 4:
                    scaled = attack * 100;
                    break;
                default:
                    scaled = attack * 100;
                    break;
            }
            power = scaled;
        } else {
            power = attack;
        }
        BattleScreen.partners[enemyIndex].cycle = 0;
        short damage;
        if ((damage = (short) (power * rate / 100 - defense)) <= 0) {
            damage = 1;
        }
        return damage;
    }

    /**
     * Kind 0 uses the power move chosen on BattleScreen, while other kinds use teamData column 22.
     */
    public final short getSelectedSkill() {
        if (this.kind == 0) {
            return BattleScreen.selectedAoyiId;
        }
        return DataTables.teamData[getSlotIndex(this.kind)][22];
    }

    /**
     * Kind 0 uses the skill chosen on BattleScreen. Calling this can also change healTarget, so it
     * is not a pure read.
     */
    public final short getSkillId() {
        if (this.kind == 0) {
            return BattleScreen.selectedSkillId;
        }
        // A companion with a heal skill in column 13 switches to it when not locked and the
        // weakest living ally is at or under a third of max HP. For example, 33 of 100 qualifies
        // and 34 does not. The ally is kept in healTarget for the state 10 heal.
        if (!this.locked && DataTables.teamData[getSlotIndex(this.kind)][13] > 0
                && GameView.heroes[findWeakestAlly()].hp > 0
                && GameView.heroes[findWeakestAlly()].hp <= GameView.heroes[findWeakestAlly()].getMaxHp() / 3) {
            this.healTarget = findWeakestAlly();
            return DataTables.teamData[getSlotIndex(this.kind)][13];
        }
        return DataTables.teamData[getSlotIndex(this.kind)][12];
    }

    /** 返回 HP 最低的存活队友 */
    private static short findWeakestAlly() {
        // Ties keep the earlier index, and it returns -1 when no hero has hp above 0.
        short idx = -1;
        int minHp = -1;
        for (short i = 0; i < GameView.heroes.length; i++) {
            int hp = GameView.heroes[i].hp;
            if (hp > 0) {
                if (minHp == -1) {
                    minHp = hp;
                    idx = i;
                } else if (minHp > hp) {
                    minHp = hp;
                    idx = i;
                }
            }
        }
        return idx;
    }

    /**
     * Cooldown is column 5 of the skill row, or 0 without a skill. It sets both the isTimerDone
     * wait and the bar in drawEffects.
     */
    public final short getSkillCooldown() {
        short cooldown = 0;
        if (this.getSkillId() >= 0) {
            cooldown = DataTables.skillData[findSkillRow(this.getSkillId())][5];
        }
        return cooldown;
    }

    /**
     * Finds the teamData row whose column 0 equals the kind, where the last match wins. It returns
     * -1 when there is none.
     */
    private static short getSlotIndex(short type) {
        short row = -1;
        for (short i = 0; i < DataTables.teamData.length; i++) {
            if (DataTables.teamData[i][0] == type) {
                row = i;
            }
        }
        return row;
    }

    /**
     * Range is column 2 of the current skill's row.
     */
    public final short getSkillRange() {
        return DataTables.skillData[findSkillRow(this.getSkillId())][2];
    }

    /**
     * The banner opens from the centre. With screen width 240 and a full width of 96, bannerTimer
     * 4 draws 32 wide at 104, then 48 at 96, then 96 at 72, and on that last draw the skill name
     * appears. The shift applies after the subtraction, so left is half the spare width.
     */
    public final void drawSkillBanner(Graphics g) {
        int width = GameView.charWidth << 3;
        int left = GameView.screenWidth - width >> 1;
        String name = "";
        if (this.bannerTimer > 1) {
            this.bannerTimer--;
            left = (GameView.screenWidth >> 1) - ((GameView.screenWidth >> 1) - left) / this.bannerTimer;
            width /= this.bannerTimer;
        }
        InventoryScreen.drawPanel(g, left, 70, width, 30);
        if (this.bannerTimer <= 1) {
            switch (this.getSkillId()) {
                case 0:
                    name = "\u5251\u51b0\u65e0\u53cc";
                    break;
                case 1:
                    name = "\u4e24\u4eea\u5251\u6cd5";
                    break;
                case 11:
                    name = "\u78a7\u9488\u6e05\u638c";
                    break;
                case 12:
                case 17:
                    name = "\u5929\u6708\u8f6e";
                    break;
                case 13:
                case 18:
                    name = "\u4e01\u5bb6\u5251\u6cd5";
                    break;
                case 14:
                    name = "\u9634\u9633\u4e7e\u5764";
                    break;
                default:
                    break;
            }
        }
        // setColor(-1) gives white, since only the low 24 bits set the colour. Anchor 17
        // (TOP|HCENTER) centres the name.
        g.setColor(-1);
        InventoryScreen.drawText(g, name, GameView.screenWidth >> 1, 76, 17, -1);
    }

    /**
     * Draws the frame image, then the left part of the fill image in proportion to value over max.
     * For example, a 40-pixel fill with 15 of 60 shows 10 pixels. A max of 0 or less draws
     * nothing.
     */
    public static void drawHpBar(Graphics g, int x, int y, int max, int value) {
        if (max <= 0) {
            return;
        }
        g.drawImage(InventoryScreen.byteIcon, x, y, 0);
        int fillWidth = InventoryScreen.xlT.getWidth() * value / max;
        MathUtil2.drawRegion(g, InventoryScreen.xlT, 0, 0, fillWidth, InventoryScreen.xlT.getHeight(), x, y, 0);
    }

    /**
     * Label for power move ids 20 to 24, where 23 and 24 share one. Any other id gives an empty
     * string.
     */
    public static String getInnerSkillName(short skill) {
        String name = "";
        switch (skill) {
            case 20:
                name = "\u5c04\u5929\u5251\u6cd5";
                break;
            case 21:
                name = "\u6653\u6708\u5fc3\u6cd5";
                break;
            case 22:
                name = "\u5f39\u6307\u5fc3\u6cd5";
                break;
            case 23:
            case 24:
                name = "\u5410\u7eb3\u5fc3\u6cd5";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Always reads teamData column 22, even for kind 0, which getSelectedSkill handles
     * differently.
     */
    public final short getCompanionSkill() {
        return DataTables.teamData[getSlotIndex(this.kind)][22];
    }

    /**
     * Stores the mode and sets the sprite type of the object that mode drives. Modes 0, 1 and 4
     * only store the value.
     */
    public final void setMode(byte newMode) {
        this.mode = newMode;
        switch (newMode) {
            case 1:
                return;
            case 2:
                this.spriteParts[0].setSpriteType(9);
                return;
            case 3:
                this.spriteParts[2].setSpriteType(10);
                break;
            case 5:
                if (this.kind == 1) {
                    this.cameraTrack.setSpriteType(8);
                    return;
                }
                this.cameraTrack.setSpriteType(7);
                return;
            default:
                break;
        }
    }

    /**
     * Kind 0 needs level times rolePro[1] plus rolePro[2]. Other kinds use a fixed teamData column
     * 1 regardless of level.
     */
    public final int getMaxExp() {
        int maxExp = this.level * DataTables.rolePro[1] + DataTables.rolePro[2];
        if (this.kind  != 0)
            maxExp = DataTables.teamData[getSlotIndex(this.kind)][1];
        return maxExp;
    }

    /**
     * True once experience reaches the current getMaxExp.
     */
    public final boolean isLevelReady() {
        if (this.experience >= this.getMaxExp()) return true;
        return false;
    }

    /**
     * Kind 0 never reports full energy, while other kinds do at maxEnergy.
     */
    public final boolean isEnergyFull() {
        if (this.kind  == 0) return false;
        if (this.energy >= this.maxEnergy) return true;
        return false;
    }

    /**
     * Puts a fixed item id in weapon slot 0 for kinds 1 to 5 and leaves kind 0 and other kinds
     * unchanged. Kinds 2 and 4, and kinds 3 and 5, share an id.
     */
    public final void applyWeapon() {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                this.equipIds[0] = 3110;
                return;
            case 2:
            case 4:
                this.equipIds[0] = 3210;
                return;
            case 3:
            case 5:
                this.equipIds[0] = 3310;
                break;
            default:
                break;
        }
    }

    /**
     * Attack times the skill rate over 100, for example 40 × 50 / 100 = 20. It is the heal amount
     * in state 10 and the number drawDffects shows over the healed ally.
     */
    private short getSkillDamage() {
        return (short) (this.getAttack() * this.getSkillRate() / 100);
    }
}
