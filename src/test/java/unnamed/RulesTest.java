/*
 * Checks the game's rules by calling the model directly on the test thread, with no host or game
 * loop. Because the state sits in static fields of GameCanvas and GameBoard, the @Before method
 * resets stage, timer, score and board, and at() installs a hand-placed hero. Drawing helpers are
 * checked through a Graphics subclass that records the clip and image calls as text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the jobs rest on, on stage 1 (layout 0) with no game loop running.
 */
public class RulesTest {
    /** Records what SpriteRenderer asks of the screen. */
    static class RecordingGraphics extends Graphics {
        /**
         * Each recorded call as text, in order; tests compare the whole list as one string.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * The image of each draw, so tests can tell by identity which sheet was used.
         */
        final List<Image> images = new ArrayList<Image>();

        public void setClip(int x, int y, int width, int height) {
            calls.add("clip " + x + "," + y + " " + width + "x" + height);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(image);
            calls.add("image " + x + "," + y);
        }

        public void drawRegion(Image image, int xSrc, int ySrc, int width, int height,
                int transform, int x, int y, int anchor) {
            images.add(image);
            calls.add("region " + xSrc + "," + ySrc + " " + width + "x" + height + " t" + transform
                    + " at " + x + "," + y);
        }
    }

    @Before
    public void startStageOne() {
        // Layout 0 and level 0, with the timer at 16 * 60 as in a new game.
        GameCanvas.stage = Stage.create(0);
        GameCanvas.timer = 16 * 60;
        GameCanvas.score = 0;
        GameBoard.startLevel(0);
    }

    static Walker at(int row, int col) {
        // Replaces GameCanvas.walker, so the board rules treat this walker as the hero.
        Walker walker = new Walker(row, col);
        GameCanvas.walker = walker;
        return walker;
    }

    static void assertAt(Walker walker, int row, int col) {
        assertEquals(row + "," + col, walker.row + "," + walker.col);
    }

    @Test
    public void stageWallsOneWayCellsAndHomes() {
        Stage stage = GameCanvas.stage;
        assertFalse(stage.isFree(0, 0));
        assertFalse(stage.isFree(2, 3));
        assertTrue(stage.isFree(1, 1));
        assertTrue(stage.isFree(5, 1));
        assertTrue(stage.isFree(2, 5));
        // Cell 2,5 (10) lets in only upward moves, 5,8 (11) only moves to the right.
        assertTrue(stage.isPassable(0, 2, 5));
        assertFalse(stage.isPassable(2, 2, 5));
        assertTrue(stage.isPassable(1, 5, 8));
        assertFalse(stage.isPassable(3, 5, 8));
        assertTrue(stage.isPassable(2, 1, 1));
        // Homes 1, 3 and 4 sit at these cells; every other cell, floor or wall, gives 10000000.
        assertEquals(1, stage.getHome(1, 5));
        assertEquals(3, stage.getHome(5, 1));
        assertEquals(4, stage.getHome(5, 9));
        assertEquals(10000000, stage.getHome(1, 1));
        assertEquals(10000000, stage.getHome(0, 0));
        // Another stage reads its own layout.
        assertEquals(4, Stage.create(1).getHome(1, 5));
    }

    /**
     * Traced from the tests: direction 0 is up, 1 right, 2 down, 3 left, and 4 (fire) moves
     * nothing.
     */
    static Walker moved(int row, int col, int dir) {
        Walker walker = at(row, col);
        walker.move(dir);
        return walker;
    }

    @Test
    public void moveStopsAtTheEdgeWallsAndOneWayCells() {
        // The grid's edges, a wall, then the one-way cells 2,5 (up only) and 5,8 (right only).
        assertAt(moved(0, 1, 0), 0, 1);
        assertAt(moved(1, 10, 1), 1, 10);
        // Moving up from 5,5 is blocked; going down from 1,5 is refused by the up-only cell 2,5,
        // while coming up from 3,5 enters it.
        assertAt(moved(5, 5, 0), 5, 5);
        assertAt(moved(1, 5, 2), 1, 5);
        assertAt(moved(3, 5, 0), 2, 5);
        assertAt(moved(5, 9, 3), 5, 9);
        Walker walker = moved(5, 7, 1);
        assertAt(walker, 5, 8);
        // Fire and unknown codes keep the direction and move nothing.
        walker.move(4);
        assertAt(walker, 5, 8);
        assertEquals(1, walker.direction);
    }

