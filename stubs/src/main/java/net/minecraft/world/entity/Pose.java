// Stand-in for Minecraft `net.minecraft.world.entity.Pose`: an entity's body pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    /**
     * Minecraft has more poses.
     */
    CROUCHING
}
