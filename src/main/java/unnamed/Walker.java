/*
 * Moves a grid walker one cell per call on GameCanvas.stage and keeps a trail of its last 30
 * positions and directions. move records the old cell in the history, turns, and steps only into
 * free and passable cells; checkCollisions then picks up blocks into GameBoard's trail and ends
 * the walk on a kind 6 enemy or an expired timer. The start cell is static, so the no-argument
 * constructor reuses the cell given to the last two-argument one.
 */
package unnamed;

public final class Walker {
    public boolean finished;
    
    public int direction;
    public int row;
    public int col;
    /**
     * Index 0 is the most recent earlier cell; all 30 entries start equal to the start cell.
     */
    public int rowHistory[];
    public int colHistory[];
    public int dirHistory[];
    
    private static int startRow;
    private static int startCol;
    
    private int frame;
    public static final int[] frameIds = new int[] { 2000, 2001, 2002, 2003,
            2004, 2005, 2006, 2007 };
    
    public Walker() {
        reset(startRow, startCol);
    }
    
    public Walker(int startRow, int startCol) {
        Walker.startRow = startRow;
        Walker.startCol = startCol;
        reset(startRow, startCol);
    }
    
    private final void reset(int startRow, int startCol) {
        row = startRow;
        col = startCol;
        rowHistory = new int[30];
        colHistory = new int[30];
        dirHistory = new int[30];
        for (int i = 0; i < 30; i++) {
            rowHistory[i] = row;
            colHistory[i] = col;
            dirHistory[i] = direction;
        }
        finished = false;
    }
    
    public final void draw(final SpriteRenderer renderer) {
        frame++;
        // Alternates each call between frameIds[direction] and frameIds[direction+4], so direction
        // must stay 0 to 3.
        if (frame % 2 == 0) {
            renderer.drawFrameAt(frameIds[direction], col * 16 + 16, row * 16
                    + 32 + 16);
        } else {
            renderer.drawFrameAt(frameIds[direction + 4], col * 16 + 16, row
                    * 16 + 32 + 16);
        }
    }
    
    public final void move(int newDir) {
        // The history shifts only once the walker has left the cell at index 0, so repeated moves
        // into a wall do not push duplicate entries.
        if (rowHistory[0] != row || colHistory[0] != col) {
            int i = 29;
            while (i > 0) {
                rowHistory[i] = rowHistory[i - 1];
                colHistory[i] = colHistory[i - 1];
                dirHistory[i] = dirHistory[i - 1];
                i--;
            }
            rowHistory[0] = row;
            colHistory[0] = col;
            dirHistory[0] = direction;
        }
        
        // Values outside 0 to 3 keep the old direction and match no case below, so the walker
        // stays put but collisions are still checked.
        if (newDir == 0 || newDir == 1 || newDir == 2 || newDir == 3) {
            direction = newDir;
        }
        
        switch (newDir) {
        // Each case steps first and steps back when the new cell is off the grid, blocked, or
        // one-way facing another way; the bounds test comes first so isFree never reads outside
        // the layout.
        case 0:
            row--;
            if (row >= 0 && GameCanvas.stage.isFree(row, col)) {
                if (!GameCanvas.stage.isPassable(direction, row, col)) {
                    row++;
                }
            } else {
                row++;
            }
            break;
        case 1:
            col++;
            if (col < 11 && GameCanvas.stage.isFree(row, col)) {
                if (!GameCanvas.stage.isPassable(direction, row, col)) {
                    col--;
                }
            } else
                col--;
            break;
        case 2:
            row++;
            if (row < 11 && GameCanvas.stage.isFree(row, col)) {
                if (!GameCanvas.stage.isPassable(direction, row, col)) {
                    row--;
                }
            } else {
                row--;
            }
            break;
        case 3:
            col--;
            if (col >= 0 && GameCanvas.stage.isFree(row, col)) {
                if (!GameCanvas.stage.isPassable(direction, row, col)) {
                    col++;
                }
            } else {
                col++;
            }
            break;
        }
        
        checkCollisions();
    }
    
    private final void checkCollisions() {
        if(GameBoard.blocks==null)return;

        for (int i = 0; i < GameBoard.blocks.length; i++) {
            if (GameBoard.blocks[i].row < 11) {
                if (GameBoard.blocks[i].kind <= 5
                        && GameBoard.blocks[i].kind >= 2) {
                    // Only blocks of kind 2 to 5 not yet in the trail (trailIndex 0) are picked
                    // up. trailLength rises before use, so the first pickup goes to trail[1] with
                    // trailIndex 1, and each pickup adds 20 to the score.
                    if (row == GameBoard.blocks[i].row
                            && col == GameBoard.blocks[i].col
                            && GameBoard.blocks[i].trailIndex == 0) {
                        GameBoard.trailLength++;
                        // A block whose dir is 4 starts with direction 0; the others take the
                        // walker's current direction.
                        if (GameBoard.blocks[i].dir == 4) {
                            GameBoard.blocks[i].dir = 0;
                        } else {
                            GameBoard.blocks[i].dir = direction;
                        }
                        GameBoard.blocks[i].trailIndex = GameBoard.trailLength;
                        GameBoard.trail[GameBoard.trailLength] = GameBoard.blocks[i];
                        GameCanvas.score += 20;
                        
                    }
                }
            }
        }
        
        for (int i = 0; i < GameBoard.enemies.length; i++) {
            if (GameBoard.enemies[i].row < 11) {
                // Reaching a kind 6 enemy ends the walk and clears the board.
                if (GameBoard.enemies[i].kind == 6) {
                    if (row == GameBoard.enemies[i].row
                            && col == GameBoard.enemies[i].col) {
                        finished = true;
                        GameBoard.clear();
                    }
                }
            }
        }
        
        // Check time
        if (GameCanvas.timer <= 0) {
            finished = true;
            GameBoard.clear();
        }
        
    }
}
