package kd.bos.mservice.abi.map;

import com.kingdee.abi.map.MapLoader;

/**
 * 地图底图加载处理器
 */
public class MapLibraryLoaderImpl implements MapLoader.IMapLibraryLoader {
}
