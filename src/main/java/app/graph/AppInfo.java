/*
 * Pairs a drawable icon with a text label.
 */
package app.graph;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    public Drawable icon;
    public String label;
}
