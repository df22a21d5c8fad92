package com.belvolia.example;

import com.belvolia.NativeLibraryLoader;

/**
 * A caller with JNI code: loads libhello.so from the folders given as arguments and prints what its native method returns.
 */
public class Hello {
    public static native String greet();

    public static void main(String[] args) {
        NativeLibraryLoader.loadNative(false, "libhello.so", args);
        System.out.println(greet());
    }
}
