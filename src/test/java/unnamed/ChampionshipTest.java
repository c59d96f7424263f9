/*
 * Plays the two races of the first cup of the first league from a fresh game. Along the way it
 * checks the locked second league, the track each race uses and the running point total in the
 * standings. At the end it checks the medal and points that are kept once saved data is read back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChampionshipTest extends GameHarness {
    @Test
    public void playsTheFirstCupOfTheFirstLeagueToItsEnd() throws Exception {
        startToMenu("DevCreditDisable: true\n");
        tap(DOWN);
        tap(FIRE);                                   // CHAMPIONSHIP, no progress yet
        assertEquals(42, BaseCanvas.getState());
        tap(RIGHT);
        tap(FIRE);                                   // league 2 is locked
        assertEquals(42, BaseCanvas.getState());
        tap(LEFT);
        tap(FIRE);
        // Into the cup list.
        assertEquals(48, BaseCanvas.getState());
        tap(FIRE);                                   // cup 1: two races
        assertEquals(44, BaseCanvas.getState());
        tap(FIRE);                                   // car 1
        tap(FIRE);                                   // easy
        // Car and difficulty chosen; START is now offered.
        assertEquals(46, BaseCanvas.getState());
        GameBase game = AppConfig.gameState;
        int total = 0;
        for (int race = 0; race < 2; race++) {
            assertEquals(race, game.levelIndex);
            tap(SOFT_LEFT);                          // START
            raceToMenus();
            // Race r runs the track at index 3 + 3r of the cup's level row, so index 3 and then
            // index 6.
            assertEquals(LevelData.levelData[0][0][3 + 3 * race], RallyGameScreen.selectedTrack);
            assertEquals(70, BaseCanvas.getState());
            // The player's points after this race, read from its standings row.
            total += game.standings[GameBase.focusRow][1];
            tap(SOFT_LEFT);                          // race result -> cup standings
            assertEquals(1, game.timed);
            // Standings are ordered by points, highest first.
            for (int r = 1; r < 6; r++) assertTrue(game.standings[r - 1][1] >= game.standings[r][1]);
            assertEquals(total, game.standings[GameBase.focusRow][1]);
            tap(SOFT_LEFT);
        }
        assertEquals(51, BaseCanvas.getState());     // cup summary
        // The medal the player's cup place earns must be the one stored for cup 0.
        int medal = game.medalForPlace(0, game.getPlace());
        assertEquals(medal, game.getMedal(0));
        assertEquals(total, game.getPoints(0));
        while (BaseCanvas.getState() != 48) tap(SOFT_LEFT);   // unlock screens, then the cup list
        GameBase.loadAll();                          // what the next start reads
        assertEquals(total, game.getTotal());
        assertEquals(medal, game.getMedal(0));
        assertEquals(0, game.levelCount());          // the cup is over: no run to continue
    }
}
