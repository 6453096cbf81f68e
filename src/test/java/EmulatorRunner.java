import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class, and the game classes it uses, inside MicroEmulator's MIDlet class loader,
 * so the game finds its resources as it does on the device; classes in packages (the host, the
 * stand-ins, JUnit) come from the test's own class path. Each test class gets fresh statics.
 * The headless 240x320 device, with the MIDlet's descriptor and an in-memory record store, is set
 * up once, as MicroEmulator's headless start does.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
    private static boolean deviceReady;

    public EmulatorRunner(Class<?> testClass) throws Exception {
        // The superclass gets the class as the MIDlet loader loaded it; each runner builds its own
        // loader, so each test class sees fresh statics.
        super(load(testClass));
    }

    private static Class<?> load(Class<?> testClass) throws Exception {
        startDevice();
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("delegating");
        config.addAppClassPath("target/classes");
        config.addAppClassPath("target/test-classes");
        MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                // A name with a dot after its first character comes from the parent loader;
                // default-package game and test classes load from target/classes and
                // target/test-classes.
                return name.indexOf('.') > 0 || super.classLoadByParent(name);
            }
        };
        loader.configure(config, true);
        // Game resources are then read through this loader.
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(testClass.getName());
    }

    private static synchronized void startDevice() {
        // The device is set up once per JVM. The method is synchronized so two runners cannot both
        // start it, and the flag is set before setup, so a failed setup is not tried again.
        if (deviceReady) {
            return;
        }
        deviceReady = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Context resources come from the test class path.
                return EmulatorRunner.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Every platform request is refused.
                return false;
            }
        };
        // Memory record store, a resizable 240x320 device and the GameMidlet.jad descriptor.
        new Common(context).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--propertiesjad", "GameMidlet.jad")), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }
}
