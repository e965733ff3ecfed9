// Stand-in for Minecraft `net.minecraft.client.multiplayer.ClientLevel`: the client's copy of one dimension, holding copies of the server's entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** players */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return entities();
    }

    @Override
    public String toString() {
        // Minecraft's ClientLevel gives just "ClientLevel" here; this stub appends the dimension
        // id.
        return "ClientLevel[" + m_46472_().m_135782_() + "]";
    }
}
