// Stand-in for playerAnimator `dev.kosmx.playerAnim.api.layered.ModifierLayer`: a layer holding a replaceable animation.
package dev.kosmx.playerAnim.api.layered;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public ModifierLayer() {
    }

    public T getAnimation() {
        return animation;
    }

    public void setAnimation(T animation) {
        this.animation = animation;
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive();
    }

    @Override
    public void tick() {
        if (animation != null) {
            animation.tick();
        }
    }

    @Override
    public String toString() {
        return "ModifierLayer[" + animation + "]";
    }
}
