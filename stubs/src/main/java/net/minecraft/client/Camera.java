// Stand-in for Minecraft `net.minecraft.client.Camera`: where the frame is seen from (the player's eyes).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private Entity entity;

    /** Places the camera at the entity's eyes, interpolated by the partial tick. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        // Eyes only here, no third-person pull-back.
        this.position = entity.m_20299_(partialTick);
        this.yRot = entity.m_146908_();
        this.xRot = entity.m_146909_();
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public Entity entity() {
        return entity;
    }
}
