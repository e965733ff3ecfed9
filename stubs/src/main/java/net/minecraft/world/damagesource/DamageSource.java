// Stand-in for Minecraft `net.minecraft.world.damagesource.DamageSource`: what dealt a hit: its type, the causing and direct entities, a position.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.position = position;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null, null);
    }

    /** getEntity: the entity responsible (the shooter of a projectile). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: the entity that touched the victim (the projectile itself). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** getSourcePosition: the given position, else the direct entity's position, else null. */
    public Vec3 m_7270_() {
        if (position != null) {
            return position;
        }
        return directEntity == null ? null : directEntity.m_20182_();
    }

    /** is(ResourceKey): of this damage type. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    /**
     * is(TagKey): the type carries this tag. The one tag named here, bypasses_invulnerability, holds none of the
     * damage types this host has, so no type carries it.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return false;
    }

    /** The type's id path, e.g. "fall" (host use: messages). */
    public String getMsgId() {
        // This uses the key's path, so player_attack gives "player_attack"; Minecraft gives the
        // type's message id, which can differ from the path.
        return type.m_135782_().m_135815_();
    }

    @Override
    public String toString() {
        return "DamageSource(" + getMsgId() + (causingEntity == null ? "" : " by " + causingEntity) + ")";
    }
}
