// Stand-in for Forge `net.minecraftforge.eventbus.api.IEventBus`: the bus the mod and the stand-in game post to.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Forge also has unregister() and lambda-typed addListener.
 */
public interface IEventBus {
    /** Registers every static (for a Class) or instance @SubscribeEvent method of the target. */
    void register(Object target);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener);

    /** Dispatches to the listeners of the event's type and its supertypes; true when the event ends canceled. */
    boolean post(Event event);
}
