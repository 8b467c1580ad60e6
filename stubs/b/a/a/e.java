package b.a.a;

/**
 * Stand-in for the chart library's point style (obfuscated as b.a.a.e): how the points of a line
 * series are marked.
 */
public enum e {
    /** A round dot at each point. */
    CIRCLE
}
