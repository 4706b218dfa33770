/*
 * Runs LensApplication in a child JVM whose APPDATA points into a temporary directory, ends it
 * through the menu, and reads the properties file it saved. Passing null starts from defaults and
 * checks a few saved keys; passing a full property set writes it before start and requires exactly
 * the same set back, so every key must be both read at startup and saved again on exit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 別の JVM で LensApplication を起動し、メニューの「終了」で終わらせて、APPDATA の下の設定ファイルを調べる。
 */
public class LensSettingsTest {
    @TempDir
    Path dir;

    @Test
    void exitMenuEndsProgramAndSavesSettings() throws Exception {
        Properties saved = runAndExit(null);
        assertEquals("-200.0", saved.getProperty("simu_a"));
        assertEquals("100.0", saved.getProperty("simu_f"));
        assertEquals("false", saved.getProperty("simu_mute"));
        assertEquals("true", saved.getProperty("ctrl_showObj"));
    }

    @Test
    void savedSettingsAreReadBackAtNextStart() throws Exception {
        Properties prop = new Properties();
        prop.setProperty("frame_x", "30");
        prop.setProperty("frame_y", "40");
        prop.setProperty("frame_width", "900");
        prop.setProperty("frame_height", "700");
        prop.setProperty("frame_maximized", "false");
        prop.setProperty("simu_a", "-150.0");
        prop.setProperty("simu_h", "-60.0");
        prop.setProperty("simu_f", "-80.0");
        prop.setProperty("simu_mute", "true");
        prop.setProperty("ctrl_moveFocus", "true");
        prop.setProperty("ctrl_showObj", "false");
        prop.setProperty("ctrl_threeRays", "false");
        prop.setProperty("ctrl_twiceFocus", "true");
        prop.setProperty("ctrl_scale", "true");
        assertEquals(prop, runAndExit(prop));
    }

    // 設定ファイルを置いて起動し、「終了」の後に保存された設定を返す
    Properties runAndExit(Properties prop) throws Exception {
        // The path follows the layout the application uses under APPDATA, rooted in this test's
        // temporary directory.
        String appData = dir + "/app" + "\\" + LensApplication.PUBLISH + "\\" + LensApplication.TITLE;
        File file = new File(appData + "\\" + LensApplication.PROP);
        // With null, no file is written, so the child starts from defaults.
        if (prop != null) {
            try (FileOutputStream output = new FileOutputStream(file)) {
                prop.store(output, null);
            }
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // A separate JVM runs LensExit with the same classpath so that ending the program does not
        // end the test run.
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "LensExit");
        pb.environment().put("APPDATA", dir + "/app");
        pb.inheritIO();
        Process process = pb.start();
        // If the child is still running after the timeout, exitValue throws instead of returning a
        // code.
        process.waitFor(60, TimeUnit.SECONDS);
        assertEquals(0, process.exitValue());
        Properties saved = new Properties();
        try (FileInputStream input = new FileInputStream(file)) {
            saved.load(input);
        }
        return saved;
    }
}
