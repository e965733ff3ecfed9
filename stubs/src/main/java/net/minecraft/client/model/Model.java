// Stand-in for Minecraft `net.minecraft.client.model.Model`: something that writes itself to a vertex buffer.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public abstract class Model {
    /** renderToBuffer */
    public abstract void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float red, float green,
            float blue, float alpha);
}
