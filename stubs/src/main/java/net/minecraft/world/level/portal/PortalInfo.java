// Stand-in for Minecraft `net.minecraft.world.level.portal.PortalInfo`: where and how an entity arrives after a dimension change.
package net.minecraft.world.level.portal;

import net.minecraft.world.phys.Vec3;

public class PortalInfo {
    public final Vec3 pos;
    public final Vec3 speed;
    public final float yRot;
    public final float xRot;

    public PortalInfo(Vec3 pos, Vec3 speed, float yRot, float xRot) {
        this.pos = pos;
        this.speed = speed;
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
