/*
 * Starts a quick race and pauses it. It checks that neither the race clock nor the player's
 * distance moves while paused, and that resuming adds under a second. It then quits the race back
 * to the main menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest extends GameHarness {
    @Test
    public void theRaceClockStandsStillWhilePaused() throws Exception {
        startToMenu("DevCreditDisable: true\n");
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        tap(SOFT_LEFT);                              // quick race with car 1, easy
        waitFor(() -> GameContext.state == 9, 20000);
        Thread.sleep(4000);                          // countdown over, racing
        tap(SOFT_RIGHT);
        // Paused: game state 10, with the pause menu, 21, on screen.
        assertEquals(10, GameContext.state);
        assertEquals(21, BaseCanvas.getState());
        long clock = AppConfig.clock;
        int distance = RallyGameScreen.carTrackOffsets[0];
        Thread.sleep(1500);
        assertEquals(clock, AppConfig.clock);
        assertEquals(distance, RallyGameScreen.carTrackOffsets[0]);
        tap(FIRE);                                   // RESUME
        assertEquals(9, GameContext.state);
        // The 1.5 s spent paused is not added to the clock on resume.
        assertTrue(AppConfig.clock - clock < 1000);
        tap(SOFT_RIGHT);                             // pause again, quit the race
        assertEquals(21, BaseCanvas.getState());
        tap(DOWN, 5);
        tap(FIRE);
        // The quit item asks for confirmation first.
        assertEquals(11, BaseCanvas.getState());
        tap(DOWN);
        tap(FIRE);                                   // YES
        waitFor(() -> GameContext.state == 8 && BaseCanvas.getState() == 1, 10000);
    }
}
