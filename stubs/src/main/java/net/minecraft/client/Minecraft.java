// Stand-in for Minecraft `net.minecraft.client.Minecraft`: the one client: local player, a level mirroring the server's entities, keys, screens, frames.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.registries.ForgeRegistries;

public class Minecraft implements MinecraftClient_BetterCombat {
    /** The GUI-scaled window size screens are laid out in. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static final IClientItemExtensions DEFAULT_EXTENSIONS = new IClientItemExtensions() { };

    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** gameDirectory */
    public final File f_91069_;

    /** Ticks a Better Combat swing winds up before its hit lands. */
    private static final int UPSWING_TICKS = 5;
    /** Ticks left of the swing winding up (0: none). */
    private int upswing;
    private final MinecraftServer server;
    private final UUID playerId;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final GameRenderer gameRenderer = new GameRenderer(this);
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    /** Each item's client extensions, from Item.initializeClient at start (the default ones when it gives none). */
    private final Map<Item, IClientItemExtensions> itemExtensions = new HashMap<>();
    /** Work handed to the client thread (client-bound network messages), run each tick after the level sync. */
    private final List<Runnable> tasks = new ArrayList<>();
    /** Persistent-data keys each client copy last received from its server copy (the rest are the client's own). */
    private final Map<Integer, Set<String>> serverDataKeys = new HashMap<>();
    private final Set<String> reportedFailures = new HashSet<>();
    /**
     * Fixed at 0.5 for every frame; Minecraft varies it with frame timing.
     */
    private float partialTick = 0.5F;
    private Vec3 motionFromServer = Vec3.f_82478_;

    private Minecraft(MinecraftServer server, ServerPlayer player, File gameDirectory) {
        this.server = server;
        this.playerId = player.m_20148_();
        this.f_91069_ = gameDirectory;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        // Null before startStandIn and after stopStandIn; in Minecraft the instance exists for the
        // whole game.
        return instance;
    }

