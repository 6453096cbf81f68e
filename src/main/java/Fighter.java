import javax.microedition.lcdui.Graphics;

public final class Fighter extends Pawn {

    public Animation sprite = null;
    public int[][] offsets = new int[4][2];
    public byte patrolPoint = 0;

    public byte state = -1;

    /**
     * 上一个状态
     */
    byte lastState = -1;
    public short limitX = -1;

    public int[] hitBoxes;
    private int[] weaponBoxes;

    public boolean stunned = false;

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
    private byte projectileStep = 0;
    private byte phase = 0;

    public ParticleEffect position = new ParticleEffect();
    public ParticleEffect effect;

    public byte pendingAction = -1;

    private short meleeReach = 28;
    // 敌人的等待计数器，达到配置值时决定下一步行动
    private short idleCounter = 0;

    public short[] skillIds;
    private int anchorX = 0;
    int roundCount = 5;
    boolean inBattle = false;
    boolean battleStarted = false;
    byte direction = 0;
    int tick = 0;
    short cooldown = 0;

    /**
     * 根据怪物的ID，在所有怪物中查找它的序号。
     */
    public static short findIndex(short monsterId) {
        // Index 0 is returned when no row matches, so an unknown id silently uses the first row.
        // The scan does not stop early, so if ids repeat, the last matching row wins.
        short index = 0;

        for (short i = 0; i < DataTables.enemyData.length; i++) {
            if (DataTables.enemyData[i][0] == monsterId) {
                index = i;
            }
        }

        return index;
    }

    private short getMoveMode() {
        return DataTables.enemyData[findIndex(stateId)][17];
    }

    public final void setState(byte s) {
        lastState = state;
        state = s;

        switch (s) {
            case 0: // Stand
                castingSkill = false;
                projectileStep = 0;
                phase = 0;
                // Each return to standing adds 5 energy, capped at 230.
                energy += 5;

                if (energy >= 230) {
                    energy = 230;
                }

                setNextState((byte) 4);
                setFacing((byte) 3);
                selectAnimation();
                break;

            case 1:
                if (paused) {
                    return;
                }

                prevState = 0;

                setNextState((byte) 15);
                setFacing((byte) 3);
                selectAnimation();
                break;

            case 3:
            case 5:
            case 10:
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

                setNextState((byte) 15);
                setFacing((byte) 1);
                selectAnimation();
                break;

            case 6: // 被攻击
                phase = 0;
                projectileStep = 0;

                headPart.finished = false;
                bodyPart.finished = false;
                footPart.finished = false;

                headPart.visible = true;
                bodyPart.visible = true;
                footPart.visible = true;

                castingSkill = false;
                skillStep = 0;

                setNextState((byte) 7);
                selectAnimation();
                break;
            case 7: // 死亡
                inBattle = true;
                battleStarted = true;

                // Dying marks every floating-number slot as done (12) so no numbers remain on
                // screen.
                for (int j = 0; j < frameOffsets.length; j++) {
                    frameOffsets[j][0] = 12;
                    frameOffsets[j][1] = -1;
                }

                setNextState((byte) 13);
                selectAnimation();

                // 焦点转移到第一个还活着的敌人
                for (int i = 0; i < BattleScreen.partners.length; i++) {
                    if (BattleScreen.partners[i].ammo > 0) {
                        BattleScreen.focusIndex = BattleScreen.partners[i].hitCount;
                        break;
                    }
                }

                active = false;
                break;
            case 9:
                setNextState((byte) 4);
                setFacing((byte) 3);
                selectAnimation();
                break;
            case 12:
                prevState = -1;

                if (getSkillId() != 13) {
                    setNextState((byte) 15);
                }

                setFacing((byte) 3);
                selectAnimation();
                break;
            case 13:
                setNextState((byte) 24);
                setFacing((byte) 3);
                selectAnimation();
                break;
        }
    }

    public final void loadFromData(short[] enemy) {
        sightRange = 8;

        hitCount = enemy[0];

        stateId = -1;

        // 统计可用的技能
        short k = 0;

        // Every positive entry from column 7 on is counted, but the copy takes the first k entries
        // from column 7. Zeros between skills shift which ids are copied.
        for (int i = 7; i < enemy.length; i++) {
            if (enemy[i] > 0) {
                k++;
            }
        }

        skillIds = new short[k];

        for (int i = 0; i < skillIds.length; i++) {
            skillIds[i] = enemy[i + 7];
        }

        // init
        halfWidth = 10;
        halfHeight = 5;
        hitRadius = 43;

        sprite = GameView.guaiwuAni;
        setStateIndices();

        flashing = true;

        // 敌人的位置
        setTile(enemy[1], enemy[2]);

        offsets[0][0] = pixelX;
        offsets[0][1] = pixelY;

        // offsets 1 and 2 are tile centres. Columns 4 and 6 hold tile x, columns 3 and 5 hold tile
        // y.
        offsets[1][0] = MapView.tileWidth * enemy[4] + (MapView.tileWidth >> 1);
        offsets[1][1] = MapView.tileHeight * enemy[3] + (MapView.tileHeight >> 1);

        offsets[2][0] = MapView.tileWidth * enemy[6] + (MapView.tileWidth >> 1);
        offsets[2][1] = MapView.tileHeight * enemy[5] + (MapView.tileHeight >> 1);

        subState = 2;
        setNextState((byte) 1);
        setFacing((byte) 3);
        selectAnimation();

    }

