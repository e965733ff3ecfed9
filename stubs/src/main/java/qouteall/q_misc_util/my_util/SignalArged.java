// Stand-in for Immersive Portals `qouteall.q_misc_util.my_util.SignalArged`: a list of listeners called in order with one argument.
package qouteall.q_misc_util.my_util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SignalArged<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public void connect(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void emit(T argument) {
        for (Consumer<T> listener : List.copyOf(listeners)) {
            listener.accept(argument);
        }
    }

    /** Drops every listener (a new game boot in the same process). */
    public void clear() {
        listeners.clear();
    }
}
