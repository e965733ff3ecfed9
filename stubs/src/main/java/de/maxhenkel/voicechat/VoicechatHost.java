// Stand-in for Simple Voice Chat's server side: loads plugins, takes microphone audio from players and delivers it as positional sound (printed as heard).
package de.maxhenkel.voicechat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.config.ConfigAccessor;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.LocationalSoundPacketEvent;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

public final class VoicechatHost {
    /** Proximity range in blocks. */
    public static final double VOICE_DISTANCE = 48.0D;
    /** Whisper range in blocks (server config key whisper_distance). */
    public static final double WHISPER_DISTANCE = 24.0D;

    private static final List<Handler<?>> HANDLERS = new ArrayList<>();

    /** One delivered sound: who heard whom, from where, within which distance. */
    public record Heard(UUID listener, String listenerName, UUID speaker, String speakerName, double x, double y,
                        double z, float distance, int bytes) {
        @Override
        public String toString() {
            return String.format("%s hears %s from (%.1f, %.1f, %.1f) within %.1f blocks (%d bytes)",
                    listenerName, speakerName, x, y, z, distance, bytes);
        }
    }

    private record Handler<T extends Event>(Class<T> type, Consumer<T> consumer, int priority) {
        void call(Event event) {
            if (type.isInstance(event)) {
                consumer.accept(type.cast(event));
            }
        }
    }

    private VoicechatHost() {
    }

