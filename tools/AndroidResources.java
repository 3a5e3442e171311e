/*
 * Copies and patches the app's res, unpacks each AAR and copies its class files, runs aapt once
 * over every collected res folder, then writes library R classes. resArgs collects the -S folders:
 * the app's first, then the main AARs' in sorted file-name order. libraries maps each main AAR's
 * manifest package to its R.txt. Each library R takes its values from the R.txt that aapt writes
 * for this build, so it holds the same ids as the app's R.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that
 * copy-dependencies put in target/aars (classes to target/classes) and target/test-aars
 * (classes to target/test-aar-classes, on the test run's classpath), runs Debian's aapt v1 over the app's res and every
 * AAR's res, and writes an R class for the app and for each library package.
 * Arguments: the project's base directory and its build directory.
 */
public class AndroidResources {
    /**
     * Given to aapt as -I, the package that android: resource references resolve against.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar");
        List<String> resArgs = new ArrayList<>();
        Map<String, Path> libraries = new LinkedHashMap<>();

        Path appRes = target.resolve("app-res");
        // The app's res is patched in a fresh copy, deleted first, so rewriteRes never edits
        // src/main/res and files removed from the source do not linger.
        deleteTree(appRes);
        if (Files.isDirectory(base.resolve("src/main/res"))) {
            copyTree(base.resolve("src/main/res"), appRes);
            rewriteRes(appRes);
            resArgs.add("-S");
            resArgs.add(appRes.toString());
        }
        // list sorts paths, so -S folders and library R classes come out in the same order every
        // run; a missing aars folder yields nothing.
        for (Path aar : list(target.resolve("aars"))) {
            // For example, core-1.2.aar unpacks to target/aar/core-1.2; every ".aar" in the name
            // is removed.
            Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
            deleteTree(dir);
            unzip(aar, dir);
            extractJars(dir, classes);
            Path res = dir.resolve("res");
            // A res folder with no entries is not handed to aapt.
            if (Files.isDirectory(res) && !list(res).isEmpty()) {
                rewriteRes(res);
                resArgs.add("-S");
                resArgs.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with an R.txt get an R class, keyed by their manifest's package; a second
            // AAR with the same package replaces the first one's R.txt but keeps its place in the
            // order.
            if (Files.exists(rTxt)) {
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    libraries.put(m.group(1), rTxt);
                }
            }
        }
        // Test AARs feed only the test classpath; their res and R.txt are not read.
        for (Path aar : list(target.resolve("test-aars"))) {
            Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
            deleteTree(dir);
            unzip(aar, dir);
            extractJars(dir, target.resolve("test-aar-classes"));
        }

        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("aapt-symbols");
        // gen is emptied so that R.java files of dropped libraries go away.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        // -J with -m makes aapt write the app's R.java under package folders in gen, and
        // --output-text-symbols writes the R.txt read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString()));
        cmd.addAll(resArgs);
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // A nonzero aapt exit stops the build before any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> appSymbols = readSymbols(symbols.resolve("R.txt"));
        String appPackage = readPackage(base.resolve("src/main/AndroidManifest.xml"));
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            // The app's own package is skipped, since aapt already wrote that R.java into gen.
            if (!lib.getKey().equals(appPackage)) {
                writeLibraryR(gen, lib.getKey(), readSymbols(lib.getValue()), appSymbols);
            }
        }
    }

    static String readPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        // No package gives "", which equals no library key because the pattern needs at least one
        // character.
        return m.find() ? m.group(1) : "";
    }

    /** Reads R.txt lines keyed by "type name". */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A line such as "int string app_name 0x7f0b0001" splits into at most four parts and
            // is keyed "string app_name", so an int[] value like "{ 0x7f010001, 0x7f010002 }"
            // stays whole; shorter lines are ignored.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                map.put(parts[1] + " " + parts[2], line);
            }
        }
        return map;
    }

    static void writeLibraryR(Path gen, String pkg, Map<String, String> own, Map<String, String> app)
            throws IOException {
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String key : own.keySet()) {
            // Names that the library lists but this aapt run did not produce are left out; values
            // come from the app's table, not the library's.
            String line = app.get(key);
            if (line == null) {
                continue;
            }
            String[] parts = line.split(" ", 4);
            String value = parts[3];
            if (parts[0].equals("int[]")) {
                value = "new int[] " + value;
            }
            // Fields are grouped by type in order of first appearance: "int string app_name
            // 0x7f0b0001" becomes "public static final int app_name = 0x7f0b0001;" in class
            // string, and an int[] value gets a "new int[] " prefix.
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static final ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            src.append("  public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("  }\n");
        }
        src.append("}\n");
        // Package a.b.c is written to gen/a/b/c/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src.toString());
    }

    /** The rewrites aapt v1 needs, applied to a copy of a res folder. */
    static void rewriteRes(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                String out;
                // In values folders, <id name="x"/> becomes <item type="id" name="x"/>, and <attr>
                // entries for android: attributes lose their format whether it comes before or
                // after the name; elsewhere each "@id/x becomes "@+id/x, which also declares the
                // id.
                if (file.getParent().getFileName().toString().startsWith("values")) {
                    out = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                } else {
                    out = text.replace("\"@id/", "\"@+id/");
                }
                if (!out.equals(text)) {
                    Files.writeString(file, out, StandardCharsets.UTF_8);
                }
            }
        }
    }

    /**
     * Takes class files from classes.jar, then from each libs jar in sorted order; a class found
     * twice keeps the later jar's copy.
     */
    static void extractJars(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        jars.addAll(list(dir.resolve("libs")));
        for (Path jar : jars) {
            try (InputStream in = Files.newInputStream(jar); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (!e.isDirectory() && e.getName().endsWith(".class")) {
                        Path out = classes.resolve(e.getName());
                        Files.createDirectories(out.getParent());
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void unzip(Path zipFile, Path dir) throws IOException {
        try (InputStream in = Files.newInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries keep their zip paths under dir; folder entries are skipped because each
                // file's parent folders are made before it is written.
                Path out = dir.resolve(e.getName());
                if (e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(out);
                } else {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts every child before its parent, so folders are empty when
                // deleted; a failed delete is ignored.
                files.sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
            }
        }
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder, or a path that is not a folder, yields an empty list.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().toList();
        }
    }
}
