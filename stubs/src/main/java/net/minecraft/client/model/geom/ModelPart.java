// Stand-in for Minecraft `net.minecraft.client.model.geom.ModelPart`: a posed tree of boxes that writes 24 vertices per box.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ModelPart {
    /** x, y, z offset in pixels */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    /** xRot, yRot, zRot in radians */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** xScale, yScale, zScale */
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    /** visible */
    public boolean f_104207_ = true;

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** loadPose */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    /** Takes the other part's offset and rotation. */
    public void copyFrom(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
    }

    /** translateAndRotate: moves the pose stack to this part's pivot, rotation and scale */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    /** render: this part and its children, when visible */
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float red, float green, float blue,
            float alpha) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        m_104299_(pose);
        PoseStack.Pose last = pose.m_85850_();
        for (Cube cube : cubes) cube.compile(last.m_252922_(), last.m_252943_(), out, light, overlay, red, green, blue, alpha);
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, red, green, blue, alpha);
        pose.m_85849_();
    }

    /** One box in pixel units with its texture net; writes six quads. */
    public static final class Cube {
        private final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float u, v, w, h, d, texWidth, texHeight;
        private final boolean mirror;

        public Cube(float u, float v, float x, float y, float z, float w, float h, float d, float grow, boolean mirror,
                float texWidth, float texHeight) {
            this.minX = x - grow;
            this.minY = y - grow;
            this.minZ = z - grow;
            this.maxX = x + w + grow;
            this.maxY = y + h + grow;
            this.maxZ = z + d + grow;
            this.u = u;
            this.v = v;
            this.w = w;
            this.h = h;
            this.d = d;
            this.mirror = mirror;
            this.texWidth = texWidth;
            this.texHeight = texHeight;
        }

        void compile(Matrix4f pose, Matrix3f normal, VertexConsumer out, int light, int overlay, float r, float g, float b,
                float a) {
            // With mirror set, this stub swaps x only on the bottom and top faces, unlike
            // Minecraft's Cube, which builds all corners from the swapped x so every face is
            // mirrored.
            float x0 = mirror ? maxX : minX, x1 = mirror ? minX : maxX;
            // faces: -Y, +Y, -X, -Z, +X, +Z with their uv rectangles in the texture net
            face(out, pose, normal, 0, -1, 0, x0, minY, minZ, x1, minY, minZ, x1, minY, maxZ, x0, minY, maxZ,
                    u + d, v, u + d + w, v + d, light, overlay, r, g, b, a);
            face(out, pose, normal, 0, 1, 0, x0, maxY, maxZ, x1, maxY, maxZ, x1, maxY, minZ, x0, maxY, minZ,
                    u + d + w, v, u + d + w + w, v + d, light, overlay, r, g, b, a);
            face(out, pose, normal, -1, 0, 0, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ,
                    u, v + d, u + d, v + d + h, light, overlay, r, g, b, a);
            face(out, pose, normal, 0, 0, -1, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
                    u + d, v + d, u + d + w, v + d + h, light, overlay, r, g, b, a);
            face(out, pose, normal, 1, 0, 0, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ,
                    u + d + w, v + d, u + d + w + d, v + d + h, light, overlay, r, g, b, a);
            face(out, pose, normal, 0, 0, 1, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
                    u + d + w + d, v + d, u + d + w + d + w, v + d + h, light, overlay, r, g, b, a);
        }

        private void face(VertexConsumer out, Matrix4f pose, Matrix3f normal, float nx, float ny, float nz,
                float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz,
                float dx, float dy, float dz, float u0, float v0, float u1, float v1,
                int light, int overlay, float r, float g, float b, float a) {
            float su0 = u0 / texWidth, sv0 = v0 / texHeight, su1 = u1 / texWidth, sv1 = v1 / texHeight;
            float[][] corners = {{ax, ay, az, su1, sv0}, {bx, by, bz, su0, sv0}, {cx, cy, cz, su0, sv1}, {dx, dy, dz, su1, sv1}};
            for (float[] c : corners) {
                out.m_252986_(pose, c[0] / 16.0F, c[1] / 16.0F, c[2] / 16.0F).m_85950_(r, g, b, a).m_7421_(c[3], c[4])
                        .m_86008_(overlay).m_85969_(light).m_252939_(normal, nx, ny, nz).m_5752_();
            }
        }
    }
}