    /** Loader entry point: a plugin found by its @ForgeVoicechatPlugin annotation registers its events. */
    public static void registerPlugin(VoicechatPlugin plugin) {
        plugin.registerEvents(new EventRegistration() {
            @Override
            public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> handler, int priority) {
                HANDLERS.add(new Handler<>(eventClass, handler, priority));
                HANDLERS.sort(Comparator.comparingInt((Handler<?> h) -> h.priority()).reversed());
            }
        });
    }

    /**
     * Host entry point: the player speaks (opus-encoded audio). Plugins see a MicrophonePacketEvent;
     * unless canceled, every other player of the level within range gets the audio from the
     * speaker's position, each delivery passing through a LocationalSoundPacketEvent first.
     */
    public static void microphone(net.minecraft.server.level.ServerPlayer player, byte[] data, boolean whispering) {
        Api api = new Api(player.f_8924_);
        Connection sender = api.connection(player);
        Microphone packet = new Microphone(player.m_20148_(), data.clone(), whispering);
        MicEvent event = new MicEvent(api, packet, sender);
        post(event);
        if (event.isCancelled()) {
            return;
        }
        double range = whispering ? WHISPER_DISTANCE : VOICE_DISTANCE;
        Vec3 origin = player.m_20182_();
        for (net.minecraft.server.level.ServerPlayer listener : player.m_284548_().m_6907_()) {
            if (listener == player || listener.m_20182_().m_82554_(origin) > range) {
                continue;
            }
            Connection receiver = api.connection(listener);
            Sound sound = new Sound(player.m_20148_(), packet.data, api.createPosition(
                    origin.f_82479_, origin.f_82480_, origin.f_82481_), (float) range);
            SoundEvent soundEvent = new SoundEvent(api, sound, "proximity", sender, receiver);
            post(soundEvent);
            if (!soundEvent.isCancelled()) {
                api.sendLocationalSoundPacketTo(receiver, sound);
            }
        }
    }

    /** Forget the plugins' handlers (a new game boot in the same process). */
    public static void reset() {
        HANDLERS.clear();
    }

    private static void post(Event event) {
        for (Handler<?> handler : List.copyOf(HANDLERS)) {
            handler.call(event);
        }
    }

    private static String nameOf(MinecraftServer server, UUID id) {
        net.minecraft.server.level.ServerPlayer player = server.m_6846_().m_11259_(id);
        return player == null ? id.toString() : player.m_36316_().getName();
    }

    // ---- the server API -----------------------------------------------------------------

    private static final class Api implements VoicechatServerApi {
        private final MinecraftServer server;

        Api(MinecraftServer server) {
            this.server = server;
        }

        Connection connection(net.minecraft.server.level.ServerPlayer player) {
            return new Connection(new Player(player));
        }

        @Override
        public double getVoiceChatDistance() {
            // Always 48 here, where Simple Voice Chat answers from the server's configured voice
            // distance.
            return VOICE_DISTANCE;
        }

        @Override
        public ConfigAccessor getServerConfig() {
            // Only these two keys get fixed answers and every other key gets the caller's default,
            // while Simple Voice Chat reads all of them from the server's voice chat config.
            return (key, defaultValue) -> switch (key) {
                case "max_voice_distance" -> VOICE_DISTANCE;
                case "whisper_distance" -> WHISPER_DISTANCE;
                default -> defaultValue;
            };
        }

        @Override
        public ServerLevel fromServerLevel(Object level) {
            return new Level((net.minecraft.server.level.ServerLevel) level);
        }

        @Override
        public Position createPosition(double x, double y, double z) {
            return new Pos(x, y, z);
        }

        @Override
        public Collection<ServerPlayer> getPlayersInRange(ServerLevel level, Position position, double range,
                                                          Predicate<ServerPlayer> filter) {
            Vec3 center = new Vec3(position.getX(), position.getY(), position.getZ());
            List<ServerPlayer> result = new ArrayList<>();
            net.minecraft.server.level.ServerLevel mcLevel = (net.minecraft.server.level.ServerLevel) level.getServerLevel();
            for (net.minecraft.server.level.ServerPlayer player : mcLevel.m_6907_()) {
                Player wrapped = new Player(player);
                if (player.m_20182_().m_82554_(center) <= range && filter.test(wrapped)) {
                    result.add(wrapped);
                }
            }
            return result;
        }

        @Override
        public VoicechatConnection getConnectionOf(UUID playerId) {
            net.minecraft.server.level.ServerPlayer player = server.m_6846_().m_11259_(playerId);
            return player == null ? null : connection(player);
        }

        @Override
        public void sendLocationalSoundPacketTo(VoicechatConnection connection, LocationalSoundPacket packet) {
            if (connection == null || !connection.isConnected() || connection.isDisabled()) {
                return;
            }
            UUID listener = connection.getPlayer().getUuid();
            Position at = packet.getPosition();
            Heard heard = new Heard(listener, nameOf(server, listener), packet.getSender(),
                    nameOf(server, packet.getSender()), at.getX(), at.getY(), at.getZ(), packet.getDistance(),
                    packet.getOpusEncodedData().length);
            // Delivery only prints a line to standard output, where Simple Voice Chat sends the
            // audio over the listener's voice connection to the client.
            System.out.println("[voice] " + heard);
        }
    }

    private record Pos(double getX, double getY, double getZ) implements Position {
    }

    private record Level(net.minecraft.server.level.ServerLevel getServerLevel) implements ServerLevel {
    }

    private record Player(net.minecraft.server.level.ServerPlayer player) implements ServerPlayer {
        @Override
        public UUID getUuid() {
            return player.m_20148_();
        }

        @Override
        public ServerLevel getServerLevel() {
            return new Level(player.m_284548_());
        }

        @Override
        public Position getPosition() {
            Vec3 pos = player.m_20182_();
            return new Pos(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    private record Connection(Player getPlayer) implements VoicechatConnection {
        @Override
        public boolean isInGroup() {
            // No player is ever in a group here, and getGroup always gives null, while Simple
            // Voice Chat lets players join groups.
            return false;
        }

        @Override
        public Group getGroup() {
            return null;
        }

        @Override
        public boolean isConnected() {
            // Connected here only means the player entity has not been removed; Simple Voice Chat
            // asks whether the player's voice client is connected.
            return !getPlayer.player().m_213877_();
        }

        @Override
        public boolean isDisabled() {
            // Never disabled here, while Simple Voice Chat reports true for a player who has
            // turned voice chat off.
            return false;
        }
    }

    // ---- packets and events -------------------------------------------------------------

    private record Microphone(UUID sender, byte[] data, boolean isWhispering) implements MicrophonePacket {
        @Override
        public LocationalSoundPacket.Builder locationalSoundPacketBuilder() {
            return new SoundBuilder(sender, data);
        }
    }

    private record Sound(UUID getSender, byte[] data, Position getPosition, float getDistance)
            implements LocationalSoundPacket {
        @Override
        public byte[] getOpusEncodedData() {
            return data.clone();
        }

        @Override
        public LocationalSoundPacket toLocationalSoundPacket(Position position) {
            return new Sound(getSender, data, position, getDistance);
        }
    }

    private static final class SoundBuilder implements LocationalSoundPacket.Builder {
        private final UUID sender;
        private final byte[] data;
        private Position position = new Pos(0.0D, 0.0D, 0.0D);
        private float distance = (float) VOICE_DISTANCE;

        SoundBuilder(UUID sender, byte[] data) {
            this.sender = sender;
            this.data = data;
        }

        @Override
        public LocationalSoundPacket.Builder position(Position position) {
            this.position = position;
            return this;
        }

        @Override
        public LocationalSoundPacket.Builder distance(float distance) {
            this.distance = distance;
            return this;
        }

        @Override
        public LocationalSoundPacket build() {
            return new Sound(sender, data, position, distance);
        }
    }

    private abstract static class Cancellable implements Event {
        private boolean cancelled;

        @Override
        public boolean isCancellable() {
            return true;
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private static final class MicEvent extends Cancellable implements MicrophonePacketEvent {
        private final Api api;
        private final MicrophonePacket packet;
        private final VoicechatConnection sender;

        MicEvent(Api api, MicrophonePacket packet, VoicechatConnection sender) {
            this.api = api;
            this.packet = packet;
            this.sender = sender;
        }

        @Override
        public VoicechatServerApi getVoicechat() {
            return api;
        }

        @Override
        public MicrophonePacket getPacket() {
            return packet;
        }

        @Override
        public VoicechatConnection getSenderConnection() {
            return sender;
        }
    }

    private static final class SoundEvent extends Cancellable implements LocationalSoundPacketEvent {
        private final Api api;
        private final LocationalSoundPacket packet;
        private final String source;
        private final VoicechatConnection sender;
        private final VoicechatConnection receiver;

        SoundEvent(Api api, LocationalSoundPacket packet, String source, VoicechatConnection sender,
                   VoicechatConnection receiver) {
            this.api = api;
            this.packet = packet;
            this.source = source;
            this.sender = sender;
            this.receiver = receiver;
        }

        @Override
        public VoicechatServerApi getVoicechat() {
            return api;
        }

        @Override
        public LocationalSoundPacket getPacket() {
            return packet;
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public VoicechatConnection getSenderConnection() {
            return sender;
        }

        @Override
        public VoicechatConnection getReceiverConnection() {
            return receiver;
        }
    }
}
