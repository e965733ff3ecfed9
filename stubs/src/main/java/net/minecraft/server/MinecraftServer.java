// Stand-in for Minecraft `net.minecraft.server.MinecraftServer`: the stand-in game server: a world loaded from a save folder, its levels, players and tick loop.
package net.minecraft.server;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Lifecycle;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    /**
     * Stand-in: run on each started server after its levels exist and before anyone joins (the
     * place where the game reloads its datapacks); other stand-ins (e.g. Palladium's power loader)
     * add themselves here. Read the datapack folders from {@link #datapacks()}.
     */
    public static final List<Consumer<MinecraftServer>> START_HOOKS = new ArrayList<>();

    private final LevelStorageSource.LevelStorageAccess storage;
    private final WorldData worldData;
    private final List<Path> datapacks;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;
    private boolean running = true;

    /**
     * Stand-in constructor: decodes the world from its save folder (LevelStorageAccess.getDataTag,
     * where the mod's LevelStorageAccessMixin cleans stale dimensions first) and makes a level for
     * each dimension it holds. The stand-in decode reads the NBT itself, so no codec ops or stem
     * registry are passed.
     */
    public MinecraftServer(LevelStorageSource.LevelStorageAccess storage, List<Path> datapacks) {
        this.storage = storage;
        this.datapacks = List.copyOf(datapacks);
        Pair<WorldData, WorldDimensions.Complete> decoded = storage.m_246049_(null, new WorldDataConfiguration(datapacks), null, Lifecycle.stable());
        this.worldData = decoded.getFirst();
        for (LevelStem stem : decoded.getSecond().dimensions()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, stem.id());
            levels.put(key, new ServerLevel(this, key));
        }
    }

    /**
     * Stand-in entry point: opens (or creates) the world {@code levelId} under {@code savesDir} with
     * these datapack folders, runs the start hooks and makes it the current server
     * (ServerLifecycleHooks.getCurrentServer()).
     */
    public static MinecraftServer startStandIn(Path savesDir, String levelId, List<Path> datapacks) {
        MinecraftServer server = new MinecraftServer(new LevelStorageSource(savesDir).createAccess(levelId), datapacks);
        ServerLifecycleHooks.setCurrentServer(server);
        for (Consumer<MinecraftServer> hook : List.copyOf(START_HOOKS)) hook.accept(server);
        for (ServerLevel level : server.levels.values()) server.loadEntities(level);
        return server;
    }

    // ---- levels ----

    /** getLevel: the level of that dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        // A copy, unlike Minecraft's live view of its level map, so a level added during a tick is
        // not ticked until the next one.
        return new ArrayList<>(levels.values());
    }

    /** Stand-in: a level by its dimension id ("minecraft:the_nether"), or null. */
    public ServerLevel level(String dimensionId) {
        return m_129880_(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(dimensionId)));
    }

    // ---- world ----

    /** getWorldData */
    public WorldData m_129910_() {
        return worldData;
    }

    /** Stand-in accessors: game rules, datapack folders, save access. */
    public GameRules gameRules() {
        return worldData.gameRules();
    }

    public List<Path> datapacks() {
        return datapacks;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    // ---- tick ----

    /**
     * Stand-in: one server tick: ServerTickEvent START, the clock, each level between its
     * LevelTickEvent START and END, ServerTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        worldData.gameTime++;
        if (gameRules().m_46207_(GameRules.DO_DAYLIGHT_CYCLE)) worldData.dayTime++;
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Stand-in: runs n ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    // ---- players ----

    /** Stand-in: a player joins at the overworld spawn (or where its saved data puts it). */
    public ServerPlayer joinPlayer(String name) {
        ServerLevel level = m_129783_();
        ServerPlayer player = atSpawn(new ServerPlayer(this, level, name));
        File saved = playerFile(player);
        if (saved.isFile()) {
            try {
                player.m_20258_(NbtIo.m_128937_(saved));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not read " + saved, ex);
            }
        }
        playerList.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Stand-in: a player respawns (the death screen's button): a new player object with the same profile and game
     * mode at the overworld spawn, PlayerEvent.Clone(new, old, true) (a clone after a death), then the old one leaves
     * its level and the list and the new one joins them.
     */
    public ServerPlayer respawnPlayer(ServerPlayer old) {
        ServerLevel level = m_129783_();
        // The overworld spawn even when the player has set a respawn point; Minecraft's respawn
        // uses that point and its dimension.
        ServerPlayer player = atSpawn(new ServerPlayer(this, level, old.m_36316_()));
        // Only the game mode carries over; Minecraft's respawn also runs restoreFrom, which keeps
        // the ender chest among other data.
        player.m_143403_(old.f_8941_.m_9290_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        old.m_9236_().removeEntityQuietly(old);
        playerList.remove(old);
        playerList.add(player);
        level.m_7967_(player);
        // No PlayerRespawnEvent follows, unlike Forge's respawn.
        return player;
    }

    /** Stand-in: a player leaves: PlayerLoggedOutEvent, its data saved, out of its level and the list. */
    public void leavePlayer(ServerPlayer player) {
        if (!playerList.m_11314_().contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        player.m_9236_().removeEntityQuietly(player);
        playerList.remove(player);
    }

    /** The player placed at the middle of the overworld's spawn block. */
    private ServerPlayer atSpawn(ServerPlayer player) {
        BlockPos spawn = m_129783_().m_220360_();
        // Always the block's middle; Minecraft spreads a new player over the area set by the
        // spawnRadius game rule.
        player.m_6034_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D);
        return player;
    }

    private File playerFile(ServerPlayer player) {
        return storage.m_78283_(LevelResource.f_78182_).resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }

    private void savePlayer(ServerPlayer player) {
        File file = playerFile(player);
        file.getParentFile().mkdirs();
        CompoundTag tag = new CompoundTag();
        player.m_20240_(tag);
        try {
            NbtIo.m_128944_(tag, file);
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not write " + file, ex);
        }
    }

    // ---- entities ----

    /** Stand-in for the entity storage: one file per dimension, in the dimension's folder as the game lays them out. */
    private File entitiesFile(ServerLevel level) {
        ResourceLocation id = level.m_46472_().m_135782_();
        Path root = storage.m_78283_(LevelResource.f_78182_);
        Path folder = id.toString().equals("minecraft:overworld") ? root
                : id.toString().equals("minecraft:the_nether") ? root.resolve("DIM-1")
                : id.toString().equals("minecraft:the_end") ? root.resolve("DIM1")
                : root.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
        // One entities.dat per dimension, where Minecraft keeps region files in that entities
        // folder.
        return folder.resolve("entities").resolve("entities.dat").toFile();
    }

    /** The saved entities come back into their level, each built from its "id" (EntityType.loadEntityRecursive). */
    private void loadEntities(ServerLevel level) {
        File file = entitiesFile(level);
        if (!file.isFile()) return;
        try {
            ListTag entities = NbtIo.m_128937_(file).m_128437_("Entities", 10);
            for (int i = 0; i < entities.size(); i++) {
                EntityType.m_20645_(entities.m_128728_(i), level, entity -> level.m_7967_(entity) ? entity : null);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not read " + file, ex);
        }
    }

    /** Every entity but players and riders (saved with their vehicle), with its type's "id". */
    private void saveEntities(ServerLevel level) {
        ListTag entities = new ListTag();
        for (Entity entity : level.m_8583_()) {
            ResourceLocation type = EntityType.m_20613_(entity.m_6095_());
            if (entity instanceof Player || entity.m_213877_() || entity.m_20159_() || type == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", type.toString());
            entities.add(entity.m_20240_(tag));
        }
        File file = entitiesFile(level);
        if (entities.isEmpty() && !file.isFile()) return;
        file.getParentFile().mkdirs();
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", entities);
        try {
            NbtIo.m_128944_(root, file);
        } catch (IOException ex) {
            throw new UncheckedIOException("Could not write " + file, ex);
        }
    }

    // ---- stop ----

    /**
     * Stand-in: stops the server: ServerStoppingEvent, every player leaves, level.dat is written,
     * ServerStoppedEvent, and it is no longer the current server.
     */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) leavePlayer(player);
        for (ServerLevel level : levels.values()) saveEntities(level);
        List<ResourceLocation> dimensions = new ArrayList<>();
        for (ResourceKey<Level> key : levels.keySet()) dimensions.add(key.m_135782_());
        storage.saveLevelData(worldData, dimensions);
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }
}
