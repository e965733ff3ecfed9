// Stand-in for Minecraft `net.minecraft.world.level.ClipContext`: a ray segment and what it collides with.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** Stand-in accessors. */
    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    public Block block() {
        return block;
    }

    public Fluid fluid() {
        return fluid;
    }

    public Entity entity() {
        return entity;
    }

    /** Which block shapes stop the ray: the collision shape. */
    public enum Block {
        /**
         * Only COLLIDER exists here; Minecraft also has OUTLINE and VISUAL.
         */
        COLLIDER
    }

    /** Whether fluids stop the ray. */
    public enum Fluid {
        NONE,
        ANY
    }
}
