// Stand-in for Forge `net.minecraftforge.network.simple.SimpleChannel`: messages encoded to bytes, then decoded and handled on the other side, in process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
        CHANNELS.add(this);
    }

    /** Host use: every channel made in this process, for the boot summary. */
    private static final java.util.List<SimpleChannel> CHANNELS = new java.util.ArrayList<>();

    /** Host use: "channel: count" of the registered messages of each channel. */
    public static java.util.List<String> registeredMessages() {
        return CHANNELS.stream().map(channel -> channel.name + ": " + channel.byId.size()).toList();
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Client to server: the attached client's server player is the sender. Dropped when no client is attached. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = LocalConnection.clientPlayer();
        if (sender == null) {
            System.err.println("[" + name + "] no client attached; dropped " + message.getClass().getSimpleName());
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Server to client: reaches the attached client when its player is among the target's receivers. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // This stub delivers only to the one locally attached client. Forge sends to every player
        // the target selects, so here other matching players receive nothing.
        ServerPlayer clientPlayer = LocalConnection.clientPlayer();
        if (clientPlayer == null || !target.receives(clientPlayer)) {
            return;
        }
        deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("[" + name + "] unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        sent.encoder().accept(message, buffer);
        Runnable receive = () -> receive(sent.id(), buffer, direction, sender);
        if (direction == NetworkDirection.PLAY_TO_CLIENT) {
            LocalConnection.runOnClient(receive);
        } else {
            // Client-to-server messages are decoded and handled synchronously inside sendToServer.
            // Forge instead receives them on the network thread and runs the handler later on the
            // server's main thread.
            receive.run();
        }
    }

    /** The receiving side: decodes the bytes by the message id and hands the message to its consumer when it came the registered way. */
    @SuppressWarnings("unchecked")
    private <M> void receive(int id, FriendlyByteBuf buffer, NetworkDirection direction, ServerPlayer sender) {
        Message<M> message = (Message<M>) byId.get(id);
        if (message == null) {
            System.err.println("[" + name + "] unknown message id " + id);
            return;
        }
        if (message.direction() != direction) {
            System.err.println("[" + name + "] message " + id + " arrived " + direction + " but is registered " + message.direction() + "; ignored");
            return;
        }
        M decoded = message.decoder().apply(buffer);
        if (buffer.readableBytes() > 0) {
            System.err.println("[" + name + "] message " + id + " left " + buffer.readableBytes() + " bytes undecoded");
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        message.consumer().accept(decoded, () -> context);
    }

    private void add(Message<?> message, Class<?> type) {
        Class<?> previous = byId.containsKey(message.id()) ? typeOf(message.id()) : null;
        if (previous != null && previous != type) {
            throw new IllegalStateException("[" + name + "] message id " + message.id() + " already taken by " + previous.getName());
        }
        byId.put(message.id(), message);
        byType.put(type, message);
    }

    private Class<?> typeOf(int id) {
        for (Map.Entry<Class<?>, Message<?>> entry : byType.entrySet()) {
            if (entry.getValue().id() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler, called on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            // The handler is stored as given and called directly from receive. Forge's
            // consumerMainThread also marks the packet handled and defers the handler through
            // enqueueWork, which this stub does not do.
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new Message<>(id, direction, encoder, decoder, consumer), type);
        }
    }
}
