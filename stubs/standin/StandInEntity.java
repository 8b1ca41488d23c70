/* Stand-in server, not a real one: a mob, or with an item stack a dropped item, in the flat world. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StandInEntity implements Entity {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private Location location;
    private boolean removed;

    StandInEntity(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    boolean isRemoved() {
        return removed;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Mobs and items do not read chat. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String node) {
        return false;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    /**
     * This only marks the entity as removed and takes it out of no world, unlike Bukkit, where a
     * removed entity leaves its world.
     */
    @Override
    public void remove() {
        removed = true;
    }

    static final class Mob extends StandInEntity implements LivingEntity {
        private final Player killer;

        Mob(String name, Location location, Player killer) {
            super(name, location);
            this.killer = killer;
        }

        @Override
        public Player getKiller() {
            return killer;
        }
    }

    static final class DroppedItem extends StandInEntity implements Item {
        private final ItemStack stack;

        DroppedItem(ItemStack stack, Location location) {
            super("Item", location);
            this.stack = stack;
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }
    }
}
