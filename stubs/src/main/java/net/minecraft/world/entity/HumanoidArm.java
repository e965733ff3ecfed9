// Stand-in for Minecraft `net.minecraft.world.entity.HumanoidArm`: left or right arm (the main arm of a player).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
