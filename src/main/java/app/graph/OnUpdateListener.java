package app.graph;

/** Told which span of the graph the touched app covers, as x positions. */
public interface OnUpdateListener {
    void updateGraphState(int rangeStart, int rangeEnd, boolean hasRange);
}
