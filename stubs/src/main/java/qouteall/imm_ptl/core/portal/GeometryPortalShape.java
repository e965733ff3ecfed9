// Stand-in for Immersive Portals `qouteall.imm_ptl.core.portal.GeometryPortalShape`: a portal outline made of triangles in the portal plane.
package qouteall.imm_ptl.core.portal;

import java.util.ArrayList;
import java.util.List;

public class GeometryPortalShape {
    public final List<TriangleInPlane> triangles;
    /** When true the coordinates span -1..1 and are stretched to the portal's half width and half height. */
    public boolean normalized;

    public GeometryPortalShape(List<TriangleInPlane> triangles) {
        this.triangles = new ArrayList<>(triangles);
    }

    /** Whether the point (x along axisW, y along axisH, in the shape's own coordinates) lies in any triangle. */
    public boolean contains(double x, double y) {
        for (TriangleInPlane triangle : triangles) {
            if (triangle.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /** The same shape mirrored along x (used by the reverse portal, whose axisW is flipped). */
    public GeometryPortalShape mirroredX() {
        List<TriangleInPlane> flipped = new ArrayList<>(triangles.size());
        for (TriangleInPlane t : triangles) {
            flipped.add(new TriangleInPlane(-t.x1, t.y1, -t.x2, t.y2, -t.x3, t.y3));
        }
        GeometryPortalShape shape = new GeometryPortalShape(flipped);
        shape.normalized = normalized;
        return shape;
    }

    public static class TriangleInPlane {
        public final double x1;
        public final double y1;
        public final double x2;
        public final double y2;
        public final double x3;
        public final double y3;

        public TriangleInPlane(double x1, double y1, double x2, double y2, double x3, double y3) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.x3 = x3;
            this.y3 = y3;
        }

        public boolean contains(double x, double y) {
            double d1 = cross(x, y, x1, y1, x2, y2);
            double d2 = cross(x, y, x2, y2, x3, y3);
            double d3 = cross(x, y, x3, y3, x1, y1);
            boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
            boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
            return !(negative && positive);
        }

        private static double cross(double px, double py, double ax, double ay, double bx, double by) {
            return (px - bx) * (ay - by) - (ax - bx) * (py - by);
        }
    }
}
