import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven at generate-sources (JDK only): unpacks each AAR of target/aars (classes
 * into target/classes, androidx.test ones into target/test-classes, res into target/aar-res), links
 * all resources with Debian's aapt into target/resources.ap_, writes the R classes of the app and of
 * every library, and the class path file through which Robolectric finds the app.
 * Usage: java build/Prepare.java PROJECT_DIR [TARGET_DIR]
 */
public class Prepare {
    static final String APP_PACKAGES = "com.my.m:com.umeng:com.zw.paytest:com.zw.zuji";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = args.length > 1 ? Paths.get(args[1]).toAbsolutePath() : base.resolve("target");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resRoot = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(target.resolve("tmp"));
        List<String> resDirs = new ArrayList<>();
        Map<String, List<String>> libSymbols = new TreeMap<>();
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars == null ? new File[0] : aars);
        for (File aar : aars == null ? new File[0] : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path out = name.startsWith("androidx.test") ? testClasses : classes;
            Path res = resRoot.resolve(name);
            String pkg = null;
            List<String> symbols = new ArrayList<>();
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    } else if (n.startsWith("res/")) {
                        Path f = res.resolve(n);
                        Files.createDirectories(f.getParent());
                        byte[] b = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            b = new String(b, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(f, b);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        symbols = new BufferedReader(new InputStreamReader(zip.getInputStream(e))).lines()
                                .filter(l -> !l.isBlank()).collect(Collectors.toList());
                    }
                }
            }
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
            if (pkg != null && !symbols.isEmpty()) libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(symbols);
        }

        // framework-res of API 29 lacks android:lStar (API 31) that androidx.core declares.
        Path shim = target.resolve("android-shim");
        Files.createDirectories(shim.resolve("res/values"));
        Files.writeString(shim.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Files.writeString(shim.resolve("res/values/public.xml"), "<resources><public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>"
                + "<attr name=\"lStar\" format=\"float\"/></resources>\n");
        run(base, "aapt", "package", "-f", "-x", "-M", shim.resolve("AndroidManifest.xml").toString(),
                "-S", shim.resolve("res").toString(), "-F", shim.resolve("android-shim.apk").toString());

        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbolsDir = target.resolve("r-txt");
        Files.createDirectories(symbolsDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("-I", FRAMEWORK, "-I", shim.resolve("android-shim.apk").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "--custom-package", "com.my.app", "--extra-packages", APP_PACKAGES,
                "--output-text-symbols", symbolsDir.toString()));
        run(base, cmd.toArray(new String[0]));

        // Each library's own R class: its names, with the ids aapt gave.
        Map<String, String> values = new HashMap<>();
        for (String l : Files.readAllLines(symbolsDir.resolve("R.txt"))) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], l);
        }
        Set<String> own = new HashSet<>(Arrays.asList(("com.my.app:" + APP_PACKAGES).split(":")));
        for (Map.Entry<String, List<String>> lib : libSymbols.entrySet()) {
            if (own.contains(lib.getKey())) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            Set<String> seen = new HashSet<>();
            for (String l : lib.getValue()) {
                String[] p = l.split(" ", 4);
                if (p.length < 4 || !seen.add(p[1] + " " + p[2])) continue;
                String v = values.get(p[1] + " " + p[2]);
                if (v == null) continue;
                String[] q = v.split(" ", 4);
                types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static ").append(q[0])
                        .append(' ').append(p[2]).append(" = ").append(q[0].equals("int[]") ? "new int[]" + q[3] : q[3]).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\npublic final class R {\n");
            types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            Path f = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src.append("}\n"));
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\nandroid_custom_package=com.zw.zuji\n");
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path f = out.resolve(e.getName());
            Files.createDirectories(f.getParent());
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void run(Path dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // aapt warns about the lStar shim on every look-up: that line is left out.
        new BufferedReader(new InputStreamReader(p.getInputStream())).lines()
                .filter(l -> !l.contains("entry index(1607)")).forEach(System.out::println);
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
