/*
 * Drives the main menu of one game started once; the tests run in name order, each starting from
 * the screen the previous one left. They cover the ABOUT unlock code and the RESET GAME that
 * undoes it, help-text line breaking and the exit confirmation. They also check that options saved
 * on exit are read back.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameHarness {
    @BeforeClass
    public static void startGame() throws Exception {
        startToMenu("DevCreditDisable: true\n");
    }

    @Test
    public void a_theAboutCodeUnlocksAllAndResetGameLocksAgain() throws Exception {
        GameBase game = AppConfig.gameState;
        assertTrue(game.isLocked(6));
        tap(DOWN, 5);
        tap(FIRE);                                   // ABOUT
        assertEquals(4, BaseCanvas.getState());
        int[] code = {50, 55, 54, 50, 51, 55};
        // Six key codes typed on the ABOUT screen unlock cars, tracks and leagues at once.
        for (int i = 0; i < code.length; i++) tap(code[i]);
        assertTrue(GameMenuScreen.unlocked);
        assertFalse(game.isLocked(6));
        assertFalse(game.isTrackLocked(8));
        assertFalse(game.isCategoryLocked(2));
        tap(SOFT_RIGHT);
        assertEquals(1, BaseCanvas.getState());
        tap(UP);
        tap(FIRE);                                   // OPTIONS
        tap(DOWN, 4);
        tap(FIRE);                                   // RESET GAME
        assertEquals(13, BaseCanvas.getState());
        tap(DOWN);
        tap(FIRE);                                   // YES
        // Confirming the reset returns to the options list with everything locked again.
        assertEquals(3, BaseCanvas.getState());
        assertTrue(game.isLocked(6));
        assertTrue(game.isTrackLocked(8));
        tap(SOFT_RIGHT);
    }

    @Test
    public void b_aHelpTextIsDrawnDownToItsLastLine() throws Exception {
        GameContext.frameInterval = 2000;            // no frame draws meanwhile
        // Gives a frame already running time to end before checking that the frame thread sleeps.
        Thread.sleep(200);
        waitFor(GameHarness::betweenFrames, 5000);
        // The '|' splits the text into two lines; lineCount of the selected font reports how many
        // were laid out.
        AppConfig.stage.drawCenteredText(Image.createImage(240, 320).getGraphics(), new ByteString("FIRST LINE|LAST LINE").data, 40, 0);
        int lines = BaseCanvas.fonts[BaseCanvas.fontSel].lineCount;
        // Restored before the assert so a failure doesn't leave later tests with slow frames.
        GameContext.frameInterval = 80;
        assertEquals(2, lines);
    }

    @Test
    public void b_exitAsksAndNoReturnsToTheMenu() throws Exception {
        assertEquals(1, BaseCanvas.getState());
        tap(DOWN, 6);
        tap(FIRE);                                   // EXIT
        assertEquals(10, BaseCanvas.getState());
        // The cursor starts on NO, so FIRE right away declines.
        tap(FIRE);                                   // NO
        assertEquals(1, BaseCanvas.getState());
        assertFalse(GameContext.quitRequested);
    }

    @Test
    public void c_optionsAreKeptAfterTheGameIsClosed() throws Exception {
        tap(UP, 2);
        tap(FIRE);                                   // OPTIONS
        assertEquals(3, BaseCanvas.getState());
        tap(FIRE);                                   // music off
        tap(DOWN, 2);
        tap(FIRE);                                   // auto-accelerate on
        tap(DOWN);
        tap(FIRE);                                   // km/h
        assertEquals(0, AppConfig.slotValues[0]);
        assertEquals(1, AppConfig.slotValues[4]);
        assertEquals(1, AppConfig.slotValues[13]);
        tap(SOFT_RIGHT);
        tap(DOWN, 6);
        tap(FIRE);
        tap(DOWN);
        tap(FIRE);                                   // EXIT, YES
        waitFor(() -> GameContext.quitRequested, 5000);
        // Overwrites the in-memory values so only what exiting saved can bring them back.
        AppConfig.slotValues[4] = AppConfig.slotValues[13] = 0;
        AppConfig.slotValues[0] = 100;
        GameBase.loadAll();                          // what the next start reads
        assertEquals(0, AppConfig.slotValues[0]);
        assertEquals(1, AppConfig.slotValues[4]);
        assertEquals(1, AppConfig.slotValues[13]);
        assertEquals(1, AppConfig.slotValues[8]);
    }
}
