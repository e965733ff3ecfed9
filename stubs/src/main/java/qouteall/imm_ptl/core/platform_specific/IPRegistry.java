// Stand-in for Immersive Portals `qouteall.imm_ptl.core.platform_specific.IPRegistry`: the portal entity types (registered as imm_ptl:portal and imm_ptl:mirror).
package qouteall.imm_ptl.core.platform_specific;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import qouteall.imm_ptl.core.portal.Mirror;
import qouteall.imm_ptl.core.portal.Portal;

public class IPRegistry {
    public static final Supplier<EntityType<Portal>> PORTAL = registered("portal", () -> EntityType.Builder
            .<Portal>m_20704_(Portal::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_("portal"));
    public static final Supplier<EntityType<Mirror>> MIRROR = registered("mirror", () -> EntityType.Builder
            .<Mirror>m_20704_(Mirror::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_("mirror"));

    /** Built on first use and added to the entity type registry, so saved portals load by id. */
    private static <T extends EntityType<?>> Supplier<T> registered(String name, Supplier<T> factory) {
        return new Supplier<>() {
            private T value;

            @Override
            public synchronized T get() {
                if (value == null) {
                    value = factory.get();
                }
                if (BuiltInRegistries.f_256780_.m_7981_(value) == null) {
                    Registry.register(BuiltInRegistries.f_256780_,
                            ResourceLocation.fromNamespaceAndPath("imm_ptl", name), value);
                }
                return value;
            }
        };
    }
}
