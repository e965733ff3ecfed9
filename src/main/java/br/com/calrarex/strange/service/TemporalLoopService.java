/*
 * Implements a mark-and-rewind ability: a player channels in place, and a snapshot of a square
 * area around them is stored, which `restore` later uses to roll blocks, block entities, entities,
 * players and day time back. The two static maps are keyed by the caster's UUID and shared with
 * world hooks. `beforeBlockChange` and `onEntityJoin` must run as the world changes, so each
 * snapshot gathers pre-change block states and newly spawned entities after the mark. The expected
 * order is `beginMark`, then repeated `tickMark` until it reports `MARKED` or `INTERRUPTED`.
 * `onHurt` can break the channel and `finishChannel` can end it early. `restore` consumes the
 * snapshot, and cooldowns are stored as wall-clock milliseconds in the player's persistent data.
 */
package br.com.calrarex.strange.service;

import br.com.calrarex.strange.StrangeAddon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.AbilityReference;

/**
 * All state is static and held only in memory, shared by every player on the server; `clearAll` or
 * `cancelFor` drop it.
 */
public final class TemporalLoopService {
    /**
     * `NONE` means no channel for this player, `MARKING` still channelling, `MARKED` snapshot just
     * stored, and `INTERRUPTED` the channel was broken by damage.
     */
    public enum MarkResult { NONE, MARKING, MARKED, INTERRUPTED }

    /**
     * Compared against the difference of two readings of `m_129921_`, so that counter must advance
     * by 60 between `beginMark` and the capture.
     */
    private static final int CHANNEL_TICKS = 60;
    /**
     * The captured square spans centre-128 to centre+127 on X and Z, 256 blocks per axis, while Y
     * covers the whole build height.
     */
    private static final int HALF_RANGE = 128;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms after a damaged channel; the return cooldown below is 30,000
     * ms after a successful restore.
     */
    private static final long HIT_COOLDOWN_MS = 20L * 60L * 1000L;
    private static final long RETURN_COOLDOWN_MS = 30L * 1000L;
    /**
     * Holds an absolute epoch-millisecond time before which `beginMark` refuses to start.
     */
    private static final String COOLDOWN_UNTIL = "calrarexTemporalLoopCooldownUntil";

    /**
     * A new mark replaces any earlier snapshot for the same caster through `put`, so each caster
     * has at most one.
     */
    private static final Map<UUID, Marking> MARKING = new HashMap<>();
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();
    /**
     * While a restore runs, holds the caster's UUID so `beforeBlockChange` skips the restore's own
     * block writes for that snapshot; other casters' snapshots still record them.
     */
    private static final ThreadLocal<UUID> RESTORING = new ThreadLocal<>();

    private TemporalLoopService() {
    }

    public static boolean hasSnapshot(ServerPlayer player) {
        return SNAPSHOTS.containsKey(player.m_20148_());
    }

    /**
     * Remaining seconds round up: 1,500 ms gives (1500+999)/1000 = 2, and `max` keeps the shown
     * value at least 1. Calling again mid-channel overwrites the `Marking` and restarts the count.
     */
    public static void beginMark(ServerPlayer player) {
        long remaining = player.getPersistentData().m_128454_(COOLDOWN_UNTIL) - System.currentTimeMillis();
        if (remaining > 0) {
            player.m_5661_(Component.m_237110_("message.calrarex.temporal_loop.cooldown",
                    Math.max(1L, (remaining + 999L) / 1000L)), true);
            return;
        }
        MARKING.put(player.m_20148_(), new Marking(player.f_8924_.m_129921_()));
        CastAnimationService.start(player, "temporal_mark", CHANNEL_TICKS, true);
        player.m_5661_(Component.m_237115_("message.calrarex.temporal_loop.channel"), true);
    }

