/*
 * Opens crates from their blocks and keeps the crate inventories read-only. A main-hand click on a
 * bound block is cancelled: a left-click shows the preview, a right-click opens the crate. Clicks
 * and drags in an inventory held by a CrateGuiHolder are cancelled.
 */
package ua.brabetro.simplecrates.listener;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

import ua.brabetro.simplecrates.config.CrateConfig;
import ua.brabetro.simplecrates.model.CrateModels.BlockKey;
import ua.brabetro.simplecrates.model.CrateModels.CrateDefinition;
import ua.brabetro.simplecrates.service.CrateService;

public class CrateListener implements Listener {
    private final CrateConfig config;
    private final CrateService service;

    public CrateListener(CrateConfig config, CrateService service) {
        this.config = config;
        this.service = service;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // The off-hand event of the same click would open the crate a second time.
        if (block == null || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        CrateDefinition crate = config.getCrate(config.getCrateAt(
                new BlockKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ())));
        if (crate == null) {
            return;
        }
        event.setCancelled(true);
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            service.openPreviewGui(event.getPlayer(), crate);
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            service.tryOpenCrate(event.getPlayer(), crate);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof CrateService.CrateGuiHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof CrateService.CrateGuiHolder) {
            event.setCancelled(true);
        }
    }
}
