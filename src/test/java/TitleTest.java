/*
 * Drives the title's settings, help, about, two link entries and quit, and checks what each one
 * changes. Before each test, a wrapper replaces the emulator's MicroEmulator, and afterwards the
 * original is put back. The wrapper records each link the game asks the device to open and the
 * exit request, and answers app properties from GameMidlet.jad when the host has none. The game
 * exits after a link, so the test starts it again with Play.toTitle before the next entry. Private
 * fields of the view and of ShopScreen are read through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

@RunWith(EmulatorRunner.class)
public class TitleTest {
    /** The links the game handed to the device, and "exit" when it asked to be destroyed. */
    private final Vector requests = new Vector();
    /**
     * App properties read from GameMidlet.jad in the working directory. They are consulted only
     * when the host returns null.
     */
    private final Properties descriptor = new Properties();
    private MicroEmulator host;

    /**
     * Stands between the game and the headless device: records the links and the exit, and
     * answers the descriptor's app properties, which the headless start does not load.
     */
    @Before
    public void watchTheDevice() throws Exception {
        FileInputStream in = new FileInputStream("GameMidlet.jad");
        descriptor.load(in);
        in.close();
        host = MIDletBridge.getMicroEmulator();
        // Each call except the three that record or do nothing is passed on to the saved host.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return host.getRecordStoreManager();
            }

            public Launcher getLauncher() {
                return host.getLauncher();
            }

            public String getAppProperty(String key) {
                String value = host.getAppProperty(key);
                return value != null ? value : descriptor.getProperty(key);
            }

            public InputStream getResourceAsStream(String name) {
                return host.getResourceAsStream(name);
            }

            // Only records the exit, and destroyMIDletContext below does nothing.
            public void notifyDestroyed(MIDletContext context) {
                requests.addElement("exit");
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            public int checkPermission(String permission) {
                return host.checkPermission(permission);
            }

            public boolean platformRequest(String url) {
                requests.addElement(url);
                // Under MIDP, returning false says the MIDlet need not exit for the request to be
                // handled.
                return false;
            }
        });
    }

    @After
    public void stop() {
        Play.stop();
        // Puts the real emulator back so that later test classes do not see the wrapper.
        MIDletBridge.setMicroEmulator(host);
    }

    @Test
    public void settingsHelpAboutLinksAndQuit() throws Exception {
        Play.toTitle();
        select(2);
        Play.key(Play.FIRE);
        Play.waitState(10);
        for (int i = 0; i < 6; i++) {
            // Six RIGHT presses from volume 0 stop at 5, so 5 is the top.
            Play.key(Play.RIGHT);
        }
        assertEquals(5, GameSession.volume);
        Play.key(Play.LEFT);
        assertEquals(4, GameSession.volume);
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(6);
        assertTrue(GameView.instance.musicOn);

        select(3);
        Play.key(Play.FIRE);
        Play.waitState(11);
        Play.key(Play.RIGHT);
        Play.key(Play.RIGHT);
        // Two RIGHT presses reach help tab 2. A third wraps to tab 0 and resets the scroll offset.
        assertEquals(2, field(GameView.instance, "helpTab"));
        Play.key(Play.DOWN);
        assertEquals(1, field(GameView.instance, "scrollOffset"));
        Play.key(Play.RIGHT);
        assertEquals(0, field(GameView.instance, "helpTab"));
        assertEquals(0, field(GameView.instance, "scrollOffset"));
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(6);

        select(4);
        Play.key(Play.FIRE);
        Play.waitState(12);
        // UP at the top wraps to the last scroll offset, and DOWN from there wraps back to 0.
        Play.key(Play.UP);
        int last = ((Integer) field(GameView.instance, "scrollOffset")).intValue();
        assertTrue(last > 0);
        Play.key(Play.DOWN);
        assertEquals(0, field(GameView.instance, "scrollOffset"));
        Play.key(Play.RIGHT_SOFT);
        Play.waitState(6);

        select(6);
        Play.key(Play.FIRE);
        Play.waitState(33);
        Play.key(Play.RIGHT);
        assertEquals(1, field(null, "pageIndex"));
        // These keys on ShopScreen's pages lead to state 35, after which the game hands over its
        // link and exits.
        Play.key(Play.FIRE);
        Play.key(Play.RIGHT_SOFT);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.waitState(35);
        waitRequest("http://127.0.0.1:8080/tj2");

        // The game exited after the link, so it is started again for the next entry.
        Play.toTitle();
        select(5);
        Play.key(Play.FIRE);
        Play.waitState(32);
        Play.key(Play.FIRE);
        Play.waitState(35);
        waitRequest("http://127.0.0.1:8080/gamecenter");

        Play.toTitle();
        select(7);
        Play.key(Play.FIRE);
        waitRequest("exit");
    }

    /** Moves the title cursor down to an entry, as a player would. */
    private static void select(int entry) throws Exception {
        // Stops when the entry is reached or after eight presses, and the assert fails if it was
        // not reached.
        for (int i = 0; i < 8 && GameView.menuCursor != entry; i++) {
            Play.key(Play.DOWN);
        }
        assertEquals(entry, GameView.menuCursor);
    }

    /** A private field of the game: of the view, or of ShopScreen when owner is null. */
    private static Object field(Object owner, String name) throws Exception {
        // Field.get returns the value boxed, so the asserts comparing it with int literals match
        // only int fields, as the Integer cast for scrollOffset shows.
        Field f = (owner == null ? ShopScreen.class : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits for the game to hand this link to the device (the download page waits 100 frames). */
    private void waitRequest(String url) throws Exception {
        // Waits up to 200 frames, twice the download page's 100-frame wait.
        for (int i = 0; i < 200 && !requests.contains(url); i++) {
            Play.frames(1);
        }
        assertTrue(url + " not requested: " + requests, requests.contains(url));
        if (!url.equals("exit")) {
            // After a link, waits 200 ms more and expects the exit as well. The list is then
            // cleared so the next check starts empty.
            Thread.sleep(200);
            assertTrue("the game did not exit after " + url, requests.contains("exit"));
            requests.removeAllElements();
        }
    }
}
