/*
 * The right soft key on the language list, the first screen, quits the game.
 */
package unnamed;

import org.junit.Test;

public class LanguageExitTest extends GameHarness {
    @Test
    public void theRightSoftKeyOnTheLanguageListLeavesTheGame() throws Exception {
        start("");
        tap(SOFT_RIGHT);
        waitFor(() -> GameContext.quitRequested, 5000);
    }
}
