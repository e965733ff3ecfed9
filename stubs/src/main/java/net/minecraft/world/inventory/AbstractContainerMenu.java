// Stand-in for Minecraft `net.minecraft.world.inventory.AbstractContainerMenu`: an open container screen's server side; it syncs slots to the client.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** broadcastChanges: sends changed slots to the client (the stand-in client reads the server's items directly). */
    public void m_38946_() {
    }
}
