// Stand-in for Minecraft `net.minecraft.client.renderer.GameRenderer`: renders a frame: the level from the camera, then the hand.
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Renders one frame and returns the vertices written per renderer / stage name. */
    public Map<String, Long> renderFrame(float partialTick) {
        minecraft.levelRenderer().beginFrame();
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            m_109089_(partialTick, System.nanoTime(), new PoseStack());
        }
        return minecraft.levelRenderer().frameCounts();
    }

    /** renderLevel (a mixin target): sets up the camera and projection, draws the level, then the first-person hand */
    public void m_109089_(float partialTicks, long finishTimeNano, PoseStack poseStack) {
        mainCamera.setup(minecraft.f_91074_, partialTicks);
        // Fixed 70 degrees; Minecraft uses the FOV option and its modifiers.
        Matrix4f projection = m_253088_(70.0D);
        poseStack.m_252781_(new org.joml.Quaternionf().rotationX((float) Math.toRadians(mainCamera.xRot())));
        poseStack.m_252781_(new org.joml.Quaternionf().rotationY((float) Math.toRadians(mainCamera.yRot() + 180.0F)));
        minecraft.levelRenderer().renderLevel(poseStack, partialTicks, mainCamera, projection);
        if (minecraft.f_91066_.m_92176_().m_90612_()) renderHands(partialTicks);
    }

    private void renderHands(float partialTicks) {
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (InteractionHand hand : InteractionHand.values()) {
            long before = buffers.vertexCount();
            PoseStack pose = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, partialTicks));
            buffers.endAll();
            minecraft.levelRenderer().count("hand " + hand.name().toLowerCase(), buffers.vertexCount() - before);
        }
    }

    /** getProjectionMatrix (a mixin target): a perspective of the given field of view over the window */
    public Matrix4f m_253088_(double fov) {
        // Far plane fixed at 256; Minecraft derives it from render distance.
        return new Matrix4f().setPerspective((float) Math.toRadians(fov), (float) Minecraft.GUI_WIDTH / Minecraft.GUI_HEIGHT,
                0.05F, 256.0F);
    }
}
