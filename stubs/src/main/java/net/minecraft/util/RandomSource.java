// Stand-in for Minecraft `net.minecraft.util.RandomSource`: a random number source (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** A source seeded with {@code seed}. */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    /** Uniform in [0, 1). */
    double m_188500_();

    /** Uniform in [0, 1). */
    float m_188501_();

    /** Uniform in [0, bound). */
    int m_188503_(int bound);
}
