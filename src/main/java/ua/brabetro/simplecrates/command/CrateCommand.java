/*
 * The admin command /crate: givekey hands key items to an online player, set and remove bind and
 * unbind the block the player looks at, and reload reads config.yml and the bindings again. Every
 * reply is a message from config.yml.
 */
package ua.brabetro.simplecrates.command;

import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ua.brabetro.simplecrates.config.CrateConfig;
import ua.brabetro.simplecrates.model.CrateModels.BlockKey;
import ua.brabetro.simplecrates.model.CrateModels.CrateDefinition;
import ua.brabetro.simplecrates.service.CrateService;
import ua.brabetro.simplecrates.util.MessageUtil;

/**
 * Routes on args[0] in lower case, so GIVEKEY and givekey reach the same branch. Each branch ends
 * by sending exactly one message from config.yml. The executor returns true on every path, so
 * Bukkit never prints the command's own usage line.
 */
public class CrateCommand implements CommandExecutor {
    /** How far away, in blocks, the block for set and remove may be. */
    private static final int TARGET_RANGE = 5;

    private final CrateConfig config;
    private final CrateService service;
    private final MessageUtil messages;

    public CrateCommand(CrateConfig config, CrateService service, MessageUtil messages) {
        this.config = config;
        this.service = service;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments map to the empty string, which falls through to the default usage reply.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "givekey" -> giveKey(sender, args);
            case "set", "remove" -> bindTarget(sender, sub, args);
            case "reload" -> {
                // The reloaded message is sent only after config.reload has returned.
                config.reload();
                messages.send(sender, "reloaded");
            }
            default -> messages.send(sender, "usage");
        }
        return true;
    }

    private void giveKey(CommandSender sender, String[] args) {
        if (args.length < 3) {
            messages.send(sender, "usage");
            return;
        }
        // getPlayerExact matches the whole name of an online player, so an offline or misspelt
        // name gives null and the player-not-found reply.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            messages.send(sender, "player-not-found", Map.of("player", args[1]));
            return;
        }
        CrateDefinition crate = findCrate(sender, args[2]);
        if (crate == null) {
            return;
        }
        // A missing fourth argument means one key. A non-number becomes 0, so it shares the
        // invalid-amount reply with zero and negatives, and the reply quotes args[3] as typed; for
        // example "x" gives "bad amount x". args[3] is read there only when amount is 0 or less,
        // which can happen only when a fourth argument exists.
        int amount;
        try {
            amount = args.length > 3 ? Integer.parseInt(args[3]) : 1;
        } catch (NumberFormatException ex) {
            amount = 0;
        }
        if (amount <= 0) {
            messages.send(sender, "invalid-amount", Map.of("amount", args[3]));
            return;
        }
        // The amount may exceed a stack: 130 keys arrive as stacks of 64, 64 and 2.
        service.givePhysicalKeys(target, crate, amount);
        messages.send(sender, "key-given", Map.of(
                "amount", String.valueOf(amount), "crate", crate.displayName(), "player", target.getName()));
    }

    private void bindTarget(CommandSender sender, String sub, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "players-only");
            return;
        }
        // crate stays null for remove, and that null later selects unbinding instead of binding.
        CrateDefinition crate = null;
        if (sub.equals("set")) {
            if (args.length < 2) {
                messages.send(sender, "usage");
                return;
            }
            crate = findCrate(sender, args[1]);
            if (crate == null) {
                return;
            }
        }
        // Returns null when no block is hit within TARGET_RANGE, which ends the command with
        // no-block.
        Block block = player.getTargetBlockExact(TARGET_RANGE);
        if (block == null) {
            messages.send(sender, "no-block");
            return;
        }
        // The key is built from the world name and integer coordinates in the same way
        // CrateListener builds it on a click, so a binding made here matches clicks on that block.
        BlockKey key = new BlockKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
        if (crate == null) {
            // unbindBlock tells whether the block had a binding, which chooses between the two
            // replies.
            messages.send(sender, config.unbindBlock(key) ? "crate-removed" : "not-a-crate");
            return;
        }
        config.bindBlock(key, crate.id());
        messages.send(sender, "crate-set", Map.of("crate", crate.displayName()));
    }

    /** The crate with this id, or null after telling the sender which crates there are. */
    private CrateDefinition findCrate(CommandSender sender, String id) {
        CrateDefinition crate = config.getCrate(id);
        if (crate == null) {
            // The reply lists every crate id joined by ", ", for example "no crate nosuch; crates:
            // prize".
            messages.send(sender, "unknown-crate", Map.of("crate", id,
                    "crates", config.getCrates().stream().map(CrateDefinition::id).collect(Collectors.joining(", "))));
        }
        return crate;
    }
}
