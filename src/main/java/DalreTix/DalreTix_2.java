/*
 * Entry point for the MIDlet. startApp builds the game screen once, binds it to this MIDlet, shows
 * it and starts it; pauseApp forwards to the screen's back handling, and destroyApp shuts the
 * screen down and drops it.
 */
package DalreTix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RallyGameScreen;
import unnamed.GameContext;

public class DalreTix_2 extends MIDlet
{
    private DalreTix_2 midlet;
    private RallyGameScreen gameScreen;

    public DalreTix_2()
    {
        midlet = null;
        gameScreen = null;
        midlet = this;
    }

    public final void startApp()
    {
        // The null check lets a resume after a pause reuse the existing screen instead of building
        // a second one.
        if(gameScreen == null)
        {
            gameScreen = new RallyGameScreen(midlet);
            gameScreen.attach(midlet);
            Display.getDisplay(this).setCurrent(gameScreen);
            gameScreen.start();
        }
    }

    public final void destroyApp(boolean flag)
    {
        if(gameScreen != null)
            gameScreen.shutdown();
        gameScreen = null;
    }

    public final void pauseApp()
    {
        gameScreen.handleBack();
    }

    public final void quitApp()
    {
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
        midlet = null;
    }
}
