// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult: the answer to an address lookup (the app makes none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
