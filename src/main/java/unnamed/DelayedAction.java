/*
 * Deferred action that TouchRegion.run executes after a short pause, and only when isReady is
 * true.
 */
package unnamed;

public interface DelayedAction
{
    public abstract boolean isReady();
    public abstract void execute();
}
