package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called on the game's own session while the game waits at its language list. */
public class RulesTest extends GameHarness {
    /**
     * One session is shared by all tests, so each sets the fields it reads.
     */
    static GameBase game;

    @BeforeClass
    public static void startGame() throws Exception {
        start("");
        game = AppConfig.gameState;
    }

    @Test
    public void bestLapsKeepTheThreeFastestAndOnlyANewBestIsARecord() {
        game.newRecord = false;
        game.recordLapTime(4, 50000);
        game.recordLapTime(4, 40000);
        // Cleared so that only the 45000 lap is checked.
        game.newRecord = false;
        game.recordLapTime(4, 45000);
        assertFalse(game.newRecord);
        game.recordLapTime(4, 60000);                // slower than all three: not kept
        assertArrayEquals(new long[] {40000, 45000, 50000}, GameBase.bestLaps[4]);
        game.recordLapTime(4, 30000);
        assertTrue(game.newRecord);
        // A new record also stores its lap time in AppConfig.score.
        assertEquals(30000, AppConfig.score);
        assertArrayEquals(new long[] {30000, 40000, 45000}, GameBase.bestLaps[4]);
    }

    @Test
    public void theFirstRaceTimeCountsUntilTheNextRace() {
        game.phase = 2;
        game.raceType = 2;
        game.endEvent();
        game.recordRaceTime(70000, 0);
        game.recordRaceTime(5, 0);                   // eliminated on the last line: a second call
        game.finishRace();
        // The second call in the same race leaves the 70000 in place.
        assertEquals(70000, game.standings[0][1]);
        // A new event lets the next time replace it.
        game.endEvent();
        game.recordRaceTime(65000, 0);
        game.finishRace();
        assertEquals(65000, game.standings[0][1]);
    }

    @Test
    public void anEliminatedPlayerIsRankedBehindTheCarsStillRunning() {
        game.phase = 0;
        game.raceType = 3;
        game.selectedRow = 0;
        game.applyCup();
        game.hiddenCount = 2;                        // two cars out, then the player: last of the four left
        GameBase.position = 4;
        game.finishRace();
        // The player is in row 3 of six, ahead of the two cars that went out.
        assertEquals(3, GameBase.focusRow);
        assertEquals(0, game.standings[3][0]);
        assertEquals(3, game.standings[3][1]);
    }

    @Test
    public void aCupEndsWithAMedalThatOnlyImprovesAndUnlocksTheNextLeague() throws Exception {
        game.initPositions();
        assertTrue(game.isCategoryLocked(1));
        assertTrue(game.isLocked(2));
        assertTrue(game.isTrackLocked(2));
        assertFalse(game.isTrackLocked(3));
        playCup(0, 2, 2);                            // second twice: 12 points, second in the cup
        assertEquals(12, game.getPoints(0));
        assertTrue(game.cupFinished);
        assertEquals(1, game.getMedal(0));           // silver
        assertEquals(-1, game.slotC);                // 12 < 18
        playCup(0, 3, 3);                            // worse: the silver and the 12 points stay
        assertEquals(1, game.getMedal(0));
        assertEquals(12, game.getPoints(0));
        // Two wins give 10 + 10 = 20 points and a gold medal.
        playCup(0, 1, 1);
        assertEquals(2, game.getMedal(0));
        // 20 points come from two wins, a win being worth 10.
        assertEquals(20, game.getTotal());
        assertEquals(1, game.slotC);                 // 20 >= 18: league 2, its first car and new track
        assertEquals(2, game.slotB);
        assertEquals(2, game.slotA);
        assertFalse(game.isCategoryLocked(1));
        assertFalse(game.isLocked(2));
        assertFalse(game.isTrackLocked(2));
        game.category = 1;
        assertFalse(game.isDone(0));
        assertTrue(game.isDone(1));                  // its second cup needs 48
    }

    @Test
    public void aCupLeftHalfWayContinuesAfterARestart() throws Exception {
        game.initPositions();
        game.phase = 1;
        game.category = 1;
        game.cupId = 3;
        game.selectedRow = 2;
        game.setLevels(1, 3);
        game.applySelection();
        game.addRacePoints();                           // one race of two done
        game.finishEvent();
        assertFalse(game.cupFinished);
        GameBase.loadAll();
        // After the reload, one race is recorded.
        assertEquals(1, game.levelCount());
        game.selectedRow = 0;
        // Loading the saved run restores the car the cup was started with.
        game.loadLevel();
        assertEquals(2, game.selectedRow);
        // Moves on to the cup's next event.
        game.levelIndex = game.levelCount();
        game.resetPlayer();
        assertEquals(2, game.pickedTrack);           // its second event: track 2, elimination, 3 laps
        assertEquals(3, game.raceType);
        assertEquals(3, game.lapCount);
        // Another cup has no saved run.
        game.cupId = 0;
        assertEquals(0, game.levelCount());
    }

    @Test
    public void resetGameClearsProgressButKeepsTheOptions() {
        game.unlockCars();
        game.recordLapTime(0, 1000);
        AppConfig.slotValues[13] = 1;
        game.clearRun();
        GameBase.loadAll();
        assertTrue(game.isLocked(6));
        assertEquals(0, GameBase.bestLaps[0][0]);
        assertEquals(1, AppConfig.slotValues[13]);
    }

    /** Plays cup (0, cup) with the player finishing each race at the given places. */
    private static void playCup(int cup, int... places) {
        game.phase = 1;
        game.category = 0;
        game.cupId = cup;
        game.selectedRow = 0;
        game.levelIndex = 0;
        // Only this play's points are cleared; the cup's best points and medal stay when a later
        // play does worse.
        game.resetScores();
        game.setLevels(0, cup);
        game.applySelection();
        // Each race resets the player, applies the cup, then sets the place before finishRace so
        // the race is scored at that place.
        for (int race = 0; race < places.length; race++) {
            game.resetPlayer();
            game.applyCup();
            game.endEvent();
            GameBase.position = places[race];
            game.finishRace();                       // sends -38: the race counts for the cup
            game.finishEvent();
        }
    }
}
