/*
 * Runs one enemy fighter. loadFromData builds it from an enemyData row, and each later stat
 * (attack, defense, max HP, skill id, limits) is read again from DataTables through
 * findIndex(kind) on every call. The fighter is a byte-coded state machine: setState sets up
 * flags, facing and the animation state for a new state, and update advances the current state
 * once per tick, then moves the fighter by its animation state. renderRole draws it on the battle
 * screen and rebuilds hitBoxes and weaponBoxes for the current frame, and update's collision
 * passes read those boxes, so each update tests the boxes from the latest draw. Combo, energy,
 * focus and pause flags are shared with the rest of the battle through static fields of
 * BattleScreen and GameView.
 */
import javax.microedition.lcdui.Graphics;

public final class Fighter extends Pawn {

    /**
     * Animation data for every drawing path here. loadFromData sets it to GameView.guaiwuAni, and
     * its images, actionFrames and frameDelays index by action and frame step.
     */
    public Animation sprite = null;
    /**
     * Four x/y pixel pairs. loadFromData fills only rows 0 to 2: row 0 is the start position and
     * rows 1 and 2 are tile centers taken from row columns 3 to 6.
     */
    public int[][] offsets = new int[4][2];
    public byte patrolPoint = 0;

    /**
     * Current state code, -1 until the first setState. Codes 0 stand, 1 walk toward the heroes, 3
     * attack, 4 return right, 5 pause, 6 hit, 7 dead, 8 advance, 9 skill wind-up, 10 short action,
     * 11 combo, 12 skill approach and 13 skill release are driven by update's switch.
     */
    public byte state = -1;

    /**
     * 上一个状态
     */
    byte lastState = -1;
    /**
     * Right-hand x the fighter returns to. States 4 and 8 clamp battleX to it, and the rightward
     * step of animation state 15 never passes it.
     */
    public short limitX = -1;

    /**
     * Body rectangle of the current frame as x, y, width and height in screen space, or null when
     * the frame has no body box; rebuilt on every renderRole call.
     */
    public int[] hitBoxes;
    /**
     * Weapon rectangle of the current frame, in the same form as hitBoxes. update tests it against
     * hero bodies and hero effect parts, and it stays null on frames without a weapon box.
     */
    private int[] weaponBoxes;

    /**
     * Cleared by update as soon as stunTimer drops below 1.
     */
    public boolean stunned = false;

    /**
     * Counts down once per update. While the fighter is in state 0, update decrements it twice per
     * tick, once near the top and once in the state switch.
     */
    private short stunTimer = 0;
    /**
     * 该值为 true，表示当前角色正准备使用技能
     */
    public boolean castingSkill = false;
    /**
     * 技能攻击的计数
     */
    private short skillStep = 0;
    /**
     * 技能攻击的目标角色序号
     */
    public byte targetIndex = -1;
    /**
     * Step of the projectile flight run by pendingAction 2: 0 while it moves, 1 to finish.
     * Standing and being hit both reset it to 0.
     */
    private byte projectileStep = 0;
    /**
     * Sub-step of state 9 for skill 13: 0 starts the wind-up animation, 1 waits for the cast.
     * Reset by standing, by being hit and after the release in state 13.
     */
    private byte phase = 0;

    /**
     * Holds a copy of the battle position, written by syncPosition just before each switch to
     * death state 7.
     */
    public ParticleEffect position = new ParticleEffect();
    /**
     * Optional particle effect; update advances it on every tick when it is set.
     */
    public ParticleEffect effect;

    /**
     * Follow-up action run at the end of each update, outside the state switch. Value 2 flies
     * spriteParts[0] toward targetIndex, and setPendingAction(0) ends it.
     */
    public byte pendingAction = -1;

    /**
     * Horizontal reach in pixels used by hasEnemyInRange to decide that a hero can be struck.
     */
    private short meleeReach = 28;
    // 敌人的等待计数器，达到配置值时决定下一步行动
    private short idleCounter = 0;

    /**
     * Skill ids copied by loadFromData from the enemy row, starting at column 7.
     */
    public short[] skillIds;
    /**
     * battleX recorded on every tick of state 3. State 8 stops once battleX reaches this value
     * plus 72, so the cap is measured from where the last attack was made.
     */
    private int anchorX = 0;
    int roundCount = 5;
    /**
     * inBattle and battleStarted are both set true when the fighter enters death state 7.
     */
    boolean inBattle = false;
    boolean battleStarted = false;
    byte direction = 0;
    int tick = 0;
    short cooldown = 0;

