// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): the stand-in map has no points of interest.
package com.baidu.mapapi.map;

public class MapPoi {
}
