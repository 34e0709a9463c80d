/*
 * Turns two path lists of AARs into one aapt run. The main method unpacks each compile AAR, adding
 * each unpacked res folder as another -S option and each package whose AAR has a non-empty R.txt
 * to a set. It then unpacks the test-only AARs. Only after all unpacking does it run aapt, so
 * every folder named on the command line already exists.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: Maven puts no AAR on a class path, so this unpacks
 * each AAR's classes.jar (and libs/*.jar) into target/classes (test-only AARs into
 * target/test-classes), keeps each res/, and links them with the app's res/ through Debian's aapt
 * into target/resources.ap_ and R.java for the app and for every library package that has
 * resources.
 *
 * Arguments: basedir, build directory, framework-res.apk, compile AARs, test AARs (path lists).
 */
public class AndroidResources {

    /**
     * Needs exactly this order of five arguments; the two AAR lists may be empty strings.
     */
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        String framework = args[2];
        List<String> compile = paths(args[3]);
        List<String> test = paths(args[4]);

        File aars = new File(target, "aars");
        // The app's own res folder is the first -S. aapt gives earlier -S folders precedence, so
        // the app's resources win over library ones with the same name.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-I", framework, "-J", new File(target, "generated-sources/r").getPath(),
                "-F", new File(target, "resources.ap_").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        // Insertion order is kept, and two AARs declaring the same package add it only once.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : compile) {
            File dir = unpack(new File(aar), aars, new File(target, "classes"));
            if (new File(dir, "res").isDirectory()) {
                command.add("-S");
                command.add(new File(dir, "res").getPath());
            }
            File rTxt = new File(dir, "R.txt");
            // File.length() is 0 for a missing file too, so AARs without R.txt or with an empty
            // one get no R class of their own.
            if (rTxt.length() > 0) {
                packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
            }
        }
        for (String aar : test) {
            // An AAR on both lists is unpacked once, into the main classes folder only.
            if (!compile.contains(aar)) {
                unpack(new File(aar), aars, new File(target, "test-classes"));
            }
        }
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // The packages are joined by colons, e.g. "com.a:com.b", and aapt writes an R.java for
            // each.
            command.add(String.join(":", packages));
        }
        // The -J output folder is created before aapt starts.
        new File(target, "generated-sources/r").mkdirs();
        // aapt's output goes straight to the build log; a non-zero exit fails the build and shows
        // the full command.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    private static List<String> paths(String list) {
        List<String> paths = new ArrayList<>();
        // Entries are trimmed and blanks dropped: "a.aar::b.aar " gives [a.aar, b.aar], and ""
        // gives an empty list.
        for (String path : list.split(File.pathSeparator)) {
            if (!path.trim().isEmpty()) {
                paths.add(path.trim());
            }
        }
        return paths;
    }

    /** Unpacks an AAR under aars/ and its jars' classes into classes; returns its folder. */
    private static File unpack(File aar, File aars, File classes) throws IOException {
        // Only a trailing ".aar" is removed: foo-1.0.aar unpacks under aars/foo-1.0, and AARs with
        // the same file name share a folder.
        File dir = new File(aars, aar.getName().replaceAll("\\.aar$", ""));
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // Any .jar entry, at any depth, has its classes merged into the same classes
                // folder.
                if (name.endsWith(".jar")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzipClasses(in, classes);
                    }
                } else if (name.startsWith("res/") || name.equals("R.txt")
                        || name.equals("AndroidManifest.xml")) {
                    File out = new File(dir, name);
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        // Replacing existing files lets a rebuild run over an earlier unpack.
                        Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return dir;
    }

    private static void unzipClasses(InputStream jar, File classes) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // Resources and manifests inside a jar are skipped; same-named classes from later jars
            // overwrite earlier ones.
            if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                continue;
            }
            File out = new File(classes, entry.getName());
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                zip.transferTo(os);
            }
        }
    }

    private static String manifestPackage(File manifest) throws IOException {
        String xml = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // Takes the first package="..." attribute in the manifest text.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }
}
