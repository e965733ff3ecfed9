// Stand-in for Minecraft `net.minecraft.client.player.Input`: the movement the keys ask for this tick.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse: +1 left, -1 right */
    public float f_108566_;
    /** forwardImpulse: +1 forward, -1 back */
    public float f_108567_;

    /** Reads the movement keys. */
    public void update(boolean forward, boolean back, boolean left, boolean right) {
        f_108567_ = (forward ? 1.0F : 0.0F) - (back ? 1.0F : 0.0F);
        f_108566_ = (left ? 1.0F : 0.0F) - (right ? 1.0F : 0.0F);
    }
}
