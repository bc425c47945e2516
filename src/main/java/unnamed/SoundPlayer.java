/*
 * Plays an MPEG audio stream through one shared MMAPI player and blocks the caller until the clip
 * ends or ten seconds pass. play() closes any previous player and stream, then creates, realizes
 * and prefetches a player for the new stream. It sets the volume to 100, starts playback and waits
 * on lock, and playerUpdate wakes that wait at end of media.
 */
package unnamed;

import com.MainMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {

    private static SoundPlayer instance = null;
    private InputStream stream;
    private Player player;
    private VolumeControl volume;
    private String path;

    private SoundPlayer() {
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private void openPlayer() {
        if (stream == null) {
            stream = MainMidlet.openResource(path);
        }

        if (stream == null) {
            return;
        }

        try {
            player = Manager.createPlayer(stream, "audio/mpeg");
            if (player != null) {
                player.addPlayerListener(this);
                player.realize();
                player.prefetch();
                player.setLoopCount(1);
            }
        } catch (IOException ioe) {
            // On failure everything is closed and player is left null, so playAndWait does
            // nothing.
            closePlayer();
        } catch (MediaException me) {
            closePlayer();
        }

        if (player != null) {
            // The volume control may be absent, in which case setVolume returns 0.
            volume = (VolumeControl) player.getControl("VolumeControl");
        }
    }

    private void closePlayer() {
        // Close errors are ignored. The fields are nulled so the next open starts fresh.
        try {
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (player != null) {
                player.close();
                player = null;
                volume = null;
            }
        } catch (Exception ex) {
        }
    }
    /**
     * An empty array serves only as the monitor shared by playAndWait and playerUpdate.
     */
    private byte[] lock = new byte[0];

    private void playAndWait() {
        synchronized (lock) {
            if (player != null) {
                try {
                    // Starting inside the synchronized block means playerUpdate cannot notify
                    // until wait has released the lock, so an early end of media is not missed.
                    player.start();
                    // wait at most 10 seconds for the end of media
                    lock.wait(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int setVolume(int percent) {
        if (volume != null) {
            return volume.setLevel(percent);
        }
        return 0;
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Only END_OF_MEDIA wakes the waiting play call; every other event is ignored.
        if (event != PlayerListener.STARTED && event != PlayerListener.CLOSED
                && event == PlayerListener.END_OF_MEDIA) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public void play(InputStream is) {
        closePlayer();
        this.stream = is;
        openPlayer();
        setVolume(100);
        playAndWait();
    }
}
