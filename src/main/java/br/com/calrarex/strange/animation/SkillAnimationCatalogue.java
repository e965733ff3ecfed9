/*
 * Maps skill action ids to fixed animation clips and turns a clip plus its timing into a flat pose
 * array. Each id resolves to a Clip holding a gesture, a length in ticks and two flags. duration
 * falls back to 20 ticks when an id is not in the table. sample zeroes the caller's array, writes
 * the gesture's arm and body angles through pose, sets leg angles for some gestures, adds a sway
 * for held clips that are not aimed, and stores a fade weight in the last slot. The class holds no
 * mutable state, and the caller owns the output array.
 */
package br.com.calrarex.strange.animation;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class SkillAnimationCatalogue {
    /**
     * Slot count of a pose array: an x, y, z triple for each of the main arm, off arm, main leg,
     * off leg and body (indices 0 to 14), then the weight at 15.
     */
    public static final int VALUES = 16;
    /**
     * Each part's constant is the base index of its triple, so base, base + 1 and base + 2 hold
     * its x, y and z values, in the order pose writes them.
     */
    public static final int MAIN_ARM = 0;
    public static final int OFF_ARM = 3;
    public static final int MAIN_LEG = 6;
    public static final int OFF_LEG = 9;
    public static final int BODY = 12;
    public static final int STRENGTH = 15; // blend weight of the whole pose

    /**
     * Each constant selects one fixed pose in sample. Several actions share a gesture and differ
     * only in their Clip fields; for example, shield, crimson_bands and barrier all use
     * MYSTIC_SEAL, with 16, 22 and 24 ticks.
     */
    public enum Gesture { MYSTIC_SEAL, MYSTIC_PULL, MYSTIC_DRAW, MYSTIC_DUPLICATION,
            MYSTIC_FOLD, MYSTIC_REVEAL, ASTRAL_EXIT, BOOK_HEX, BOOK_PULL,
            BOOK_SUMMON, BOOK_DREAM, BOOK_LANCE, BOOK_RIFT, BOOK_DEVOUR,
            OPTIC_BRACE, COSMIC_SPEAR, SOLAR_EXPAND, COSMIC_BIND, COSMIC_LISTEN,
            SOLAR_ASCEND, COSMIC_RUSH, COSMIC_MEND, SOUL_CAST, SOUL_WARD,
            SOUL_COCOON, GRAVITY_PULL, SOUL_STEP, FOREHEAD_FOCUS, TRICK_MIRRORS,
            TRICK_SWAP, SCEPTER_THRUST, TRICK_GRIP, FROST_SPREAD, TRICK_STEP,
            TRICK_VEIL, CHI_PUNCH, CHI_PALM, DRAGON_KICK, CHI_HEAL, CHI_WAVE,
            CHI_CHARGE, PSYCHIC_FOCUS, PSYCHIC_PUSH, ROGUE_GRAB, ROGUE_RELEASE,
            TIME_MARK, TIME_REWIND, VENOM_PUNCH, VENOM_DASH, VENOM_SMASH,
            VENOM_JUMP, VENOM_ARC, VENOM_PULL, VENOM_LIFT, VENOM_MEGA,
            PANTHER_SLASH, PANTHER_POUNCE, PANTHER_BURST, PANTHER_LISTEN,
            LUCK_POINT, LUCK_DROP, LUCK_TIP, SUIT_WEAVE, AIR_STEP, GAMBIT_FLICK,
            SENSE_TOGGLE }

    /**
     * ticks feeds duration and the mid-clip swell in sample. When aimed is true, sample skips the
     * arm sway it would otherwise add while the action is held.
     */
    public record Clip(Gesture gesture, int ticks, boolean aimed, boolean legs) {}

    /**
     * Built with Map.ofEntries, so the table cannot be modified, and a repeated id would throw
     * when the class initializes. Lengths range from 12 ticks (air_step) to 24000 ticks
     * (chi_charge).
     */
    private static final Map<String, Clip> CLIPS = Map.ofEntries(
            clipEntry("shield", Gesture.MYSTIC_SEAL, 16, true, false),
            clipEntry("crimson_bands", Gesture.MYSTIC_SEAL, 22, true, false),
            clipEntry("eldritch_whip", Gesture.MYSTIC_PULL, 300, true, false),
            clipEntry("bolts_of_balthakk", Gesture.MYSTIC_DRAW, 36, true, false),
            clipEntry("balthakk_laser", Gesture.MYSTIC_DRAW, 160, true, false),
            clipEntry("mystic_portal", Gesture.MYSTIC_DRAW, 28, false, false),
            clipEntry("capture_portal", Gesture.MYSTIC_FOLD, 28, false, false),
            clipEntry("barrier", Gesture.MYSTIC_SEAL, 24, true, false),
            clipEntry("images_of_ikonn", Gesture.MYSTIC_DUPLICATION, 28, false, false),
            clipEntry("mirror_dimension", Gesture.MYSTIC_FOLD, 30, false, false),
            clipEntry("mystic_revelation", Gesture.MYSTIC_REVEAL, 26, false, false),
            clipEntry("mystic_telekinesis", Gesture.MYSTIC_PULL, 300, true, false),
            clipEntry("astral_projection", Gesture.ASTRAL_EXIT, 26, false, false),
            clipEntry("chaos_hex", Gesture.BOOK_HEX, 22, true, false),
            clipEntry("dark_telekinesis", Gesture.BOOK_PULL, 300, true, false),
            clipEntry("souls_of_the_damned", Gesture.BOOK_SUMMON, 30, false, false),
            clipEntry("dreamwalk", Gesture.BOOK_DREAM, 30, false, false),
            clipEntry("abyssal_lance", Gesture.BOOK_LANCE, 24, true, false),
            clipEntry("reality_rupture", Gesture.BOOK_RIFT, 28, false, false),
            clipEntry("void_devour", Gesture.BOOK_DEVOUR, 30, true, false),
            clipEntry("ikaris_optic", Gesture.OPTIC_BRACE, 100, false, false),
            clipEntry("ikaris_lance", Gesture.COSMIC_SPEAR, 22, true, false),
            clipEntry("ikaris_burst", Gesture.SOLAR_EXPAND, 26, false, false),
            clipEntry("ikaris_stasis", Gesture.COSMIC_BIND, 22, true, false),
            clipEntry("ikaris_sense", Gesture.COSMIC_LISTEN, 24, false, false),
            clipEntry("ikaris_overdrive", Gesture.SOLAR_ASCEND, 32, false, false),
            clipEntry("ikaris_impact", Gesture.COSMIC_RUSH, 20, false, true),
            clipEntry("ikaris_reconstruction", Gesture.COSMIC_MEND, 28, false, false),
            clipEntry("warlock_beam", Gesture.SOUL_CAST, 120, true, false),
            clipEntry("warlock_soul", Gesture.SOUL_CAST, 24, true, false),
            clipEntry("warlock_shield", Gesture.SOUL_WARD, 26, false, false),
            clipEntry("warlock_cocoon", Gesture.SOUL_COCOON, 120, false, false),
            clipEntry("warlock_gravity", Gesture.GRAVITY_PULL, 28, false, false),
            clipEntry("warlock_teleport", Gesture.SOUL_STEP, 20, false, false),
            clipEntry("warlock_forehead", Gesture.FOREHEAD_FOCUS, 120, false, false),
            clipEntry("loki_duplicates", Gesture.TRICK_MIRRORS, 30, false, false),
            clipEntry("loki_swap", Gesture.TRICK_SWAP, 20, false, false),
            clipEntry("loki_scepter", Gesture.SCEPTER_THRUST, 24, true, false),
            clipEntry("loki_grip", Gesture.TRICK_GRIP, 300, true, false),
            clipEntry("loki_frost", Gesture.FROST_SPREAD, 26, false, false),
            clipEntry("loki_step", Gesture.TRICK_STEP, 20, false, false),
            clipEntry("loki_invisibility", Gesture.TRICK_VEIL, 22, false, false),
            clipEntry("iron_fist", Gesture.CHI_PUNCH, 18, true, false),
            clipEntry("chi_blast", Gesture.CHI_PALM, 20, true, false),
            clipEntry("dragon_kick", Gesture.DRAGON_KICK, 22, false, true),
            clipEntry("chi_healing", Gesture.CHI_HEAL, 32, false, false),
            clipEntry("chi_shockwave", Gesture.CHI_WAVE, 24, true, false),
            clipEntry("chi_charge", Gesture.CHI_CHARGE, 24000, false, false),
            clipEntry("jean_psychic_beam", Gesture.PSYCHIC_FOCUS, 120, false, false),
            clipEntry("jean_psychic_shock", Gesture.PSYCHIC_PUSH, 24, true, false),
            clipEntry("rogue_grab", Gesture.ROGUE_GRAB, 300, true, false),
            clipEntry("rogue_release", Gesture.ROGUE_RELEASE, 18, false, false),
            clipEntry("temporal_mark", Gesture.TIME_MARK, 60, false, false),
            clipEntry("temporal_rewind", Gesture.TIME_REWIND, 26, false, false),
            clipEntry("time_field", Gesture.TIME_MARK, 300, false, false),
            clipEntry("projectile_field", Gesture.TIME_MARK, 300, false, false),
            clipEntry("venom_punch", Gesture.VENOM_PUNCH, 18, true, false),
            clipEntry("venom_dash", Gesture.VENOM_DASH, 20, false, true),
            clipEntry("thunder_burst", Gesture.VENOM_DASH, 24, false, true),
            clipEntry("venom_smash", Gesture.VENOM_SMASH, 24, false, true),
            clipEntry("venom_jump", Gesture.VENOM_JUMP, 22, false, true),
            clipEntry("chain_lightning", Gesture.VENOM_ARC, 26, true, false),
            clipEntry("reverse_flux", Gesture.VENOM_PULL, 28, false, false),
            clipEntry("galvanize", Gesture.VENOM_LIFT, 24, true, false),
            clipEntry("mega_venom", Gesture.VENOM_MEGA, 32, false, false),
            clipEntry("panther_claws", Gesture.PANTHER_SLASH, 20, true, false),
            clipEntry("panther_pounce", Gesture.PANTHER_POUNCE, 22, false, true),
            clipEntry("panther_kinetic", Gesture.PANTHER_BURST, 28, false, false),
            clipEntry("panther_hunt", Gesture.PANTHER_LISTEN, 24, false, false),
            clipEntry("luck_lightning", Gesture.LUCK_POINT, 22, true, false),
            clipEntry("luck_anvil", Gesture.LUCK_DROP, 22, false, false),
            clipEntry("luck_barrel", Gesture.LUCK_TIP, 24, false, false),
            clipEntry("suit_weave", Gesture.SUIT_WEAVE, 26, false, false),
            clipEntry("air_step", Gesture.AIR_STEP, 12, false, true),
            clipEntry("gambit_ricochet", Gesture.GAMBIT_FLICK, 18, true, false),
            clipEntry("spider_sense_toggle", Gesture.SENSE_TOGGLE, 18, false, false));

    /**
     * Static-only holder; no instances are created.
     */
    private SkillAnimationCatalogue() {}

    /**
     * Lets each table row read as an id followed by the Clip fields, in record order.
     */
    private static Map.Entry<String, Clip> clipEntry(
            String id, Gesture gesture, int ticks, boolean aimed, boolean legs) {
        return Map.entry(id, new Clip(gesture, ticks, aimed, legs));
    }

    /**
     * Returns the table's key view, which cannot be modified; as with any Map.ofEntries map, its
     * iteration order is not specified.
     */
    public static Set<String> actions() { return CLIPS.keySet(); }
    /**
     * Returns null for an unknown id. A null id throws NullPointerException, because maps from
     * Map.ofEntries reject null lookups.
     */
    public static Clip clip(String action) { return CLIPS.get(action); }
    /**
     * Also throws NullPointerException for a null id rather than returning false.
     */
    public static boolean contains(String action) { return CLIPS.containsKey(action); }

    /**
     * Returns the table length, or 20 ticks for an unknown id; for example, "air_step" gives 12
     * and an id not in the table gives 20.
     */
    public static int duration(String action) {
        Clip c = CLIPS.get(action);
        return c == null ? 20 : c.ticks;
    }

    /** Fills {@code out} with arm, leg and body angles for the action; {@code out[STRENGTH]} receives the blend weight. */
    public static void sample(String action, float age, float remaining, boolean held, float[] out) {
        // Zeroing first means an unknown action returns an all-zero pose with weight 0. It also
        // clears the leg slots, which most gestures never write, so values from an earlier call
        // cannot leak into this one. The array needs at least VALUES slots.
        Arrays.fill(out, 0f);
        Clip clip = CLIPS.get(action);
        if (clip == null) return;

        // Fade-in is a smoothstep over the first 4 units of age. At age 1, clamp gives 0.25 and
        // smooth gives 0.15625; at age 2 both give 0.5; from age 4 on it is 1.
        float in = smooth(clamp(age / 4f));
        // Fade-out is the same curve over the last 6 units of remaining; remaining 3 gives 0.5,
        // and remaining 0 or less gives 0.
        float fadeOut = smooth(clamp(remaining / 6f));
        // Taking the minimum lets whichever edge is nearer limit the weight, so a clip that is
        // both starting and ending uses the smaller factor.
        float envelope = Math.min(in, fadeOut);
        // A clip that is not held swells from a factor of 0.82 to 1.0 at its midpoint, measured
        // against its ticks but never fewer than 8. With 24 ticks, age 12 gives sin(pi × 0.5) = 1,
        // so the factor is 1.0; at age 0, or once age passes 24, the sine is about 0 and the
        // factor is 0.82.
        if (!held) envelope *= 0.82f + 0.18f * (float) Math.sin(Math.PI * clamp(age / Math.max(8, clip.ticks)));
        // A single arc over the first 12 units of age: 0 at age 0, 1 at age 6, and back to about 0
        // from age 12 on, since age is capped at 12. Gestures scale it into a brief body y twist,
        // such as -16 × pulse for CHI_PUNCH.
        float pulse = (float) Math.sin(Math.PI * Math.min(age, 12f) / 12f);
        // A slow oscillation between -1.4 and 1.4, repeating about every 44.9 units of age (2π /
        // 0.14). It is 0 when the action is not held.
        float hold = held ? (float) Math.sin(age * .14f) * 1.4f : 0f;

        // Each case writes the arm and body triples through pose. Leg values stay 0 unless the
        // case sets them afterwards, because pose never writes leg slots.
        switch (clip.gesture) {
            case MYSTIC_SEAL -> pose(out, -90, 0, 0, -34, 24, -12, 0, 0, 0);
            case MYSTIC_PULL -> pose(out, -90, 0, 0, -28, 18, -9, 0, -3, 0);
            case MYSTIC_DRAW -> pose(out, -90, 0, 0, -66, -28, -16, 0, 6 * pulse, 0);
            case MYSTIC_DUPLICATION -> pose(out, -56, -18, 58, -56, 18, -58, 0, 0, 0);
            case MYSTIC_FOLD -> pose(out, -80, -38, 18, -80, 38, -18, -4, 0, 0);
            case MYSTIC_REVEAL -> pose(out, -110, -35, 13, -35, 20, -14, 0, 5, 0);
            case ASTRAL_EXIT -> pose(out, -44, -5, 45, -44, 5, -45, -7, 0, 0);
            case BOOK_HEX -> pose(out, -90, 0, -9, -73, 48, -24, 0, -9 * pulse, 0);
            case BOOK_PULL -> pose(out, -90, 0, -4, -72, 42, -18, 0, -5, 0);
            case BOOK_SUMMON -> pose(out, -121, -30, 24, -92, 44, -20, -6, 0, 0);
            case BOOK_DREAM -> pose(out, -128, -40, 8, -79, 44, -20, -4, 0, 0);
            case BOOK_LANCE -> pose(out, -90, 0, 0, -80, 44, -20, 0, -13 * pulse, 0);
            case BOOK_RIFT -> pose(out, -86, -48, 35, -77, 44, -28, -3, 0, 0);
            case BOOK_DEVOUR -> pose(out, -90, 0, -15, -81, 43, -21, 5, -8, 0);
            case OPTIC_BRACE -> pose(out, -12, 0, 10, -12, 0, -10, -3, 0, 0);
            case COSMIC_SPEAR -> pose(out, -90, 0, 0, -44, 12, -19, -3, -9 * pulse, 0);
            case SOLAR_EXPAND -> pose(out, -60, -16, 65, -60, 16, -65, -7, 0, 0);
            case COSMIC_BIND -> pose(out, -90, 0, 12, -58, -17, -23, -2, 3, 0);
            case COSMIC_LISTEN -> pose(out, -127, -31, 6, -16, 10, -8, 0, 0, 0);
            case SOLAR_ASCEND -> pose(out, -28, -10, 42, -28, 10, -42, -8, 0, 0);
            // Leg poses set the main leg x negative and the off leg x positive, spreading the legs
            // in opposite directions.
            case COSMIC_RUSH -> { pose(out, -152, -4, 8, -18, 10, -9, 14, 0, 0); out[MAIN_LEG] = -25; out[OFF_LEG] = 22; }
            case COSMIC_MEND -> pose(out, -64, -45, 10, -64, 45, -10, 2, 0, 0);
            case SOUL_CAST -> pose(out, -90, 0, 0, -39, 28, -24, -2, -5 * pulse, 0);
            case SOUL_WARD -> pose(out, -69, -35, 50, -69, 35, -50, -4, 0, 0);
            case SOUL_COCOON -> pose(out, -70, -46, 8, -70, 46, -8, 7, 0, 0);
            case GRAVITY_PULL -> pose(out, -89, -32, 18, -89, 32, -18, 6, 0, 0);
            case SOUL_STEP -> pose(out, -66, -42, 28, -34, 18, -15, 0, -15 * pulse, 0);
            case FOREHEAD_FOCUS -> pose(out, -134, -32, 5, -28, 20, -14, -5, 0, 0);
            case TRICK_MIRRORS -> pose(out, -43, -58, 62, -43, 58, -62, 0, 10 * pulse, 0);
            case TRICK_SWAP -> pose(out, -58, -70, 30, -92, 42, -22, 0, -20 * pulse, 0);
            case SCEPTER_THRUST -> pose(out, -90, 0, 0, -37, -25, -17, 0, -9 * pulse, 0);
            case TRICK_GRIP -> pose(out, -90, 0, 7, -37, 25, -16, 0, -6, 0);
            case FROST_SPREAD -> pose(out, -78, -40, 36, -39, 24, -17, 8, 0, 0);
            case TRICK_STEP -> pose(out, -29, -31, 38, -65, 42, -25, 0, 17 * pulse, 0);
            case TRICK_VEIL -> pose(out, -92, -55, 25, -41, 34, -18, -2, -12 * pulse, 0);
            case CHI_PUNCH -> pose(out, -90, 0, 0, -64, 48, -12, 6, -16 * pulse, 0);
            case CHI_PALM -> pose(out, -90, 0, 0, -58, 47, -14, 3, -10 * pulse, 0);
            // The only case that also writes a leg's second slot, MAIN_LEG + 1.
            case DRAGON_KICK -> { pose(out, -51, -15, 30, -78, 18, -28, -12, 4, 0); out[MAIN_LEG] = -82; out[MAIN_LEG + 1] = -12; out[OFF_LEG] = 19; }
            case CHI_HEAL -> pose(out, -57, -55, 12, -57, 55, -12, 4, 0, 0);
            case CHI_WAVE -> pose(out, -90, 0, 0, -86, 0, -5, 6, 0, 0);
            // Here hold also moves the body x, so a held charge sways both the body and, through
            // the check below, the arms.
            case CHI_CHARGE -> pose(out, -61, -43, 8, -61, 43, -8, 2 + hold, 0, 0);
            case PSYCHIC_FOCUS -> pose(out, -132, -31, 6, -27, 18, -12, -2, 0, 0);
            case PSYCHIC_PUSH -> pose(out, -90, 0, 0, -130, 32, -6, 3, 0, 0);
            case ROGUE_GRAB -> pose(out, -90, 0, 0, -81, -14, -12, 7, 0, 0);
            case ROGUE_RELEASE -> pose(out, -59, -46, 26, -59, 46, -26, -2, 0, 0);
            case TIME_MARK -> pose(out, -72, -45, 17, -93, 36, -18, 0, 6 * pulse, 0);
            case TIME_REWIND -> pose(out, -118, -45, 20, -65, 32, -13, -5, -12 * pulse, 0);
            case VENOM_PUNCH -> pose(out, -90, 0, 0, -76, 53, -14, 8, -16 * pulse, 0);
            case VENOM_DASH -> { pose(out, -147, -15, 14, -41, 19, -22, 16, 0, 0); out[MAIN_LEG] = -24; out[OFF_LEG] = 21; }
            case VENOM_SMASH -> { pose(out, -143, -12, 17, -143, 12, -17, 16, 0, 0); out[MAIN_LEG] = -30; out[OFF_LEG] = 24; }
            case VENOM_JUMP -> { pose(out, -40, -15, 35, -40, 15, -35, -9, 0, 0); out[MAIN_LEG] = -35; out[OFF_LEG] = 29; }
            case VENOM_ARC -> pose(out, -90, 0, 7, -45, 42, -13, 2, -5, 0);
            case VENOM_PULL -> pose(out, -76, -39, 25, -76, 39, -25, 8, 0, 0);
            case VENOM_LIFT -> pose(out, -90, 0, -14, -63, 39, -12, -7, 0, 0);
            case VENOM_MEGA -> pose(out, -36, -28, 65, -36, 28, -65, -10, 0, 0);
            case PANTHER_SLASH -> pose(out, -90, 0, 28, -73, 30, -19, 10, -23 * pulse, 0);
            case PANTHER_POUNCE -> { pose(out, -102, -4, 20, -102, 4, -20, 20, 0, 0); out[MAIN_LEG] = -38; out[OFF_LEG] = 29; }
            case PANTHER_BURST -> pose(out, -78, -50, 8, -78, 50, -8, -5, 0, 0);
            case PANTHER_LISTEN -> pose(out, -126, -24, 8, -18, 10, -12, 7, 0, 0);
            case LUCK_POINT -> pose(out, -90, 0, -8, -14, 10, -7, -2, 0, 0);
            case LUCK_DROP -> pose(out, -113, -30, 28, -19, 20, -11, -2, 0, 0);
            case LUCK_TIP -> pose(out, -50, -48, 24, -10, 9, -8, 0, -7 * pulse, 0);
            case SUIT_WEAVE -> pose(out, -75, -40, 12, -75, 40, -12, -3, 0, 0);
            case AIR_STEP -> { pose(out, -38, -16, 26, -46, 12, -26, -4, 0, 0); out[MAIN_LEG] = -42; out[OFF_LEG] = 24; }
            case GAMBIT_FLICK -> pose(out, -90, 0, 0, -38, 28, -13, 2, -11 * pulse, 0);
            case SENSE_TOGGLE -> pose(out, -127, -27, 8, -16, 10, -9, 0, 0, 0);
        }
        // Held clips that are not aimed sway the arms in opposite directions. With hold 1.4,
        // MYSTIC_FOLD's main arm x moves from -80 to -81.4 and its off arm x from -80 to -78.6.
        // Aimed clips keep the main arm fixed so it stays pointed.
        if (held && !clip.aimed) {
            out[OFF_ARM] += hold;
            out[MAIN_ARM] -= hold;
        }
        // Written after the switch so every known action gets a weight. It stays within 0 to 1,
        // because both fades lie in that range and the swell factor is at most 1.
        out[STRENGTH] = envelope;
    }

    /**
     * Writes nine slots: the main arm, off arm and body triples, in that parameter order. Leg
     * slots and STRENGTH are left as they were.
     */
    private static void pose(float[] out, float mx, float my, float mz, float ox, float oy, float oz, float bx, float by, float bz) {
        out[MAIN_ARM] = mx; out[MAIN_ARM + 1] = my; out[MAIN_ARM + 2] = mz;
        out[OFF_ARM] = ox; out[OFF_ARM + 1] = oy; out[OFF_ARM + 2] = oz;
        out[BODY] = bx; out[BODY + 1] = by; out[BODY + 2] = bz;
    }

    /**
     * Limits a value to the range 0 to 1, so both fades stop changing once past their window.
     */
    private static float clamp(float value) { return Math.max(0f, Math.min(1f, value)); }
    /**
     * Smoothstep, 3x² − 2x³: maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends so
     * fades start and stop gently.
     */
    private static float smooth(float value) { return value * value * (3f - 2f * value); }
}
