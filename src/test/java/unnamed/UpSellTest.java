/*
 * With the up-sell descriptor keys set, the main menu opens in another state with one more row,
 * whose entry leads to a separate screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class UpSellTest extends GameHarness {
    @Test
    public void theUpSellJadAddsMoreGamesToTheMainMenu() throws Exception {
        startToMenu("ms-upSell: 1\nms-upSellUrl: http://127.0.0.1/more\n");
        assertEquals(82, BaseCanvas.getState());
        assertEquals(8, BaseCanvas.menuRows[BaseCanvas.menuIndex][8]);
        tap(DOWN);
        tap(FIRE);                                   // MORE GAMES
        assertEquals(80, BaseCanvas.getState());
        // The right soft key leaves the more-games screen for the state the menu had at start.
        tap(SOFT_RIGHT);
        assertEquals(82, BaseCanvas.getState());
    }
}
