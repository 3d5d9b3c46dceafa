// Stand-in for Vault's API: the outcome of a transaction.
package net.milkbowl.vault.economy;

public record EconomyResponse(boolean transactionSuccess) {
}
