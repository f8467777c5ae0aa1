/*
 * Holds the pieces of one level on an 11 by 11 grid, using one of five fixed maps. startLevel
 * allocates the static arrays, fills the blocks and enemies from the map and creates
 * GameCanvas.walker at the start cell. updateAll then moves active pieces one cell every fourth
 * call, and drawAll draws them with a pixel slide between cells. Entries in the trail array copy
 * positions from the walker's history arrays instead of moving by themselves, and clear,
 * removeEntry and the enemy step remove them. startLevel has to run before the other static
 * methods, since only isCleared checks the arrays for null.
 */
package unnamed;

/**
 * Board pieces for the 11 by 11 grid. The static arrays hold the current level's blocks, enemies
 * and the trail behind the hero. Any entry with row 11 or more is inactive and is neither updated
 * nor drawn.
 */
public final class GameBoard {
    /**
     * Five slots, rebuilt by startLevel. Slots beyond the map's enemy count keep the values set by
     * reset and stay inactive.
     */
    public static GameBoard[] enemies;
    /**
     * Selects the map used by both startLevel and isBlocked.
     */
    private static int levelIndex;
    public static GameBoard[] blocks;
    /**
     * Nothing in this class adds entries here, it only removes them. removeEntry keeps the
     * remaining entries packed from slot 0 with no gaps.
     */
    public static GameBoard[] trail;
    public static int trailLength;
    /**
     * Zero means the piece moves by itself. A value n makes update copy walker history slot n - 1
     * and makes drawSelf skip the slide offset.
     */
    public int trailIndex;
    public int kind;
    /**
     * Any value of 11 or more marks the piece inactive. reset uses 1000000.
     */
    public int row;
    public int col;
    /**
     * prevRow and prevCol hold the cell from the last four-tick step, and drawSelf slides only
     * while they differ from row and col.
     */
    public int prevRow;
    public int prevCol;
    /**
     * 0 decreases row, 1 increases col, 2 increases row, 3 decreases col, and 4 means still.
     */
    public int dir;
    /**
     * Blocks start at 3, so their first update reaches 4 and takes a step at once. Enemies start
     * at 0 and wait four updates.
     */
    private int tick;

    /**
     * Each map is indexed row * 11 + col. Values are 0 empty, 1 hero start, 2 to 5 block kinds, 6
     * enemy. For example, map1[60] is row 5, col 5.
     */
    private static final int[][] levelMaps;
    public static int[] idleFrames;
    public static int[] pieceFrames;
    public static int[] enemyFrames;

