// Stand-in for Palladium `net.threetag.palladium.util.Easing`: easing curves for animation blending.
package net.threetag.palladium.util;

public enum Easing {
    INOUTSINE;

    /** Maps progress 0..1 to the eased 0..1. */
    public float apply(float t) {
        float x = Math.max(0.0F, Math.min(1.0F, t));
        return switch (this) {
            case INOUTSINE -> (float) (-(Math.cos(Math.PI * x) - 1.0D) / 2.0D);
        };
    }
}
