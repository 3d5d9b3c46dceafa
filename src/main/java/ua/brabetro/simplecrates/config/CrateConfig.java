/*
 * Loads the plugin's crate and daily-reward settings from the main config into in-memory fields
 * and maps, and keeps crate block bindings in a separate locations YAML file. reload() must run
 * before anything else is read: it replaces the animation and daily settings, rebuilds the daily
 * day table and the crate table, and then calls loadLocations(), which keeps only bindings whose
 * crate still exists. Crate ids are lowercased on every write and lookup, so ids match regardless
 * of case. bindBlock and unbindBlock change the binding map and rewrite the whole locations file
 * right away.
 */
package ua.brabetro.simplecrates.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import ua.brabetro.simplecrates.model.CrateModels.BlockKey;
import ua.brabetro.simplecrates.model.CrateModels.CrateDefinition;
import ua.brabetro.simplecrates.model.CrateModels.CrateReward;
import ua.brabetro.simplecrates.model.CrateModels.DailyItem;
import ua.brabetro.simplecrates.model.CrateModels.DailyRewardDay;

public class CrateConfig {
    private final JavaPlugin plugin;
    private final Logger logger;
    private final File locationsFile;

    /**
     * Defaults apply until reload() runs; reload() overwrites every one of them from the config,
     * using the same values as fallbacks.
     */
    private boolean animationEnabled = true;
    private int spinSteps = 18;
    private String spinSound = "block.note_block.hat";
    private String winSound = "entity.player.levelup";

    // Daily rewards
    private boolean dailyEnabled = true;
    /**
     * 24 hours and 48 hours in milliseconds; reload() recomputes both from whole hours.
     */
    private long dailyCooldownMs = 24L * 60L * 60L * 1000L;
    private long dailyStreakResetMs = 48L * 60L * 60L * 1000L;
    /**
     * Sorted by day number, so lastKey() is the highest configured day, which getDailyDay uses as
     * the cycle length.
     */
    private final TreeMap<Integer, DailyRewardDay> dailyDays = new TreeMap<>();

    /**
     * Keyed by the lowercased crate id; insertion order follows the config, so getCrates() lists
     * crates in file order.
     */
    private final Map<String, CrateDefinition> crates = new LinkedHashMap<>();
    /**
     * Maps a bound block to a lowercased crate id; this map is the only source saveLocations()
     * writes from.
     */
    private final Map<BlockKey, String> crateBlocks = new LinkedHashMap<>();

    public CrateConfig(JavaPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.locationsFile = new File(plugin.getDataFolder(), "crates_locations.yml");
    }

