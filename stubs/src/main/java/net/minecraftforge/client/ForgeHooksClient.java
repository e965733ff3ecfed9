// Stand-in for Forge `net.minecraftforge.client.ForgeHooksClient`: client helpers Forge gives mods.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;

public class ForgeHooksClient {
    /** Gives the replacement armour model the pose and part visibility of the vanilla one it stands in for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void copyModelProperties(HumanoidModel<?> original, HumanoidModel<?> replacement) {
        ((HumanoidModel) original).m_102872_(replacement);
        // Forge also copies the hat part's visibility; this stub leaves it unchanged.
        replacement.f_102808_.f_104207_ = original.f_102808_.f_104207_;
        replacement.f_102810_.f_104207_ = original.f_102810_.f_104207_;
        replacement.f_102811_.f_104207_ = original.f_102811_.f_104207_;
        replacement.f_102812_.f_104207_ = original.f_102812_.f_104207_;
        replacement.f_102813_.f_104207_ = original.f_102813_.f_104207_;
        replacement.f_102814_.f_104207_ = original.f_102814_.f_104207_;
    }
}
