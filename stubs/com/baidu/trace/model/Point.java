// Stand-in for the Baidu trace SDK's Point: one track point (location, time in seconds, height, speed, radius, direction).
package com.baidu.trace.model;

public class Point {
    protected LatLng location;
    protected CoordType coordType;
    protected long locTime;
    protected double height, speed, radius;
    protected int direction;

    public Point() {
    }

    protected Point(Point p) {
        location = p.location;
        coordType = p.coordType;
        locTime = p.locTime;
        height = p.height;
        speed = p.speed;
        radius = p.radius;
        direction = p.direction;
    }

    public LatLng getLocation() { return location; }

    public void setLocation(LatLng location) { this.location = location; }

    public CoordType getCoordType() { return coordType; }

    public void setCoordType(CoordType coordType) { this.coordType = coordType; }

    public long getLocTime() { return locTime; }

    public void setLocTime(long locTime) { this.locTime = locTime; }

    public double getHeight() { return height; }

    public void setHeight(double height) { this.height = height; }

    public double getSpeed() { return speed; }

    public void setSpeed(double speed) { this.speed = speed; }

    public double getRadius() { return radius; }

    public void setRadius(double radius) { this.radius = radius; }

    public int getDirection() { return direction; }

    public void setDirection(int direction) { this.direction = direction; }
}