    /**
     * 根据怪物的ID，在所有怪物中查找它的序号。
     */
    public static short findIndex(short monsterId) {
        // Defaults to row 0, so an id with no matching row reads row 0's data. The loop never
        // stops early, so when several rows share the id the last one is returned.
        short index = 0;

        for (short i = 0; i < DataTables.enemyData.length; i++) {
            if (DataTables.enemyData[i][0] == monsterId) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Column 17 of the enemy row. Above zero, an idle fighter rolls between skill wind-up (state
     * 9) and walking in (state 1); zero lets only the focused enemy walk in; below zero sends it
     * to state 10. State 3 also reads this column to choose its multi-hit path.
     */
    private short getMoveMode() {
        return DataTables.enemyData[findIndex(kind)][17];
    }

    /**
     * Stores the old state in lastState, then configures the new one. Codes not handled by the
     * switch, such as 2 and 11, change only state and lastState.
     */
    public final void setState(byte s) {
        // Must be read before state is overwritten: recovery from a hit (update, state 6) checks
        // lastState to see whether the fighter was retreating when struck.
        lastState = state;
        state = s;

        switch (s) {
            case 0: // Stand
                castingSkill = false;
                projectileStep = 0;
                phase = 0;
                // Each return to standing moves the fighter 5 down, to the ground at y 230.
                battleY += 5;

                if (battleY >= 230) {
                    battleY = 230;
                }

                // Animation state 4 is one of the two for which the movement switch at the end of
                // update returns early, so a standing fighter does not move.
                setNextState((byte) 4);
                setFacing((byte) 3);
                selectAnimation();
                break;

            case 1:
                // When paused, state and lastState are already changed to 1 but the animation and
                // facing stay as they were.
                if (paused) {
                    return;
                }

                prevState = 0;

                // Animation state 15 makes update move battleX by column 12 each tick; with facing
                // 3 the step is leftward, toward heroes at smaller x, until hasEnemyInRange turns
                // the walk into an attack.
                setNextState((byte) 15);
                setFacing((byte) 3);
                selectAnimation();
                break;

            case 3:
            case 5:
            case 10:
                // States 3, 5 and 10 share the same setup; update tells them apart by how each
                // ends.
                setStateIndices();
                setNextState((byte) 5);
                setFacing((byte) 3);
                selectAnimation();
                break;

            case 4:
            case 8:
                prevState = -1;

                if (castingSkill) {
                    castingSkill = false;
                }

                // Facing 1 with animation state 15 moves the fighter right each tick; state 4
                // stops at limitX, and state 8 stops at anchorX + 72 or at limitX, whichever comes
                // first.
                setNextState((byte) 15);
                setFacing((byte) 1);
                selectAnimation();
                break;

            case 6: // 被攻击
                // Reset so that no projectile flight or skill phase survives the hit.
                phase = 0;
                projectileStep = 0;

                // The three hit-effect parts are rearmed so they play again; update's state 6
                // hides each one as it finishes.
                headPart.finished = false;
                bodyPart.finished = false;
                footPart.finished = false;

                headPart.visible = true;
                bodyPart.visible = true;
                footPart.visible = true;

                castingSkill = false;
                skillStep = 0;

                // Animation state 7 also makes update record targetCol and targetRow, the point
                // renderRole draws damage numbers from.
                setNextState((byte) 7);
                selectAnimation();
                break;
            case 7: // 死亡
                inBattle = true;
                battleStarted = true;

                // Step 12 is the value at which renderRole stops drawing a floating number, so
                // setting all slots to 12 clears every number still in the air.
                for (int j = 0; j < frameOffsets.length; j++) {
                    frameOffsets[j][0] = 12;
                    frameOffsets[j][1] = -1;
                }

                setNextState((byte) 13);
                selectAnimation();

                // 焦点转移到第一个还活着的敌人
                for (int i = 0; i < BattleScreen.partners.length; i++) {
                    if (BattleScreen.partners[i].hp > 0) {
                        BattleScreen.focusIndex = BattleScreen.partners[i].index;
                        break;
                    }
                }

                // With active false, renderRole stops drawing the body, the boxes and the HP bar,
                // and update skips all weapon collisions.
                active = false;
                break;
            case 9:
                // Wind-up pose for a skill; update's state 9 then waits for the skill cooldown and
                // effectTimer before switching to state 12.
                setNextState((byte) 4);
                setFacing((byte) 3);
                selectAnimation();
                break;
            case 12:
                prevState = -1;

                // For skill 13 the animation left by state 9 (23) is kept; other skills use
                // walking state 15, so the fighter closes in until update's state 12 finds a hero
                // in range.
                if (getSkillId() != 13) {
                    setNextState((byte) 15);
                }

                setFacing((byte) 3);
                selectAnimation();
                break;
            case 13:
                // Animation state 24 plays the release; update waits for it to finish before
                // launching the projectile.
                setNextState((byte) 24);
                setFacing((byte) 3);
                selectAnimation();
                break;
        }
    }

    /**
     * Row layout as read here: column 0 is the index, columns 1 and 2 are passed to setTile,
     * columns 3 to 6 give two tile coordinates, and columns from 7 hold skill ids.
     */
    public final void loadFromData(short[] enemy) {
        sightRange = 8;

        index = enemy[0];

        kind = -1;

        // 统计可用的技能
        short skillCount = 0;

        // Every positive entry from column 7 on is counted, but the copy takes the first skillCount entries
        // from column 7. Zeros between skills shift which ids are copied.
        for (int i = 7; i < enemy.length; i++) {
            if (enemy[i] > 0) {
                skillCount++;
            }
        }

        // Example: columns 7 onward holding 5, 0, 9 count 2 positives, so skillIds becomes {5, 0}.
        skillIds = new short[skillCount];

        for (int i = 0; i < skillIds.length; i++) {
            skillIds[i] = enemy[i + 7];
        }

        // init
        halfWidth = 10;
        // halfWidth and halfHeight set the probe points of tryMove and the width of render's
        // on-screen test; hitRadius is how far above pixelY that test reaches.
        halfHeight = 5;
        hitRadius = 43;

        sprite = GameView.guaiwuAni;
        setStateIndices();

        // render draws nothing while flashing is false.
        flashing = true;

        // 敌人的位置
        setTile(enemy[1], enemy[2]);

        // Taken after setTile, so row 0 holds the pixel position setTile produced.
        offsets[0][0] = pixelX;
        offsets[0][1] = pixelY;

        // Tile center is tile size times the tile number plus half a tile. Example: tileWidth 16
        // and enemy[4] = 3 give 48 + 8 = 56. Column 4 supplies x and column 3 supplies y.
        offsets[1][0] = MapView.tileWidth * enemy[4] + (MapView.tileWidth >> 1);
        offsets[1][1] = MapView.tileHeight * enemy[3] + (MapView.tileHeight >> 1);

        offsets[2][0] = MapView.tileWidth * enemy[6] + (MapView.tileWidth >> 1);
        offsets[2][1] = MapView.tileHeight * enemy[5] + (MapView.tileHeight >> 1);

        subState = 2;
        // Animation state 1 is one of the two for which render draws the body.
        setNextState((byte) 1);
        setFacing((byte) 3);
        selectAnimation();

    }

    public final void render(Graphics g) {
        // flashing works as a visibility switch for map drawing; when false the shadow and the
        // body are both skipped.
        if (!flashing) {
            return;
        }

        // 不在屏幕内，不需要绘制
        if (!MapView.rectsOverlap(pixelX - MapView.cameraX - halfWidth,
                pixelY - MapView.cameraY - hitRadius, halfWidth * 2, hitRadius + (halfHeight << 1), 0, 0, GameView.screenWidth, GameView.screenHeight)) {
            // With the sizes from loadFromData the tested box is 20 pixels wide and 53 tall, from
            // 43 above pixelY down to 10 below it.
            return;
        }

        // The body and shadow are drawn only in animation states 0 and 1; the draw call after the
        // switch runs in every state.
        switch (getNextState()) {
            case 0:
                drawBody(g);
                break;

            case 1:
                drawBody(g);
                break;
        }

        draw(g);
    }

    private void drawBody(Graphics g) {
        // Map pixels minus the camera give screen coordinates.
        int px = this.pixelX - MapView.cameraX;
        int py = this.pixelY - MapView.cameraY;

        attacking = false;
        blocking = false;
        // Here attacking is true only when facing is 1, and it is handed to Animation.drawFrame
        // with the frame.
        if (facing == 1) {
            attacking = true;
        }

        // Drawn before the sprite so it sits underneath. Anchor 3 is HCENTER plus VCENTER, which
        // centers the shadow on the point.
        g.drawImage(InventoryScreen.roleShadow, px, py, 3);

        Animation.drawFrame(g, sprite.images, sprite, currentFrame(), px, py, attacking, false);

        // 推进动画
        if (!GameView.inMenu) {
            frameSet = advanceFrame();
        }
    }

    /**
     * Draws any action with its own animFrame and frameTick counters, separate from the fighter's
     * own frame and frameStep. The two boolean arguments are ignored; the frame is always drawn
     * with true.
     */
    public final void drawFrame(Graphics g, int action, int x, int y, boolean ignoredFlipX, boolean ignoredFlipY) {
        // The test uses > against images.length, so animFrame can equal that length here. It is
        // also reset against actionFrames' length after advancing.
        if (animFrame > sprite.images.length) {
            animFrame = 0;
        }

        Animation.drawFrame(g, sprite.images, sprite, sprite.actionFrames[action][animFrame],
                x, y, true, false);

        frameTick++;

        // A frame moves on only once frameTick exceeds its delay, so each frame is shown for delay
        // + 1 calls. Example: delay 2 shows ticks 1, 2 and 3, then advances on the third call.
        if (frameTick > sprite.frameDelays[action][animFrame]) {
            animFrame++;
            frameTick = 0;

            if (animFrame >= sprite.actionFrames[action].length) {
                animFrame = 0;
            }
        }
    }

    private int currentFrame() {
        // frame selects the action row and frameStep the position in it; the value is the image
        // frame to draw.
        return sprite.actionFrames[frame][frameStep];
    }

    /**
     * Same timing as drawFrame, on the fighter's own frame and frameStep. It returns true only on
     * the call that wraps frameStep back to 0, once per completed loop.
     */
    private boolean advanceFrame() {
        frameTimer++;

        if (frameTimer > sprite.frameDelays[frame][frameStep]) {
            frameStep++;
            frameTimer = 0;

            if (frameStep >= sprite.actionFrames[frame].length) {
                frameStep = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * 按位移量移动敌人，方向：0=上，1=右，2=下，3=左。
     *
     * @param dirX x 方向的位移
     * @param dirY y 方向的位移
     */
    void moveBy(short dirX, short dirY) {
        // Each axis moves through its own tryMove, so a blocked axis still lets the other one
        // move. With both axes nonzero, x goes first when its size is not larger than y's.
        // Example: moveBy(3, -5) moves 3 right, then 5 up.
        if (dirX == 0) {
            if (dirY > 0) {
                tryMove(dirY, (byte) 2);
            } else if (dirY < 0) {
                tryMove((short) -dirY, (byte) 0);
            }
        } else if (dirY == 0) {
            if (dirX > 0) {
                tryMove(dirX, (byte) 1);
            } else if (dirX < 0) {
                tryMove((short) -dirX, (byte) 3);
            }
        } else if (Math.abs(dirX) <= Math.abs(dirY)) {
            if (dirX > 0) {
                tryMove(dirX, (byte) 1);
            } else if (dirX < 0) {
                tryMove((short) -dirX, (byte) 3);
            }

            if (dirY > 0) {
                tryMove(dirY, (byte) 2);
            } else if (dirY < 0) {
                tryMove((short) -dirY, (byte) 0);
            }
        } else {
            if (dirY > 0) {
                tryMove(dirY, (byte) 2);
            } else if (dirY < 0) {
                tryMove((short) -dirY, (byte) 0);
            }

            if (dirX > 0) {
                tryMove(dirX, (byte) 1);
            } else if (dirX < 0) {
                tryMove((short) -dirX, (byte) 3);
            }
        }
    }

    private void tryMove(short distance, byte dir) {
        // 三个探测点都可通行才移动，否则贴到当前格子的边缘
        switch (dir) {
            case 0:
                if (MapView.getInstance().isPassablePixel(
                        pixelX - halfWidth, pixelY - distance - halfHeight)
                        && MapView.getInstance().isPassablePixel(
                        pixelX, pixelY - distance - halfHeight)
                        && MapView.getInstance().isPassablePixel(
                        pixelX + halfWidth, pixelY - distance - halfHeight)) {
                    pixelY -= distance;
                } else {
                    // Blocked moves snap to one pixel inside the edge of the current tile.
                    // Example: tileHeight 16, tileY 4 and halfHeight 5 give pixelY = 64 + 5 + 1 =
                    // 70.
                    pixelY = tileY * MapView.tileHeight + halfHeight + 1;
                }
                break;
            case 1:
                if (MapView.getInstance().isPassablePixel(
                        pixelX + distance + halfWidth, pixelY - halfHeight)
                        && MapView.getInstance().isPassablePixel(
                        pixelX + distance + halfWidth, pixelY)
                        && MapView.getInstance().isPassablePixel(
                        pixelX + distance + halfWidth, pixelY + halfHeight)) {
                    pixelX += distance;
                } else {
                    // Rightward block: one pixel short of the next tile's left edge, less
                    // halfWidth.
                    pixelX = (tileX + 1) * MapView.tileWidth - halfWidth - 1;
                }
                break;
            case 2:
                if (MapView.getInstance().isPassablePixel(
                        pixelX - halfWidth, pixelY + distance + halfHeight)
                        && MapView.getInstance().isPassablePixel(
                        pixelX, pixelY + distance + halfHeight)
                        && MapView.getInstance().isPassablePixel(
                        pixelX + halfWidth, pixelY + distance + halfHeight)) {
                    pixelY += distance;
                } else {
                    pixelY = (tileY + 1) * MapView.tileHeight - halfHeight - 1;
                }
                break;
            case 3:
                if (MapView.getInstance().isPassablePixel(
                        pixelX - distance - halfWidth, pixelY - halfHeight)
                        && MapView.getInstance().isPassablePixel(
                        pixelX - distance - halfWidth, pixelY)
                        && MapView.getInstance().isPassablePixel(
                        pixelX - distance - halfWidth, pixelY + halfHeight)) {
                    pixelX -= distance;
                } else {
                    pixelX = tileX * MapView.tileWidth + halfWidth + 1;
                }
                break;
        }
    }

    /**
     * Battle-screen drawing. x is shifted by FireMap's scrollX and y is used as is. Besides
     * drawing, it rebuilds the collision boxes that update reads.
     */
    public final void renderRole(Graphics g) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        // Read once at the start; the animation advances only when no menu is open and the fighter
        // was visible on entry.
        boolean menuOpen = GameView.inMenu;
        boolean wasVisible = this.visible;

        if (this.active) {
            // Cleared on every call, so a frame without boxes leaves them null and update's null
            // checks skip that collision.
            hitBoxes = null;
            weaponBoxes = null;
            attacking = false;
            blocking = false;

            // Opposite of drawBody: on the battle screen attacking is true when facing is 3.
            if (facing == 3) {
                attacking = true;
            }

            // Counted per draw; update's state 9 needs effectTimer above 8 before casting, so the
            // wind-up lasts at least nine drawn frames.
            if (this.state == 9) {
                this.effectTimer++;
            }

            g.drawImage(InventoryScreen.roleShadow, this.battleX - FireMap.getInstance().scrollX, this.battleY, 3);
            Animation.drawFrame(g, sprite.images, sprite, currentFrame(), this.battleX - FireMap.getInstance().scrollX, this.battleY, this.attacking, false);

            // 推进动画
            if (!menuOpen && wasVisible) {
                this.frameSet = advanceFrame();
            }

            // Box layer 0 is the body and layer 1 the weapon; each rectangle is computed for the
            // current frame at the drawn position.
            if (Animation.getBoxCount(sprite, frame, frameStep, 0) > 0) {
                // 身体的碰撞框
                hitBoxes = new int[4];
                hitBoxes = Pawn.computeFrameRect(sprite, frame, frameStep, 0, 0,
                        this.battleX - FireMap.getInstance().scrollX, this.battleY, attacking, menuOpen);
            }

            if (this.active && Animation.getBoxCount(sprite, frame, frameStep, 1) > 0) {
                // 武器的碰撞框
                weaponBoxes = new int[4];
                weaponBoxes = Pawn.computeFrameRect(sprite, frame, frameStep, 1, 0,
                        this.battleX - FireMap.getInstance().scrollX, this.battleY, attacking, menuOpen);
            }
        }

        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        // hitWidth counts up to 12 after each hit, and update resets it to 0. While it runs, a
        // critical hit number (lastHit 1) rises 4 pixels per tick. Example: at hitWidth 5 it is
        // drawn 70 pixels above targetRow.
        if (hitWidth < 12) {
            hitWidth++;

            if (lastHit == 1) {
                InventoryScreen.drawOffsetImage(g, InventoryScreen.dividerImage, Math.abs(hpChange),
                        targetCol, (targetRow - 50 - (hitWidth << 2)), 10, 0x000a);
            }
        }

        // 伤害数字的飘动
        for (int i = 0; i < frameOffsets.length; i++) {
            // Up to ten slots, filled in turn by update through animPhase. Each holds a step
            // counter from 0 to 12 and the number to show; stepTable gives the x and y drift for
            // each step, so it needs rows up to index 12.
            if (frameOffsets[i][0] < 12) {
                frameOffsets[i][0]++;
                // 偶数序号向右偏移，奇数序号向左偏移
                int offPixel = 0;
                if (i == 0 || i == 2 || i == 4 || i == 6 || i == 8) {
                    offPixel = stepTable[frameOffsets[i][0]][0];
                } else {
                    offPixel = -stepTable[frameOffsets[i][0]][0];
                }

                // Only normal hits (lastHit 0) draw here; critical numbers use the hitWidth path
                // above.
                if (lastHit == 0) {
                    InventoryScreen.drawOffsetImage(g, InventoryScreen.hitNum, frameOffsets[i][1],
                            targetCol + offPixel, (targetRow - 50 - stepTable[frameOffsets[i][0]][1]), 10, 0x000a);
                }
            }
        }

        switch (state) {
            // While hit, the three hit-effect parts are drawn 20 pixels above the fighter's battle
            // position.
            case 6:
                headPart.drawFrame(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20, true, false);
                footPart.drawFrame(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20, true, false);
                bodyPart.drawFrame(g, this.visible, this.battleX - FireMap.getInstance().scrollX, this.battleY - 20, true, false);
                break;

        }

        // 绘制血条
        if (this.hp > 0) {
            // The bar starts 16 pixels left of the fighter's center and 3 below battleY.
            int x = this.battleX - FireMap.getInstance().scrollX - 16;
            int y = this.battleY + 3;
            // Used as a divisor for the fill width, so it must stay above zero.
            int maxHp = this.getMaxHp();

            if (active) {
                g.drawImage(InventoryScreen.byteIcon, x, y, 0);
                // Fill is the image width scaled by hp / maxHp. Example: 40-pixel image, 30 of
                // 120 HP gives 10.
                int fillWidth = InventoryScreen.xlT.getWidth() * this.hp / maxHp;
                MathUtil2.drawRegion(g, InventoryScreen.xlT, 0, 0, fillWidth, InventoryScreen.xlT.getHeight(), x, y, 0);
            }
        }
    }

    /**
     * Shortens a step until it keeps 30 pixels from every living hero on the left, testing dist,
     * dist - 1 and so on down to 1; returns 0 when none fits. Only direction 3 tests anything;
     * other directions return dist at once. Example: battleX 100, hero at 65, dist 8: 100 - 8 - 65
     * = 27 is too close, and 5 is the first step that leaves 30.
     */
    private short findFreeDistance(short dist, byte dir) {
        short current = dist;
        for (; current > 0; current--) {
            boolean free = true;
            for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                if (GameView.heroes[i].hp > 0) {
                    switch (dir) {
                        case 3:
                            if (GameView.heroes[i].battleX <= battleX && battleX - current - GameView.heroes[i].battleX < 30) {
                                free = false;
                            }
                            break;
                    }
                }
            }

            if (free) {
                break;
            }
        }

        return current;
    }

    /**
     * Runs once per tick. Battle state 19 stops everything. Otherwise the effect and the stun
     * timer advance and an invisible fighter stops there. Collisions, AI and the state switch run
     * only outside battle states 1 and 2. The projectile and movement at the end run in every
     * other case.
     */
    public final void update() {
        BattleScreen bs = BattleScreen.getInstance();

        if (bs.getState() == 19) {
            return;
        }

        if (effect != null) {
            effect.updateParticles();
        }
        if (this.stunTimer > 0) {
            this.stunTimer--;
        }

        if (this.stunTimer < 1) {
            this.stunTimer = 0;
            this.stunned = false;
        }

        if (!this.visible) {
            return;
        }

        BattleScreen b = BattleScreen.getInstance();

        // In battle states 1 and 2 only the projectile and movement code below this block runs.
        if (b.getState() != 1 && b.getState() != 2) {
            boolean hitLanded = false;

            // 武器与角色身体的碰撞
            if (active && visible) {
                // The weapon is tested only on frames with a layer-1 box. jitter is a small random
                // amount added to or taken from the damage.
                if (Animation.getBoxCount(sprite, frame, frameStep, 1) != 0) {
                    int jitter = MathUtil2.randomInt(3);

                    // The first hero whose body overlaps the weapon takes the hit; the break after
                    // it ends the loop, so at most one body hit lands per tick.
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        if (GameView.heroes[i].hitRectA != null
                                && weaponBoxes != null
                                && MapView.rectsOverlap(weaponBoxes[0],
                                weaponBoxes[1], weaponBoxes[2],
                                weaponBoxes[3], GameView.heroes[i].hitRectA[0],
                                GameView.heroes[i].hitRectA[1],
                                GameView.heroes[i].hitRectA[2],
                                GameView.heroes[i].hitRectA[3])) {

                            // A hero in state 21 is struck only by the enemy whose index matches
                            // its targetSlot.
                            if (GameView.heroes[i].state != 21
                                    || index == GameView.heroes[i].targetSlot) {
                                if (BattleScreen.skillPending) {
                                    battleY--;
                                }

                                if (GameView.heroes[i].state == 8) {
                                    paused = true;
                                    hpChange = -GameView.heroes[i].calcSkillDamage(GameView.heroes[i].stepCount, GameView.heroes[i].kind, index) - jitter;
                                }

                                // Damage choice: if hero 0's next state is 21, hero i's skill
                                // damage; else a hero in state 21 deals combo damage; else any
                                // hero not in state 8 uses the normal-attack formula below. A hero
                                // in state 8 keeps the skill damage set just above.
                                if (GameView.heroes[0].getNextState() == 21) {
                                    paused = true;

                                    if ((BattleScreen.busy || BattleScreen.aoyiActive) && index == BattleScreen.focusIndex) {
                                        BattleScreen.addEnergy(BattleScreen.getSkillCooldown((short) 0), GameView.heroes[0].hp);
                                    }

                                    hpChange = -GameView.heroes[i].calcSkillDamage(GameView.heroes[i].stepCount, GameView.heroes[i].kind, index) - jitter;
                                } else {
                                    if (GameView.heroes[i].state == 21) {
                                        if (BattleScreen.busy || BattleScreen.aoyiActive) {
                                            BattleScreen.addEnergy(BattleScreen.getSkillBonus((short) i), GameView.heroes[0].hp);
                                        }

                                        hpChange = -GameView.heroes[i].calcComboDamage(GameView.heroes[i].stepCount,
                                                GameView.heroes[i].kind, index) - jitter;

                                    } else if (GameView.heroes[i].state != 8) {
                                        // 普通攻击：按攻击类型和连击段数计算基础伤害
                                        short atk = GameView.heroes[i].getDefense();
                                        int baseDamage = 0;

                                        // Base damage by hero kind and combo step, all starting
                                        // from the hero's getDefense value. Example: kind 0 step 0
                                        // with 50 gives 65; kind 1 step 4 gives 58.
                                        switch (GameView.heroes[i].kind) {
                                            case 0:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        baseDamage = (atk * 13) / 10;
                                                        break;
                                                    case 1:
                                                        baseDamage = (atk * 8) / 10;
                                                        break;
                                                    case 2:
                                                        baseDamage = (atk * 12) / 10;
                                                        break;
                                                    case 3:
                                                        baseDamage = atk;
                                                        break;
                                                    case 4:
                                                        baseDamage = (atk * 12) / 10;
                                                        break;
                                                    case 5:
                                                        baseDamage = atk;
                                                        break;
                                                    default:
                                                        baseDamage = atk;
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        baseDamage = atk + 3;
                                                        break;
                                                    case 1:
                                                        baseDamage = atk + 4;
                                                        break;
                                                    case 2:
                                                        baseDamage = atk + 5;
                                                        break;
                                                    case 3:
                                                        baseDamage = atk + 2;
                                                        break;
                                                    case 4:
                                                        baseDamage = atk + 8;
                                                        break;
                                                    case 5:
                                                        baseDamage = atk + 10;
                                                        break;
                                                    default:
                                                        baseDamage = atk;
                                                        break;
                                                }
                                                break;
                                            case 2:
                                            case 4:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        baseDamage = atk + 1;
                                                        break;
                                                    case 1:
                                                        baseDamage = atk + 4;
                                                        break;
                                                    case 2:
                                                        baseDamage = atk + 6;
                                                        break;
                                                    default:
                                                        baseDamage = atk;
                                                        break;
                                                }
                                                break;
                                            case 3:
                                            case 5:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        baseDamage = atk + 2;
                                                        break;
                                                    case 1:
                                                        baseDamage = atk + 5;
                                                        break;
                                                    case 2:
                                                        baseDamage = atk + 9;
                                                        break;
                                                    default:
                                                        baseDamage = atk;
                                                        break;
                                                }
                                                break;
                                            default:
                                                baseDamage = atk;
                                                break;
                                        }

                                        // Defense is read from BattleScreen.partners at this
                                        // fighter's index, so index must be a valid slot there.
                                        short def = BattleScreen.partners[index].getDefense();

                                        // Critical damage is multiplied by this value and divided
                                        // by 10, so 15 means one and a half times.
                                        short critScale = GameView.heroes[i].getEvasion();

                                        // 自动战斗时只有一半的伤害
                                        if (BattleScreen.tutorialPending) {
                                            // Replaces the step-table result outright. Example: 50
                                            // becomes 25 whatever the combo step.
                                            baseDamage = ((atk * 5) / 10);
                                        }

                                        short dmg;
                                        // 是否暴击
                                        int critRoll = MathUtil2.randomInt(100);
                                        // Example critical: base 65, def 20, scale 15 gives 45 *
                                        // 15 / 10 = 67. setCountdown(4) runs and the partner's
                                        // lastHit is set to 1, which makes renderRole show the
                                        // critical number.
                                        if (critRoll < GameView.heroes[i].getAccuracy()) {
                                            BattleScreen.setCountdown((byte) 4);
                                            BattleScreen.partners[index].lastHit = 1;
                                            dmg = (short) ((baseDamage - def) * critScale / 10);
                                        } else {
                                            BattleScreen.partners[index].lastHit = 0;
                                            dmg = (short) (baseDamage - def);
                                        }

                                        // When the hit does not beat defense, it falls back to atk
                                        // - def. If that is still zero or negative, or defense is
                                        // above 4000, the hit does exactly 1.
                                        if (dmg <= 0) {
                                            BattleScreen.partners[index].lastHit = 0;
                                            // Example: base 30 against def 40 gives -10, so dmg
                                            // becomes 50 - 40 = 10.
                                            dmg = (short) (atk - def);

                                            if (dmg <= 0 || def > 4000) {
                                                dmg = 1;
                                            }
                                        }

                                        hpChange = -dmg;
                                    }
                                }

                                // pendingDamage only follows the largest single hit from heroes
                                // whose kind is 0.
                                if (Math.abs(hpChange) >= b.pendingDamage && GameView.heroes[i].kind == 0) {
                                    b.pendingDamage = Math.abs(hpChange);
                                }

                                // cycle restarts the hit recovery; state 6 waits for it to pass 5.
                                cycle = 0;

                                // Only kind 0 heroes or locked heroes raise the combo. bestCombo
                                // keeps the highest count, and flashOffset is reset only in this
                                // body pass.
                                if (GameView.heroes[i].kind == 0 || GameView.heroes[i].locked) {
                                    b.comboCount++;

                                    BattleScreen.flashOffset = 0;

                                    if (b.comboCount >= b.bestCombo) {
                                        b.bestCombo = b.comboCount;
                                    }
                                    b.comboActive = true;
                                }

                                if (b.comboActive) {
                                    // 连击数越高，加成越多
                                    if (b.comboCount < 10) {
                                        GameView.heroes[0].addProgress(4);
                                    } else if (b.comboCount >= 10 && b.comboCount < 20) {
                                        GameView.heroes[0].addProgress(8);
                                    } else {
                                        GameView.heroes[0].addProgress(16);
                                    }
                                }

                                // Each hit takes the next of the ten number slots; the eleventh
                                // wraps to slot 0. The number is stored only for normal hits,
                                // since critical numbers use hitWidth.
                                hitWidth = 0;
                                frameOffsets[animPhase][0] = 0;
                                if (lastHit == 0) {
                                    frameOffsets[animPhase][1] = (short) Math.abs(hpChange);
                                }
                                animPhase++;
                                if (animPhase > 9) {
                                    animPhase = 0;
                                }
                                // changeHp keeps hp between 0 and getMaxHp.
                                changeHp(hpChange);

                                hitLanded = true;
                                break;
                            }
                        }
                    }
                }
            }

            // The hit reaction is set after the loop, so setState(6) runs once however the hit was
            // made.
            if (hitLanded) {
                setState((byte) 6);
            }

            hitLanded = false;

            // 武器与角色特效的碰撞
            if (active && Animation.getBoxCount(sprite, frame, frameStep, 1) != 0) {
                int jitter = MathUtil2.randomInt(3);

                heroLoop:
                for (int i = 0; i < GameView.heroes.length; i++) {
                    for (int p = 0; p < GameView.heroes[i].spriteParts.length; p++) {
                        if (GameView.heroes[i].mode != 2
                                && GameView.heroes[i].mode != 3
                                && GameView.heroes[i].mode != 5) {
                            continue;
                        }

                        if (GameView.heroes[i].spriteParts[p].visible
                                && GameView.heroes[i].spriteParts[p].hitBox != null
                                && weaponBoxes != null
                                && MapView.rectsOverlap(weaponBoxes[0],
                                weaponBoxes[1], weaponBoxes[2],
                                weaponBoxes[3], GameView.heroes[i].spriteParts[p].hitBox[0],
                                GameView.heroes[i].spriteParts[p].hitBox[1],
                                GameView.heroes[i].spriteParts[p].hitBox[2],
                                GameView.heroes[i].spriteParts[p].hitBox[3])
                                && (index == GameView.heroes[i].targetSlot
                                || GameView.heroes[i].kind == 0)) {

                            paused = true;

                            // Here jitter is subtracted inside the parentheses, so it lowers the
                            // damage, whereas the body pass adds it. State 23 gives combo damage
                            // with an energy bonus; otherwise skill damage, with energy only for
                            // locked heroes.
                            if (GameView.heroes[i].state == 23) {
                                BattleScreen.addEnergy(BattleScreen.getSkillBonus((short) i), GameView.heroes[0].hp);
                                hpChange = -(GameView.heroes[i].calcComboDamage(GameView.heroes[i].stepCount,
                                        GameView.heroes[i].kind, index) - jitter);
                            } else {
                                System.out.println("MainCanvas.rPlayer[j].isRoleUseSkill====" + GameView.heroes[i].locked);
                                if (GameView.heroes[i].locked) {
                                    BattleScreen.addEnergy(BattleScreen.getSkillCooldown((short) i), GameView.heroes[0].hp);
                                }
                                hpChange = -(GameView.heroes[i].calcSkillDamage(GameView.heroes[i].stepCount,
                                        GameView.heroes[i].kind, index) - jitter);
                            }

                            if (Math.abs(hpChange) >= b.pendingDamage && GameView.heroes[i].kind == 0) {
                                b.pendingDamage = Math.abs(hpChange);
                            }

                            cycle = 0;

                            // 增加连击数
                            if (GameView.heroes[i].kind == 0 || GameView.heroes[i].locked) {
                                b.comboCount++;

                                if (b.comboCount >= b.bestCombo) {
                                    b.bestCombo = b.comboCount;
                                }
                                b.comboActive = true;
                            }

                            // Progress here is 2, 4 or 8. A combo of exactly 10 fails both earlier
                            // tests and gets 8.
                            if (b.comboActive) {
                                if (b.comboCount < 10) {
                                    GameView.heroes[0].addProgress(2);
                                } else if (b.comboCount > 10 && b.comboCount < 20) {
                                    GameView.heroes[0].addProgress(4);
                                } else {
                                    GameView.heroes[0].addProgress(8);
                                }
                            }

                            hitWidth = 0;
                            // Unlike the body pass, the number is stored whatever lastHit holds.
                            frameOffsets[animPhase][0] = 0;
                            frameOffsets[animPhase][1] = (short) Math.abs(hpChange);
                            animPhase++;
                            if (animPhase > 9) {
                                animPhase = 0;
                            }
                            changeHp(hpChange);
                            hitLanded = true;
                            break heroLoop;
                        }
                    }
                }
            }

            if (hitLanded) {
                setState((byte) 6);
            }

            // Third pass for GameView.hero alone, and only in mode 2: its first effect part
            // against the weapon, with no targeting filter.
            if (GameView.hero.mode == 2) {
                ParticleEffect heroPart = GameView.hero.spriteParts[0];

                hitLanded = false;

                if (active
                        && Animation.getBoxCount(sprite, frame, frameStep, 1) != 0
                        && GameView.hero.spriteParts[0].hitBox != null) {
                    int jitter = MathUtil2.randomInt(3);

                    if (MapView.rectsOverlap(weaponBoxes[0],
                            weaponBoxes[1], weaponBoxes[2],
                            weaponBoxes[3], heroPart.hitBox[0],
                            heroPart.hitBox[1],
                            heroPart.hitBox[2],
                            heroPart.hitBox[3])) {

                        paused = true;

                        // Energy is added only when this fighter is the focused enemy or the
                        // hero's target.
                        if (index == BattleScreen.focusIndex
                                || index == GameView.hero.targetSlot) {
                            BattleScreen.addEnergy(BattleScreen.getSkillCooldown((short) 0), GameView.hero.hp);
                        }
                        hpChange = -(GameView.hero.calcSkillDamage(GameView.hero.stepCount,
                                GameView.hero.kind, index) - jitter);

                        if (Math.abs(hpChange) >= b.pendingDamage && GameView.hero.kind == 0) {
                            b.pendingDamage = Math.abs(hpChange);
                        }

                        cycle = 0;

                        // 增加连击数
                        if (GameView.hero.kind == 0 || GameView.hero.locked) {
                            b.comboCount++;

                            if (b.comboCount >= b.bestCombo) {
                                b.bestCombo = b.comboCount;
                            }
                            b.comboActive = true;
                        }

                        if (b.comboActive) {
                            if (b.comboCount < 10) {
                                GameView.hero.addProgress(2);
                            } else if (b.comboCount > 10 && b.comboCount < 20) {
                                GameView.hero.addProgress(4);
                            } else {
                                GameView.hero.addProgress(8);
                            }
                        }

                        hitWidth = 0;
                        frameOffsets[animPhase][0] = 0;
                        frameOffsets[animPhase][1] = (short) Math.abs(hpChange);
                        animPhase++;
                        if (animPhase > 9) {
                            animPhase = 0;
                        }
                        changeHp(hpChange);
                        hitLanded = true;
                    }
                }

                if (hitLanded) {
                    setState((byte) 6);
                }
            }

            // The AI pauses in battle states 14, 16, 17 and 18 and while the battle waits for a
            // skill or has full energy.
            if (b.getState() != 16
                    && b.getState() != 14
                    && b.getState() != 18
                    && b.getState() != 17
                    && !BattleScreen.waitingForSkill
                    && !BattleScreen.energyFull) {
                if (!paused
                        && GameView.heroes[0].getNextState() != 13) {
                    // Idle time builds only while the fighter is not walking in, attacking or
                    // casting, and only while hero 0's next state is not 13.
                    if (state != 1 && state != 3 && !castingSkill) {
                        idleCounter++;
                    }

                    // Column 13 sets how many counted ticks pass between decisions. Example: 40
                    // means a choice every 40 such ticks.
                    short idleLimit = DataTables.enemyData[Fighter.findIndex(kind)][13];
                    if (idleCounter >= idleLimit) {
                        idleCounter = 0;

                        // With move mode 0 only the focused enemy walks in; other enemies just
                        // restart their count.
                        if (index == BattleScreen.focusIndex
                                && getMoveMode() == 0) {
                            setState((byte) 1);
                        }

                        if (getMoveMode() > 0) {
                            int roll = MathUtil2.randomInt(100);
                            // Column 18 is the chance, against a roll out of 100, of winding up a
                            // skill instead of walking in.
                            if (roll < DataTables.enemyData[Fighter.findIndex(kind)][18]) {
                                setState((byte) 9);
                            } else {
                                setState((byte) 1);
                            }
                        } else if (getMoveMode() < 0) {
                            setState((byte) 10);
                        }
                    }
                }
            }

            switch (state) {
                case 0:
                    // A dead fighter in any state that checks hp first copies its position with
                    // syncPosition, then enters state 7.
                    if (hp <= 0) {
                        syncPosition();
                        setState((byte) 7);
                    }

                    if (stunTimer > 0) {
                        stunTimer--;
                    }
                    if (stunTimer < 1) {
                        stunTimer = 0;
                        stunned = false;
                    }
                    break;

                case 1:
                    // hasEnemyInRange may itself switch to state 4 when no living hero is to the
                    // left.
                    if (hasEnemyInRange()) {
                        setState((byte) 3);
                    }
                    break;

                case 3:
                    if (hp <= 0) {
                        syncPosition();
                        setState((byte) 7);
                        break;
                    }

                    anchorX = battleX;

                    if (isFinished()) {
                        // With move mode above zero, each finished animation is another hit of a
                        // multi-hit attack chosen by kind, until skillStep reaches column 16.
                        if (DataTables.enemyData[Fighter.findIndex(kind)][17] > 0) {
                            if (skillStep < getSkillLimit()) {
                                stepCount++;
                                switch (kind) {
                                    case 0x3c:
                                    case 0x3d:
                                        setFrame(idleFrame);
                                        skillStep++;
                                        break;
                                    case 0x3e:
                                        setFrame(++idleFrame);
                                        // For ids 0x3e and 0x3f, idleFrame goes up to 9, then
                                        // returns to 8. Each wrap counts one skill step.
                                        if (idleFrame > 9) {
                                            // Example: idleFrame 8 goes to 9, then 10 wraps back
                                            // to 8 and counts one step.
                                            idleFrame = 8;
                                            skillStep++;
                                            stepCount = 0;
                                        }

                                        break;
                                    case 0x3f:
                                        setFrame(++idleFrame);
                                        if (idleFrame > 9) {
                                            idleFrame = 8;
                                            skillStep++;
                                            stepCount = 0;
                                        }
                                        break;
                                }
                            } else {
                                // Column 11 picks what follows the attack; resumeAfterAction also
                                // resets skillStep.
                                resumeAfterAction(getActionType());
                            }
                        } else {
                            // Otherwise each finished animation counts once. Example: column 16 =
                            // 3 resumes after the third finish, when skillStep 3 exceeds 2.
                            skillStep++;

                            if (skillStep > getSkillLimit() - 1) {
                                resumeAfterAction(getActionType());
                            }
                        }
                    }
                    break;

                case 4:
                    // 回到初始位置后站立
                    if (battleX >= limitX) {
                        battleX = limitX;
                        setState((byte) 0);
                    }
                    break;

                case 5:
                    // The pause holds while a skill is pending; then the fighter returns right.
                    if (!BattleScreen.skillPending && isFinished()) {
                        setState((byte) 4);
                    }
                    break;

                case 6: // 被攻击
                    // Each hit-effect part is hidden as soon as it finishes, independently of the
                    // other two.
                    if (headPart.isFinished()) {
                        headPart.visible = false;
                    }

                    if (bodyPart.isFinished()) {
                        bodyPart.visible = false;
                    }

                    if (footPart.isFinished()) {
                        footPart.visible = false;
                    }

                    // cycle is reset on each hit, so the test first passes on the seventh tick
                    // after it.
                    if (cycle++ > 5) {
                        if (isFinished()) {
                            if (!BattleScreen.skillPending && !paused
                                    && !BattleScreen.pendingTurn) {
                                if (hp > 0) {
                                    cycle = 0;

                                    // Hit while retreating: even odds of pausing (5) or retreating
                                    // again. Action type 1 stands; otherwise a fighter away from
                                    // limitX retreats and one at limitX stands.
                                    if (lastState == 4) {
                                        if (MathUtil2.randomInt(100) < 50) {
                                            setState((byte) 5);
                                        } else {
                                            setState((byte) 4);
                                        }
                                    } else if (getActionType() == 1) {
                                        setState((byte) 0);
                                    } else if (battleX != limitX) {
                                        setState((byte) 4);
                                    } else {
                                        setState((byte) 0);
                                    }
                                } else {
                                    syncPosition();
                                    setState((byte) 7);
                                }
                            }
                        } else if (hp <= 0) {
                            cycle = 0;
                            syncPosition();
                            setState((byte) 7);
                        }
                    }
                    break;

                case 8:
                    // 最多前进 72 像素，也不超过初始位置
                    if (battleX >= anchorX + 72) {
                        battleX = anchorX + 72;
                        setState((byte) 0);
                    } else if (battleX >= limitX) {
                        battleX = limitX;
                        setState((byte) 0);
                    }
                    break;

                case 9:
                    // Skill 13 winds up in two steps: phase 0 starts animation 6, phase 1 switches
                    // to 23 when it finishes and casts when ready.
                    if (getSkillId() == 13) {
                        switch (phase) {
                            case 0:
                                setNextState((byte) 6);
                                selectAnimation();
                                phase = 1;
                                break;

                            case 1:
                                if (isFinished()) {
                                    setNextState((byte) 23);
                                    selectAnimation();
                                }
                                // checkCooldown resets its counter whenever it returns true, so if
                                // effectTimer is still 8 or less at that moment the cast waits a
                                // full cooldown more.
                                if (checkCooldown(getSkillCooldown()) && effectTimer > 8) {
                                    effectTimer = 0;
                                    castingSkill = true;
                                    phase = 0;
                                    setState((byte) 12);
                                }
                                break;
                        }
                        break;
                    }

                    if (checkCooldown(getSkillCooldown()) && effectTimer > 8) {
                        effectTimer = 0;
                        castingSkill = true;
                        setState((byte) 12);
                    }
                    break;

                case 10:
                    if (isFinished()) {
                        setState((byte) 0);
                    }
                    break;

                case 11:
                    if (isFinished()) {
                        // The fighter's kind is passed as the combo id.
                        advanceCombo(kind);
                    }
                    break;

                case 12:
                    switch (getSkillId()) {
                        // Skill 13 releases at once when the approach animation ends; skills 15
                        // and 16 walk until a hero is in reach, then start the combo in state 11.
                        case 0xd:
                            if (isFinished()) {
                                setNextState((byte) 24);
                                selectAnimation();
                                animState = 4;
                                setState((byte) 13);
                            }
                            break;
                        case 0xf:
                        case 0x10:
                            if (hasEnemyInRange()) {
                                setNextState((byte) 6);
                                selectAnimation();
                                animState = 4;
                                setState((byte) 11);
                            }
                            break;
                    }
                    break;

                case 13:
                    if (isFinished()) {
                        switch (getSkillId()) {
                            case 0xd:
                                spriteParts[0].visible = true;
                                // Column 10 above 1 picks a random living hero; otherwise the
                                // living hero with the smallest x.
                                short targetMode = DataTables.enemyData[Fighter.findIndex(kind)][10];
                                targetIndex = (byte) (targetMode > 1 ? pickRandomTarget() : findNearestEnemy());
                                // The projectile starts at the fighter's battle position and
                                // update's pendingAction 2 flies it.
                                spriteParts[0].posX = battleX;
                                spriteParts[0].posY = battleY;
                                setPendingAction((byte) 2);
                                break;

                        }
                        phase = 0;
                        setState((byte) 0);
                    }
                    break;
            }
        }