    public void reload() {
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        // Animation settings
        animationEnabled = cfg.getBoolean("animation.enabled", true);
        // Clamped to 5..40, so a configured 100 becomes 40 and 2 becomes 5.
        spinSteps = Math.max(5, Math.min(40, cfg.getInt("animation.spin-steps", 18)));
        spinSound = cfg.getString("animation.spin-sound", "block.note_block.hat");
        winSound = cfg.getString("animation.win-sound", "entity.player.levelup");

        // Daily rewards
        dailyEnabled = cfg.getBoolean("daily-rewards.enabled", true);
        // At least one hour, so a configured 0 or a negative value becomes 1.
        int cooldownHours = Math.max(1, cfg.getInt("daily-rewards.cooldown-hours", 24));
        // The streak reset window is forced past the cooldown: with a cooldown of 24 and a reset
        // of 10, the reset becomes 25 hours.
        int resetHours = Math.max(cooldownHours + 1, cfg.getInt("daily-rewards.streak-reset-hours", 48));
        // The long literal makes the product a long, so 24 hours gives 86,400,000 ms without int
        // overflow.
        dailyCooldownMs = cooldownHours * 3600_000L;
        dailyStreakResetMs = resetHours * 3600_000L;

        // Clearing first means days removed from the config do not survive a reload.
        dailyDays.clear();
        ConfigurationSection daysSec = cfg.getConfigurationSection("daily-rewards.days");
        if (daysSec != null) {
            for (String dayKey : daysSec.getKeys(false)) {
                int dayNum;
                try {
                    // Day keys must be integers such as "1" or "7"; any other key is logged and
                    // skipped.
                    dayNum = Integer.parseInt(dayKey);
                } catch (NumberFormatException ex) {
                    logger.warning("Skipping invalid daily reward day key: " + dayKey);
                    continue;
                }
                ConfigurationSection d = daysSec.getConfigurationSection(dayKey);
                if (d == null) {
                    continue;
                }
                List<DailyItem> items = new ArrayList<>();
                for (Map<?, ?> map : d.getMapList("items")) {
                    Object matObj = map.get("material");
                    Object amtObj = map.get("amount");
                    // Entries without a material are skipped without a warning; only unknown or
                    // air materials are logged.
                    if (matObj == null) {
                        continue;
                    }
                    Material mat = Material.matchMaterial(String.valueOf(matObj));
                    if (mat == null || mat.isAir()) {
                        logger.warning("Invalid daily item material: " + matObj);
                        continue;
                    }
                    // A missing or non-numeric amount defaults to 1.
                    int amt = amtObj instanceof Number n ? n.intValue() : 1;
                    // The amount is clamped to 1..max stack size, so 100 diamonds becomes 64 and 0
                    // becomes 1.
                    items.add(new DailyItem(mat, Math.max(1, Math.min(amt, mat.getMaxStackSize()))));
                }
                // A later key that parses to the same number, such as "01" after "1", replaces the
                // earlier day; money and key-amount are floored at 0, and the crate-key is trimmed
                // and lowercased to match the crate map keys.
                dailyDays.put(dayNum, new DailyRewardDay(
                        dayNum,
                        d.getString("display-name", "&aDay " + dayNum + " Reward"),
                        Math.max(0D, d.getDouble("money", 0D)),
                        d.getString("crate-key", "").trim().toLowerCase(Locale.ROOT),
                        Math.max(0, d.getInt("key-amount", 0)),
                        List.copyOf(items)
                ));
            }
        }

        // The crate table is rebuilt from scratch on every reload.
        crates.clear();
        ConfigurationSection cratesSec = cfg.getConfigurationSection("crates");
        if (cratesSec != null) {
            for (String crateId : cratesSec.getKeys(false)) {
                ConfigurationSection cSec = cratesSec.getConfigurationSection(crateId);
                if (cSec == null) {
                    continue;
                }

                String displayName = cSec.getString("display-name", "&e" + crateId);
                // An unknown or air key material falls back to TRIPWIRE_HOOK instead of skipping
                // the crate.
                Material keyMat = Material.matchMaterial(cSec.getString("key.material", "TRIPWIRE_HOOK"));
                if (keyMat == null || keyMat.isAir()) {
                    keyMat = Material.TRIPWIRE_HOOK;
                }
                String keyName = cSec.getString("key.name", "&e" + crateId + " Key");
                List<String> keyLore = cSec.getStringList("key.lore");

                List<CrateReward> rewards = new ArrayList<>();
                double totalWeight = 0D;
                ConfigurationSection rewardsSec = cSec.getConfigurationSection("rewards");
                if (rewardsSec != null) {
                    for (String rewardId : rewardsSec.getKeys(false)) {
                        ConfigurationSection rSec = rewardsSec.getConfigurationSection(rewardId);
                        if (rSec == null) {
                            continue;
                        }
                        Material mat = Material.matchMaterial(rSec.getString("material", "STONE"));
                        if (mat == null || mat.isAir()) {
                            logger.warning("Skipping reward '" + rewardId + "' in crate '" + crateId + "': invalid material.");
                            continue;
                        }
                        double weight = rSec.getDouble("weight", 1.0D);
                        // Zero, negative, NaN and infinite weights are all rejected, so the sum of
                        // weights stays a positive finite total.
                        if (weight <= 0D || !Double.isFinite(weight)) {
                            logger.warning("Skipping reward '" + rewardId + "' in crate '" + crateId + "': non-positive weight.");
                            continue;
                        }

                        double money = rSec.getDouble("money", 0D);
                        // When give-item is not set, the item is given only when the reward
                        // carries no positive money, so a money-only reward does not also hand out
                        // its display material.
                        boolean giveItem = rSec.getBoolean("give-item", money <= 0D);
                        List<String> rewardLore = rSec.getStringList("lore");

                        Map<String, Integer> enchants = new LinkedHashMap<>();
                        ConfigurationSection enchSec = rSec.getConfigurationSection("enchantments");
                        if (enchSec != null) {
                            for (String enchKey : enchSec.getKeys(false)) {
                                // Enchantment levels of 0 or below are dropped; names are trimmed
                                // and lowercased but not checked against real enchantments here.
                                int lvl = enchSec.getInt(enchKey, 1);
                                if (lvl > 0) {
                                    enchants.put(enchKey.trim().toLowerCase(Locale.ROOT), lvl);
                                }
                            }
                        }

                        CrateReward reward = new CrateReward(
                                rewardId,
                                rSec.getString("display-name", mat.name()),
                                mat,
                                rSec.getInt("amount", 1),
                                money,
                                giveItem,
                                rSec.getStringList("commands"),
                                weight,
                                rSec.getBoolean("broadcast", false),
                                rewardLore,
                                enchants
                        );
                        rewards.add(reward);
                        // Running total of accepted weights: rewards weighted 1 and 3 give a total
                        // of 4.
                        totalWeight += reward.weight();
                    }
                }

                // A crate whose rewards were all rejected is left out entirely, so it cannot be
                // looked up or bound.
                if (rewards.isEmpty()) {
                    logger.warning("Skipping crate '" + crateId + "': no valid rewards configured.");
                    continue;
                }

                // Two config ids that differ only in case map to the same key, and the later one
                // replaces the earlier.
                crates.put(crateId.toLowerCase(Locale.ROOT), new CrateDefinition(
                        crateId.toLowerCase(Locale.ROOT),
                        displayName,
                        keyMat,
                        keyName,
                        keyLore,
                        rewards,
                        totalWeight
                ));
            }
        }

        // Must run after the crate table is rebuilt, because loadLocations() keeps only bindings
        // whose crate is still defined.
        loadLocations();
    }

