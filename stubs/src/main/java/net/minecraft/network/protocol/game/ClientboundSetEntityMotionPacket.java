// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket`: an entity's new
// motion, for the clients that see it (the stand-in client reads the motion from the server copy each tick).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    /**
     * Ignores the entity; Minecraft's copies its id and motion.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) {
    }
}
