/*
 * Tests run in name order on one game. a starts it and runs a one-lap rival race, and b runs an
 * elimination race from the main menu a returns to. c draws a car sprite over the screen's corner,
 * and d drives the horizon left by the races through its last event.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickRaceTest extends GameHarness {
    @Test
    public void a_quickRaceFromTheMenuToTheResults() throws Exception {
        startToMenu("DevCreditDisable: true\n");
        tap(FIRE);                                   // QUICK RACE
        assertEquals(30, BaseCanvas.getState());
        tap(RIGHT, 2);                               // car 3 is locked at the start
        tap(FIRE);
        // A locked car can't be picked: the screen stays on 30.
        assertEquals(30, BaseCanvas.getState());
        tap(LEFT, 2);
        tap(FIRE);                                   // car 1
        assertEquals(31, BaseCanvas.getState());
        tap(FIRE);                                   // easy
        assertEquals(72, BaseCanvas.getState());
        GameBase game = AppConfig.gameState;
        // The track the screen picked must be open to race.
        assertFalse(game.isTrackLocked(game.pickedTrack));
        game.raceType = 1;                           // rival race, one lap
        game.lapCount = 1;
        tap(SOFT_LEFT);                              // START
        raceToMenus();
        assertEquals(70, BaseCanvas.getState());
        assertEquals(game.pickedTrack, RallyGameScreen.selectedTrack);
        assertEquals(0, game.selectedRow);
        boolean[] seen = new boolean[7];
        // Column 0 holds car ids in 0..6; no id may appear twice among the six rows.
        for (int r = 0; r < 6; r++) {
            assertFalse(seen[game.standings[r][0]]);
            seen[game.standings[r][0]] = true;
        }
        // The player's row holds id 0.
        assertEquals(0, game.standings[GameBase.focusRow][0]);
        assertEquals(game.carIds[1], game.markedId);
        assertNotNull(GameContext.resources.loadImage(467785304277137L));   // menu images back
        tap(SOFT_LEFT);
        assertEquals(1, BaseCanvas.getState());
    }

    @Test
    public void b_anEliminationRaceTakesTheLastCarOutAtEachLap() throws Exception {
        // Quick race, car 1, easy, from the main menu that a ended on.
        tap(FIRE);
        tap(FIRE);
        tap(FIRE);
        GameBase game = AppConfig.gameState;
        game.raceType = 3;
        game.lapCount = 2;
        tap(SOFT_LEFT);
        raceToMenus();
        int out = game.hiddenCount;
        assertTrue(out == 2 || out == 1 && GameBase.focusRow == 5);   // one car a lap, or the player went out first
        // Eliminated cars fill the bottom rows, so with two out the player ranks in rows 0..3.
        assertTrue(GameBase.focusRow < 6 - out || out == 1);
    }

    @Test
    public void c_aCarAcrossTheBottomRightCornerIsClippedAndBlended() {
        int[] pixels = new int[40 * 20];
        java.util.Arrays.fill(pixels, 0xffff0000);
        pixels[0] = 0;                               // a transparent corner
        ZoomableImage car = new ZoomableImage(Image.createRGBImage(pixels, 40, 20, true), 100);
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0x00ff00);
        g.fillRect(0, 0, 240, 320);
        car.draw(g, 250, 325, 50);                   // 20 x 10 from (230, 315): half of it off the screen
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 230, 315, 1, 1);
        // The scaled transparent corner lets the green show at the car's top-left screen pixel;
        // the alpha byte is masked off.
        assertEquals(0x00ff00, pixel[0] & 0xffffff);
        screen.getRGB(pixel, 0, 1, 239, 319, 1, 1);
        // The last on-screen pixel, at (239, 319), is drawn red even though the car extends past
        // it.
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    @Test
    public void d_aLowHillAsTheLastEventOfATrackIsDrivenThroughAndDrawn() {
        Horizon horizon = RallyGameScreen.horizon;
        horizon.eventSteps = new int[] {RallyGameScreen.carLapIndex[0], 400};   // no pair after it
        horizon.dataIndex = 0;
        RallyGameScreen.carVelocities[0] = 200;
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int frame = 0; frame < 200; frame++) {
            // No assert: the test passes if 200 frames of update and paint run without an
            // exception.
            horizon.update(AppConfig.screen);
            horizon.paint(g);
        }
    }
}