    @Test
    public void moveKeepsHistoryOnlyOnAChange() {
        // Two left steps from 5,5 record 5, then 4; the first move up, though blocked, records 3;
        // the second up move records nothing, so entries 0 and 1 stay 3 and 4.
        Walker walker = at(5, 5);
        walker.move(3);
        assertEquals(5, walker.colHistory[0]);
        walker.move(3);
        walker.move(0);
        assertAt(walker, 5, 3);
        assertArrayEquals(new int[] { 3, 4, 5, 5 }, new int[] { walker.colHistory[0],
                walker.colHistory[1], walker.colHistory[2], walker.colHistory[3] });
        walker.move(0);
        assertEquals(3, walker.colHistory[0]);
        assertEquals(4, walker.colHistory[1]);
    }

    @Test
    public void pickUpJoinsTheTrailOnceAndScores() {
        Walker walker = at(5, 4);
        // Moving up from 5,4 onto 4,4 picks up a kind-4 sprite as trail entry 1, facing direction
        // 0. Going on to 3,4 and back leaves length and score alone, as it is already on the
        // trail.
        walker.move(0);
        GameBoard sprite = GameBoard.trail[1];
        assertEquals(4, sprite.kind);
        assertEquals(1, sprite.trailIndex);
        assertEquals(1, GameBoard.trailLength);
        assertEquals(0, sprite.dir);
        assertEquals(20, GameCanvas.score);
        walker.move(0);
        walker.move(2);
        assertAt(walker, 4, 4);
        assertEquals(1, GameBoard.trailLength);
        assertEquals(20, GameCanvas.score);
    }

    /** A trail of kinds 5, 4 and 3, from sprites of stage 1. */
    static GameBoard[] trailOfThree() {
        at(5, 5);
        // The trail is built by hand with indexes starting at 1, matching GameBoard.trail, where
        // slot 0 is not used.
        GameBoard[] sprites = { GameBoard.blocks[0], GameBoard.blocks[4], GameBoard.blocks[6] };
        for (int i = 0; i < 3; i++) {
            sprites[i].trailIndex = i + 1;
            GameBoard.trail[i + 1] = sprites[i];
        }
        GameBoard.trailLength = 3;
        return sprites;
    }

    @Test
    public void removeEntryMovesTheRestUpAndHasEntryLooksOneKindUp() {
        GameBoard[] sprites = trailOfThree();
        // hasEntry(k) answers for kind k + 1: 3 finds 4 and 2 finds 3, but 5 finds no 6.
        // removeEntry takes the exact kind: 6 removes nothing, and 4 removes the middle sprite.
        // The last sprite then moves up to index 2 and to 4,4, the hero's history entry 2.
        assertTrue(GameBoard.hasEntry(3));
        assertTrue(GameBoard.hasEntry(2));
        assertFalse(GameBoard.hasEntry(5));
        assertNull(GameBoard.removeEntry(6));
        assertEquals(3, GameBoard.trailLength);
        assertSame(sprites[1], GameBoard.removeEntry(4));
        assertEquals(2, GameBoard.trailLength);
        assertSame(sprites[2], GameBoard.trail[2]);
        assertNull(GameBoard.trail[3]);
        assertEquals(2, sprites[2].trailIndex);
        assertEquals("4,4", sprites[2].row + "," + sprites[2].col);
        assertEquals(4, GameCanvas.walker.rowHistory[2]);
        assertEquals(4, GameCanvas.walker.colHistory[2]);
        assertFalse(GameBoard.hasEntry(3));
    }

    @Test
    public void anEnemyOnATrailSpriteCutsTheTrailThere() {
        GameBoard[] sprites = trailOfThree();
        GameBoard enemy = GameBoard.enemies[0];
        enemy.row = sprites[1].row;
        enemy.col = sprites[1].col;
        // The enemy stands on trail entry 2, so that entry and every later one lose their index,
        // leaving entry 1 alone.
        GameBoard.updateAll();
        assertEquals(1, GameBoard.trailLength);
        assertSame(sprites[0], GameBoard.trail[1]);
        assertNull(GameBoard.trail[2]);
        assertNull(GameBoard.trail[3]);
        assertEquals(0, sprites[1].trailIndex);
        assertEquals(0, sprites[2].trailIndex);
    }

