// Stand-in for Baidu's com.baidu.mapapi.search.geocode.GeoCodeResult: the answer to an address lookup (the app makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
