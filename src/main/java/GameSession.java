import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The background music. Each id has one looping MIDI track, /music/<id>.mid: the maps 0 to 28,
 * 88 the credits, 99 the title and menus, 100 battle.
 */
public final class GameSession {
    /** 0 to 5; 0 is silent. */
    public static int volume = 0;
    /** The id of the track the player holds. */
    public static int track = 0;
    /** null while no track is loaded. */
    public static Player player = null;
    private static GameSession instance = null;

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    /**
     * Nothing to prepare: each track is opened when it is played.
     */
    public void init() {
    }

    /**
     * Does nothing while this track plays or while the sound is off. Otherwise the current track
     * stops and this one loops at the current volume.
     */
    public static void playMusic(short id) {
        // A repeat of the playing id keeps the track going without a restart. The player != null
        // test makes the same id load again after stopMusic.
        if (volume == 0 || !GameView.instance.musicOn || (player != null && id == track)) {
            return;
        }
        stopMusic();
        try {
            InputStream resourceAsStream = GameSession.class.getResourceAsStream(new StringBuffer().append("/music/").append(id).append(".mid").toString());
            player = Manager.createPlayer(resourceAsStream, "audio/midi");
            track = id;
            player.realize();
            // A loop count of -1 repeats the track forever.
            player.setLoopCount(-1);
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                // volume 0..5 gives a level of 0..100; for example, 3 gives 60.
                volumeControl.setLevel(volume * 20);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // close runs even when stop throws, and player = null marks that no track is held.
            player.close();
            player = null;
        }
    }
}
