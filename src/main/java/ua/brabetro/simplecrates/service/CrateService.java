/*
 * Runs crate keys, the crate GUIs, crate opening and daily rewards on top of the config, SQLite
 * storage, economy hook and message helper. Key items carry the crate id in their persistent data
 * container, and opening checks the held key before the stored virtual keys. The winner is always
 * rolled before any animation; the animation is a scheduled reel that ends in finishSpin.
 * activeSpins and each SpinHolder's granted flag are shared by the spin task, finishSpin and the
 * disable sweep, so a player has at most one spin and each reward is delivered once. Daily claims
 * compare the stored last-claim time and streak day against the configured cooldown and reset
 * window.
 */
package ua.brabetro.simplecrates.service;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import ua.brabetro.simplecrates.config.CrateConfig;
import ua.brabetro.simplecrates.economy.EconomyHook;
import ua.brabetro.simplecrates.model.CrateModels.CrateDefinition;
import ua.brabetro.simplecrates.model.CrateModels.CrateReward;
import ua.brabetro.simplecrates.model.CrateModels.DailyItem;
import ua.brabetro.simplecrates.model.CrateModels.DailyRewardDay;
import ua.brabetro.simplecrates.storage.SqliteCrateStorage;
import ua.brabetro.simplecrates.util.MessageUtil;

/**
 * The heart of the plugin: physical key creation + validation, vanilla GUI,
 * the scrolling spin animation, reward delivery and the daily-reward logic.
 */
public class CrateService {

    /** GUI holder identity for the plugin's crate inventories. */
    public sealed interface CrateGuiHolder extends InventoryHolder permits PreviewHolder, SpinHolder {
    }

