// Stand-in for the crash-report SDK's core, which holds the report controller.
package core;

public final class ControllerHolder {
    public final Object controller;

    public ControllerHolder(Object controller) {
        this.controller = controller;
    }
}
