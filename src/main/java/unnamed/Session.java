package unnamed;

/**
 * Per-result state of the results screen: the index of its selected menu item.
 */
public final class Session {
    /**
     * This is static, so it outlives any one TagResultsForm. setResult resets it only when it
     * falls beyond the new menu.
     */
    public static int selectedIndex = 0;

    // Puts the results screen back on its first item, for a new result.
    public static void reset() {
        selectedIndex = 0;
    }
}
