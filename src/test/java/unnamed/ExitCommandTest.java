package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import huang.First;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a JVM of its own (see the pom), as it destroys the MIDlet.
 */
public class ExitCommandTest {
    @Test
    public void onlyAnExitCommandDestroysTheMidlet() {
        JobsTest.start();
        First.instance.commandAction(new Command("Back", Command.BACK, 1), First.game);
        assertNotNull(MIDletBridge.getMIDletContext(First.instance));
        First.instance.commandAction(new Command("Exit", Command.EXIT, 1), First.game);
        assertNull(MIDletBridge.getMIDletContext(First.instance));
    }
}
