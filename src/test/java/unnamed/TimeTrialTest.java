/*
 * Plays a one-lap time trial from the main menu to the results screen, with no opponents, and
 * checks that the best lap is recorded, scored and reloaded from storage.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeTrialTest extends GameHarness {
    @Test
    public void timeTrialRecordsTheBestLapAndKeepsIt() throws Exception {
        startToMenu("DevCreditDisable: true\n");
        tap(DOWN, 2);
        tap(FIRE);                                   // TIME TRIAL
        assertEquals(60, BaseCanvas.getState());
        tap(FIRE);                                   // first region
        assertEquals(61, BaseCanvas.getState());
        tap(RIGHT, 2);
        // The cursor stays two steps right, so the screen must not change.
        tap(FIRE);                                   // track 3 of the region is locked
        assertEquals(61, BaseCanvas.getState());
        tap(LEFT, 2);
        tap(FIRE);                                   // track 0
        assertEquals(64, BaseCanvas.getState());
        tap(FIRE);                                   // car 1
        assertEquals(65, BaseCanvas.getState());
        assertEquals(2, BaseCanvas.focusIndex);      // 3 laps offered first
        tap(UP, 2);
        tap(FIRE);                                   // 1 lap
        assertEquals(72, BaseCanvas.getState());
        // Held across the race so the same object can be checked on the results screen.
        GameBase game = AppConfig.gameState;
        assertEquals(2, game.raceType);
        assertEquals(1, game.lapCount);
        tap(SOFT_LEFT);
        raceToMenus();
        assertEquals(70, BaseCanvas.getState());
        for (int k = 1; k < 6; k++) assertEquals(-1, RallyGameScreen.carTypes[k]);   // no opponents
        // The first best-lap slot is filled by this run, flagged as a record and reported as the
        // score.
        long best = GameBase.bestLaps[0][0];
        assertTrue(best > 0);
        assertTrue(game.newRecord);
        assertEquals(best, AppConfig.score);
        // With one lap, the total race time in the first standings row can never be below the best
        // lap.
        assertEquals(0, game.standings[0][0]);
        assertTrue(game.standings[0][1] >= best);
        // Clearing the value first proves that loadAll restores it from storage rather than
        // leaving the old value in place.
        GameBase.bestLaps[0][0] = 0;
        GameBase.loadAll();                          // what the next start reads
        assertEquals(best, GameBase.bestLaps[0][0]);
    }
}
