// Stand-in for Minecraft `net.minecraft.client.player.AbstractClientPlayer`: a player as the client sees it (with its skin model).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.bettercombat.client.animation.PlayerAttackAnimatable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player implements PlayerAttackAnimatable {
    /**
     * Always "default"; Minecraft reads it from the skin.
     */
    private String modelName = "default";

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** getModelName: "default" (wide arms) or "slim" */
    public String m_108564_() {
        return modelName;
    }

    /** Better Combat's stopAttackAnimation: the stand-in draws no attack animation. */
    @Override
    public void stopAttackAnimation(float length) {
    }
}
