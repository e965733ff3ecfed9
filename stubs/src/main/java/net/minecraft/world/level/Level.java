// Stand-in for Minecraft `net.minecraft.world.level.Level`: one dimension: flat ground, placed blocks, entities, time, sounds and particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse("minecraft:overworld"));

    /** Stand-in: build height and the top of the flat ground (stone up to this y, air above). */
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int GROUND_TOP = 63;

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_;

    private final ResourceKey<Level> dimension;
    private final GameRules clientRules = new GameRules();
    private final WorldBorder border = new WorldBorder();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<String> effects = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        // Seeded from the dimension id, so the sequence is the same every run; Minecraft's level
        // random is unseeded.
        this.f_46441_ = RandomSource.create(dimension.m_135782_().hashCode());
    }

    // ---- identity, time, rules ----

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    /** Stand-in: the client mirror copies the server clock with this. */
    public void setTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** getGameRules (a client level keeps its own copy; the server's levels share the world's). */
    public GameRules m_46469_() {
        return clientRules;
    }

    /** getServer: null on the client. */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getRandom */
    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_Y;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return MIN_Y + HEIGHT;
    }

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return border;
    }

    /** holderLookup: looks registry entries up by id (blocks, for reading a saved block state). */
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        // Only the block registry can be looked up here, and any other throws; Minecraft's level
        // serves every registry.
        if (!registry.equals(Registries.f_256747_)) {
            throw new IllegalArgumentException("No lookup for registry " + registry + " in the stand-in level");
        }
        return key -> Optional.ofNullable((T) Block.byId(key.m_135782_()));
    }

    // ---- blocks ----

    private boolean outsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    /** getBlockState: a placed block, else stone at or below the ground top, else air. */
    public BlockState m_8055_(BlockPos pos) {
        if (outsideBuildHeight(pos)) return Blocks.f_50016_.m_49966_();
        BlockState placed = blocks.get(pos.m_121878_());
        if (placed != null) return placed;
        return pos.m_123342_() <= GROUND_TOP ? Blocks.STONE.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    /**
     * setBlock: every block write of the stand-in goes through here. Replacing a block drops its
     * block entity; a block that has one gets a fresh one. False outside the build height or when
     * nothing changes.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates, no onPlace or onRemove and no client sync,
        // unlike Minecraft's setBlock.
        if (outsideBuildHeight(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long key = pos.m_121878_();
        blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_().hasBlockEntity()) {
                BlockPos fixed = BlockPos.m_122022_(key);
                blockEntities.put(key, new BlockEntity(fixed, state));
            }
        }
        return true;
    }

    /** removeBlock: sets air there. */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // This always leaves air and ignores isMoving; Minecraft's removeBlock keeps the block's
        // fluid in place.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) {
        return outsideBuildHeight(pos) ? null : blockEntities.get(pos.m_121878_());
    }

    /** Stand-in: the block entities inside one chunk column (LevelChunk.getBlockEntities). */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        for (BlockEntity blockEntity : blockEntities.values()) {
            if (new ChunkPos(blockEntity.pos()).equals(chunk)) found.put(blockEntity.pos(), blockEntity);
        }
        return found;
    }

    /** getFluidState */
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).fluidState();
    }

    /** sendBlockUpdated: tells clients a block changed; the stand-in client level reads blocks from its server level (m_8055_), so no message is needed. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Stand-in: the positions of blocks placed over the flat ground (a copy). */
    public List<BlockPos> placedBlocks() {
        List<BlockPos> positions = new ArrayList<>();
        for (Long key : blocks.keySet()) positions.add(BlockPos.m_122022_(key));
        return positions;
    }

    // ---- loading ----

    /** Stand-in: whether the chunk column is loaded; a client level holds every chunk it mirrors. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /** isLoaded: inside the build height and in a loaded chunk. */
    public boolean m_46805_(BlockPos pos) {
        return !outsideBuildHeight(pos) && isChunkLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** hasChunksAt: every chunk from one corner to the other is loaded. */
    public boolean m_46832_(BlockPos from, BlockPos to) {
        if (to.m_123342_() < m_141937_() || from.m_123342_() >= m_151558_()) return false;
        for (int x = from.m_123341_() >> 4; x <= to.m_123341_() >> 4; x++) {
            for (int z = from.m_123343_() >> 4; z <= to.m_123343_() >> 4; z++) {
                if (!isChunkLoaded(x, z)) return false;
            }
        }
        return true;
    }

    // ---- collision and ray casts ----

    private static int lo(double value) {
        return (int) Math.floor(value);
    }

    private static int hi(double value) {
        return (int) Math.ceil(value) - 1;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_
                && a.f_82292_ > b.f_82289_ && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    /** getBlockCollisions: the block shapes (in world coordinates) that the box overlaps. */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        // The entity is ignored here; Minecraft hands it to each block's collision shape.
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = lo(box.f_82288_); x <= hi(box.f_82291_); x++) {
            for (int y = lo(box.f_82289_); y <= hi(box.f_82292_); y++) {
                for (int z = lo(box.f_82290_); z <= hi(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
                    List<AABB> touching = new ArrayList<>();
                    for (AABB part : shape.boxes()) {
                        AABB placed = part.m_82386_(x, y, z);
                        if (intersects(placed, box)) touching.add(placed);
                    }
                    if (!touching.isEmpty()) shapes.add(new VoxelShape(touching));
                }
            }
        }
        return shapes;
    }

    /** noCollision: no block shape overlaps the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only blocks count here; Minecraft's noCollision also checks colliding entities and, for
        // an entity, the world border.
        return !m_186434_(entity, box).iterator().hasNext();
    }

    /** noCollision for a box alone. */
    public boolean m_45772_(AABB box) {
        return m_45756_(null, box);
    }

    /** containsAnyLiquid */
    public boolean m_46855_(AABB box) {
        for (int x = lo(box.f_82288_); x <= hi(box.f_82291_); x++) {
            for (int y = lo(box.f_82289_); y <= hi(box.f_82292_); y++) {
                for (int z = lo(box.f_82290_); z <= hi(box.f_82293_); z++) {
                    if (!m_6425_(new BlockPos(x, y, z)).m_76178_()) return true;
                }
            }
        }
        return false;
    }

    /**
     * clip: walks the segment block by block (in the order the ray enters them) and returns the
     * first collision-shape face it crosses (and, with Fluid.ANY, the first fluid block), else a
     * miss at the segment's end.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        // The context's entity is not used here; Minecraft uses it to pick the block shapes.
        Vec3 from = context.from();
        Vec3 to = context.to();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = lo(from.f_82479_);
        int y = lo(from.f_82480_);
        int z = lo(from.f_82481_);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double maxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * deltaX;
        double maxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * deltaY;
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * deltaZ;
        if (dx != 0 || dy != 0 || dz != 0) {
            while (true) {
                BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z), from, dx, dy, dz);
                if (hit != null) return hit;
                double next = Math.min(maxX, Math.min(maxY, maxZ));
                if (next > 1.0D) break;
                if (next == maxX) {
                    x += stepX;
                    maxX += deltaX;
                } else if (next == maxY) {
                    y += stepY;
                    maxY += deltaY;
                } else {
                    z += stepZ;
                    maxZ += deltaZ;
                }
            }
        }
        return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.m_274446_(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, double dx, double dy, double dz) {
        BlockState state = m_8055_(pos);
        List<AABB> boxes = new ArrayList<>(state.m_60812_(this, pos).boxes());
        if (context.fluid() == ClipContext.Fluid.ANY && !state.fluidState().m_76178_()) {
            boxes.add(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
        }
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB part : boxes) {
            AABB box = part.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            double enter = -Double.MAX_VALUE;
            double exit = Double.MAX_VALUE;
            Direction face = null;
            double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
            double[] delta = {dx, dy, dz};
            double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
            double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
            Direction[] lowFace = {Direction.WEST, Direction.DOWN, Direction.NORTH};
            Direction[] highFace = {Direction.EAST, Direction.UP, Direction.SOUTH};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                if (delta[axis] == 0) {
                    if (start[axis] < min[axis] || start[axis] > max[axis]) missed = true;
                    continue;
                }
                double t1 = (min[axis] - start[axis]) / delta[axis];
                double t2 = (max[axis] - start[axis]) / delta[axis];
                double near = Math.min(t1, t2);
                double far = Math.max(t1, t2);
                if (near > enter) {
                    enter = near;
                    face = delta[axis] > 0 ? lowFace[axis] : highFace[axis];
                }
                exit = Math.min(exit, far);
            }
            if (missed || enter > exit || exit < 0 || enter > 1.0D) continue;
            if (enter < 0) {
                // The ray starts inside this shape: it stops where it starts.
                return new BlockHitResult(from, nearest(-dx, -dy, -dz), pos, true);
            }
            if (enter < bestT) {
                bestT = enter;
                best = new BlockHitResult(new Vec3(from.f_82479_ + dx * enter, from.f_82480_ + dy * enter, from.f_82481_ + dz * enter), face, pos, false);
            }
        }
        return best;
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /**
     * Stand-in: every entity in this level that is not removed (a copy, in join order). Every
     * entity lookup and query goes through here, so a client level may override it with its mirror.
     */
    public List<Entity> entities() {
        List<Entity> alive = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (!entity.m_213877_()) alive.add(entity);
        }
        return alive;
    }

    /** getEntity by network id. */
    public Entity m_6815_(int id) {
        for (Entity entity : entities()) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    /** Stand-in: an entity by UUID (ServerLevel.getEntity(UUID) in the game). */
    protected Entity byUuid(UUID uuid) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(uuid)) return entity;
        }
        return null;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID uuid) {
        return byUuid(uuid) instanceof Player player ? player : null;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    /** getEntities: entities (other than except) whose box overlaps the area and that pass the test. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity != except && intersects(entity.m_20191_(), area) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    /** getEntitiesOfClass with a test. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && intersects(entity.m_20191_(), area)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    /** getEntitiesOfClass: spectators left out. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return m_6443_(type, area, entity -> !entity.m_5833_());
    }

    /**
     * addFreshEntity: posts EntityJoinLevelEvent; a canceled event, a removed entity or a UUID
     * already present keeps it out.
     */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        Entity present = entitiesByUuid.get(entity.m_20148_());
        if (present != null && !present.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /**
     * Stand-in: takes an entity out now (logout, a player changing dimension), posting
     * EntityLeaveLevelEvent; the entity itself is left as it is (not marked removed).
     */
    public void removeEntityQuietly(Entity entity) {
        if (entitiesById.get(entity.m_19879_()) != entity) return;
        entitiesById.remove(entity.m_19879_());
        if (entitiesByUuid.get(entity.m_20148_()) == entity) entitiesByUuid.remove(entity.m_20148_());
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Stand-in: puts an entity that moved here from another level in (as addFreshEntity: EntityJoinLevelEvent). */
    public boolean addDuringTeleport(Entity entity) {
        return m_7967_(entity);
    }

    /** Stand-in: drops the entities that were removed (discarded, killed) since the last sweep. */
    public void sweepRemoved() {
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.m_213877_()) removeEntityQuietly(entity);
        }
    }

    /** Stand-in: every entity held, removed ones included until the next sweep. */
    protected Collection<Entity> heldEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    // ---- sounds and particles ----

    /** playSound at a block for everyone near (the "except" player plays it on its own side in the game). */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effects.add("sound " + sound + " (" + source.name().toLowerCase() + ") at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()
                + " volume " + volume + " pitch " + pitch);
    }

    /** addParticle: shown on a client level; a server level ignores it, as in the game. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double speedX, double speedY, double speedZ) {
        if (f_46443_) effects.add(String.format("particle %s at %.2f %.2f %.2f", particle, x, y, z));
    }

    /** Stand-in: records a particle burst (ServerLevel.sendParticles). */
    protected void recordParticles(ParticleOptions particle, double x, double y, double z, int count) {
        effects.add(String.format("particles %s x%d at %.2f %.2f %.2f", particle, count, x, y, z));
    }

    /** Stand-in: the sounds and particles since the last call, by name, in order. */
    public List<String> drainEffects() {
        List<String> drained = new ArrayList<>(effects);
        effects.clear();
        return drained;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
