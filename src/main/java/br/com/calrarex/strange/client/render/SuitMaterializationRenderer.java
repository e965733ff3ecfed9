package br.com.calrarex.strange.client.render;

import br.com.calrarex.strange.item.StrangeArmorItem;
import br.com.calrarex.strange.service.MagicStyle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderPlayerEvent;

import org.joml.Matrix4f;

/**
 * The suit weave: while the Strange suit is summoned or put away (24 ticks), the armour is
 * revealed from the feet up (or hidden from the top down) one model pixel per tick, a glowing ring
 * runs along the reveal line and the whole body is redrawn once, slightly enlarged, as a glowing
 * outline. Client-side only; the server starts it with SuitAnimationMessage.
 */
public final class SuitMaterializationRenderer {
    /** Ticks of one animation; also the reveal in model pixels once it has run (24 = all). */
    private static final int DURATION = 24;
    /**
     * After a put-away animation the server removes the armour; until it is gone (at most this
     * many more ticks) the suit stays hidden rather than popping back for a tick.
     */
    private static final int HOLD_LIMIT = 40;
    private static final float[] WEAVE = {1.0F, 0.58F, 0.12F};
    private static final float[] CORE = {1.0F, 0.93F, 0.72F};
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /** Running animations by entity id. */
    private static final Map<Integer, Animation> ACTIVE = new HashMap<>();
    private static ClientLevel level;
    /** Client ticks counted by {@link #tick()}; animation ages are measured on it. */
    private static long clock;
    private static boolean outlinePass;

    private record Animation(long start, boolean equipping) {
    }

    private SuitMaterializationRenderer() {
    }

    /** Starts (or restarts) the animation of one entity: equipping reveals, otherwise it hides. */
    public static void start(int entityId, boolean equipping) {
        // The level is checked before storing, so the next tick does not wipe a new animation for
        // a level change that had already happened.
        currentLevel();
        ACTIVE.put(entityId, new Animation(clock, equipping));
    }

    /** Client tick end: advances the clock and drops finished animations. */
    public static void tick() {
        currentLevel();
        clock++;
        ACTIVE.entrySet().removeIf(entry -> finished(entry.getKey(), entry.getValue()));
    }

    /**
     * How many model pixels of the suit show (0 none, 24 all): 0 to 12 reveal the legs and boots,
     * 12 to 24 the body and arms. With no animation running the whole suit shows.
     */
    public static float revealPixels(int entityId, float partialTick) {
        Animation animation = ACTIVE.get(entityId);
        if (animation == null) return DURATION;
        // Age in ticks plus the partial tick. For example, an animation started at clock 100, seen
        // at clock 106 with partial 0.5, shows 6.5 pixels when equipping and 17.5 when hiding.
        float progress = Mth.m_14036_(clock - animation.start() + partialTick, 0.0F, DURATION);
        // A held put-away animation gives 24 - 24 = 0, so the suit stays hidden.
        return animation.equipping() ? progress : DURATION - progress;
    }

    /** True while the player is being redrawn for the weave outline. */
    public static boolean isOutlinePass() {
        return outlinePass;
    }

    /** After a player is drawn: the weave ring and outline, while its animation runs. */
    public static void render(RenderPlayerEvent.Post event) {
        // While the outline redraw below runs, outlinePass is set, so any nested call returns at
        // once.
        if (outlinePass || !(event.getEntity() instanceof AbstractClientPlayer player)) return;
        Animation animation = ACTIVE.get(player.m_19879_());
        if (animation == null) return;
        float partialTick = event.getPartialTick();
        float age = clock - animation.start() + partialTick;
        // A finished put-away animation only holds the suit hidden; nothing is drawn for it.
        if (age >= DURATION) return;
        // Fades in and out over the animation, brightest half way.
        float envelope = (float) Math.sin(Mth.m_14036_(age / DURATION, 0.0F, 1.0F) * Math.PI);
        if (envelope <= 0.002F) return;
        MultiBufferSource buffers = DarkMagicBuffers.wrap(event.getMultiBufferSource(), MagicStyle.isDark(player));
        PoseStack pose = event.getPoseStack();
        float middle = player.m_20206_() * 0.5F;
        pose.m_85836_();
        // Enlarged about the body's middle so the outline stands off evenly all round.
        pose.m_252880_(0.0F, middle, 0.0F);
        pose.m_85841_(1.06F, 1.06F, 1.06F);
        pose.m_252880_(0.0F, -middle, 0.0F);
        // The finally block clears the flag and pops the pose even if the redraw throws. Otherwise
        // every later call would return early.
        outlinePass = true;
        try {
            event.getRenderer().m_7392_(player, player.m_146908_(), partialTick, pose,
                    glow(buffers, WEAVE, 0.3F * envelope), 15728880);
        } finally {
            outlinePass = false;
            pose.m_85849_();
        }
        // The reveal line: 24 model pixels span the 1.5 blocks from the feet to the shoulders.
        Vec3 line = new Vec3(0.0, revealPixels(player.m_19879_(), partialTick) / 16.0, 0.0);
        // The matrix is read after the pop, so the ring and motes are not enlarged.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110502_());
        // The ring stands 0.16 outside the body. For example, width 0.6 gives radius 0.46.
        float radius = player.m_20205_() * 0.5F + 0.16F;
        EnergyVfx.ring(out, matrix, line, UP, radius, 0.02F, WEAVE, 0.9F * envelope);
        EnergyVfx.ring(out, matrix, line, UP, radius - 0.05F, 0.007F, CORE, envelope);
        EnergyVfx.motes(out, matrix, line, radius, age * 6.0F, 8, WEAVE, envelope);
    }

    /**
     * A buffer source whose every layer draws into the lightning buffer as a flat glow colour:
     * only positions pass through, with the colour replaced and the alpha scaled. Used to redraw
     * a whole model (with its layers) as a glowing silhouette.
     */
    static MultiBufferSource glow(MultiBufferSource buffers, float[] color, float alpha) {
        // Every layer gets a new SpellFade that writes into the same lightning buffer.
        return type -> new SpellFade(buffers.m_6299_(RenderType.m_110502_()), color, alpha, true);
    }

    private static boolean finished(int entityId, Animation animation) {
        long age = clock - animation.start();
        if (age < DURATION) return false;
        // Equipping ends at 24 ticks. Putting away can wait up to 64 ticks for the armour to
        // leave.
        if (animation.equipping() || age >= DURATION + HOLD_LIMIT) return true;
        Entity entity = level == null ? null : level.m_6815_(entityId);
        // The animation also ends once the entity is gone or none of its chest, legs and feet
        // slots holds a StrangeArmorItem.
        return !(entity instanceof LivingEntity living) || !wearsSuit(living);
    }

    private static boolean wearsSuit(LivingEntity entity) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (entity.m_6844_(slot).m_41720_() instanceof StrangeArmorItem) return true;
        }
        return false;
    }

    /** Entity ids mean nothing in another level, so a level change forgets every animation. */
    private static void currentLevel() {
        // With no client instance, this counts as having no level.
        ClientLevel current = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91073_;
        if (current != level) {
            ACTIVE.clear();
            level = current;
        }
    }
}
