/*
 * Starts the game with demo-mode descriptor properties and plays the demo race briefly. It then
 * ends the race from the pause menu and checks that the screen that follows offers BUY before
 * exiting.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DemoTest extends GameHarness {
    @Test
    public void theDemoJadOffersTheDemoRaceWhichEndsOnTheDemoOverScreen() throws Exception {
        startToMenu("ms-demoMode: 2\nms-demoUrl: http://127.0.0.1/buy\n");
        // The demo build opens on its own menu, state 86.
        assertEquals(86, BaseCanvas.getState());
        assertEquals(6, BaseCanvas.menuRows[BaseCanvas.menuIndex][8]);
        tap(DOWN);
        tap(FIRE);                                   // PLAY DEMO
        assertEquals(84, BaseCanvas.getState());
        tap(SOFT_LEFT);                              // PLAY
        waitFor(() -> GameContext.state == 9, 20000);
        // The demo race runs with the first car and the first choice.
        assertEquals(0, AppConfig.gameState.selectedRow);
        assertEquals(0, AppConfig.gameState.playerChoice);
        // Lets the countdown end before pausing.
        Thread.sleep(4000);
        tap(SOFT_RIGHT);                             // pause: its last item ends the demo
        int[] row = BaseCanvas.menuRows[BaseCanvas.menuIndex];
        assertEquals(146, row[row.length - 3]);
        tap(DOWN, 5);
        tap(FIRE);
        assertEquals(14, BaseCanvas.getState());
        tap(DOWN);
        tap(FIRE);                                   // YES
        // Ending the demo returns to the menus, on state 87.
        waitFor(() -> GameContext.state == 8 && BaseCanvas.getState() == 87, 10000);
        Thread.sleep(300);
        assertEquals(145, BaseCanvas.menuRows[BaseCanvas.menuIndex][3]);   // BUY
        tap(SOFT_RIGHT);                             // EXIT
        waitFor(() -> GameContext.quitRequested, 5000);
    }
}
