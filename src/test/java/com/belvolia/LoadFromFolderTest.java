/*
 * Loads libhello.so from the os.arch subfolder of a temporary folder, after skipping a missing
 * folder.
 */
package com.belvolia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvolia.example.Hello;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadFromFolderTest {
    @Test
    void loadsFromThePlatformSubfolderOfTheFirstFolderThatHoldsIt(@TempDir Path folder) throws Exception {
        // The library goes under a subfolder named by os.arch, not in the given folder itself.
        Path platform = Files.createDirectories(folder.resolve(System.getProperty("os.arch")));
        Files.copy(Paths.get("target/test-classes/natives/libhello.so"), platform.resolve("libhello.so"));

        // The missing folder comes first, so the loader must move on to the next folder.
        NativeLibraryLoader.loadNative(true, "libhello.so", new File("no/such/folder").getAbsolutePath(), folder.toString());

        assertEquals("Hello from C", Hello.greet());
    }
}
