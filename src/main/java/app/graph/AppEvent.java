/*
 * One timeline event: package, time, a type code, and an icon and label that the usage loaders
 * leave null.
 */
package app.graph;

import android.graphics.drawable.Drawable;

public final class AppEvent {
    public String packageName;
    public long timestamp;
    public int type;
    public Drawable icon;
    public String label;
}
