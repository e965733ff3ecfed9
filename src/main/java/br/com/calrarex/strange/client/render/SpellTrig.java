package br.com.calrarex.strange.client.render;

/**
 * Sine and cosine for spell geometry, read from a 4096-step table; accurate to about 0.002, which
 * is below what a vertex position shows.
 */
public final class SpellTrig {
    private static final int STEPS = 4096;
    private static final double STEP = Math.PI * 2.0 / STEPS;
    private static final double[] SIN = new double[STEPS];

    static {
        for (int i = 0; i < STEPS; i++) SIN[i] = Math.sin(i * STEP);
    }

    private SpellTrig() { }

    public static double sin(double radians) {
        // The angle is rounded to the nearest step. floorMod maps negative angles into 0..4095;
        // for example, -STEP gives index 4095.
        return SIN[Math.floorMod((int) Math.round(radians / STEP), STEPS)];
    }

    public static double cos(double radians) {
        // A quarter turn is 1024 table steps, so cosine reads the same table.
        return sin(radians + Math.PI / 2.0);
    }
}
