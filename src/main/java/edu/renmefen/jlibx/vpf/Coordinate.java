/*
 * Immutable point stored as float latitude and longitude, with tests for inclusion in a bounding
 * box.
 */
package edu.renmefen.jlibx.vpf;

public class Coordinate
{
    public final float latitude;
    public final float longitude;
    
    /**
     * Takes longitude first, while the fields and toString put latitude first; for example, new
     * Coordinate(10f, 50f) prints "(50.0,10.0)".
     */
    public Coordinate (float longitude, float latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    /**
     * The bounds are inclusive, so a point exactly on an edge counts as contained; note that each
     * bound pair lists latitude before longitude.
     */
    public boolean containedIn (float minimumLatitude, float minimumLongitude,
                                float maximumLatitude, float maximumLongitude)
    {
        if (minimumLatitude > this.latitude) return false;
        if (maximumLatitude < this.latitude) return false;
        if (minimumLongitude > this.longitude) return false;
        if (maximumLongitude < this.longitude) return false;
        return true;
    }
    
    public boolean containedIn (RectangleRecord record) {
        return record.contains(this);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(20);
        buffer.append("(").append(this.latitude);
        buffer.append(",").append(this.longitude);
        buffer.append(")");
        return buffer.toString();
    }
    
}
