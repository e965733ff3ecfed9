// Stand-in for the client-server connection Forge's network runs over: here both sides share one process, and the client stand-in attaches itself.
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class LocalConnection {
    private static Supplier<ServerPlayer> clientPlayer;
    private static Consumer<Runnable> clientExecutor;

    private LocalConnection() {
    }

    /**
     * The client joins: player gives the server-side player it plays (the sender of client-to-server messages),
     * executor runs a client-bound message's decoding and handling on the client (e.g. Runnable::run).
     */
    public static void attachClient(Supplier<ServerPlayer> player, Consumer<Runnable> executor) {
        clientPlayer = player;
        clientExecutor = executor;
    }

    /** The client leaves; client-bound messages are dropped from then on. */
    public static void detachClient() {
        clientPlayer = null;
        clientExecutor = null;
    }

    /** The server-side player of the attached client, or null. */
    public static ServerPlayer clientPlayer() {
        return clientPlayer == null ? null : clientPlayer.get();
    }

    /** Runs the task on the client when one is attached; returns false when it was dropped (used by SimpleChannel). */
    public static boolean runOnClient(Runnable task) {
        if (clientExecutor == null) {
            return false;
        }
        clientExecutor.accept(task);
        return true;
    }
}
