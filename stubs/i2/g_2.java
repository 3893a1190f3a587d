// Stand-in for the ads SDK's debug-dialog task: b() runs its confirmed action.
package i2;

public final class g_2 {
    public final Runnable action;

    public g_2(Runnable action) {
        this.action = action;
    }

    public void b() {
        action.run();
    }
}
