// Stand-in for Forge's `net.minecraftforge.eventbus.EventBus`: listeners by event type (supertypes included), in priority order; a canceled event skips the rest.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, long order, Consumer<Event> action) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private long nextOrder;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(params[0], subscribe.priority(), event -> invoke(method, receiver, event));
                found++;
            }
            if (statics) {
                break;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(type.getName() + " has no " + (statics ? "static" : "instance") + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forge's bus can also take a bare Consumer and read the event type from its signature, but
     * this stub always needs the class.
     */
    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, type, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener) {
        add(type, priority, event -> listener.accept((T) event));
    }

    private void add(Class<?> type, EventPriority priority, Consumer<Event> action) {
        listeners.add(new Listener(type, priority, nextOrder++, action));
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.type().isInstance(event)) {
                continue;
            }
            // Stopping at the first listener that finds the event canceled differs from Forge,
            // where later listeners that are registered to receive canceled events still run.
            if (event.isCanceled()) {
                break;
            }
            listener.action().accept(event);
        }
        return event.isCanceled();
    }

    /** Drops every listener (used when the loader boots again). */
    public void clear() {
        listeners.clear();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
