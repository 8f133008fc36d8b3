// Stand-in for the Baidu trace SDK's CoordType: the coordinate system of points (stored and answered as given).
package com.baidu.trace.model;

public enum CoordType { gcj02 }
