/*
 * Boots through the harness to the main menu with an empty descriptor, then checks menu state,
 * config, an image lookup, a string entry and queued key handling.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void startsThroughLanguageAudioAndSplashesToTheMainMenu() throws Exception {
        startToMenu("");
        assertEquals(1, BaseCanvas.getState());
        assertEquals(7, BaseCanvas.menuRows[BaseCanvas.menuIndex][8]);
        assertEquals(100, AppConfig.slotValues[0]);
        assertNotNull(GameContext.resources.loadImage(355797113322075L));
        assertEquals("QUICK RACE", StringTable.entries[30].toString());
        AppConfig.screen.keyPressed(DOWN);           // two presses before a frame takes one: neither is lost
        AppConfig.screen.keyReleased(DOWN);
        tap(DOWN);
        // The focus reaches 2 only if both DOWN moves register: the press queued before any frame,
        // and the tap.
        assertEquals(2, BaseCanvas.focusIndex);
    }
}