        switch (pendingAction) {
            case 2: // 特效飞向目标
                switch (projectileStep) {
                    case 0:
                        // Moves 30 pixels left per tick until it reaches the target's x, then
                        // hides; the next tick clears the action. Example: from 300 toward 200 it
                        // hides on the fourth tick, at 180.
                        spriteParts[0].posX -= 30;
                        // targetIndex must point at a hero.
                        if (spriteParts[0].posX <= GameView.heroes[targetIndex].battleX) {
                            spriteParts[0].visible = false;
                            projectileStep = 1;
                        }
                        break;
                    case 1:
                        projectileStep = 0;
                        setPendingAction((byte) 0);
                        break;
                }

                break;
        }

        switch (getNextState()) {
            case 4:
            case 5:
                return;

            case 7:
                // targetCol is in screen x and targetRow is battleY; renderRole draws damage
                // numbers from this point.
                targetCol = (short) (battleX - FireMap.getInstance().scrollX);
                targetRow = (short) battleY;
                break;

            case 15: // 移动
                // Column 12 is the walk step per tick.
                attackRange = (byte) DataTables.enemyData[Fighter.findIndex(kind)][12];
                switch (facing) {
                    case 1:
                        // 不超过初始位置
                        battleX +=
                                ((attackRange <= limitX - battleX)
                                        ? attackRange : (limitX - battleX));
                        break;

                    case 3:
                        // Moving left shortens the step until no living hero on the left is within 30
                        // pixels.
                        // x never goes below 0.
                        short walkStep = (short) -attackRange;
                        short[] steps = {0, 0};
                        if (GameView.heroes.length > 0) {
                            if (walkStep > 0) {
                                steps[0] = findFreeDistance(walkStep, (byte) 1);
                            } else if (walkStep < 0) {
                                steps[0] = (short) -findFreeDistance((short) -walkStep, (byte) 3);
                            }
                        } else {
                            // With no heroes the full step is taken.
                            steps[0] = walkStep;
                            steps[1] = 0;
                        }
                        battleX += steps[0];
                        if (battleX < 0) {
                            battleX = 0;
                        }
                        battleY += steps[1];
                        return;
                }
                return;
        }
    }

    /**
     * Maps column 11 to the next state: 0 returns right, 1 stands, 2 advances with stepCount
     * cleared, 3 and 4 depend on HP. skillStep is cleared afterwards for every type, including
     * unknown ones.
     */
    private void resumeAfterAction(byte actionType) {
        switch (actionType) {
            case 0:
                setState((byte) 4);
                break;

            case 1:
                prevState = -1;
                setState((byte) 0);
                break;

            case 2:
                stepCount = 0;
                setState((byte) 8);
                break;

            case 3:
                // Action types 3 and 4 depend on HP. Above half of max HP (hp > max >> 1), type
                // 3 stands and type 4 advances. Otherwise both retreat.
                if (hp > (getMaxHp() >> 1)) {
                    prevState = -1;
                    setState((byte) 0);
                } else {
                    setState((byte) 4);
                }
                break;

            case 4:
                if (hp > getMaxHp() >> 1) {
                    setState((byte) 8);
                } else {
                    setState((byte) 4);
                }
                break;
        }

        skillStep = 0;
    }

    private boolean hasEnemyInRange() {
        boolean found = false;

        // Only living heroes are tested for reach, but the inner check compares every hero, living
        // or not.
        for (int i = 0; i < GameView.heroes.length; i++) {
            if (GameView.heroes[i].hp <= 0) {
                continue;
            }

            // If every hero is at or to the right of this enemy's x, it retreats (state 4) and
            // reports no hero in reach. A hero counts as in reach when this x - 10 - hero x is at
            // most 28.
            if (GameView.heroes[i].battleX <= this.battleX) {
                boolean close = true;
                for (int j = 0; j < GameView.heroes.length; j++) {
                    if (GameView.heroes[j].battleX < this.battleX) {
                        close = false;

                        break;
                    }
                }

                if (close) {
                    setState((byte) 4);
                    break;
                }

                // Example: battleX 150 and a hero at 110 gives 30, out of reach; a hero at 115
                // gives 25, in reach.
                if (this.battleX - 10 - GameView.heroes[i].battleX <= this.meleeReach) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public final short getAttack() {
        short attack = 0;
        // Base attack is enemyData column 3 times level plus column 4, then a flat bonus: +100
        // below id 60, +150 from 60 up. Example: column 3 = 4, level = 5, column 4 = 10 gives
        // 30, so 130 or 180. The sum is cast to short, so values past 32767 wrap.
        short base = (short) (DataTables.enemyData[Fighter.findIndex(this.kind)][3] * this.level + DataTables.enemyData[Fighter.findIndex(this.kind)][4]);

        if (this.kind < 60) {
            attack = (short) (base + 100);
        } else {
            attack = (short) (base + 150);
        }

        return attack;
    }

    public final short getDefense() {
        short base = 0;
        // Defense is enemyData column 5 times level plus column 6, then +20 below id 53, +50
        // for 53 to 59, and +100 from 60 up. Example: 2 * 5 + 8 = 18 gives 38, 68 or 118.
        base = (short) (DataTables.enemyData[Fighter.findIndex(this.kind)][5] * this.level + DataTables.enemyData[Fighter.findIndex(this.kind)][6]);

        if (this.kind < 53) {
            return (short) (base + 20);
        } else if (this.kind < 60) {
            return (short) (base + 50);
        } else {
            return (short) (base + 100);
        }
    }

    private byte getActionType() {
        byte actionType = 0;

        // Column 11; resumeAfterAction handles values 0 to 4.
        actionType = (byte) DataTables.enemyData[Fighter.findIndex(this.kind)][11];

        return actionType;
    }

    /**
     * Used for damage (negative delta) and healing alike, capped at 0 and getMaxHp. Example: hp 10
     * with delta -15 ends at 0.
     */
    private void changeHp(int delta) {
        hp += delta;
        if (hp < 0) {
            hp = 0;
        }
        if (hp >= getMaxHp()) {
            hp = getMaxHp();
        }
    }

    public final int getMaxHp() {
        // Max HP is enemyData column 1 times level plus column 2. changeHp clamps hp to this,
        // and the HP bar divides by it, so it must stay above zero.
        int enemyHp = (DataTables.enemyData[Fighter.findIndex(this.kind)][1] * this.level + DataTables.enemyData[Fighter.findIndex(this.kind)][2]);

        return enemyHp;
    }

    /**
     * @return 活着的角色中 x 最小的序号，没有则为 -1
     */
    private static short findNearestEnemy() {
        // -1 marks that no living hero has been seen yet. Ties keep the lower index because only a
        // strictly smaller x replaces it.
        int nearest = -1;
        short heroIndex = -1;
        for (short i = 0; i < GameView.heroes.length; i++) {
            int roleX = GameView.heroes[i].battleX;

            if (GameView.heroes[i].hp <= 0) {
                continue;
            }

            if (nearest == -1) {
                nearest = roleX;
                heroIndex = i;
            } else {
                if (nearest > roleX) {
                    nearest = roleX;
                    heroIndex = i;
                }
            }
        }

        return heroIndex;
    }

    private static short pickRandomTarget() {
        int index = 0;

        // Starts from a random slot and walks down, wrapping to the last slot, until it finds a
        // living hero; at least one hero must be alive for the loop to end.
        index = MathUtil2.randomInt(GameView.heroes.length);

        // 随机到死亡的角色时，往前找一个活着的
        while (GameView.heroes[index].hp <= 0) {
            index--;
            if (index < 0) {
                index = GameView.heroes.length - 1;
            }
        }

        return (short) index;
    }

    /**
     * Damage to hero playerIndex: getAttack scaled by the skill's percent from skillData column 1,
     * minus the hero's getAttack, plus a small random amount, at least 1. Example: 130 at 150
     * percent is 195; against 40 with 2 added it gives 157. It also sets the hero's damageMode to
     * 0.
     */
    public final short calcDamage(short stepCount, short kind, int playerIndex) {

        short skillPercent = 0;
        if (getSkillId() != -1) {
            skillPercent = DataTables.skillData[Fighter.findDataIndex(getSkillId())][1];
        }

        int magicPower = getAttack() * skillPercent / 100;
        short def = GameView.heroes[playerIndex].getAttack();
        GameView.heroes[playerIndex].damageMode = 0;

        int n = MathUtil2.randomInt(4);
        short damage = (short) (magicPower - def + n);

        // 至少造成 1 点伤害
        if (damage <= 0)
        {
            damage = 1;
        }

        return damage;
    }

    public final void drawHpBar(Graphics g, int x, int y, int width, int height,
                                int hp, int maxHp) {
        g.setColor(3755340);
        // The box is fixed at 52 by 6 pixels whatever width and height are passed.
        g.fillRect(x, y, 52, 6);

        g.setColor(0);
        g.drawRect(x, y, 51, 6);

        int step = 49;
        // The fill spans at most 49 pixels. Example: 30 of 120 gives 12. maxHp must not be zero.
        int currWidth = hp * step / maxHp;

        if (active) {
            int edgeColor = 873217;
            int innerColor = 1882372;

            g.setColor(edgeColor);
            // Five one-pixel rows, edge, inner, center, inner, edge, build the filled bar.
            g.drawLine(x + 1, y + 1, (x + 1) + currWidth, y + 1);

            g.setColor(innerColor);
            g.drawLine(x + 1, y + 2, (x + 1) + currWidth, y + 2);

            g.setColor(1703692);
            g.drawLine(x + 1, y + 3, (x + 1) + currWidth, y + 3);

            g.setColor(innerColor);
            g.drawLine(x + 1, y + 4, (x + 1) + currWidth, y + 4);

            g.setColor(edgeColor);
            g.drawLine(x + 1, y + 5, (x + 1) + currWidth, y + 5);
        }

        // The badge shows the fighter's own hp and max HP, not the hp argument.
        BattleScreen.drawStatBadge(g, (x - 2) + 26, y - 10, this.hp, this.getMaxHp());
    }

    private short getSkillLimit() {
        // Column 16: how many attack steps state 3 plays before resumeAfterAction.
        return DataTables.enemyData[Fighter.findIndex(this.kind)][16];
    }

    private short getSkillId() {
        short skillId = 0;

        // Column 19; values 13, 15 and 16 have their own paths in states 9, 12 and 13.
        skillId = DataTables.enemyData[Fighter.findIndex(this.kind)][19];

        return skillId;
    }

    private short getSkillCooldown() {
        short skillCooldown = 0;

        // Skills with an id of 0 or less have cooldown 0; others take skillData column 5.
        if (getSkillId() > 0) {
            skillCooldown = DataTables.skillData[Fighter.findDataIndex(getSkillId())][5];
        }

        return skillCooldown;
    }

    /**
     * A negative cooldown is always ready and sets prevState to 1. Otherwise frameCounter is
     * tested before it is incremented, so cooldown c is ready on the (c + 1)th call. Example: c =
     * 2 returns true on the third call, and 0 returns true every call.
     */
    private boolean checkCooldown(short skillCooldown) {
        if (skillCooldown < 0) {
            prevState = 1;
            return true;
        } else {
            if ((frameCounter++) >= skillCooldown) {
                frameCounter = 0;
                return true;
            } else {
                return false;
            }


        }

    }

    private static short findDataIndex(short skillId) {
        // -1 when no skill row matches; when several rows match, the last one wins.
        short index = -1;

        for (short i = 0; i < DataTables.skillData.length; i++) {
            if (DataTables.skillData[i][0] == skillId) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Each finished combo animation moves attackFrame one further and shows it. Ids 60 and 61 end
     * past frame 5 and 62 past 13; then all heroes are unpaused and the fighter returns right. The
     * frame past the limit is set once before the reset.
     */
    private void advanceCombo(short skillId) {
        stepCount++;

        setFrame(++attackFrame);

        switch (skillId) {

            case 0x3c:
            case 0x3d:
                if (attackFrame > 5) {
                    stepCount = 0;
                    attackFrame = 5;
                    // 解除所有角色的暂停
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        GameView.heroes[i].paused = false;
                    }

                    setState((byte) 4);
                }
                break;
            case 0x3e:
                if (attackFrame > 13) {
                    stepCount = 0;
                    attackFrame = 11;
                    // 解除所有角色的暂停
                    for (int i = 0; i < GameView.heroes.length; i++) {
                        GameView.heroes[i].paused = false;
                    }
                    setState((byte) 4);

                }
                break;

        }

    }

    private void setPendingAction(byte action) {
        pendingAction = action;
        // Value 2 turns spriteParts[0] into sprite type 10 for the projectile; other values are
        // only stored.
        switch (pendingAction) {
            case 1:
                return;
            case 2:
                spriteParts[0].setSpriteType(10);
                break;
        }
    }

    public static String getName(short monsterId) {
        String name = "";

        // Display names for monster ids 50 to 66; 64 and 65 share a name, and any other id gives
        // an empty string.
        switch (monsterId) {
            case 50:
                name = "平原野狼";
                break;
            case 51:
                name = "深谷野狼";
                break;
            case 52:
                name = "浣熊";
                break;
            case 53:
                name = "棕猩猩";
                break;
            case 54:
                name = "灰蝙蝠";
                break;
            case 55:
                name = "猕猴";
                break;
            case 56:
                name = "山魈";
                break;
            case 57:
                name = "山贼";
                break;
            case 58:
                name = "土匪";
                break;
            case 59:
                name = "雪山弟子";
                break;
            case 60:
                name = "？？？";
                break;
            case 61:
                name = "展飞";
                break;
            case 62:
                name = "白万剑";
                break;
            case 63:
                name = "丁不三";
                break;
            case 64:
            case 65:
                name = "王万仞";
                break;
            case 66:
                name = "耿万钟";
                break;
        }

        return name;
    }

    public final void syncPosition() {
        // Called before each switch to death state 7, so position holds where the fighter fell.
        position.posX = battleX;
        position.posY = battleY;
    }

}
