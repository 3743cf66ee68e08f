package bralavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.swing.JDialog;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LaunchSupporterTest {

    @TempDir
    Path _temp;

    /** builds a JniorSupporter.jar whose main writes a file named "started" beside the jar */
    private void buildMarkerJar(File jarFile) throws Exception {
        Path src = _temp.resolve("Marker.java");
        Files.writeString(src, "public class Marker { public static void main(String[] a) throws Exception {"
                + " java.io.File jar = new java.io.File(Marker.class.getProtectionDomain().getCodeSource().getLocation().toURI());"
                + " new java.io.File(jar.getParentFile(), \"started\").createNewFile(); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", _temp.toString(), src.toString()));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Marker");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile), manifest)) {
            jar.putNextEntry(new JarEntry("Marker.class"));
            jar.write(Files.readAllBytes(_temp.resolve("Marker.class")));
        }
    }

    private static boolean waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 200 && !file.exists(); i++) Thread.sleep(100);
        return file.exists();
    }

    @Test
    public void executeStartsTheJarInTheGivenFolder() throws Exception {
        File folder = Files.createDirectory(_temp.resolve("beside")).toFile();
        buildMarkerJar(new File(folder, "JniorSupporter.jar"));
        LaunchSupporter.execute(folder);
        assertTrue(waitFor(new File(folder, "started")));
    }

    @Test
    public void executeExtractsTheEmbeddedJarToTheTempFolder() throws Exception {
        File classes = new File(LaunchSupporterTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File embedded = new File(classes, "resources/JniorSupporter.jar");
        embedded.getParentFile().mkdirs();
        buildMarkerJar(embedded);
        File tmp = Files.createDirectory(_temp.resolve("tmp")).toFile();
        String oldTmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getPath());
        try {
            LaunchSupporter.execute();
            assertTrue(waitFor(new File(tmp, "started")));
            assertTrue(new File(tmp, "JniorSupporter.jar").exists());
        } finally {
            System.setProperty("java.io.tmpdir", oldTmp);
            embedded.delete();
        }
    }

    /** the supporter runs on the launcher's own JVM, also when an older "java" comes first on the PATH */
    @Test
    public void mainStartsTheSupporterWithItsOwnJvm() throws Exception {
        File embedded = Files.createDirectories(_temp.resolve("cp/resources")).toFile();
        buildMarkerJar(new File(embedded, "JniorSupporter.jar"));
        File bin = Files.createDirectory(_temp.resolve("bin")).toFile();
        File oldJava = new File(bin, "java");
        Files.writeString(oldJava.toPath(), "#!/bin/sh\nexit 1\n");
        oldJava.setExecutable(true);
        File tmp = Files.createDirectory(_temp.resolve("tmp")).toFile();
        File classes = new File(BralaVel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ProcessBuilder launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Djava.io.tmpdir=" + tmp, "-cp", embedded.getParent() + File.pathSeparator + classes, "bralavel.BralaVel");
        launcher.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        launcher.inheritIO().start().waitFor();
        assertTrue(waitFor(new File(tmp, "started")));
    }

    @Test
    public void mainShowsTheErrorDialogWhenNoSupporterIsEmbedded() throws Exception {
        String[] title = new String[1];
        Thread closer = new Thread(() -> {
            while (null == title[0]) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        title[0] = ((JDialog) window).getTitle();
                        window.dispose();
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException ex) { return; }
            }
        });
        closer.start();
        BralaVel.main(new String[0]);
        closer.join(10000);
        assertEquals("Unable to launch the JNIOR Supporter", title[0]);
    }
}
