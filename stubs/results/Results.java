// Stand-in for the crash-report SDK's settings result wrapper.
package results;

public final class Results {
    public final Object value;

    private Results(Object value) {
        this.value = value;
    }

    public static Results of(Object value) {
        return new Results(value);
    }
}
