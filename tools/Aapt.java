/*
 * Drives a single aapt run covering the app and every unpacked AAR, then records where the
 * resulting apk lives. main builds one command list step by step: base arguments, optional assets,
 * one -S per AAR res directory, and then --extra-packages. The process starts only after every AAR
 * is unpacked, because aapt reads their res directories and the package names come from their
 * manifests.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android build step, run by Maven in generate-sources as `java tools/Aapt.java ${project.basedir}`
 * after maven-dependency-plugin copied every AAR to target/aars:
 * 1. unpacks each AAR to target/aar/NAME and its classes.jar (+ libs/*.jar) into target/classes;
 * 2. runs aapt over src/main/res plus every AAR's res/: R.java for the app and for every AAR
 *    package (--extra-packages) into target/generated-sources/r, compiled resources into
 *    target/resources.apk;
 * 3. writes com/android/tools/test_config.properties, which tells Robolectric where that apk is.
 */
public class Aapt {
  static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]).toAbsolutePath().normalize();
    Path target = base.resolve("target");
    Path apk = target.resolve("resources.apk");
    Path gen = target.resolve("generated-sources/r");
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
        "-J", gen.toString(), "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
    if (Files.isDirectory(base.resolve("src/main/assets"))) {
      cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
    }
    List<String> packages = new ArrayList<>();
    Path aars = target.resolve("aars");
    List<Path> aarFiles = new ArrayList<>();
    if (Files.isDirectory(aars)) {
      try (Stream<Path> s = Files.list(aars)) {
        // Sorting fixes the order of the AAR -S arguments and of the package list, so it is the
        // same on every run.
        s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aarFiles::add);
      }
    }
    for (Path aar : aarFiles) {
      // Strips only a trailing .aar, so target/aars/foo-1.0.aar unpacks to target/aar/foo-1.0.
      Path dir = target.resolve("aar").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      unzip(aar, dir);
      List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
      if (Files.isDirectory(dir.resolve("libs"))) {
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
        }
      }
      for (Path jar : jars) {
        // A missing classes.jar is skipped. All jars share target/classes, so with
        // REPLACE_EXISTING a later jar overwrites a same-named class from an earlier one.
        if (Files.exists(jar)) unzip(jar, target.resolve("classes"));
      }
      if (Files.isDirectory(dir.resolve("res"))) {
        // The rewrite edits the unpacked copy in place and must happen before aapt reads that
        // directory.
        fixForOldAapt(dir.resolve("res"));
        cmd.addAll(List.of("-S", dir.resolve("res").toString()));
      }
      // Files.readString throws if the AAR has no AndroidManifest.xml. Only the first package
      // attribute counts, and with no match that AAR gets no R class.
      Matcher m = Pattern.compile("package=\"([^\"]+)\"")
          .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
      if (m.find()) packages.add(m.group(1));
    }
    // With two AARs declaring a.b and c.d, this adds "a.b:c.d".
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));

    Files.createDirectories(gen);
    // A nonzero exit stops the build here, so no properties file is written for a failed apk.
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
      throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Properties p = new Properties();
    p.setProperty("android_resource_apk", apk.toString());
    try (Writer w = Files.newBufferedWriter(config)) {
      p.store(w, "written by tools/Aapt.java");
    }
  }

  /** AAR values files may use <id name="x"/>, which Debian's aapt (v1) rejects: rewrite it. */
  static void fixForOldAapt(Path res) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(p -> p.toString().endsWith(".xml")
          && p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
        String xml = Files.readString(f);
        // For example, <id name="x" /> becomes <item type="id" name="x"/>. The file is rewritten
        // only when something changed.
        String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        if (!fixed.equals(xml)) Files.writeString(f, fixed);
      }
    }
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path out = dest.resolve(e.getName()).normalize();
        // normalize() collapses ".." first, so an entry such as ../x resolves outside dest and is
        // rejected.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          // Copies only the current entry's bytes, because the stream ends at each entry boundary.
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