    public final void render(Graphics g) {
        if (!flashing) {
            return;
        }

        // 不在屏幕内，不需要绘制
        if (!MapView.rectsOverlap(pixelX - MapView.cameraX - halfWidth,
                pixelY - MapView.cameraY - hitRadius, halfWidth * 2, hitRadius + (halfHeight << 1), 0, 0, GameView.screenWidth, GameView.screenHeight)) {
            return;
        }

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
        int px = this.pixelX - MapView.cameraX;
        int py = this.pixelY - MapView.cameraY;

        attacking = false;
        blocking = false;
        if (facing == 1) {
            attacking = true;
        }

        g.drawImage(InventoryScreen.roleShadow, px, py, 3);

        Animation.drawFrame(g, sprite.images, sprite, currentFrame(), px, py, attacking, false);

        // 推进动画
        if (!GameView.inMenu) {
            frameSet = advanceFrame();
        }
    }

    public final void drawFrame(Graphics g, int frameSet2, int x, int y, boolean phase2, boolean f) {
        // The test uses > against images.length, so animFrame can equal that length here. It is
        // also reset against actionFrames' length after advancing.
        if (animFrame > sprite.images.length) {
            animFrame = 0;
        }

        Animation.drawFrame(g, sprite.images, sprite, sprite.actionFrames[frameSet2][animFrame],
                x, y, true, false);

        frameTick++;

        if (frameTick > sprite.frameDelays[frameSet2][animFrame]) {
            animFrame++;
            frameTick = 0;

            if (animFrame >= sprite.actionFrames[frameSet2].length) {
                animFrame = 0;
            }
        }
    }

    private int currentFrame() {
        return sprite.actionFrames[frame][frameStep];
    }

    private boolean advanceFrame() {
        frameTimer++;

        // A frame stays shown for durations + 1 ticks. The method returns true only when the loop
        // wraps to frame 0.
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
                    // When blocked, the sprite snaps 1 pixel inside the current tile's edge,
                    // shifted by the half size.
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

    public final void renderRole(Graphics g) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        boolean p = GameView.inMenu;
        boolean v = this.visible;

        if (this.active) {
            hitBoxes = null;
            weaponBoxes = null;
            attacking = false;
            blocking = false;

            if (facing == 3) {
                attacking = true;
            }

            if (this.state == 9) {
                this.effectTimer++;
            }

            // In battle, lives is used as the x coordinate and energy as the y coordinate.
            g.drawImage(InventoryScreen.roleShadow, this.lives - FireMap.getInstance().scrollX, this.energy, 3);
            Animation.drawFrame(g, sprite.images, sprite, currentFrame(), this.lives - FireMap.getInstance().scrollX, this.energy, this.attacking, false);

            // 推进动画
            if (!p && v) {
                this.frameSet = advanceFrame();
            }

            if (Animation.getBoxCount(sprite, frame, frameStep, 0) > 0) {
                // 身体的碰撞框
                hitBoxes = new int[4];
                hitBoxes = Pawn.computeFrameRect(sprite, frame, frameStep, 0, 0,
                        this.lives - FireMap.getInstance().scrollX, this.energy, attacking, p);
            }

            if (this.active && Animation.getBoxCount(sprite, frame, frameStep, 1) > 0) {
                // 武器的碰撞框
                weaponBoxes = new int[4];
                weaponBoxes = Pawn.computeFrameRect(sprite, frame, frameStep, 1, 0,
                        this.lives - FireMap.getInstance().scrollX, this.energy, attacking, p);
            }
        }

        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        Pawn ene = this;

        if (ene.hitWidth < 12) {
            ene.hitWidth++;

            if (ene.lastHit == 1) {
                InventoryScreen.drawOffsetImage(g, InventoryScreen.dividerImage, Math.abs(ene.timer),
                        ene.targetCol, (ene.targetRow - 50 - (ene.hitWidth << 2)), 10, 0x000a);
            }
        }

        // 伤害数字的飘动
        for (int i = 0; i < ene.frameOffsets.length; i++) {
            if (ene.frameOffsets[i][0] < 12) {
                ene.frameOffsets[i][0]++;
                // 偶数序号向右偏移，奇数序号向左偏移
                int offPixel = 0;
                // The floating offset is mirrored, with even slots drifting right and odd slots
                // drifting left along stepTable.
                if (i == 0 || i == 2 || i == 4 || i == 6 || i == 8) {
                    offPixel = ene.stepTable[ene.frameOffsets[i][0]][0];
                } else {
                    offPixel = -ene.stepTable[ene.frameOffsets[i][0]][0];
                }

                if (ene.lastHit == 0) {
                    InventoryScreen.drawOffsetImage(g, InventoryScreen.hitNum, ene.frameOffsets[i][1],
                            ene.targetCol + offPixel, (ene.targetRow - 50 - ene.stepTable[ene.frameOffsets[i][0]][1]), 10, 0x000a);
                }
            }
        }

        switch (state) {
            case 6:
                headPart.drawFrame(g, this.visible, this.lives - FireMap.getInstance().scrollX, this.energy - 20, true, false);
                footPart.drawFrame(g, this.visible, this.lives - FireMap.getInstance().scrollX, this.energy - 20, true, false);
                bodyPart.drawFrame(g, this.visible, this.lives - FireMap.getInstance().scrollX, this.energy - 20, true, false);
                break;

        }

        // 绘制血条
        if (this.ammo > 0) {
            int x = this.lives - FireMap.getInstance().scrollX - 16;
            int y = this.energy + 3;
            int maxHp = this.getMaxHp();

            if (active) {
                g.drawImage(InventoryScreen.byteIcon, x, y, 0);
                // Fill is the image width scaled by ammo / maxHp. Example: 40-pixel image, 30 of
                // 120 HP gives 10.
                int fillWidth = InventoryScreen.xlT.getWidth() * this.ammo / maxHp;
                MathUtil2.drawRegion(g, InventoryScreen.xlT, 0, 0, fillWidth, InventoryScreen.xlT.getHeight(), x, y, 0);
            }
        }
    }

