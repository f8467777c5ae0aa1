/*
 * Plays the game's MIDI tune: a static block reads the resource once into a shared buffer, each
 * instance builds a player over that buffer with full volume and repeating playback, and play and
 * stop start or halt it, printing any failure.
 */
package unnamed;

import huang.First;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player;
    /**
     * Fixed-size buffer filled in full from the resource. The player is always handed all 2267
     * bytes.
     */
    private static byte[] musicData = new byte[2267];
    
    public VolumeControl volume;
    
    static {
        try {
            // Reads through First.instance, so this class must first load after the First
            // constructor has set that field.
            InputStream in = First.instance.getClass()
                    .getResourceAsStream("/m00music.mid");
            new DataInputStream(in).readFully(musicData);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public MusicPlayer() {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(musicData,
                    0, musicData.length);
            player = Manager.createPlayer(bais, "audio/midi");
            player.realize();
            volume = (VolumeControl) player.getControl("VolumeControl");
            volume.setLevel(100);
            // If any step here throws, the later steps are skipped, and play or stop then report
            // their own failure from their catch.
            player.setLoopCount(50);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void play() {
        try {
            player.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void stop() {
        try {
            player.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
