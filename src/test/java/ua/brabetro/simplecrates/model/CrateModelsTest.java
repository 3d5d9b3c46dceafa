/*
 * Checks CrateDefinition's weighted pick and chance percentages, CrateReward's checks and
 * clamping, and BlockKey's text round trip. fixed yields a Random whose nextDouble returns one
 * chosen value, which pins where each roll lands.
 */
package ua.brabetro.simplecrates.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import ua.brabetro.simplecrates.model.CrateModels.BlockKey;
import ua.brabetro.simplecrates.model.CrateModels.CrateDefinition;
import ua.brabetro.simplecrates.model.CrateModels.CrateReward;

class CrateModelsTest {
    private static CrateReward reward(String id, double weight) {
        return new CrateReward(id, null, Material.DIAMOND, 1, 0, true, null, weight, false, null, null);
    }

    private static Random fixed(double value) {
        return new Random() {
            @Override
            public double nextDouble() {
                return value;
            }
        };
    }

    @Test
    void rollWalksTheWeightsAndChanceIsTheShareOfTheTotal() {
        CrateReward one = reward("one", 1);
        CrateReward three = reward("three", 3);
        CrateDefinition crate = new CrateDefinition("Box", "Box", Material.TRIPWIRE_HOOK, "Key", null, List.of(one, three), 4);
        // Weights 1 and 3 with total 4: the draw scaled by 4 gives 0.8 for 0.2, inside the first
        // weight, and 2.5 for 0.625, past 1.
        assertEquals(one, crate.roll(fixed(0.2)));
        assertEquals(three, crate.roll(fixed(0.625)));
        assertEquals(25.0, crate.chancePercent(one));
        assertEquals(75.0, crate.chancePercent(three));

        CrateDefinition overweighted = new CrateDefinition("box", "Box", Material.TRIPWIRE_HOOK, "Key", null, List.of(one, three), 8);
        // 0.99 times total 8 is 7.92, past the weights' sum of 4; the last reward is expected.
        assertEquals(three, overweighted.roll(fixed(0.99)));
        // A total of 0 must give 0 percent, not a division by zero.
        assertEquals(0.0, new CrateDefinition("box", "Box", Material.TRIPWIRE_HOOK, "Key", null, List.of(one), 0).chancePercent(one));
        assertThrows(IllegalStateException.class,
                () -> new CrateDefinition("box", "Box", Material.TRIPWIRE_HOOK, "Key", null, null, 1).roll(new Random()));
    }

    @Test
    void rewardRejectsNonPositiveWeightsAndClampsAmountAndMoney() {
        assertThrows(IllegalArgumentException.class, () -> reward("zero", 0));
        assertThrows(IllegalArgumentException.class, () -> reward("nan", Double.NaN));
        // Expected: amount 5 becomes 1, DIAMOND_SWORD's max stack in the Material stub, money -3
        // becomes 0, and the blank name becomes the material name.
        CrateReward clamped = new CrateReward("x", " ", Material.DIAMOND_SWORD, 5, -3, true, null, 1, false, null, null);
        assertEquals(1, clamped.amount());
        assertEquals(0.0, clamped.money());
        assertEquals("DIAMOND_SWORD", clamped.displayName());
    }

    @Test
    void blockKeyRoundTripsAndRejectsMalformedText() {
        BlockKey key = new BlockKey("world", -4, 64, 12);
        assertEquals("world:-4:64:12", key.serialize());
        assertEquals(key, BlockKey.deserialize(key.serialize()));
        assertNull(BlockKey.deserialize(null));
        // Five colon-separated parts, as from a world name containing a colon, give null.
        assertNull(BlockKey.deserialize("my:world:1:2:3"));
        assertNull(BlockKey.deserialize("world:1:two:3"));
    }
}