    static {
        levelMaps = new int[5][];

        int[] map1 = new int[11 * 11];
        map1[12] = 5; map1[13] = 5; map1[14] = 5; map1[15] = 5;
        map1[20] = 6;
        map1[48] = 4; map1[50] = 4;
        map1[51] = 3;
        map1[60] = 1;
        map1[68] = 3; map1[69] = 3; map1[70] = 3;
        map1[72] = 4; map1[82] = 4; map1[84] = 4;
        map1[100] = 2; map1[101] = 2; map1[102] = 2; map1[103] = 2;
        levelMaps[0] = map1;

        int[] map2 = new int[11 * 11];
        map2[12] = 6;
        map2[15] = 4; map2[26] = 4; map2[36] = 4; map2[37] = 4;
        map2[39] = 3; map2[40] = 3; map2[46] = 2;
        map2[49] = 5; map2[51] = 3;
        map2[57] = 2; map2[59] = 2;
        map2[60] = 1;
        map2[61] = 3; map2[68] = 2;
        map2[71] = 4; map2[80] = 2;
        map2[81] = 5; map2[84] = 5;
        map2[93] = 5; map2[94] = 5;
        map2[108] = 6;
        levelMaps[1] = map2;

        int[] map3 = new int[11 * 11];
        map3[15] = 2; map3[16] = 2; map3[17] = 2;
        map3[20] = 6;
        map3[38] = 2; map3[39] = 6; map3[45] = 5;
        map3[49] = 2; map3[53] = 4; map3[56] = 5;
        map3[58] = 5; map3[59] = 5; map3[61] = 4;
        map3[62] = 4; map3[64] = 4; map3[67] = 5;
        map3[71] = 3; map3[75] = 4; map3[82] = 3;
        // The hero starts at cell 104 here, which is row 9, col 5, because 104 / 11 = 9 and 104 %
        // 11 = 5.
        map3[102] = 2; map3[103] = 3; map3[104] = 1;
        map3[105] = 3;
        levelMaps[2] = map3;

        int[] map4 = new int[11 * 11];
        map4[14] = 3; map4[16] = 6; map4[17] = 3; map4[18] = 3;
        map4[20] = 6; map4[40] = 5; map4[42] = 2; map4[45] = 4;
        map4[48] = 3; map4[49] = 1; map4[50] = 4; map4[53] = 2;
        map4[56] = 4; map4[57] = 5; map4[58] = 5; map4[64] = 2;
        map4[67] = 4; map4[71] = 4; map4[72] = 3; map4[78] = 4;
        map4[80] = 2; map4[81] = 2; map4[83] = 2; map4[102] = 6;
        map4[104] = 5; map4[105] = 5; map4[106] = 5;
        levelMaps[3] = map4;

        int[] map5 = new int[11 * 11];
        map5[16] = 6; map5[25] = 3; map5[28] = 4; map5[31] = 6;
        map5[34] = 5; map5[35] = 5; map5[41] = 3; map5[47] = 4;
        map5[48] = 4; map5[49] = 4; map5[52] = 3; map5[56] = 6;
        map5[57] = 5; map5[62] = 2; map5[69] = 5; map5[70] = 3;
        map5[72] = 2; map5[74] = 2; map5[75] = 4; map5[81] = 3;
        map5[84] = 2; map5[86] = 3; map5[102] = 2; map5[103] = 2;
        map5[105] = 1;
        levelMaps[4] = map5;

        // drawFrame splits each id by thousands, so 3002 is sheet 3, frame 2. drawSelf reads only
        // entries 0 to 3 of this array.
        idleFrames = new int[]{3000, 3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008};
        // drawSelf indexes entries 0 to 15, four directions for each of the four block kinds.
        pieceFrames = new int[]{4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4011, 4012, 4013, 4014, 4015, 4016};
        enemyFrames = new int[]{8000, 8001, 8002, 8003};
    }

    /**
     * Only startLevel creates instances.
     */
    private GameBoard() {
    }

    /**
     * Setting trailIndex back to 0 makes the detached pieces step and slide on their own again.
     * The walker's history arrays are left untouched.
     */
    public static final void clear() {
        for (int i = 0; i < trail.length; ++i) {
            if (trail[i] != null) {
                trail[i].trailIndex = 0;
                trail[i] = null;
            }
        }

        trailLength = 0;
    }

    /**
     * Row 1000000 counts as inactive in updateAll, drawAll and isCleared. Kind 1000000 matches no
     * case in drawSelf.
     */
    public final void reset() {
        this.row = 1000000;
        this.col = 1000000;
        this.dir = 1000000;
        this.kind = 1000000;
        this.trailIndex = 0;
    }

    /**
     * Takes the first trail entry whose kind equals k out of the trail. Each later entry moves
     * back one slot, takes over the row, col and dir of the entry before it, and loses one from
     * trailIndex. For example, with A, B and C in slots 0 to 2, removing B moves C into slot 1 at
     * B's old cell and empties slot 2. The removed entry keeps its own fields. The history arrays
     * are then rewritten from the trail.
     */
    public static final GameBoard removeEntry(int k) {
        int index = -1;
        GameBoard entry = null;

        for (int i = 0; i < trail.length; ++i) {
            if ((entry = trail[i]) != null && entry.kind == k) {
                // trailLength drops only on a match.
                --trailLength;
                index = i;
                break;
            }
        }

        if (index > -1) {
            // shift the following entries back one slot, each taking the position of the one before
            int rowCarry = entry.row;
            int colCarry = entry.col;
            int dirCarry = entry.dir;

            for (int i = index + 1; i < trail.length; ++i) {
                if (trail[i] == null) {
                    trail[i - 1] = null;
                    break;
                }

                int rowNext = trail[i].row;
                int colNext = trail[i].col;
                int dirNext = trail[i].dir;
                trail[i].row = rowCarry;
                trail[i].col = colCarry;
                trail[i].dir = dirCarry;
                --trail[i].trailIndex;
                trail[i - 1] = trail[i];
                rowCarry = rowNext;
                colCarry = colNext;
                dirCarry = dirNext;
            }

            // A full array has no null slot to stop the loop, so the last slot is emptied here as
            // well.
            trail[trail.length - 1] = null;
        }

        // Reads trail[1] through trail[trailLength], so those slots must hold entries. History
        // slot 0 is never written here.
        for (int i = 1; i < trailLength + 1; ++i) {
            GameCanvas.walker.rowHistory[i] = trail[i].row;
            GameCanvas.walker.colHistory[i] = trail[i].col;
            GameCanvas.walker.dirHistory[i] = trail[i].dir;
        }

        return entry;
    }

