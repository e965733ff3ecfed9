// Stand-in for Minecraft `net.minecraft.client.model.geom.builders.CubeListBuilder`: collects the boxes of one model part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    /** create */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs */
    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /** mirror */
    public CubeListBuilder m_171480_() {
        return m_171555_(true);
    }

    /** mirror(flag) */
    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** addBox(x, y, z, width, height, depth) */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(u, v, x, y, z, width, height, depth, 0.0F, mirror));
        return this;
    }

    /** addBox with a deformation */
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth,
            CubeDeformation deformation) {
        // The deformation here grows all three axes by one amount, unlike Minecraft's
        // CubeDeformation, which can grow x, y and z by different amounts.
        boxes.add(new Box(u, v, x, y, z, width, height, depth, deformation.grow, mirror));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (Box b : boxes) {
            cubes.add(new ModelPart.Cube(b.u, b.v, b.x, b.y, b.z, b.w, b.h, b.d, b.grow, b.mirror, texWidth, texHeight));
        }
        return cubes;
    }

    private record Box(int u, int v, float x, float y, float z, float w, float h, float d, float grow, boolean mirror) {
    }
}