    /**
     * With `startedAt` 1000, a reading of 1059 gives 59 < 60 and returns `MARKING`; 1060 captures
     * and returns `MARKED`. An interrupted marking is only cleaned up here or in `finishChannel`.
     */
    public static MarkResult tickMark(ServerPlayer player) {
        Marking marking = MARKING.get(player.m_20148_());
        if (marking == null) return MarkResult.NONE;
        if (marking.interrupted) {
            // Interrupted by damage: stop the channel animation and drop the marking.
            CastAnimationService.stop(player, "temporal_mark");
            MARKING.remove(player.m_20148_());
            return MarkResult.INTERRUPTED;
        }
        if (player.f_8924_.m_129921_() - marking.startedAt < CHANNEL_TICKS) {
            return MarkResult.MARKING;
        }
        SNAPSHOTS.put(player.m_20148_(), capture(player));
        CastAnimationService.stop(player, "temporal_mark");
        MARKING.remove(player.m_20148_());
        player.m_5661_(Component.m_237115_("message.calrarex.temporal_loop.marked"), true);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12326_, SoundSource.PLAYERS, 0.8F, 1.5F);
        return MarkResult.MARKED;
    }

    /**
     * Discards any channel without capturing; returns `INTERRUPTED` only if `onHurt` flagged it
     * before `tickMark` consumed it.
     */
    public static MarkResult finishChannel(ServerPlayer player) {
        Marking marking = MARKING.remove(player.m_20148_());
        if (marking != null) {
            CastAnimationService.stop(player, "temporal_mark");
        }
        return marking != null && marking.interrupted ? MarkResult.INTERRUPTED : MarkResult.NONE;
    }

    /**
     * Only the first hit of a channel counts. It sets the 20-minute wall-clock cooldown and an
     * ability cooldown of 20*60*20 = 24,000. The `Marking` stays in the map with its flag set.
     */
    public static void onHurt(ServerPlayer player) {
        Marking marking = MARKING.get(player.m_20148_());
        if (marking == null || marking.interrupted) return;
        marking.interrupted = true;
        CastAnimationService.stop(player, "temporal_mark");
        player.getPersistentData().m_128356_(COOLDOWN_UNTIL, System.currentTimeMillis() + HIT_COOLDOWN_MS);
        resetLoopAbility(player, 20 * 60 * 20);
        player.m_5661_(Component.m_237115_("message.calrarex.temporal_loop.interrupted"), true);
    }

    /**
     * Must run before the change is applied, because it reads the current state. A position is
     * packed into a long by `m_121878_` and unpacked by `m_122022_` in `restoreBlocks`. One change
     * can be recorded in several casters' snapshots.
     */
    public static void beforeBlockChange(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        UUID restoring = RESTORING.get();
        for (Map.Entry<UUID, Snapshot> entry : SNAPSHOTS.entrySet()) {
            if (entry.getKey().equals(restoring)) continue;
            Snapshot snapshot = entry.getValue();
            if (!snapshot.dimension.equals(serverLevel.m_46472_()) || !snapshot.contains(pos)) continue;
            // Only the first change per position is recorded, keeping the state from before the mark.
            snapshot.blocks.computeIfAbsent(pos.m_121878_(), ignored -> {
                BlockEntity blockEntity = serverLevel.m_7702_(pos);
                return new BlockRecord(serverLevel.m_8055_(pos),
                        blockEntity == null ? null : blockEntity.m_187480_());
            });
        }
    }

    /**
     * Tags entities that join inside a snapshot's area and dimension and were not captured, so
     * `restore` can discard them; the position is checked only at join time.
     */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity entity = event.getEntity();
        for (Snapshot snapshot : SNAPSHOTS.values()) {
            if (snapshot.dimension.equals(level.m_46472_()) && snapshot.contains(entity.m_20183_())
                    && !snapshot.entityIds.contains(entity.m_20148_())) {
                snapshot.spawnedAfter.add(entity.m_20148_());
            }
        }
    }

    /**
     * Returns false with no snapshot or when `m_129880_` yields no level. If any step throws, the
     * snapshot stays for a later attempt, though changes already applied remain. The 30-second
     * cooldown (ability 30*20 = 600) is set only on success.
     */
    public static boolean restore(ServerPlayer caster) {
        Snapshot snapshot = SNAPSHOTS.get(caster.m_20148_());
        if (snapshot == null) return false;
        ServerLevel level = caster.f_8924_.m_129880_(snapshot.dimension);
        if (level == null) return false;
        RESTORING.set(caster.m_20148_());
        try {
            restoreBlocks(level, snapshot);
            restoreEntities(caster.f_8924_, level, snapshot);
            level.m_8615_(snapshot.dayTime);
        } catch (RuntimeException exception) {
            // Report the failure; the snapshot is kept.
            StrangeAddon.LOGGER.error("Failed to restore temporal loop for {}", caster.m_36316_().getName(), exception);
            caster.m_5661_(Component.m_237115_("message.calrarex.temporal_loop.failed"), true);
            return false;
        } finally {
            RESTORING.remove();
        }
        SNAPSHOTS.remove(caster.m_20148_());
        CastAnimationService.pulse(caster, "temporal_rewind");
        caster.getPersistentData().m_128356_(COOLDOWN_UNTIL, System.currentTimeMillis() + RETURN_COOLDOWN_MS);
        resetLoopAbility(caster, 30 * 20);
        caster.m_5661_(Component.m_237115_("message.calrarex.temporal_loop.restored"), true);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.65F, 1.75F);
        return true;
    }

    /**
     * Block entity data comes only from chunks returned by `m_7131_`; null chunks are skipped.
     * With centre x = 10, X spans -118..137, so `floorDiv` gives chunks -8..8, i.e. 17 per axis.
     */
    private static Snapshot capture(ServerPlayer caster) {
        ServerLevel level = caster.m_284548_();
        BlockPos center = caster.m_20183_();
        Snapshot snapshot = new Snapshot(level.m_46472_(), center, level.m_46468_());

        int minChunkX = Math.floorDiv(snapshot.minX, 16);
        int maxChunkX = Math.floorDiv(snapshot.maxX, 16);
        int minChunkZ = Math.floorDiv(snapshot.minZ, 16);
        int maxChunkZ = Math.floorDiv(snapshot.maxZ, 16);
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) continue;
                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
                    if (snapshot.contains(entry.getKey())) {
                        snapshot.blockEntities.put(entry.getKey().m_121878_(), entry.getValue().m_187480_());
                    }
                }
            }
        }

        // The `+1.0D` turns the inclusive maximum block coordinate into the box's outer edge.
        AABB area = new AABB(snapshot.minX, level.m_141937_(), snapshot.minZ,
                snapshot.maxX + 1.0D, level.m_151558_(), snapshot.maxZ + 1.0D);
        for (Entity entity : level.m_6249_((Entity) null, area, Entity::m_6084_)) {
            snapshot.entityIds.add(entity.m_20148_());
            CompoundTag tag = new CompoundTag();
            entity.m_20240_(tag);
            // Players are kept apart and later moved and reloaded in place, never respawned. Other
            // entities get an "id" so `m_20645_` can recreate them. Passengers are stripped, since
            // each passenger is saved as its own entry and relinked through `vehicles`.
            if (entity instanceof ServerPlayer) {
                snapshot.players.put(entity.m_20148_(), tag);
            } else {
                tag.m_128359_("id", EntityType.m_20613_(entity.m_6095_()).toString());
                tag.m_128473_("Passengers");
                snapshot.entities.put(entity.m_20148_(), tag);
                if (entity.m_20202_() != null) {
                    snapshot.vehicles.put(entity.m_20148_(), entity.m_20202_().m_20148_());
                }
            }
        }
        return snapshot;
    }

    /**
     * Recorded pre-change states go back first, in recording order. Then the block entity data
     * from mark time is reloaded, which also covers containers whose block never changed. The
     * state must be in place before its data loads.
     */
    private static void restoreBlocks(ServerLevel level, Snapshot snapshot) {
        for (Map.Entry<Long, BlockRecord> entry : snapshot.blocks.entrySet()) {
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            BlockRecord record = entry.getValue();
            level.m_7731_(pos, record.state, 3);
            if (record.blockEntity != null) {
                loadBlockEntity(level, pos, record.blockEntity);
            }
        }
        for (Map.Entry<Long, CompoundTag> entry : snapshot.blockEntities.entrySet()) {
            loadBlockEntity(level, BlockPos.m_122022_(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Does nothing when no block entity exists at the position, for example when the restored
     * state has none.
     */
    private static void loadBlockEntity(ServerLevel level, BlockPos pos, CompoundTag tag) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) return;
        // Load from a copy so the stored snapshot tag stays unchanged.
        blockEntity.m_142466_(tag.m_6426_());
        blockEntity.m_6596_();
        // Passes the same state as old and new with flag 3 so the reloaded data is pushed out
        // without a state change.
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
    }

    /**
     * Spawned-after entities are looked up across all levels, since they may have left the area.
     * The area sweep then removes non-players that were never captured, such as those that walked
     * in rather than joined.
     */
    private static void restoreEntities(MinecraftServer server, ServerLevel level, Snapshot snapshot) {
        for (UUID uuid : snapshot.spawnedAfter) {
            discard(server, uuid);
        }

        AABB area = new AABB(snapshot.minX, level.m_141937_(), snapshot.minZ,
                snapshot.maxX + 1.0D, level.m_151558_(), snapshot.maxZ + 1.0D);
        for (Entity entity : new ArrayList<>(level.m_6249_((Entity) null, area,
                e -> !(e instanceof ServerPlayer)))) {
            if (!snapshot.entityIds.contains(entity.m_20148_())) {
                entity.m_146870_();
            }
        }

        Map<UUID, Entity> restored = new HashMap<>();
        for (Map.Entry<UUID, CompoundTag> entry : snapshot.entities.entrySet()) {
            // A live entity is reused only if it is not removed, is in the same level and has the
            // same type. It is dismounted, has its passengers ejected, is reloaded and revived.
            // Otherwise it is discarded unless it is a player, and a fresh copy is spawned from a
            // copy of the tag.
            Entity current = find(server, entry.getKey());
            CompoundTag tag = entry.getValue().m_6426_();
            String savedType = tag.m_128461_("id");
            boolean sameType = current != null
                    && EntityType.m_20613_(current.m_6095_()).toString().equals(savedType);
            if (current != null && !current.m_213877_() && current.m_9236_() == level && sameType) {
                current.m_8127_();
                current.m_20153_();
                current.m_20258_(tag);
                current.revive();
                restored.put(entry.getKey(), current);
                continue;
            }
            if (current != null && !(current instanceof ServerPlayer)) current.m_146870_();
            Entity loaded = EntityType.m_20645_(tag, level, entity -> {
                level.m_7967_(entity);
                return entity;
            });
            if (loaded != null) restored.put(entry.getKey(), loaded);
        }
        // A rider is reattached only when both it and its vehicle were restored in this pass.
        for (Map.Entry<UUID, UUID> link : snapshot.vehicles.entrySet()) {
            Entity passenger = restored.get(link.getKey());
            Entity vehicle = restored.get(link.getValue());
            if (passenger != null && vehicle != null) passenger.m_7998_(vehicle, true);
        }

        // Only players currently online are restored. "Pos" is read as an NBT double list (type 6)
        // and "Rotation" as a float list (type 5). A player in another dimension is moved to this
        // level before the data reload, and the loop ability is cleared with cooldown 0.
        for (Map.Entry<UUID, CompoundTag> entry : snapshot.players.entrySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) continue;
            CompoundTag tag = entry.getValue().m_6426_();
            ListTag position = tag.m_128437_("Pos", 6);
            ListTag rotation = tag.m_128437_("Rotation", 5);
            double x = position.m_128772_(0);
            double y = position.m_128772_(1);
            double z = position.m_128772_(2);
            float yaw = rotation.m_128775_(0);
            float pitch = rotation.m_128775_(1);
            if (player.m_284548_() != level) {
                player.m_8999_(level, x, y, z, yaw, pitch);
            }
            player.m_20258_(tag);
            player.revive();
            player.f_20919_ = 0;
            player.m_6021_(x, y, z);
            resetLoopAbility(player, 0);
            player.f_36095_.m_38946_();
            player.f_36096_.m_38946_();
            player.m_6885_();
        }
    }

    /**
     * Discards the first non-player match across all levels; players are never discarded here.
     */
    private static void discard(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null && !(entity instanceof ServerPlayer)) {
                entity.m_146870_();
                return;
            }
        }
    }

    private static Entity find(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Does nothing for a player without the "temporal_loop" ability of "infinity:time_stone". A
     * cooldown of 0 resets the client state without starting a cooldown.
     */
    private static void resetLoopAbility(ServerPlayer player, int cooldown) {
        AbilityReference reference = new AbilityReference(
                ResourceLocation.fromNamespaceAndPath("infinity", "time_stone"), "temporal_loop");
        AbilityInstance ability = reference.getEntry(player);
        if (ability == null) return;
        ability.keyPressed = false;
        ability.setClientState(player, ability.getHolder(), ability.isUnlocked(), false,
                cooldown, cooldown, 0, 0);
        if (cooldown > 0) ability.startCooldown(player, cooldown);
        ability.syncState(player);
    }

    /**
     * Drops every mark and snapshot but leaves animations and stored cooldowns untouched.
     */
    public static void clearAll() {
        MARKING.clear();
        SNAPSHOTS.clear();
    }

    public static void cancelFor(ServerPlayer player) {
        MARKING.remove(player.m_20148_());
        SNAPSHOTS.remove(player.m_20148_());
    }

    /**
     * The block state and block entity data from before the first change after the mark;
     * `blockEntity` is null when there was none.
     */
    private record BlockRecord(BlockState state, CompoundTag blockEntity) {
    }

    /**
     * `startedAt` is the `m_129921_` reading at `beginMark`; `interrupted` is set only by
     * `onHurt`.
     */
    private static final class Marking {
        private final int startedAt;
        private boolean interrupted;

        private Marking(int startedAt) {
            this.startedAt = startedAt;
        }
    }

    private static final class Snapshot {
        private final ResourceKey<Level> dimension;
        private final int minX;
        private final int maxX;
        private final int minZ;
        private final int maxZ;
        private final long dayTime;
        /**
         * Linked maps keep recording and capture order, which fixes the order of restore writes
         * and spawns.
         */
        private final Map<Long, BlockRecord> blocks = new LinkedHashMap<>();
        private final Map<Long, CompoundTag> blockEntities = new HashMap<>();
        private final Map<UUID, CompoundTag> entities = new LinkedHashMap<>();
        private final Map<UUID, CompoundTag> players = new LinkedHashMap<>();
        private final Set<UUID> entityIds = new HashSet<>();
        private final Set<UUID> spawnedAfter = new HashSet<>();
        private final Map<UUID, UUID> vehicles = new HashMap<>();

        /**
         * With centre x = 0, X spans -128..127.
         */
        private Snapshot(ResourceKey<Level> dimension, BlockPos center, long dayTime) {
            this.dimension = dimension;
            this.minX = center.m_123341_() - HALF_RANGE;
            this.maxX = center.m_123341_() + HALF_RANGE - 1;
            this.minZ = center.m_123343_() - HALF_RANGE;
            this.maxZ = center.m_123343_() + HALF_RANGE - 1;
            this.dayTime = dayTime;
        }

        /**
         * Ignores Y, since the area covers the full height.
         */
        private boolean contains(BlockPos pos) {
            return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                    && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
        }
    }
}
