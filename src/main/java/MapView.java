/*
 * Loads a stage's binary map resource into tile, object, collision and path layers, then draws
 * both the scrolling playfield and a scrollable minimap from them. setStage drives loading: it
 * picks a tileset group from the stage id, loads shared animations, parses the map file layer by
 * layer, slices the tile sheet, and finally makes the first tile layer the one that the camera and
 * paintMap use. Each frame, setCamera clamps a viewport centred on a point, and paintMap draws the
 * visible tiles, arrows for GameView triggers, and then map objects merged with game entities by
 * depth. The minimap runs through scrollCamera, updateCamera and paintMinimap, which work from the
 * collision layer at 12 pixels per cell. Much of the state is static or shared with GameView, so
 * setStage must run before any painting or collision query.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    /**
     * The single shared instance, created on the first getInstance call; it is not reassigned
     * anywhere else here.
     */
    private static MapView instance = null;
    public static short frameTick = 0;

    public static short mapWidth;
    public static short mapHeight;
    /**
     * These are defaults only. loadMapFile overwrites both from the map header, and tile slicing,
     * culling and pixel-to-tile conversion all use the loaded values.
     */
    public static short tileWidth = 24;
    public static short tileHeight = 24;

    private short paletteCount;
    private short[] palette;
    private short indexCount;
    private short[] indices;
    private short layerCount;
    private Layer[] layers;
    /**
     * Holds one image per tile in the sheet, indexed by tile id after readTileLayer's minus-one
     * shift.
     */
    public Image[] tileImages;

    /**
     * Object images are keyed by file name alone, for example "5.gxz". The cache is cleared by
     * each loadMapFile, so a name never resolves to an image from another stage's folder.
     */
    private Hashtable imageCache = new Hashtable();
    private String mapDir;
    /**
     * Holds the tileset group 0 to 4 chosen by setStage. It is -1 before the first setStage, and a
     * stage id that the switch does not list leaves the previous value in place.
     */
    public static int stageType = -1;
    /**
     * One arrow effect per trigger direction 0 to 3, built lazily. They are static, so they
     * outlive a stage, and every trigger with the same direction shares one.
     */
    private static ParticleEffect s_triggerFx1 = null;
    private static ParticleEffect s_triggerFx2 = null;
    private static ParticleEffect s_triggerFx3 = null;
    private static ParticleEffect s_triggerFx4 = null;
    private Animation arrowAnim;
    public static Animation huojiaAnim;
    public static Animation uiAnim;
    public static Animation ui2Anim;

    /**
     * A fixed viewport size in pixels, used for culling and camera clamping; it does not follow
     * GameView.screenWidth or screenHeight.
     */
    private static short viewWidth = 240;
    private static short viewHeight = 320;
    public static int cameraX, cameraY;
    private static Layer currentLayer;
    /**
     * These are scratch values that paintMap and paintMinimap both rewrite on every call; they
     * carry nothing from one call to the next.
     */
    private int tileValue;
    private int colCount = 0;
    private int rowCount = 0;
    private int startCol = 0, endCol = 0;
    private int startRow = 0, endRow = 0;
    private int panelX = 0, panelY = 0, panelW = 0, panelH = 0;
    /**
     * The minimap focus point, in minimap pixels at 12 per cell. scrollCamera moves and clamps it,
     * and updateCamera turns it into scrollX and scrollY.
     */
    public int focusX;
    public int focusY;
    private int scrollX;
    private int scrollY;
    /**
     * The minimap viewport size: 16 by 20 cells of 12 pixels, until updateCamera shrinks it for a
     * smaller map.
     */
    private int viewPxW = 192;
    private int viewPxH = 240;

    public static MapView getInstance() {
        if (instance == null)
            instance = new MapView();
        return instance;
    }

    /**
     * The order of steps matters. readObjectLayer, called from loadMapFile, uses mapDir and the
     * three animations, so both are set first. Stage 7, for example, gives stageType 0, objects
     * from /map_0, the map from /map_7.map and tiles from map_0.gxz.
     */
    public final void setStage(short stageId) {
        switch (stageId) {
            case 0:
            case 7:
            case 8:
            case 14:
            case 15:
                stageType = 0;
                break;
            case 1:
            case 4:
            case 6:
            case 10:
            case 11:
            case 16:
            case 21:
                stageType = 1;
                break;
            case 2:
            case 3:
            case 13:
                stageType = 3;
                break;
            case 5:
            case 17:
            case 18:
            case 20:
            case 22:
            case 23:
            case 24:
                stageType = 4;
                break;
            case 9:
            case 12:
            case 19:
            case 25:
            case 26:
            case 27:
            case 28:
                stageType = 2;
                break;
        }

        huojiaAnim = Animation.load("/ani/huojia.ani");
        uiAnim = Animation.load("/ani/UI.ani");
        ui2Anim = Animation.load("/ani/UI2.ani");
        mapDir = new StringBuffer().append("/map_").append(stageType).toString();
        loadMapFile(new StringBuffer().append("/map_").append(stageId).append(".map").toString());

        // Stage 0 belongs to group 0 like several other stages, but its tile sheet comes from
        // map_10 instead.
        if (stageId == 0) {
            loadTiles("/distimage/map_10.gxz");
        } else {
            loadTiles(new StringBuffer().append("/distimage/map_").append(stageType).append(".gxz").toString());
        }

        // This must follow loadMapFile, which replaces layers. The chosen tile layer becomes the
        // static currentLayer that paintMap and setCamera read.
        findStartLayer();
    }

    /**
     * Cuts a one-row sheet into tileWidth by tileHeight images, using the tile size just read from
     * the map file, so loadMapFile must run first. A 250-pixel-wide sheet with 24-pixel tiles
     * gives 10 tiles, and the last 10 pixels are dropped.
     */
    private void loadTiles(String path) {
        Image sheet = MathUtil2.loadImage(path);
        tileImages = null;
        int cols = sheet.getWidth() / tileWidth;
        tileImages = new Image[cols];
        for (int i = 0; i < cols; i++) {
            tileImages[i] = Image.createImage(sheet, i * tileWidth, 0, tileWidth, tileHeight, 0);
        }
    }

    /**
     * Reads a skipped UTF header string, the map and tile sizes, one skipped short, two counted
     * tables of shorts, and then the layers, each led by a type byte. The old arrays and the image
     * cache are dropped first, so the previous map's data is not reused. On a read error the trace
     * is printed, and the fields keep whatever was read so far.
     */
    private void loadMapFile(String path) {
        palette = null;
        indices = null;
        layers = null;
        imageCache.clear();

        InputStream is = MapView.class.getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        try {
            dis.readUTF();
            mapWidth = dis.readShort();
            mapHeight = dis.readShort();
            tileWidth = dis.readShort();
            tileHeight = dis.readShort();
            dis.readShort();
            paletteCount = dis.readShort();
            palette = new short[paletteCount];
            for (int i = 0; i < paletteCount; i++) {
                palette[i] = dis.readShort();
            }
            indexCount = dis.readShort();
            indices = new short[indexCount];
            for (int i = 0; i < indexCount; i++) {
                indices[i] = dis.readShort();
            }
            layerCount = dis.readShort();
            layers = new Layer[layerCount];
            for (int i = 0; i < layerCount; i++) {
                layers[i] = new Layer();
                layers[i].type = dis.readByte();
                // The type byte picks the reader: 0 tiles, 1 objects, 2 collision and 3 paths. Any
                // other type reads no body.
                switch (layers[i].type) {
                    case 0:
                        readTileLayer(dis, layers[i]);
                        break;
                    case 1:
                        readObjectLayer(dis, layers[i]);
                        break;
                    case 2:
                        readCollisionLayer(dis, layers[i]);
                        break;
                    case 3:
                        readPathLayer(dis, layers[i]);
                        break;
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frame in this order: a black clear, the visible tiles of currentLayer, trigger
     * arrows, then objects and entities by depth, and finally particles on map 6. setStage must
     * have run, because this reads currentLayer and the object layer.
     */
    public final void paintMap(Graphics g) {
        // The arrow animation is loaded on the first paint and then kept; the trigger effects
        // created below all point at this same reference.
        if (arrowAnim == null) {
            arrowAnim = Animation.load("/ani/jiantou0.ani");
        }

        // The range comes from the camera before clamping. With cameraX 30 and 24-pixel tiles,
        // startCol is 1, endCol is (30+240)/24 = 11, and drawX is 24-30 = -6, so the first column
        // is drawn 6 pixels past the left edge.
        startCol = cameraX / tileWidth;
        endCol = (cameraX + viewWidth) / tileWidth;
        startRow = cameraY / tileHeight;
        endRow = (cameraY + viewHeight) / tileHeight;
        int drawX = startCol * tileWidth - cameraX;
        int drawY = startRow * tileHeight - cameraY;

        if (startCol < 0)
            startCol = 0;
        // The column limit is compared against layer.cols; for example a 40-column layer clamps
        // endCol to 39.
        if (endCol >= currentLayer.cols)
            endCol = currentLayer.cols - 1;
        if (startRow < 0)
            startRow = 0;
        if (endRow >= currentLayer.rows)
            endRow = currentLayer.rows - 1;

        // The whole screen is cleared first, so cells with no tile show as black.
        g.setColor(0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        colCount = 0;
        rowCount = 0;

        // colCount and rowCount count cells from the first visible one. A cell's screen position
        // is therefore drawX plus colCount tile widths, whatever its grid index.
        for (int row = startRow; row <= endRow; row++) {
            colCount = 0;
            for (int col = startCol; col <= endCol; col++) {
                tileValue = currentLayer.tileIds[row][col];
                // The narrowing to short keeps the value in short range. A stored -1, which
                // readTileLayer makes from a file value of 0, fails the next test and leaves the
                // cell empty.
                tileValue = (short) tileValue;
                if (tileValue >= 0) {
                    // The flag chooses the transform. 0 draws the tile as is, and 1 to 3 use
                    // MathUtil2's TRANS_MIRROR, TRANS_FLIP_V and TRANS_ROT180; any other flag
                    // draws nothing.
                    switch (currentLayer.tileFlags[row][col]) {
                        case 0:
                            g.drawImage(tileImages[tileValue], drawX + colCount * tileWidth, drawY + rowCount * tileHeight, Graphics.LEFT | Graphics.TOP);
                            break;
                        case 1:
                            MathUtil2.drawTransformed(g, tileImages[tileValue], drawX + colCount * tileWidth, drawY + rowCount * tileHeight, Graphics.LEFT | Graphics.TOP, MathUtil2.TRANS_MIRROR);
                            break;
                        case 2:
                            MathUtil2.drawTransformed(g, tileImages[tileValue], drawX + colCount * tileWidth, drawY + rowCount * tileHeight, Graphics.LEFT | Graphics.TOP, MathUtil2.TRANS_FLIP_V);
                            break;
                        case 3:
                            MathUtil2.drawTransformed(g, tileImages[tileValue], drawX + colCount * tileWidth, drawY + rowCount * tileHeight, Graphics.LEFT | Graphics.TOP, MathUtil2.TRANS_ROT180);
                            break;
                    }
                }
                colCount++;
            }
            rowCount++;
        }

        // Clipping to the fixed 240 by 320 viewport keeps the markers and objects inside it.
        g.setClip(0, 0, viewWidth, viewHeight);
        // Column 11 of each trigger row picks one of four arrow effects, and rows with any other
        // value there get no arrow. Columns 3 and 4 are multiplied by a fixed 24, not by
        // tileWidth, and each case adds its own pixel offset.
        for (int i = GameView.instance.triggers.length - 1; i >= 0; i--) {
            switch (GameView.instance.triggers[i][11]) {
                case 0:
                    if (s_triggerFx1 == null) {
                        s_triggerFx1 = new ParticleEffect();
                        s_triggerFx1.sprite = arrowAnim;
                        s_triggerFx1.setAction((short) 0);
                    }
                    s_triggerFx1.drawFrameAt(g, GameView.instance.triggers[i][3] * 24 - cameraX + 12, GameView.instance.triggers[i][4] * 24 - cameraY + 12, false, true, false);
                    break;
                case 1:
                    if (s_triggerFx2 == null) {
                        s_triggerFx2 = new ParticleEffect();
                        s_triggerFx2.sprite = arrowAnim;
                        s_triggerFx2.setAction((short) 1);
                    }
                    s_triggerFx2.drawFrameAt(g, GameView.instance.triggers[i][3] * 24 - cameraX - 12, GameView.instance.triggers[i][4] * 24 - cameraY - 12, true, false, false);
                    break;
                case 2:
                    if (s_triggerFx3 == null) {
                        s_triggerFx3 = new ParticleEffect();
                        s_triggerFx3.sprite = arrowAnim;
                        s_triggerFx3.setAction((short) 0);
                    }
                    s_triggerFx3.drawFrameAt(g, GameView.instance.triggers[i][3] * 24 - cameraX + 12, GameView.instance.triggers[i][4] * 24 - cameraY, false, false, false);
                    break;
                case 3:
                    if (s_triggerFx4 == null) {
                        s_triggerFx4 = new ParticleEffect();
                        s_triggerFx4.sprite = arrowAnim;
                        s_triggerFx4.setAction((short) 1);
                    }
                    s_triggerFx4.drawFrameAt(g, GameView.instance.triggers[i][3] * 24 - cameraX + 24, GameView.instance.triggers[i][4] * 24 - cameraY - 12, false, false, false);
                    break;
            }
        }

        // This needs the map to have an object layer; getLayer returns the last layer of type 1.
        Layer objectLayer = getLayer(1);
        // map objects and entities are drawn interleaved, ordered by y and then by x
        short entityIdx = (short) (GameView.instance.drawables.length - 1);
        short spriteIdx = 0;
        // This is a two-way merge. Sprites go forward from index 0 and entities go backward from
        // the last index, and each step draws whichever belongs further back. Depth comes out
        // right only if sprites are stored in ascending y and drawables in descending y by index,
        // because neither list is sorted here. For example, a sprite at posY 100 against an entity
        // at pixelY 120 is drawn first; at an equal y of 120, a sprite at posX 50 against an
        // entity at pixelX 60 also goes first.
        while (spriteIdx < objectLayer.spriteCount) {
            // The entities are used up, so the remaining sprites are drawn in order.
            if (entityIdx < 0) {
                drawSprite(g, objectLayer.sprites[spriteIdx]);
                spriteIdx++;
                continue;
            }
            if (objectLayer.sprites[spriteIdx].posY < GameView.instance.drawables[entityIdx].pixelY) {
                drawSprite(g, objectLayer.sprites[spriteIdx]);
                spriteIdx++;
                continue;
            }
            if (objectLayer.sprites[spriteIdx].posY == GameView.instance.drawables[entityIdx].pixelY
                    && objectLayer.sprites[spriteIdx].posX <= GameView.instance.drawables[entityIdx].pixelX) {
                drawSprite(g, objectLayer.sprites[spriteIdx]);
                spriteIdx++;
                continue;
            }
            // The sprite sits lower, or level and further right, so the entity is drawn now. The
            // same sprite is then compared with the next entity.
            GameView.instance.drawables[entityIdx].render(g);
            entityIdx--;
        }
        // The sprites are used up, so the remaining entities are drawn from the current index down
        // to 0.
        if (entityIdx >= 0) {
            for (short i = entityIdx; i >= 0; i--) {
                GameView.instance.drawables[i].render(g);
            }
        }
        // Only map 6 gets the particle layer, and it is drawn last so it covers everything else.
        if (GameView.mapId == 6) {
            Particles.getInstance().render(g);
        }
    }

    /**
     * Reads rows, cols and two ignored shorts, then for each cell a short id and a flag byte. Ids
     * are stored minus one, so a file value of 0 becomes -1 (no tile) and 1 becomes index 0 into
     * tileImages.
     */
    private static void readTileLayer(DataInputStream dis, Layer layer) {
        try {
            layer.rows = dis.readShort();
            layer.cols = dis.readShort();
            dis.readShort();
            dis.readShort();
            // Tile grids are indexed [row][col], and every reader of tileIds, tileFlags and
            // collision follows that order.
            layer.tileIds = new int[layer.rows][layer.cols];
            layer.tileFlags = new int[layer.rows][layer.cols];
            for (int row = 0; row < layer.rows; row++) {
                for (int col = 0; col < layer.cols; col++) {
                    layer.tileIds[row][col] = dis.readShort() - 1;
                    layer.tileFlags[row][col] = dis.readByte();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops references held for the current stage: this view's animations and tiles, four GameView
     * animations, the effects list, every drawables entry, and the animation of each hero, hero
     * slot and trap. The drawables array keeps its length with null entries, and paintMap renders
     * every entry, so the array must be refilled before the next paint. arrowAnim and the four
     * static trigger effects are kept.
     */
    public final void releaseResources() {
        huojiaAnim = null;
        uiAnim = null;
        ui2Anim = null;
        if (tileImages != null) {
            tileImages = null;
        }

        GameView.xieyankeAni = null;
        GameView.dingdangAni = null;
        GameView.dingbusanAni = null;
        GameView.shipotianAni = null;
        GameView.instance.effects.removeAllElements();

        if (GameView.instance.drawables != null) {
            for (int i = 0; i < GameView.instance.drawables.length; i++) {
                if (GameView.instance.drawables[i] != null) {
                    GameView.instance.drawables[i] = null;
                }
            }
        }

        if (GameView.hero != null) {
            GameView.hero.animation = null;
        }
        // The heroSlots array itself is indexed without a null check, so it must exist when this
        // runs.
        for (int i = 0; i < GameView.heroSlots.length; i++) {
            if (GameView.heroSlots[i] != null) {
                GameView.heroSlots[i].animation = null;
            }
        }
        if (GameView.heroes != null) {
            for (int i = 0; i < GameView.heroes.length; i++) {
                if (GameView.heroes[i] != null) {
                    GameView.heroes[i].animation = null;
                }
            }
        }
        // Each traps entry is dereferenced directly, so every entry must be non-null.
        if (GameView.instance.traps != null) {
            for (int i = 0; i < GameView.instance.traps.length; i++) {
                GameView.instance.traps[i].animation = null;
            }
        }
    }

    /**
     * Reads the object count, then for each object a kind short and the fields for that kind,
     * followed by frame and position for every kind. Kind 0 is a static image, and any other kind
     * is animated and carries an animation kind and a sequence. Static images are loaded from
     * mapDir through the cache, so mapDir must be set before this runs.
     */
    private void readObjectLayer(DataInputStream dis, Layer layer) {
        try {
            layer.spriteCount = dis.readShort();
            layer.sprites = new Sprite[layer.spriteCount];
            for (int i = 0; i < layer.spriteCount; i++) {
                layer.sprites[i] = new Sprite();
                layer.sprites[i].kind = dis.readShort();
                if (layer.sprites[i].kind == 0) {
                    layer.sprites[i].tileId = dis.readShort();
                    // The file name is built from the tile id, for example "12.gxz", so objects
                    // that share an id also share one Image.
                    layer.sprites[i].image = loadCachedImage(mapDir, new StringBuffer().append(layer.sprites[i].tileId).append(".gxz").toString());
                } else {
                    // Both shorts are read on every map, so the stream stays aligned even where no
                    // animation is attached.
                    layer.sprites[i].animKind = dis.readShort();
                    layer.sprites[i].animSequence = dis.readShort();
                    // Animated sprites are wired up only on maps 22 to 24, and only animKind 2 gets
                    // an animation. The case for map 2 can never be reached from inside this check.
                    if (GameView.mapId == 22 || GameView.mapId == 23 || GameView.mapId == 24) {
                        Animation animation = null;
                        switch (GameView.mapId) {
                            case 2:
                                switch (layer.sprites[i].animKind) {
                                    case 1:
                                        animation = uiAnim;
                                        break;
                                    case 2:
                                        animation = ui2Anim;
                                        break;
                                }
                                break;
                            case 22:
                            case 23:
                            case 24:
                                switch (layer.sprites[i].animKind) {
                                    case 2:
                                        animation = huojiaAnim;
                                        break;
                                }
                                break;
                        }
                        layer.sprites[i].anim = animation;
                        // If no animation matched, anim stays null and the sprite is not drawn.
                        if (animation != null) {
                            layer.sprites[i].frames = layer.sprites[i].anim.images;
                            // Each sprite gets its own state, starting at frame 0 and tick 0 in
                            // its stored sequence, so sprites that share huojiaAnim each keep
                            // their own frame and tick.
                            layer.sprites[i].animState = new AnimationState(layer.sprites[i].anim);
                            layer.sprites[i].animState.frame = 0;
                            layer.sprites[i].animState.sequence = layer.sprites[i].animSequence;
                            layer.sprites[i].animState.tick = 0;
                        }
                    }
                }
                // These are read for both kinds. For static sprites, frame is the transform flag
                // that drawSprite uses, and posY is the bottom edge because drawSprite anchors at
                // BOTTOM|LEFT. For animated sprites, frame is passed to AnimationState.render.
                layer.sprites[i].frame = dis.readShort();
                layer.sprites[i].posX = dis.readShort();
                layer.sprites[i].posY = dis.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached image for name, or loads dir/name on a miss. The key leaves out dir,
     * which holds because the cache is cleared whenever a new map is loaded, right after mapDir is
     * set.
     */
    private Image loadCachedImage(String dir, String name) {
        Image image;
        if (imageCache.containsKey(name)) {
            image = (Image) imageCache.get(name);
        } else {
            image = MathUtil2.loadImage(new StringBuffer().append(dir).append("/").append(name).toString());
            imageCache.put(name, image);
        }
        return image;
    }

    /**
     * Static sprites use frame as a transform flag, the same way tiles use their flags: 0 to 3,
     * and other values draw nothing. Animated sprites are drawn only on maps 22 to 24 and only if
     * readObjectLayer attached a state, matching the map check there.
     */
    private static void drawSprite(Graphics g, Sprite sprite) {
        if (sprite.kind == 0) {
            switch (sprite.frame) {
                case 0:
                    g.drawImage(sprite.image, sprite.posX - cameraX, sprite.posY - cameraY, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 1:
                    MathUtil2.drawTransformed(g, sprite.image, sprite.posX - cameraX, sprite.posY - cameraY, Graphics.BOTTOM | Graphics.LEFT, MathUtil2.TRANS_MIRROR);
                    break;
                case 2:
                    MathUtil2.drawTransformed(g, sprite.image, sprite.posX - cameraX, sprite.posY - cameraY, Graphics.BOTTOM | Graphics.LEFT, MathUtil2.TRANS_FLIP_V);
                    break;
                case 3:
                    MathUtil2.drawTransformed(g, sprite.image, sprite.posX - cameraX, sprite.posY - cameraY, Graphics.BOTTOM | Graphics.LEFT, MathUtil2.TRANS_ROT180);
                    break;
            }
        } else {
            if ((GameView.mapId == 22 || GameView.mapId == 23 || GameView.mapId == 24) && sprite.animState != null) {
                sprite.animState.render(g, sprite.posX - cameraX, sprite.posY - cameraY, sprite.frame, GameView.inMenu);
            }
        }
    }

    /**
     * Reads rows, cols and four ignored shorts, then one short per cell, stored minus one.
     * isPassable treats only 0 as blocked, so a file value of 1 blocks, while 0 (stored -1) and 2
     * (stored 1) are passable.
     */
    private static void readCollisionLayer(DataInputStream dis, Layer layer) {
        try {
            layer.rows = dis.readShort();
            layer.cols = dis.readShort();
            dis.readShort();
            dis.readShort();
            dis.readShort();
            dis.readShort();
            layer.collision = new int[layer.rows][layer.cols];
            for (int row = 0; row < layer.rows; row++) {
                for (int col = 0; col < layer.cols; col++) {
                    layer.collision[row][col] = dis.readShort() - 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path count is kept in spriteCount. Each entry is either [id, pointCount, then four
     * shorts per point] or, when the flag is false, [id, 0] after one skipped short. A path with 3
     * points gets length 2 + 12 = 14, with the points at 2-5, 6-9 and 10-13.
     */
    private static void readPathLayer(DataInputStream dis, Layer layer) {
        try {
            layer.spriteCount = dis.readShort();
            layer.paths = new int[layer.spriteCount][];
            for (int idx = 0; idx < layer.spriteCount; idx++) {
                short pathId = dis.readShort();
                boolean hasPoints = dis.readBoolean();
                if (hasPoints) {
                    short pointCount = dis.readShort();
                    layer.paths[idx] = new int[2 + (pointCount << 2)];
                    layer.paths[idx][0] = pathId;
                    layer.paths[idx][1] = pointCount;
                    for (int i = 2; i < 2 + (pointCount << 2); i += 4) {
                        layer.paths[idx][i] = dis.readShort();
                        layer.paths[idx][i + 1] = dis.readShort();
                        layer.paths[idx][i + 2] = dis.readShort();
                        layer.paths[idx][i + 3] = dis.readShort();
                    }
                } else {
                    dis.readShort();
                    layer.paths[idx] = new int[2];
                    layer.paths[idx][0] = pathId;
                    layer.paths[idx][1] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until the first setStage has found a tile layer.
     */
    public static Layer getCurrentLayer() {
        return currentLayer;
    }

    /**
     * Picks the first tile layer. If the map has no tile layer, the previous stage's currentLayer
     * stays in place, since the field is static.
     */
    private void findStartLayer() {
        for (int i = 0; i < layerCount; i++) {
            if (layers[i].type == 0) {
                currentLayer = layers[i];
                return;
            }
        }
    }

    /**
     * The scan does not stop early, so when several layers share a type the last one wins, whereas
     * findStartLayer keeps the first. It returns null when no layer has the type.
     */
    public final Layer getLayer(int type) {
        Layer result = null;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].type == type)
                result = layers[i];
        }
        return result;
    }

    /**
     * Centres the 240 by 320 viewport on (x, y) and clamps it to currentLayer's pixel size. For a
     * 40-column map of 24-pixel tiles (960 px), x = 100 gives 0 and x = 500 gives 380, while x =
     * 900 is past 960 - 120 = 840 and gives 720.
     */
    public static void setCamera(int x, int y) {
        if (x <= viewWidth >> 1) {
            cameraX = 0;
        } else if (x >= currentLayer.cols * tileWidth - (viewWidth >> 1)) {
            cameraX = currentLayer.cols * tileWidth - viewWidth;
        } else {
            cameraX = x - (viewWidth >> 1);
        }
        if (y <= viewHeight >> 1) {
            cameraY = 0;
        } else if (y >= currentLayer.rows * tileHeight - (viewHeight >> 1)) {
            cameraY = currentLayer.rows * tileHeight - viewHeight;
        } else {
            cameraY = y - (viewHeight >> 1);
        }
    }

    /**
     * Integer division truncates toward zero, so -5 maps to tile 0, not -1; a caller that may pass
     * negative values has to check first.
     */
    public static int toTileX(int px) {
        return px / tileWidth;
    }

    public static int toTileY(int py) {
        return py / tileHeight;
    }

    /**
     * Negative pixels are rejected here because the division would round them into tile 0.
     */
    public final boolean isPassablePixel(int px, int py) {
        if (px >= 0 && py >= 0) {
            return isPassable(py / tileHeight, px / tileWidth);
        }
        return false;
    }

    /**
     * The bounds come from the tile layer, while the values come from the collision layer, so the
     * collision grid must be at least as large. Cells out of range count as blocked, which lets
     * paintMinimap test neighbours past the map edge.
     */
    public final boolean isPassable(int row, int col) {
        if (col < getLayer(0).cols && row < getLayer(0).rows && col >= 0 && row >= 0) {
            int val = getLayer(2).collision[row][col];
            return val != 0;
        }
        return false;
    }

    /**
     * Writes val as given, without the minus-one shift applied on load, so 0 blocks and any other
     * value is passable. Cells out of range are ignored.
     */
    public final void setCollision(int row, int col, short val) {
        if (col < getLayer(2).cols && row < getLayer(2).rows && col >= 0 && row >= 0) {
            getLayer(2).collision[row][col] = val;
        }
    }

    /**
     * Rectangles that only touch do not overlap, and any size of 0 or less gives false.
     * (0,0,10,10) against (10,0,5,5) fails on 10 < 10.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return aw > 0 && ah > 0 && bw > 0 && bh > 0 && ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    /**
     * Draws the full-screen minimap: a tiled background, a title bar with the map name, a hint
     * bar, the collision grid at 12 pixels per cell, trigger markers with labels, the hero marker,
     * a frame and scroll arrows. It uses the scrollX, scrollY, viewPxW and viewPxH set by
     * updateCamera. Passability comes from this view's collision layer, and the map argument only
     * bounds the grid.
     */
    public final void paintMinimap(Graphics g, Layer map) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        for (short i = 0; i < 8; i++) {
            g.drawImage(GameView.nightImage, 0, i * GameView.nightImage.getHeight(), 0);
        }

        drawPanel(g, 0, 0, GameView.screenWidth, GameView.textSize + 6, true);
        InventoryScreen.drawText(g, GameView.mapName(GameView.mapId), GameView.screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER, 16777215);

        drawPanel(g, 0, GameView.screenHeight - GameView.textSize - 6, GameView.screenWidth, GameView.textSize + 6, true);
        g.drawImage(InventoryScreen.worldMap02, 30, GameView.screenHeight - (GameView.textSize + 6 >> 1), Graphics.VCENTER | Graphics.LEFT);

        InventoryScreen.drawText(g, "移动地图", 30 + InventoryScreen.worldMap02.getWidth() + 3, GameView.screenHeight - (GameView.textSize + 3) - 1, Graphics.TOP | Graphics.LEFT, 9029783);
        InventoryScreen.drawText(g, "#开启/关闭地图", 125, GameView.screenHeight - (GameView.textSize + 3) - 1, Graphics.TOP | Graphics.LEFT, 9029783);

        // The panel is at most 16 by 20 cells and shrinks to fit a smaller map.
        int mapW = 16;
        int mapH = 20;
        if (map.cols < 16) {
            mapW = map.cols;
        }
        if (map.rows < 20) {
            mapH = map.rows;
        }

        panelW = mapW * 12;
        panelH = mapH * 12;
        // Shift binds more loosely than minus, so this is (screenWidth - panelW) / 2. A 40 by 30
        // map gives a 192 by 240 panel, placed at (24, 40) on a 240 by 320 screen.
        panelX = GameView.screenWidth - panelW >> 1;
        panelY = GameView.screenHeight - panelH >> 1;

        g.setClip(panelX, panelY, panelW, panelH);

        // This is the same culling as in paintMap, at 12 pixels per cell. Drawing subtracts
        // scrollX % 12, so a partly scrolled cell starts past the panel edge, where the clip hides
        // it.
        startCol = scrollX / 12;
        endCol = (scrollX + viewPxW) / 12;
        startRow = scrollY / 12;
        endRow = (scrollY + viewPxH) / 12;

        if (startCol < 0)
            startCol = 0;
        if (endCol >= map.cols)
            endCol = map.cols - 1;
        if (startRow < 0)
            startRow = 0;
        if (endRow >= map.rows)
            endRow = map.rows - 1;

        int drawX = 0;
        int drawY = 0;
        colCount = 0;
        rowCount = 0;

        for (int row = startRow; row <= endRow; row++) {
            colCount = 0;
            for (int col = startCol; col <= endCol; col++) {
                if (isPassable(row, col)) {
                    drawX = panelX + colCount * 12 - scrollX % 12;
                    drawY = panelY + rowCount * 12 - scrollY % 12;
                    g.drawImage(InventoryScreen.map09, drawX, drawY, Graphics.LEFT | Graphics.TOP);
                } else {
                    drawX = panelX + colCount * 12 - scrollX % 12;
                    drawY = panelY + rowCount * 12 - scrollY % 12;
                    // A blocked cell is drawn as a dark square. Each side or corner that touches a
                    // passable cell gets a 2-pixel light strip, which outlines the walkable area.
                    g.setColor(3550763);
                    g.fillRect(drawX, drawY, 12, 12);
                    g.setColor(13543794);
                    if (isPassable(row - 1, col)) {
                        g.fillRect(drawX, drawY, 12, 2);
                    }
                    if (isPassable(row + 1, col)) {
                        g.fillRect(drawX, drawY + 10, 12, 2);
                    }
                    if (isPassable(row, col - 1)) {
                        g.fillRect(drawX, drawY, 2, 12);
                    }
                    if (isPassable(row, col + 1)) {
                        g.fillRect(drawX + 10, drawY, 2, 12);
                    }
                    if (isPassable(row - 1, col - 1)) {
                        g.fillRect(drawX, drawY, 2, 2);
                    }
                    if (isPassable(row - 1, col + 1)) {
                        g.fillRect(drawX + 10, drawY, 2, 2);
                    }
                    if (isPassable(row + 1, col - 1)) {
                        g.fillRect(drawX, drawY + 10, 2, 2);
                    }
                    if (isPassable(row + 1, col + 1)) {
                        g.fillRect(drawX + 10, drawY + 10, 2, 2);
                    }
                }
                colCount++;
            }
            rowCount++;
        }

        int sx, sy;
        // Markers are placed from trigger columns 3 and 2 at 12 pixels per cell, falling back to
        // column 1 when column 3 is -1. Column 11 picks the marker image and its turn, and column
        // 6 is passed to GameView.mapName for the label text.
        if (GameView.instance.triggers != null) {
            for (int i = GameView.instance.triggers.length - 1; i >= 0; i--) {
                sx = panelX + GameView.instance.triggers[i][3] * 12 + 6 - scrollX;
                sy = panelY + GameView.instance.triggers[i][2] * 12 + 3 - scrollY;
                if (GameView.instance.triggers[i][3] == -1) {
                    sx = panelX + GameView.instance.triggers[i][1] * 12 + 6 - scrollX;
                }

                switch (GameView.instance.triggers[i][11]) {
                    // Case -1 uses map08 and, when column 2 is -1, takes the row from column 0
                    // instead.
                    case -1:
                        if (GameView.instance.triggers[i][2] == -1) {
                            sy = panelY + GameView.instance.triggers[i][0] * 12 + 3 - scrollY;
                            g.drawImage(InventoryScreen.map08, sx - 6, sy + 10, 0);
                            drawLabel(g, sx - 6 - (GameView.mapName(GameView.instance.triggers[i][6]).length() * GameView.textSize >> 1), sy - GameView.textSize, GameView.mapName(GameView.instance.triggers[i][6]));
                        } else {
                            g.drawImage(InventoryScreen.map08, sx - 12, sy + 10, 0);
                            drawLabel(g, sx - 12 - (GameView.mapName(GameView.instance.triggers[i][6]).length() * GameView.textSize >> 1), sy - GameView.textSize, GameView.mapName(GameView.instance.triggers[i][6]));
                        }
                        break;
                    case 0:
                        g.drawImage(InventoryScreen.map06, sx, sy, 0);
                        drawLabel(g, sx - (GameView.mapName(GameView.instance.triggers[i][6]).length() * GameView.textSize >> 1), sy + InventoryScreen.map06.getHeight(), GameView.mapName(GameView.instance.triggers[i][6]));
                        break;
                    case 1:
                        sy += 3;
                        sx = panelX + GameView.instance.triggers[i][3] * 12 + 8 - scrollX;
                        sx -= GameView.textSize;
                        sx -= 5;
                        MathUtil2.drawTransformed(g, InventoryScreen.map06, sx, sy, 0, MathUtil2.TRANS_MIRROR_ROT90);
                        drawLabel(g, sx - 10 - GameView.mapName(GameView.instance.triggers[i][6]).length() * GameView.textSize, sy - GameView.textSize / 2, GameView.mapName(GameView.instance.triggers[i][6]));
                        break;
                    case 2:
                        sy = panelY + GameView.instance.triggers[i][2] * 12 + 8 - scrollY;
                        MathUtil2.drawTransformed(g, InventoryScreen.map06, sx, sy - 10, 0, MathUtil2.TRANS_FLIP_V);
                        drawLabel(g, sx - (GameView.mapName(GameView.instance.triggers[i][6]).length() >> 1) * GameView.textSize, sy - 18 - GameView.textSize, GameView.mapName(GameView.instance.triggers[i][6]));
                        break;
                    case 3:
                        sy = panelY + GameView.instance.triggers[i][2] * 12 + 6 - scrollY;
                        sx = panelX + GameView.instance.triggers[i][3] * 12 + 3 - scrollX;
                        sx += GameView.textSize;
                        sx += 5;
                        MathUtil2.drawTransformed(g, InventoryScreen.map06, sx, sy, 0, MathUtil2.TRANS_LEFT);
                        drawLabel(g, sx + InventoryScreen.map06.getWidth() + 10, sy - GameView.textSize / 2, GameView.mapName(GameView.instance.triggers[i][6]));
                        break;
                }
            }
        }

        // Halving the hero's pixel coordinates puts a 24-pixel tile onto a 12-pixel cell. Facing 0
        // to 3 picks the marker's turn, and any other facing draws no marker.
        sx = panelX + (GameView.hero.pixelX >> 1) - scrollX;
        sy = panelY + (GameView.hero.pixelY >> 1) - scrollY;
        switch (GameView.hero.getFacing()) {
            case 0:
                MathUtil2.drawTransformed(g, InventoryScreen.roleBiao, sx - 4, sy - 5, 0, MathUtil2.TRANS_RIGHT);
                break;
            case 1:
                MathUtil2.drawTransformed(g, InventoryScreen.roleBiao, sx - 4, sy - 5, 0, MathUtil2.TRANS_MIRROR);
                break;
            case 2:
                MathUtil2.drawTransformed(g, InventoryScreen.roleBiao, sx - 4, sy - 5, 0, MathUtil2.TRANS_LEFT);
                break;
            case 3:
                g.drawImage(InventoryScreen.roleBiao, sx - 5, sy - 4, 0);
                break;
        }

        // The clip is reset before the frame is drawn, so the frame can sit 2 pixels outside the
        // panel.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        drawPanel(g, panelX - 2, panelY - 2, panelW + 4, panelH + 4, false);

        g.setColor(16711680);
        // Arrows appear only when the map is larger than the panel and can still scroll that way.
        // frameCounter % 3 shifts them by 0 to 2 pixels from frame to frame.
        if (map.cols > 16) {
            if (scrollX > 0) {
                g.drawImage(InventoryScreen.map06Alt, panelX - 6 - GameView.frameCounter % 3, GameView.screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
            }
            if (scrollX < map.cols * 12 - panelW) {
                MathUtil2.drawTransformed(g, InventoryScreen.map06Alt, panelX + panelW + 6 + GameView.frameCounter % 3, GameView.screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER, MathUtil2.TRANS_MIRROR);
            }
        }

        g.setColor(16711680);
        if (map.rows > 20) {
            if (scrollY > 0) {
                MathUtil2.drawTransformed(g, InventoryScreen.map06Alt, GameView.screenWidth >> 1, panelY - 6 - GameView.frameCounter % 3, Graphics.BOTTOM | Graphics.HCENTER, MathUtil2.TRANS_RIGHT);
            }
            if (scrollY < map.rows * 12 - panelH) {
                MathUtil2.drawTransformed(g, InventoryScreen.map06Alt, GameView.screenWidth >> 1, panelY + panelH + 6 + GameView.frameCounter % 3, Graphics.TOP | Graphics.HCENTER, MathUtil2.TRANS_LEFT);
            }
        }
    }

    /**
     * Sizes the minimap viewport from the collision layer and clamps the scroll around the focus,
     * the same way setCamera does, at 12 pixels per cell. For 40 collision columns (480 px) and a
     * 192-pixel view, focusX 50 gives 0 and 200 gives 104, while 430 is past 480 - 96 = 384 and
     * gives 288.
     */
    public final void updateCamera() {
        short mapW = 16;
        short mapH = 20;
        if (getInstance().getLayer(2).cols < 16) {
            mapW = (short) getInstance().getLayer(2).cols;
        }
        if (getInstance().getLayer(2).rows < 20) {
            mapH = (short) getInstance().getLayer(2).rows;
        }

        viewPxW = mapW * 12;
        viewPxH = mapH * 12;

        if (focusX <= viewPxW >> 1) {
            scrollX = 0;
        } else if (focusX >= getInstance().getLayer(2).cols * 12 - (viewPxW >> 1)) {
            scrollX = getInstance().getLayer(2).cols * 12 - viewPxW;
        } else {
            scrollX = focusX - (viewPxW >> 1);
        }

        if (focusY <= viewPxH >> 1) {
            scrollY = 0;
        } else if (focusY >= getInstance().getLayer(2).rows * 12 - (viewPxH >> 1)) {
            scrollY = getInstance().getLayer(2).rows * 12 - viewPxH;
        } else {
            scrollY = focusY - (viewPxH >> 1);
        }
    }

    /**
     * Moves the focus by (dx, dy) and holds it where a viewPxW by viewPxH view fits inside the
     * map, then recomputes the scroll. Once updateCamera has sized the view for a map narrower
     * than the panel, both bounds equal half the map width, so the focus cannot move on that axis.
     */
    public final void scrollCamera(int dx, int dy) {
        if (dx != 0) {
            getInstance().focusX += dx;
            if (getInstance().focusX < viewPxW >> 1) {
                getInstance().focusX = viewPxW >> 1;
            }
            if (getInstance().focusX > getInstance().getLayer(2).cols * 12 - (viewPxW >> 1)) {
                getInstance().focusX = getInstance().getLayer(2).cols * 12 - (viewPxW >> 1);
            }
        }
        if (dy != 0) {
            getInstance().focusY += dy;
            if (getInstance().focusY < viewPxH >> 1) {
                getInstance().focusY = viewPxH >> 1;
            }
            if (getInstance().focusY > getInstance().getLayer(2).rows * 12 - (viewPxH >> 1)) {
                getInstance().focusY = getInstance().getLayer(2).rows * 12 - (viewPxH >> 1);
            }
        }
        updateCamera();
    }

    /**
     * Replaces GameView.instance.triggers with a grid read from path: a row count, a row width,
     * then that many shorts per row. paintMap reads columns 3, 4 and 11, and paintMinimap reads
     * columns 0 to 3, 6 and 11, so each row needs at least 12 values.
     */
    public static void loadObjectGrid(String path) {
        try {
            InputStream is = MapView.class.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            short triggerCount = dis.readShort();
            short valueCount = dis.readShort();
            GameView.instance.triggers = new short[triggerCount][valueCount];
            for (int row = 0; row < triggerCount; row++) {
                for (int col = 0; col < valueCount; col++) {
                    GameView.instance.triggers[row][col] = dis.readShort();
                }
            }
            dis.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a box with an optional black fill and a one-pixel border inset by one pixel. The
     * worldMap03 image is placed at each corner and turned for that corner through MathUtil2.
     */
    private static void drawPanel(Graphics g, int x, int y, int w, int h, boolean fill) {
        if (fill) {
            g.setColor(0);
            g.fillRect(x, y, w, h);
            g.setColor(13408563);
        }
        g.setColor(10053171);
        g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
        g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
        g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        g.drawImage(InventoryScreen.worldMap03, x, y, 0);
        MathUtil2.drawTransformed(g, InventoryScreen.worldMap03, x + w - InventoryScreen.worldMap03.getWidth(), y, 0, MathUtil2.TRANS_RIGHT);
        MathUtil2.drawTransformed(g, InventoryScreen.worldMap03, x, y + h - InventoryScreen.worldMap03.getHeight(), 0, MathUtil2.TRANS_LEFT);
        MathUtil2.drawTransformed(g, InventoryScreen.worldMap03, x + w - InventoryScreen.worldMap03.getWidth(), y + h - InventoryScreen.worldMap03.getHeight(), 0, MathUtil2.TRANS_ROT180);
    }

    /**
     * Sizes a filled box from the character count: a 4-character name with textSize 12 gives a box
     * of 56 by 20 pixels. The text is drawn in white at (x+4, y+3).
     */
    private static void drawLabel(Graphics g, int x, int y, String text) {
        int w = text.length() * GameView.textSize + 8;
        int h = GameView.textSize + 8;
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(13408563);
        g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
        g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
        g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        g.drawImage(InventoryScreen.worldMap03, x, y, 0);
        MathUtil2.drawTransformed(g, InventoryScreen.worldMap03, x + w - InventoryScreen.worldMap03.getWidth(), y, 0, MathUtil2.TRANS_RIGHT);
        MathUtil2.drawTransformed(g, InventoryScreen.worldMap03, x, y + h - InventoryScreen.worldMap03.getHeight(), 0, MathUtil2.TRANS_LEFT);
        MathUtil2.drawTransformed(g, InventoryScreen.worldMap03, x + w - InventoryScreen.worldMap03.getWidth(), y + h - InventoryScreen.worldMap03.getHeight(), 0, MathUtil2.TRANS_ROT180);
        InventoryScreen.drawText(g, text, x + 3 + 1, y + 3, 0, 16777215);
    }

    /**
     * One map object, filled in by readObjectLayer. Kind 0 uses image and a transform flag in
     * frame; any other kind uses anim and animState, which stay null where no animation applies.
     */
    final class Sprite {
        int kind = 0;
        int frame = 0;
        int tileId = 0;
        int animKind = -1;
        int animSequence = -1;
        int posX = 0;
        int posY = 0;
        Image image;
        Image[] frames;
        Animation anim;
        AnimationState animState;

        Sprite() {
        }
    }

    /**
     * One map layer, where type says which fields are filled: tileIds and tileFlags for 0, sprites
     * for 1, collision for 2 and paths for 3. rows and cols are set only for types 0 and 2, and
     * spriteCount holds the path count for type 3.
     */
    final class Layer {
        byte type = 0;
        int rows = 0;
        int cols = 0;
        int[][] tileIds = null;
        int[][] tileFlags = null;
        int spriteCount;
        Sprite[] sprites;
        int[][] collision = null;
        int[][] paths = null;

        Layer() {
        }
    }
}
