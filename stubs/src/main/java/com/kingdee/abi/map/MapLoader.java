// Stand-in for the host platform's map loader: holds the hooked map-library loader.
package com.kingdee.abi.map;

public class MapLoader {

    private static volatile Object current;

    public static void hookMapLibraryLoader(Object loader) {
        current = loader;
    }
}
