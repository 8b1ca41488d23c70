/* Stand-in server, not a real one: a flat world, stone below y 64 and air from 64 up. */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class StandInWorld implements World {
    private static final int GROUND_Y = 63;

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public Block getBlockAt(Location location) {
        return new FlatBlock(location.getBlockY() <= GROUND_Y ? Material.STONE : Material.AIR);
    }

    @Override
    public int getHighestBlockYAt(Location location) {
        // Ignores x and z, unlike Bukkit, which checks that column's highest block.
        return GROUND_Y;
    }

    private record FlatBlock(Material type) implements Block {
        @Override
        public Material getType() {
            return type;
        }

        @Override
        public boolean isPassable() {
            return type == Material.AIR;
        }
    }
}
