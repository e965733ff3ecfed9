// Stand-in for Minecraft `net.minecraft.client.renderer.block.BlockRenderDispatcher`: draws a block state as a unit cube.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.level.block.state.BlockState;

/**
 * In this stub every non-air state draws the same 16-unit cube with the cutout entity render type,
 * where the game's renderSingleBlock uses the state's render shape and baked model.
 */
public class BlockRenderDispatcher {
    private final ModelPart cube;

    public BlockRenderDispatcher() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("block", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(0.0F, 0.0F, 0.0F, 16.0F, 16.0F, 16.0F), PartPose.f_171404_);
        cube = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    /** renderSingleBlock: air draws nothing, every other state a full cube from the block atlas */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state.m_60795_()) return;
        cube.m_104306_(pose, buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)), light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
