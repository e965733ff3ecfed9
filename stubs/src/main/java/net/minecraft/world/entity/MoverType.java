// Stand-in for Minecraft `net.minecraft.world.entity.MoverType`: what caused a move (Entity.m_6478_).
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    /**
     * Minecraft has more move causes.
     */
    PLAYER
}
