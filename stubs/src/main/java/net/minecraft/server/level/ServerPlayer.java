// Stand-in for Minecraft `net.minecraft.server.level.ServerPlayer`: the server's player: connection, game mode, camera, teleports and dimension changes.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    private Entity camera;
    private boolean changingDimension;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, new GameProfile(Player.offlineUuid(name), name));
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel: the level the player is in. */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    // ---- game mode -----------------------------------------------------------------------------

    /** setGameMode: changes the mode and the abilities that go with it; false when unchanged. */
    public boolean m_143403_(GameType mode) {
        // No PlayerChangeGameModeEvent is posted here, while Forge posts one that can cancel or
        // change the mode.
        if (!f_8941_.changeGameModeForPlayer(mode)) {
            return false;
        }
        applyGameModeAbilities(mode);
        m_6885_();
        return true;
    }

    private void applyGameModeAbilities(GameType mode) {
        Abilities abilities = m_150110_();
        abilities.f_35937_ = mode == GameType.CREATIVE;
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        if (mode == GameType.SPECTATOR) {
            abilities.f_35935_ = true;
        } else if (!abilities.mayfly) {
            abilities.f_35935_ = false;
        }
        f_19794_ = mode == GameType.SPECTATOR;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** Creative and spectator players take no damage (except what bypasses invulnerability). */
    @Override
    public boolean m_6673_(net.minecraft.world.damagesource.DamageSource source) {
        return super.m_6673_(source) || m_150110_().invulnerable
                && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }

    /** resetSentInfo: makes the next sync resend health, food and experience (the stand-in client reads them directly). */
    public void m_143429_() {
    }

    // ---- camera --------------------------------------------------------------------------------

    /** getCamera: the entity the player looks through (itself by default). */
    public Entity m_8954_() {
        return camera == null || camera.m_213877_() && camera != this ? this : camera;
    }

    /** setCamera: look through another entity (null or itself: back to its own eyes). */
    public void m_9213_(Entity entity) {
        camera = entity == null || entity == this ? null : entity;
    }

    // ---- teleports and dimensions ---------------------------------------------------------------

    /** isChangingDimension */
    public boolean m_9232_() {
        return changingDimension;
    }

    /** teleportTo(level, x, y, z, yaw, pitch): within the level a plain teleport, else a dimension change. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        m_9213_(this);
        m_8127_();
        if (level == m_9236_()) {
            f_8906_.m_9774_(x, y, z, yaw, pitch);
            return;
        }
        changeLevel(level, new Vec3(x, y, z), Vec3.f_82478_, yaw, pitch);
    }

    /** Forge changeDimension: a player is moved itself (not copied) to where the teleporter says. */
    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                dest -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) {
            return null;
        }
        return changeLevel(destination, info.pos, info.speed, info.yRot, info.xRot) ? this : null;
    }

    /**
     * Moves this player object to another level: EntityTravelToDimensionEvent (canceled: stays), out of the old
     * level, in at the position, then PlayerChangedDimensionEvent.
     */
    private boolean changeLevel(ServerLevel destination, Vec3 pos, Vec3 motion, float yaw, float pitch) {
        ServerLevel origin = m_284548_();
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination.m_46472_()))) {
            return false;
        }
        changingDimension = true;
        try {
            m_20153_();
            m_8127_();
            origin.removeEntityQuietly(this);
            setLevel(destination);
            m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
            m_5616_(yaw);
            m_20256_(motion);
            f_19789_ = 0.0F;
            destination.addDuringTeleport(this);
        } finally {
            changingDimension = false;
        }
        ResourceKey<Level> from = origin.m_46472_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
        return true;
    }

    // ---- save and load -------------------------------------------------------------------------

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) {
            GameType mode = GameType.m_46393_(tag.m_128451_("playerGameType"));
            f_8941_.changeGameModeForPlayer(mode);
            boolean flying = m_150110_().f_35935_;
            applyGameModeAbilities(mode);
            if (m_150110_().mayfly) {
                m_150110_().f_35935_ = flying || mode == GameType.SPECTATOR;
            }
        }
    }
}