    /**
     * Searches for kind k + 1, not k. For example, k = 1 finds an entry of kind 2.
     */
    public static final boolean hasEntry(int k) {
        boolean found = false;

        for (int i = 0; i < trail.length; ++i) {
            if (trail[i] != null && trail[i].kind == k + 1) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * The arrays are allocated once (5 enemies, 30 trail slots, 30 blocks) and refilled on every
     * call.
     */
    public static final void startLevel(int level) {
        // Must be 0 to 4, because levelMaps holds five maps.
        levelIndex = level;
        if (enemies == null) {
            enemies = new GameBoard[5];
        }

        for (int i = 0; i < enemies.length; ++i) {
            // Fresh objects replace the old ones on every call rather than being reused.
            enemies[i] = new GameBoard();
            enemies[i].reset();
        }

        if (trail == null) {
            trail = new GameBoard[30];
        }

        for (int i = 0; i < trail.length; ++i) {
            trail[i] = null;
        }

        trailLength = 0;
        if (blocks == null) {
            blocks = new GameBoard[30];
        }

        for (int i = 0; i < blocks.length; ++i) {
            blocks[i] = new GameBoard();
            blocks[i].reset();
        }

        int[] levelMap = levelMaps[levelIndex];
        int blockCount = 0;
        int enemyCount = 0;

        for (int cell = 0; cell < levelMap.length; ++cell) {
            // Once 30 blocks are placed, every later cell is skipped, including hero and enemy
            // cells.
            if (blockCount < blocks.length && levelMap[cell] > 0) {
                if (levelMap[cell] >= 2 && levelMap[cell] <= 5) {
                    blocks[blockCount].kind = levelMap[cell];
                    blocks[blockCount].dir = 4;
                    // Cell 48, for example, gives row 4 and col 4. Dir 4 keeps the block still
                    // until something sets another direction.
                    blocks[blockCount].row = cell / 11;
                    blocks[blockCount].prevRow = blocks[blockCount].row;
                    blocks[blockCount].col = cell % 11;
                    blocks[blockCount].prevCol = blocks[blockCount].col;
                    blocks[blockCount].tick = 3;
                    blocks[blockCount].trailIndex = 0;
                    ++blockCount;
                } else if (levelMap[cell] == 1) {
                    // Each of the five maps holds exactly one cell with value 1, so every call
                    // replaces the walker.
                    GameCanvas.walker = new Walker(cell / 11, cell % 11);
                } else if (levelMap[cell] == 6) {
                    // Each map may hold at most five enemy cells, since enemyCount is only bounded
                    // by the five enemy slots.
                    enemies[enemyCount].kind = levelMap[cell];
                    enemies[enemyCount].row = cell / 11;
                    enemies[enemyCount].col = cell % 11;
                    // prevRow, prevCol and tick are left at 0 on a new enemy until its first step.
                    enemies[enemyCount].dir = 0;
                    enemies[enemyCount].trailIndex = 0;
                    ++enemyCount;
                }
            }
        }
    }

    /**
     * Enemies do not count toward the result. The level is cleared only when every one of the 30
     * block slots has row 11 or more.
     */
    public static final boolean isCleared() {
        if (blocks == null) {
            return false;
        } else {
            boolean result = true;

            for (int i = 0; i < blocks.length; ++i) {
                if (blocks[i].row < 11) {
                    result = false;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Enemies are drawn after blocks, so they appear on top of them.
     */
    public static final void drawAll(SpriteRenderer renderer) {
        for (int i = 0; i < blocks.length; ++i) {
            if (blocks[i].row < 11) {
                blocks[i].drawSelf(renderer);
            }
        }

        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i].row < 11) {
                enemies[i].drawSelf(renderer);
            }
        }
    }

    private final void drawSelf(SpriteRenderer renderer) {
        // Cell to pixel: row 5, col 5 gives x 96 and y 128. drawFrameAt anchors the frame's
        // bottom-right corner there, so a 16-pixel frame covers x 80 to 96.
        int x = this.col * 16 + 16;
        int y = this.row * 16 + 16 + 32;
        if (this.trailIndex == 0) {
            // A step happens when tick % 4 is 0, so right after a move to the right the offset is
            // -16 and the piece is drawn at its old cell. The following updates give -12, -8 and
            // -4 until the next step resets prevCol.
            if (this.col - this.prevCol != 0) {
                if (this.dir == 1) {
                    x = x - 16 + this.tick % 4 * 4;
                } else if (this.dir == 3) {
                    x = x + 16 - this.tick % 4 * 4;
                }
            }

            if (this.row - this.prevRow != 0) {
                if (this.dir == 0) {
                    y = y + 16 - this.tick % 4 * 4;
                } else if (this.dir == 2) {
                    y = y - 16 + this.tick % 4 * 4;
                }
            }
        }

        // Kinds 2 to 5 take pieceFrames (kind - 2) * 4 + dir. When still, they take idleFrames 3,
        // 0, 2 and 1 in turn. Kind 6 uses enemyFrames[dir], so dir must stay within 0 to 3.
        switch (this.kind) {
            case 2:
                if (this.dir == 4) {
                    renderer.drawFrameAt(idleFrames[3], x, y);
                } else {
                    renderer.drawFrameAt(pieceFrames[this.dir], x, y);
                }
                break;

            case 3:
                if (this.dir == 4) {
                    renderer.drawFrameAt(idleFrames[0], x, y);
                } else {
                    renderer.drawFrameAt(pieceFrames[4 + this.dir], x, y);
                }
                break;

            case 4:
                if (this.dir == 4) {
                    renderer.drawFrameAt(idleFrames[2], x, y);
                } else {
                    renderer.drawFrameAt(pieceFrames[8 + this.dir], x, y);
                }
                break;

            case 5:
                if (this.dir == 4) {
                    renderer.drawFrameAt(idleFrames[1], x, y);
                } else {
                    renderer.drawFrameAt(pieceFrames[12 + this.dir], x, y);
                }
                break;

            case 6:
                renderer.drawFrameAt(enemyFrames[this.dir], x, y);
        }

    }

    /**
     * Blocks update before enemies, so an enemy's trail check sees the block positions already set
     * for this frame.
     */
    public static final void updateAll() {
        for (int i = 0; i < blocks.length; ++i) {
            if (blocks[i].row < 11) {
                blocks[i].update();
            }
        }

        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i].row < 11) {
                enemies[i].update();
            }
        }

    }

