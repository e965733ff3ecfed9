// Stand-in for playerAnimator `dev.kosmx.playerAnim.api.layered.IAnimation`: one animation layer of a player.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    /** Whether the layer currently poses the player. */
    boolean isActive();

    /** One client tick. */
    void tick();
}
