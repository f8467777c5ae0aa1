/*
 * Starts the game as a MIDlet: the constructor records the single instance, gets the display,
 * builds the GameCanvas and starts it on its own thread, and startApp then puts that canvas on
 * screen; quit stops the canvas loop and ends the MIDlet.
 */
package huang;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class First extends MIDlet implements CommandListener {
    private static Display display;
    public static GameCanvas game;
    public static First instance;
    
	/**
	 * Clears the canvas's running flag before notifyDestroyed so the game thread can leave its
	 * loop; does nothing if no instance exists yet.
	 */
	public static final void quit() {
        try {
            if (instance != null) {
				game.running = false;
                instance.notifyDestroyed();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public First() {
        instance = this;
        display = Display.getDisplay(this);
        game = new GameCanvas();
        final Thread thread = new Thread(game);
        thread.start();
    }
    
    /**
     * Start game.
     */
    public final void startApp() throws MIDletStateChangeException {
        display.setCurrent(game);
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(final boolean unconditional)
            throws MIDletStateChangeException {
    }
    
    public final void commandAction(final Command command, final Displayable d) {
        if (command.getCommandType() == Command.EXIT) {
            notifyDestroyed();
        }
    }
}
