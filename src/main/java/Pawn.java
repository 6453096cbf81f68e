/*
 * Keeps one actor's tile and pixel position, facing, animation frame choice, path walking and a
 * timed bubble effect. setStateIndices fills the per-kind frame index fields. selectAnimation
 * later maps nextState and facing onto one of them through setFrame, so kind must be set and
 * setStateIndices called first, or the chosen frame is -1. followPath moves pixelX and pixelY
 * toward the tiles of a path from findPath, splitting each step into axis moves in tryMove, and
 * then refreshes tileX and tileY. draw plays the bubble from GameView.qipaoAni while effectTimer
 * is positive and counts it down once per finished cycle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Pawn {
    public short hitWidth = 12;
    public short hitHeight = 12;
    public int hpChange = 0;
    public short targetCol = -1;

    public short targetRow = -1;
    public byte animState = 0;
    public short frameCounter = 0;
    public short frameDelay = 0;
    public boolean paused = false;

    public boolean dead = false;
    public short[][] frameOffsets = new short[10][2];
    public byte animPhase = 0;
    public boolean visible = true;
    public ParticleEffect[] spriteParts = new ParticleEffect[4];
    public int[][] stepTable = {{1, 2}, {3, 10}, {5, 20}, {7, 30}, {9, 30}, {11, 28}, {12, 25}, {14, 20}, {16, 12}, {16, 4}, {16, 2}, {16, 1}, {16, 0}};
    /**
     * Half extents of the hitbox around pixelX and pixelY, used by tryMove and by the final-target
     * test in followPath; at the default 0 all three probe points of tryMove land on one point.
     */
    public byte halfWidth = 0;
    public byte halfHeight = 0;
    public byte hitRadius = 0;
    /**
     * Tile column and row; setTile and updateTileFromPixel keep them in step with pixelX and
     * pixelY, and tryMove snaps against the tile they name.
     */
    public int tileX = 0;
    public int tileY = 0;
    /**
     * Pixel centre of the actor in map coordinates; draw subtracts MapView.cameraX and
     * MapView.cameraY from it to get screen coordinates.
     */
    public int pixelX = 0;
    public int pixelY = 0;
    public int health = 0;
    public int battleX = 0;
    public int battleY = 230;
    public int hp = 0;
    public short energy = 0;
    public short maxEnergy = 100;
    public boolean flashing = false;
    public boolean active = true;
    public short kind = 0;
    public short index = 0;
    /**
     * Frame index last chosen through setFrame; frameStep and frameTimer restart at 0 on every
     * setFrame call, even when the index is unchanged.
     */
    public short frame = 0;
    public short frameStep = 0;
    /**
     * Frame cursor within the bubble action played by drawFrame; it is shared by all effect types,
     * so drawFrame wraps it when a shorter action follows a longer one.
     */
    public short animFrame = 0;
    public short repeatCount = 0;
    /**
     * Set when the effect animation completes a cycle.
     */
    private boolean animFinished = false;
    public short frameTimer = 0;
    /**
     * Counts draws of the current bubble frame; drawFrame moves to the next frame once this
     * exceeds that frame's delay.
     */
    public short frameTick = 0;
    public short pendingFrame = 0;
    /**
     * Cleared by every setFrame call and read back by isFinished.
     */
    public boolean frameSet = false;
    public boolean attacking = false;
    public boolean blocking = false;
    /**
     * Chooses the bubble action that draw shows, from 1 to 7; any other value draws nothing.
     */
    public byte effectType = 0;
    /**
     * Remaining bubble cycles; draw shows the bubble only while this is above 0 and takes one off
     * after each completed cycle.
     */
    public byte effectTimer = 0;
    public int[][] waypoints = null;
    public short targetStep = 0;
    public short lastStep = 0;
    public short level = -1;
    /**
     * Caps the pixels followPath moves per call; the straight-line distance to the waypoint is cut
     * down to this value.
     */
    public byte sightRange = 8;
    public byte attackRange = 8;
    public byte attackType = 0;
    public byte idleTicks = 0;
    public byte pathTicks = 0;
    /**
     * Read by selectAnimation in state 1 for kinds other than 0: value 1 picks the first set of
     * start frames, any other value picks the second set.
     */
    public byte subState = 0;
    /**
     * Counts frames shown by the kind-0 idle cycle in selectAnimation state 5 and is zeroed when
     * that cycle wraps.
     */
    public short stepCount = 0;
    public int cycle = 0;
    public short lastHit = 0;
    public byte prevState = -1;
    /**
     * Set to 10 by selectAnimation when the kind-0 idle cycle passes frame 26.
     */
    public byte idleTimer = 0;
    public ParticleEffect headPart = new ParticleEffect();
    public ParticleEffect bodyPart = new ParticleEffect();
    public ParticleEffect footPart = new ParticleEffect();
    /**
     * State code that selectAnimation branches on; setting it alone changes no frame until
     * selectAnimation runs.
     */
    public byte nextState = 0;

    /**
     * Facing direction
     * 0=up, 1=right, 2=down, 3=left
     */
    public byte facing = 0;
    /**
     * Frame index fields start at -1 and setStateIndices fills the ones a kind uses. For kind 0,
     * idleFrame also serves as the cursor of the state-5 idle cycle, so its value moves between 21
     * and 26 rather than staying fixed.
     */
    public byte idleFrame = -1;
    private byte deathFrame = -1;
    public byte walkFrame = -1;
    public byte attackFrame = -1;
    public byte hurtFrame = -1;
    public byte castFrame = -1;
    private byte jumpFrame = -1;
    private byte landFrame = -1;
    public byte stopFrame = -1;
    private byte guardFrame = -1;
    private byte specialFrame = -1;
    private byte standStart = -1;
    private byte pushFrame = -1;
    private byte walkStart = -1;
    private byte runStart = -1;
    private byte turnStart = -1;
    private byte climbStart = -1;
    private byte fallStart = -1;
    private byte swimFrame = -1;
    private byte diveFrame = -1;
    private byte riseFrame = -1;
    private byte castStart = -1;
    private byte sleepFrame = -1;
    private byte wakeFrame = -1;
    private byte reviveFrame = -1;
    private byte victoryFrame = -1;
    public ParticleEffect weapon;
    /**
     * Current position in path
     */
    public short pathIndex = 0;

    /**
     * Fills the frame index fields for this kind. Fields a case does not assign keep their
     * earlier value, which is -1 if no case ever set them. Calling this again after changing
     * kind can therefore leave values from the previous state. A kind with no case changes
     * nothing.
     */
    public final void setStateIndices() {
        // Kinds that share a case share one frame layout, and kinds 9 and 15, as well as 34 and
        // 35, get the same values through separate cases. standStart, walkStart, runStart,
        // turnStart, climbStart and fallStart serve selectAnimation states 0 and 1 by facing; the
        // other fields are single frames for other states.
        switch (this.kind) {
            case -1:
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 0;
                this.climbStart = 1;
                this.fallStart = 2;
                break;
            case 1:
                this.idleFrame = 8;
                this.walkFrame = 6;
                this.attackFrame = 14;
                this.jumpFrame = 20;
                this.landFrame = 22;
                this.stopFrame = 23;
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                this.swimFrame = 6;
                this.diveFrame = 7;
                this.riseFrame = 8;
                this.castStart = 7;
                this.castFrame = 25;
                break;
			case 3:
            case 5:
            case 63:
                this.idleFrame = 8;
                this.walkFrame = 6;
                this.attackFrame = 11;
                this.jumpFrame = 17;
                this.landFrame = 19;
                this.stopFrame = 20;
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                this.swimFrame = 6;
                this.diveFrame = 7;
                this.riseFrame = 8;
                this.castStart = 7;
                this.castFrame = 14;
                this.sleepFrame = 18;
                break;
			case 4:
            case 2:
                this.idleFrame = 8;
                this.walkFrame = 6;
                this.attackFrame = 11;
                this.hurtFrame = 14;
                this.jumpFrame = 15;
                this.landFrame = 17;
                this.stopFrame = 18;
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                this.swimFrame = 6;
                this.diveFrame = 7;
                this.castStart = 7;
                this.castFrame = 20;
                break;
            case 0:
			case 6:
            case 7:
            case 8:
            case 19:
            case 20:
            case 29:
                this.idleFrame = 21;
                this.deathFrame = 49;
                this.walkFrame = 12;
                this.attackFrame = 27;
                this.hurtFrame = 30;
                this.castFrame = 33;
                this.jumpFrame = 39;
                this.landFrame = 41;
                this.guardFrame = 43;
                this.stopFrame = 43;
                this.standStart = 3;
                this.walkStart = 4;
                this.runStart = 5;
                this.turnStart = 6;
                this.climbStart = 7;
                this.fallStart = 8;
                this.swimFrame = 9;
                this.diveFrame = 10;
                this.riseFrame = 11;
                this.castStart = 14;
                // The flag is read only when this method runs, so changing
                // BattleScreen.tutorialPending afterwards leaves castStart as it is until the next
                // call. selectAnimation also forces frame 48 for kind 0 on its own when the flag
                // is set.
                if (BattleScreen.tutorialPending) {
                    this.castStart = 48;
                }
                this.sleepFrame = 42;
                this.reviveFrame = 44;
                this.wakeFrame = 45;
                this.victoryFrame = 46;
                break;
			case 9:
                this.standStart = 0;
                this.walkStart = 2;
                this.runStart = 4;
                this.turnStart = 1;
                this.climbStart = 3;
                this.fallStart = 5;
                break;
			case 10:
                this.standStart = 6;
                this.runStart = 6;
                this.walkStart = 6;
                this.specialFrame = 7;
                this.guardFrame = 5;
                this.landFrame = 5;
                break;
            // All three state-0 fields are 18, so in state 0 every facing shows frame 18.
            case 12:
                this.walkStart = 18;
                this.runStart = 18;
                this.standStart = 18;
                break;
			case 13:
            case 50:
            case 51:
                this.standStart = 0;
                this.walkStart = 0;
                this.runStart = 0;
                this.turnStart = 1;
                this.climbStart = 1;
                this.fallStart = 1;
                this.walkFrame = 0;
                this.castStart = 1;
                this.idleFrame = 2;
                this.jumpFrame = 3;
                this.landFrame = 0;
                break;
			case 14:
            case 59:
            case 64:
            case 65:
            case 66:
                this.idleFrame = 6;
                this.walkFrame = 1;
                this.attackFrame = 6;
                this.jumpFrame = 7;
                this.landFrame = 2;
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                this.castStart = 4;
                break;
			case 15:
                this.standStart = 0;
                this.walkStart = 2;
                this.runStart = 4;
                this.turnStart = 1;
                this.climbStart = 3;
                this.fallStart = 5;
                break;
			case 16:
                this.standStart = 0;
                this.walkStart = 4;
                this.runStart = 2;
                this.turnStart = 1;
                this.climbStart = 5;
                this.fallStart = 3;
                break;
			case 17:
            case 60:
            case 61:
                this.idleFrame = 4;
                this.walkFrame = 2;
                this.attackFrame = 5;
                this.jumpFrame = 6;
                this.landFrame = 7;
                this.standStart = 0;
                this.runStart = 0;
                this.walkStart = 0;
                this.climbStart = 1;
                this.fallStart = 1;
                this.turnStart = 1;
                this.castStart = 3;
                break;
            case 18:
            case 62:
                this.idleFrame = 8;
                this.walkFrame = 6;
                this.attackFrame = 11;
                this.jumpFrame = 14;
                this.landFrame = 15;
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                this.castStart = 7;
                break;
			case 21:
                this.standStart = 0;
                this.walkStart = 0;
                this.runStart = 0;
                break;
			// Only walkStart is set, so in state 0 only facings 1 and 3 get frame 17; facings 0
			// and 2 read runStart and standStart, still -1 unless an earlier call set them.
			case 22:
                this.walkStart = 17;
                break;
			case 23:
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.fallStart = 4;
                break;
			case 24:
                this.standStart = 5;
                this.walkStart = 6;
                this.runStart = 7;
                this.climbStart = 8;
                this.fallStart = 8;
                this.turnStart = 8;
                break;
			case 25:
                this.standStart = 17;
                this.walkStart = 17;
                break;
			case 27:
			case 101:
                this.standStart = 9;
                this.runStart = 10;
                this.walkStart = 10;
                this.climbStart = 11;
                this.turnStart = 11;
                this.fallStart = 11;
                break;
			case 28:
			case 102:
                this.runStart = 12;
                this.standStart = 12;
                this.walkStart = 13;
                this.climbStart = 14;
                this.fallStart = 14;
                this.turnStart = 14;
                break;
			case 30:
                this.standStart = 0;
                this.walkStart = 3;
                this.specialFrame = 1;
                this.guardFrame = 2;
                this.landFrame = 2;
                this.pushFrame = 4;
                break;
			case 31:
                this.standStart = 15;
                this.walkStart = 16;
                break;
			case 32:
                this.walkStart = 2;
                this.runStart = 2;
                this.standStart = 2;
                break;
			case 33:
                this.walkStart = 3;
                this.runStart = 3;
                this.standStart = 3;
                break;
			case 34:
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                break;
			case 35:
                this.standStart = 0;
                this.walkStart = 1;
                this.runStart = 2;
                this.turnStart = 3;
                this.climbStart = 4;
                this.fallStart = 5;
                break;
			// These kinds set no start fields, so states 0 and 1 use whatever those fields already
			// hold.
			case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                this.walkFrame = 0;
                this.castStart = 1;
                this.idleFrame = 2;
                this.jumpFrame = 3;
                this.landFrame = 0;
                break;
            // Same values as kinds 13, 50 and 51 except that runStart is 7, so wherever runStart
            // is used, for facing 0, these kinds show frame 7 instead of 0.
            case 11:
            case 58:
                this.walkFrame = 0;
                this.jumpFrame = 3;
                this.landFrame = 0;
                this.standStart = 0;
                this.walkStart = 0;
                this.runStart = 7;
                this.turnStart = 1;
                this.climbStart = 1;
                this.castStart = 1;
                this.fallStart = 1;
                this.idleFrame = 2;
                break;
            case 100:
                this.standStart = 3;
                this.walkStart = 1;
                this.runStart = 5;
                this.turnStart = 2;
                this.climbStart = 0;
                this.fallStart = 4;
                break;
        }
    }

    public void render(Graphics g) {
    }

    /**
     * Sets the facing from a movement delta:
     * 0=up,1=right,2=down,3=left
     */
    public final void setFacingFromDelta(final int dx, final int dy) {
        // A zero delta keeps the previous facing, so an actor that does not move does not turn.
        if (dx == 0 && dy == 0) {
            return;
        }
        // The larger component wins. For dx=2 and dy=-5 the vertical part is larger and negative,
        // which gives facing 0.
        if (Math.abs(dx) < Math.abs(dy)) {
            if (dy > 0) {
                facing = 2;
            } else {
                facing = 0;
            }
        } else if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                facing = 1;
            } else {
                facing = 3;
            }
        } else {
            // On an exact diagonal the facing only flips between 1 and 3 when dx points the other
            // way; for example, dx=-3 and dy=3 while facing 1 gives 3. Facing 0 or 2 stays as it
            // is.
            switch (facing) {
                case 1:
                    if (dx < 0) {
                        facing = 3;
                    }
                    break;
                case 3:
                    if (dx > 0) {
                        facing = 1;
                    }
                    break;
            }
        }
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    public final byte getFacing() {
        return this.facing;
    }

    public void setNextState(byte nextState) {
        this.nextState = nextState;
    }

    public final byte getNextState() {
        return nextState;
    }

    /**
     * True only for facing 1 and 2; facing 0, facing 3 and any other value give false.
     */
    public final boolean isLateralFacing() {
        switch (facing) {
            case 1:
            case 2:
                return true;
            case 0:
            case 3:
            default:
                return false;
        }
    }

    /**
     * Places the pawn on a tile, row first as the map records store it, and centres its pixel
     * position in it. For example, with 16-pixel tiles, tile 2 gives pixel 2 * 16 + 8 = 40.
     */
    public final void setTile(int row, int col) {
        tileX = col;
        tileY = row;
        pixelX = MapView.tileWidth * tileX + (MapView.tileWidth >> 1);
        pixelY = MapView.tileHeight * tileY + (MapView.tileHeight >> 1);
    }

    /**
     * Recomputes the tile from the pixel centre through MapView. followPath calls this at the end
     * of every move, so tryMove snaps against the tile the actor stood on when the call began.
     */
    public final void updateTileFromPixel() {
        tileX = MapView.getInstance().toTileX(pixelX);
        tileY = MapView.getInstance().toTileY(pixelY);
    }

    /**
     * Maps nextState and facing onto a frame index and passes it to setFrame; a state or facing
     * with no case leaves the current frame as it is. Because setFrame resets frameStep and
     * frameTimer even for the same frame, calling this every tick would restart the animation.
     * followPath calls it only when the facing changes.
     */
    public final void selectAnimation() {
        switch (this.nextState) {
            // State 0 uses the first start set: facing 0 gets runStart, facings 1 and 3 get
            // walkStart and facing 2 gets standStart. With kind 1 and facing 3 that is frame 1.
            case 0:
                switch (this.facing) {
                    case 0:
                        setFrame(runStart);
                        return;
                    case 1:
                    case 3:
                        setFrame(walkStart);
                        return;
                    case 2:
                        setFrame(standStart);
                        return;
                }
                return;
            case 1:
                // For kind 0, and for other states whose subState is not 1, the second set of
                // start frames is used: fallStart, climbStart and turnStart.
                if (this.kind == 0) {
                    switch (this.facing) {
                        case 0:
                            setFrame(fallStart);
                            return;
                        case 1:
                        case 3:
                            setFrame(climbStart);
                            return;
                        case 2:
                            setFrame(turnStart);
                            return;
                    }
                    return;
                } else {
                    switch (this.subState) {
                        case 1:
                            switch (this.facing) {
                                case 0:
                                    setFrame(runStart);
                                    return;
                                case 1:
                                case 3:
                                    setFrame(walkStart);
                                    return;
                                case 2:
                                    setFrame(standStart);
                                    return;
                            }
                            return;
                        default:
                            switch (this.facing) {
                                case 0:
                                    setFrame(fallStart);
                                    return;
                                case 1:
                                case 3:
                                    setFrame(climbStart);
                                    return;
                                case 2:
                                    setFrame(turnStart);
                                    return;
                            }
                            return;
                    }
                }
            // All four facings get idleFrame; only a facing outside 0 to 3 keeps the current
            // frame.
            case 2:
                switch (this.facing) {
                    case 0:
                        setFrame(this.idleFrame);
                        return;
                    case 1:
                    case 3:
                        setFrame(this.idleFrame);
                        return;
                    case 2:
                        setFrame(this.idleFrame);
                        return;
                    default:
                        return;
                }
            case 3:
                switch (this.facing) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        setFrame(this.guardFrame);
                        return;
                    default:
                        return;
                }
            // Only side facings change the frame. When the flag applies, setFrame runs twice and
            // the second call with 47 wins, since each call overwrites frame.
            case 4:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.walkFrame);
                        // In auto battle, kind 0 overrides the walk frame with fixed frame 47.
                        if (BattleScreen.tutorialPending && kind == 0) {
                            this.setFrame((short) 47);
                        }
                        return;
                    default:
                        return;
                }
            // For kind 0 without the flag, each call shows the cursor and then advances it.
            // idleFrame 21 gives frame 21 and leaves 22, and so on until frame 26 is set.
            // idleFrame then becomes 27, and the code resets it to 21, clears stepCount and sets
            // idleTimer to 10. Six calls therefore show frames 21 through 26.
            case 5:
                switch (this.facing) {
                    case 1:
                    case 3:
                        if (this.kind == 0) {
                            if (BattleScreen.tutorialPending) {
                                this.setFrame(deathFrame);
                                // These breaks leave the facing switch, and the return below ends
                                // the method.
                                break;
                            }
                            // cycles through frames 21..26 and then starts the idle timer
                            ++this.stepCount;
                            this.setFrame(this.idleFrame++);
                            if (this.idleFrame <= 26) {
                                break;
                            }
                            this.idleFrame = 21;
                            this.stepCount = 0;
                            this.idleTimer = 10;
                            break;
                        } else {
                            this.setFrame(this.idleFrame);
                        }
                }
                return;
            case 6:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.attackFrame);
                        return;
                }
                return;
            case 7:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.jumpFrame);
                        return;
                }
                return;
            case 13:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.landFrame);
                        return;
                }
                return;
            case 15:
            case 19:
            case 26:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.castStart);
                        // In auto battle, kind 0 overrides the cast start frame with fixed
                        // frame 48.
                        if (BattleScreen.tutorialPending && kind == 0) {
                            this.setFrame((short) 48);
                        }
                        return;
                    default:
                        return;
                }
            // State 16 uses riseFrame, diveFrame and swimFrame by facing. setStateIndices sets
            // these for kind 1, kinds 3, 5 and 63, and the kind-0 group, and sets all but
            // riseFrame for kinds 2 and 4; any other kind leaves them at -1 unless an earlier call
            // set them.
            case 16:
                switch (this.facing) {
                    case 0:
                        setFrame(riseFrame);
                        return;
                    case 1:
                    case 3:
                        setFrame(diveFrame);
                        return;
                    case 2:
                        setFrame(swimFrame);
                        return;
                }
                return;
            // Ignores facing; specialFrame is set only for kinds 10 and 30.
            case 18:
                setFrame(this.specialFrame);
                return;
            case 20:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.castFrame);
                        return;
                }
                return;
            case 21:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.hurtFrame);
                        return;
                }
                return;
            case 23:
                switch (this.facing) {
                    case 1:
                    case 3: {
                        // The frame here depends on kind, not on a frame-index field. States with no case
                        // listed leave the animation unchanged.
                        switch (this.kind) {
                            case 0:
                                this.setFrame((short) 28);
                                return;
                            case 3:
                            case 5:
                            case 63:
                                this.setFrame((short) 12);
                                return;
                            default:
                                return;
                        }
                    }
                    default:
                        return;
                }
            // Only kinds 0, 3 and 63 change the frame in this state, to 29 or 13; every other kind
            // keeps its current frame.
            case 24:
                switch (this.facing) {
                    case 1:
                    case 3: {
                        switch (this.kind) {
                            case 0:
                                this.setFrame((short) 29);
                                return;
                            case 3:
                            case 63:
                                this.setFrame((short) 13);
                                return;
                            default:
                                return;
                        }
                    }
                    default:
                        return;
                }
            case 25:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.walkFrame);
                        return;
                }
                return;
            // States 27 to 31 ignore facing. sleepFrame is set for the kind-0 group and for kinds
            // 3, 5 and 63. wakeFrame, reviveFrame and victoryFrame are set only for the kind-0
            // group, and pushFrame only for kind 30.
            case 27:
                this.setFrame(this.sleepFrame);
                return;
            case 28:
                this.setFrame(this.wakeFrame);
                return;
            case 29:
                this.setFrame(this.reviveFrame);
                return;
            case 30:
                this.setFrame(this.victoryFrame);
                return;
            case 31:
                this.setFrame(this.pushFrame);
                return;
            // State 50 shows stopFrame for side facings; any nextState with no case here leaves
            // the frame unchanged.
            case 50:
                switch (this.facing) {
                    case 1:
                    case 3:
                        this.setFrame(this.stopFrame);
                        return;
                }
        }
    }

    /**
     * Starts the given frame from its beginning and marks it unfinished; a -1 from an unset index
     * field is stored as it is.
     */
    public final void setFrame(final short frame) {
        this.frame = frame;
        this.frameStep = 0;
        this.frameTimer = 0;
        this.frameSet = false;
    }

    /**
     * Returns frameSet, which every setFrame call resets to false.
     */
    public final boolean isFinished() {
        return this.frameSet;
    }

    /**
     * The clip is widened to the whole screen first, so a clip left by earlier drawing cannot cut
     * the bubble off. Type 1 draws action 0, 2 draws action 1, 3 draws action 4, 4 draws action 5,
     * 5 draws action 7, 6 draws action 6 and 7 draws action 2 of GameView.qipaoAni. Each is placed
     * at the actor's pixel position minus the camera offset.
     */
    public final void draw(Graphics g) {
        if (this.effectTimer > 0) {
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            switch (this.effectType) {
                case 1:
                    drawFrame(g, 0, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
                case 2:
                    drawFrame(g, 1, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
                case 3:
                    drawFrame(g, 4, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
                case 4:
                    drawFrame(g, 5, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
                case 5:
                    drawFrame(g, 7, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
                case 6:
                    drawFrame(g, 6, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
                case 7:
                    drawFrame(g, 2, pixelX - MapView.cameraX, pixelY - MapView.cameraY, GameView.qipaoAni, GameView.qipaoAni.images, false);
                    break;
            }
        }
        // animFinished is set only by drawFrame at the end of an action cycle and is cleared right
        // here, so effectTimer counts whole cycles: a value of 2 plays the action twice and then
        // hides it. A type outside 1 to 7 never reaches drawFrame, so the timer stays where it is.
        if (animFinished) {
            --effectTimer;
            animFinished = false;
        }
    }


    /**
     * Converts the target pixel to a tile and asks GameView's pathFinder for a route from the
     * current tile; followPath reads each entry as column then row.
     */
    public final int[][] findPath(int x, int y) {
		return GameView.instance.pathFinder.findPath(this.tileX, this.tileY, MapView.getInstance().toTileX(x), MapView.getInstance().toTileY(y));
	}

    /**
     * Follow a path tile by tile
     */
    public final boolean followPath(int[][] path, int x, int y) {
        // Returns true when the actor already stands on (x, y) or has just passed the last
        // waypoint; otherwise it moves at most sightRange pixels and returns false. pathIndex
        // survives between calls, so the same non-empty path must be passed each tick until true.
        // A true from this early check leaves pathIndex unchanged.
        if (pixelX == x && pixelY == y) {
            return true;
        }
        // The waypoint target is the centre of its tile, computed as in setTile.
        int targetX = path[pathIndex][0] * MapView.tileWidth + (MapView.tileWidth >> 1);
        int targetY = path[pathIndex][1] * MapView.tileHeight + (MapView.tileHeight >> 1);
        // On the last waypoint, the exact pixel (x, y) replaces the tile centre only if it and the
        // four hitbox corners around it are passable. Otherwise the actor stops at the tile
        // centre, and the call can still return true without the actor standing at (x, y).
        if (pathIndex == path.length - 1) {
            if (MapView.getInstance().isPassablePixel(x, y)
                    && MapView.getInstance().isPassablePixel(x - halfWidth, y - halfHeight)
                    && MapView.getInstance().isPassablePixel(x + halfWidth, y - halfHeight)
                    && MapView.getInstance().isPassablePixel(x - halfWidth, y + halfHeight)
                    && MapView.getInstance().isPassablePixel(x + halfWidth, y + halfHeight)) {
                targetX = x;
                targetY = y;
            }
        }
        // Distance to the target, capped at sightRange: a target 30 pixels away with sightRange 8
        // gives a step of 8.
        int speed = (int) MathUtil.sqrt((targetX - pixelX) * (targetX - pixelX) + (targetY - pixelY) * (targetY - pixelY));
        if (speed > sightRange) {
            speed = sightRange;
        }
        // angle * 25736 / 360 turns degrees into radians scaled by 4096
        int angle = MathUtil.atan2(targetY - pixelY, targetX - pixelX);
        // Sine and cosine come back scaled by 4096, so multiplying by speed and then dividing by
        // 4096 gives whole pixels; with a scaled cosine of 4096 and speed 8, endX is 8. Truncation
        // can leave a small remainder that the arrival test below absorbs.
        short endY = (short) (-(MathUtil.sin(angle * 25736 / 360) * speed / 4096));
        short endX = (short) (MathUtil.cos(angle * 25736 / 360) * speed / 4096);
        // selectAnimation runs only when the facing changes, so walking in one direction does not
        // restart the frame on every call.
        byte oldDir = facing;
        setFacingFromDelta(endX, endY);
        if (oldDir != facing) {
            selectAnimation();
        }

        // Arrival tolerance in pixels on each axis.
        int step = 1;
        // The move along the smaller component runs first. Each tryMove is checked on its own, so
        // a blocked axis still lets the other axis move, which slides the actor along walls.
        if (endX == 0) {
            if (endY > 0) {
                tryMove(endY, (byte) 2);
            } else if (endY < 0) {
                tryMove((short) (-endY), (byte) 0);
            }
        } else if (endY == 0) {
            if (endX > 0) {
                tryMove(endX, (byte) 1);
            } else if (endX < 0) {
                tryMove((short) (-endX), (byte) 3);
            }
        } else if (Math.abs(endX) <= Math.abs(endY)) {
            if (endX > 0) {
                tryMove(endX, (byte) 1);
            } else if (endX < 0) {
                tryMove((short) (-endX), (byte) 3);
            }
            if (endY > 0) {
                tryMove(endY, (byte) 2);
            } else if (endY < 0) {
                tryMove((short) (-endY), (byte) 0);
            }
        } else {

            if (endY > 0) {
                tryMove(endY, (byte) 2);
            } else if (endY < 0) {
                tryMove((short) (-endY), (byte) 0);
            }
            if (endX > 0) {
                tryMove(endX, (byte) 1);
            } else if (endX < 0) {
                tryMove((short) (-endX), (byte) 3);
            }
        }
        // Within one pixel of the target on both axes, the actor snaps onto it and moves on to the
        // next waypoint; passing the last waypoint resets pathIndex to 0 and ends the walk.
        if (Math.abs(pixelX - targetX) <= step && Math.abs(pixelY - targetY) <= step) {
            pixelX = targetX;
            pixelY = targetY;
            pathIndex++;
            if (pathIndex >= path.length) {
                pathIndex = 0;
                updateTileFromPixel();
                return true;
            }
        }
        updateTileFromPixel();
        return false;
    }

    /**
     * Moves speed pixels in direction dir (0 up, 1 right, 2 down, 3 left) if three points on the
     * leading hitbox edge at the new position are passable; otherwise the actor is snapped against
     * that side of its current tile. Moving right with tileX 3, tileWidth 16 and halfWidth 5 gives
     * pixelX = 4 * 16 - 5 - 1 = 58, putting the right edge at 63, the last column of tile 3. The
     * snap ignores speed, and tileX and tileY are not refreshed between the two calls in
     * followPath.
     */
    private void tryMove(short speed, byte dir) {
        boolean firstFree = false;
        boolean middleFree = false;
        boolean lastFree = false;
        switch (dir) {
            case 0:
                firstFree = MapView.getInstance().isPassablePixel(pixelX - halfWidth, pixelY - speed - halfHeight);
                middleFree = MapView.getInstance().isPassablePixel(pixelX, pixelY - speed - halfHeight);
                lastFree = MapView.getInstance().isPassablePixel(pixelX + halfWidth, pixelY - speed - halfHeight);
                if (firstFree && middleFree && lastFree) {
                    pixelY -= speed;
                } else {
                    pixelY = tileY * MapView.tileHeight + halfHeight + 1;
                }
                break;
            case 1:
                firstFree = MapView.getInstance().isPassablePixel(pixelX + speed + halfWidth, pixelY - halfHeight);
                middleFree = MapView.getInstance().isPassablePixel(pixelX + speed + halfWidth, pixelY);
                lastFree = MapView.getInstance().isPassablePixel(pixelX + speed + halfWidth, pixelY + halfHeight);
                if (firstFree && middleFree && lastFree) {
                    pixelX += speed;
                } else {
                    pixelX = (tileX + 1) * MapView.tileWidth - halfWidth - 1;
                }
                break;
            case 2:
                firstFree = MapView.getInstance().isPassablePixel(pixelX - halfWidth, pixelY + speed + halfHeight);
                middleFree = MapView.getInstance().isPassablePixel(pixelX, pixelY + speed + halfHeight);
                lastFree = MapView.getInstance().isPassablePixel(pixelX + halfWidth, pixelY + speed + halfHeight);
                if (firstFree && middleFree && lastFree) {
                    pixelY += speed;
                } else {
                    pixelY = (tileY + 1) * MapView.tileHeight - halfHeight - 1;
                }
                break;
            case 3:
                firstFree = MapView.getInstance().isPassablePixel(pixelX - speed - halfWidth, pixelY - halfHeight);
                middleFree = MapView.getInstance().isPassablePixel(pixelX - speed - halfWidth, pixelY);
                lastFree = MapView.getInstance().isPassablePixel(pixelX - speed - halfWidth, pixelY + halfHeight);
                if (firstFree && middleFree && lastFree) {
                    pixelX -= speed;
                } else {
                    pixelX = tileX * MapView.tileWidth + halfWidth + 1;
                }
                break;
        }
    }

    /**
     * Draws the current frame of one action and advances the cursor. A frame stays for delay + 1
     * draws: with a delay of 2, frameTick reaches 1, 2 and then 3, and only the third draw moves
     * on. Wrapping past the last frame sets animFinished for draw.
     */
    private void drawFrame(Graphics g, int action, int x, int y, Animation ani, Image[] images, boolean isLevelAni) {
        try {
            // animFrame is wrapped before use, in case the action has fewer frames than the one
            // played before it.
            if (this.animFrame >= ani.actionFrames[action].length) {
                this.animFrame = 0;
            }
            if (action > ani.actionFrames.length) {
                return;
            }

            Animation.drawFrame(g, images, ani, ani.actionFrames[action][this.animFrame], x, y, false, false);
            this.frameTick = (short) (this.frameTick + 1);
            if (this.frameTick > ani.frameDelays[action][this.animFrame]) {
                this.animFrame += 1;
                this.frameTick = 0;
                if (this.animFrame >= ani.actionFrames[action].length) {
                    this.animFrame = 0;
                    this.animFinished = true;
                }
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from the animation tables, such as an index out of range, is
            // printed and the rest of this draw is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Returns {left, top, width, height} of the box at (action, frame, part) in ani shifted by (offX, offY),
     * mirrored as requested by flipX and flipY.
     */
    public static int[] computeFrameRect(Animation ani, int action, int frame, int part, int ignored, int offX, int offY, boolean flipX, boolean flipY) {
        // Boxes are stored unflipped. A flip mirrors the box about the origin before the offset is
        // added, so only the left and top values change.
        int[] result = new int[4];
        short[] rect = ani.collisionBoxes[action][frame][part];

        if (!flipX) {
            if (!flipY) {
                result[0] = rect[0] + offX;
                result[1] = rect[1] + offY;
                result[2] = rect[2];
                result[3] = rect[3];
            } else {
                result[0] = rect[0] + offX;
                result[1] = -rect[1] - rect[3] + offY;
                result[2] = rect[2];
                result[3] = rect[3];
            }
        } else if (!flipY) {
            // The mirrored left is -(left + width): a box at left 2 with width 10, flipped
            // horizontally, starts at -12 + offX and still spans 10 pixels.
            result[0] = -rect[0] - rect[2] + offX;
            result[1] = rect[1] + offY;
            result[2] = rect[2];
            result[3] = rect[3];
        } else {
            result[0] = -rect[0] - rect[2] + offX;
            result[1] = -rect[1] - rect[3] + offY;
            result[2] = rect[2];
            result[3] = rect[3];
        }
        return result;
    }
}
