// Stand-in for the item meta of a Paper server: keeps the name, lore, unbreakable flag and glint as set.
package standin;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;

public final class SimpleItemMeta implements ItemMeta {
    Component displayName;
    List<Component> lore;
    boolean unbreakable;
    Boolean glintOverride;

    @Override
    public void displayName(Component displayName){
        this.displayName = displayName;
    }

    @Override
    public void lore(List<? extends Component> lore){
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    /**
     * @return the lore, or null when none was set
     */
    public List<Component> lore(){
        return lore;
    }

    @Override
    public void setUnbreakable(boolean unbreakable){
        this.unbreakable = unbreakable;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override){
        this.glintOverride = override;
    }
}
