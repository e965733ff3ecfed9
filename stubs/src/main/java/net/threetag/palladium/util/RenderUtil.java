// Stand-in for Palladium `net.threetag.palladium.util.RenderUtil`: drawing helpers.
package net.threetag.palladium.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public class RenderUtil {
    /**
     * A beam along local +Y from 0 to length: a bright core box of the given radius and a larger
     * translucent glow box around it, in the colour (0..1) and alpha.
     */
    public static void drawGlowingBox(PoseStack stack, VertexConsumer consumer, float length, float radius,
                                      float red, float green, float blue, float alpha, int light) {
        Matrix4f pose = stack.m_85850_().m_252922_();
        box(pose, consumer, radius * 0.5F, length, 1.0F, 1.0F, 1.0F, alpha, light);
        box(pose, consumer, radius, length, red, green, blue, alpha * 0.5F, light);
    }

    private static void box(Matrix4f pose, VertexConsumer c, float r, float length, float red, float green, float blue, float alpha, int light) {
        float[][] corners = {
                {-r, 0, -r}, {r, 0, -r}, {r, 0, r}, {-r, 0, r},
                {-r, length, -r}, {r, length, -r}, {r, length, r}, {-r, length, r}
        };
        int[][] faces = {{0, 1, 2, 3}, {7, 6, 5, 4}, {0, 4, 5, 1}, {1, 5, 6, 2}, {2, 6, 7, 3}, {3, 7, 4, 0}};
        for (int[] face : faces) {
            for (int i : face) {
                c.m_252986_(pose, corners[i][0], corners[i][1], corners[i][2]).m_85950_(red, green, blue, alpha).m_85969_(light);
                c.m_5752_();
            }
        }
    }
}
