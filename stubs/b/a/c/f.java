package b.a.c;

/**
 * Stand-in for the chart library's renderer of one line series (obfuscated as b.a.c.f). The field
 * names are the ones the app writes.
 */
public class f {

    /** Line and point colour. */
    public int a = 0xFF3F51B5;
    /** Whether point marks are filled rather than outlined. */
    public boolean d;
    /** How points are marked; null draws no marks. */
    public b.a.a.PointStyle h;
    /** Size (radius) of the point marks, in pixels. */
    public float i = 3f;
    /** Line width, in pixels. */
    public float j = 1f;
}
