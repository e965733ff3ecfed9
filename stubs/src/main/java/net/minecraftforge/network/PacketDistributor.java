// Stand-in for Forge `net.minecraftforge.network.PacketDistributor`: who receives a client-bound message.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            (player, receiver) -> player.m_20148_().equals(receiver.m_20148_()));
    /** The entity itself when it is a player, and every player tracking it (here: every player in its level). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            (entity, receiver) -> entity.m_20148_().equals(receiver.m_20148_()) || entity.m_9236_() == receiver.m_9236_());

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        T value = input.get();
        return new PacketTarget(receiver -> reaches.test(value, receiver));
    }

    /** The receivers a message is sent to. */
    public static class PacketTarget {
        private final java.util.function.Predicate<ServerPlayer> receives;

        PacketTarget(java.util.function.Predicate<ServerPlayer> receives) {
            this.receives = receives;
        }

        public boolean receives(ServerPlayer player) {
            return receives.test(player);
        }
    }
}
