package util;

/**
 * A supplier of values of a single type.
 *
 * @see Suppliers
 */
public interface Supplier<T> {
    /**
     * Retrieves an instance of the appropriate type. The returned object may or
     * may not be a new instance, depending on the implementation.
     */
    T get();
}
