/*
 * Tests what loadNative does when no given folder holds the library: it falls back to
 * java.library.path, and it throws unless soft.
 */
package com.belvolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belvolia.example.Hello;
import org.junit.jupiter.api.Test;

/** The build sets java.library.path to the folder of libhello.so. */
class LoadByNameTest {
    @Test
    void fallsBackToJavaLibraryPathWithoutExtensionAndPrefix() {
        // The folder does not exist, so "libhello.so" must become "hello" for the library-path
        // lookup.
        NativeLibraryLoader.loadNative(false, "libhello.so", "no/such/folder");

        assertEquals("Hello from C", Hello.greet());
    }

    @Test
    void aNameFoundNowhereThrowsOnlyWhenNotSoft() {
        // Both a file name and a bare name throw when soft is false. With soft true, the same
        // failure is silent.
        assertThrows(RuntimeException.class, () -> NativeLibraryLoader.loadNative(false, "libmissing.so", "no/such/folder"));
        assertThrows(RuntimeException.class, () -> NativeLibraryLoader.loadNative(false, "missing", "no/such/folder"));
        NativeLibraryLoader.loadNative(true, "libmissing.so", "no/such/folder");
    }
}
