/*
 * Emits axis-aligned coloured boxes into a vertex consumer for procedural spell meshes. `box`
 * writes six faces through `quad`, and each face sends four position-colour vertices, so one box
 * is 24 vertices in a single flat colour.
 */
package br.com.calrarex.strange.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Axis-aligned coloured boxes, the building block of the procedural spell meshes: six quads,
 * 24 position-colour vertices, each face wound outward.
 */
public final class BlockSpellModels {
    private BlockSpellModels() { }

    public static void box(VertexConsumer out, double x0, double y0, double z0, double x1, double y1, double z1,
                           float r, float g, float b, float a) {
        // Faces go bottom, top, low-z, high-z, low-x and high-x. If a minimum corner value exceeds
        // its maximum, the box is mirrored and every face's winding reverses.
        quad(out, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, r, g, b, a);
        quad(out, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, r, g, b, a);
        quad(out, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, r, g, b, a);
        quad(out, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, r, g, b, a);
        quad(out, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, r, g, b, a);
        quad(out, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, r, g, b, a);
    }

    private static void quad(VertexConsumer out, double ax, double ay, double az, double bx, double by, double bz,
                             double cx, double cy, double cz, double dx, double dy, double dz,
                             float r, float g, float b, float a) {
        // Vertices are sent in a, b, c, d order, which fixes the face's winding. Each vertex
        // carries only a position and a colour before it is ended.
        out.m_5483_(ax, ay, az).m_85950_(r, g, b, a).m_5752_();
        out.m_5483_(bx, by, bz).m_85950_(r, g, b, a).m_5752_();
        out.m_5483_(cx, cy, cz).m_85950_(r, g, b, a).m_5752_();
        out.m_5483_(dx, dy, dz).m_85950_(r, g, b, a).m_5752_();
    }
}
