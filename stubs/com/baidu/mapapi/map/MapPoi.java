// Stand-in for Baidu's com.baidu.mapapi.map.MapPoi: a point of interest of the base map (the plain stand-in map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
