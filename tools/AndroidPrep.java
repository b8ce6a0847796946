/*
 * Build step run by Maven in generate-sources (JDK only, no Android build tools but Debian's aapt):
 * - lays out target/sources: src/main/java less the files the pom leaves out while they don't compile;
 * - unpacks the Android archives (target/aar/main, target/aar/test) that Maven copied: their classes go to
 *   target/classes (test archives to target/test-classes), their resources to target/aar-res;
 * - links the app's resources with the archives' by aapt into target/resources.ap_ and the app's R;
 * - writes one R per archive package (its own symbols, with the linked ids) and one per SDK package whose
 *   sources name R (the symbols they use).
 * Usage: java AndroidPrep.java <basedir> <targetdir> <framework-res.apk> <android-all.jar> [left-out files]
 * (a left-out entry ending in / leaves out the whole folder)
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Lays out the build inputs that an Android app needs when it is compiled by plain Maven and the
 * JDK, leaving only aapt as an outside tool. main first fills the static base and target paths,
 * which unpack, link and buildAndroidExtra read, so it must run before them. Sources are mirrored
 * as symbolic links, and archives are unpacked into class folders and resource folders while their
 * R.txt symbols are gathered by package. aapt then links every resource folder, retrying with a
 * generated android package while framework resources are missing. The linked R.txt ids finally
 * fill one R class per archive package and per SDK package.
 */
public class AndroidPrep {
    /**
     * Both R-writing loops skip this package, since aapt's -J already writes the app's own R into
     * the same folder.
     */
    static final String APP_PACKAGE = "com.lanlaria.ecotrac";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        Path frameworkRes = Paths.get(args[2]);
        Path androidAll = Paths.get(args[3]);
        Set<String> leftOut = new HashSet<>();
        // Each argument after the fourth may hold several whitespace-separated entries, so
        // "a/B.java c/" yields the file a/B.java and the folder c/.
        for (int i = 4; i < args.length; i++) {
            for (String s : args[i].trim().split("\\s+")) if (!s.isEmpty()) leftOut.add(s);
        }
        Path sources = mirrorSources(base.resolve("src/main/java"), target.resolve("sources"), leftOut);

        Map<String, Set<String>> librarySymbols = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        // The app's res stays first; archive res folders follow in sorted archive order, which is
        // the order of the -S options given to aapt.
        resDirs.add(base.resolve("src/main/res"));
        unpack(target.resolve("aar/main"), target.resolve("classes"), librarySymbols, resDirs);
        // Test archives give only classes; their symbols and resources go into throwaway
        // collections.
        unpack(target.resolve("aar/test"), target.resolve("test-classes"), new TreeMap<>(), new ArrayList<>());

