// Stand-in server: what the stand-in's events share, the cancelled flag.
package standin;

public abstract class ServerEvent {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
