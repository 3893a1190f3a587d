package app.graph;

/** A hit in the foreground-apps strip: the app event's index and the segment's left and right x. */
public final class AppSegment {
    public final int kind;
    public int eventIndex;
    public int left;
    public int right;

    public AppSegment(int kind) {
        this.kind = kind;
    }
}
