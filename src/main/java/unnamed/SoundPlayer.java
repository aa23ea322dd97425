/*
 * Wraps one MIDP media Player loaded from a resource and plays it looped or once at MainCanvas's
 * volume; prepare() must run before either play call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    private Player player;


    public SoundPlayer(int id) throws IOException, MediaException
    {
        // The resource is "/a" plus the id: ids below 100 are MIDI, 100 to 199 WAV, and 200 or
        // more AMR.
        player = Manager.createPlayer("".getClass().getResourceAsStream(new StringBuffer().append("/a").append(id).toString()), id < 100 ? "audio/midi" : (id < 200 ? "audio/x-wav" : "audio/amr"));
    }

    public boolean prepare() throws MediaException
    {
        if (player == null) {
            return false;
        }
        player.realize();
        player.prefetch();
        VolumeControl volumecontrol = (VolumeControl)player.getControl("VolumeControl");
        if (volumecontrol != null)
        {
        	volumecontrol.setLevel(MainCanvas.soundVolume);
        }
        return true;
    }

    public void stop() throws MediaException
    {
        if (player == null) {
            return;
        }
        player.stop();
        // Deallocating releases the prefetched resources, so the next play needs prepare() again.
        player.deallocate();
    }

    public boolean playLoop() throws MediaException {
        // Plays the clip 10000 times rather than looping without end (-1).
        player.setLoopCount(10000);
        player.start();
        return true;
    }
    
    public boolean playOnce() throws MediaException
    {
        player.setLoopCount(1);
        player.start();
        return true;
    }
}
