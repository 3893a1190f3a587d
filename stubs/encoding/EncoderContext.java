// Stand-in for the crash-report SDK's encoder context; the caller hands in its implementation.
package encoding;

public interface EncoderContext {
    EncoderContext addObject(String name, Object value);

    EncoderContext addInt(String name, int value);

    EncoderContext addLong(String name, long value);

    EncoderContext addBoolean(String name, boolean value);
}