    /** Read-only crate preview — nothing may be taken out of it. */
    public static final class PreviewHolder implements CrateGuiHolder {
        /**
         * Assigned after Bukkit.createInventory, because the inventory must be created with this
         * holder first.
         */
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }
    }

    /** The scrolling spin inventory; carries the precomputed winner for this player. */
    public static final class SpinHolder implements CrateGuiHolder {
        private final UUID playerId;
        private final CrateDefinition crate;
        private final CrateReward winner;
        /**
         * Shared by every path that ends a spin; whichever calls markGranted first delivers the
         * reward, and later callers skip delivery.
         */
        private final AtomicBoolean granted = new AtomicBoolean(false);
        private Inventory inventory;
        /**
         * Set only after runTaskTimer returns. cancelTask null-checks it and clears it, so a
         * second cancel does nothing.
         */
        private BukkitTask task;

        SpinHolder(UUID playerId, CrateDefinition crate, CrateReward winner) {
            this.playerId = playerId;
            this.crate = crate;
            this.winner = winner;
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public CrateDefinition getCrate() {
            return crate;
        }

        public CrateReward getWinner() {
            return winner;
        }

        /** @return true the first time the reward may be granted (guards against double grants). */
        public boolean markGranted() {
            return granted.compareAndSet(false, true);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        void setTask(BukkitTask task) {
            this.task = task;
        }

        void cancelTask() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    /** Result of a daily-reward claim attempt. */
    public record DailyClaimResult(boolean success, boolean disabled, long remainingMs, int streakDay, DailyRewardDay reward) {
    }

    private final JavaPlugin plugin;
    private final CrateConfig config;
    private final SqliteCrateStorage storage;
    private final EconomyHook economy;
    private final MessageUtil messages;
    private final NamespacedKey pdcKeyId;
    /**
     * Used both to pick each winner and to fill the cosmetic reel.
     */
    private final Random random = new SecureRandom();

    /** Players currently spinning, mapped to their holder (double-open guard + forced close). */
    private final Map<UUID, SpinHolder> activeSpins = new ConcurrentHashMap<>();

    public CrateService(JavaPlugin plugin,
                        CrateConfig config,
                        SqliteCrateStorage storage,
                        EconomyHook economy,
                        MessageUtil messages) {
        this.plugin = plugin;
        this.config = config;
        this.storage = storage;
        this.economy = economy;
        this.messages = messages;
        // The same key is written by createPhysicalKey and read by readPhysicalKeyCrateId, so
        // renaming it stops key items already in players' hands from being recognized.
        this.pdcKeyId = new NamespacedKey(plugin, "crate_key_id");
    }

    // ---------------------------------------------------------------------
    // Physical keys
    // ---------------------------------------------------------------------

    /** Builds a physical key item stamped with the crate's PDC id. */
    public ItemStack createPhysicalKey(CrateDefinition crate, int amount) {
        // One stack is capped at the material's max stack and at least 1; givePhysicalKeys splits
        // larger amounts into several stacks.
        int clamped = Math.max(1, Math.min(amount, crate.keyMaterial().getMaxStackSize()));
        ItemStack stack = new ItemStack(crate.keyMaterial(), clamped);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.displayName(messages.parseGui(crate.keyName()));

            List<Component> lore = new ArrayList<>();
            for (String line : crate.keyLore()) {
                lore.add(messages.parseGui(line));
            }
            meta.lore(lore);

            meta.setEnchantmentGlintOverride(true);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            // The stored crate id is the only thing that identifies a key; the name, lore and
            // glint are cosmetic.
            meta.getPersistentDataContainer().set(pdcKeyId, PersistentDataType.STRING, crate.id());
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /** Reads the crate id stored in the PDC, or null if the item isn't one of our keys. */
    public String readPhysicalKeyCrateId(ItemStack item) {
        // Air, null and meta-less items are never keys.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer().get(pdcKeyId, PersistentDataType.STRING);
    }

    /** Hands physical keys to a player, dropping the overflow at their feet. */
    public void givePhysicalKeys(Player target, CrateDefinition crate, int amount) {
        // Gives the keys in stack-sized batches and drops what the inventory can't hold. With 130
        // keys and a max stack of 64, the batches are 64, 64 and 2. An amount of zero or less
        // gives nothing.
        int maxStack = crate.keyMaterial().getMaxStackSize();
        int remaining = amount;
        while (remaining > 0) {
            int batch = Math.min(remaining, maxStack);
            ItemStack keyStack = createPhysicalKey(crate, batch);
            Map<Integer, ItemStack> overflow = target.getInventory().addItem(keyStack);
            for (ItemStack drop : overflow.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), drop);
            }
            remaining -= batch;
        }
    }

    // ---------------------------------------------------------------------
    // GUIs
    // ---------------------------------------------------------------------

    /** Opens a read-only preview of every reward with its drop chance. */
    public void openPreviewGui(Player player, CrateDefinition crate) {
        // Sizes the preview as one row per nine rewards plus one, bounded to 3 to 6 rows. Ten
        // rewards give 9/9 + 2 = 3 rows and thirty give 29/9 + 2 = 5; an empty list gives (-1)/9 +
        // 2 = 2, raised to 3. Rewards beyond 54 slots are not shown.
        int rows = Math.max(3, Math.min(6, (crate.rewards().size() - 1) / 9 + 2));
        PreviewHolder holder = new PreviewHolder();
        Inventory inv = Bukkit.createInventory(holder, rows * 9,
                messages.parseGui("&8Preview: " + crate.displayName()));
        holder.setInventory(inv);

        // Every slot first gets a pane with a hidden tooltip; reward icons then overwrite the
        // slots from 0.
        ItemStack filler = makeIcon(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }

        int slot = 0;
        for (CrateReward reward : crate.rewards()) {
            if (slot >= inv.getSize()) {
                break;
            }
            inv.setItem(slot++, buildRewardIcon(crate, reward, true));
        }
        player.openInventory(inv);
    }

    // ---------------------------------------------------------------------
    // Opening flow
    // ---------------------------------------------------------------------

    /**
     * Opens a crate for a player. Consumes one key — a matching PHYSICAL key is
     * checked first, then the persistent VIRTUAL key pool.
     *
     * @return true if the opening started (animation or instant reward).
     */
    public boolean tryOpenCrate(Player player, CrateDefinition crate) {
        // One spin per player at a time; the entry is added in startSpinAnimation and removed by
        // finishSpin or the disable sweep.
        if (activeSpins.containsKey(player.getUniqueId())) {
            messages.send(player, "already-spinning");
            return false;
        }

        boolean consumed = false;

        // 1) Physical key in the main hand (must match the crate via PDC).
        ItemStack inHand = player.getInventory().getItemInMainHand();
        String handCrateId = readPhysicalKeyCrateId(inHand);
        // equalsIgnoreCase returns false for a null id, so items that are not keys, or keys for
        // another crate, fall through to the virtual pool. A stack of one is cleared; a larger
        // stack loses one item.
        if (crate.id().equalsIgnoreCase(handCrateId) && inHand.getAmount() >= 1) {
            if (inHand.getAmount() == 1) {
                player.getInventory().setItemInMainHand(null);
            } else {
                inHand.setAmount(inHand.getAmount() - 1);
            }
            consumed = true;
        }

        // 2) Virtual key pool.
        if (!consumed) {
            // The stored virtual keys are used only when no matching key item was in the main
            // hand.
            consumed = storage.consumeVirtualKey(player.getUniqueId(), crate.id());
        }

        if (!consumed) {
            messages.send(player, "no-key", Map.of("crate", crate.displayName()));
            return false;
        }

        // The result is fixed here; the animation only displays it.
        CrateReward winner = crate.roll(random);
        if (!config.isAnimationEnabled()) {
            deliverReward(player, crate, winner);
            return true;
        }
        startSpinAnimation(player, crate, winner);
        return true;
    }

    private void startSpinAnimation(Player player, CrateDefinition crate, CrateReward winner) {
        // Layout of the 27 slots: row 0 is a border with a pointer at slot 4, slots 9 to 17 are
        // the reel, and row 2 is a border with a pointer at slot 22.
        SpinHolder holder = new SpinHolder(player.getUniqueId(), crate, winner);
        Inventory inv = Bukkit.createInventory(holder, 27,
                messages.parseGui("&8Opening " + crate.displayName()));
        holder.setInventory(inv);

        // Static frame around the 9-slot reel; indicators point at the winning middle slot.
        ItemStack border = makeIcon(Material.BLACK_STAINED_GLASS_PANE, " ", List.of());
        ItemStack pointer = makeIcon(Material.LIME_STAINED_GLASS_PANE, "&a&l▼ WINNING SLOT ▼", List.of());
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, i == 4 ? pointer : border);
        }
        ItemStack bottomPointer = makeIcon(Material.LIME_STAINED_GLASS_PANE, "&a&l▲ WINNING SLOT ▲", List.of());
        for (int i = 18; i < 27; i++) {
            inv.setItem(i, i == 22 ? bottomPointer : border);
        }

        int totalSteps = config.getSpinSteps();
        // The reel: final 9 items, winner landing dead-center in the middle lane.
        List<CrateReward> reel = new ArrayList<>(totalSteps + 12);
        for (int i = 0; i < totalSteps + 12; i++) {
            reel.add(crate.roll(random));
        }
        reel.set(totalSteps + 4, winner); // after totalSteps shifts, the reel's center shows it

        renderReel(inv, crate, reel, 0);
        // Registered before the inventory opens, so a second open attempt is rejected from the
        // start.
        activeSpins.put(player.getUniqueId(), holder);
        player.openInventory(inv);

        // One-element arrays let the timer lambda change counters that must be effectively final.
        final int[] step = {0};
        final int[] ticksUntilNext = {2};

        // The task runs every tick after a 2-tick delay. ticksUntilNext counts down, and the reel
        // advances one step when it reaches zero, so the gap between shifts is set by the slowdown
        // below.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline()) {
                // An offline player ends the spin at once; the delayed close is skipped because
                // there is no open view to close.
                finishSpin(holder, player, /* delayClose */ false);
                return;
            }
            if (--ticksUntilNext[0] > 0) {
                return;
            }
            step[0]++;
            renderReel(inv, crate, reel, step[0]);
            // The pitch rises linearly from just above 1.0 to 1.5 on the final step.
            playSound(player, config.getSpinSound(), 0.7f, 1.0f + (float) step[0] / totalSteps * 0.5f);

            if (step[0] >= totalSteps) {
                finishSpin(holder, player, /* delayClose */ true);
                return;
            }
            // Slow down as we approach the end.
            int remaining = totalSteps - step[0];
            if (remaining <= 3) {
                ticksUntilNext[0] = 6;
            } else if (remaining <= 7) {
                ticksUntilNext[0] = 4;
            } else {
                ticksUntilNext[0] = 2;
            }
        }, 2L, 1L);
        holder.setTask(task);
    }

    /**
     * Writes the nine reel entries starting at offset into slots 9 to 17.
     */
    private void renderReel(Inventory inv, CrateDefinition crate, List<CrateReward> reel, int offset) {
        for (int i = 0; i < 9; i++) {
            CrateReward r = reel.get(offset + i);
            inv.setItem(9 + i, buildRewardIcon(crate, r, false));
        }
    }

    /** Completes a spin: cancels the task, grants the reward once, optionally closes the GUI. */
    public void finishSpin(SpinHolder holder, Player player, boolean delayClose) {
        // The task is cancelled first so no more frames render. The two-argument remove drops the
        // entry only if it still maps to this holder, so another spin for the same player stays
        // registered.
        holder.cancelTask();
        activeSpins.remove(holder.getPlayerId(), holder);
        if (!holder.markGranted()) {
            return; // already granted
        }
        deliverReward(player, holder.getCrate(), holder.getWinner());
        if (delayClose && player.isOnline()) {
            // The close comes 30 ticks after delivery, so the player can see the result. It only
            // closes if the top inventory still belongs to this holder, so an inventory opened in
            // the meantime is left open.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline() && player.getOpenInventory().getTopInventory().getHolder() == holder) {
                    player.closeInventory();
                }
            }, 30L);
        }
    }

    /** Plugin disable: resolve every live spin, granting rewards to players still online. */
    public void finishAllActiveSpinsOnDisable() {
        // Iterates over a copy because entries are removed from activeSpins during the loop.
        for (SpinHolder holder : new ArrayList<>(activeSpins.values())) {
            Player player = Bukkit.getPlayer(holder.getPlayerId());
            holder.cancelTask();
            activeSpins.remove(holder.getPlayerId(), holder);
            // Spins of offline players are cancelled and removed without a grant; markGranted also
            // keeps an already delivered reward from being given twice.
            if (player != null && player.isOnline() && holder.markGranted()) {
                deliverReward(player, holder.getCrate(), holder.getWinner());
                player.closeInventory();
            }
        }
    }

    /** Grants one rolled reward: money, items, commands + feedback messages/sounds. */
    public void deliverReward(Player player, CrateDefinition crate, CrateReward reward) {
        // Tracks whether any reward items were dropped at the player's feet, which adds the
        // inventory-full message.
        boolean dropped = false;
        if (reward.giveItem()) {
            ItemStack item = createRewardItemStack(reward);
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
            if (!overflow.isEmpty()) {
                dropped = true;
                for (ItemStack left : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
                }
            }
        }
        // CrateReward already turned negative or non-finite money into 0, so this skips only
        // rewards without money.
        if (reward.money() > 0) {
            economy.deposit(player, reward.money());
        }
        for (String cmd : reward.commands()) {
            // Each command has {player} replaced with the player's name and runs as the console.
            String resolved = cmd.replace("{player}", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
        }

        playSound(player, config.getWinSound(), 1.0f, 1.0f);
        messages.send(player, "reward-won", Map.of(
                "reward", reward.displayName(),
                "crate", crate.displayName()));
        if (dropped) {
            messages.send(player, "inventory-full-drop");
        }
        // Sent to all players, with the same placeholders as the player's own message plus the
        // player name.
        if (reward.broadcast()) {
            Bukkit.broadcast(messages.parse(messages.raw("reward-broadcast"), Map.of(
                    "player", player.getName(),
                    "reward", reward.displayName(),
                    "crate", crate.displayName())));
        }
    }

    // ---------------------------------------------------------------------
    // Daily reward
    // ---------------------------------------------------------------------

    public DailyClaimResult claimDaily(Player player, long nowMs) {
        // A disabled feature and a streak day with no configured reward both return disabled =
        // true with no reward.
        if (!config.isDailyEnabled()) {
            return new DailyClaimResult(false, true, 0, 0, null);
        }
        SqliteCrateStorage.DailyClaimRecord prev = storage.getDailyClaim(player.getUniqueId());
        int nextDay = 1;
        if (prev != null) {
            // A claim inside the cooldown returns the time left and the current streak. Past the
            // cooldown but within the reset window, the streak advances and wraps: with 7 days,
            // day 3 becomes 4 and day 7 becomes 7 % 7 + 1 = 1. Beyond the window, it restarts at
            // day 1.
            long elapsed = nowMs - prev.lastClaimMs();
            if (elapsed < config.getDailyCooldownMs()) {
                return new DailyClaimResult(false, false, config.getDailyCooldownMs() - elapsed, prev.streakDay(), null);
            }
            // Streak continues inside the streak-reset window, otherwise it resets to day 1.
            if (elapsed <= config.getDailyStreakResetMs()) {
                nextDay = (prev.streakDay() % config.getMaxDailyDay()) + 1;
            }
        }

        DailyRewardDay dayReward = config.getDailyDay(nextDay);
        if (dayReward == null) {
            return new DailyClaimResult(false, true, 0, 0, null);
        }

        // The claim is saved before anything is granted, so the cooldown starts even if a later
        // grant step throws.
        storage.saveDailyClaim(player.getUniqueId(), nowMs, nextDay);
        if (dayReward.money() > 0) {
            economy.deposit(player, dayReward.money());
        }
        // Keys go into the virtual pool only when the amount is positive, the id is not blank and
        // the crate exists. The pool entry uses the crate's lowercased id, matching what
        // tryOpenCrate consumes.
        if (dayReward.keyAmount() > 0 && dayReward.crateKeyId() != null && !dayReward.crateKeyId().isBlank()) {
            CrateDefinition crate = config.getCrate(dayReward.crateKeyId());
            if (crate != null) {
                storage.addVirtualKeys(player.getUniqueId(), crate.id(), dayReward.keyAmount());
            }
        }
        // Daily items are plain stacks; whatever does not fit in the inventory is dropped at the
        // player's feet.
        for (DailyItem item : dayReward.items()) {
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(new ItemStack(item.material(), item.amount()));
            for (ItemStack left : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), left);
            }
        }
        playSound(player, config.getWinSound(), 1.0f, 1.1f);
        return new DailyClaimResult(true, false, 0, nextDay, dayReward);
    }

    // ---------------------------------------------------------------------
    // Item builders
    // ---------------------------------------------------------------------

    /** Builds the item actually granted for a reward (applies custom name/lore/enchants). */
    public ItemStack createRewardItemStack(CrateReward reward) {
        ItemStack stack = new ItemStack(reward.material(), reward.amount());
        // A custom name is applied only when there is lore or an enchantment; otherwise the
        // granted item is a plain stack and the display name appears only in the icons and
        // messages.
        boolean hasCustomMeta = !reward.enchantments().isEmpty() || !reward.lore().isEmpty();
        if (hasCustomMeta) {
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                meta.displayName(messages.parseGui(reward.displayName()));
                if (!reward.lore().isEmpty()) {
                    List<Component> lore = new ArrayList<>();
                    for (String line : reward.lore()) {
                        lore.add(messages.parseGui(line));
                    }
                    meta.lore(lore);
                }
                applyEnchantments(meta, reward.enchantments());
                stack.setItemMeta(meta);
            }
        }
        return stack;
    }

    /**
     * Keys that don't parse as a NamespacedKey or aren't in the enchantment registry are skipped.
     * The true flag allows levels beyond the enchantment's normal maximum.
     */
    private void applyEnchantments(ItemMeta meta, Map<String, Integer> enchantments) {
        for (Map.Entry<String, Integer> e : enchantments.entrySet()) {
            NamespacedKey key = NamespacedKey.fromString(e.getKey());
            if (key == null) {
                continue;
            }
            Enchantment ench = RegistryAccess.registryAccess()
                    .getRegistry(RegistryKey.ENCHANTMENT)
                    .get(key);
            if (ench != null) {
                meta.addEnchant(ench, e.getValue(), true);
            }
        }
    }

    /**
     * Icon displayed inside the GUI for one reward, with its cash amount and
     * optionally its drop chance.
     */
    private ItemStack buildRewardIcon(CrateDefinition crate, CrateReward reward, boolean showChance) {
        // Unlike createRewardItemStack, the icon always gets the display name, and it adds cash
        // and chance lines and hides attributes.
        ItemStack stack = new ItemStack(reward.material(), reward.amount());
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.displayName(messages.parseGui(reward.displayName()));

            List<Component> lore = new ArrayList<>();
            for (String line : reward.lore()) {
                lore.add(messages.parseGui(line));
            }
            if (reward.money() > 0) {
                // Locale.US keeps a dot as the decimal separator: money 12.5 shows as $12.50, and
                // a 25% chance shows as 25.0%.
                lore.add(messages.parseGui("&7Cash: &a$" + String.format(Locale.US, "%.2f", reward.money())));
            }
            if (showChance) {
                lore.add(messages.parseGui("&7Chance: &e" + String.format(Locale.US, "%.1f%%", crate.chancePercent(reward))));
            }
            if (!lore.isEmpty()) {
                meta.lore(lore);
            }
            applyEnchantments(meta, reward.enchantments());
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    private ItemStack makeIcon(Material material, String name, List<String> loreLines) {
        ItemStack stack = new ItemStack(material, 1);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            if (name != null && !name.isBlank()) {
                meta.displayName(messages.parseGui(name));
            } else {
                // A blank name hides the whole tooltip, which is how the " " filler and border
                // panes are made.
                meta.setHideTooltip(true);
            }
            if (!loreLines.isEmpty()) {
                List<Component> lore = new ArrayList<>();
                for (String l : loreLines) {
                    lore.add(messages.parseGui(l));
                }
                meta.lore(lore);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    private void playSound(Player player, String soundKey, float volume, float pitch) {
        if (soundKey == null || soundKey.isBlank()) {
            return;
        }
        // The key is trimmed and lowercased before parsing; a key that doesn't parse or isn't in
        // the sound registry plays nothing.
        NamespacedKey key = NamespacedKey.fromString(soundKey.trim().toLowerCase(Locale.ROOT));
        if (key == null) {
            return; // invalid key — silently skip
        }
        Sound sound = Registry.SOUND_EVENT.get(key);
        if (sound != null) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }

    // ---------------------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------------------

    /** Formats a millisecond cooldown as e.g. "3h 12m". */
    public static String formatDuration(long ms) {
        // Rounds up to whole seconds, with a minimum of 1 second. 11,530,000 ms is 11,530 s, which
        // gives "3h 12m" (the seconds are left out when hours are shown); 59,001 ms becomes 60 s,
        // which gives "1m 0s"; 0 ms gives "1s".
        long totalSec = Math.max(1, (ms + 999) / 1000);
        long hours = totalSec / 3600;
        long mins = (totalSec % 3600) / 60;
        long secs = totalSec % 60;
        if (hours > 0) {
            return hours + "h " + mins + "m";
        }
        if (mins > 0) {
            return mins + "m " + secs + "s";
        }
        return secs + "s";
    }
}
