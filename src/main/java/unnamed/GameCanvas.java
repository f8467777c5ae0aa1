/*
 * Runs a J2ME game on one full-screen canvas, whose thread loop advances a state machine about
 * every 100 ms and repaints after each step. The states are two logo screens, the menu, a
 * scrolling help screen, a scrolling story screen and play. paint draws whichever screen the
 * current state selects. keyPressed and keyReleased change the state, the shared cursor and
 * lastInput. During play the loop drives a Stage, a Walker and the GameBoard entries: it ticks the
 * timer, moves the walker by the held key, removes entries for score, and switches between stage
 * clear, a death countdown, game over and the final win.
 */
package unnamed;

import huang.First;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas of the game. It contains the game loop, draws every
 * screen and handles the key input.
 */
public final class GameCanvas
extends Canvas
implements Runnable
{
    /**
     * Main menu options sound state
     */
    public boolean soundEnabled = true;

    /**
     * Player of the music
     */
    public MusicPlayer music;

    /**
     * Built by Stage.create from stageNumber in startLevel and resetGame. paint draws it, and the
     * loop asks it for the home value at the walker's row and column.
     */
    public static Stage stage;
    /**
     * Replaced by a new Walker when a death countdown ends; its row and col place the death
     * effect, and its finished flag ends a life.
     */
    public static Walker walker;
    /**
     * Set to 5 when the walker finishes with lives left. The loop decrements it once per tick and
     * freezes play meanwhile; on reaching 0 a life is taken, the walker is replaced and the timer
     * refilled.
     */
    private int dieTicks;
    /**
     * Zero-based stage index; the display shows it plus one, and clearing index 4 wins the game.
     */
    public static int stageNumber;
    /**
     * Play ticks left, refilled to 960 (16*60) and decremented once per play tick down to 0. The
     * display turns timer/8 into one digit plus two digits, e.g. 960/8 = 120 shows 2, 0, 0.
     */
    public static int timer;
    /**
     * Grows by the removed entry's trailIndex times 100, so trailIndex 3 adds 300.
     */
    public static int score;
    /**
     * Starts at 3 in resetGame and drops by one at the end of each death countdown. A walker that
     * finishes at 0 lives ends the game.
     */
    public static int lives;
    /**
     * Set when the board is cleared on stages 0 to 3. It freezes play until FIRE advances the
     * stage through startLevel, which clears it again.
     */
    private boolean clear;
    /**
     * Game-over flag; while set the loop only slides the lose image in.
     */
    private boolean dead;

    /**
     * Menu selection, scroll position and frame counter
     */
    private int cursor = 0;

    /**
     * Game saved indicator
     */
    private boolean gameSaved;

    /**
     * Win message display status
     */
    private boolean win;
    /**
     * Countdown of the burst effect after an entry is removed. While it is above 0 the board and
     * the walker do not update.
     */
    private int removeTicks;
    /**
     * Entry returned by GameBoard.removeEntry. Its row and col place the burst frames, and it is
     * reset when removeTicks reaches 0.
     */
    private GameBoard removedEntry;

    /**
     * Property that do the function of constant FPS to all
     * devices.<br>
     * As milliseconds to sleep to the self running thread.
     */
    public int frameDelay = 0;

    /**
     * Running indicator
     */
    public boolean running = true;

    /**
     * Key presses are ignored while set
     */
    private boolean inputLocked = false;

    /**
     * Game action of the key held during play, or 2000000 for no key. The INPUT_ constants hold
     * the same values as Canvas UP, LEFT, RIGHT, DOWN and FIRE, so getGameAction results compare
     * with them directly.
     */
    public static int lastInput;

    /**
     * Indexed by cursor on the OPTIONS screen, so cursor must stay within 0 to 6 there.
     */
    public static final int[] optionFrames = {6000,6001,6002,6003,6004,6005,6006};
    public static final int[] cornerFrame = {7000};
    /**
     * Indexed directly by removeTicks in paint; entries 1 to 5 are the ones drawn.
     */
    public static int[] burstFrames = {6000,6001,6002,6003,6004,6005};
    /**
     * Drawn in order from index 0 as dieTicks counts 5 down to 1.
     */
    public static int[] deathFrames = {9000,9001,9002,9003,9004};


    /**
     * Constructor of the class.<br>
     * Sets full screen mode, creates the music player and loads the images.
     */
    public GameCanvas()
    {
        // Full screen makes getWidth and getHeight cover the whole display, and paint centers its
        // images and text with them.
        this.setFullScreenMode(true);
        this.music = new MusicPlayer();
        // Starting in HELLO makes the first loop ticks load and show the first logo.
        this.state =  HELLO;
        // Loaded before any paint, since the menu, help and play screens draw Assets images
        // directly.
        Assets.loadImages();
    }

    /**
     * Moves on to the next stage after FIRE on a cleared board. Unlike resetGame it keeps the
     * score, lives and walker, and it resets clear first so the loop resumes play.
     */
    private final void startLevel(){
        this.clear = false;
        this.timer = 16*60;
        this.stage = Stage.create(this.stageNumber);
        GameBoard.startLevel(this.stageNumber);
    }
    /**
     * Reset player to start the game
     */
    private final void resetGame()
    {
        this.gameSaved = false;
        this.win = false;
        this.dead = false;
        this.clear = false;
        this.dieTicks = 0;
        this.removeTicks = 0;
        // A new game begins at stage index 0 with 3 lives and a full timer of 960 ticks.
        this.stageNumber = 0;
        this.timer = 16*60;
        this.score = 0;
        this.lives = 3;

        // The stage must be created before GameBoard.startLevel, in the same order startLevel
        // uses.
        this.stage = Stage.create(this.stageNumber);
        GameBoard.startLevel(this.stageNumber);
    }

    /**
     * Property that stores the state.<br>
     * One of the states listed below.
     */
    private int state;

    /**
     * State the game is just starting
     */
    private static final int HELLO = 0;
    /**
     * Second logo screen, shown for 20 ticks before the menu and the music start.
     */
    private static final int INTRO = 10;
    

    /**
     * State the game main menu loaded
     */
    private static final int MENU = 100;

    /**
     * State in game option menu
     */
    private static final int OPTIONS = 103;

    /**
     * State in help menu...
     */
    private static final int HELP = 105;

    /**
     * In the beginning of the game
     */
    private static final int SPLASH = 500;

    /**
     * State while playing
     */
    private static final int INGAME = 1000;
    /**
     * In STORY and RATING the loop only repaints, paint draws nothing past the white background,
     * and keys are ignored.
     */
    private static final int STORY = 1100;
    private static final int RATING = 1200;

    /**
     * Key code of the left soft key
     */
    private static final int LEFT_SOFT = -6;

    /**
     * Key code of the right soft key
     */
    private static final int RIGHT_SOFT = -7;

    /**
     * Created once on the first paint and then reused for every frame.
     */
    private Font font;

    /**
     * Renders the current screen into the graphics object.
     * @param  g Graphics object to draw the game
     * @see javax.microedition.lcdui.Canvas#paint(Graphics g)
     */
    public final void paint(Graphics g)
    {
        // Every drawing call below goes through this renderer obtained from g.
        SpriteRenderer sc = SpriteRenderer.forGraphics(g);

        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM,
                                Font.STYLE_PLAIN,
                                Font.SIZE_SMALL);
        }
        sc.setFont(font);
        sc.setColor(255, 255, 255);
        // The white fill clears the previous frame. A state with no case of its own, such as STORY
        // or RATING, shows only this fill.
        sc.fillRect(0, 0, this.getWidth(), this.getHeight());
        Image img;

        switch (state)
        {
        case HELLO:
            // The logo is loaded by run on its first HELLO tick and stays null if loading fails,
            // so drawing is skipped until it exists.
            if (logoImage0 != null) {
                img = logoImage0;
                // Centered: on a 240-wide canvas a 100-wide image lands at x = (240 - 100) / 2 =
                // 70.
                sc.drawImage(img,(this.getWidth() - img.getWidth()) / 2,
                             (this.getHeight() - img.getHeight()) / 2);
            }
            break;

        case INTRO:
            if (logoImage1 != null) {
                img = logoImage1;
                sc.drawImage(img,(this.getWidth() - img.getWidth()) / 2,
                             (this.getHeight() - img.getHeight()) / 2);
            }
            break;

        case MENU:
            sc.drawImage(Assets.mainImage, 0, 0);
            // One pointer per option 0 to 4, anchored at its bottom-right corner. Options 0 and 1
            // share the row at y 142, 2 and 3 the row at y 168, and 4 sits alone at y 195.
            switch (this.cursor)
            {
            case 0:
                sc.drawImageAnchored(Assets.pointImage, 30, 142,
                                  Graphics.BOTTOM | Graphics.RIGHT);
                break;

            case 1:
                sc.drawImageAnchored(Assets.pointImage, 100, 142,
                                  Graphics.BOTTOM | Graphics.RIGHT);
                break;

            case 2:
                sc.drawImageAnchored(Assets.pointImage, 30, 168,
                                  Graphics.BOTTOM | Graphics.RIGHT);
                // Only while option 2 is selected, the sound icon shows the current setting: index
                // 0 when sound is on, 1 when off.
                if (this.soundEnabled)
                {
                    sc.drawImage(Assets.soundIcons[0],72, 155);
                }
                else
                {
                    sc.drawImage(Assets.soundIcons[1],72, 155);
                }
                break;

            case 3:
                sc.drawImageAnchored(Assets.pointImage, 100, 168,
                                  Graphics.BOTTOM | Graphics.RIGHT);

                break;

            case 4:
                sc.drawImageAnchored(Assets.pointImage, 63, 195,
                                  Graphics.BOTTOM | Graphics.RIGHT);
                break;

            default:
                break;
            }
            break;

        case OPTIONS:
        {
        	sc.drawImage(Assets.mainImage, 0, 0);
            // Uses cursor as the frame index, so a cursor above 6 would fall outside optionFrames.
            sc.drawFrameAt(optionFrames[cursor],123, 192);
            if (cursor==4) {
                if (soundEnabled) {
                    sc.drawImage(Assets.soundIcons[0],105, 174);
                } else {
                	sc.drawImage(Assets.soundIcons[1],105, 174);
                }
            }
            sc.setColor(0, 255, 0);
            String str = "\u5df2\u7ecf\u4fdd\u5b58";
            // Centered by subtracting the string's width in the current font from the canvas width
            // and halving it.
            sc.drawString(str,((this.getWidth()
                            - sc.getFont().stringWidth(str)) / 2),100);

            break;
        }
        case HELP:
            for (int i = 0; i < Assets.helpTexts.length; i++)
            {
                sc.setColor(0, 0, 0);
                sc.drawString(Assets.helpTexts[i],((this.getWidth() - sc.getFont().stringWidth(Assets.helpTexts[i])) / 2),
                              -(cursor) * 20 + i * 20 + this.getHeight());
            }
            // The bands are drawn after the text so lines that scroll into the top or bottom 20
            // pixels are hidden.
            sc.setColor(255, 255, 255);
            sc.fillRect(0, 0, this.getWidth(), 20);
            sc.fillRect(0, this.getHeight() - 20, this.getWidth(), 20);
            // Marks the right soft key, which leaves help for the menu.
            sc.drawImageAnchored(Assets.backImage,this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            break;

        case SPLASH:
        {
            sc.setColor(52, 134, 192);
            sc.fillRect(0, 0, this.getWidth(), this.getHeight());

            for (int i = 0; i < Assets.storyTexts.length; i++)
            {
                sc.setColor(0, 0, 0);
                sc.drawString(Assets.storyTexts[i],((this.getWidth() - sc.getFont().stringWidth(Assets.storyTexts[i])) / 2),
                              -(cursor) + i * 20 + this.getHeight());
            }
            // The bands use the background color, so text scrolling under them is masked.
            sc.setColor(52, 134, 192);
            sc.fillRect(0, 0, this.getWidth(), 20);
            sc.fillRect(0, this.getHeight() - 20, this.getWidth(), 20);

            // Draws the same frame at the four corners: once with drawFrameAt, and three times
            // with drawFrame passing 1, 2 and 3 as its last argument.
            sc.drawFrameAt(cornerFrame[0],44, 43);
            sc.drawFrame(cornerFrame[0],this.getWidth(), 43,1);
            sc.drawFrame(cornerFrame[0],this.getWidth(), this.getHeight(),2);
            sc.drawFrame(cornerFrame[0],44, this.getHeight(),3);

            sc.setColor(0, 255, 0);
            String str="\u6309\u786e\u5b9a\u952e\u8fdb\u5165";
            // Anchored at its bottom-left corner on the bottom edge, with x computed to center the
            // prompt.
            sc.drawStringAnchored(str,((this.getWidth() - sc.getFont().stringWidth(str)) / 2),this.getHeight(),Graphics.BOTTOM | Graphics.LEFT);
            break;
        }

        case INGAME:
            sc.setColor(0, 0, 0);
            sc.fillRect(0, 0, this.getWidth(), this.getHeight());
            // Drawing order puts the stage underneath, then the board entries, the walker, the
            // effects and the status digits on top.
            this.stage.draw(sc);
            GameBoard.drawAll(sc);
            walker.draw(sc);

            if (this.dieTicks > 0) {
                switch(dieTicks){
                // dieTicks counts down from 5, so deathFrames[0] is drawn first and deathFrames[4]
                // last. x is col*16+16 and y is row*16+32+16, plus a per-frame offset.
                case 1:sc.drawFrameAt(deathFrames[4],walker.col*16+16+4,walker.row*16+32+16-16);
                    break;
                case 2:sc.drawFrameAt(deathFrames[3],walker.col*16+16+8,walker.row*16+32+16-12);
                    break;
                case 3:sc.drawFrameAt(deathFrames[2],walker.col*16+16+13,walker.row*16+32+16-8);
                    break;
                case 4:sc.drawFrameAt(deathFrames[1],walker.col*16+16+10,walker.row*16+32+16-4);
                    break;
                // For a walker at column 2, row 3, the first death frame lands at x = 48 and y =
                // 96.
                case 5:sc.drawFrameAt(deathFrames[0],walker.col*16+16,walker.row*16+32+16);
                    break;
                default:break;
                }
            }

            // removeTicks runs from 5 down to 1 while this draws, and it is used directly as an
            // index into the six-entry burstFrames.
            if (this.removeTicks > 0 && this.removedEntry != null) {
                switch(removeTicks){
                case 0:
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16-4+16+16,removedEntry.row*16+32-4-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+8,removedEntry.row*16+32-4-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+6+16,removedEntry.row*16+32-4-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32+16-16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32+16-24);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-8+16);
                    break;
                case 1:
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32-4-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-4-4+16);
                    break;
                case 2:
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32-4-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+6+16,removedEntry.row*16+32-4-4-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-8+16);
                    break;
                case 3:
                	sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32-4-4+16);
                	sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-4-4+16);
                    break;
                case 4:
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-4+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32-4-4+16);
                    break;
                // A removal sets removeTicks to 5 just before its first repaint, so this case is
                // drawn first. For an entry at column 2, row 3, its first frame lands at x = 48
                // and y = 96.
                case 5:
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16,removedEntry.row*16+32+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+8+16,removedEntry.row*16+32+16);
                    sc.drawFrameAt(burstFrames[removeTicks],removedEntry.col*16+16+16,removedEntry.row*16+32-8+16);
                    break;
                default:break;
                }
            }

            if (this.win) {
                // counter runs from 0 to 10, so the win image slides left 12 pixels per tick from
                // x 176 and stops at x 56.
                sc.drawImage(Assets.winImage,176 - this.counter*12, 80);
            }
            
            if (this.dead) {
                // The lose image slides right 12 pixels per tick from x -60 and stops at x 60 when
                // counter reaches 10.
                sc.drawImage(Assets.loseImage,-60 + this.counter*12, 80);
            }
            
            // Shown at a fixed spot while the loop waits for FIRE to start the next stage.
            if (this.clear) {
                sc.drawImage(Assets.passImage,40, 80);
            }
            
            // Three digits come from timer/8: the quotient by 60, then the tens and units of the
            // remainder. With timer 500, 500/8 = 62 gives 1, 0, 2.
            Assets.drawNumber(sc, this.timer/8/60, 24, 23);
            Assets.drawNumber(sc, this.timer/8%60/10, 35, 23);
            Assets.drawNumber(sc, this.timer/8%60%10, 42, 23);
            // Lives, score and the one-based stage number are drawn in the same row at y 23.
            Assets.drawNumber(sc, this.lives, 70, 23);
            Assets.drawNumber(sc, this.score, 109, 23);
            Assets.drawNumber(sc, this.stageNumber+1, 155, 23);
            // cursor advances each play tick, so cursor%2 moves the button up and down by one
            // pixel on alternate ticks.
            sc.drawImageAnchored(Assets.returnButton,
                             this.getWidth(), this.getHeight()-cursor%2, Graphics.BOTTOM | Graphics.RIGHT);
            break;

        default:
            break;
        }
    }

    /**
     * Ticks of the win or lose slide, capped at 10. FIRE only returns to the menu once it has
     * reached 10.
     */
    private int counter;

    /**
     * It will do the run of the thread.<br>
     * The thread request handles to do the rendering and let it
     * sleep to maintain constant FPS.
     */
    public final void run() {
        // Start time of the current tick, used below to pace each tick to about 100 ms.
        long tickStart = System.currentTimeMillis();

        while (this.running) {

            switch (this.state) {
            case HELLO:
                try {
                    // The image is loaded on the first HELLO tick. On failure the trace is
                    // printed, the logo stays null, and loading is tried again next tick.
                    if (logoImage0 == null) {
                        this.logoImage0 = Image.createImage("/logo0.png");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.repaint();
                this.serviceRepaints();
                // cursor doubles as a tick counter, giving each logo screen 20 ticks, about 2
                // seconds. It is reset to 0 so the next screen starts counting, and the menu
                // starts on option 0.
                ++cursor;
                if (cursor >= 20) {
                    cursor = 0;
                    this.state = INTRO;
                }
                break;
                
            case INTRO:
                try {
                    if (logoImage1 == null) {
                        this.logoImage1 = Image.createImage("/logo1.png");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.repaint();
                this.serviceRepaints();
                ++cursor;
                if (cursor >= 20) {
                    cursor = 0;
                    this.state = MENU;
                    // Music starts when the menu first appears after the logos.
                    this.music.play();
                }
                break;
                
            case MENU:
                this.repaint();
                this.serviceRepaints();
                break;

            case OPTIONS:
            	// Counts cursor up each tick and returns to MENU once it passes 20.
            	if (++cursor > 20) state = MENU;
                break;

            case HELP:
                this.repaint();
                this.serviceRepaints();
                break;

            case SPLASH:
                // Unbounded tick count that drives the one-pixel-per-tick story scroll until FIRE
                // starts the game.
                ++this.cursor;
                this.repaint();
                this.serviceRepaints();
                break;

            case INGAME:
            	// Checked in this order, clear, win and dead each freeze play and only repaint.
            	// Win and dead also advance counter up to 10 for their slide.
            	if (this.clear) {
                    this.repaint();
                    this.serviceRepaints();
                    break;
                }

                if (this.win) {
                	if (++counter>10) counter = 10;
                    this.repaint();
                    this.serviceRepaints();
                    break;
                }
                
                if (this.dead) {
                	if (++counter>10) counter = 10;
                    this.repaint();
                    this.serviceRepaints();
                    break;
                }
                
                // Nothing else updates during the death countdown. When it reaches 0, the new
                // walker and refilled timer take effect on the next tick.
                if (this.dieTicks > 0) {
                	if (--this.dieTicks <= 0) {
                        this.lives--;
                        this.walker = new Walker();
                        this.timer = 16*60;
                	}
                	this.repaint();
                    this.serviceRepaints();
                    break;
                }

                if (GameBoard.isCleared()){
                    // stageNumber is 0-based, so the win comes after clearing index 4, the last
                    // stage, shown as stage 5. Any earlier stage only sets clear and waits for FIRE.
                    if (this.stageNumber>=4) {
                        this.win = true;
                        this.counter = 0;
                    } else {
                        this.clear = true;
                    }
                }

                // A finished walker ends a life. With lives left it starts the 5-tick death
                // countdown, otherwise the game is lost; this check can fire in the same tick that
                // sets clear or win.
                if (this.walker.finished){
                    if (this.lives<=0){
                        this.dead = true;
                        this.counter = 0;
                    } else {
                        this.dieTicks = 5;
                    }
                }
                // During the 5-tick effect the board does not update. The removed entry is reset
                // only once the countdown reaches 0.
                if (this.removeTicks > 0) {
                    --this.removeTicks;
                    this.repaint();
                    this.serviceRepaints();
                    // Reset only after the final decrement, and that tick's repaint at 0 draws no
                    // burst.
                    if (this.removeTicks <= 0) this.removedEntry.reset();
                    
                    break;
                }

                // The timer stops at 0 rather than going negative; cursor advances to bob the
                // return button.
                if (this.timer>0) --this.timer;
                ++this.cursor;
                // The board and the walker only advance when the home here is above 4 or has no
                // entry. Otherwise entry home+1 is removed instead of moving.
                int home = this.stage.getHome(walker.row, walker.col);
                if (home > 4 || !GameBoard.hasEntry(home)){
                    GameBoard.updateAll();
                    // The held action selects a walker direction: UP 0, RIGHT 1, DOWN 2, LEFT 3,
                    // FIRE 4. Any other value, including the no-key value 2000000, goes to the
                    // default move.
                    switch (lastInput)
                    {
                    case INPUT_UP:
                        walker.move(0);
                        break;

                    case INPUT_DOWN:
                        walker.move(2);
                        break;

                    case INPUT_LEFT:
                        walker.move(3);
                        break;

                    case INPUT_RIGHT:
                        walker.move(1);
                        break;

                    case INPUT_FIRE:
                        walker.move(4);
                        break;

                    default:
                        walker.move(10000000);
                        break;
                    }
                } else {
                    // removeEntry may return null, in which case no effect runs and no score is
                    // added for this tick.
                    this.removedEntry = GameBoard.removeEntry(home+1);
                    if (this.removedEntry != null) {
                        this.removeTicks = 5;
                        this.score += removedEntry.trailIndex*100;
                    }
                }
                this.repaint();
                this.serviceRepaints();
                break;

            case STORY:
                this.repaint();
                this.serviceRepaints();
                break;

            case RATING:
            	this.repaint();
                this.serviceRepaints();
                break;

            default:
                break;
            }

            // Sleeps for what is left of a 100 ms tick: a tick that took 30 ms sleeps 70 ms, and
            // one that took 100 ms or more does not sleep.
            this.frameDelay = (int)(100
                                  - System.currentTimeMillis()
                                  + tickStart);
            if (this.frameDelay > 0){
                try
                {
                    Thread.sleep(this.frameDelay);
                }
                catch (Exception e) {}
            }
            // Taken after the sleep, so the next tick measures only its own work.
            tickStart = System.currentTimeMillis();
        }

    }

    /**
     * Constant to provide identification for key event on up
     * direction
     */
    private static final int INPUT_UP = 1;

    /**
     * Constant to provide identification for key event on left
     * direction
     */
    private static final int INPUT_LEFT = 2;

    /**
     * Constant to provide identification for key event on right
     * direction
     */
    private static final int INPUT_RIGHT = 5;

    /**
     * Constant to provide identification for key event on down
     * direction
     */
    private static final int INPUT_DOWN = 6;

    /**
     * Constant to provide identification for key event on fire
     */
    private static final int INPUT_FIRE = 8;

    /**
     * Property for storing the splash logo.<br>
     * This will keep the image for proper use in animation later.
     */
    private Image logoImage0,logoImage1;

    /**
     * Handler for key event on key down
     * @param  keyCode Code of the key pressed
     * @see javax.microedition.lcdui.Canvas#keyPressed(int keyCode)
     */
    public final void keyPressed(int keyCode){
        // While inputLocked is set, every key is dropped before any state sees it.
        if (this.inputLocked) return;
        switch (state)
        {
        case HELLO:
            break;

        case INTRO:
            // Nothing to do; the game loop moves on after a timeout.
            break;

        case MENU:
            // Soft keys do nothing in the menu; other keys are mapped to game actions.
            if (keyCode == RIGHT_SOFT        ||
            keyCode == LEFT_SOFT )
            {
                // soft keys are ignored in the menu
            } else {
                switch (this.getGameAction(keyCode))
                {
                // LEFT and RIGHT wrap over the five options 0 to 4, so LEFT from option 0 selects
                // option 4.
                case LEFT:
                    --cursor;
                    if (cursor < 0) cursor = 4;
                    break;

                case RIGHT:
                    ++cursor;
                    if (cursor > 4) cursor = 0;
                    break;

                case FIRE:
                    switch (cursor)
                    {
                    case 0:
                        // Starting a game first shows the story, with cursor 40 so its text begins
                        // 40 pixels up from the bottom.
                        this.state = SPLASH;
                        this.cursor = 40;
                        break;

                    case 1:
                        // Continue resumes play only when a game was left with the right soft key;
                        // otherwise it starts a new game through the story. gameSaved is cleared
                        // either way and set again only by that key.
                        if (this.gameSaved){
                            this.state = INGAME;
                        } else {
                            this.state = SPLASH;
                            this.cursor = 40;
                        }
                        this.gameSaved = false;
                        break;

                    case 2:
                        // Toggles the sound flag and starts or stops the music to match.
                        this.soundEnabled = !this.soundEnabled;
                        if (this.soundEnabled)
                            this.music.play();
                        else
                            this.music.stop();
                        break;

                    case 3:
                    	this.cursor = 4; // reuses cursor
                        this.state = HELP;
                        break;
                        
                    case 4:
                        First.quit();
                        break;

                    default:
                        break;
                    }
                    break;

                default:
                    break;
                }
            }
            break;

        case HELP:
            // The right soft key returns to the menu with option 0 selected; the left soft key is
            // ignored.
            if (keyCode == RIGHT_SOFT)
            {
                this.cursor = 0;
                this.state = MENU;
            } else if (keyCode != LEFT_SOFT) {
            	switch (this.getGameAction(keyCode))
				{
            	case UP:
            		this.cursor--;
            		// UP and DOWN wrap cursor within 0 to 46, so UP at 0 jumps to 46.
            		if (this.cursor<0) this.cursor = 46;
            		break;
            		
            	case DOWN:
            		this.cursor++;
            		if (this.cursor>46) this.cursor = 0;
            		break;
            		
				default:
					break;
				}
            }
            break;

        case SPLASH:
            if (keyCode == RIGHT_SOFT        ||
            keyCode == LEFT_SOFT );
            else {
                // A FIRE press starts a fresh game through resetGame. lastInput stays FIRE until
                // keyReleased, which by then runs under INGAME, clears it.
                lastInput = this.getGameAction(keyCode);
                if (lastInput == FIRE)
                {
                    this.resetGame();
                    this.state = INGAME;
                }
            }
            break;

        case INGAME:
            // Cleared first, so a soft key leaves no held action behind.
            this.lastInput = 2000000;
            if (keyCode == LEFT_SOFT);
            else if (keyCode == RIGHT_SOFT )
            {
            	// The right soft key leaves play for the menu with Continue selected. It marks the
            	// game saved so Continue can resume it.
            	this.state = MENU;
            	this.cursor = 1;
            	this.gameSaved = true;
            } else {
                // FIRE returns to the menu once the win or lose slide has finished, or starts the
                // next stage when the board is cleared.
                this.lastInput = this.getGameAction(keyCode);
                if (this.lastInput == FIRE){
                    if (this.win && this.counter>=10) {
                    	this.cursor = 0;
                        this.state = MENU;
                    }
                    if (this.dead && this.counter>=10) {
                    	this.cursor = 0;
                        this.state = MENU;
                    }
                    if (this.clear) {
                    	// Incremented before startLevel, which builds the stage from the new
                    	// number.
                    	this.stageNumber++;
                        this.startLevel();
                    }
                }
            }
            break;

        case STORY:
            break;

        case RATING:
            break;

        default:
            break;
        }
    }

    /**
     * Handler key released event for the key pressed current
     * @param  keyCode key released
     * @see javax.microedition.lcdui.Canvas#keyReleased(int keyCode)
     */
    public final void keyReleased(int keyCode)
    {
        switch (state)
        {
        case INGAME:
            // lastInput is cleared only when the released key maps to the held action, so
            // releasing some other key keeps the current direction.
            if ((lastInput == RIGHT_SOFT) || (lastInput == LEFT_SOFT));
            else  if (lastInput == this.getGameAction(keyCode))
            {
            	this.lastInput = 2000000;
            }
            break;
        }
    }

    /**
     * Leaves running, the music and the game state unchanged while the canvas is hidden.
     */
    public final void hideNotify()
    {
    }
    /**
     * Hook handler for a moment when the canvas or frame is being
     * shown.<br>
     * Requests a repaint of the screen.
     */
    public final void showNotify()
    {
        // The screen is redrawn by the next paint once the canvas becomes visible again.
        this.repaint();
    }
}
