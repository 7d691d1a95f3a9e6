package callback;

/**
 * Receives a value of type T.
 */
public interface ValueSetter<T> {
    /**
     * Sets the value.
     * @param value the new value
     */
    void setValue(T value);
}
