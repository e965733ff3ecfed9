// Stand-in for Better Combat `net.bettercombat.client.animation.PlayerAttackAnimatable`: what its mixin adds to client players (the stand-in AbstractClientPlayer implements it).
package net.bettercombat.client.animation;

public interface PlayerAttackAnimatable {
    /** Ends the player's attack animation, fading out over length ticks. */
    void stopAttackAnimation(float length);
}