    private short findFreeDistance(short dist, byte dir) {
        short current = dist;
        for (; current > 0; current--) {
            boolean free = true;
            for (int i = GameView.heroes.length - 1; i >= 0; i--) {
                if (GameView.heroes[i].ammo > 0) {
                    switch (dir) {
                        case 3:
                            if (GameView.heroes[i].lives <= lives && lives - current - GameView.heroes[i].lives < 30) {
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

        Fighter ene = this;

        BattleScreen b = BattleScreen.getInstance();

        if (b.getState() != 1 && b.getState() != 2) {
            boolean ifBreak = false;

            // 武器与角色身体的碰撞
            if (ene.active && ene.visible) {
                if (Animation.getBoxCount(ene.sprite, ene.frame, ene.frameStep, 1) != 0) {
                    int j = MathUtil2.randomInt(3);

                    for (int i = 0; i < GameView.heroes.length; i++) {
                        if (GameView.heroes[i].hitRectA != null
                                && ene.weaponBoxes != null
                                && MapView.rectsOverlap(ene.weaponBoxes[0],
                                ene.weaponBoxes[1], ene.weaponBoxes[2],
                                ene.weaponBoxes[3], GameView.heroes[i].hitRectA[0],
                                GameView.heroes[i].hitRectA[1],
                                GameView.heroes[i].hitRectA[2],
                                GameView.heroes[i].hitRectA[3])) {

                            if (GameView.heroes[i].state != 21
                                    || ene.hitCount == GameView.heroes[i].targetSlot) {
                                if (BattleScreen.skillPending) {
                                    ene.energy--;
                                }

                                if (GameView.heroes[i].state == 8) {
                                    ene.paused = true;
                                    ene.timer = -GameView.heroes[i].calcSkillDamage(GameView.heroes[i].stepCount, GameView.heroes[i].stateId, ene.hitCount) - j;
                                }

                                if (GameView.heroes[0].getNextState() == 21) {
                                    ene.paused = true;

                                    if ((BattleScreen.busy || BattleScreen.aoyiActive) && ene.hitCount == BattleScreen.focusIndex) {
                                        BattleScreen.addEnergy(BattleScreen.getSkillCooldown((short) 0), GameView.heroes[0].ammo);
                                    }

                                    ene.timer = -GameView.heroes[i].calcSkillDamage(GameView.heroes[i].stepCount, GameView.heroes[i].stateId, ene.hitCount) - j;
                                } else {
                                    if (GameView.heroes[i].state == 21) {
                                        if (BattleScreen.busy || BattleScreen.aoyiActive) {
                                            BattleScreen.addEnergy(BattleScreen.getSkillBonus((short) i), GameView.heroes[0].ammo);
                                        }

                                        ene.timer = -GameView.heroes[i].calcComboDamage(GameView.heroes[i].stepCount,
                                                GameView.heroes[i].stateId, ene.hitCount) - j;

                                    } else if (GameView.heroes[i].state != 8) {
                                        // 普通攻击：按攻击类型和连击段数计算基础伤害
                                        short atk = GameView.heroes[i].getDefense();
                                        int i2 = 0;

                                        switch (GameView.heroes[i].stateId) {
                                            case 0:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        i2 = (atk * 13) / 10;
                                                        break;
                                                    case 1:
                                                        i2 = (atk * 8) / 10;
                                                        break;
                                                    case 2:
                                                        i2 = (atk * 12) / 10;
                                                        break;
                                                    case 3:
                                                        i2 = atk;
                                                        break;
                                                    case 4:
                                                        i2 = (atk * 12) / 10;
                                                        break;
                                                    case 5:
                                                        i2 = atk;
                                                        break;
                                                    default:
                                                        i2 = atk;
                                                        break;
                                                }
                                                break;
                                            case 1:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        i2 = atk + 3;
                                                        break;
                                                    case 1:
                                                        i2 = atk + 4;
                                                        break;
                                                    case 2:
                                                        i2 = atk + 5;
                                                        break;
                                                    case 3:
                                                        i2 = atk + 2;
                                                        break;
                                                    case 4:
                                                        i2 = atk + 8;
                                                        break;
                                                    case 5:
                                                        i2 = atk + 10;
                                                        break;
                                                    default:
                                                        i2 = atk;
                                                        break;
                                                }
                                                break;
                                            case 2:
                                            case 4:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        i2 = atk + 1;
                                                        break;
                                                    case 1:
                                                        i2 = atk + 4;
                                                        break;
                                                    case 2:
                                                        i2 = atk + 6;
                                                        break;
                                                    default:
                                                        i2 = atk;
                                                        break;
                                                }
                                                break;
                                            case 3:
                                            case 5:
                                                switch (GameView.heroes[i].stepCount) {
                                                    case 0:
                                                        i2 = atk + 2;
                                                        break;
                                                    case 1:
                                                        i2 = atk + 5;
                                                        break;
                                                    case 2:
                                                        i2 = atk + 9;
                                                        break;
                                                    default:
                                                        i2 = atk;
                                                        break;
                                                }
                                                break;
                                            default:
                                                i2 = atk;
                                                break;
                                        }

                                        int g2 = i2;
                                        short def = BattleScreen.partners[ene.hitCount].getDefense();

                                        short mp = GameView.heroes[i].getEvasion();

                                        // 自动战斗时只有一半的伤害
                                        if (BattleScreen.tutorialPending) {
                                            // Auto battle replaces the combo-step value with half
                                            // of raw attack, so the step multipliers above are
                                            // dropped. Example: atk 101 gives 505 / 10 = 50.
                                            g2 = ((atk * 5) / 10);
                                        }

                                        short dmg;
                                        // 是否暴击
                                        int int1 = MathUtil2.randomInt(100);
                                        if (int1 < GameView.heroes[i].getAccuracy()) {
                                            BattleScreen.setCountdown((byte) 4);
                                            BattleScreen.partners[ene.hitCount].lastHit = 1;
                                            dmg = (short) ((g2 - def) * mp / 10);
                                        } else {
                                            BattleScreen.partners[ene.hitCount].lastHit = 0;
                                            dmg = (short) (g2 - def);
                                        }

                                        // When the hit does not beat defense, it falls back to atk
                                        // - def. If that is still zero or negative, or defense is
                                        // above 4000, the hit does exactly 1.
                                        if (dmg <= 0) {
                                            BattleScreen.partners[ene.hitCount].lastHit = 0;
                                            dmg = (short) (atk - def);

                                            if (dmg <= 0 || def > 4000) {
                                                dmg = 1;
                                            }
                                        }

                                        // damage is stored negative so that changeHp(damage)
                                        // subtracts it.
                                        ene.timer = -dmg;
                                    }
                                }

                                // pendingDamage only follows the largest single hit from heroes
                                // whose stateId is 0.
                                if (Math.abs(ene.timer) >= b.pendingDamage && GameView.heroes[i].stateId == 0) {
                                    b.pendingDamage = Math.abs(ene.timer);
                                }

                                ene.cycle = 0;

                                if (GameView.heroes[i].stateId == 0 || GameView.heroes[i].locked) {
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

                                ene.hitWidth = 0;
                                // frameOffsets is a ring of floating damage numbers, and animPhase
                                // is its write slot. It wraps after 9, so frameOffsets needs at
                                // least 10 rows.
                                ene.frameOffsets[ene.animPhase][0] = 0;
                                if (ene.lastHit == 0) {
                                    // Critical hits (lastHit 1) do not record their number here.
                                    // They are shown through hitWidth with dividerImage in
                                    // renderRole instead.
                                    ene.frameOffsets[ene.animPhase][1] = (short) Math.abs(ene.timer);
                                }
                                ene.animPhase++;
                                if (ene.animPhase > 9) {
                                    ene.animPhase = 0;
                                }
                                ene.changeHp(ene.timer);

                                ifBreak = true;
                                // Only the first hero whose body overlaps the weapon takes damage
                                // this frame.
                                break;
                            }
                        }
                    }
                }
            }

            if (ifBreak) {
                // State 6 (hurt) is entered after the loop, so setState runs once even though the
                // damage came from inside the loop.
                ene.setState((byte) 6);
            }

            ifBreak = false;

            // 武器与角色特效的碰撞
            if (ene.active && Animation.getBoxCount(ene.sprite, ene.frame, ene.frameStep, 1) != 0) {
                int j = MathUtil2.randomInt(3);

                heroLoop:
                for (int i = 0; i < GameView.heroes.length; i++) {
                    // The mode filter is tested for each effect frame, but it depends only on the
                    // hero, so heroes in other modes skip all their frames.
                    for (int p = 0; p < GameView.heroes[i].spriteParts.length; p++) {
                        if (GameView.heroes[i].mode != 2
                                && GameView.heroes[i].mode != 3
                                && GameView.heroes[i].mode != 5) {
                            continue;
                        }

                        if (GameView.heroes[i].spriteParts[p].visible
                                && GameView.heroes[i].spriteParts[p].hitBox != null
                                && ene.weaponBoxes != null
                                && MapView.rectsOverlap(ene.weaponBoxes[0],
                                ene.weaponBoxes[1], ene.weaponBoxes[2],
                                ene.weaponBoxes[3], GameView.heroes[i].spriteParts[p].hitBox[0],
                                GameView.heroes[i].spriteParts[p].hitBox[1],
                                GameView.heroes[i].spriteParts[p].hitBox[2],
                                GameView.heroes[i].spriteParts[p].hitBox[3])
                                && (ene.hitCount == GameView.heroes[i].targetSlot
                                || GameView.heroes[i].stateId == 0)) {

                            ene.paused = true;

                            if (GameView.heroes[i].state == 23) {
                                BattleScreen.addEnergy(BattleScreen.getSkillBonus((short) i), GameView.heroes[0].ammo);
                                // The random 0 to 2 is subtracted inside the negation here. In the
                                // body-hit path it is subtracted from the already negated value,
                                // so the two paths shift damage in opposite directions.
                                ene.timer = -(GameView.heroes[i].calcComboDamage(GameView.heroes[i].stepCount,
                                        GameView.heroes[i].stateId, ene.hitCount) - j);
                            } else {
                                System.out.println("MainCanvas.rPlayer[j].isRoleUseSkill====" + GameView.heroes[i].locked);
                                if (GameView.heroes[i].locked) {
                                    BattleScreen.addEnergy(BattleScreen.getSkillCooldown((short) i), GameView.heroes[0].ammo);
                                }
                                ene.timer = -(GameView.heroes[i].calcSkillDamage(GameView.heroes[i].stepCount,
                                        GameView.heroes[i].stateId, ene.hitCount) - j);
                            }

                            if (Math.abs(ene.timer) >= b.pendingDamage && GameView.heroes[i].stateId == 0) {
                                b.pendingDamage = Math.abs(ene.timer);
                            }

                            ene.cycle = 0;

                            // 增加连击数
                            if (GameView.heroes[i].stateId == 0 || GameView.heroes[i].locked) {
                                b.comboCount++;

                                if (b.comboCount >= b.bestCombo) {
                                    b.bestCombo = b.comboCount;
                                }
                                b.comboActive = true;
                            }

                            if (b.comboActive) {
                                if (b.comboCount < 10) {
                                    GameView.heroes[0].addProgress(2);
                                } else if (b.comboCount > 10 && b.comboCount < 20) {
                                    GameView.heroes[0].addProgress(4);
                                } else {
                                    GameView.heroes[0].addProgress(8);
                                }
                            }

                            ene.hitWidth = 0;
                            ene.frameOffsets[ene.animPhase][0] = 0;
                            ene.frameOffsets[ene.animPhase][1] = (short) Math.abs(ene.timer);
                            ene.animPhase++;
                            if (ene.animPhase > 9) {
                                ene.animPhase = 0;
                            }
                            ene.changeHp(ene.timer);
                            ifBreak = true;
                            // A labeled break stops both loops, so at most one effect hit lands
                            // per frame.
                            break heroLoop;
                        }
                    }
                }
            }

            if (ifBreak) {
                ene.setState((byte) 6);
            }

            if (GameView.hero.mode == 2) {
                ParticleEffect p = GameView.hero.spriteParts[0];

                ifBreak = false;

                if (ene.active
                        && Animation.getBoxCount(ene.sprite, ene.frame, ene.frameStep, 1) != 0
                        && GameView.hero.spriteParts[0].hitBox != null) {
                    int k = MathUtil2.randomInt(3);

                    // weaponBoxes is not null-checked here, unlike the loops above. It relies on
                    // renderRole having filled it whenever part 1 is present.
                    if (MapView.rectsOverlap(ene.weaponBoxes[0],
                            ene.weaponBoxes[1], ene.weaponBoxes[2],
                            ene.weaponBoxes[3], p.hitBox[0],
                            p.hitBox[1],
                            p.hitBox[2],
                            p.hitBox[3])) {

                        ene.paused = true;

                        if (ene.hitCount == BattleScreen.focusIndex
                                || ene.hitCount == GameView.hero.targetSlot) {
                            BattleScreen.addEnergy(BattleScreen.getSkillCooldown((short) 0), GameView.hero.ammo);
                        }
                        ene.timer = -(GameView.hero.calcSkillDamage(GameView.hero.stepCount,
                                GameView.hero.stateId, ene.hitCount) - k);

                        if (Math.abs(ene.timer) >= b.pendingDamage && GameView.hero.stateId == 0) {
                            b.pendingDamage = Math.abs(ene.timer);
                        }

                        ene.cycle = 0;

                        // 增加连击数
                        if (GameView.hero.stateId == 0 || GameView.hero.locked) {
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

                        ene.hitWidth = 0;
                        ene.frameOffsets[ene.animPhase][0] = 0;
                        ene.frameOffsets[ene.animPhase][1] = (short) Math.abs(ene.timer);
                        ene.animPhase++;
                        if (ene.animPhase > 9) {
                            ene.animPhase = 0;
                        }
                        ene.changeHp(ene.timer);
                        ifBreak = true;
                    }
                }

                if (ifBreak) {
                    ene.setState((byte) 6);
                }
            }

            if (b.getState() != 16
                    && b.getState() != 14
                    && b.getState() != 18
                    && b.getState() != 17
                    && !BattleScreen.waitingForSkill
                    && !BattleScreen.energyFull) {
                // The idle counter runs only while this enemy is not paused and hero 0 is not in
                // state 13. Being in state 1 or 3, or casting, freezes it.
                if (!ene.paused
                        && GameView.heroes[0].getNextState() != 13) {
                    if (ene.state != 1 && ene.state != 3 && !ene.castingSkill) {
                        ene.idleCounter++;
                    }

                    short v = DataTables.enemyData[Fighter.findIndex(ene.stateId)][13];
                    // enemyData column 13 is the number of idle ticks before acting.
                    if (ene.idleCounter >= v) {
                        ene.idleCounter = 0;

                        // Move mode is enemyData column 17. At 0, only the focused enemy advances
                        // (state 1). Above 0, column 18 is the percent chance of state 9 (skill)
                        // instead of 1. Below 0, the enemy goes to state 10.
                        if (ene.hitCount == BattleScreen.focusIndex
                                && ene.getMoveMode() == 0) {
                            ene.setState((byte) 1);
                        }

                        if (ene.getMoveMode() > 0) {
                            int k = MathUtil2.randomInt(100);
                            if (k < DataTables.enemyData[Fighter.findIndex(ene.stateId)][18]) {
                                ene.setState((byte) 9);
                            } else {
                                ene.setState((byte) 1);
                            }
                        } else if (ene.getMoveMode() < 0) {
                            ene.setState((byte) 10);
                        }
                    }
                }
            }

            switch (ene.state) {
                case 0:
                    if (ene.ammo <= 0) {
                        ene.syncPosition();
                        ene.setState((byte) 7);
                    }

                    if (ene.stunTimer > 0) {
                        ene.stunTimer--;
                    }
                    if (ene.stunTimer < 1) {
                        ene.stunTimer = 0;
                        ene.stunned = false;
                    }
                    break;

                case 1:
                    if (ene.hasEnemyInRange()) {
                        ene.setState((byte) 3);
                    }
                    break;

                case 3:
                    if (ene.ammo <= 0) {
                        ene.syncPosition();
                        ene.setState((byte) 7);
                        break;
                    }

                    // The attack-start x is saved so that state 8 can cap forward travel at 72
                    // pixels from it.
                    ene.anchorX = ene.lives;

                    if (ene.isFinished()) {
                        // Column 17 above 0 uses a multi-hit chain, stepped once per finished
                        // animation, until skillStep reaches the limit in column 16. Otherwise
                        // skillStep only counts plain repeats.
                        if (DataTables.enemyData[Fighter.findIndex(ene.stateId)][17] > 0) {
                            if (ene.skillStep < ene.getSkillLimit()) {
                                ene.stepCount++;
                                switch (ene.stateId) {
                                    case 0x3c:
                                    case 0x3d:
                                        ene.setFrame((short) ene.idleFrame);
                                        ene.skillStep++;
                                        break;
                                    case 0x3e:
                                        ene.setFrame((short) ++ene.idleFrame);
                                        // For ids 0x3e and 0x3f, idleFrame goes up to 9, then
                                        // returns to 8. Each wrap counts one skill step.
                                        if (ene.idleFrame > 9) {
                                            ene.idleFrame = 8;
                                            ene.skillStep++;
                                            ene.stepCount = 0;
                                        }

                                        break;
                                    case 0x3f:
                                        ene.setFrame((short) ++ene.idleFrame);
                                        if (ene.idleFrame > 9) {
                                            ene.idleFrame = 8;
                                            ene.skillStep++;
                                            ene.stepCount = 0;
                                        }
                                        break;
                                }
                            } else {
                                ene.resumeAfterAction(ene.getActionType());
                            }
                        } else {
                            ene.skillStep++;

                            if (ene.skillStep > ene.getSkillLimit() - 1) {
                                ene.resumeAfterAction(ene.getActionType());
                            }
                        }
                    }
                    break;

                case 4:
                    // 回到初始位置后站立
                    if (ene.lives >= ene.limitX) {
                        ene.lives = ene.limitX;
                        ene.setState((byte) 0);
                    }
                    break;

                case 5:
                    if (!BattleScreen.skillPending && ene.isFinished()) {
                        ene.setState((byte) 4);
                    }
                    break;

                case 6: // 被攻击
                    if (ene.headPart.isFinished()) {
                        ene.headPart.visible = false;
                    }

                    if (ene.bodyPart.isFinished()) {
                        ene.bodyPart.visible = false;
                    }

                    if (ene.footPart.isFinished()) {
                        ene.footPart.visible = false;
                    }

                    // The hurt pose is held for at least 6 ticks before a follow-up state is
                    // chosen. Death is checked even if the animation is not finished.
                    if (ene.cycle++ > 5) {
                        if (ene.isFinished()) {
                            if (!BattleScreen.skillPending && !ene.paused
                                    && !BattleScreen.pendingTurn) {
                                if (ene.ammo > 0) {
                                    ene.cycle = 0;

                                    // If the enemy was retreating (state 4) when hit, it has a 50%
                                    // chance of state 5 and otherwise keeps retreating.
                                    if (ene.lastState == 4) {
                                        if (MathUtil2.randomInt(100) < 50) {
                                            ene.setState((byte) 5);
                                        } else {
                                            ene.setState((byte) 4);
                                        }
                                    } else if (ene.getActionType() == 1) {
                                        ene.setState((byte) 0);
                                    } else if (ene.lives != ene.limitX) {
                                        ene.setState((byte) 4);
                                    } else {
                                        ene.setState((byte) 0);
                                    }
                                } else {
                                    ene.syncPosition();
                                    ene.setState((byte) 7);
                                }
                            }
                        } else if (ene.ammo <= 0) {
                            ene.cycle = 0;
                            ene.syncPosition();
                            ene.setState((byte) 7);
                        }
                    }
                    break;

                case 8:
                    // 最多前进 72 像素，也不超过初始位置
                    if (ene.lives >= ene.anchorX + 72) {
                        ene.lives = ene.anchorX + 72;
                        ene.setState((byte) 0);
                    } else if (ene.lives >= ene.limitX) {
                        ene.lives = ene.limitX;
                        ene.setState((byte) 0);
                    }
                    break;

                case 9:
                    if (ene.getSkillId() == 13) {
                        switch (ene.phase) {
                            case 0:
                                ene.setNextState((byte) 6);
                                ene.selectAnimation();
                                ene.phase = 1;
                                break;

                            case 1:
                                if (ene.isFinished()) {
                                    ene.setNextState((byte) 23);
                                    ene.selectAnimation();
                                }
                                // Skill 13 first plays pose 6 and then pose 23. It casts only once
                                // cooldown allows it and effectTimer, counted up in renderRole
                                // during state 9, is past 8.
                                if (ene.checkCooldown(ene.getSkillCooldown()) && ene.effectTimer > 8) {
                                    ene.effectTimer = 0;
                                    ene.castingSkill = true;
                                    ene.phase = 0;
                                    ene.setState((byte) 12);
                                }
                                break;
                        }
                        break;
                    }

                    if (ene.checkCooldown(ene.getSkillCooldown()) && ene.effectTimer > 8) {
                        ene.effectTimer = 0;
                        ene.castingSkill = true;
                        ene.setState((byte) 12);
                    }
                    break;

                case 10:
                    if (ene.isFinished()) {
                        ene.setState((byte) 0);
                    }
                    break;

                case 11:
                    if (ene.isFinished()) {
                        ene.advanceCombo(ene.stateId);
                    }
                    break;

                case 12:
                    switch (ene.getSkillId()) {
                        case 0xd:
                            if (ene.isFinished()) {
                                ene.setNextState((byte) 24);
                                ene.selectAnimation();
                                ene.animState = 4;
                                ene.setState((byte) 13);
                            }
                            break;
                        case 0xf:
                        case 0x10:
                            if (ene.hasEnemyInRange()) {
                                ene.setNextState((byte) 6);
                                ene.selectAnimation();
                                ene.animState = 4;
                                ene.setState((byte) 11);
                            }
                            break;
                    }
                    break;

                case 13:
                    if (ene.isFinished()) {
                        switch (ene.getSkillId()) {
                            case 0xd:
                                ene.spriteParts[0].visible = true;
                                short k = DataTables.enemyData[Fighter.findIndex(ene.stateId)][10];
                                // enemyData column 10 above 1 picks a random living hero.
                                // Otherwise it picks the living hero with the smallest x, which
                                // can be -1 when none are alive.
                                ene.targetIndex = (byte) (k > 1 ? pickRandomTarget() : findNearestEnemy());
                                ene.spriteParts[0].frameIndex = ene.lives;
                                ene.spriteParts[0].timeLimit = ene.energy;
                                ene.setPendingAction((byte) 2);
                                break;

                        }
                        ene.phase = 0;
                        ene.setState((byte) 0);
                    }
                    break;
            }
        }

        switch (ene.pendingAction) {
            case 2: // 特效飞向目标
                switch (ene.projectileStep) {
                    case 0:
                        // The projectile moves 30 pixels left per tick and hides once it reaches
                        // the target hero's x.
                        ene.spriteParts[0].frameIndex -= 30;
                        if (ene.spriteParts[0].frameIndex <= GameView.heroes[ene.targetIndex].lives) {
                            ene.spriteParts[0].visible = false;
                            ene.projectileStep = 1;
                        }
                        break;
                    case 1:
                        ene.projectileStep = 0;
                        ene.setPendingAction((byte) 0);
                        break;
                }

                break;
        }

        switch (ene.getNextState()) {
            case 4:
            case 5:
                return;

            case 7:
                ene.targetCol = (short) (ene.lives - FireMap.getInstance().scrollX);
                ene.targetRow = (short) ene.energy;
                break;

            case 15: // 移动
                ene.attackRange = (byte) DataTables.enemyData[Fighter.findIndex(ene.stateId)][12];
                switch (ene.facing) {
                    case 1:
                        // 不超过初始位置
                        ene.lives +=
                                ((ene.attackRange <= ene.limitX - ene.lives)
                                        ? ene.attackRange : (ene.limitX - ene.lives));
                        break;

                    case 3:
                        // Moving left shortens the step until no living hero on the left is within 30
                        // pixels.
                        // x never goes below 0.
                        short walkStep = (short) -ene.attackRange;
                        short[] steps = {0, 0};
                        if (GameView.heroes.length > 0) {
                            if (walkStep > 0) {
                                steps[0] = ene.findFreeDistance(walkStep, (byte) 1);
                            } else if (walkStep < 0) {
                                steps[0] = (short) -ene.findFreeDistance((short) -walkStep, (byte) 3);
                            }
                        } else {
                            steps[0] = walkStep;
                            steps[1] = 0;
                        }
                        ene.lives += steps[0];
                        if (ene.lives < 0) {
                            ene.lives = 0;
                        }
                        ene.energy += steps[1];
                        return;
                }
                return;
        }
    }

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
                // Action types 3 and 4 depend on HP. Above half of max HP (ammo > max >> 1), type
                // 3 stands and type 4 advances. Otherwise both retreat.
                if (ammo > (getMaxHp() >> 1)) {
                    prevState = -1;
                    setState((byte) 0);
                } else {
                    setState((byte) 4);
                }
                break;

            case 4:
                if (ammo > getMaxHp() >> 1) {
                    setState((byte) 8);
                } else {
                    setState((byte) 4);
                }
                break;
        }

        // skillStep is reset after any action so the next attack round counts from zero.
        skillStep = 0;
    }

    private boolean hasEnemyInRange() {
        boolean found = false;

        for (int i = 0; i < GameView.heroes.length; i++) {
            if (GameView.heroes[i].ammo <= 0) {
                continue;
            }

            // If every hero is at or to the right of this enemy's x, it retreats (state 4) and
            // reports no hero in reach. A hero counts as in reach when this x - 10 - hero x is at
            // most 28.
            if (GameView.heroes[i].lives <= this.lives) {
                boolean close = true;
                for (int j = 0; j < GameView.heroes.length; j++) {
                    if (GameView.heroes[j].lives < this.lives) {
                        close = false;

                        break;
                    }
                }

                if (close) {
                    setState((byte) 4);
                    break;
                }

                if (this.lives - 10 - GameView.heroes[i].lives <= this.meleeReach) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public final short getAttack() {
        short i2 = 0;
        // Base attack is enemyData column 3 times targetId plus column 4, then a flat bonus: +100
        // below id 60, +150 from 60 up. Example: column 3 = 4, targetId = 5, column 4 = 10 gives
        // 30, so 130 or 180. The sum is cast to short, so values past 32767 wrap.
        short v0 = (short) (DataTables.enemyData[Fighter.findIndex(this.stateId)][3] * this.targetId + DataTables.enemyData[Fighter.findIndex(this.stateId)][4]);

        if (this.stateId < 60) {
            i2 = (short) (v0 + 100);
        } else {
            i2 = (short) (v0 + 150);
        }

        return i2;
    }

    public final short getDefense() {
        short v0 = 0;
        // Defense is enemyData column 5 times targetId plus column 6, then +20 below id 53, +50
        // for 53 to 59, and +100 from 60 up. Example: 2 * 5 + 8 = 18 gives 38, 68 or 118.
        v0 = (short) (DataTables.enemyData[Fighter.findIndex(this.stateId)][5] * this.targetId + DataTables.enemyData[Fighter.findIndex(this.stateId)][6]);

        if (this.stateId < 53) {
            return (short) (v0 + 20);
        } else if (this.stateId < 60) {
            return (short) (v0 + 50);
        } else {
            return (short) (v0 + 100);
        }
    }

    private byte getActionType() {
        byte actionType = 0;

        actionType = (byte) DataTables.enemyData[Fighter.findIndex(this.stateId)][11];

        return actionType;
    }

    private void changeHp(int ccc) {
        ammo += ccc;
        if (ammo < 0) {
            ammo = 0;
        }
        if (ammo >= getMaxHp()) {
            ammo = getMaxHp();
        }
    }

    public final int getMaxHp() {
        // Max HP is enemyData column 1 times targetId plus column 2. changeHp clamps ammo to this,
        // and the HP bar divides by it, so it must stay above zero.
        int enemyHp = (DataTables.enemyData[Fighter.findIndex(this.stateId)][1] * this.targetId + DataTables.enemyData[Fighter.findIndex(this.stateId)][2]);

        return enemyHp;
    }

    /**
     * @return 活着的角色中 x 最小的序号，没有则为 -1
     */
    private static short findNearestEnemy() {
        int nearest = -1;
        short heroIndex = -1;
        for (short i = 0; i < GameView.heroes.length; i++) {
            int roleX = GameView.heroes[i].lives;

            if (GameView.heroes[i].ammo <= 0) {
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

        index = MathUtil2.randomInt(GameView.heroes.length);

        // 随机到死亡的角色时，往前找一个活着的
        while (GameView.heroes[index].ammo <= 0) {
            index--;
            if (index < 0) {
                index = GameView.heroes.length - 1;
            }
        }

        return (short) index;
    }

    public final short calcDamage(short stepCount, short stateId, int playerIndex) {

        short i1 = 0;
        if (getSkillId() != -1) {
            i1 = DataTables.skillData[Fighter.findDataIndex(getSkillId())][1];
        }

        // Skill damage is attack times the skill's percent (skillData column 1) over 100, minus
        // the target hero's getAttack, plus a random 0 to 3. Example: attack 130 at 150% gives
        // 195; against 150 that is 45 to 48.
        int magicPower = getAttack() * i1 / 100;
        short def = GameView.heroes[playerIndex].getAttack();
        GameView.heroes[playerIndex].damageMode = 0;

        int n = MathUtil2.randomInt(4);
        short hitRate = (short) (magicPower - def + n);

        // 至少造成 1 点伤害
        if (hitRate <= 0)
        {
            hitRate = 1;
        }

        return hitRate;
    }

    public final void drawHpBar(Graphics g, int x, int y, int width, int height,
                                int hp, int maxHp) {
        g.setColor(3755340);
        g.fillRect(x, y, 52, 6);

        g.setColor(0);
        g.drawRect(x, y, 51, 6);

        int curBlood = hp;
        int step = 49;
        // Fill width is hp * 49 / maxHp. Example: 30 of 120 HP gives 12 pixels. A maxHp of 0 would
        // throw.
        int currWidth = curBlood * step / maxHp;

        if (active) {
            int hp_line_1 = 873217;
            int hp_line_2 = 1882372;

            g.setColor(873217);
            g.drawLine(x + 1, y + 1, (x + 1) + currWidth, y + 1);

            g.setColor(hp_line_2);
            g.drawLine(x + 1, y + 2, (x + 1) + currWidth, y + 2);

            g.setColor(1703692);
            g.drawLine(x + 1, y + 3, (x + 1) + currWidth, y + 3);

            g.setColor(hp_line_2);
            g.drawLine(x + 1, y + 4, (x + 1) + currWidth, y + 4);

            g.setColor(hp_line_1);
            g.drawLine(x + 1, y + 5, (x + 1) + currWidth, y + 5);
        }

        BattleScreen.drawStatBadge(g, (x - 2) + 26, y - 10, this.ammo, this.getMaxHp());
    }

    private short getSkillLimit() {
        return DataTables.enemyData[Fighter.findIndex(this.stateId)][16];
    }

    private short getSkillId() {
        short skillId = 0;

        skillId = DataTables.enemyData[Fighter.findIndex(this.stateId)][19];

        return skillId;
    }

    private short getSkillCooldown() {
        short actionType = 0;

        if (getSkillId() > 0) {
            actionType = DataTables.skillData[Fighter.findDataIndex(getSkillId())][5];
        }

        return actionType;
    }

    private boolean checkCooldown(short actionType) {
        // A negative cooldown always allows the action and sets prevState to 1. Otherwise the
        // action fires once every (cooldown + 1) checks.
        if (actionType < 0) {
            prevState = 1;
            return true;
        } else {
            if ((frameCounter++) >= actionType) {
                frameCounter = 0;
                return true;
            } else {
                return false;
            }


        }

    }

    private static short findDataIndex(short skillId) {
        // Unlike findIndex, this returns -1 when no row matches. Callers that index skillData with
        // it will then go out of bounds.
        short index = -1;

        for (short i = 0; i < DataTables.skillData.length; i++) {
            if (DataTables.skillData[i][0] == skillId) {
                index = i;
            }
        }

        return index;
    }

    private void advanceCombo(short skillId) {
        stepCount++;

        setFrame((short) ++attackFrame);

        switch (skillId) {

            case 0x3c:
            case 0x3d:
                // The combo for ids 0x3c and 0x3d ends after frame 5, and for 0x3e after frame 13.
                // Other ids never leave state 11 here. Ending unpauses all heroes and retreats.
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

    private void setPendingAction(byte actionType) {
        pendingAction = actionType;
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
        position.frameIndex = lives;
        position.timeLimit = energy;
    }

}
