// Stand-in for Minecraft `net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket`: an entity's new
// motion, for the clients that see it.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final Vec3 motion;

    /** Takes the entity's id and current motion. */
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.entityId = entity.m_19879_();
        this.motion = entity.m_20184_();
    }

    public int entityId() {
        return entityId;
    }

    public Vec3 motion() {
        return motion;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleSetEntityMotion(this);
    }
}
