/*
 * Loads libhello.so from the "natives" classpath resource when no such folder exists on disk.
 */
package com.belvolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belvolia.example.Hello;
import java.io.File;
import org.junit.jupiter.api.Test;

class LoadFromClassPathTest {
    @Test
    void copiesTheResourceToATempFileAndLoadsIt() {
        // No folder on disk, so the classpath copy is what gets loaded.
        assertFalse(new File("natives").exists());

        NativeLibraryLoader.loadNative(true, "libhello.so", "natives");

        assertEquals("Hello from C", Hello.greet());
    }
}