    /**
     * Starts the client of {@code player} on {@code server}, after the loader posted the client registration
     * events: takes the key mappings, model layers, entity renderers and reload listeners the mod registered,
     * builds the renderers and posts AddLayers for the player renderers, runs the reload listeners on the
     * class-path assets, connects to the server (client-bound messages run on the client's next tick) and
     * builds the client level.
     */
    public static Minecraft startStandIn(MinecraftServer server, ServerPlayer player, File gameDirectory) {
        Minecraft mc = new Minecraft(server, player, gameDirectory);
        instance = mc;
        StandInLoader.keyMappings().forEach(mc.f_91066_::addKeyMapping);
        StandInLoader.layerDefinitions().forEach(mc.entityModels::register);
        mc.entityRenderDispatcher.build(StandInLoader.entityRenderers());
        StandInLoader.postModBus(new EntityRenderersEvent.AddLayers(mc.entityRenderDispatcher.playerRenderers()));
        mc.reloadListeners.addAll(StandInLoader.clientReloadListeners());
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            item.initializeClient(extensions -> mc.itemExtensions.put(item, extensions));
        }
        mc.reloadResources();
        LocalConnection.attachClient(mc::serverPlayer, mc.tasks::add);
        mc.syncLevel();
        return mc;
    }

    /** Stops the client (tests start the game more than once). */
    public static void stopStandIn() {
        if (instance != null) LocalConnection.detachClient();
        instance = null;
    }

    /** Runs every registered reload listener on the class-path assets. */
    public void reloadResources() {
        ResourceManager resources = ResourceManager.classPath("assets");
        for (PreparableReloadListener listener : reloadListeners) listener.reloadNow(resources);
    }

    /** The client extensions of an item (the defaults when it registered none). */
    public IClientItemExtensions itemExtensions(Item item) {
        return itemExtensions.getOrDefault(item, DEFAULT_EXTENSIONS);
    }

    /** The server copy of the local player. */
    public ServerPlayer serverPlayer() {
        return server.m_6846_().m_11259_(playerId);
    }

    // ---- ticking and the level mirror ----

    /**
     * One client tick: ClientTickEvent START, keys, the player's motion to the server, the level mirror, queued
     * network messages, the client copies' ticks (PlayerTickEvent for the players), ClientTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        handleKeybinds();
        if (upswing > 0 && --upswing == 0) attackCrosshair();
        sendMovement();
        syncLevel();
        runTasks();
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void runTasks() {
        while (!tasks.isEmpty()) {
            Runnable task = tasks.remove(0);
            try {
                task.run();
            } catch (RuntimeException ex) {
                reportOnce("network message", ex);
            }
        }
    }

    /** What the movement packets do: motion the client gave its player (jumps, impulses) goes to the server copy. */
    private void sendMovement() {
        ServerPlayer sp = serverPlayer();
        if (f_91074_ == null || sp == null) return;
        Vec3 motion = f_91074_.m_20184_();
        if (!motion.equals(motionFromServer)) {
            sp.m_20256_(motion);
            sp.f_19864_ = true;
        }
    }

    /**
     * Brings the client level in line with the server level the player is in: a new client level on a
     * dimension change, a copy of every new server entity (made by its type, or as a client player), each copy
     * reloaded from its server copy's NBT (keeping the client's own persistent-data keys), and copies of removed
     * server entities dropped.
     */
    private void syncLevel() {
        ServerPlayer sp = serverPlayer();
        if (sp == null) {
            f_91074_ = null;
            f_91073_ = null;
            return;
        }
        ServerLevel serverLevel = (ServerLevel) sp.m_9236_();
        if (f_91073_ == null || !f_91073_.m_46472_().equals(serverLevel.m_46472_())) {
            f_91073_ = new ClientLevel(serverLevel.m_46472_());
            f_91074_ = null;
            serverDataKeys.clear();
        }
        f_91073_.setTimes(serverLevel.m_46467_(), serverLevel.m_46468_());
        Set<Integer> present = new HashSet<>();
        for (Entity source : serverLevel.m_8583_()) {
            if (source.m_213877_()) continue;
            present.add(source.m_19879_());
            Entity copy = f_91073_.m_6815_(source.m_19879_());
            if (copy == null) {
                copy = createCopy(source);
                if (copy == null) continue;
                load(copy, source);
                if (!f_91073_.m_7967_(copy)) continue;
                if (copy instanceof LocalPlayer local) f_91074_ = local;
            } else {
                load(copy, source);
            }
        }
        for (Entity copy : f_91073_.entities()) {
            if (!present.contains(copy.m_19879_())) {
                f_91073_.removeEntityQuietly(copy);
                serverDataKeys.remove(copy.m_19879_());
                if (copy == f_91074_) f_91074_ = null;
            }
        }
        if (f_91074_ != null) motionFromServer = f_91074_.m_20184_();
    }

    private Entity createCopy(Entity source) {
        Entity copy;
        if (source instanceof Player player) {
            copy = player.m_20148_().equals(playerId) ? new LocalPlayer(f_91073_, player.m_36316_())
                    : new RemotePlayer(f_91073_, player.m_36316_());
        } else {
            try {
                copy = source.m_6095_().m_20615_(f_91073_);
            } catch (RuntimeException ex) {
                reportOnce("create " + source.m_6095_(), ex);
                return null;
            }
            if (copy == null) return null;
        }
        copy.m_20234_(source.m_19879_());
        return copy;
    }

    /** Loads the copy from its server copy: NBT, synced data, tick count, body yaw; keeps the previous position for interpolation. */
    private void load(Entity copy, Entity source) {
        double xo = copy.m_20185_(), yo = copy.m_20186_(), zo = copy.m_20189_();
        float yRotO = copy.m_146908_(), xRotO = copy.m_146909_();
        boolean fresh = !serverDataKeys.containsKey(copy.m_19879_());
        CompoundTag own = copy.getPersistentData().m_6426_();
        CompoundTag tag = source.m_20240_(new CompoundTag());
        try {
            copy.m_20258_(tag);
        } catch (RuntimeException ex) {
            reportOnce("load " + copy.getClass().getSimpleName(), ex);
        }
        copy.getEntityData().m_135356_(source.getEntityData().m_252804_());
        if (source instanceof LivingEntity from && copy instanceof LivingEntity to) top.theillusivec4.curios.api.CuriosApi.sync(from, to);
        CompoundTag received = copy.getPersistentData();
        Set<String> lastKeys = serverDataKeys.getOrDefault(copy.m_19879_(), Set.of());
        Set<String> keys = new HashSet<>(received.m_128431_());
        for (String key : own.m_128431_()) {
            // keys the client wrote itself (never sent by the server) stay
            if (!keys.contains(key) && !lastKeys.contains(key)) {
                Tag value = own.m_128423_(key);
                if (value != null) received.m_128365_(key, value);
            }
        }
        serverDataKeys.put(copy.m_19879_(), keys);
        copy.f_19797_ = source.f_19797_;
        if (copy instanceof LivingEntity living && source instanceof LivingEntity from) {
            living.f_20884_ = fresh ? from.f_20883_ : living.f_20883_;
            living.f_20883_ = from.f_20883_;
        }
        if (!fresh) {
            copy.f_19854_ = xo;
            copy.f_19855_ = yo;
            copy.f_19856_ = zo;
            copy.f_19859_ = yRotO;
            copy.f_19860_ = xRotO;
        }
    }

    /** Client copies (other than players) run their client-side tick. */
    private void tickEntities() {
        if (f_91073_ == null) return;
        for (Entity entity : f_91073_.entities()) {
            // Players only get PlayerTickEvent START and END; their own tick, which posts these in
            // Forge, never runs here.
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
                continue;
            }
            // A failing tick is reported once and skipped here; Minecraft crashes instead.
            try {
                entity.m_8119_();
            } catch (RuntimeException ex) {
                reportOnce("tick " + entity.getClass().getSimpleName(), ex);
            }
        }
    }

    private void reportOnce(String what, RuntimeException ex) {
        if (reportedFailures.add(what + ex)) {
            System.err.println("[client] " + what + " failed: " + ex);
        }
    }

    // ---- keys and mouse ----

    /** The vanilla key handling: movement input, jumping, and the attack/use clicks (InteractionKeyMappingTriggered). */
    private void handleKeybinds() {
        if (f_91074_ == null) return;
        if (f_91080_ == null) {
            f_91074_.f_108618_.update(f_91066_.f_92085_.m_90857_(), f_91066_.f_92087_.m_90857_(), f_91066_.f_92086_.m_90857_(),
                    f_91066_.f_92088_.m_90857_());
            boolean jumpDown = f_91066_.f_92089_.m_90857_();
            // a held jump key jumps again each time the player lands, as LocalPlayer's input does
            if (jumpDown && f_91074_.m_20096_()) {
                Vec3 motion = f_91074_.m_20184_();
                f_91074_.m_20256_(new Vec3(motion.f_82479_, 0.42D, motion.f_82481_));
            }
            while (f_91066_.f_92096_.m_90859_()) startAttack();
            while (f_91066_.f_92095_.m_90859_()) startUseItem();
        }
    }

    /**
     * Attack click: InteractionKeyMappingTriggered (attack); unless canceled, the arm swings (if the event lets it) and
     * the entity under the crosshair within 3 blocks is hit. With Better Combat installed the hit lands when the
     * swing's upswing ends, UPSWING_TICKS later.
     */
    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(true, false, InteractionHand.MAIN_HAND);
        // A canceled click returns without swinging; Forge still swings a canceled click when
        // shouldSwingHand is true.
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.shouldSwingHand()) f_91074_.m_21011_(InteractionHand.MAIN_HAND, true);
        // The upswing is a fixed UPSWING_TICKS here; Better Combat times it from the weapon's
        // attack speed.
        if (net.minecraftforge.fml.ModList.get().isLoaded("bettercombat")) upswing = UPSWING_TICKS;
        else attackCrosshair();
    }

    /** Better Combat's cancelUpswing: the swing winding up never lands. */
    @Override
    public void cancelUpswing() {
        upswing = 0;
    }

    /** The attack packet: the server copy hits the nearest entity its look meets within reach, before any block. */
    private void attackCrosshair() {
        ServerPlayer sp = serverPlayer();
        if (sp == null) return;
        Vec3 eyes = sp.m_146892_();
        Vec3 reach = eyes.m_82549_(sp.m_20154_().m_82490_(3.0D));
        reach = sp.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(eyes, reach, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, sp)).m_82450_();
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(sp.m_9236_(), sp,
                eyes, reach, new net.minecraft.world.phys.AABB(eyes, reach).m_82400_(1.0D), e -> e.m_6084_() && !e.m_5833_());
        if (hit != null) sp.attack(hit.m_82443_());
    }

    /** Use click: InteractionKeyMappingTriggered (use item); the item use itself is the host's "use" action. */
    private void startUseItem() {
        MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(false, true, InteractionHand.MAIN_HAND));
    }

    /** The mouse wheel: to the open screen (ScreenEvent.MouseScrolled.Pre first), else InputEvent.MouseScrollingEvent. */
    public void scroll(double delta) {
        // The pointer is fixed at the window centre, no MouseScrolled.Post is posted, and an
        // unhandled wheel never changes the hotbar slot, unlike Minecraft.
        double mouseX = GUI_WIDTH / 2.0D, mouseY = GUI_HEIGHT / 2.0D;
        if (f_91080_ != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(f_91080_, mouseX, mouseY, delta))) {
                f_91080_.m_6050_(mouseX, mouseY, delta);
            }
            return;
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
    }

    // ---- screens ----

    /** setScreen: opens (and lays out) the screen, or closes the open one with null */
    public void m_91152_(Screen screen) {
        // Sets the screen directly: no ScreenEvent.Opening or Closing and no removed() on the old
        // screen, unlike Forge.
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Renders the open screen into a recording GuiGraphics (mouse outside every widget). */
    public GuiGraphics renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(graphics, -1, -1, partialTick);
        return graphics;
    }

    /** The open screen as text: its title, the text it draws, its buttons and its fields. */
    public List<String> describeScreen() {
        List<String> lines = new ArrayList<>();
        if (f_91080_ == null) {
            lines.add("no screen");
            return lines;
        }
        lines.add("screen " + f_91080_.getClass().getSimpleName() + " \"" + f_91080_.title().getString() + "\"");
        for (GuiGraphics.Drawn drawn : renderScreen().drawn()) {
            if (drawn.kind().equals("text")) lines.add("  text: " + drawn.text());
        }
        for (AbstractWidget widget : f_91080_.widgets()) {
            if (widget instanceof EditBox box) {
                lines.add("  field \"" + box.m_6035_().getString() + "\": \"" + box.m_94155_() + "\" colour "
                        + Integer.toHexString(box.textColor()));
            } else {
                lines.add("  button [" + widget.m_6035_().getString() + "]" + (widget.f_93623_ ? "" : " (inactive)"));
            }
        }
        return lines;
    }

    /** Clicks the first button whose label is {@code label} (or starts with it); false when there is none or it is inactive. */
    public boolean clickButton(String label) {
        if (f_91080_ == null) return false;
        AbstractWidget target = null;
        for (AbstractWidget widget : f_91080_.widgets()) {
            if (widget instanceof Button && widget.m_6035_().getString().equals(label)) {
                target = widget;
                break;
            }
        }
        if (target == null) {
            for (AbstractWidget widget : f_91080_.widgets()) {
                if (widget instanceof Button && widget.m_6035_().getString().startsWith(label)) {
                    target = widget;
                    break;
                }
            }
        }
        if (target == null) return false;
        return f_91080_.mouseClicked(target.m_252754_() + target.m_5711_() / 2.0D, target.m_252907_() + target.m_93694_() / 2.0D, 0);
    }

    /**
     * Types into a field: {@code field} is the field's label or its 1-based number among the fields; the field is
     * clicked (focused), cleared with backspaces, and the text typed a character at a time.
     */
    public boolean typeInto(String field, String text) {
        if (f_91080_ == null) return false;
        List<EditBox> boxes = new ArrayList<>();
        for (AbstractWidget widget : f_91080_.widgets()) {
            if (widget instanceof EditBox box) boxes.add(box);
        }
        EditBox target = null;
        for (EditBox box : boxes) {
            if (box.m_6035_().getString().equalsIgnoreCase(field)) target = box;
        }
        if (target == null && field.matches("\\d+")) {
            int index = Integer.parseInt(field) - 1;
            if (index >= 0 && index < boxes.size()) target = boxes.get(index);
        }
        if (target == null) return false;
        f_91080_.mouseClicked(target.m_252754_() + 1.0D, target.m_252907_() + 1.0D, 0);
        while (!target.m_94155_().isEmpty()) {
            String before = target.m_94155_();
            target.deleteLast();
            if (target.m_94155_().equals(before)) break;
        }
        for (char c : text.toCharArray()) f_91080_.charTyped(c);
        return true;
    }

    // ---- rendering ----

    /** Renders one frame; returns the vertices each renderer (and each render stage) wrote, by name. */
    public Map<String, Long> renderFrame() {
        return gameRenderer.renderFrame(partialTick);
    }

    /** getFrameTime: the partial tick frames are drawn at */
    public float m_91296_() {
        return partialTick;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getEntityModels */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher entityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public LevelRenderer levelRenderer() {
        return levelRenderer;
    }

    /** shouldEntityAppearGlowing: whether the entity is drawn with an outline; a mixin target (the stand-in has no glowing flag of its own). */
    public boolean m_91314_(Entity entity) {
        return false;
    }

    // ---- the server ----

    /** getCurrentServer: null, the stand-in plays on its integrated server */
    public ServerData m_91089_() {
        return null;
    }

    /** isLocalServer */
    public boolean m_91091_() {
        // Always true here; Minecraft answers true only while its integrated server is running.
        return true;
    }

    /** getSingleplayerServer */
    public MinecraftServer m_91092_() {
        return server;
    }
}
