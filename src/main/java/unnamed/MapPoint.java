package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A pair of x,y coordinates.
 */
public final class MapPoint
{
    /**
     * Create a point at 0,0.
     */
    public MapPoint()
    {

    }
    
    /**
     * Create a point.
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     */
    public MapPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Create a point that is a copy of the given point.
     * @param other The point to copy.
     */
    public MapPoint(MapPoint other)
    {
        // other must not be null. label is not copied.
        this.x = other.x;
        this.y = other.y;
    }
    
    /**
     * Copy the coordinate values from a given point.
     * @param other The point to copy the coordinate values from.
     */
    public void copyFrom(MapPoint other)
    {
        this.x = other.x;
        this.y = other.y;
    }
    
    /**
     * Get the string representation of the point.
     * @return The string representation of the point.
     */
    public String toString()
    {
        // Example: (3, 4) gives " ( 3 , 4 ) ".
        StringBuffer buffer = new StringBuffer();
        buffer.append(" ( ");
        buffer.append(this.x);
        buffer.append(" , ");
        buffer.append(this.y);
        buffer.append(" ) ");
        return buffer.toString();
    }
    
    /**
     * Read point coordinates from a data input stream:
     * first the x coordinate, then the y coordinate.
     * A failed read is ignored.
     * @param dis The stream to read the coordinates from.
     */
    public void readFrom(final DataInputStream dis)
    {
        // If y fails to read, x already holds the new value. A caller cannot tell a short stream.
        try
        {
            this.x = dis.readInt();
            this.y = dis.readInt();
        }
        catch (IOException ex)
        {
        }
    }
    
    /** The x coordinate. */
    public int x;
    
    /** The y coordinate. */
    public int y;
    
    /**
     * The constructors and copyFrom leave label untouched.
     */
    public String label;

    
}
