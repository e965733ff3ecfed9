// Stand-in for Forge `net.minecraftforge.common.util.LazyOptional`: a value made on first use, or none (how capabilities such as Curios' inventory are handed out).
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private T getValue() {
        if (supplier == null) {
            return null;
        }
        // A null from the supplier is not cached, so the supplier runs again on the next call;
        // Forge instead throws.
        if (value == null) {
            value = supplier.get();
        }
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T present = getValue();
        if (present != null) {
            consumer.accept(present);
        }
    }

    /**
     * Forge's map returns an Optional, not a LazyOptional.
     */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T present = getValue();
        if (present == null) {
            return empty();
        }
        U mapped = mapper.apply(present);
        return mapped == null ? empty() : of(() -> mapped);
    }

    public T orElse(T other) {
        T present = getValue();
        return present != null ? present : other;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }
}
