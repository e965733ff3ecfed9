// Stand-in for Immersive Portals `qouteall.q_misc_util.my_util.DQuaternion`: an immutable double-precision rotation quaternion.
package qouteall.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

public final class DQuaternion {
    public static final DQuaternion identity = new DQuaternion(0.0D, 0.0D, 0.0D, 1.0D);

    public final double x;
    public final double y;
    public final double z;
    public final double w;

    public DQuaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Rotation by the given angle (degrees, right-handed) around the given axis. */
    public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
        double radians = Math.toRadians(degrees);
        double length = Math.sqrt(axis.f_82479_ * axis.f_82479_ + axis.f_82480_ * axis.f_82480_ + axis.f_82481_ * axis.f_82481_);
        if (length < 1.0E-12D) {
            return identity;
        }
        double s = Math.sin(radians / 2.0D) / length;
        return new DQuaternion(axis.f_82479_ * s, axis.f_82480_ * s, axis.f_82481_ * s, Math.cos(radians / 2.0D));
    }

    public DQuaternion getNormalized() {
        double length = Math.sqrt(x * x + y * y + z * z + w * w);
        if (length < 1.0E-12D) {
            return identity;
        }
        return new DQuaternion(x / length, y / length, z / length, w / length);
    }

    /** The inverse rotation (for a unit quaternion). */
    public DQuaternion getConjugated() {
        return new DQuaternion(-x, -y, -z, w);
    }

    /** Hamilton product this * other: applies other first, then this. */
    public DQuaternion hamiltonProduct(DQuaternion o) {
        return new DQuaternion(
                w * o.x + x * o.w + y * o.z - z * o.y,
                w * o.y - x * o.z + y * o.w + z * o.x,
                w * o.z + x * o.y - y * o.x + z * o.w,
                w * o.w - x * o.x - y * o.y - z * o.z);
    }

    /** Rotates a vector: q * v * q^-1. */
    public Vec3 rotate(Vec3 v) {
        DQuaternion p = new DQuaternion(v.f_82479_, v.f_82480_, v.f_82481_, 0.0D);
        DQuaternion r = hamiltonProduct(p).hamiltonProduct(getConjugated());
        return new Vec3(r.x, r.y, r.z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DQuaternion q && q.x == x && q.y == y && q.z == z && q.w == w;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z, w);
    }

    @Override
    public String toString() {
        return "DQuaternion(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
