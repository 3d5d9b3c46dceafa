/*
 * /daily: a player claims the daily reward at the current time and is told the day won, the time
 * left on the cooldown, or that the daily reward is off.
 */
package ua.brabetro.simplecrates.command;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ua.brabetro.simplecrates.service.CrateService;
import ua.brabetro.simplecrates.service.CrateService.DailyClaimResult;
import ua.brabetro.simplecrates.util.MessageUtil;

public class DailyCommand implements CommandExecutor {
    private final CrateService service;
    private final MessageUtil messages;

    public DailyCommand(CrateService service, MessageUtil messages) {
        this.service = service;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "players-only");
            return true;
        }
        DailyClaimResult result = service.claimDaily(player, System.currentTimeMillis());
        if (result.success()) {
            messages.send(player, "daily-claimed", Map.of(
                    "day", String.valueOf(result.streakDay()), "reward", result.reward().displayName()));
        } else if (result.disabled()) {
            messages.send(player, "daily-disabled");
        } else {
            messages.send(player, "daily-cooldown", Map.of("time", CrateService.formatDuration(result.remainingMs())));
        }
        return true;
    }
}