    @Test
    public void theWalkEndsOnAnEnemyOrWhenTimeIsUp() {
        trailOfThree();
        Walker walker = GameCanvas.walker;
        // Fire with time left moves nothing and ends nothing; once the timer is 0, the same call
        // finishes the walk and empties the trail.
        walker.move(4);
        assertFalse(walker.finished);
        GameCanvas.timer = 0;
        walker.move(4);
        assertTrue(walker.finished);
        assertEquals(0, GameBoard.trailLength);
        assertNull(GameBoard.trail[1]);

        GameCanvas.timer = 16 * 60;
        // With time restored, the test expects a step right from 1,8 to end the walk on an enemy.
        walker = at(1, 8);
        walker.move(1);
        assertTrue(walker.finished);
    }

    @Test
    public void nextRandomSplitsOnePoolThenRefills() throws Exception {
        Field pool = Assets.class.getDeclaredField("randomPool");
        pool.setAccessible(true);
        // From 12345 each call returns pool % 10 and keeps pool / 10: 5 (1234), 4 (123), 3 (12), 2
        // (1), leaving 1; the next call must still give a value from 0 to 9.
        pool.setInt(null, 12345);
        assertEquals(5, Assets.nextRandom(10));
        assertEquals(4, Assets.nextRandom(10));
        assertEquals(3, Assets.nextRandom(10));
        assertEquals(2, Assets.nextRandom(10));
        assertEquals(1, pool.getInt(null));
        int r = Assets.nextRandom(10);
        assertTrue(r >= 0 && r < 10);
    }

    @Test
    public void drawNumberDrawsEachDigitRightToLeft() {
        RecordingGraphics g = new RecordingGraphics();
        SpriteRenderer renderer = SpriteRenderer.forGraphics(g);
        // For 120 at 50,23, three digits 6 wide and 9 high span x 41 to 59, centred on 50, with
        // bottoms at y 23. They are drawn right to left: 0 at 53, 2 at 47, 1 at 41. The sheet is
        // shifted by 6 per digit value, so 2 shows at 47 - 12 = 35, and each digit resets the clip
        // to the full screen.
        Assets.drawNumber(renderer, 120, 50, 23);
        // Digit d is the frame whose right edge is 6 * (d + 1).
        assertEquals("[clip 53,14 6x9, image 53,14, clip 0,0 240x262, "
                + "clip 47,14 6x9, image 35,14, clip 0,0 240x262, "
                + "clip 41,14 6x9, image 35,14, clip 0,0 240x262]", g.calls.toString());
        g.calls.clear();
        // A single digit 0 sits at 47, again centred on 50.
        Assets.drawNumber(renderer, 0, 50, 23);
        assertEquals("[clip 47,14 6x9, image 47,14, clip 0,0 240x262]", g.calls.toString());
    }

    @Test
    public void drawFramePicksTheSheetAndTheFrame() {
        // Fresh Image objects let assertSame tell the three sheets apart.
        Assets.tileImage = new Image();
        Assets.activeNpcImage = new Image();
        Assets.deadImage = new Image();
        RecordingGraphics g = new RecordingGraphics();
        SpriteRenderer renderer = SpriteRenderer.forGraphics(g);
        // In these calls the thousands pick the sheet (1 tile, 4 active, 9 dead) and the rest
        // picks the frame. Frame 3 puts the 16-pixel sheet at 84 - 48 = 36. Frame 5 shifts it by
        // 16 both ways, to 68,28. Dead frame 2 starts at 2 * 25 = 50. The last argument of
        // drawFrame comes out as transform 3 for 2 and 2 for 4.
        renderer.drawFrameAt(1003, 100, 60);
        renderer.drawFrameAt(4005, 100, 60);
        renderer.drawFrame(9002, 100, 60, 2);
        renderer.drawFrame(4005, 100, 60, 4);
        assertEquals("[clip 84,44 16x16, image 36,44, clip 0,0 240x262, "
                + "clip 84,44 16x16, image 68,28, clip 0,0 240x262, "
                + "region 50,0 25x20 t3 at 75,40, "
                + "region 16,16 16x16 t2 at 100,44]", g.calls.toString());
        assertSame(Assets.tileImage, g.images.get(0));
        assertSame(Assets.activeNpcImage, g.images.get(1));
        assertSame(Assets.deadImage, g.images.get(2));
        assertSame(Assets.activeNpcImage, g.images.get(3));
    }
}
