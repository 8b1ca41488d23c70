/*
 * Stand-in server, not a real one: its console. It starts the server on the folder named on the
 * command line (default run; the plugin's data folder is run/plugins/SimpleInteractions), reads one
 * line at a time until stop or the end of input, runs one tick after each, and then stops the server.
 *
 *   join NAME [op] [PERMISSION...]      quit NAME            (a PERMISSION written -NODE is taken away)
 *   NAME /COMMAND ARGS                  console /COMMAND ARGS        tab NAME /COMMAND ARGS
 *   click NAME SLOT [right|shift]       drag NAME SLOT               close NAME      drop NAME SLOT
 *   die NAME    kill KILLER VICTIM      mob NAME    mine NAME    move NAME X Y Z    fish NAME
 *   papi NAME TEXT                      stop
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private final StandInServer server;
    private final PrintStream out;

    public Console(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.server = new StandInServer(folder, out);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.line(line)) {
            continue;
        }
        console.stop();
    }

    public StandInServer server() {
        return server;
    }

    public void stop() {
        server.stop();
    }

    /** Runs one line and then one tick; false once the line is stop. */
    public boolean line(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            return false;
        }
        try {
            run(line, words);
        } catch (RuntimeException exception) {
            out.println("Cannot run '" + line + "': " + exception.getMessage());
        }
        // Exactly one tick runs per input line, and scheduled tasks can run only then, while a
        // real server ticks on its own about twenty times a second whatever its console does.
        server.tick();
        return true;
    }

    private void run(String line, String[] words) {
        String command = line.contains("/") ? line.substring(line.indexOf('/') + 1) : "";
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                boolean op = words.length > 2 && words[2].equals("op");
                server.join(words[1], op, Set.of(Arrays.copyOfRange(words, op ? 3 : 2, words.length)));
            }
            case "quit" -> server.quit(online(words[1]));
            case "console" -> server.dispatchCommand(server.console(), command.trim());
            case "tab" -> out.println(words[1] + " tab: " + server.tabComplete(online(words[1]), command));
            case "click" -> click(online(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
            case "drag" -> drag(online(words[1]), Integer.parseInt(words[2]));
            case "close" -> online(words[1]).closeInventory();
            case "drop" -> drop(online(words[1]), Integer.parseInt(words[2]));
            case "die" -> server.callEvent(new PlayerDeathEvent(online(words[1])));
            case "kill" -> {
                StandInPlayer victim = online(words[2]);
                victim.setKiller(online(words[1]));
                server.callEvent(new PlayerDeathEvent(victim));
                victim.setKiller(null);
            }
            case "mob" -> {
                StandInPlayer killer = online(words[1]);
                server.callEvent(new EntityDeathEvent(new StandInEntity.Mob("Zombie", killer.getLocation(), killer)));
            }
            case "mine" -> {
                StandInPlayer player = online(words[1]);
                server.callEvent(new BlockBreakEvent(server.world().getBlockAt(player.getLocation().add(0.0D, -1.0D, 0.0D)), player));
            }
            case "move" -> move(online(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "fish" -> server.callEvent(new PlayerFishEvent(online(words[1]), PlayerFishEvent.State.CAUGHT_FISH));
            case "papi" -> {
                StandInPlayer player = known(words[1]);
                String[] parts = line.trim().split(" +", 3);
                String text = parts.length > 2 ? parts[2] : "";
                out.println(player.getName() + " papi: " + PlaceholderAPI.setPlaceholders(player, text));
            }
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                online(words[0]).performCommand(command.trim());
            }
        }
    }

    /** A left or right click picks the slot's item up onto the cursor unless a handler cancels it. */
    private void click(StandInPlayer player, int rawSlot, String how) {
        InventoryView view = openView(player);
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type,
                type == ClickType.SHIFT_LEFT ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL);
        server.callEvent(event);
        // Unless the click is cancelled, the slot's item and the cursor just swap places for every
        // click type, unlike the real server, where a right click picks up half a stack and a
        // shift click moves the item into the other inventory.
        if (!event.isCancelled()) {
            ItemStack picked = event.getCurrentItem();
            event.setCurrentItem(player.getItemOnCursor());
            player.setItemOnCursor(picked);
        }
        out.println(player.getName() + " click " + rawSlot + (event.isCancelled() ? " cancelled" : " went through"));
    }

    /** Dragging lays the cursor's item into the slot unless a handler cancels it. */
    private void drag(StandInPlayer player, int rawSlot) {
        InventoryView view = openView(player);
        InventoryDragEvent event = new InventoryDragEvent(view, player.getItemOnCursor(), Set.of(rawSlot));
        server.callEvent(event);
        if (event.isCancelled()) {
            player.setItemOnCursor(event.getCursor());
        } else {
            Inventory top = view.getTopInventory();
            Inventory target = rawSlot < top.getSize() ? top : view.getBottomInventory();
            target.setItem(rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(), event.getOldCursor());
            player.setItemOnCursor(null);
        }
        out.println(player.getName() + " drag " + rawSlot + (event.isCancelled() ? " cancelled" : " went through"));
    }

    /** The slot's item leaves the inventory; a cancelled drop comes back unless its item entity was removed. */
    private void drop(StandInPlayer player, int slot) {
        ItemStack item = player.getInventory().getItem(slot);
        if (item == null) {
            out.println(player.getName() + " has nothing in slot " + slot);
            return;
        }
        player.getInventory().setItem(slot, null);
        StandInEntity.DroppedItem dropped = new StandInEntity.DroppedItem(item, player.getLocation());
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, dropped);
        server.callEvent(event);
        if (event.isCancelled() && !dropped.isRemoved()) {
            player.getInventory().setItem(slot, item);
        }
        out.println(player.getName() + " drop " + item.getType() + (event.isCancelled() ? " cancelled" : " went through")
                + (dropped.isRemoved() ? ", the item is gone" : ""));
    }

    private void move(StandInPlayer player, double x, double y, double z) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), new Location(server.world(), x, y, z));
        server.callEvent(event);
        // A cancelled move only leaves the stored location as it was, while a real server sends
        // the player back to the from location.
        if (!event.isCancelled()) {
            player.setLocation(event.getTo());
        }
    }

    private InventoryView openView(StandInPlayer player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no menu open");
        }
        return player.getOpenInventory();
    }

    private StandInPlayer known(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has never joined");
        }
        return player;
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = known(name);
        if (!player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
