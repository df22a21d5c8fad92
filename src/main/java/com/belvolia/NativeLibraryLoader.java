package com.belvolia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads a native library from the given folders, either from the file system or from the class path resources.
 */
public final class NativeLibraryLoader {
    private static final NativeLibraryLoader INSTANCE = new NativeLibraryLoader();
    private boolean enabled = !"true".equalsIgnoreCase("false");
    private static int[] storedInts;
    private static NativeLibraryLoader[] storedInstances;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[7];
        int[] ints = new int[2];
        int index = 0;
        String packed = ">tq@\u0001<Q\u0002d|A\u0007\u001fr3MS,M\u0003\u001ch\u007f";
        int packedLength = ">tq@\u0001<Q\u0002d|A\u0007\u001fr3MS,M\u0003\u001ch\u007f".length();
        setStoredInstances(null);
        setStoredInts(ints);
        char chunkLength = '\u000b';
        int pos = -1;
        // The string table is stored as length-prefixed chunks in two sections, each decoded with its own key
        outer:
        while (true) {
            int key = 96;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "~=$\u001e\u0005f8!\u0019Q\u0004~=$\u001e\u000f\u00005\"\u0019\u0002?\u001bO%m\u0019\tv\u0006T";
                        packedLength = "~=$\u001e\u0005f8!\u0019Q\u0004~=$\u001e\u000f\u00005\"\u0019\u0002?\u001bO%m\u0019\tv\u0006T".length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 48;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    private NativeLibraryLoader() {
    }

    public static boolean isEnabled() {
        return INSTANCE.enabled;
    }

    /**
     * Tries to load native library from configured folders
     *
     * @param soft    If set to false, and the library can't be loaded from the paths, the class will try
     *                System.loadLibrary() without full path and throw if that fails too.
     * @param libName Name of the library to be loaded
     * @param paths   full paths of multiple folders that contains the given lib. it would try loading the lib with order
     *                of passed paths.
     */
    public static void loadNative(boolean soft, String libName, String... paths) {
        if (!isEnabled())
            return;
        if (paths == null || paths.length <= 0)
            return;
        INSTANCE.tryLoadFromPaths(!soft, libName, Arrays.asList(paths));
    }

    /**
     * First tries to load the lib from static path. if it fails, then will try to load it from the resources
     */
    private void tryLoadFromPaths(boolean loadByName, String libName, List<String> paths) {
        final String platformName = System.getProperty(STRINGS[1]);

        // Load from file system: stops at the first path whose lib could be loaded
        for (String path : paths) {
            File libFile = new File(joinPath(false, path, platformName, libName));
            if (libFile.exists() == false) {
                libFile = new File(joinPath(false, path, libName));
            }
            if (loadFile(libFile.getAbsolutePath()) == null)
                return;
        }
        // Load from jar file(resources)
        InputStream stream = null;
        Throwable ex = null;
        for (String path : paths) {
            String internalPath = joinPath(false, path, platformName, libName);
            stream = NativeLibraryLoader.class.getClassLoader().getResourceAsStream(internalPath.replace(File.separatorChar, '/'));
            if (stream == null) {
                internalPath = joinPath(false, path, libName);
                stream = NativeLibraryLoader.class.getClassLoader().getResourceAsStream(internalPath.replace(File.separatorChar, '/'));
            }
            if (stream != null) {
                String extension = getExtension(internalPath);
                String name = internalPath.replace(new File(internalPath).getParent(), "").replace(extension, "");
                try {
                    if (loadFile(copyToTempFile(stream, name, extension).getAbsolutePath()) == null)
                        return;
                } catch (IOException e) {
                    // try the next path
                }
            }
        }
        if (loadByName && (ex = loadLibraryByName(libName)) != null)
            throw new RuntimeException(ex);
    }

    /**
     * Tries to load the file from filesystem
     */
    private Throwable loadFile(String absolutePath) {
        Throwable throwable = null;
        try {
            System.load(absolutePath);
        } catch (Throwable e) {
            throwable = e;
        }
        return throwable;
    }

    /**
     * Will try to load native library from java.library.path by its name without extension and, for some
     * prefixes, with that prefix removed. Returns the last error, or null once one of the names was loaded.
     */
    private Throwable loadLibraryByName(String libName) {
        final List<String> libNames = new ArrayList<String>();
        final String extension = getExtension(libName);
        String withoutExtension = null;
        if (extension != null && extension.isEmpty() == false) {
            withoutExtension = libName.replace("." + extension, "");
            libNames.add(withoutExtension);
        } else {
            libNames.add(libName);
        }
        if (libName.startsWith(STRINGS[2])) {
            if (withoutExtension != null)
                libNames.add(withoutExtension.replaceFirst(STRINGS[5], ""));
            libNames.add(libName.replaceFirst(STRINGS[3], ""));
        }
        Throwable t = null;
        for (String libraryName : libNames) {
            try {
                System.loadLibrary(libraryName);
                return null;
            } catch (Throwable e) {
                t = e;
            }
        }
        return t;
    }

    /**
     * Receives a stream(from jar), then copies it to temp file and returns the File object for that file
     */
    private File copyToTempFile(InputStream stream, String name, String extension) throws IOException {
        if (stream == null)
            throw new IOException(STRINGS[0]);
        File file = File.createTempFile(name, extension);
        file.deleteOnExit();
        if (file.exists() == false)
            throw new FileNotFoundException(STRINGS[4] + file.getAbsolutePath() + STRINGS[6]);

        int read;
        byte[] bytes = new byte[1024];

        OutputStream out = new FileOutputStream(file);
        try {
            while ((read = stream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
        } finally {
            out.close();
            stream.close();
        }
        return file;
    }

    public static String joinPath(boolean slashAtEnd, String... path) {
        if (path == null)
            return null;
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null)
                continue;
            joined.append(path[i]);
            if (path[i].endsWith(File.separator) == false)
                joined.append(File.separator);
        }
        return !slashAtEnd && joined.length() > 0 ? joined.substring(0, joined.lastIndexOf(File.separator)) : joined.toString();
    }

    public static String getExtension(String fileName) {
        if (fileName == null)
            return null;
        int i = fileName.lastIndexOf('.');

        if (i == -1)
            return "";
        return fileName.substring(i + 1);
    }

    public static void setStoredInts(int[] ints) {
        storedInts = ints;
    }

    public static int[] getStoredInts() {
        return storedInts;
    }

    public static void setStoredInstances(NativeLibraryLoader[] instances) {
        storedInstances = instances;
    }

    public static NativeLibraryLoader[] getStoredInstances() {
        return storedInstances;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
