// Stand-in for Minecraft `net.minecraft.server.level.ServerLevel`: a server dimension: its tick (scheduled and random block ticks, entities), particles, chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    /** Stand-in constructor: a dimension of the given server (MinecraftServer makes these). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    /** getServer */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** The world clock is the server's (shared by its levels). */
    @Override
    public long m_46467_() {
        return server.m_129910_().gameTime;
    }

    @Override
    public long m_46468_() {
        return server.m_129910_().dayTime;
    }

    /** setDayTime */
    public void m_8615_(long time) {
        server.m_129910_().dayTime = time;
    }

    @Override
    public GameRules m_46469_() {
        return server.m_129910_().gameRules();
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return chunkSource.isLoaded(chunkX, chunkZ);
    }

    /** getSharedSpawnPos: on the ground at the origin. */
    public BlockPos m_220360_() {
        // Always at the origin, one above the ground; Minecraft reads the spawn from the level's
        // saved data.
        return new BlockPos(0, GROUND_TOP + 1, 0);
    }

    /** getEntity by UUID. */
    public Entity m_8791_(UUID uuid) {
        return byUuid(uuid);
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entities();
    }

    /** players: the server players in this level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /**
     * sendParticles: sends the burst to the players within 32 blocks; returns how many got it.
     * Recorded by name for the example either way.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double spreadX, double spreadY, double spreadZ, double speed) {
        recordParticles(particle, x, y, z, count);
        int sent = 0;
        for (ServerPlayer player : m_6907_()) {
            double ddx = player.m_20185_() - x;
            double ddy = player.m_20186_() - y;
            double ddz = player.m_20189_() - z;
            // Counts only; unlike Minecraft, no packet is sent to anyone.
            if (ddx * ddx + ddy * ddy + ddz * ddz <= 32.0D * 32.0D) sent++;
        }
        return sent;
    }

    // ---- scheduled and random ticks ----

    /** scheduleTick for a block, delay in game ticks. */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // Adds even a duplicate for the same position and block; Minecraft keeps one pending tick
        // per pair.
        scheduledTicks.add(new ScheduledTick(pos, block, null, m_46467_() + delay));
    }

    /** scheduleTick for a fluid, delay in game ticks. */
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, null, fluid, m_46467_() + delay));
    }

    /** A due scheduled block tick (target of the mod's LocalTimeBlockMixin): ticks the block if it is still there. */
    public void m_184112_(BlockPos pos, Block block) {
        BlockState state = m_8055_(pos);
        if (state.m_60734_() == block) state.tick(this, pos, f_46441_);
    }

    /** A due scheduled fluid tick (target of the mod's LocalTimeBlockMixin). Still water has nothing to do. */
    public void m_184076_(BlockPos pos, Fluid fluid) {
    }

    private void runScheduledTicks() {
        long now = m_46467_();
        List<ScheduledTick> due = new ArrayList<>();
        Iterator<ScheduledTick> it = scheduledTicks.iterator();
        while (it.hasNext()) {
            ScheduledTick tick = it.next();
            if (tick.due <= now && m_46805_(tick.pos)) {
                due.add(tick);
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            if (tick.block != null) m_184112_(tick.pos, tick.block);
            else m_184076_(tick.pos, tick.fluid);
        }
    }

    /**
     * Random ticks: the ground is plain stone, which never random-ticks, so only placed blocks (and
     * their fluids) in loaded chunks take part, each with the game's chance of randomTickSpeed/4096
     * per tick.
     */
    private void runRandomTicks() {
        int speed = m_46469_().getInt(GameRules.RANDOM_TICK_SPEED);
        if (speed <= 0) return;
        for (BlockPos pos : placedBlocks()) {
            if (!m_46805_(pos) || f_46441_.m_188503_(4096) >= speed) continue;
            BlockState state = m_8055_(pos);
            if (!state.m_60795_()) state.m_222972_(this, pos, f_46441_);
            FluidState fluid = m_6425_(pos);
            if (!fluid.m_76178_()) fluid.m_230562_(this, pos, f_46441_);
        }
    }

    // ---- entities ----

    /** Ticks an entity that rides nothing (target of the mod's LocalTimeEntityMixin), then its passengers. */
    public void m_8647_(Entity entity) {
        entity.m_8119_();
        for (Entity passenger : passengersOf(entity)) m_8662_(entity, passenger);
    }

    /** Ticks a passenger of a vehicle (target of the mod's LocalTimeEntityMixin), then its own passengers. */
    public void m_8662_(Entity vehicle, Entity passenger) {
        // A passenger that was removed or moved to another vehicle is just skipped; Minecraft
        // makes it stop riding.
        if (passenger.m_213877_() || passenger.m_20202_() != vehicle) return;
        // Calls tick, where Minecraft calls rideTick for a passenger.
        passenger.m_8119_();
        for (Entity rider : passengersOf(passenger)) m_8662_(passenger, rider);
    }

    private List<Entity> passengersOf(Entity vehicle) {
        List<Entity> riders = new ArrayList<>();
        for (Entity entity : heldEntities()) {
            if (!entity.m_213877_() && entity.m_20159_() && entity.m_20202_() == vehicle) riders.add(entity);
        }
        return riders;
    }

    /**
     * Stand-in: one game tick of this level (the server posts the LevelTickEvents around it):
     * due scheduled ticks, random ticks, then every entity in a loaded chunk that rides nothing;
     * entities removed meanwhile are skipped by every lookup and dropped (EntityLeaveLevelEvent) at the end.
     */
    public void tick() {
        runScheduledTicks();
        runRandomTicks();
        for (Entity entity : heldEntities()) {
            if (entity.m_213877_() || entity.m_20159_() && entity.m_20202_() != null) continue;
            BlockPos pos = entity.m_20183_();
            if (!isChunkLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
            m_8647_(entity);
        }
        sweepRemoved();
    }

    private static final class ScheduledTick {
        final BlockPos pos;
        final Block block;
        final Fluid fluid;
        final long due;

        ScheduledTick(BlockPos pos, Block block, Fluid fluid, long due) {
            this.pos = pos;
            this.block = block;
            this.fluid = fluid;
            this.due = due;
        }
    }
}
