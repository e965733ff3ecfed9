// Stand-in for Simple Voice Chat `de.maxhenkel.voicechat.api.events.Event`: base of voice events.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean isCancellable();

    /** Cancels the event; false when it cannot be cancelled. */
    boolean cancel();

    boolean isCancelled();
}
