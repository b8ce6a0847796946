// Stand-in for the native library loader of the scanner SDK's outside detection core: every library name loads the one JNI stand-in, stubs/nativelib/standin/dmsstandin.c, built with the machine's gcc when no build of it is found.
package nativelib.loading.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the library comes from, first match wins: the system property nativelib.standin.path (a
 * built library); target/native/libdmsstandin.so under the working directory when it is newer than
 * its source; otherwise the source (system property nativelib.standin.source, or
 * stubs/nativelib/standin/dmsstandin.c under the working directory) is compiled there with gcc.
 */
public class LibraryLoader {

    private static final String LIBRARY_FILE = "libdmsstandin.so";

    /** Per class loader: a native library can be bound to one class loader only. */
    private static boolean loaded = false;

    private final Logger logger;

    private LibraryLoader(Logger logger) {
        this.logger = logger;
    }

    public static LibraryLoader withLogger(Logger logger) {
        return new LibraryLoader(logger != null ? logger : Logger.getLogger(LibraryLoader.class.getName()));
    }

    /**
     * @throws UnsatisfiedLinkError when the stand-in library can neither be found nor built
     */
    public void loadLibrary(Context context, String libraryName) {
        synchronized (LibraryLoader.class) {
            if (loaded) {
                return;
            }
            File library = locate();
            try {
                // Each class loader (each Robolectric sandbox, for one) loads its own copy, since the
                // JVM refuses to bind one library file to a second class loader.
                File copy = File.createTempFile("dmsstandin", ".so");
                copy.deleteOnExit();
                Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
            } catch (IOException e) {
                throw linkError("cannot copy " + library + ": " + e.getMessage());
            }
            loaded = true;
            logger.log(Level.FINE, "{0} served by the native stand-in", libraryName);
        }
    }

    private File locate() {
        String path = System.getProperty("nativelib.standin.path");
        if (path != null) {
            File given = new File(path);
            if (!given.isFile()) {
                throw linkError("nativelib.standin.path names no file: " + path);
            }
            return given;
        }
        File workDir = new File(System.getProperty("user.dir"));
        String sourcePath = System.getProperty("nativelib.standin.source");
        File source = sourcePath != null ? new File(sourcePath)
                : new File(workDir, "stubs/nativelib/standin/dmsstandin.c");
        File built = new File(workDir, "target/native/" + LIBRARY_FILE);
        if (built.isFile() && (!source.isFile() || built.lastModified() >= source.lastModified())) {
            return built;
        }
        if (!source.isFile()) {
            throw linkError("no built library and no source at " + source);
        }
        compile(source, built);
        return built;
    }

    private void compile(File source, File output) {
        File javaHome = new File(System.getProperty("java.home"));
        File include = new File(javaHome, "include");
        if (!include.isDirectory()) {
            include = new File(javaHome.getParentFile(), "include");
        }
        File outDir = output.getParentFile();
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw linkError("cannot create " + outDir);
        }
        try {
            // Built beside the target and moved into place, so another process never loads half a file.
            File partial = File.createTempFile("dmsstandin", ".so", outDir);
            List<String> command = Arrays.asList("gcc", "-shared", "-fPIC", "-O2",
                    "-I" + include, "-I" + new File(include, "linux"),
                    "-o", partial.getAbsolutePath(), source.getAbsolutePath());
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
                partial.delete();
                throw linkError("gcc failed: " + out);
            }
            Files.move(partial.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw linkError("cannot run gcc: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw linkError("interrupted while building " + output);
        }
        logger.log(Level.INFO, "built {0}", output);
    }

    private static UnsatisfiedLinkError linkError(String message) {
        return new UnsatisfiedLinkError("native stand-in: " + message);
    }
}
