/*
 * Drives one running game through MicroEmulator's headless host, a test for each job, in name
 * order on a single MIDlet started once. The helpers send key codes straight to the canvas. They
 * poll its private fields through reflection until a condition holds or 30 seconds pass, and they
 * paint a frame on the emulator's event thread to read single pixels. The game and its static
 * fields carry over from test to test, so most tests first go back to the menu (toMenu) from
 * whatever state the last one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import huang.First;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * One test a job of the game, run in order on one MIDlet that MicroEmulator's Headless host
 * starts, driven by the emulator's key codes. Exit comes last, as it ends the game loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Key codes as the emulator passes them to keyPressed: negative values for the arrows, fire
     * and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;
    /**
     * Values of the canvas's private state field, as read by state(); the tests only compare
     * against them and never set the state.
     */
    static final int HELLO = 0, INTRO = 10, MENU = 100, HELP = 105, SPLASH = 500, INGAME = 1000;
    /**
     * The canvas of the one MIDlet, taken once in start and used by every helper.
     */
    static GameCanvas game;

    /**
     * Runs once before the first job; ExitCommandTest also calls it directly to get a running
     * MIDlet of its own.
     */
    @BeforeClass
    public static void start() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "huang.First" });
        // First.game is read as soon as main returns, so the host must have created the canvas by
        // then.
        game = First.game;
    }

    /**
     * The condition is checked before the clock, so one that already holds returns at once;
     * otherwise it is polled about every millisecond until the 30-second deadline fails the test.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    /** A private field of the canvas. */
    static Object get(String name) {
        try {
            // getDeclaredField finds only fields that GameCanvas itself declares; any reflection
            // failure is turned into an AssertionError, so callers need no throws clause.
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean flag(String name) {
        // The cast unboxes the value, so a null or a field of another type fails with an exception
        // rather than a wrong result.
        return (Boolean) get(name);
    }

    static int state() {
        return (Integer) get("state");
    }

    static int cursor() {
        return (Integer) get("cursor");
    }

    /**
     * Press and release come back to back, so a key that acts only while held does no more than
     * the canvas does on the press itself.
     */
    static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /** Holds the key until the hero stands on the cell. */
    static void walk(int key, int row, int col) throws Exception {
        // The key stays down across ticks, so the hero keeps moving; await fails if the cell is
        // never reached, for example when a wall stops the hero first.
        game.keyPressed(key);
        await("the hero at " + row + "," + col, () -> GameCanvas.walker.row == row
                && GameCanvas.walker.col == col);
        game.keyReleased(key);
    }

    static void toMenu() throws Exception {
        // After the two logos, fire leaves the story screen and the right soft key leaves play or
        // help; from any other state the assertion fails.
        await("the logos to pass", () -> state() != HELLO && state() != INTRO);
        if (state() == SPLASH) {
            press(FIRE);
        }
        if (state() == INGAME || state() == HELP) {
            press(RIGHT_SOFT);
        }
        assertEquals(MENU, state());
    }

    static void point(int entry) throws Exception {
        toMenu();
        // The menu wraps (job02), so this ends within four presses, but only for an entry from 0
        // to 4; nothing else ends the loop.
        while (cursor() != entry) {
            press(RIGHT);
        }
    }

    static void choose(int entry) throws Exception {
        point(entry);
        press(FIRE);
    }

    static void newGame() throws Exception {
        choose(0);
        assertEquals(SPLASH, state());
        press(FIRE);
        assertEquals(INGAME, state());
    }

    /** Takes the wandering enemies off the board, so that a walk goes the same every time. */
    static void calm() {
        // The enemies are static and shared with the running loop, so the reset takes effect
        // between its ticks.
        for (GameBoard enemy : GameBoard.enemies) {
            enemy.reset();
        }
    }

    static void ticks(int n) throws Exception {
        // Waits until the canvas's cursor field has risen by n from its value now; job04 calls it
        // during play to let a few more updates pass.
        int end = cursor() + n;
        await(n + " ticks", () -> cursor() >= end);
    }

    /** The RGB colour that the canvas's paint gives the pixel, painted on the emulator's event thread. */
    static int pixel(int x, int y) throws Exception {
        // A mutable off-screen image the size of the canvas is the target, so paint draws there
        // and not on the display.
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        CountDownLatch painted = new CountDownLatch(1);
        // callSerially queues the paint on the event thread; the latch makes the test thread wait
        // up to 10 seconds for it to finish.
        Display.getDisplay(First.instance).callSerially(() -> {
            game.paint(image.getGraphics());
            painted.countDown();
        });
        assertTrue("the event thread paints", painted.await(10, TimeUnit.SECONDS));
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops the alpha byte so results compare with 0xRRGGBB
        // constants.
        return rgb[0] & 0xffffff;
    }

    static void loseGame() throws Exception {
        // With no lives left and the timer at 1, the next time-out ends the game; the dead flag
        // and a counter of 10 are taken as the lose banner having stopped.
        GameCanvas.lives = 0;
        GameCanvas.timer = 1;
        await("the lose banner to stop", () -> flag("dead") && (Integer) get("counter") == 10);
    }

    @Test
    public void job01StartShowsTwoLogosThenTheMenu() throws Exception {
        // The three awaits catch the screens in the order they come; the pixel is read from the
        // menu once it shows.
        await("the first logo", () -> state() == HELLO);
        await("the second logo", () -> state() == INTRO);
        await("the menu", () -> state() == MENU);
        // The host's event thread is alive (showNotify did not throw) and paints the menu.
        assertEquals(0x4682b4, pixel(120, 60));
    }

    @Test
    public void job02MenuPointerWrapsOverFiveEntries() throws Exception {
        // From entry 0, left wraps to 4 and right from 4 wraps back to 0; the soft keys leave both
        // the pointer and the screen as they were.
        point(0);
        press(LEFT);
        assertEquals(4, cursor());
        press(RIGHT);
        assertEquals(0, cursor());
        press(RIGHT);
        assertEquals(1, cursor());
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(1, cursor());
        assertEquals(MENU, state());
        // The pointer is drawn left of entry 1.
        assertEquals(0xffff00, pixel(95, 140));
    }

    @Test
    public void job03NewGameShowsTheStoryThenStageOne() throws Exception {
        choose(0);
        assertEquals(SPLASH, state());
        press(FIRE);
        assertEquals(INGAME, state());
        // A fresh game: stage 0, no score, three lives, and a timer that may have run down by at
        // most 20 from 16 * 60.
        assertEquals(0, GameCanvas.stageNumber);
        assertEquals(0, GameCanvas.score);
        assertEquals(3, GameCanvas.lives);
        assertTrue(GameCanvas.timer > 16 * 60 - 20);
    }

    @Test
    public void job04WalkStopsAtWallsAndTheHudShows() throws Exception {
        // The hero must still be in column 1 three ticks after reaching it.
        newGame();
        calm();
        walk(LEFT, 5, 1);
        ticks(3);
        assertEquals(1, GameCanvas.walker.col);
        // The lives digit, on the green background.
        assertEquals(0xffffff, pixel(70, 18));
        assertEquals(0x228b22, pixel(70, 8));
    }

    /** Every walk below ends against a wall, so a late key release cannot carry the hero on. */
    static GameBoard collectAtNineOne() throws Exception {
        // From the start cell 5,5 the hero goes left to 5,1, then down to 9,1, where a kind-2
        // sprite becomes trail entry 1.
        newGame();
        calm();
        walk(LEFT, 5, 1);
        walk(DOWN, 9, 1);
        return GameBoard.trail[1];
    }

    @Test
    public void job05CollectAddsToTheTrailThatFollows() throws Exception {
        GameBoard sprite = collectAtNineOne();
        // A pickup scores 20, as RulesTest also checks.
        assertEquals(20, GameCanvas.score);
        assertEquals(1, GameBoard.trailLength);
        assertEquals(2, sprite.kind);
        // Three rows up, to 3,1, the sprite trails one cell behind and ends at 4,1.
        walk(UP, 3, 1);
        await("the trail to follow", () -> sprite.row == 4 && sprite.col == 1);
    }

    @Test
    public void job06DeliverHomeScoresTheTrailIndex() throws Exception {
        GameBoard sprite = collectAtNineOne();
        // Row 9 going right holds three more sprites, so the trail has four entries.
        walk(RIGHT, 9, 9);
        assertEquals(4, GameBoard.trailLength);
        walk(UP, 1, 9);
        // Home 1 takes kind 2: each of the four goes, the first one first, each then at index 1.
        walk(LEFT, 1, 5);
        // Four pickups score 4 * 20, and each delivery adds 100: 180 after the first and 480 after
        // the last.
        await("the first delivery", () -> GameCanvas.score >= 4 * 20 + 100);
        // removedEntry holds the sprite that last left the trail, here the first one picked up.
        assertSame(sprite, get("removedEntry"));
        await("the last delivery", () -> GameCanvas.score == 4 * 20 + 4 * 100);
        // The sprite picked up last, at 9,4, goes last; each stays for its burst, then leaves.
        await("the last burst to end", () -> GameBoard.blocks[16].row >= 11);
        assertEquals(0, GameBoard.trailLength);
        assertTrue(sprite.row >= 11);
    }

    @Test
    public void job07EnemyKillsTheHeroWhoRespawns() throws Exception {
        // Enemy 0 is made kind 6 facing direction 0, with its private tick at 1, and is set onto
        // the hero's cell, 9,1.
        GameBoard sprite = collectAtNineOne();
        Walker hero = GameCanvas.walker;
        GameBoard enemy = GameBoard.enemies[0];
        enemy.kind = 6;
        enemy.dir = 0;
        Field tick = GameBoard.class.getDeclaredField("tick");
        tick.setAccessible(true);
        tick.set(enemy, 1);
        enemy.row = 9;
        enemy.col = 1;
        await("the death animation", () -> (Integer) get("dieTicks") > 0);
        assertEquals(0, GameBoard.trailLength);
        assertEquals(0, sprite.trailIndex);
        // The respawn is seen as a new Walker object in GameCanvas.walker, now at 5,5 with one
        // life fewer and a fresh timer.
        await("the respawn", () -> GameCanvas.walker != hero);
        assertEquals(2, GameCanvas.lives);
        assertEquals(5, GameCanvas.walker.row);
        assertEquals(5, GameCanvas.walker.col);
        assertTrue(GameCanvas.timer > 16 * 60 - 20);
    }

    @Test
    public void job08TimeRunningOutKillsTheHero() throws Exception {
        newGame();
        calm();
        // A timer of 1 runs out on the next tick, and the lost life shows that the hero died and
        // came back.
        GameCanvas.timer = 1;
        await("the respawn", () -> GameCanvas.lives == 2);
        assertTrue(GameCanvas.timer > 16 * 60 - 20);
    }

    static void clearBoard() throws Exception {
        // Enemies first, then every block sprite; job09 expects this to leave GameBoard reporting
        // the stage as cleared.
        calm();
        for (GameBoard sprite : GameBoard.blocks) {
            sprite.reset();
        }
    }

    @Test
    public void job09StageClearShowsPassAndFireGoesOn() throws Exception {
        newGame();
        // Score and lives are set first, so the checks after fire show they carry into stage 1
        // unchanged.
        GameCanvas.score = 340;
        GameCanvas.lives = 2;
        clearBoard();
        await("the clear", () -> flag("clear"));
        assertEquals(0x00ced1, pixel(50, 90));
        press(FIRE);
        assertEquals(1, GameCanvas.stageNumber);
        assertFalse(flag("clear"));
        assertEquals(340, GameCanvas.score);
        assertEquals(2, GameCanvas.lives);
        assertFalse(GameBoard.isCleared());
    }

    @Test
    public void job10ClearingTheLastStageWins() throws Exception {
        newGame();
        // Stages 0 to 3 each end with the pass screen and a fire; the fifth clear, on stage 4,
        // brings the win instead.
        for (int stage = 0; stage < 4; stage++) {
            clearBoard();
            await("the clear", () -> flag("clear"));
            press(FIRE);
        }
        assertEquals(4, GameCanvas.stageNumber);
        clearBoard();
        await("the win", () -> flag("win"));
        assertFalse(flag("clear"));
        // The first fire after the win keeps the game in play; only the fire after the banner
        // counter reaches 10 goes back to the menu.
        press(FIRE);
        assertEquals(INGAME, state());
        await("the win banner to stop", () -> (Integer) get("counter") == 10);
        assertEquals(0xffa500, pixel(60, 90));
        press(FIRE);
        assertEquals(MENU, state());
    }

    @Test
    public void job11DyingWithNoLivesLeftEndsTheGame() throws Exception {
        newGame();
        calm();
        loseGame();
        // The lose banner colour is expected at 70,90 before fire returns to the menu.
        assertEquals(0x4b0082, pixel(70, 90));
        press(FIRE);
        assertEquals(MENU, state());
    }

    @Test
    public void job12PauseResumesTheSameGameOnce() throws Exception {
        newGame();
        calm();
        GameCanvas.score = 77;
        // During play the right soft key opens the menu with the pointer on entry 1, and fire
        // there resumes with the score kept. Once that game is lost, entry 1 leads to the story
        // screen instead.
        press(RIGHT_SOFT);
        assertEquals(MENU, state());
        assertEquals(1, cursor());
        press(FIRE);
        assertEquals(INGAME, state());
        assertEquals(77, GameCanvas.score);
        loseGame();
        press(FIRE);
        choose(1);
        assertEquals(SPLASH, state());
    }

    @Test
    public void job13SoundEntryTogglesTheMusicAndItsIcon() throws Exception {
        point(2);
        // The test starts from whichever sound setting it finds, so it needs no fixed starting
        // value.
        boolean on = game.soundEnabled;
        assertEquals(on ? 0x00ff00 : 0x800000, pixel(75, 160));
        press(FIRE);
        assertEquals(!on, game.soundEnabled);
        assertEquals(on ? 0x800000 : 0x00ff00, pixel(75, 160));
    }

    @Test
    public void job14HelpScrollsAndWrapsThenGoesBack() throws Exception {
        // Help opens with the cursor at 4: four presses up reach 0, the fifth wraps to 46, and
        // down from 46 wraps back to 0.
        choose(3);
        assertEquals(HELP, state());
        assertEquals(4, cursor());
        for (int i = 0; i < 5; i++) {
            press(UP);
        }
        assertEquals(46, cursor());
        press(DOWN);
        assertEquals(0, cursor());
        assertEquals(0xff00ff, pixel(game.getWidth() - 4, game.getHeight() - 4));
        press(RIGHT_SOFT);
        assertEquals(MENU, state());
    }

    @Test
    public void job15ExitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        // The loop thread is found before exit, as the one with GameCanvas.run on its stack; get()
        // fails the test if no such thread exists.
        Thread loop = Thread.getAllStackTraces().keySet().stream().filter(t -> {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().equals(GameCanvas.class.getName())
                        && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
            return false;
        }).findFirst().get();
        // Entry 4 is exit: running must be false, the loop thread must end within 10 seconds, and
        // the MIDlet context must be gone.
        choose(4);
        assertFalse(game.running);
        loop.join(10000);
        assertFalse(loop.isAlive());
        assertNull(MIDletBridge.getMIDletContext(First.instance));
    }
}
