/*
 * Describes one level as an 11 by 11 grid of cell values taken from layouts and answers movement
 * questions about it. draw paints the background and tile frames; isFree and isPassable decide
 * whether a walker may enter a cell, and getHome reports home cells. create is the only way to
 * build a Stage and fixes which layout it reads.
 */
package unnamed;

public final class Stage {
    private int levelIndex;
    
    /**
     * Five levels, each 121 values stored row by row and read at index row*11+col. Values 0 to 4
     * are open, 5 to 8 block movement, 10 to 13 allow entry in one direction only, and 14 is open
     * but not drawn.
     */
    public static final int[][] layouts = {
            new int[] {
                    5, 5, 6, 5, 6, 5, 7, 5, 8, 5, 5,
                    5, 0, 0, 0, 0, 1, 0, 0, 0, 0, 7,
                    8, 7, 0, 8, 6, 10, 5, 7, 0, 0, 5,
                    5, 0, 0, 0, 0, 0, 0, 0, 8, 0, 7,
                    7, 0, 5, 7, 0, 5, 0, 0, 6, 0, 5,
                    5, 3, 0, 0, 0, 0, 7, 0, 11, 4, 6,
                    6, 0, 0, 0, 0, 5, 0, 0, 6, 0, 5,
                    6, 0, 5, 5, 6, 0, 5, 0, 0, 0, 8,
                    5, 0, 0, 0, 0, 0, 0, 5, 0, 0, 5,
                    5, 0, 0, 0, 0, 2, 0, 0, 0, 0, 6,
                    8, 8, 7, 5, 6, 6, 5, 8, 5, 5, 6 },
            new int[] {
                    5, 5, 5, 6, 5, 7, 5, 5, 5, 7, 5,
                    5, 0, 0, 0, 0, 4, 0, 0, 0, 0, 6,
                    6, 0, 5, 8, 0, 8, 5, 7, 5, 0, 5,
                    5, 12, 6, 0, 0, 0, 0, 0, 5, 0, 6,
                    5, 0, 0, 0, 6, 0, 5, 0, 14, 0, 8,
                    7, 2, 0, 5, 0, 0, 0, 8, 0, 1, 5,
                    5, 0, 0, 0, 8, 0, 14, 0, 0, 0, 6,
                    8, 0, 7, 0, 0, 7, 0, 0, 6, 0, 7,
                    5, 0, 6, 5, 0, 0, 0, 5, 5, 0, 8,
                    5, 0, 0, 11, 0, 3, 0, 0, 0, 0, 6,
                    5, 6, 7, 8, 7, 6, 5, 5, 6, 6, 6 },
            new int[] {
                    5, 6, 7, 7, 5, 5, 5, 6, 8, 5, 5,
                    5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6,
                    7, 0, 5, 8, 5, 14, 5, 5, 7, 0, 7,
                    5, 0, 5, 2, 0, 0, 0, 4, 5, 0, 6,
                    5, 0, 14, 0, 5, 0, 5, 0, 5, 0, 5,
                    5, 0, 7, 0, 0, 6, 0, 0, 14, 0, 6,
                    6, 0, 5, 0, 5, 0, 7, 0, 5, 0, 8,
                    5, 0, 5, 3, 0, 0, 0, 1, 5, 0, 7,
                    8, 0, 6, 5, 14, 5, 5, 8, 8, 0, 5,
                    5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7,
                    5, 5, 5, 8, 5, 5, 6, 5, 5, 7, 7 },
            new int[] {
                    5, 6, 6, 7, 8, 5, 5, 8, 8, 7, 7,
                    5, 1, 0, 0, 0, 0, 0, 0, 0, 4, 6,
                    7, 10, 5, 8, 0, 7, 0, 5, 6, 0, 5,
                    5, 0, 0, 0, 14, 5, 14, 0, 14, 0, 6,
                    6, 0, 5, 7, 0, 0, 0, 5, 8, 0, 5,
                    8, 0, 0, 0, 5, 7, 8, 0, 0, 0, 7,
                    5, 0, 5, 5, 0, 0, 0, 7, 6, 12, 5,
                    6, 0, 0, 0, 0, 6, 0, 0, 0, 0, 6,
                    8, 0, 5, 8, 0, 5, 0, 6, 5, 0, 5,
                    7, 2, 0, 11, 0, 0, 0, 0, 0, 3, 6,
                    7, 7, 5, 6, 8, 6, 5, 8, 7, 5, 5 },
            new int[] {
                    5, 5, 6, 5, 6, 5, 7, 5, 8, 5, 5,
                    5, 1, 0, 0, 0, 0, 0, 0, 0, 4, 6,
                    6, 8, 14, 0, 0, 7, 0, 5, 14, 0, 7,
                    5, 0, 0, 8, 0, 5, 14, 5, 0, 0, 6,
                    8, 0, 5, 0, 0, 0, 0, 5, 0, 0, 5,
                    5, 0, 0, 7, 5, 7, 0, 0, 6, 12, 8,
                    6, 0, 5, 0, 0, 14, 0, 7, 0, 0, 5,
                    5, 0, 0, 0, 0, 6, 0, 0, 14, 0, 6,
                    8, 14, 5, 8, 14, 7, 14, 6, 5, 0, 5,
                    6, 2, 14, 0, 0, 8, 0, 0, 5, 3, 8,
                    6, 6, 5, 7, 8, 5, 5, 8, 6, 5, 5 } };
    
