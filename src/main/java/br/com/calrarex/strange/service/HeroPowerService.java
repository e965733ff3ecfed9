/*
 * Runs named hero abilities for a server player and keeps their timed after-effects going. cast
 * runs one-shot skills, and beginChannel, tickChannel and endChannel run beam channels, with one
 * channel per player held in the static CHANNELS map. Most skills spawn a HeroEffectEntity through
 * effect() with an expiry tick. Several skills write "...Until" ticks, counters and positions into
 * persistent entity data, which the public tick methods (tickRoot, tickDash, tickPsychicShock,
 * tickIllusions) read back and clear. A stored whip-lock tick later than the current level time
 * blocks cast, beginChannel, tickChannel and dash steps.
 */
package br.com.calrarex.strange.service;

import br.com.calrarex.strange.animation.SkillAnimationCatalogue;
import br.com.calrarex.strange.entity.AstralBodyEntity;
import br.com.calrarex.strange.entity.HeroEffectEntity;
import br.com.calrarex.strange.entity.HeroProjectileEntity;
import br.com.calrarex.strange.entity.MysticConstructEntity;
import br.com.calrarex.strange.entity.MysticPortalEntity;
import br.com.calrarex.strange.registry.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class HeroPowerService {
   /**
    * Holds one active channel per player UUID. tickChannel returning false does not remove the
    * entry, so the caller must still call endChannel; entries also go through clearFor and
    * clearRuntime. While an entry exists, beginChannel refuses any new channel for that player.
    */
   private static final Map<UUID, Channel> CHANNELS = new HashMap<>();
   /**
    * Dust colours as RGB components plus a size. IKARIS is used by the Ikaris burst and the cosmic
    * kick's follow-up burst, and LOKI by the decoy spawn puff.
    */
   private static final DustParticleOptions IKARIS = new DustParticleOptions(new Vector3f(1f, .55f, .04f), 1.1F), WARLOCK = new DustParticleOptions(new Vector3f(1f, .67f, .08f), 1.05F), LOKI = new DustParticleOptions(new Vector3f(.08f, .9f, .28f), 1F);

   private HeroPowerService() { }

   /**
    * Returns false when the player is whip-locked, when the action string is unknown, or when the
    * chosen handler fails. A cast animation starts only on success.
    */
   public static boolean cast(ServerPlayer player, String action) {
      if (player.getPersistentData().m_128454_("calrarexWhipLockedUntil") > player.m_9236_().m_46467_()) return false;
      // The int passed to projectile() selects the projectile kind (0 to 4), followed by damage
      // and then speed. For example, chi_blast is kind 3 with 18 damage at speed 26.
      boolean ok = switch (action) {
         case "ikaris_burst" -> burst(player, 7D, 18F, HeroEffectEntity.IKARIS_BURST, IKARIS);
         case "ikaris_lance" -> projectile(player, 0, 22F, 30F);
         case "ikaris_stasis" -> rootTarget(player, 32D, 80, HeroEffectEntity.IKARIS_STASIS);
         case "ikaris_sense" -> sense(player);
         case "ikaris_overdrive" -> overdrive(player);
         case "ikaris_impact" -> celestialImpact(player);
         case "ikaris_reconstruction" -> reconstruction(player);
         case "warlock_soul" -> projectile(player, 1, 26F, 27F);
         case "warlock_shield" -> shield(player);
         case "warlock_cocoon" -> cocoon(player);
         case "warlock_gravity" -> gravityPulse(player);
         case "warlock_teleport" -> teleport(player, 26D, HeroEffectEntity.WARLOCK_TELEPORT);
         case "loki_duplicates" -> duplicates(player);
         case "loki_swap" -> swap(player);
         case "loki_scepter" -> projectile(player, 2, 16F, 24F);
         case "loki_grip" -> grip(player);
         case "loki_invisibility" -> invisibility(player);
         case "loki_frost" -> frost(player);
         case "loki_step" -> teleport(player, 18D, HeroEffectEntity.LOKI_STEP);
         case "iron_fist" -> ironFist(player);
         case "chi_blast" -> projectile(player, 3, 18F, 26F);
         case "dragon_kick" -> dragonKick(player);
         case "chi_healing" -> chiHealing(player);
         case "chi_shockwave" -> chiPalmWave(player);
         case "jean_psychic_shock" -> projectile(player, 4, 0F, 30F);
         default -> false;
      };
      if (ok) {
         // Grip and cocoon play held animations. Grip's length is 300 ticks, matching
         // RemoteGrabService.start and the grip effect expiry. Cocoon's is 120 ticks, matching its
         // effect durations. Every other action uses the catalogue length and is not held.
         boolean held = "loki_grip".equals(action) || "warlock_cocoon".equals(action);
         CastAnimationService.start(player, action, held ? ("loki_grip".equals(action) ? 300 : 120) : SkillAnimationCatalogue.duration(action), held);
      }
      return ok;
   }

   public static boolean beginChannel(ServerPlayer player, String action) {
      if (player.getPersistentData().m_128454_("calrarexWhipLockedUntil") > player.m_9236_().m_46467_() || CHANNELS.containsKey(player.m_20148_())) return false;
      // Any action other than the four named ones falls through to WARLOCK_BEAM. An unrecognised
      // string still opens a channel, with the default 120-tick duration.
      int effectKind = "ikaris_optic".equals(action) ? HeroEffectEntity.IKARIS_BEAM : "jean_psychic_beam".equals(action) ? HeroEffectEntity.JEAN_PSYCHIC_BEAM : "chi_charge".equals(action) ? HeroEffectEntity.IRON_FIST_CHARGE : "warlock_forehead".equals(action) ? HeroEffectEntity.WARLOCK_FOREHEAD : HeroEffectEntity.WARLOCK_BEAM;
      // The beam effect starts 2 blocks ahead of the eyes and expires at now plus the channel
      // duration. If it cannot be created, no channel is recorded.
      HeroEffectEntity effect = effect(player, null, player.m_146892_().m_82549_(player.m_20154_().m_82490_(2D)), effectKind, player.m_9236_().m_46467_() + channelDuration(action));
      if (effect == null) return false;
      // The start tick stored here is what tickChannel uses to measure the channel's age.
      CHANNELS.put(player.m_20148_(), new Channel(action, effect.m_20148_(), player.m_9236_().m_46467_()));
      CastAnimationService.start(player, action, channelDuration(action), true);
      player.m_9236_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11736_, net.minecraft.sounds.SoundSource.PLAYERS, .65F, effectKind == HeroEffectEntity.IKARIS_BEAM ? 1.55F : .82F);
      return true;
   }

   /**
    * Returns true while the channel should continue. False tells the caller to finish it with
    * endChannel, because this method never removes the entry.
    */
   public static boolean tickChannel(ServerPlayer player, String action) {
      if (player.getPersistentData().m_128454_("calrarexWhipLockedUntil") > player.m_9236_().m_46467_()) return false;
      Channel channel = CHANNELS.get(player.m_20148_());
      if (channel == null || !channel.action.equals(action)) return false;
      long age = player.m_9236_().m_46467_() - channel.started;
      // chi_charge skips the age, effect and damage logic and only needs the player to stay alive.
      // Its 24000-tick duration therefore only sets the effect expiry and the animation length.
      if ("chi_charge".equals(action)) return player.m_6084_();
      long limit = channelDuration(action);
      // For example, an ikaris_optic channel started at tick 1000 stops at tick 1100, when age
      // reaches 100.
      if (age >= limit || !player.m_6084_()) return false;
      Ray ray = ray(player, 64D);
      HeroEffectEntity effect = findEffect(player.m_284548_(), channel.effect);
      // The effect's own tick count is also capped by the limit, and a missing or removed effect
      // ends the channel.
      if (effect == null || effect.m_213877_() || effect.f_19797_ >= limit) return false;
      // The beam's visual end is re-aimed every call, so it follows where the player is looking,
      // including through a portal entry point.
      effect.setEnd(ray.visualEnd);
      // Damage lands only on ages divisible by 4. Called once per tick, ikaris_optic hits at ages
      // 0, 4 … 96, which is 25 hits of 1.5 for 37.5 before SkillDamageService adjustments.
      if ((age & 3L) == 0L && ray.hit instanceof EntityHitResult hit) {
         Entity target = hit.m_82443_();
         target.f_19802_ = 0;
         float damage = "ikaris_optic".equals(action) ? 1.5F : "jean_psychic_beam".equals(action) ? 1.25F : "warlock_forehead".equals(action) ? 3.25F : 2F;
         SkillDamageService.hurt(target, player.m_269291_().m_269104_(player, player), damage);
      }
      return true;
   }

   /**
    * Ends the channel only if its action matches. It stops the animation and discards the beam
    * effect when it can still be found in the level.
    */
   public static boolean endChannel(ServerPlayer player, String action) {
      Channel channel = CHANNELS.get(player.m_20148_());
      if (channel == null || !channel.action.equals(action)) return false;
      CHANNELS.remove(player.m_20148_());
      CastAnimationService.stop(player, action);
      HeroEffectEntity effect = findEffect(player.m_284548_(), channel.effect);
      if (effect != null) effect.m_146870_();
      return true;
   }

   public static int channelDuration(String action) {
      return switch (action) {
         case "ikaris_optic" -> 100; case "chi_charge" -> 24000; default -> 120;
      };
   }

   /**
    * Builds a muzzle point beside the player, keeps it out of walls, and launches toward the
    * crosshair target.
    */
   private static boolean projectile(ServerPlayer player, int kind, float damage, float speed) {
      HeroProjectileEntity projectile = ModEntities.HERO_PROJECTILE.get().m_20615_(player.m_284548_());
      if (projectile == null) return false;
      Vec3 look = player.m_20154_();
      // The right vector is look crossed with world up. When looking almost straight up or down
      // this product nearly vanishes, so +X is used instead of normalising a near-zero vector.
      Vec3 right = look.m_82537_(new Vec3(0D, 1D, 0D));
      right = right.m_82556_() < .001D ? new Vec3(1D, 0D, 0D) : right.m_82541_();
      double side = player.m_5737_() == HumanoidArm.RIGHT ? 1D : -1D;
      // Kind 3 fires from the palm. The others start 0.65 ahead of the eyes, 0.30 toward the main
      // arm's side and 0.23 lower.
      Vec3 origin = kind == 3 ? HeroHandPosition.palm(player, 1F, false, false) : player.m_146892_().m_82549_(look.m_82490_(.65D)).m_82549_(right.m_82490_(.30D * side)).m_82520_(0D, -.23D, 0D);
      BlockHitResult muzzle = player.m_9236_().m_45547_(new ClipContext(player.m_146892_(), origin, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
      // If a block lies between the eyes and the muzzle, the origin moves to the hit point pulled
      // 0.1 back along the look. Without this the projectile would spawn inside the block.
      if (muzzle.m_6662_() != HitResult.Type.MISS) origin = muzzle.m_82450_().m_82546_(look.m_82490_(.1D));
      // The direction runs from the offset origin to the ray's visual end rather than along the
      // look vector, so the shot converges on what the crosshair hits.
      Vec3 aim = ray(player, 64D).visualEnd;
      projectile.launch(player, origin, aim.m_82546_(origin).m_82541_(), kind, damage, speed);
      player.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
      if (kind == 3) effect(player, null, aim, HeroEffectEntity.IRON_FIST_FOCUS, player.m_9236_().m_46467_() + 12L);
      player.m_284548_().m_7967_(projectile);
      player.m_9236_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11932_, net.minecraft.sounds.SoundSource.PLAYERS, .55F, kind == 2 ? .75F : 1.3F);
      return true;
   }

   private static boolean burst(ServerPlayer player, double radius, float damage, int effectKind, DustParticleOptions dust) {
      // The box query is cubic. The squared-distance test with radius² trims it to a sphere, so a
      // target at (5,0,5) with radius 7 (distance about 7.07) is excluded.
      List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), e -> validTarget(player, e) && player.m_20280_(e) <= radius * radius && player.m_142582_(e));
      for (LivingEntity target : targets) {
         target.f_19802_ = 0;
         SkillDamageService.hurt(target, player.m_269291_().m_269075_(player), damage);
         // Knockback is horizontal at 1.15 times the normalised offset plus 0.35 upward. A target
         // at the player's exact position gets no horizontal push.
         Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
         target.m_5997_(away.f_82479_ * 1.15D, .35D, away.f_82481_ * 1.15D);
      }
      // Burst always succeeds, even with no targets, unlike gravityPulse.
      effect(player, null, player.m_20182_(), effectKind, player.m_9236_().m_46467_() + 18L);
      player.m_284548_().m_8767_(dust, player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 42, 1.2D, .8D, 1.2D, .08D);
      return true;
   }

   private static boolean rootTarget(ServerPlayer player, double range, int ticks, int effectKind) {
      // Stores the expiry tick and the target's current coordinates. tickRoot then holds the
      // target there every tick until expiry.
      LivingEntity target = aimed(player, range); if (target == null) return false;
      long until = player.m_9236_().m_46467_() + ticks;
      target.getPersistentData().m_128356_("calrarexHeroRootUntil", until);
      target.getPersistentData().m_128347_("calrarexHeroRootX", target.m_20185_());
      target.getPersistentData().m_128347_("calrarexHeroRootY", target.m_20186_());
      target.getPersistentData().m_128347_("calrarexHeroRootZ", target.m_20189_());
      effect(player, target, target.m_20191_().m_82399_(), effectKind, until); return true;
   }

   private static boolean sense(ServerPlayer player) {
      // Only the inflated box limits this query, with no distance or visibility filter, so
      // entities in the box corners up to about 55 blocks away are affected.
      List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(32D), e -> validTarget(player, e));
      targets.forEach(e -> e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 400, 0, false, false)));
      effect(player, null, player.m_20182_(), HeroEffectEntity.IKARIS_SENSE, player.m_9236_().m_46467_() + 30L); return true;
   }

   private static boolean overdrive(ServerPlayer player) {
      // The cosmic-mode tick and three of the effects last 600 ticks. The fourth effect lasts only
      // 240.
      player.getPersistentData().m_128356_("calrarexCosmicModeUntil", player.m_9236_().m_46467_() + 600L);
      player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1, false, true));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1, false, true));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1, false, true));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 1, false, true));
      effect(player, null, player.m_20182_(), HeroEffectEntity.IKARIS_OVERDRIVE, player.m_9236_().m_46467_() + 600L); return true;
   }

   /**
    * Only arms tickDash, with 10 dash ticks in cosmic mode. The movement and hit happen there.
    */
   private static boolean celestialImpact(ServerPlayer player) { player.getPersistentData().m_128405_("calrarexKickTicks", 10); player.getPersistentData().m_128379_("calrarexCosmicKick", true); effect(player, null, player.m_20182_(), HeroEffectEntity.IKARIS_IMPACT, player.m_9236_().m_46467_() + 20L); return true; }
   /**
    * Fails at full health, so nothing is spent and no animation plays.
    */
   private static boolean reconstruction(ServerPlayer player) { if (player.m_21223_() >= player.m_21233_()) return false; player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1, false, false)); player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false)); effect(player, null, player.m_20182_(), HeroEffectEntity.IKARIS_RECONSTRUCTION, player.m_9236_().m_46467_() + 200L); return true; }
   /**
    * The stored tick is what hasKarmicShield compares against the level time.
    */
   private static boolean shield(ServerPlayer player) { player.getPersistentData().m_128356_("calrarexKarmicShieldUntil", player.m_9236_().m_46467_() + 120L); effect(player, null, player.m_20182_(), HeroEffectEntity.WARLOCK_SHIELD, player.m_9236_().m_46467_() + 120L); return true; }
   private static boolean cocoon(ServerPlayer player) { player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 1, false, true)); player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 1, false, true)); player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 5, false, false)); effect(player, null, player.m_20182_(), HeroEffectEntity.WARLOCK_COCOON, player.m_9236_().m_46467_() + 120L); return true; }

   private static boolean gravityPulse(ServerPlayer player) {
      // 81 is the squared 9-block radius, so the query becomes a sphere. Unlike burst, finding no
      // targets makes the cast fail.
      List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(9D), e -> validTarget(player, e) && player.m_20280_(e) <= 81D && player.m_142582_(e));
      if (targets.isEmpty()) return false;
      for (LivingEntity target : targets) {
         target.f_19802_ = 0; SkillDamageService.hurt(target, player.m_269291_().m_269104_(player, player), 14F);
         // The pull is added to the current velocity, directed at the player's eyes with length
         // 1.15, so nearby targets are yanked inward rather than repelled.
         Vec3 pull = player.m_146892_().m_82546_(target.m_20182_()).m_82541_().m_82490_(1.15D); target.m_20256_(target.m_20184_().m_82549_(pull)); target.f_19864_ = true;
      }
      effect(player, null, player.m_20182_(), HeroEffectEntity.WARLOCK_GRAVITY, player.m_9236_().m_46467_() + 24L); return true;
   }

   private static boolean teleport(ServerPlayer player, double range, int effectKind) {
      Vec3 start = player.m_146892_(), end = start.m_82549_(player.m_20154_().m_82490_(range));
      var hit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
      // On a block hit, the point backs off 0.9 along the look so the search starts in front of
      // the surface rather than inside it.
      Vec3 raw = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_().m_82546_(player.m_20154_().m_82490_(.9D));
      BlockPos base = BlockPos.m_274446_(raw); Vec3 safe = null;
      // Tries offsets +2 down to -2 and keeps the first spot that passes. For a raw point at y=64,
      // heights 66, 65, 64, 63 and 62 are tried in that order.
      for (int y = 2; y >= -2 && safe == null; y--) {
         BlockPos p = base.m_7918_(0, y, 0); Vec3 candidate = Vec3.m_82539_(p); AABB box = player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_()));
         // The spot must be loaded, inside the world border, no lower than the minimum build
         // height, with head room under the maximum, and the moved player box must not collide.
         if (player.m_284548_().m_46805_(p) && player.m_9236_().m_6857_().m_61935_(box) && p.m_123342_() >= player.m_9236_().m_141937_() && p.m_123342_() + player.m_20206_() < player.m_9236_().m_151558_() && player.m_9236_().m_45756_(player, box)) safe = candidate;
      }
      // The effect marks the departure point, not the arrival.
      if (safe == null) return false; Vec3 from = player.m_20182_(); player.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_); effect(player, null, from, effectKind, player.m_9236_().m_46467_() + 16L); return true;
   }

   private static boolean duplicates(ServerPlayer player) {
      List<AstralBodyEntity> current = lokiClones(player);
      // Acts as a toggle. If live decoys exist, they start closing and the veil tag is removed;
      // nothing new is spawned.
      if (!current.isEmpty()) { current.forEach(AstralBodyEntity::startClosing); player.m_20137_("calrarex_loki_decoy_veil"); return true; }
      for (int i = 0; i < 8; i++) {
         // A clone whose decoySpot search fails is configured but never added to the level.
         AstralBodyEntity clone = ModEntities.ASTRAL_BODY.get().m_20615_(player.m_284548_()); if (clone == null) continue;
         clone.makeLokiDecoy(player, i); Vec3 spot = decoySpot(player, i);
         if (spot != null) { clone.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), player.m_146909_()); player.m_284548_().m_7967_(clone); }
      }
      // The list is queried again because the newly added clones must be found by the owner
      // filter. If none spawned, the cast fails and no veil is set.
      if (lokiClones(player).isEmpty()) return false;
      player.m_20049_("calrarex_loki_decoy_veil");
      player.getPersistentData().m_128356_("calrarexLokiDecoyVeilUntil", player.m_9236_().m_46467_() + 400L);
      List<AstralBodyEntity> illusions = lokiClones(player);
      // Mobs targeting the player are redirected to a clone chosen by their id modulo the clone
      // count. With 3 clones, a mob with id 10 targets clone 1.
      if (!illusions.isEmpty()) player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(16D), m -> m.m_5448_() == player).forEach(m -> m.m_6710_(illusions.get(Math.floorMod(m.m_19879_(), illusions.size()))));
      player.m_284548_().m_8767_(LOKI, player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 24, .7D, 1D, .7D, .06D);
      return true;
   }

   private static boolean swap(ServerPlayer player) {
      Vec3 eye = player.m_146892_(), end = eye.m_82549_(player.m_20154_().m_82490_(32D));
      // The search segment ends at the first block hit within 32 blocks, so entities behind walls
      // cannot be swapped with.
      var wall = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)); end = wall.m_82450_();
      Entity best = null; double nearest = eye.m_82557_(end);
      for (Entity e : player.m_9236_().m_6249_(player, player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1D), e -> e.m_6084_() && !e.m_5833_() && !(e instanceof HeroEffectEntity) && !(e instanceof MysticConstructEntity) && !(e instanceof MysticPortalEntity))) {
         // Picks the entity whose box, grown by 0.12, is crossed nearest to the eyes along the
         // segment.
         var hit = e.m_20191_().m_82400_(.12D).m_82371_(eye, end); if (hit.isPresent() && eye.m_82557_(hit.get()) < nearest) { nearest = eye.m_82557_(hit.get()); best = e; }
      }
      if (best == null || best.m_20159_() || best.m_20160_() || player.m_20159_()) return false;
      Vec3 from = player.m_20182_(), to = best.m_20182_();
      // Both moved boxes must stay inside the world border, and swapSpace must clear each side's
      // destination. Any failure leaves both entities in place.
      if (!player.m_9236_().m_6857_().m_61935_(best.m_20191_().m_82383_(from.m_82546_(to))) || !player.m_9236_().m_6857_().m_61935_(player.m_20191_().m_82383_(to.m_82546_(from))) || !swapSpace(player, best, to) || !swapSpace(best, player, from)) return false;
      // Players are moved through their connection so their client position is updated; other
      // entities are moved directly.
      if (best instanceof ServerPlayer other) other.f_8906_.m_9774_(from.f_82479_, from.f_82480_, from.f_82481_, other.m_146908_(), other.m_146909_());
      else best.m_6021_(from.f_82479_, from.f_82480_, from.f_82481_);
      player.f_8906_.m_9774_(to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
      // A swapped decoy is told to stay at its new position.
      if (best instanceof AstralBodyEntity clone) clone.holdIllusionPosition();
      effect(player, best, from, HeroEffectEntity.LOKI_SWAP, player.m_9236_().m_46467_() + 16L); return true;
   }

   /**
    * Checks that the destination is loaded, within build height and free of block collisions, and
    * that no other entity passing m_5829_ overlaps it. The counterpart is ignored because it
    * currently stands there and is about to leave.
    */
   private static boolean swapSpace(Entity moving, Entity counterpart, Vec3 destination) {
      AABB box = moving.m_20191_().m_82383_(destination.m_82546_(moving.m_20182_())); if (!moving.m_9236_().m_46805_(BlockPos.m_274446_(destination)) || box.f_82289_ < moving.m_9236_().m_141937_() || box.f_82292_ > moving.m_9236_().m_151558_() || moving.m_9236_().m_186434_(moving, box).iterator().hasNext()) return false;
      return moving.m_9236_().m_6249_(moving, box, e -> e != counterpart && e.m_5829_()).isEmpty();
   }

   /**
    * Fails if nothing valid is aimed at within 28 blocks or RemoteGrabService refuses. The
    * 300-tick grab matches the effect expiry and the held animation.
    */
   private static boolean grip(ServerPlayer player) { LivingEntity target = aimed(player, 28D); if (target == null || !RemoteGrabService.start(player, target, 300)) return false; long until = player.m_9236_().m_46467_() + 300L; effect(player, target, target.m_20191_().m_82399_(), HeroEffectEntity.LOKI_GRIP, until); return true; }
   private static boolean invisibility(ServerPlayer player) { player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0, false, true)); return true; }

   private static boolean frost(ServerPlayer player) {
      // A cosine of 0.5 limits the cone to 60 degrees either side of the look direction, within 8
      // blocks.
      List<LivingEntity> targets = coneTargets(player, 8D, .5D); if (targets.isEmpty()) return false;
      // The counter set by m_146917_ is raised to at least 260 but never lowered if already
      // higher.
      for (LivingEntity target : targets) { target.f_19802_ = 0; SkillDamageService.hurt(target, player.m_269291_().m_269109_(), SkillDamageService.scale(player, 20F)); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 4, false, true)); target.m_146917_(Math.max(target.m_146888_(), 260)); }
      effect(player, null, player.m_20182_().m_82549_(player.m_20154_().m_82490_(8D)), HeroEffectEntity.LOKI_FROST, player.m_9236_().m_46467_() + 28L); return true;
   }

   /**
    * The swing and focus effect play even on a miss, but a miss returns false, so cast starts no
    * animation.
    */
   private static boolean ironFist(ServerPlayer player) { LivingEntity target = contactTarget(player, 3D); player.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true); effect(player, null, player.m_20182_(), HeroEffectEntity.IRON_FIST_FOCUS, player.m_9236_().m_46467_() + 12L); if (target == null) return false; target.f_19802_ = 0; SkillDamageService.hurt(target, player.m_269291_().m_269075_(player), 20F); Vec3 push = target.m_20182_().m_82546_(player.m_20182_()).m_82541_(); target.m_5997_(push.f_82479_ * .7D, .2D, push.f_82481_ * .7D); target.f_19864_ = true; return true; }
   /**
    * Arms an 8-tick non-cosmic dash; tickDash does the movement and the hit.
    */
   private static boolean dragonKick(ServerPlayer player) { player.getPersistentData().m_128405_("calrarexKickTicks", 8); player.getPersistentData().m_128379_("calrarexCosmicKick", false); effect(player, null, player.m_146892_().m_82549_(player.m_20154_().m_82490_(6D)), HeroEffectEntity.IRON_FIST_KICK, player.m_9236_().m_46467_() + 18L); return true; }

   /**
    * Moves the player one step per tick while the kick counter is positive. Dying, failing m_5833_
    * or becoming whip-locked cancels it.
    */
   public static void tickDash(ServerPlayer player) {
      var d = player.getPersistentData(); int ticks = d.m_128451_("calrarexKickTicks"); if (ticks <= 0) return;
      if (!player.m_6084_() || player.m_5833_() || d.m_128454_("calrarexWhipLockedUntil") > player.m_9236_().m_46467_()) { d.m_128473_("calrarexKickTicks"); return; }
      // A cosmic step is 1.05 blocks against 0.8, so an unobstructed 10-tick cosmic kick covers
      // about 10.5 blocks.
      boolean cosmic = d.m_128471_("calrarexCosmicKick"); Vec3 direction = player.m_20154_(); Vec3 step = direction.m_82490_(cosmic ? 1.05D : .8D); LivingEntity target = contactTarget(player, 2.3D);
      // The first contact within 2.3 blocks deals 30 (cosmic) or 24 damage, knocks the target
      // along the look, and ends the dash. A cosmic hit also triggers a 4-block, 10-damage burst.
      if (target != null) { target.f_19802_ = 0; SkillDamageService.hurt(target, player.m_269291_().m_269075_(player), cosmic ? 30F : 24F); target.m_5997_(direction.f_82479_ * 1.5D, .42D, direction.f_82481_ * 1.5D); target.f_19864_ = true; d.m_128473_("calrarexKickTicks"); if (cosmic) burst(player, 4D, 10F, HeroEffectEntity.IKARIS_BURST, IKARIS); return; }
      // Stops the dash if the next position is unloaded, leaves the world border, or would collide
      // along the swept box, rather than pushing into it.
      if (!player.m_9236_().m_46805_(BlockPos.m_274446_(player.m_20182_().m_82549_(step))) || !player.m_9236_().m_6857_().m_61935_(player.m_20191_().m_82383_(step)) || !player.m_9236_().m_45756_(player, player.m_20191_().m_82369_(step))) { d.m_128473_("calrarexKickTicks"); return; }
      player.m_20256_(step); player.f_19864_ = true; d.m_128405_("calrarexKickTicks", ticks - 1);
   }

   /**
    * Uses only the direct trace, with no portal beam, so melee reach never passes through portals.
    */
   private static LivingEntity contactTarget(ServerPlayer player, double range) { var hit = PortalRaycastService.traceDirect(player.m_284548_(), player, player.m_146892_(), player.m_20154_(), range); return hit instanceof EntityHitResult e && e.m_82443_() instanceof LivingEntity living && validTarget(player, living) ? living : null; }
   /**
    * Keeps targets whose direction from the eyes to their box centre has a dot product with the
    * look of at least the cosine. 0.65 allows about 49 degrees.
    */
   private static List<LivingEntity> coneTargets(ServerPlayer player, double range, double cosine) { Vec3 look = player.m_20154_(); return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range), target -> validTarget(player, target) && player.m_20280_(target) <= range * range && player.m_142582_(target) && look.m_82526_(target.m_20191_().m_82399_().m_82546_(player.m_146892_()).m_82541_()) >= cosine); }

   private static boolean chiPalmWave(ServerPlayer player) {
      List<LivingEntity> targets = coneTargets(player, 6D, .65D);
      player.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
      // Knockback is applied only when SkillDamageService.hurt reports success. The direction
      // components are passed negated; the palm wave succeeds even with no targets.
      for (LivingEntity target : targets) if (SkillDamageService.hurt(target, player.m_269291_().m_269075_(player), 18F)) { Vec3 direction = target.m_20182_().m_82546_(player.m_20182_()).m_82541_(); target.m_147240_(.95D, -direction.f_82479_, -direction.f_82481_); target.f_19864_ = true; }
      effect(player, null, player.m_146892_().m_82549_(player.m_20154_().m_82490_(6D)), HeroEffectEntity.IRON_FIST_WAVE, player.m_9236_().m_46467_() + 18L); return true;
   }

   /**
    * Fails at full health, like reconstruction.
    */
   private static boolean chiHealing(ServerPlayer player) { if (player.m_21223_() >= player.m_21233_()) return false; player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1, false, true)); effect(player, null, player.m_20182_(), HeroEffectEntity.IRON_FIST_HEAL, player.m_9236_().m_46467_() + 200L); return true; }

   // Pins a rooted entity to its stored position until the root expires.
   public static void tickRoot(LivingEntity living) {
      // Zero means the entity is not rooted.
      long until = living.getPersistentData().m_128454_("calrarexHeroRootUntil"); if (until == 0L) return;
      // On expiry all four keys are removed, so the next call returns at the zero check.
      if (until <= living.m_9236_().m_46467_()) { living.getPersistentData().m_128473_("calrarexHeroRootUntil"); living.getPersistentData().m_128473_("calrarexHeroRootX"); living.getPersistentData().m_128473_("calrarexHeroRootY"); living.getPersistentData().m_128473_("calrarexHeroRootZ"); return; }
      // Each tick the entity is put back at the stored point and its velocity is zeroed, so it
      // cannot drift, whether by its own movement or by knockback.
      living.m_6034_(living.getPersistentData().m_128459_("calrarexHeroRootX"), living.getPersistentData().m_128459_("calrarexHeroRootY"), living.getPersistentData().m_128459_("calrarexHeroRootZ")); living.m_20256_(Vec3.f_82478_); living.f_19789_ = 0F; living.f_19864_ = true;
   }

   public static void applyPsychicShock(ServerPlayer owner, LivingEntity target) {
      // Schedules 5 hits, the first 20 ticks from now and then every 20, so the last lands at
      // +100, inside the 105-tick effect.
      if (!validTarget(owner, target)) return; var data = target.getPersistentData(); data.m_128362_("calrarexPsychicOwner", owner.m_20148_()); data.m_128405_("calrarexPsychicHits", 5); data.m_128356_("calrarexPsychicNext", target.m_9236_().m_46467_() + 20L); effect(owner, target, target.m_20191_().m_82399_(), HeroEffectEntity.JEAN_PSYCHIC_SHOCK, target.m_9236_().m_46467_() + 105L);
   }

   public static void tickPsychicShock(LivingEntity target) {
      var data = target.getPersistentData(); int hits = data.m_128451_("calrarexPsychicHits"); if (hits <= 0 || target.m_9236_().f_46443_) return;
      long now = target.m_9236_().m_46467_(); if (now < data.m_128454_("calrarexPsychicNext")) return; Entity owner = null;
      // The owner is looked up by UUID only in a server level. If it is not found, a generic
      // damage source is used instead of owner-attributed damage.
      if (data.m_128403_("calrarexPsychicOwner") && target.m_9236_() instanceof ServerLevel level) owner = level.m_8791_(data.m_128342_("calrarexPsychicOwner"));
      target.f_19802_ = 0; SkillDamageService.hurt(target, owner == null ? target.m_269291_().m_269425_() : target.m_269291_().m_269104_(owner, owner), 6F);
      // The last hit removes all three keys. Otherwise the remaining count is stored and the next
      // hit is scheduled 20 ticks later.
      if (--hits <= 0) { data.m_128473_("calrarexPsychicHits"); data.m_128473_("calrarexPsychicNext"); data.m_128473_("calrarexPsychicOwner"); } else { data.m_128405_("calrarexPsychicHits", hits); data.m_128356_("calrarexPsychicNext", now + 20L); }
   }

   public static boolean hasKarmicShield(LivingEntity living) { return living.getPersistentData().m_128454_("calrarexKarmicShieldUntil") > living.m_9236_().m_46467_(); }
   /**
    * Actions not listed cost 0.
    */
   public static int chiCost(String action) { return switch (action) { case "iron_fist" -> 20; case "chi_blast" -> 25; case "dragon_kick" -> 30; case "chi_healing" -> 45; case "chi_shockwave" -> 40; default -> 0; }; }
   /**
    * Drops the player's channel, veil, decoys, shield, cosmic mode and pending kick. Root and
    * psychic-shock keys on other entities are left as they are.
    */
   public static void clearFor(ServerPlayer player) { player.m_20137_("calrarex_loki_decoy_veil"); player.getPersistentData().m_128473_("calrarexLokiDecoyVeilUntil"); Channel channel = CHANNELS.remove(player.m_20148_()); if (channel != null) { HeroEffectEntity e = findEffect(player.m_284548_(), channel.effect); if (e != null) e.m_146870_(); } lokiClones(player).forEach(AstralBodyEntity::startClosing); player.getPersistentData().m_128473_("calrarexKarmicShieldUntil"); player.getPersistentData().m_128473_("calrarexCosmicModeUntil"); player.getPersistentData().m_128473_("calrarexKickTicks"); }
   /**
    * Clears only the channel map; persistent entity data and spawned effects are untouched.
    */
   public static void clearRuntime() { CHANNELS.clear(); }
   public static boolean isChanneling(ServerPlayer player) { return CHANNELS.containsKey(player.m_20148_()); }
   /**
    * Runs every 10th tick of the player. It ends the veil on death, on expiry, or when no live
    * decoys remain.
    */
   public static void tickIllusions(ServerPlayer player) { if (player.f_19797_ % 10 != 0 || !player.m_19880_().contains("calrarex_loki_decoy_veil")) return; if (!player.m_6084_() || player.getPersistentData().m_128454_("calrarexLokiDecoyVeilUntil") <= player.m_9236_().m_46467_() || lokiClones(player).isEmpty()) { player.m_20137_("calrarex_loki_decoy_veil"); player.getPersistentData().m_128473_("calrarexLokiDecoyVeilUntil"); } }
   /**
    * Spreads slots by about 2.4 radians plus up to 0.8 of jitter, at a radius of 3 to 11. Each
    * attempt scans 9 blocks down from 3 above the player for solid ground, inside the world
    * border, with room for the player's box. After 8 failed attempts it returns null.
    */
   private static Vec3 decoySpot(ServerPlayer player, int slot) { for (int attempt = 0; attempt < 8; attempt++) { double angle = slot * 2.399963D + player.m_217043_().m_188500_() * .8D, radius = 3D + player.m_217043_().m_188500_() * 8D; BlockPos column = BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * radius, player.m_20186_() + 3D, player.m_20189_() + Math.sin(angle) * radius); if (!player.m_284548_().m_46805_(column)) continue; for (int dy = 0; dy < 9; dy++) { BlockPos foot = column.m_6625_(dy); Vec3 pos = Vec3.m_82539_(foot); if (player.m_9236_().m_8055_(foot.m_7495_()).m_60804_(player.m_9236_(), foot.m_7495_()) && player.m_9236_().m_6857_().m_61937_(foot) && player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(pos.m_82546_(player.m_20182_())))) return pos; } } return null; }
   /**
    * Null unless the ray, which may pass through a portal, hits a valid living entity within
    * range.
    */
   private static LivingEntity aimed(ServerPlayer player, double range) { Ray ray = ray(player, range); return ray.hit instanceof EntityHitResult e && e.m_82443_() instanceof LivingEntity l && validTarget(player, l) ? l : null; }
   /**
    * When traceBeam finds no portal path, the direct hit point serves as both the hit and the
    * visual end.
    */
   private static Ray ray(ServerPlayer player, double range) { Vec3 start = player.m_146892_(), direction = player.m_20154_(); HitResult direct = PortalRaycastService.traceDirect(player.m_284548_(), player, start, direction, range); var beam = PortalRaycastService.traceBeam(player, start, direction, range, direct); return beam == null ? new Ray(direct, direct.m_82450_()) : new Ray(beam.hitResult(), beam.entryPoint()); }
   private static boolean validTarget(ServerPlayer player, LivingEntity target) { return target != player && target.m_6084_() && !target.m_5833_() && !(target instanceof AstralBodyEntity); }
   /**
    * Decoys that are already closing are excluded, so the duplicates toggle treats them as gone.
    */
   private static List<AstralBodyEntity> lokiClones(ServerPlayer player) { return player.m_284548_().m_6443_(AstralBodyEntity.class, player.m_20191_().m_82400_(48D), c -> c.isLokiDecoy() && !c.isClosing() && c.getOwnerId().filter(player.m_20148_()::equals).isPresent()); }
   /**
    * Returns null when the entity cannot be created. Callers such as beginChannel depend on that
    * to abort.
    */
   private static HeroEffectEntity effect(ServerPlayer owner, Entity target, Vec3 end, int kind, long expires) { HeroEffectEntity effect = ModEntities.HERO_EFFECT.get().m_20615_(owner.m_284548_()); if (effect == null) return null; effect.configure(kind, owner, target, end, expires); owner.m_284548_().m_7967_(effect); return effect; }
   /**
    * Null when the UUID is not loaded in this level or belongs to another entity type.
    */
   private static HeroEffectEntity findEffect(ServerLevel level, UUID id) { Entity entity = level.m_8791_(id); return entity instanceof HeroEffectEntity h ? h : null; }
   private record Ray(HitResult hit, Vec3 visualEnd) { } private record Channel(String action, UUID effect, long started) { }
}
