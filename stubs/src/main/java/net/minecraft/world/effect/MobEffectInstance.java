// Stand-in for Minecraft `net.minecraft.world.effect.MobEffectInstance`: one active effect with duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect getEffect() {
        return effect;
    }

    /** getDuration: ticks left. */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier: 0 is level I. */
    public int m_19564_() {
        return amplifier;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Merges a newly added instance of the same effect: a higher amplifier replaces this one, an equal amplifier
     * keeps the longer duration. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        // A weaker but longer instance is dropped here, and changed flags alone count for nothing.
        // Minecraft keeps such an instance as a hidden effect and also applies flag changes.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (changed) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
        }
        return changed;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    /** save: writes the effect into the compound and returns it. */
    public CompoundTag m_19555_(CompoundTag out) {
        out.m_128359_("Id", effect.getId());
        out.m_128405_("Amplifier", amplifier);
        out.m_128405_("Duration", duration);
        out.m_128379_("Ambient", ambient);
        out.m_128379_("ShowParticles", visible);
        out.m_128379_("ShowIcon", showIcon);
        return out;
    }

    /** load: reads what save wrote; null for an unknown effect. */
    public static MobEffectInstance m_19560_(CompoundTag in) {
        MobEffect effect = MobEffect.byId(in.m_128461_("Id"));
        if (effect == null) {
            return null;
        }
        return new MobEffectInstance(effect, in.m_128451_("Duration"), in.m_128451_("Amplifier"),
                in.m_128471_("Ambient"), in.m_128471_("ShowParticles"), in.m_128471_("ShowIcon"));
    }

    @Override
    public String toString() {
        return effect.getId() + " x" + (amplifier + 1) + " " + duration + "t";
    }
}
