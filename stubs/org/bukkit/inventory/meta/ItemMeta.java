// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    void displayName(Component displayName);

    void lore(List<? extends Component> lore);

    void setUnbreakable(boolean unbreakable);

    void setEnchantmentGlintOverride(Boolean override);
}
