/*
 * Tests NativeLibraryLoader's path and extension helpers, and checks that loadNative given no
 * folders loads nothing and throws nothing.
 */
package com.belvolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belvolia.example.Hello;
import java.io.File;
import org.junit.jupiter.api.Test;

class HelpersTest {
    @Test
    void joinPathSkipsNullSegments() {
        String s = File.separator;
        // With false, the trailing separator of the last segment is dropped and the null segment
        // adds nothing.
        assertEquals("a" + s + "b", NativeLibraryLoader.joinPath(false, "a", null, "b" + s));
        // With true, a trailing separator is added, and the separator already ending "a" is not
        // doubled.
        assertEquals("a" + s + "b" + s, NativeLibraryLoader.joinPath(true, "a" + s, null, "b"));
    }

    @Test
    void getExtensionIsWithoutTheDot() {
        assertEquals("so", NativeLibraryLoader.getExtension("libhello.so"));
        // A name with no dot gives an empty string.
        assertEquals("", NativeLibraryLoader.getExtension("libhello"));
        assertNull(NativeLibraryLoader.getExtension(null));
    }

    @Test
    void noPathsLoadsNothing() {
        NativeLibraryLoader.loadNative(false, "libhello.so");

        assertThrows(UnsatisfiedLinkError.class, Hello::greet);
    }
}
