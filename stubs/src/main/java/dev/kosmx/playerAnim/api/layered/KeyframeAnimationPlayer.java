// Stand-in for playerAnimator `dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer`: plays a keyframe animation tick by tick.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation animation;
    private int tick;

    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.animation = animation;
    }

    @Override
    public boolean isActive() {
        // Activity depends only on the loop flag and the tick count, and a looping animation's
        // tick keeps counting past endTick.
        return animation.isLoop() || tick < animation.endTick();
    }

    @Override
    public void tick() {
        if (isActive()) {
            tick++;
        }
    }

    @Override
    public String toString() {
        return animation.name() + "@" + tick + "/" + animation.endTick();
    }
}
