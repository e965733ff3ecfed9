// Stand-in for Minecraft `net.minecraft.world.item.CreativeModeTab`: a creative inventory tab with a title, an icon and its items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.generator = builder.generator;
    }

    /** Forge's builder(). */
    public static Builder builder() {
        return new Builder();
    }

    /** Runs the tab's generator (host use, as opening the creative screen does) and returns the items it lists. */
    public List<ItemStack> buildContents() {
        displayItems.clear();
        if (generator != null) {
            generator.m_257865_(new ItemDisplayParameters(), item -> displayItems.add(new ItemStack(item)));
        }
        return Collections.unmodifiableList(displayItems);
    }

    /** The parameters handed to a tab's generator (feature flags, operator tab); none are used here. */
    public static class ItemDisplayParameters {
    }

    /** Where a generator puts its items. */
    @FunctionalInterface
    public interface Output {
        /** accept(ItemLike). */
        void m_246326_(ItemLike item);
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;

        /** title. */
        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        /** icon. */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        /** displayItems. */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** build. */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