    /**
     * Runs up to three phases in order: an enemy cuts the trail, a trail entry copies its history
     * slot, and every fourth tick a free piece takes one step.
     */
    private final void update() {
        // An enemy standing on a trail block cuts the trail there. trailLength becomes that entry's
        // trailIndex - 1, and every slot from that trailIndex on is emptied so those entries move
        // freely again.
        if (this.kind == 6) {
            for (int i = 0; i < trail.length; ++i) {
                if (trail[i] != null && trail[i].row < 11 && trail[i].kind <= 5 && trail[i].kind >= 2 && this.row == trail[i].row && this.col == trail[i].col) {
                    trailLength = trail[i].trailIndex - 1;

                    for (int k = trail[i].trailIndex; k < trail.length; ++k) {
                        if (trail[k] != null) {
                            trail[k].trailIndex = 0;
                            trail[k] = null;
                        }
                    }
                }
            }
        }

        // The copy happens only while the walker's row or col differs from history slot 0. A
        // trailIndex of 1 follows slot 0.
        if (this.trailIndex > 0 && (GameCanvas.walker.col != GameCanvas.walker.colHistory[0] || GameCanvas.walker.row != GameCanvas.walker.rowHistory[0])) {
            this.col = GameCanvas.walker.colHistory[this.trailIndex - 1];
            this.row = GameCanvas.walker.rowHistory[this.trailIndex - 1];
            this.dir = GameCanvas.walker.dirHistory[this.trailIndex - 1];
        }

        ++this.tick;
        if (this.tick % 4 == 0) {
            // This snapshot is taken every fourth tick even for still and trail pieces, so their
            // slide offset goes back to zero.
            this.prevCol = this.col;
            this.prevRow = this.row;
            // The random value is drawn on every fourth tick, even when no step follows. A value
            // outside 0 to 3 matches no case and leaves the piece in place.
            int randomDir = Assets.nextRandom(4);
            // A piece with dir 4 never steps here, and nothing in update changes its dir.
            if (this.trailIndex == 0 && this.row < 11 && this.dir != 4) {
                // keep going the current way if possible, otherwise try a random direction
                switch (this.dir) {
                    case 0:
                        // A step needs a cell inside the grid that the stage reports as free and
                        // that isBlocked rejects. Each step moves by one cell and then returns.
                        if (this.row > 0 && GameCanvas.stage.isFree(this.row - 1, this.col) && !this.isBlocked(this.row - 1, this.col)) {
                            --this.row;
                            return;
                        }
                        break;
                    case 1:
                        if (this.col < 10 && GameCanvas.stage.isFree(this.row, this.col + 1) && !this.isBlocked(this.row, this.col + 1)) {
                            ++this.col;
                            return;
                        }
                        break;
                    case 2:
                        if (this.row < 10 && GameCanvas.stage.isFree(this.row + 1, this.col) && !this.isBlocked(this.row + 1, this.col)) {
                            ++this.row;
                            return;
                        }
                        break;
                    case 3:
                        if (this.col > 0 && GameCanvas.stage.isFree(this.row, this.col - 1) && !this.isBlocked(this.row, this.col - 1)) {
                            --this.col;
                            return;
                        }
                }

                // Reached when the current direction is blocked. dir changes only if the random
                // step succeeds; otherwise the piece waits four more ticks.
                switch (randomDir) {
                    case 0:
                        if (this.row > 0 && GameCanvas.stage.isFree(this.row - 1, this.col) && !this.isBlocked(this.row - 1, this.col)) {
                            this.dir = randomDir;
                            --this.row;
                            return;
                        }
                        break;
                    case 1:
                        if (this.col < 10 && GameCanvas.stage.isFree(this.row, this.col + 1) && !this.isBlocked(this.row, this.col + 1)) {
                            this.dir = randomDir;
                            ++this.col;
                            return;
                        }
                        break;
                    case 2:
                        if (this.row < 10 && GameCanvas.stage.isFree(this.row + 1, this.col) && !this.isBlocked(this.row + 1, this.col)) {
                            this.dir = randomDir;
                            ++this.row;
                            return;
                        }
                        break;
                    case 3:
                        if (this.col > 0 && GameCanvas.stage.isFree(this.row, this.col - 1) && !this.isBlocked(this.row, this.col - 1)) {
                            this.dir = randomDir;
                            --this.col;
                            return;
                        }
                }
            }

        }
    }

    /**
     * Reads the level's starting map, not live block positions. For example, cell (4, 4) in map 1
     * is index 48 with value 4, so it is blocked even after that block has moved. Hero and enemy
     * cells are not blocked.
     */
    private final boolean isBlocked(int cellRow, int cellCol) {
        int[] levelMap = levelMaps[levelIndex];
        return levelMap[cellRow * 11 + cellCol] >= 2 && levelMap[cellRow * 11 + cellCol] <= 5;
    }
}
