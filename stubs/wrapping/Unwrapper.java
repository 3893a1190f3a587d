// Stand-in for the ads SDK's unwrapper.
package wrapping;

public final class Unwrapper {
    private Unwrapper() {
    }

    public static Object unwrap(WrappedObject wrapped) {
        return wrapped == null ? null : wrapped.value;
    }
}