    /**
     * Rebuilds the block bindings from the locations file, keeping an entry only if its key
     * deserializes and its crate exists in the current table; dropped entries vanish from the file
     * at the next save.
     */
    public void loadLocations() {
        crateBlocks.clear();
        if (!locationsFile.exists()) {
            // Creates the file with an empty locations section on first run.
            saveLocations();
            return;
        }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(locationsFile);
        ConfigurationSection sec = yaml.getConfigurationSection("locations");
        if (sec == null) {
            return;
        }
        for (String serialized : sec.getKeys(false)) {
            BlockKey key = BlockKey.deserialize(serialized);
            String crateId = sec.getString(serialized);
            if (key != null && crateId != null && crates.containsKey(crateId.toLowerCase(Locale.ROOT))) {
                crateBlocks.put(key, crateId.toLowerCase(Locale.ROOT));
            }
        }
    }

    /**
     * Rewrites the entire file from the in-memory bindings; an IO failure is only logged, so the
     * bindings stay in memory but may not be on disk.
     */
    public void saveLocations() {
        File dir = plugin.getDataFolder();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        YamlConfiguration yaml = new YamlConfiguration();
        // The section is created up front, so the file holds a locations key even when there are
        // no bindings.
        yaml.createSection("locations");
        for (Map.Entry<BlockKey, String> e : crateBlocks.entrySet()) {
            yaml.set("locations." + e.getKey().serialize(), e.getValue());
        }
        try {
            yaml.save(locationsFile);
        } catch (IOException ex) {
            logger.severe("Failed to save crates_locations.yml: " + ex.getMessage());
        }
    }

    public CrateDefinition getCrate(String id) {
        // The id is lowercased to match how crates are stored; a null id returns null instead of
        // throwing.
        return id == null ? null : crates.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<CrateDefinition> getCrates() {
        // A read-only live view: it reflects the next reload without the caller fetching it again.
        return Collections.unmodifiableCollection(crates.values());
    }

    /**
     * The crate id is lowercased but not checked here; a binding to an id missing from the crate
     * table is dropped the next time loadLocations() runs.
     */
    public void bindBlock(BlockKey key, String crateId) {
        crateBlocks.put(key, crateId.toLowerCase(Locale.ROOT));
        saveLocations();
    }

    public boolean unbindBlock(BlockKey key) {
        // The file is rewritten only when a binding was actually removed.
        if (crateBlocks.remove(key) != null) {
            saveLocations();
            return true;
        }
        return false;
    }

    public String getCrateAt(BlockKey key) {
        return crateBlocks.get(key);
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public int getSpinSteps() {
        return spinSteps;
    }

    public String getSpinSound() {
        return spinSound;
    }

    public String getWinSound() {
        return winSound;
    }

    public boolean isDailyEnabled() {
        return dailyEnabled;
    }

    public long getDailyCooldownMs() {
        return dailyCooldownMs;
    }

    public long getDailyStreakResetMs() {
        return dailyStreakResetMs;
    }

    /**
     * Wraps the streak over the highest configured day: with days 1..7, streak 8 maps to day 1 and
     * streak 15 to day 1, while streak 10 maps to 3. If the wrapped day has no entry, as with days
     * 1, 2 and 5 and streak 3, or a streak of 0 or below, the lowest configured day is returned;
     * the result is null only when no days are configured.
     */
    public DailyRewardDay getDailyDay(int streakDay) {
        if (dailyDays.isEmpty()) {
            return null;
        }
        int maxDay = dailyDays.lastKey();
        int normalized = ((streakDay - 1) % maxDay) + 1;
        DailyRewardDay exact = dailyDays.get(normalized);
        return exact != null ? exact : dailyDays.firstEntry().getValue();
    }

    public int getMaxDailyDay() {
        // Returns 1 rather than 0 when no days are configured.
        return dailyDays.isEmpty() ? 1 : dailyDays.lastKey();
    }
}
