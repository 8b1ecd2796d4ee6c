/* Stand-in for the Baidu Map SDK v2 (not served): a layer of the map. */
package com.baidu.mapapi.map;

public class Overlay {
}
