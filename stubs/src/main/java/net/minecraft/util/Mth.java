// Stand-in for Minecraft `net.minecraft.util.Mth`: the maths helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static float m_14031_(float radians) {
        // Math.sin here; Minecraft's Mth reads a precomputed sine table, so its results differ
        // slightly.
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** {@code value} kept within {@code min}..{@code max} (min wins when they cross). */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** {@code value} kept within {@code min}..{@code max} (min wins when they cross). */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** {@code start + delta * (end - start)}. */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** {@code start + delta * (end - start)}. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
