/*
 * Stand-in server, not a real one: a player. It keeps what it is told, the clickable parts it is
 * sent and the sounds it hears, so that they can be printed and read back, and it holds its own
 * inventory, cursor, open menu and place in the flat world.
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID uuid;
    private final String name;
    private final StandInInventory inventory;
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean online;
    private boolean op;
    private Location location;
    private ItemStack cursor;
    private InventoryView view;
    private Player killer;

    StandInPlayer(StandInServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        // The inventory has only 36 plain slots, unlike a real player inventory, which also holds
        // armor and offhand slots.
        this.inventory = new StandInInventory(null, 36, name);
        this.location = server.spawn();
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    /** Each node is granted, or with a leading '-' taken away. */
    void setRights(boolean op, Collection<String> nodes) {
        this.op = op;
        permissions.clear();
        for (String node : nodes) {
            permissions.put(node.replaceFirst("^-", ""), !node.startsWith("-"));
        }
    }

    void setLocation(Location location) {
        this.location = location.clone();
    }

    void setKiller(Player killer) {
        this.killer = killer;
    }

    public List<String> messages() {
        return messages;
    }

    public List<Sound> sounds() {
        return sounds;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        server.print(name + ": " + plain);
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.getOrDefault(node, server.permitsByDefault(node, op));
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * No PlayerTeleportEvent is called, so no handler can cancel or change the teleport, unlike on
     * a real server.
     */
    @Override
    public boolean teleport(Location destination) {
        location = destination.clone();
        server.print(name + " teleported to " + destination);
        return true;
    }

    /** Players leave by quitting, not by being removed. */
    @Override
    public void remove() {
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    /** Closes the menu that is open first, then prints the new one: every slot whose item has a name. */
    @Override
    public InventoryView openInventory(Inventory menu) {
        // No InventoryOpenEvent is called before the menu opens, unlike Bukkit, where a handler
        // can cancel the opening.
        closeInventory();
        StandInInventory top = (StandInInventory) menu;
        view = new InventoryView(menu, this, top.title());
        server.print(name + " sees menu \"" + ChatColor.stripColor(top.title()) + "\" (" + menu.getSize() + " slots)");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta != null && !meta.getDisplayName().isBlank()) {
                List<String> lore = meta.getLore() == null ? List.of() : meta.getLore();
                server.print("  " + slot + " " + item.getType() + " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\""
                        + (lore.isEmpty() ? "" : " | " + ChatColor.stripColor(String.join(" | ", lore))));
            }
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            server.callEvent(new InventoryCloseEvent(view));
            view = null;
        }
    }

    /** The stand-in has no client to send the inventory to. */
    @Override
    public void updateInventory() {
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        server.print(name + " hears " + sound);
    }

    /** Each clickable part is kept as its text, an arrow, and the command a click runs. */
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                // Only parts with a click event are recorded or printed, and plain text parts are
                // dropped, while a real client shows every part.
                for (BaseComponent component : components) {
                    if (component.getClickEvent() != null) {
                        String part = ChatColor.stripColor(component.toPlainText()) + " -> " + component.getClickEvent().getValue();
                        messages.add(part);
                        server.print(name + ": " + part);
                    }
                }
            }
        };
    }
}
