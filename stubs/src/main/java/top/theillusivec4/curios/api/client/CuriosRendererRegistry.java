// Stand-in for Curios `top.theillusivec4.curios.api.client.CuriosRendererRegistry`: curio renderers by item, drawn for equipped curios.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosRendererRegistry {
    private static final Map<Item, Supplier<? extends ICurioRenderer>> FACTORIES = new HashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new HashMap<>();

    public static void register(Item item, Supplier<? extends ICurioRenderer> renderer) {
        FACTORIES.put(item, renderer);
        RENDERERS.remove(item);
    }

    /** The renderer of the item, created on first use. */
    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<? extends ICurioRenderer> factory = FACTORIES.get(item);
        if (factory == null) {
            return Optional.empty();
        }
        return Optional.of(RENDERERS.computeIfAbsent(item, i -> factory.get()));
    }

    /**
     * Host entry point (the Curios render layer): draws every curio the entity wears (a cosmetic
     * stack replaces the equipped one) with its registered renderer. Returns how many were drawn.
     */
    public static <T extends LivingEntity, M extends EntityModel<T>> int renderCurios(T entity, PoseStack poseStack,
            RenderLayerParent<T, M> parent, MultiBufferSource buffers, int light, float limbSwing,
            float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        int[] drawn = {0};
        CuriosApi.getCuriosInventory(entity).ifPresent(inventory -> inventory.getCurios().forEach((id, handler) -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack cosmetic = handler.getCosmeticStacks().getStackInSlot(i);
                boolean useCosmetic = !cosmetic.m_41619_();
                ItemStack stack = useCosmetic ? cosmetic : stacks.getStackInSlot(i);
                if (stack.m_41619_()) {
                    continue;
                }
                Optional<ICurioRenderer> renderer = getRenderer(stack.m_41720_());
                if (renderer.isPresent()) {
                    // Every slot renders here, since visible is always true; Curios itself skips
                    // slots whose render toggle is off.
                    renderer.get().render(stack, new SlotContext(id, entity, i, useCosmetic, true), poseStack, parent,
                            buffers, light, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
                    drawn[0]++;
                }
            }
        }));
        return drawn[0];
    }

    /** Forget every registration (a new game boot in the same process). */
    public static void reset() {
        FACTORIES.clear();
        RENDERERS.clear();
    }
}
