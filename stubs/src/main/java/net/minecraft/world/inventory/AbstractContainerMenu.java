// Stand-in for Minecraft `net.minecraft.world.inventory.AbstractContainerMenu`: an open container screen's server side; it syncs slots to the client.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    private int broadcasts;

    /** broadcastChanges: sends changed slots to the client (the stand-in client reads the server's items directly; this counts the syncs). */
    public void m_38946_() {
        broadcasts++;
    }

    public int getBroadcastCount() {
        return broadcasts;
    }
}
