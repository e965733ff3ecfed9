package br.com.calrarex.strange.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * A recorded position-colour mesh. Built as a {@link VertexConsumer} (quads of four vertices),
 * then frozen: {@link #freeze()} bakes a fixed directional shading into the colours, so boxes read
 * as solid; {@link #freezeUnlit()} keeps the raw colours as glow. A frozen mesh is drawn under any
 * pose with an alpha multiplier.
 */
public class SpellMesh implements VertexConsumer {
    /** x, y, z, r, g, b, a per vertex; colours 0..255. */
    private static final int STRIDE = 7;
    /** Light direction for the baked shading, normalised in the static block. */
    private static final float[] LIGHT = {0.35F, 1.0F, 0.55F};

    static {
        // LIGHT is normalised once here, so the dot product in shade is a cosine.
        float length = (float) Math.sqrt(LIGHT[0] * LIGHT[0] + LIGHT[1] * LIGHT[1] + LIGHT[2] * LIGHT[2]);
        for (int i = 0; i < 3; i++) LIGHT[i] /= length;
    }

    /**
     * Room for 64 vertices; m_5752_ doubles it when full.
     */
    private float[] data = new float[STRIDE * 64];
    private int count;
    private boolean frozen;
    private final float[] pending = new float[STRIDE];
    private boolean hasColor;
    private int[] defaultColor;

    /** Forgets every recorded vertex; the mesh can be filled again. */
    public void reset() {
        // Only a recording mesh can be cleared. Frozen meshes are fixed copies.
        if (frozen) throw new IllegalStateException("frozen spell mesh");
        count = 0;
    }

    public int vertexCount() {
        return count;
    }

    public SpellMesh freeze() {
        SpellMesh lit = copy();
        // Vertices are shaded four at a time. A trailing 1 to 3 vertices that do not make a full
        // quad keep their raw colour.
        for (int quad = 0; quad + 4 <= count; quad += 4) {
            float shade = shade(quad);
            for (int v = quad; v < quad + 4; v++) {
                // Only r, g and b (slots 3 to 5) are shaded, capped at 255. Alpha is left as it
                // is.
                for (int c = 3; c < 6; c++) lit.data[v * STRIDE + c] = Math.min(255.0F, lit.data[v * STRIDE + c] * shade);
            }
        }
        return lit;
    }

    public SpellMesh freezeUnlit() {
        return copy();
    }

    /** Emits every vertex through the pose, alpha multiplied; no flag is defined yet, callers pass 0. */
    public void draw(VertexConsumer out, Matrix4f pose, float alpha, int flags) {
        Vector4f position = new Vector4f();
        for (int v = 0; v < count; v++) {
            int i = v * STRIDE;
            // w is 1, so the pose's translation applies.
            pose.transform(position.set(data[i], data[i + 1], data[i + 2], 1.0F));
            out.m_5483_(position.x(), position.y(), position.z())
                    .m_6122_((int) data[i + 3], (int) data[i + 4], (int) data[i + 5], Math.round(data[i + 6] * alpha))
                    .m_5752_();
        }
    }

    /** Replays the vertices as recorded, without a pose. */
    protected void replay(VertexConsumer out) {
        for (int v = 0; v < count; v++) {
            int i = v * STRIDE;
            out.m_5483_(data[i], data[i + 1], data[i + 2])
                    .m_6122_((int) data[i + 3], (int) data[i + 4], (int) data[i + 5], (int) data[i + 6])
                    .m_5752_();
        }
    }

    private SpellMesh copy() {
        SpellMesh mesh = new SpellMesh();
        // The copy is trimmed to count, so a frozen mesh holds no spare room.
        mesh.data = Arrays.copyOf(data, count * STRIDE);
        mesh.count = count;
        // Only the copy is frozen; the source mesh can still be recorded into.
        mesh.frozen = true;
        return mesh;
    }

    /** 0.55 for a face turned away from the light, up to 1.0 for one facing it. */
    private float shade(int quad) {
        // The normal comes from the first three vertices, so its sign follows their winding.
        int a = quad * STRIDE, b = a + STRIDE, c = b + STRIDE;
        float ux = data[b] - data[a], uy = data[b + 1] - data[a + 1], uz = data[b + 2] - data[a + 2];
        float vx = data[c] - data[a], vy = data[c + 1] - data[a + 1], vz = data[c + 2] - data[a + 2];
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A zero-area quad gets full brightness, which avoids dividing by zero.
        if (length < 1.0E-9F) return 1.0F;
        float dot = (nx * LIGHT[0] + ny * LIGHT[1] + nz * LIGHT[2]) / length;
        // Faces turned away give dot 0, which is 0.55. A face whose normal points straight up gets
        // dot 0.838, which is 0.927.
        return 0.55F + 0.45F * Math.max(0.0F, dot);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        if (frozen) throw new IllegalStateException("frozen spell mesh");
        pending[0] = (float) x;
        pending[1] = (float) y;
        pending[2] = (float) z;
        // Cleared so that a vertex without its own colour takes the default colour at m_5752_.
        hasColor = false;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        pending[3] = red;
        pending[4] = green;
        pending[5] = blue;
        pending[6] = alpha;
        hasColor = true;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        if (!hasColor) {
            // With no default set, a vertex without a colour is opaque white.
            int[] color = defaultColor == null ? new int[] {255, 255, 255, 255} : defaultColor;
            for (int c = 0; c < 4; c++) pending[3 + c] = color[c];
        }
        // Vertices arrive one at a time, so a single doubling always makes room.
        if ((count + 1) * STRIDE > data.length) data = Arrays.copyOf(data, data.length * 2);
        System.arraycopy(pending, 0, data, count * STRIDE, STRIDE);
        count++;
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        // This colour applies to every later vertex that brings none, until m_141991_.
        defaultColor = new int[] {red, green, blue, alpha};
    }

    @Override
    public void m_141991_() {
        defaultColor = null;
    }
}
