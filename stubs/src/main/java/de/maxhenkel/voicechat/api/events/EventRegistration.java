// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.events.EventRegistration`: where a plugin subscribes to events.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    /** Higher priorities are called first. */
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> handler, int priority);
}
