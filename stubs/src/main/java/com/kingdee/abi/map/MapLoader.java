// Stand-in for the host platform's map loader: holds the hooked map-library loader.
package com.kingdee.abi.map;

public class MapLoader {

    public interface IMapLibraryLoader {
    }

    private static volatile IMapLibraryLoader current;

    public static void hookMapLibraryLoader(IMapLibraryLoader loader) {
        current = loader;
    }
}
