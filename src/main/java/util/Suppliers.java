/*
 * Builds Supplier wrappers: memoize computes the delegate's value on the first get and returns the
 * stored value afterwards, and ofInstance always hands back one fixed object. The memoizing
 * wrappers use double-checked locking on a private lock. The serializable variant is chosen when
 * the delegate is Serializable.
 */
package util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Static factories for {@link Supplier} instances.
 */
public final class Suppliers {
    public static <T> Supplier<T> memoize(Supplier<T> delegate) {
        // A supplier that is already memoizing is returned as is, so memoizing twice adds no
        // second layer.
        if (!(delegate instanceof MemoizingSupplier) && !(delegate instanceof SerializableMemoizingSupplier)) {
            return (delegate instanceof Serializable)
                    ? new SerializableMemoizingSupplier<T>(delegate)
                    : new MemoizingSupplier<T>(delegate);
        }
        return delegate;
    }

    static class MemoizingSupplier<T> implements Supplier<T> {
        // Stored in place of the delegate once the value has been computed.
        private static final Supplier<Void> COMPUTED = () -> alreadyComputed();

        private final Object lock = new Object();

        private volatile Supplier<T> delegate;
        // "value" does not need to be volatile; visibility piggy-backs on "delegate".
        private T value;

        MemoizingSupplier(Supplier<T> delegate) {
            this.delegate = Preconditions.checkNotNull(delegate);
        }

        private static Void alreadyComputed() {
            throw new IllegalStateException();
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            // Double-checked locking; the delegate is released once the value is stored.
            if (delegate != COMPUTED) {
                synchronized (lock) {
                    if (delegate != COMPUTED) {
                        // If delegate.get throws, the delegate is not replaced and the next call
                        // tries again.
                        T t = delegate.get();
                        value = t;
                        delegate = (Supplier<T>) COMPUTED;
                        return t;
                    }
                }
            }
            return Casts.nullableToNonNull(value);
        }

        @Override
        public String toString() {
            // Reading the volatile field once keeps the check and the printed text on the same
            // snapshot.
            Supplier<T> delegate = this.delegate;
            return "Suppliers.memoize("
                    + (delegate == COMPUTED
                    ? "<supplier that returned " + value + ">"
                    : delegate)
                    + ")";
        }
    }

    static class SerializableMemoizingSupplier<T> implements Supplier<T>, Serializable {
        /**
         * initialized, value and lock are transient, so a deserialized copy starts uncomputed and
         * calls the serialized delegate again on its first get.
         */
        transient volatile boolean initialized;
        final Supplier<T> delegate;
        transient T value;

        private transient Object lock = new Object();

        SerializableMemoizingSupplier(Supplier<T> delegate) {
            this.delegate = Preconditions.checkNotNull(delegate);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // Field initializers do not run during deserialization, so without this the transient
            // lock would be null and synchronized would throw NullPointerException.
            lock = new Object();
        }

        @Override
        public T get() {
            // Double-checked locking on the initialization flag.
            if (!initialized) {
                synchronized (lock) {
                    if (!initialized) {
                        T t = delegate.get();
                        value = t;
                        // initialized is written after value, so a thread that sees it true
                        // through the volatile read also sees the stored value.
                        initialized = true;
                        return t;
                    }
                }
            }
            return Casts.nullableToNonNull(value);
        }

        @Override
        public String toString() {
            return "Suppliers.memoize("
                    + (initialized
                    ? "<supplier that returned " + value + ">"
                    : delegate)
                    + ")";
        }
    }

    public static <T> Supplier<T> ofInstance(T instance) {
        return new SupplierOfInstance<T>(instance);
    }

    private static class SupplierOfInstance<T> implements Supplier<T>, Serializable {
        final T instance;

        SupplierOfInstance(T instance) { this.instance = instance; }

        @Override
        public T get() { return instance; }

        @Override
        public boolean equals(Object obj) {
            // Two instance suppliers are equal when Objects.equal holds for their instances; any
            // other object, including other Supplier kinds, is unequal.
            if (obj instanceof SupplierOfInstance) {
                SupplierOfInstance<?> that = (SupplierOfInstance<?>) obj;
                return Objects.equal(instance, that.instance);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(instance);
        }

        @Override
        public String toString() {
            return "Suppliers.ofInstance(" + instance + ")";
        }
    }
}
