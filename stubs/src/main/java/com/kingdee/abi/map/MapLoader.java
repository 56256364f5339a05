// Stand-in for the host platform's map loader: holds the hooked base-map library loader.
package com.kingdee.abi.map;

public final class MapLoader {

    public interface IMapLibraryLoader {
    }

    private static volatile IMapLibraryLoader mapLibraryLoader;

    private MapLoader() {
    }

    public static void hookMapLibraryLoader(IMapLibraryLoader loader) {
        mapLibraryLoader = loader;
    }
}
