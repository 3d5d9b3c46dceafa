/*
 * Immutable records for crate configuration: rewards, crates, daily reward days and block
 * locations. CrateReward's compact constructor normalizes its inputs, so later code can rely on a
 * positive finite weight, an amount within one stack, non-negative money and non-null collections.
 * CrateDefinition draws a reward by weighted choice against the totalWeight it is given. BlockKey
 * turns a block position into a colon-joined string and parses it back.
 */
package ua.brabetro.simplecrates.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Material;

/** Crate, reward and daily-reward data records. */
public final class CrateModels {
    private CrateModels() {
    }

    /**
     * Reward entry inside a crate.
     * Gives an item (optionally with enchantments), grants money, runs console commands, or a mix.
     */
    public record CrateReward(
            String id,
            String displayName,
            Material material,
            int amount,
            double money,
            boolean giveItem,
            List<String> commands,
            double weight,
            boolean broadcast,
            List<String> lore,
            Map<String, Integer> enchantments) {

        /**
         * Rejects a weight that is zero, negative, NaN or infinite, and clamps amount to between 1
         * and the material's max stack. For a 64-stack material, 100 becomes 64 and 0 becomes 1.
         * Money that is negative, NaN or infinite becomes 0. Null lists and maps become empty
         * immutable copies.
         */
        public CrateReward {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(material, "material");
            if (weight <= 0 || !Double.isFinite(weight)) {
                throw new IllegalArgumentException("Reward weight must be positive: " + weight);
            }
            amount = Math.max(1, Math.min(amount, material.getMaxStackSize()));
            money = Double.isFinite(money) && money > 0 ? money : 0.0;
            commands = commands == null ? List.of() : List.copyOf(commands);
            lore = lore == null ? List.of() : List.copyOf(lore);
            // Enchantment keys validated later (Enchantment lookup needs the server).
            enchantments = enchantments == null ? Map.of() : Map.copyOf(enchantments);
            // A null or blank display name falls back to the material's enum name.
            displayName = displayName == null || displayName.isBlank() ? material.name() : displayName;
        }
    }

    /**
     * A configured crate; its physical key item is derived from this.
     */
    public record CrateDefinition(
            String id,
            String displayName,
            Material keyMaterial,
            String keyName,
            List<String> keyLore,
            List<CrateReward> rewards,
            double totalWeight) {

        /**
         * The id is lowercased, so lookups and the key items stamped with it use the lowercase
         * form; a null id throws here. totalWeight is stored as passed, not computed from the
         * rewards.
         */
        public CrateDefinition {
            id = id.toLowerCase(Locale.ROOT);
            keyLore = keyLore == null ? List.of() : List.copyOf(keyLore);
            rewards = rewards == null ? List.of() : List.copyOf(rewards);
        }

        /**
         * With weights 1 and 3 and a totalWeight of 4, the chances are 25% and 75%. A non-positive
         * totalWeight gives 0 instead of dividing.
         */
        public double chancePercent(CrateReward reward) {
            if (totalWeight <= 0) {
                return 0.0;
            }
            return (reward.weight() / totalWeight) * 100.0;
        }

        /**
         * Draws a target in [0, totalWeight) and walks the running sum of weights, returning the
         * first reward whose sum exceeds the target. With weights 1 and 3, a target of 2.5 passes
         * the sum 1 and stops at 4, so the second reward is returned.
         */
        public CrateReward roll(Random random) {
            if (rewards.isEmpty()) {
                throw new IllegalStateException("Crate '" + id + "' has no rewards configured.");
            }
            double target = random.nextDouble() * totalWeight;
            double cumulative = 0.0;
            for (CrateReward reward : rewards) {
                cumulative += reward.weight();
                if (target < cumulative) {
                    return reward;
                }
            }
            // Reached only when the target is not below the final running sum, for example when
            // totalWeight exceeds the sum of the weights; the last reward is then returned.
            return rewards.get(rewards.size() - 1);
        }
    }

    /** Daily reward entry (money + optional key + vanilla items). */
    public record DailyRewardDay(
            int day,
            String displayName,
            double money,
            String crateKeyId,
            int keyAmount,
            List<DailyItem> items) {
    }

    public record DailyItem(Material material, int amount) {
    }

    /** Serializable block location. */
    public record BlockKey(String world, int x, int y, int z) {
        public String serialize() {
            return world + ":" + x + ":" + y + ":" + z;
        }

        /**
         * Returns null for null input, for any count of colon-separated parts other than four (a
         * world name containing ':' also gives this), and for non-integer coordinates.
         */
        public static BlockKey deserialize(String raw) {
            if (raw == null) {
                return null;
            }
            String[] parts = raw.split(":");
            if (parts.length != 4) {
                return null;
            }
            try {
                return new BlockKey(parts[0],
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3]));
            } catch (NumberFormatException ex) {
                return null;
            }
        }
    }
}
