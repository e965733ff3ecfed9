// Stand-in for Forge `net.minecraftforge.network.PlayMessages`: SpawnEntity is the packet that spawns a mod entity on the client.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    /** Names the entity to spawn; the client stand-in mirrors server entities itself, so this only carries it. */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        /**
         * Holds the entity object itself; Forge's packet encodes its spawn data instead.
         */
        private final Entity entity;

        public SpawnEntity(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
