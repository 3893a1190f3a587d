// Stand-in for the crash-report SDK's encoder interface: writes a value's fields into a context.
package encoding;

public interface FieldEncoder {
    void encode(Object value, Object context);
}