        Path rDir = target.resolve("generated-sources/r");
        Map<String, String> symbols = link(frameworkRes, androidAll, resDirs, rDir);
        for (Map.Entry<String, Set<String>> e : librarySymbols.entrySet()) {
            // Library R classes carry the linked ids, not the archive's own values from R.txt.
            if (!e.getKey().equals(APP_PACKAGE)) writeR(rDir, e.getKey(), e.getValue(), symbols);
        }
        for (Map.Entry<String, Set<String>> e : sdkSymbols(sources).entrySet()) {
            writeR(rDir, e.getKey(), e.getValue(), symbols);
        }
    }

    /** target/sources holds a link to each source file, less the left-out ones. */
    static Path mirrorSources(Path src, Path out, Set<String> leftOut) throws IOException {
        // Clearing first stops left-out or deleted files from surviving from an earlier run.
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            // The cast lets the stream feed a for-each loop, so IOException from the body
            // propagates without wrapping.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                // A trailing slash marks a folder prefix: "ui/" drops "ui/Main.java", while "ui"
                // matches only a file of exactly that path.
                if (leftOut.stream().anyMatch(l -> rel.equals(l) || l.endsWith("/") && rel.startsWith(l))) continue;
                Path link = out.resolve(rel);
                Files.createDirectories(link.getParent());
                // The link points to an absolute path, so it resolves from any depth under out.
                Files.createSymbolicLink(link, f.toAbsolutePath());
            }
        }
        return out;
    }

    /** Classes of each archive into classesDir; resources to target/aar-res/NAME; R.txt symbols by package. */
    static void unpack(Path aarDir, Path classesDir, Map<String, Set<String>> symbols, List<Path> resDirs)
            throws IOException {
        // No folder means no archives of that kind, and nothing is added.
        if (!Files.isDirectory(aarDir)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting fixes the order in which later archives overwrite same-named classes and in
            // which res folders reach aapt.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classesDir);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resOut = target.resolve("aar-res").resolve(name);
            String pkg = null;
            List<String> rTxt = List.of();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and any jar under libs/ all land in the same classesDir.
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzipClasses(in, classesDir);
                        }
                    } else if (n.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // Only the first package attribute counts; without one the archive's R.txt
                        // symbols are dropped below.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        rTxt = Arrays.asList(new String(zip.getInputStream(e).readAllBytes(),
                                StandardCharsets.UTF_8).split("\n"));
                    } else if (n.startsWith("res/")) {
                        Path out = resOut.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML passes through rewrite; other resources are copied byte for
                        // byte.
                        if (n.endsWith(".xml")) data = rewrite(n, new String(data, StandardCharsets.UTF_8))
                                .getBytes(StandardCharsets.UTF_8);
                        Files.write(out, data);
                    }
                }
            }
            // Archives without resources add no -S folder.
            if (Files.isDirectory(resOut.resolve("res"))) resDirs.add(resOut.resolve("res"));
            if (pkg != null) {
                Set<String> set = symbols.computeIfAbsent(pkg, k -> new TreeSet<>());
                for (String line : rTxt) {
                    // A line such as "int id foo 0x7f0a0001" keeps "id foo"; the value is
                    // discarded because writeR takes the linked one. Archives sharing a package
                    // merge into one set.
                    String[] p = line.trim().split("\\s+");
                    if (p.length >= 3) set.add(p[1] + " " + p[2]);
                }
            }
        }
    }

    /**
     * The ZipInputStream is not closed, so the archive entry stream stays with the caller, which
     * closes it.
     */
    static void unzipClasses(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            // META-INF is skipped except for .kotlin_module files.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            // When two jars hold the same entry, the later one wins.
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Resource syntax of newer archives that Debian's aapt (v1) rejects, in forms it takes. */
    static String rewrite(String path, String xml) {
        if (path.startsWith("res/values")) {
            // Newer forms in values files become generic items: for example <id name="x"/> becomes
            // <item type="id" name="x"/>, and percentage dimens become dimen items.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                    "<item type=\"dimen\" name=\"$1\">$2</item>");
            // A format on a redeclared android: attribute is removed, whether it appears before
            // the name here or after it on the next line.
            xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        } else {
            // Outside values, references to ids become declarations, so an id used before it is
            // defined still gets created.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /**
     * Runs aapt; framework resources that API 29's framework-res lacks are given by a small extra package
     * named android, with the ids android-all has for them. Returns the linked symbols, "type name" -> value.
     */
    static Map<String, String> link(Path frameworkRes, Path androidAll, List<Path> resDirs, Path rDir)
            throws Exception {
        Path extra = target.resolve("android-extra");
        Set<String> missing = new TreeSet<>();
        // Each failed run adds the framework names aapt reported. Round 5 is the last retry, so
        // there are at most six runs.
        for (int round = 0; ; round++) {
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
            if (!missing.isEmpty()) {
                // The extra package is placed before framework-res and is rebuilt each round with
                // every name gathered so far.
                cmd.addAll(List.of("-I", buildAndroidExtra(extra, missing, androidAll, frameworkRes).toString()));
            }
            // --output-text-symbols makes aapt write target/R.txt, which is read after the loop.
            cmd.addAll(List.of("-I", frameworkRes.toString(), "--min-sdk-version", "21",
                    "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                    "--output-text-symbols", target.toString()));
            for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
            if (Files.isDirectory(base.resolve("src/main/assets"))) {
                cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
            }
            Files.createDirectories(rDir);
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0) break;
            Set<String> more = missingFramework(out);
            // When a failure reports no new names, retrying cannot help, so the aapt output is
            // printed and the build stops.
            if (round > 4 || !missing.addAll(more)) {
                System.err.println(out);
                throw new IllegalStateException("aapt failed");
            }
        }
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // The limit of four keeps a styleable array whole: "int[] styleable Foo { 0x1, 0x2 }"
            // maps "styleable Foo" to "int[] { 0x1, 0x2 }".
            String[] p = line.trim().split("\\s+", 4);
            if (p.length == 4) symbols.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return symbols;
    }

    static Set<String> missingFramework(String aaptOut) {
        Set<String> names = new TreeSet<>();
        Matcher m = Pattern.compile("(?:No resource found that matches the given name: attr '|unable to find attribute )"
                + "android:(\\w+)")
                .matcher(aaptOut);
        while (m.find()) names.add("attr " + m.group(1));
        m = Pattern.compile("No resource identifier found for attribute '(\\w+)' in package 'android'")
                .matcher(aaptOut);
        while (m.find()) names.add("attr " + m.group(1));
        m = Pattern.compile("(?:resource|name:) '?@?android:(\\w+)/(\\w+)'? ?(?:not found|\\))?").matcher(aaptOut);
        while (m.find()) names.add(m.group(1) + " " + m.group(2));
        return names;
    }

    /** A resource package named android holding the given framework resources at android-all's ids. */
    static Path buildAndroidExtra(Path dir, Set<String> names, Path androidAll, Path frameworkRes)
            throws Exception {
        // The folder is rebuilt from scratch, so no names from an earlier round linger.
        deleteTree(dir);
        Path values = dir.resolve("res/values");
        Files.createDirectories(values);
        StringBuilder defs = new StringBuilder("<resources>\n");
        StringBuilder pub = new StringBuilder("<resources>\n");
        // The null parent keeps class lookups to android-all itself; a name missing there throws
        // and ends the build.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String n : names) {
                String[] tn = n.split(" ");
                Integer id = (Integer) cl.loadClass("android.R$" + tn[0]).getField(tn[1]).get(null);
                // Attributes get a broad format, colors get a placeholder value, and other types
                // become bare items; only their ids matter.
                if (tn[0].equals("attr")) defs.append("<attr name=\"").append(tn[1]).append("\" format=\"float|color|reference|dimension|boolean|integer|string|enum\"/>\n");
                else if (tn[0].equals("color")) defs.append("<color name=\"").append(tn[1]).append("\">#000000</color>\n");
                else defs.append("<item type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\"/>\n");
                // public.xml pins each resource to android-all's id, written as eight hex digits.
                pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], id));
            }
        }
        Files.writeString(values.resolve("values.xml"), defs.append("</resources>\n"));
        Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("android-extra.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed on the android extra package");
        return apk;
    }

    /** Symbols that the sources of each SDK package (a package that imports its own R) name. */
    static Map<String, Set<String>> sdkSymbols(Path sources) throws IOException {
        Map<String, Set<String>> out = new TreeMap<>();
        // Only the first R import of a file decides its package; R.type.name uses anywhere in the
        // text are collected for it.
        Pattern imp = Pattern.compile("import ([\\w.]+)\\.R;");
        Pattern use = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
        try (Stream<Path> files = Files.walk(sources, FileVisitOption.FOLLOW_LINKS)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String text = Files.readString(f);
                Matcher m = imp.matcher(text);
                // Files with no R import, or importing the app's R, add nothing.
                if (!m.find() || m.group(1).equals(APP_PACKAGE)) continue;
                Set<String> set = out.computeIfAbsent(m.group(1), k -> new TreeSet<>());
                Matcher u = use.matcher(text);
                while (u.find()) set.add(u.group(1) + " " + u.group(2));
            }
        }
        return out;
    }

    static void writeR(Path rDir, String pkg, Set<String> wanted, Map<String, String> symbols) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String tn : wanted) {
            String v = symbols.get(tn);
            // Wanted symbols that linking did not produce are silently left out of the generated
            // class.
            if (v == null) continue;
            String[] t = tn.split(" ");
            String[] kv = v.split(" ", 2);
            // Following the styleable example, "int[] { 0x1, 0x2 }" is emitted as "public static
            // int[] Foo = new int[] { 0x1, 0x2 };". Types become nested classes in sorted order.
            types.computeIfAbsent(t[0], k -> new StringBuilder()).append("    public static ").append(kv[0])
                    .append(' ').append(t[1]).append(" = ").append(kv[0].equals("int[]") ? "new int[] " : "")
                    .append(kv[1]).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* Generated by tools/AndroidPrep.java. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue())
                    .append("  }\n");
        }
        // The file path follows the package, so a.b gives a/b/R.java under rDir.
        Path f = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.append("}\n"));
    }

    static void deleteTree(Path dir) throws IOException {
        // NOFOLLOW_LINKS treats a dangling link as present, so it too is removed.
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their folders. The walk does not follow links,
            // so mirrored sources lose only their links, never their targets.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
