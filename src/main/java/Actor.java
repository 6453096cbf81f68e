/*
 * Places and draws one map character. setup takes a shared Animation from GameView by kind, then
 * picks a tile either unconditionally or from the first entry whose flag range contains GameView's
 * flags[0], and sets flashing to show the actor. render skips the actor while flashing is false or
 * when it is off screen; otherwise it draws a shadow and the current frame, then advances the
 * frame timer unless a menu is open. findFreeDistance shortens a step so the actor's box stays
 * clear of the hero's box, and slide moves the actor or snaps it against impassable map pixels.
 * Position, tile, frame and state fields are inherited, and render reads the animation that setup
 * assigns.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor extends Pawn {
    /**
     * Assigned in setup from a GameView static, so actors with the same animation share one
     * object; render reads its images, actionFrames and frameDelays.
     */
    public Animation animation = null;
    /**
     * Written in setup only for kinds of 100 and above: [0] is pixelX/pixelY as left by setTile,
     * and [1] is the centre of the entry's target tile.
     */
    public int[][] moveBounds = new int[2][2];
    public byte targetPoint = 0;

    /**
     * Layout: [0] index, [1] kind, then either a fixed placement (-1, -1, tileX, tileY,
     * state, facing) or repeated 6-value entries keyed on flags[0].
     */
    public final void setup(short[] record) {
        // The fixed form reads up to record[7], so it needs at least 8 values; the entry form
        // reads record[i+5] for each start i, so its length should be 2 plus a multiple of 6.
        this.index = record[0];
        this.kind = record[1];
        // The body box is 20 by 12 pixels around the position; hitRadius of 6 + 37 = 43 extends
        // the drawn area upward, as the cull box in render shows.
        this.halfWidth = 10;
        this.halfHeight = 6;
        this.hitRadius = (byte) (halfHeight + 37);
        // An unlisted kind leaves animation null, and render would then fail when it reads the
        // frame indices.
        switch (kind) {
            case 0:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 1:
                this.animation = GameView.xieyankeAni;
                setStateIndices();
                break;
            case 2:
            case 4:
                this.animation = GameView.dingdangAni;
                setStateIndices();
                break;
            case 3:
            case 5:
                this.animation = GameView.dingbusanAni;
                setStateIndices();
                break;
            case 6:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 7:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 8:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 9:
                this.animation = GameView.axiuAni;
                setStateIndices();
                break;
            case 10:
                this.animation = GameView.dabeilaorenAni;
                setStateIndices();
                break;
            case 11:
                this.animation = GameView.louluoAni;
                setStateIndices();
                break;
            case 12:
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 13:
                this.animation = GameView.langhuiAni;
                setStateIndices();
                break;
            case 14:
                this.animation = GameView.xueshandiziAni;
                setStateIndices();
                break;
            case 15:
                this.animation = GameView.xueshannvdiziAni;
                setStateIndices();
                break;
            case 16:
                this.animation = GameView.beihaishiAni;
                setStateIndices();
                break;
            case 17:
                this.animation = GameView.mixiangzhuAni;
                setStateIndices();
                break;
            case 18:
                this.animation = GameView.baiwanjianAni;
                setStateIndices();
                break;
            case 19:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 20:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 21:
                this.animation = GameView.shizhongyuAni;
                setStateIndices();
                break;
            case 22:
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 23:
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 24:
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 25:
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 26:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 27:
            case 101:
                // Kinds 27 and 101 get sightRange 2, and 28 and 102 get 1; 101 and 102 are the
                // only listed kinds of 100 or more, so they alone get an animation in the mover
                // form below.
                this.sightRange = (byte) 2;
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 28:
            case 102:
                this.animation = GameView.npcAni;
                setStateIndices();
                this.sightRange = (byte) 1;
                break;
            case 29:
                this.animation = GameView.shipotianAni;
                setStateIndices();
                break;
            case 30:
                this.animation = GameView.dabeilaorenAni;
                setStateIndices();
                break;
            case 31:
                this.animation = GameView.npcAni;
                setStateIndices();
                break;
            case 32:
                this.animation = GameView.rengbingAni;
                setStateIndices();
                break;
            case 33:
                this.animation = GameView.rengbingAni;
                setStateIndices();
                break;
            case 34:
                this.animation = GameView.shiqingAni;
                setStateIndices();
                break;
            case 35:
                this.animation = GameView.minrouAni;
                setStateIndices();
                break;
        }
        // Both -1 markers select the fixed form, which shows the actor no matter what flags[0]
        // holds.
        if (record[2] == -1 && record[3] == -1) {
            this.flashing = true;
            setTile(record[4], record[5]);
            setNextState((byte) record[6]);
            setFacing((byte) record[7]);
        } else {
            // While flashing stays false, render returns at once and nothing is drawn.
            this.flashing = false;
            // entries of 6 values: flag range, tile, then state/facing or target tile
            for (int i = 2; i < record.length; i += 6) {
                // An entry applies when record[i] <= flags[0] <= record[i+1]; the first matching entry
                // wins, and if none matches the actor stays hidden.
                if (GameView.instance.flags[0] <= record[i + 1] && GameView.instance.flags[0] >= record[i]) {
                    setTile(record[i + 2], record[i + 3]);
                    // Kinds below 100 take a stored state and facing; kinds of 100 and above are
                    // instead set up to travel between two pixel points.
                    if (this.kind < 100) {
                        setNextState((byte) record[i + 4]);
                        setFacing((byte) record[i + 5]);
                    } else {
                        this.moveBounds[0][0] = this.pixelX;
                        this.moveBounds[0][1] = this.pixelY;
                        // Column is record[i+5] and row is record[i+4], the reverse order of the
                        // setTile pair above.
                        this.moveBounds[1][0] = (MapView.tileWidth * record[i + 5]) + (MapView.tileWidth >> 1);
                        // Each coordinate is a tile centre: with 16-pixel tiles, row 3 gives 16 *
                        // 3 + 8 = 56.
                        this.moveBounds[1][1] = (MapView.tileHeight * record[i + 4]) + (MapView.tileHeight >> 1);
                        this.subState = (byte) 2;
                        setNextState((byte) 1);
                        setFacing((byte) 2);
                    }
                    this.flashing = true;
                    break;
                }
            }
        }
        // Runs on every path through setup, whether an entry matched or not.
        selectAnimation();
    }

    @Override
    public final void render(Graphics gfx) {
        // Stays true only on the render where frameStep wraps back to 0, so frameSet marks the end
        // of a full pass through the action's frames.
        boolean cycleDone = true;
        if (!this.flashing) {
            return;
        }
        int screenX = this.pixelX - MapView.cameraX;
        int screenY = this.pixelY - MapView.cameraY;
        // The cull box is 20 wide and spans from 43 pixels above the position to 12 below it (2 *
        // 6 + 43 = 55 tall); an actor entirely off screen neither draws nor advances its
        // animation.
        if (MapView.rectsOverlap(screenX - this.halfWidth, screenY - this.hitRadius, this.halfWidth << 1, (this.halfHeight << 1) + this.hitRadius, 0, 0, GameView.screenWidth, GameView.screenHeight)) {
            // Both flags are reset on each drawn render; only facing 3 turns attacking on, and
            // that value goes to drawFrame as its seventh argument.
            this.attacking = false;
            this.blocking = false;
            if (this.facing == 3) {
                this.attacking = true;
            }
            // The anchor centres the shadow on the actor's position.
            gfx.drawImage(InventoryScreen.roleShadow, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
            // frame selects the action row of actionFrames and frameStep the position within it.
            Animation.drawFrame(gfx, this.animation.images, this.animation, this.animation.actionFrames[this.frame][this.frameStep], screenX, screenY, this.attacking, false);
            // While a menu is open the timer is frozen and frameSet keeps its old value.
            if (!GameView.inMenu) {
                this.frameTimer++;
                // Each step lasts delay + 1 renders: with a delay of 2 the timer must reach 3
                // before the step advances and the timer resets to 0.
                if (this.frameTimer > this.animation.frameDelays[this.frame][this.frameStep]) {
                    this.frameStep++;
                    this.frameTimer = 0;
                    if (this.frameStep >= this.animation.actionFrames[this.frame].length) {
                        this.frameStep = 0;
                    } else {
                        cycleDone = false;
                    }
                } else {
                    cycleDone = false;
                }
                this.frameSet = cycleDone;
            }
            draw(gfx);
        }
    }

    // shortens the step until the moved box no longer overlaps the hero
    short findFreeDistance(short step, byte direction) {
        // Directions 0 to 3 move up, right, down and left; any other value leaves x and y at 0 and
        // tests a box at the origin.
        int x = 0;
        int y = 0;
        short distance = step;
        // Tries distances from step down to 1 and returns the first whose box clears the hero, or
        // 0 when every one overlaps; e.g. step 4 blocked at 4 and 3 returns 2. A step of 0 or less
        // is returned unchanged.
        for (; distance > 0; distance--) {
            boolean free = true;
            switch (direction) {
                case 0:
                    x = this.pixelX - this.halfWidth;
                    y = this.pixelY - distance - this.halfHeight;
                    break;
                case 1:
                    x = this.pixelX + distance - this.halfWidth;
                    y = this.pixelY - this.halfHeight;
                    break;
                case 2:
                    x = this.pixelX - this.halfWidth;
                    y = this.pixelY + distance - this.halfHeight;
                    break;
                case 3:
                    x = this.pixelX - distance - this.halfWidth;
                    y = this.pixelY - this.halfHeight;
                    break;
                default:
                    break;
            }
            int width = this.halfWidth << 1;
            int height = this.halfHeight << 1;
            // Only the hero's box is tested here; map tiles are not consulted.
            if (MapView.getInstance().rectsOverlap(x, y, width, height, GameView.hero.pixelX - GameView.hero.halfWidth, GameView.hero.pixelY - GameView.hero.halfHeight, GameView.hero.halfWidth << 1, GameView.hero.halfHeight << 1)) {
                free = false;
            }
            if (free) {
                break;
            }
        }
        return distance;
    }

    // moves by step when the three leading edge points are passable, otherwise snaps to the tile border
    void slide(short step, byte direction) {
        switch (direction) {
            case 0: {
                // Tests three points on the row step pixels above the top edge: the left corner,
                // the centre and the right corner.
                boolean left = MapView.getInstance().isPassablePixel(this.pixelX - this.halfWidth, this.pixelY - step - this.halfHeight);
                boolean middle = MapView.getInstance().isPassablePixel(this.pixelX, this.pixelY - step - this.halfHeight);
                boolean right = MapView.getInstance().isPassablePixel(this.pixelX + this.halfWidth, this.pixelY - step - this.halfHeight);
                if (left && middle && right) {
                    this.pixelY -= step;
                    return;
                }
                // When blocked, the top edge is placed one pixel below the tile's top row: tileY
                // 4, 16-pixel tiles and halfHeight 6 give 64 + 6 + 1 = 71, top edge 65. The snap
                // uses tileY as stored, not a value recomputed from pixelY.
                this.pixelY = this.tileY * MapView.tileHeight + this.halfHeight + 1;
                return;
            }
            case 1: {
                boolean top = MapView.getInstance().isPassablePixel(this.pixelX + step + this.halfWidth, this.pixelY - this.halfHeight);
                boolean middle = MapView.getInstance().isPassablePixel(this.pixelX + step + this.halfWidth, this.pixelY);
                boolean bottom = MapView.getInstance().isPassablePixel(this.pixelX + step + this.halfWidth, this.pixelY + this.halfHeight);
                if (top && middle && bottom) {
                    this.pixelX += step;
                    return;
                }
                // Puts the right edge on the tile's last pixel column: tileX 2, 16-pixel tiles and
                // halfWidth 10 give 48 - 10 - 1 = 37, so the right edge is at 47.
                this.pixelX = (this.tileX + 1) * MapView.tileWidth - this.halfWidth - 1;
                break;
            }
            case 2: {
                boolean left = MapView.getInstance().isPassablePixel(this.pixelX - this.halfWidth, this.pixelY + step + this.halfHeight);
                boolean middle = MapView.getInstance().isPassablePixel(this.pixelX, this.pixelY + step + this.halfHeight);
                boolean right = MapView.getInstance().isPassablePixel(this.pixelX + this.halfWidth, this.pixelY + step + this.halfHeight);
                if (left && middle && right) {
                    this.pixelY += step;
                    return;
                }
                // Puts the bottom edge on the tile's last pixel row, mirroring the right-hand
                // case.
                this.pixelY = (this.tileY + 1) * MapView.tileHeight - this.halfHeight - 1;
                return;
            }
            case 3: {
                boolean top = MapView.getInstance().isPassablePixel(this.pixelX - step - this.halfWidth, this.pixelY - this.halfHeight);
                boolean middle = MapView.getInstance().isPassablePixel(this.pixelX - step - this.halfWidth, this.pixelY);
                boolean bottom = MapView.getInstance().isPassablePixel(this.pixelX - step - this.halfWidth, this.pixelY + this.halfHeight);
                if (top && middle && bottom) {
                    this.pixelX -= step;
                    return;
                }
                // Puts the left edge one pixel right of the tile's first column, mirroring the
                // upward case.
                this.pixelX = this.tileX * MapView.tileWidth + this.halfWidth + 1;
                return;
            }
            // Any other direction leaves the position unchanged.
            default:
                break;
        }
    }
}
