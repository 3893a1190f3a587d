// Stand-in for the ads SDK's object wrapper across its binder boundary.
package wrapping;

public final class WrappedObject {
    public final Object value;

    public WrappedObject(Object value) {
        this.value = value;
    }
}
