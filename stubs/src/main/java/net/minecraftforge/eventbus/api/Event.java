// Stand-in for Forge `net.minecraftforge.eventbus.api.Event`: base of every event; cancelable events override isCancelable().
package net.minecraftforge.eventbus.api;

/**
 * Forge events also carry a Result; not here.
 */
public class Event {
    private boolean canceled;

    /** True for the event types Forge marks cancelable; those override this. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        this.canceled = canceled;
    }
}