    /**
     * Frame ids indexed by cell value, so a cell holding 7 is drawn with tileIds[7].
     */
    public static final int[] tileIds = { 1000, 1001, 1002, 1003, 1004, 1005,
            1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016,
            1017, 1018, 1019, 1020, 1021 };
    
    private Stage(int levelIndex) {
        this.levelIndex = levelIndex;
    }
    
    /**
     * levelIndex must be 0 to 4 for the later layouts lookups to succeed.
     */
    public static final Stage create(int levelIndex) {
        return new Stage(levelIndex);
    }
    
    public final void draw(final SpriteRenderer renderer) {
        // Draw background.
        renderer.drawImage(Assets.backgroundImage, 0, 0);
        
        // Draw foreground.
        int[] layout = layouts[levelIndex];
        // Cells map to pixels at col*16+16 and row*16+48, so row 0, column 0 lands at (16, 48);
        // zero cells draw nothing.
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 11; col++) {
                if (layout[row * 11 + col] > 0 && layout[row * 11 + col] != 14) {
                    renderer.drawFrameAt(tileIds[layout[row * 11 + col]],
                            col * 16 + 16, row * 16 + 16 + 32);
                }
            }
        }
    }
    
    /**
     * dir uses the walker's numbering of 0 up, 1 right, 2 down, 3 left. For a value from 10 to 13
     * the cell opens only when dir equals the value minus 10: a cell of 11 lets in a walker moving
     * right and refuses the rest; every other value returns true, leaving blocking to isFree.
     */
    public final boolean isPassable(int dir, int row, int col) {
        int[] layout = layouts[levelIndex];
        int value = layout[row * 11 + col];
        if (value >= 10 && value <= 13) {
            if (value - 10 == dir) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    public final boolean isFree(int row, int col) {
        int[] layout = layouts[levelIndex];
        // Values up to 4 (open and home cells) are free, and so are 9 and above, one-way cells
        // included; only 5 to 8 block.
        if (layout[row * 11 + col] <= 4) {
            return true;
        }
        if (layout[row * 11 + col] >= 9) {
            return true;
        }
        return false;
    }
    
    /**
     * Home cells 1-4 give their own value. Empty cells and all other values return the large
     * sentinel 10000000.
     */
    public final int getHome(int row, int col) {
        int[] layout = layouts[levelIndex];
        if (layout[row * 11 + col] <= 4 && layout[row * 11 + col] > 0) {
            return layout[row * 11 + col];
        }
        return 10000000;
    }
}
