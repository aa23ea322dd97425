/*
 * Wraps one audio resource and a player for it: the constructor reads resource "/a"+id fully into
 * memory and picks the content type from the id, MIDI below 100, WAV below 200, AMR otherwise.
 * Callers prepare before playLoop or playOnce, as GameCanvas2 does, and prepare applies the shared
 * soundLevel as the volume.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundClip{
	private int soundId;
	private byte[] data;
	private Player player;
	
	public SoundClip(int id) {
		super();
		try{
			this.soundId = id;			
			InputStream is = "".getClass().getResourceAsStream("/a"+id);
			// Read to the end: available() and a single read may give less than the whole clip.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = is.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
			data = bytes.toByteArray();
			is.close();
			is = null;
			
			// The player reads the in-memory copy, so the resource stream can already be closed.
			player = Manager.createPlayer(new ByteArrayInputStream(data),
					id < 100 ? "audio/midi" : (id < 200 ? "audio/x-wav" : "audio/amr") );			
			
		}catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Realizes, prefetches and reapplies the volume on every call, so a level change takes effect
	 * on the next play; returns false when there is no player.
	 */
	public boolean prepare() throws MediaException {
		if (player == null) return false;		
			player.realize();
			player.prefetch();
            VolumeControl vc= (VolumeControl)player.getControl("VolumeControl");
            if (vc != null) vc.setLevel(GameCanvas2.soundLevel);		
		return true;
	}
	
	public void stop() throws MediaException {
		if (player == null) return;
		
		player.stop();
		
	}
	public boolean playLoop() throws MediaException {		
		// Repeats 10000 times unless stopped; there is no player null check, so prepare must have
		// returned true first.
		player.setLoopCount(10000);
		player.start();
		return true;
	}

	public boolean playOnce() throws MediaException {	
		player.setLoopCount(1);
		player.start();
		return true;
	}

	// Rethrows any exception unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
