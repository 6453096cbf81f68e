import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class, and the game classes it uses, inside MicroEmulator's MIDlet class loader,
 * so the game finds its resources as it does on the device; classes in packages (the host, the
 * stand-ins, JUnit) come from the test's own class path. Each test class gets fresh statics.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

    public EmulatorRunner(Class<?> testClass) throws Exception {
        super(load(testClass));
    }

    private static Class<?> load(Class<?> testClass) throws Exception {
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("delegating");
        config.addAppClassPath("target/classes");
        config.addAppClassPath("target/test-classes");
        MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                return name.indexOf('.') > 0 || super.classLoadByParent(name);
            }
        };
        loader.configure(config, true);
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(testClass.getName());
    }
}
