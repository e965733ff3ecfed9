// Stand-in for Mojang `com.mojang.math.Axis`: a rotation axis that makes quaternions for an angle.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** Positive X (pitch). */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** Positive Y (yaw). */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    /** Positive Z (roll). */
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** Rotation by {@code radians} about this axis. */
    Quaternionf m_252961_(float radians);

    /** Rotation by {@code degrees} about this axis. */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}
