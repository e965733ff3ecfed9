// Stand-in for Minecraft `net.minecraft.sounds.SoundEvents`: the vanilla sounds the mod plays.
// The mod names them only by field; each sound's id here is "minecraft:" + that field name (the vanilla id is
// not derivable from the mod's calls).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11668_ = sound("f_11668_");
    public static final SoundEvent f_11678_ = sound("f_11678_");
    public static final SoundEvent f_11736_ = sound("f_11736_");
    public static final SoundEvent f_11739_ = sound("f_11739_");
    public static final SoundEvent f_11745_ = sound("f_11745_");
    public static final SoundEvent f_11772_ = sound("f_11772_");
    public static final SoundEvent f_11789_ = sound("f_11789_");
    public static final SoundEvent f_11860_ = sound("f_11860_");
    public static final SoundEvent f_11862_ = sound("f_11862_");
    public static final SoundEvent f_11867_ = sound("f_11867_");
    public static final SoundEvent f_11874_ = sound("f_11874_");
    public static final SoundEvent f_11887_ = sound("f_11887_");
    public static final SoundEvent f_11913_ = sound("f_11913_");
    public static final SoundEvent f_11928_ = sound("f_11928_");
    public static final SoundEvent f_11932_ = sound("f_11932_");
    public static final SoundEvent f_11983_ = sound("f_11983_");
    public static final SoundEvent f_12052_ = sound("f_12052_");
    public static final SoundEvent f_12089_ = sound("f_12089_");
    /**
     * Wrapped in a direct holder that is bound to no registry, unlike vanilla, where these fields
     * are registry reference holders.
     */
    public static final Holder<SoundEvent> f_12215_ = Holder.direct(sound("f_12215_"));
    public static final SoundEvent f_12317_ = sound("f_12317_");
    public static final SoundEvent f_12326_ = sound("f_12326_");
    public static final SoundEvent f_12346_ = sound("f_12346_");
    public static final SoundEvent f_12376_ = sound("f_12376_");
    public static final Holder<SoundEvent> f_12377_ = Holder.direct(sound("f_12377_"));
    public static final SoundEvent f_12514_ = sound("f_12514_");
    public static final SoundEvent f_12517_ = sound("f_12517_");
    public static final SoundEvent f_12520_ = sound("f_12520_");
    public static final SoundEvent f_144242_ = sound("f_144242_");
    public static final SoundEvent f_144243_ = sound("f_144243_");
    public static final SoundEvent f_215750_ = sound("f_215750_");
    public static final SoundEvent f_215771_ = sound("f_215771_");
    public static final SoundEvent f_215772_ = sound("f_215772_");
    public static final SoundEvent f_276532_ = sound("f_276532_");

    /**
     * Builds a sound that is never registered, unlike vanilla, which adds each sound to the
     * sound-event registry.
     */
    private static SoundEvent sound(String name) {
        return new SoundEvent(new ResourceLocation("minecraft", name));
    }
}
