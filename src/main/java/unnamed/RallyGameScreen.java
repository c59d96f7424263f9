/*
 * Runs a MIDP rally race screen as a per-tick state machine: updateState advances the loading,
 * splash, menu, race and pause states, and paintState draws whichever state is current. Race data
 * lives in static parallel arrays of 30 slots: slot 0 is the player, slots 1–5 are rivals and
 * slots 6–29 hold track objects, each tagged by a type code where -1 marks a free slot. Each race
 * frame, paintRace draws the sky and parallax, lets horizon advance, moves everything in
 * updateCars, draws it back to front, then applies player physics and the HUD. That drawing relies
 * on images and the dashboard built by loadResources and on slot values set by resetRace.
 */
package unnamed;

import DalreTix.DalreTix_2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited state, pendingAction, keyState and resources fields are the shared channel between
 * input handling, updateState and paintState.
 */
public final class RallyGameScreen extends GameContext {
    /**
     * Once the player finishes or is knocked out, finishTimer is set to clock plus this wait.
     * While finishTimer is non-zero, updatePhysics only brakes the player.
     */
    private static final long FINISH_WAIT_MS = 5000L;
    public static DalreTix_2 midlet;
    public static Horizon horizon;
    public static Dashboard dashboard;
    public static int tickCount;
    /**
     * Backdrop layers for drawParallax, indexed like TrackData.selected. loadResources fills only
     * slots 0 and 2.
     */
    public static Image backdropImages[] = new Image[3];
    /**
     * The player's five steering frames, loaded from the packed image chosen by
     * gameState.selectedRow.
     */
    public static Image carImages[] = new Image[5];
    public ZoomableImage sprites[] = new ZoomableImage[2];
    private static Image curveSignImage;
    /**
     * startPositions records each car's lateral position every frame: updatePhysics sets slot 0
     * and updateCars sets the rivals.
     */
    public static final int startPositions[] = new int[30];
    private static final int carLaps[] = new int[30];
    private static final int carDistances[] = new int[30];
    private static final int carSpeeds[] = new int[30];
    /**
     * Slot type codes: -1 free, 0 player, 1 rival, 2 the lap-counting banner object, and other
     * values are scenery that is dropped once behind the player.
     */
    public static final int carTypes[] = new int[30];
    public static final int carX[] = new int[30];
    public static final int carOrder[] = new int[30];
    public static final int carVelocities[] = new int[30];
    /**
     * Distance along the track in units 16 times finer than the sort keys. carSortKeys holds
     * (offset - player offset) >> 4, so an object 1600 units ahead gets key 100.
     */
    public static final int carTrackOffsets[] = new int[30];
    public static final int carSortKeys[] = new int[30];
    public static int selectedTrack;
    private static long lastLapTime;
    private static long lapTimeDelta;
    /**
     * Grid distances for the six starting slots. resetRace takes them in order, skips the player's
     * slot and shifts them by 16.
     */
    private static final int steerOffsets[] = {
        120, 100, 0, -50, -70, -120
    };
    /**
     * Lateral lane for each grid slot. The player gets it as carX[0], and rivals get it in
     * carSpeeds, which updateCars uses as the lane factor.
     */
    private static final int steerLimits[] = {
        0, 200, 0, 200, 0, 200
    };
    public static int playerSteerSmoothed;
    public static int playerSteer;
    private static int bumpCounter;
    private static int wobbleAccumulator;
    /**
     * Per-car progress along the minimap segment. drawCars adds velocity each frame and rolls over
     * every speedTable[6] units into carLapIndex.
     */
    public static final int carSegmentProgress[] = new int[6];
    public static final int carLapIndex[] = new int[6];
    /**
     * Sky gradient of 23 colours: drawSky uses the last one for the bottom band and the other 22
     * for 10-pixel bands from y 210 up to 0.
     */
    public static final int gradientColors[] = new int[23];
    private static int raceStartDelay;
    private static int countdownTimer;
    private static long finishTimer;
    /**
     * Screen rectangle (x, y, width, height) of the last drawn type-2 banner. resetRace puts -1 in
     * entry 0 to mark it unset.
     */
    public static final int finishHighlight[] = new int[4];
    private static int startCountdown;
    /**
     * Maps carIndex & 3 to entries of the two banner colour tables used for type-4 objects.
     */
    private static final int paletteIndexes[] = {
        0, 1, 2, 3
    };
    private static final int roadColorsLight[] = {
        0xFFFFFF, 0x6080A0, 0xFFFFFF, 0xFFFFFF, 0x6080A0, 0xFFFFFF
    };
    private static final int roadColorsDark[] = {
        0x0, 0xA0C0E0, 0x0, 0xFF, 0xA0C0E0, 0xFF
    };
    public static boolean gameInitialized;
    private static long raceStartTime;
    private int attractTimer = 0;
    /**
     * Sound resource ids, passed with soundTypes to device.load once the main loading finishes.
     */
    public static final long soundIds[] = {
        269680337910007L, 355501215045349L
    };
    public static final int soundTypes[] = {
        1, 1
    };
    private static boolean playerOut = false;
    private Image splashImage;
    private int loadingImageX;
    private int loadingImageY;
    private long loadStartTime;
    private int loadStep;
    /**
     * Splash images shown in order while loading. loadStepDelays[loadStep + 1] is how long the
     * current step stays before the next image is loaded.
     */
    public final long splashIds[] = {
        361561597954747L, 366235087796945L, 372300135798243L
    };
    public final long loadStepDelays[] = {
        1000L, 4500L, 3200L, 3200L
    };
    private static int fadeFrames = 0;
    private static int trackIndexCurrent = 0;
    private static int carImageWidth = 0;
    public static ZoomableImage carSprites[] = new ZoomableImage[15];
    public static Image overlayImages[] = new Image[1];
    public long clockBase;
    private static int progressValue = 0;
    public static int boostFrames = 0;
    public static boolean leaderAhead = false;
    /**
     * Only entry 6 is read in this class: it is the track length of one minimap segment, and
     * pointCount times it is one lap.
     */
    public static int speedTable[] = {
        160, 190, 175, 135, 209, 0x190, 0x4b0
    };
    /**
     * Entries read by updatePhysics: [0] steer step, [1] return-to-centre rate, [2] curve drift
     * divisor, [3] slope gain, [4] steering drag.
     */
    public static int steerConfig[] = {
        2, 4, 900, 40, 45
    };
    /**
     * Entries [1] and [2] bound the road (outside it the car bumps and slows), and [3] and [4] are
     * hard limits that move with playerSteer.
     */
    public static int offsetConfig[] = {
        0, -190, 220, -190, 240
    };
    /**
     * Rival speed caps around 280: leaderAhead allows 280 + [0], otherwise rivals are held to 280
     * - [1]. loadResources sets both entries from playerChoice.
     */
    public static int speedLimits[] = {
        45, 20, 0x5dc
    };
    public static int tiltConfig[] = {
        1, 1
    };

    public RallyGameScreen(DalreTix_2 midlet1) {
        // Long.MIN_VALUE makes the first splash deadline lie far in the past, so state 5 loads the
        // first splash on its first tick. loadStep -1 means no splash is shown yet.
        loadStartTime = 0x8000000000000000L;
        loadStep = -1;
        midlet = midlet1;
        AppConfig.screen = this;
        AppConfig.load(midlet1);
        // Frame interval in milliseconds between ticks.
        GameContext.frameInterval = 80L;
    }

    public final void paintState(Graphics g) {
        switch (GameContext.state) {
        default:
            break;

		case 3: // '\003'
		// A negative result means no choice yet. Choice 0 zeroes both volume slots, and any other
		// choice restores both to 100 only if both were zero, so earlier volumes are kept.
		int i = AppConfig.stage.drawAudioPrompt(g, GameContext.keyState);
		if(i >= 0) {
		    if(i == 0){
		    	AppConfig.slotValues[1] = 0;
		    	AppConfig.slotValues[0] = 0;
		    } else if(AppConfig.slotValues[0] == 0 && AppConfig.slotValues[1] == 0) {
		    	AppConfig.slotValues[0] = 100;
		    	AppConfig.slotValues[1] = 100;
		    }
		    state = 15;
		    return;
		}
            break;

        case 4: // '\004'
            // Result 0 leads to state 1, which makes updateState request quitting. Result 1
            // allocates strings and moves on to the audio prompt.
            switch(AppConfig.stage.drawLanguageMenu(g, 31, GameContext.keyState)){
            case 0: // '\0'
                state = 1;
                return;

            case 1: // '\001'
                StringTable.allocate(148, 127, 134, 135);
                state = 3;
                GameContext.needsRedraw = true;
                return;
            }
		    return;
		    
        case 9: // '\t'
            paintRace(g);
            return;

        case 5: // '\005'
            drawLoadingOverlay(g);
            // The progress bar appears only while a splash is loaded.
            if(splashImage != null){
                AppConfig.stage.drawBar(g, GameContext.resources.getProgress(), false);
            }
            break;
            
		case 6: // '\006'
	        drawLoadingOverlay(g);
	        // State 6 keeps drawing the bar for fadeFrames frames (set to 10 when loading ends),
	        // so it stays visible briefly after reaching full.
	        if(fadeFrames > 0)
	        {
	            fadeFrames--;
	            AppConfig.stage.drawBar(g, GameContext.resources.getProgress(), false);
	        }
		    break;
		    
		case 13: // '\r'
		    AppConfig.stage.drawTransition(g, GameContext.resources.getProgress());
		    break;

		case 14: // '\016'
		    AppConfig.stage.drawTransition(g, GameContext.resources.getProgress());
		    break;

        case 10: // '\n'
        case 11: // '\013'
        case 8:
        	AppConfig.stage.paint(g);
        	break;

        case 1: // '\001'
        case 7: // '\007'
            break;
        }

	}

    public final void updateState() {
        // pendingAction 3 stops all sounds before the device update and is then cleared below, so
        // it acts for one tick only.
        if(AppConfig.device != null) {
            if(pendingAction == 3){
            	AppConfig.device.stopAll();
            }
            AppConfig.device.update();
        }
        if(pendingAction == 3){
            pendingAction = 0;
        }
        switch(state) {
        case 0: // '\0'
            // Boot order: 0 → 2 (initGame) → 19 (first batch) → 20 (wait) → 17 → 18 (wait) → 4,
            // the language menu.
            state = 2;
            return;

        case 2: // '\002'
            initGame();
            setLoading(true);
            state = 19;
            return;

        case 19: // '\023'
        {
            long aResourceId[] = {
                -4294967296L, 21057994471L
            };
            resources.requestLoad(aResourceId);
            state = 20;
            return;
        }
        case 20: // '\024'
            // status 2 is the loaded value that every waiting state polls for before moving on.
            if(resources.status == 2) {
                AppConfig.stage.initImages();
                state = 17;
                MenuRange.flushPending();
            }
            return;

        case 17: // '\021'
            // Requests are only queued when the loader is idle.
            if(!isBusy()) {
                long al2[] = {
                    361561597954747L
                };
                resources.requestLoad(al2);
                state = 18;
            }
            return;
        case 18: // '\022'
            if(resources.status == 2) {
                state = 4;
                MenuRange.flushPending();
            }
            return;

        case 15: // '\017'
            if(!isBusy()) {
                long baseIds[] = {
                    -4294967295L, 6574619291585L, 366235087796945L, 372300135798243L, 355797113322075L,
                    460058957846408L, 476865341507839L, 482557981023221L, 465674798442998L, 467785304277137L,
                    462145063005386L, 470801621743111L, 475206482682868L, 473613954030921L, 471885169925523L,
                    499209632644236L, 466577664862834L, 128445485512977L, 133001128320982L, 137287348793766L,
                    141938464151223L, 146734518593687L, 151588608988017L, 156425019467787L, 269680337910007L,
                    355501215045349L
                };
                long trackIds[];
                // The fixed id list is followed by the track's own ids from TrackData. All are
                // requested at once, and state 5 shows splashes until they arrive.
                long allIds[] = new long[(trackIds = TrackData.collectResourceIds()).length + baseIds.length];
                System.arraycopy(baseIds, 0, allIds, 0, baseIds.length);
                System.arraycopy(trackIds, 0, allIds, baseIds.length, trackIds.length);
                resources.requestLoad(allIds);
                needsRedraw = true;
                state = 5;
            }
            return;

        case 3: // '\003'
        case 4: // '\004'
            // Menus are driven from paintState, so in states 3 and 4 a pending back action is
            // dropped.
            pendingAction = 0;
            return;
        case 5: // '\005'
            if(resources.status == 2) {
                // When loading finishes, stage and sound resources are set up before entering
                // state 6, which shows the remaining splashes.
                AppConfig.stage.loadResources();
                AppConfig.device.load(resources, soundIds, soundTypes);
                MenuRange.flushPending();
                state = 6;
                fadeFrames = 10;
                return;
            }
            // The next splash is shown only once the current step's delay has passed and splashes
            // remain. If loadImage returns null, loadStep stays put and the load is retried next
            // tick.
            if(System.currentTimeMillis() <= loadStartTime + loadStepDelays[loadStep + 1] || loadStep + 1 >= splashIds.length){
                return;
            }
            splashImage = resources.loadImage(splashIds[loadStep + 1]);
            if(splashImage != null){
                loadStep++;
                // Centres the splash. For a 176-wide screen and a 120-wide image, x = 56.
                loadingImageX = screenWidth - splashImage.getWidth() >> 1;
                loadingImageY = screenHeight - splashImage.getHeight() >> 1;
                loadStartTime = System.currentTimeMillis();
            }
            return;
		    	
        case 6: // '\006'
		{
		    if(System.currentTimeMillis() > loadStartTime + loadStepDelays[loadStep + 1]) {
		        // After the last splash's delay, all three splash ids are released and control
		        // goes to the main menu, state 8.
		        if(loadStep + 1 == splashIds.length) {
		            long aResourceId[] = {
		                372300135798243L, 361561597954747L, 366235087796945L
		            };
		            resources.release(aResourceId);
		            splashImage = null;
		            MenuRange.flushPending();
		            state = 8;
		            return;
		        }
		        // With devCreditDisabled, splash index 1 is skipped by advancing loadStep without
		        // loading it. It then waits out that step's delay on the old start time.
		        if(loadStep == 0 && AppConfig.devCreditDisabled){
		            loadStep++;
		            return;
		        }
		        splashImage = resources.loadImage(splashIds[loadStep + 1]);
		        if(splashImage != null) {
		            loadStep++;
		            loadingImageX = screenWidth - splashImage.getWidth() >> 1;
		            loadingImageY = screenHeight - splashImage.getHeight() >> 1;
		            loadStartTime = System.currentTimeMillis();
		        }
		    }
		    break;
		}

        case 13: // '\r'
		    if(resources.status == 2) {
		        // Race resources are ready: beginRace sets up the race and the screen switches to
		        // race state 9.
		        AppConfig.gameState.beginRace();
		        state = 9;
		        MenuRange.flushPending();
		    }
		    break;
		
		case 14: // '\016'
		    if(resources.status == 2) {
		        state = 8;
		        MenuRange.flushPending();
		    }
		    break;

        case 7: // '\007'
		    // The attract timer counts down one per tick and returns to the menu exactly when it
		    // reaches zero.
		    if(--attractTimer == 0) {
		        state = 8;
		        needsRedraw = true;
		    }
		    break;

        case 8: // '\b'
		    // A back request in the menu opens menu 22 in state 11 and marks pendingAction 2, so
		    // handleBack ignores further requests until it is cleared.
		    if(pendingAction == 1) {
		        pendingAction = 2;
		        state = 11;
		        AppConfig.stage.switchTo(22);
		    }
		    // Menu music (sound 0) is started while volume slot 0 is positive and no action is
		    // pending, and stopped when the slot is zero.
		    if(AppConfig.slotValues[0] > 0) {
		        if(pendingAction == 0){
		            AppConfig.device.playSound(0, 1);
		        }
		    } else if(AppConfig.slotValues[0] == 0){
		        AppConfig.device.stopSound(0);
		    }
		    AppConfig.stage.handleKeys(GameContext.keyState);
		    break;

        case 9: // '\t'
		    if(pendingAction == 1) {
		        state = 10;
		        pendingAction = 2;
		        // DeviceCheck.checkFlag decides which pause menu, 20 or 21, is shown.
		        if(DeviceCheck.checkFlag()) {
		            AppConfig.stage.switchTo(20);
		            break;
		        }
		        AppConfig.stage.switchTo(21);
		    } else if(state == 9) {
		        updateRace();
		    }
		    break;

        case 10: // '\n'
        case 11: // '\013'
		    AppConfig.stage.handleKeys(GameContext.keyState);
            return;

		case 1: // '\001'
		    // State 1 prepares the game state and raises quitRequested.
		    AppConfig.gameState.prepare();
            quitRequested = true;
            return;

        default:
            return;
        }
	}

	public static int randomValue(int n) {
		// The result lies in 0..n-1 when u is non-negative.
		if (n <= 0) {
			throw new IllegalArgumentException("n must be positive");
		}
		int m = n - 1;
		int r;
		int u;
		// retry values that would bias the remainder
		do {
			// For u near Integer.MAX_VALUE in the last partial block of n values, u - r + m
			// overflows and goes negative, so the value is drawn again.
			u = random.nextInt();
			r = u % n;
		} while ((u - r + m < 0));
		return r;
	}

    private void drawLoadingOverlay(Graphics g) {
    	// The texts are indexed by BaseCanvas.cursor.
    	String loadingTexts[] = {
    			"LOADING", 
    			"CHARGEMENT EN COURS", 
    			"CARICAMENTO IN CORSO...", 
    			"LADEN", 
    			"CARGANDO"
    	};
        if(splashImage != null){
            // Splash step 2 uses a blue background with white text, and the other steps use white
            // with black text.
            if(loadStep == 2)
                g.setColor(0x1f62a9);
            else
                g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(splashImage, loadingImageX, loadingImageY, 0);
            // The loading text is hidden once progress reaches 100.
            if(resources.getProgress() != 100)
            {
                // The arguments are the MIDP constants for proportional face, plain style and
                // small size. The text is right-aligned 5 px from the edge and 30 px above the
                // bottom.
                g.setFont(Font.getFont(64, 0, 8));
                if(loadStep == 2)
                    g.setColor(0xffffff);
                else
                    g.setColor(0);
                g.drawString(loadingTexts[BaseCanvas.cursor], getWidth() - 5 - Font.getFont(64, 0, 8).stringWidth(loadingTexts[BaseCanvas.cursor]), getHeight() - 30, 0);
            }
        }
    }

    private void updateRace() {
        // Bit 0x200 with an idle loader fakes a release of key code -7, then pauses as handleBack
        // would. The state and menu are set again here whatever handleBack did.
        if((keyState & 0x200) == 512 && !isBusy()) {
            AppConfig.screen.keyReleased(-7);
            handleBack();
            state = 10;
            if(DeviceCheck.checkFlag()){
                AppConfig.stage.switchTo(20);
            }
            else{
                AppConfig.stage.switchTo(21);
            }
        }
        // The gameState timer and tickCount advance on every race tick, including the one that
        // pauses. tickCount goes to recordRaceTime at the finish.
        AppConfig.gameState.updateTimer();
		tickCount++;
	}

    public final void exitScreen() {
        state = 1;
        setLoading(false);
        stopAudio();
        // Shared AppConfig objects are torn down only once. After gameInitialized is cleared, a
        // repeat call skips straight to the superclass exit.
        if(gameInitialized) {
            AppConfig.device.close();
            AppConfig.device = null;
            AppConfig.stage.release();
            AppConfig.stage = null;
            AppConfig.gameState = null;
            gameInitialized = false;
        }
        super.exitScreen();
    }

    public final void quitGame() {
        midlet.quitApp();
    }

    public final void handleBack() {
    	GameContext.clearInput();
        // Only acts when no action is pending. Outside a race it only sets pendingAction 1, which
        // the menu state turns into the pause menu on the next update. In a race it opens the
        // pause menu at once.
        if(pendingAction == 0) {
            if(AppConfig.device != null)
                AppConfig.device.pause();
            if(state != 9) {
                pendingAction = 1;
                return;
            }
            state = 10;
            pendingAction = 2;
            if(DeviceCheck.checkFlag()){
                AppConfig.stage.switchTo(20);
            } else{
            	AppConfig.stage.switchTo(21);
            }
        }
    }

    private void initGame() {
        // horizon must exist before resetRace and loadResources, which read its tables.
        horizon = new Horizon();
        horizon.allocate();
        resources.setup(119692, 768, 0x20000, "x");
        playerSteerSmoothed = 0;
        playerSteer = 0;
        bumpCounter = 0;
        wobbleAccumulator = 0;
        AppConfig.gameState = new GameInitializer();
        AppConfig.gameState.process();
        // lapCount is forced to 2 after process(), whatever that step set.
        AppConfig.gameState.lapCount = 2;
        AppConfig.stage = new StageController();
        AppConfig.stage.init(this, 0, GameMenuScreen.menuData);
        DeviceCheck device = new DeviceCheck();
        DeviceCheck.midlet = midlet;
        device.setup(soundIds.length);
        AppConfig.device = device;
        gameInitialized = true;
    }

    public static void resetRace() {
        finishTimer = 0L;
        countdownTimer = 0;
        // The countdown lasts 40 frames. drawCars shows 3, 2, 1 for ten frames each, then the
        // final entry.
        startCountdown = 40;
        AppConfig.bestLapTime = 0L;
        // The position display waits two counted frames before it takes the computed place.
        raceStartDelay = 2;
        horizon.reset();
        finishHighlight[0] = -1;
        for(int i = 0; i < 6; i++) {
            carLapIndex[i] = 0;
            carSegmentProgress[i] = 0;
        }
        carX[0] = 0;
        for(int i = 0; i < 30; i++) {
            carTrackOffsets[i] = 0;
            carVelocities[i] = 0;
            carTypes[i] = -1;
            carLaps[i] = 0;
        }
        // The grid is pulled 20 units closer when the player starts below 6th, and 40 when below
        // 3rd.
        int i = 0;
        if(GameBase.position < 6)
            i = 20;
        if(GameBase.position < 3)
            i = 40;
        carTypes[0] = 0;
        carTrackOffsets[0] = 0;
        carX[0] = steerLimits[GameBase.position - 1];
        if(AppConfig.gameState.raceType != 2) {
            // Rivals take grid slots 1..6 in order and skip the player's slot. For position 3 with
            // shift 20, slot 1 gets (120-20)<<4 = 1600 and slot 2 gets 1280, slot 3 is skipped,
            // and the next rival gets (-50-20)<<4 = -1120. In race type 2 no rivals are placed and
            // their slots stay -1.
            int j = 1;
            for(int k = 1; k < 6; k++) {
                if(j == GameBase.position)
                    j++;
                // The subtraction binds before the shift, so this is (offset - shift) * 16.
                carTrackOffsets[k] = steerOffsets[j - 1] - i << 4;
                carSpeeds[k] = steerLimits[j - 1];
                carTypes[k] = 1;
                j++;
            }
        }
        // Seeds slots 6 onward from the first planned pattern, whose entries come as triplets
        // (type, distance, lane). Distances are scaled by 16 and made relative to the player.
        int l = 0;
        int i1 = horizon.planSteps[0];
        for(int j1 = 0; j1 < Horizon.patternTable[i1].length; j1 += 3) {
            carTypes[6 + l] = Horizon.patternTable[i1][j1];
            carTrackOffsets[6 + l] = (Horizon.patternTable[i1][j1 + 1] << 4) - carTrackOffsets[0];
            carSpeeds[6 + l] = Horizon.patternTable[i1][j1 + 2];
            l++;
        }
    }

    public static void spawnObject(int type, int offset, int speed) {
        // Places the object in the first free slot from 6 upward. If all 24 object slots are in
        // use, the spawn is dropped silently.
        for(int i = 6; i < 30; i++) {
            if(carTypes[i] == -1) {
                carTypes[i] = type;
                carTrackOffsets[i] = offset;
                carSpeeds[i] = speed;
                return;
            }
        }
    }

	private final void drawTrackObjects(Graphics g, int ox, int skew) {
		int rowShift[] = horizon.rowShift;
		int mapping[] = horizon.colorMap;
		int rowDepths[] = horizon.rowDepths;
		int yBias = horizon.xBias;
		int horizonLine = horizon.baseRow;
		int targetRow80 = horizon.targetRows[80];
		// Walks slots in carOrder, which updateCars sorts from farthest to nearest, so nearer
		// objects are painted over farther ones.
		for (int m = 0; m < 30; m++) {
			int carIndex = carOrder[m];
			if (carTypes[carIndex] != -1) {
				int sortKeyValue;
				int rowIndex;
				int rowDepth;
				sortKeyValue = carSortKeys[carIndex];
				rowIndex = -1;
				// Only sort keys 0..299 map to a screen row through colorMap[469 - key]. Anything
				// else, or a -1 from the map, is not drawn.
				if (sortKeyValue >= 0 && sortKeyValue < 300) {
					rowIndex = mapping[469 - sortKeyValue];
				}
				if (rowIndex != -1) {
					rowDepth = rowDepths[rowIndex];
					switch (carTypes[carIndex]) {
					case 0: // '\0'
						int yPos;
						int miniSparks;
						int px;
						yPos = horizonLine;
						// The drawn steer offset follows playerSteer by one unit per frame and is
						// clamped to ±16, which smooths the sprite's sideways motion.
						if (playerSteerSmoothed > playerSteer) {
							playerSteerSmoothed--;
							if (playerSteerSmoothed < -16) {
								playerSteerSmoothed = -16;
							}
						} else if (playerSteerSmoothed < playerSteer) {
							playerSteerSmoothed++;
							if (playerSteerSmoothed > 16) {
								playerSteerSmoothed = 16;
							}
						}
						// Picks one of 22 steering poses: steer is clamped to ±21, then (s + 22)
						// >> 1 maps -21 → 0, 0 → 11 and 21 → 21. On straights it is narrowed to
						// 2..19.
						int steerStep = playerSteer;
						if (playerSteer > 21) {
							steerStep = 21;
						}
						if (playerSteer < -21) {
							steerStep = -21;
						}
						steerStep = steerStep + 22 >> 1;
						if (horizon.amplitude != 0) {
							if (steerStep < 0) {
								steerStep = 0;
							}
							if (steerStep > 21) {
								steerStep = 21;
							}
						} else {
							if (steerStep < 2) {
								steerStep = 2;
							}
							if (steerStep > 19) {
								steerStep = 19;
							}
						}
						// The chosen frame and its width are stored for resolveBump, which
						// measures the player sprite's horizontal span with them.
						trackIndexCurrent = ListSerializer.spriteIndex[steerStep];
						carImageWidth = carImages[ListSerializer.spriteIndex[steerStep]].getWidth();
						int carDrawX = (ListSerializer.spriteOffsetX[ListSerializer.spriteIndex[steerStep]] - playerSteerSmoothed) + 32;
						int carDrawY = ((yPos + 72 + targetRow80 + bumpCounter) - carImages[ListSerializer.spriteIndex[steerStep]]
								.getHeight());
						g.drawImage(carImages[ListSerializer.spriteIndex[steerStep]], carDrawX, carDrawY, 0);
						int sparkColor;
						int sparks[];
						int paletteSparkIndex;
						int nSparks;
						// Sparks appear only while moving and when the track's colour for
						// colorSlot is not -1. Each of 8 passes draws 1×2 dots at up to two anchor
						// points from sparkPos, jittered by 0..15 px.
						if (carVelocities[0] > 0 && (sparkColor = TrackData.colorsAlt[AppConfig.gameState.colorSlot]) != -1) {
							g.setColor(sparkColor);
							sparks = ListSerializer.sparkPos;
							paletteSparkIndex = ListSerializer.spriteIndex[steerStep] * 4;
							for (nSparks = 0; nSparks < 8; nSparks++) {
								px = random.nextInt() & 0xf;
								miniSparks = random.nextInt() & 0xf;
								if (sparks[paletteSparkIndex] != -1) {
									g.fillRect(px + carDrawX + sparks[paletteSparkIndex],
											miniSparks + carDrawY + sparks[paletteSparkIndex + 1], 1, 2);
								}
								if (sparks[paletteSparkIndex + 2] != -1) {
									g.fillRect(px + carDrawX + sparks[paletteSparkIndex + 2],
											miniSparks + carDrawY + sparks[paletteSparkIndex + 3], 1, 2);
								}

							}

						}
						break;

					case 1: // '\001'
						// In race type 3, rivals with index above 5 - hiddenCount are hidden. Row
						// 0 is skipped.
						if (((carIndex - (5 - AppConfig.gameState.hiddenCount)) <= 0 || AppConfig.gameState.raceType != 3) && rowIndex >= 1) {
							int spriteIndex = carIndex - 1;
							// The sprite size grows with the row: row 100 gives ((7000/100)+10)<<1
							// = 160. Only the first frame block, carSprites[carIndex - 1], is used
							// here.
							int spriteSize = ((rowIndex * 70) / 100 + 10) << 1;
							int spriteOffsetY = horizonLine + rowIndex + rowDepth;
							int carX2 = carX[carIndex];
							carSprites[spriteIndex].draw(g, carX2, spriteOffsetY, spriteSize);
							// In race type 1 an overlay image is placed above and left of rival
							// 1's sprite.
							if (AppConfig.gameState.raceType == 1 && carIndex == 1) {
								g.drawImage(overlayImages[0], (carX2 - (carSprites[spriteIndex].zoomedWidth >> 1)) - 16, (spriteOffsetY - carSprites[spriteIndex].zoomedHeight)
										- overlayImages[0].getHeight(), 0);
							}
							// Passes the rival's left and right screen edges to resolveBump for
							// the collision test against the player.
							resolveBump(carX[carIndex] - carSprites[spriteIndex].zoomedWidth, carX[carIndex], carIndex);
						}
						break;

					case 2: // '\002'
					case 4: // '\004'
						// Posts spread apart with depth and curve amplitude. For amplitude 0 and
						// row 10, xStart = 175 - 80 - 50 = 45 and xEnd = 175 + 80 + 50 = 305,
						// before rowShift and xBias move them.
						int scaleK = 800 + horizon.amplitude;
						int xStart = 175 + rowIndex * -scaleK / 100 + (-scaleK >> 4);
						int xEnd = 175 + rowIndex * scaleK / 100 + (scaleK >> 4);
						g.setColor(0x404040);
						g.fillRect(xStart + yBias + rowShift[rowIndex],
								horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 10, 2 + (rowIndex >> 3), (rowIndex << 1) + 10);
						g.fillRect(xEnd + yBias + rowShift[rowIndex],
								horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 10, 2 + (rowIndex >> 3), (rowIndex << 1) + 10);
						g.setColor(0x808080);
						g.fillRect(xStart + yBias + rowShift[rowIndex] + 2, horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 10,
								(rowIndex >> 3), (rowIndex << 1) + 10);
						g.fillRect(xEnd + yBias + rowShift[rowIndex] + 2, horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 10,
								(rowIndex >> 3), (rowIndex << 1) + 10);
						if (carTypes[carIndex] == 2) {
							g.setColor(0xa0a0a0);
							g.fillRect(xStart + yBias + rowShift[rowIndex] - 8,
									horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 10 - (rowIndex >> 1) - (rowIndex >> 1) - 4,
									xEnd - xStart + 2 + (rowIndex >> 4) + 16, rowIndex + 8);
							g.setColor(0xd0d0d0);
							g.fillRect(xStart + yBias + rowShift[rowIndex] - 6,
									horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4,
									xEnd - xStart + 2 + (rowIndex >> 4) + 12, rowIndex + 4);
							g.setColor(TrackData.tempColors[5]);
							nSparks = (xEnd - xStart + 2 + (rowIndex >> 4) + 12) / 7;
							g.fillRect(xStart + yBias + rowShift[rowIndex] - 6,
									horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4, nSparks,
									rowIndex + 4);
							g.fillRect(xEnd + yBias + rowShift[rowIndex] - 6 - nSparks + 16,
									horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4, nSparks,
									rowIndex + 4);
							// The type-2 banner records its rectangle in finishHighlight each time
							// it is drawn.
							finishHighlight[0] = xStart + yBias + rowShift[rowIndex] - 6;
							finishHighlight[1] = horizonLine + rowIndex + rowDepth;
							finishHighlight[2] = xEnd - xStart + 2 + (rowIndex >> 4) + 12;
							finishHighlight[3] = (rowIndex >> 3) + 1;
						} else {
							// Type 4 banners take light and dark colours from the tables chosen by
							// carIndex & 3, and get a black strip at their base.
							g.setColor(roadColorsLight[paletteIndexes[carIndex & 3]]);
							g.fillRect(xStart + yBias + rowShift[rowIndex] - 8,
									horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 10 - (rowIndex >> 1) - (rowIndex >> 1) - 4,
									xEnd - xStart + 2 + (rowIndex >> 4) + 16, rowIndex + 8);
							g.setColor(roadColorsDark[paletteIndexes[carIndex & 3]]);
							g.fillRect(xStart + yBias + rowShift[rowIndex] - 6,
									horizonLine + rowIndex + rowDepth - (rowIndex << 1) - 8 - (rowIndex >> 1) - (rowIndex >> 1) - 4,
									xEnd - xStart + 2 + (rowIndex >> 4) + 12, rowIndex + 4);
							g.setColor(0);
							g.fillRect(xStart + yBias + rowShift[rowIndex] - 6, horizonLine + rowIndex + rowDepth,
									xEnd - xStart + 2 + (rowIndex >> 4) + 12, (rowIndex >> 3) + 1);
						}
						break;
					}
				}
			}
		}

	}

	private static void interpolateColors(int color1, int color2, int outputArray[]) {
		// An empty array returns at once. Otherwise color1 goes in the first entry and color2 is
		// approached linearly. From black to 0xFF0000 with length 3: stepR = (255<<8)/2 = 32640,
		// so entry 1 is 0x7F0000 and entry 2 is 0xFF0000.
		if (outputArray != null && outputArray.length == 0) {
			return;
		}
		int r1 = (color1 >>> 16) & 0xff;
		int g1 = (color1 >>> 8) & 0xff;
		int b1 = color1 & 0xff;
		int r2 = (color2 >>> 16) & 0xff;
		int g2 = (color2 >>> 8) & 0xff;
		int b2 = color2 & 0xff;
		// per-channel steps in 8.8 fixed point
		int stepR = ((r2 - r1 << 8) / (outputArray.length - 1));
		int stepG = ((g2 - g1 << 8) / (outputArray.length - 1));
		int stepB = ((b2 - b1 << 8) / (outputArray.length - 1));
		int currentR = r1 << 8;
		int currentG = g1 << 8;
		int currentB = b1 << 8;
		outputArray[0] = color1;
		for (int i = 1; i < outputArray.length; i++) {
			currentR += stepR;
			currentG += stepG;
			currentB += stepB;
			// Each channel keeps 8 fraction bits: red is shifted up to bits 16–23, green's integer
			// part already sits in bits 8–15, and blue is shifted down.
			outputArray[i] = ((currentR << 8) & 0xff0000) | currentG & 0xff00 | (currentB >>> 8);
		}
	}

    public static void updatePhysics() {
        int i = 0;
        int j = steerConfig[0];
        int k = j << 1;
        // After the finish the player loses 10 speed per frame down to zero, and steering and
        // throttle are ignored. drawRaceHud ends the race once speed is zero.
        if(finishTimer > 0L) {
            if(carVelocities[0] > 0)
                carVelocities[0] -= 10;
            if(carVelocities[0] < 0)
                carVelocities[0] = 0;
            return;
        }
        // Steering range is ±64 while moving and 0 when stopped.
        if(carVelocities[0] > 0)
            i = 64;
        startPositions[0] = carX[0];
        // Bit 4 steers negative and bit 8 steers positive. Reversing snaps: with steer 30 and bit
        // 4 pressed, 30 → 28, is capped at 20, then minus 4 gives 16.
        if((keyState & 4) == 4) {
            if(playerSteer > -i)
                playerSteer -= j;
            if(playerSteer > 0) {
                if(playerSteer > 20)
                    playerSteer = 20;
                playerSteer -= k;
                if(playerSteer < 0)
                    playerSteer = 0;
            }
            if(playerSteer < -i)
                playerSteer = -i;
        } else
        if((keyState & 8) == 8) {
            if(playerSteer < i)
                playerSteer += j;
            if(playerSteer < 0) {
                if(playerSteer < -20)
                    playerSteer = -20;
                playerSteer += k;
                if(playerSteer > 0)
                    playerSteer = 0;
            }
            if(playerSteer > i)
                playerSteer = i;
        } else
        if(playerSteer > 0 && horizon.amplitude == 0) {
            playerSteer -= steerConfig[1] + Horizon.paletteIndex;
            if(playerSteer < 0)
                playerSteer = 0;
        } else
        if(playerSteer < 0 && horizon.amplitude == 0) {
            playerSteer += steerConfig[1] + Horizon.paletteIndex;
            if(playerSteer > 0)
                playerSteer = 0;
        }
        // Throttle works only after the countdown and its timer. The gain (280 + tuning[0] - v) /
        // (30 - tuning[1]/10), at least 1, shrinks as speed rises: with tuning 0, v = 0 gains 9
        // and v = 270 gains 1.
        if(((keyState & 1) == 1 || (keyState & 0x40) == 64 || AppConfig.slotValues[4] == 1) && startCountdown == 0 && countdownTimer == 0) {
            int l;
            if((l = (280 + GameBase.tuning[0] - carVelocities[0]) / (30 - GameBase.tuning[1] / 10)) == 0)
                l = 1;
            carVelocities[0] += l;
        }
        // Bit 2 brakes by 6 + tuning[3]/5. With slot 4 at 0 and no keys held, the car coasts down
        // by 5 per frame.
        if((keyState & 2) == 2 && carVelocities[0] > 0 && startCountdown == 0) {
            carVelocities[0] -= 6 + GameBase.tuning[3] / 5;
            if(carVelocities[0] < 0)
                carVelocities[0] = 0;
        } else
        if(AppConfig.slotValues[4] == 0 && carVelocities[0] > 0 && startCountdown == 0 && keyState == 0) {
            carVelocities[0] -= 5;
            if(carVelocities[0] < 0)
                carVelocities[0] = 0;
        }
        if(carVelocities[0] != 0) {
            int i1 = playerSteer;
            // On straights the sideways step is capped at 10 to the right, but not to the left.
            if(horizon.amplitude == 0 && i1 > 10)
                i1 = 10;
            carX[0] += i1;
        }
        if(horizon.amplitude != 0 && carVelocities[0] != 0) {
            // Curves push the car outward in proportion to speed: drift = (amplitude*scrollPos >>
            // 8) * v / steerConfig[2].
            int j1 = horizon.amplitude * horizon.scrollPos >> 8;
            carX[0] += j1 * carVelocities[0] / steerConfig[2];
        }
        bumpCounter = 0;
        // Off the road, bumpCounter cycles 1..4 from bits 6–7 of the accumulated speed (it shakes
        // the sprite in drawTrackObjects), and speeds above 40 lose a tenth each frame.
        if(carX[0] < offsetConfig[1] || carX[0] > offsetConfig[2]) {
            wobbleAccumulator += carVelocities[0];
            bumpCounter = (wobbleAccumulator >> 6 & 3) + 1;
            if(carVelocities[0] > 40) {
                carVelocities[0] -= carVelocities[0] / 10;
                if(carVelocities[0] < 0)
                    carVelocities[0] = 0;
            }
        }
        if(carX[0] < offsetConfig[3] + playerSteer)
            carX[0] = offsetConfig[3] + playerSteer;
        if(carX[0] > offsetConfig[4] + playerSteer)
            carX[0] = offsetConfig[4] + playerSteer;
        // Above 40, steering drags speed by |steer|*steerConfig[4] >> 8, and a non-zero slope adds
        // baseLine*steerConfig[3] >> 8 when above 50.
        if(carVelocities[0] > 40) {
            int k1;
            if((k1 = (Math.abs(playerSteer) * steerConfig[4]) >> 8) != 0)
                carVelocities[0] -= k1;
            if(horizon.baseLine != 0 && carVelocities[0] > 50) {
                int l1 = horizon.baseLine * steerConfig[3] >> 8;
                carVelocities[0] += l1;
            }
            if(carVelocities[0] < 0)
                carVelocities[0] = 0;
        }
        // Horizon.frame advances by speed/16 each frame.
        if(carVelocities[0] > 0)
            Horizon.frame += carVelocities[0] >> 4;
    }

    public final void releaseResources() {
        clearImages(backdropImages);
        clearImages(carImages);
        curveSignImage = null;
        // sprites[1] refers to the same image as sprites[0], which loadResources stores in both
        // slots.
        for(int i = 0; i < sprites.length; i++){
            if(sprites[i] != null) {
                sprites[i].release();
                sprites[i] = null;
            }
        }

        if(dashboard != null) {
            dashboard.release();
            dashboard = null;
        }
        clearImages(overlayImages);
        resources.release(GameInitializer.savedData);
        GameInitializer.savedData = null;
        MenuRange.flushPending();
    }

    public final void loadResources() {

        // One pixel palette per Horizon slot is taken from the track's lane images. Palette 4
        // becomes both the current and the previous palette.
        for(int i = 0; i < Horizon.palettes.length; i++){
            Horizon.palettes[i] = ImagePixels.getPixels(resources.loadImage(TrackData.laneValues[i]));
        }

        Horizon.currentPalette = Horizon.palettes[4];
        Horizon.previousPalette = Horizon.palettes[4];
        dashboard = new Dashboard();
		long digitIds[] = {
				503919311454328L, 504268838587773L, 504605213715064L, 504959702540698L, 505322051287558L,
				505693070492277L, 506041124679477L, 506395075119622L, 506745830082391L, 507097807343242L
		};
        // Digits 0–9 are cut from one packed image and their ids released afterwards.
        for(int i = 0; i < 10; i++) {
            dashboard.digitImages[i] = resources.loadPackedImage(500050622937816L, digitIds[i]);
        }

        resources.release(digitIds);
        MenuRange.flushPending();
        dashboard.image = resources.loadImage(493759218520088L);
        // The gauge sits 2 px from the right edge and 10 px above the bottom.
        dashboard.setGaugePosition(screenWidth - dashboard.image.getWidth() - 2, screenHeight - dashboard.image.getHeight() - 10);
        long al[] = {
            493037710956676L
        };
        for(int j = 0; j < al.length; j++){
            overlayImages[j] = resources.loadImage(al[j]);
        }

        Dashboard.measureTrack(horizon.endpoints);
        Dashboard.setTrackPosition(2, screenHeight - Dashboard.trackHeight - 4);
        Dashboard.loadBars();
        Dashboard.reset();
        // The lap suffix text is built from lapCount, so "/ 2" for the forced two laps.
        Dashboard.lapCountText = new ByteString((new StringBuffer()).append("/ ").append(AppConfig.gameState.lapCount).toString()).data;
        // A single road sprite fills both sprite slots. Its id is released right after loading.
        sprites[0] = new ZoomableImage(resources.loadImage(TrackData.roadValues[selectedTrack]), 100);
        sprites[1] = sprites[0];
        long al1[] = new long[1];
        al1[0] = TrackData.roadValues[selectedTrack];
        resources.release(al1);
        MenuRange.flushPending();
        for(int k = 0; k < 5; k++)
            carImages[k] = resources.loadPackedImage(ListSerializer.carImageIds[AppConfig.gameState.selectedRow], ListSerializer.carImageTable[AppConfig.gameState.selectedRow][k]);

		// Rival sprites are stored in frame-major blocks: frame slot i (frames 0, 1, 3) for rival
		// k lands at i*(carIds.length-1) + (k-1). With six car ids this fills all 15 slots.
		int imgCarIndex = 0;
        int rotations[] = {
            0, 1, 3
        };
        for(int i = 0; i < rotations.length; i++) {
            for(int k = 1; k < AppConfig.gameState.carIds.length; k++) {
                int carId = AppConfig.gameState.carIds[k];
                carSprites[imgCarIndex] = new ZoomableImage(resources.loadPackedImage(ListSerializer.carImageIds[carId], ListSerializer.carImageTable[carId][rotations[i]]), 100);
                
				imgCarIndex++;
            }

        }

        resources.release(ListSerializer.carImageIds);
        resources.release(ListSerializer.carImageTable[AppConfig.gameState.selectedRow]);
        MenuRange.flushPending();
        if(TrackData.selected[0] != -1)
            backdropImages[0] = resources.loadImage(TrackData.emptyLongs[TrackData.selected[0]]);
        if(TrackData.selected[2] != -1)
            backdropImages[2] = resources.loadImage(TrackData.trackOffsets[TrackData.selected[2]]);
        curveSignImage = resources.loadImage(484948362074933L);
        TrackData.loadTrack(selectedTrack);
        // The sky starts from colours 0 and 1. drawCars later blends towards colours 2 and 3 as
        // the player advances.
        interpolateColors(TrackData.tempColors[0], TrackData.tempColors[1], gradientColors);
        progressValue = 0;
        playerOut = false;
        // Rival speed caps per playerChoice: 0 → 45/30, 2 → 75/15, anything else → 60/20.
        switch(AppConfig.gameState.playerChoice) {
        case 0: // '\0'
            speedLimits[0] = 45;
            speedLimits[1] = 30;
            break;

        case 2: // '\002'
            speedLimits[0] = 75;
            speedLimits[1] = 15;
            break;

        default:
            speedLimits[0] = 60;
            speedLimits[1] = 20;
            break;
        }
    }

    private static void clearImages(Image images[]) {
        for(int i = 0; i < images.length; i++)
            images[i] = null;

    }

    private void paintRace(Graphics g) {
        // AppConfig.clock is wall time minus phaseElapsed, the race clock read by the HUD and lap
        // timing.
        if(System.currentTimeMillis() < 0L){
            clockBase = 0x8000000000000000L;
        } else {
            clockBase = 0L;
        }
        AppConfig.clock = (System.currentTimeMillis() - clockBase) - AppConfig.phaseElapsed;
        // Vertical offset for the parallax layers, derived from the horizon row and the target row
        // 80 entries down.
        int i = (Horizon.baseRow + 30 + horizon.targetRows[80]) / 3 - 45;
        drawSky(g);
        drawParallax(g, Horizon.baseRow, i);
        // Order matters: horizon advances before cars move, cars are drawn before physics, and
        // physics runs only after the countdown, so input shows on the next frame.
        horizon.update(this);
        updateCars();
        horizon.paint(g);
        drawTrackObjects(g, 0, horizon.baseLine);
        if(startCountdown == 0)
        {
            updatePhysics();
        }
        drawRaceHud(g);
        if(state == 9)
        {
            // The gauge shows half the player's velocity.
            dashboard.setSpeed(carVelocities[0] >> 1);
            BaseCanvas.fonts[0].drawBytes(g, getWidth() - 2 - BaseCanvas.fonts[0].measure(StringTable.entries[9]), getHeight() - 10, StringTable.entries[9].data);
        }
    }

    private static void drawSky(Graphics g) {
        // Fills from the bottom up: one 40-px band at y 220 with the last colour, then 22 bands of
        // 10 px from y 210 to 0, down to index 0.
        int i = gradientColors.length - 1;
        g.setColor(gradientColors[i--]);
        g.fillRect(0, 220, screenWidth, 40);
        for(int j = 210; j >= 0; j -= 10) {
            g.setColor(gradientColors[i]);
            g.fillRect(0, j, screenWidth, 10);
            i--;
        }

    }

    private static void drawParallax(Graphics g, int roadY, int z) {
        int i = 0;
        // Horizontal scroll comes from the road edge at row 50. Each layer k shifts by it >>
        // (layers - k), so layers with higher indexes scroll faster.
        int j = horizon.edgeTables[0][50] + horizon.rowShift[50] - 80;
        for(int k = 0; k < TrackData.selected.length; k++) {
            if(TrackData.selected[k] != -1) {
                Image image = backdropImages[k];
                int l = image.getWidth();
                int i1 = j >> TrackData.selected.length - k;
                int j1 = i1 % l;
                // Layers also rise with the road slope, doubling per layer index.
                int k1 = horizon.baseLine << k;
                int l1 = ((roadY - z) - image.getHeight()) + 46 - k1;
                g.drawImage(image, j1, l1, 0);
                // draw a second copy so the layer wraps across the screen
                if(j1 + l < screenWidth) {
                    g.drawImage(image, j1 + l, l1, 0);
                } else {
                    g.drawImage(image, j1 - l, l1, 0);
                }
            }
        }

    }

    private final void drawRaceHud(Graphics g) {
        // The race ends here once the finish timer is set and the player has stopped: audio is
        // silenced, the result recorded and the menu state restored.
        if(finishTimer > 0L && carVelocities[0] == 0) {
            AppConfig.device.silence();
            AppConfig.gameState.finishRace();
            state = 8;
            AppConfig.stage.exitState();
            return;
        }
        drawCars(g);
        
        		
        if(startCountdown == 0) {
            if(finishTimer == 0L) {
                // Place is 1 plus the rivals at least 900 units ahead of the player, so a rival
                // just ahead within 900 does not count.
                int i = 1;
                for(int j = 1; j < 6; j++){
                    if(carTrackOffsets[j] - 900 >= carTrackOffsets[0]){
                        i++;
                    }
                }

                if(raceStartDelay == 0) {
                    GameBase.position = i;
                } else {
                    raceStartDelay--;
                }
            }
            if(finishTimer == 0L) {
                // During the race the bars get elapsed race and lap times. After the finish they
                // get the stored race time and the last lap delta.
                if(startCountdown == 0)
                    dashboard.drawTimeBars(g, AppConfig.clock, AppConfig.clock - raceStartTime, AppConfig.clock - lastLapTime, AppConfig.bestLapTime);
                else
                    dashboard.drawTimeBars(g, AppConfig.clock, raceStartTime, lastLapTime, AppConfig.bestLapTime);
            } else {
                dashboard.drawTimeBars(g, AppConfig.clock, raceStartTime, lapTimeDelta, AppConfig.bestLapTime);
            }
            dashboard.drawGauge(g);
            Dashboard.drawLapInfo(g, carLaps[0], GameBase.position);
            // A new record flashes while newRecordUntil is ahead of the clock, shown in the first
            // 256 ms of every 512.
            if(AppConfig.newRecordUntil > AppConfig.clock && (AppConfig.clock & 0x1ffL) < 256L){
                AppConfig.stage.drawNewRecord(g, 126);
            }
        }
    
	}

	private final void drawCars(Graphics g) {
        int j = 5;
        Dashboard.drawTrack(g, horizon.endpoints, 0xFFFFFF, false);
        // In race type 3 only the remaining cars, 0..5 - hiddenCount, are marked and advanced on
        // the minimap.
        if(AppConfig.gameState.raceType == 3)
            j = 5 - AppConfig.gameState.hiddenCount;
        for(int i = j; i >= 0; i--) {
            Dashboard.drawCarMarker(g, Horizon.columnX[carLapIndex[i]], Horizon.columnY[carLapIndex[i]], i);
            carSegmentProgress[i] += carVelocities[i];
            if(carSegmentProgress[i] >= speedTable[6]) {
                carSegmentProgress[i] -= speedTable[6];
                carLapIndex[i]++;
                if(i == 0) {
                    // The player's points raise progressValue towards 65280. With 40 points and 2
                    // laps it gains 65280/80 = 816 per point, and progressValue >> 8 (0..255)
                    // blends the sky colours.
                    progressValue += 65280 / (horizon.pointCount * AppConfig.gameState.lapCount);
                    if(progressValue > 65280)
                        progressValue = 65280;
                    interpolateColors(Horizon.blend(TrackData.tempColors[0], TrackData.tempColors[2], progressValue >> 8), Horizon.blend(TrackData.tempColors[1], TrackData.tempColors[3], progressValue >> 8), gradientColors);
                }
                // Markers wrap after pointCount points, and the player's wrap makes horizon emit
                // the next pattern.
                if(carLapIndex[i] == horizon.pointCount) {
                    carLapIndex[i] = 0;
                    if(i == 0)
                        horizon.emitPattern();
                }
            }
        }
        drawCurveSign(g);
        if(startCountdown > 0) {
            if(startCountdown > 30)
                drawCountdown(g, 0);
            else
            if(startCountdown > 20)
                drawCountdown(g, 1);
            else
            if(startCountdown > 10)
                drawCountdown(g, 2);
            else
                drawCountdown(g, 3);
            // Countdown phases: 40..31 shows 3, 30..21 shows 2, 20..11 shows 1, then the final
            // text. Reaching zero starts the race and lap clocks.
            startCountdown--;
            if(startCountdown == 0) {
                lastLapTime = AppConfig.clock;
                raceStartTime = AppConfig.clock;
            }
            // Held at 1 during the countdown so each rival's first speed gain after the start gets
            // one extra unit.
            boostFrames = 1;
            return;
        }
        Dashboard.setPanelVisible(false);
        if(finishTimer > 0L)
        {
            if(playerOut)
                drawOutLabel(g);
            else
                drawFinishLabel(g);
        }
    }

    private static void drawFinishLabel(Graphics g) {
        int i = screenHeight >> 1;
        g.setColor(0);
        g.fillRect((screenWidth >> 1) - (60 / 2), i, 60, 16);
        BaseCanvas.fonts[1].drawCentered(g, screenWidth >> 1, i, StringTable.entries[122].data);
    }

    private static void drawOutLabel(Graphics g) {
        int i = (screenHeight >> 1) - 25;
        g.setColor(0);
        g.fillRect((screenWidth >> 1) - (40 / 2), i, 40, 16);
        BaseCanvas.fonts[1].drawCentered(g, screenWidth >> 1, i, StringTable.entries[20].data);
    }

    private static void drawCountdown(Graphics g, int phase) {
        int i = (screenHeight >> 1) - 10;
        g.setColor(0);
        g.fillRect((screenWidth >> 1) - (60 / 2), i, 60, 16);
        if(phase == 3) {
            BaseCanvas.fonts[1].drawCentered(g, screenWidth >> 1, i, StringTable.entries[129].data);
            return;
        } else {
            // Phases 0..2 print 3 - phase as digits.
            BaseCanvas.fonts[1].drawCentered(g, screenWidth >> 1, i, (new ByteString((new StringBuffer()).append("").append(3 - phase).toString()).data));
            return;
        }
    }

    private static void drawCurveSign(Graphics g) {
        int i;
        // Picks one of 8 frames from the signed tilt. Negatives: ≤-90 → 0, ≤-70 → 1, <-50 → 2,
        // else 3. Positives mirror this as 7..4. For example tilt -60 gives frame 2.
        if((i = horizon.tilt) != 0 && finishTimer == 0L) {
            int j = 0;
            if(i <= -90){
            	j = 0;
            } else if(i <= -70){
            	j = 1;
            } else if(i < -50){
            	j = 2;
            } else if(i < 0){
            	j = 3;
            } else if(i >= 90){
            	j = 7;
            } else if(i >= 70){
            	j = 6;
            } else if(i > 50){
            	j = 5;
            } else if(i > 0){
            	j = 4;
            }
            int k = (screenWidth >> 1) - 15;
            int l = (screenHeight >> 1) - 25;
            // frames are 32px wide in one strip
            g.setClip(k, l, 32, 36);
            // The strip is drawn shifted left by frame*32 so the clip shows only that frame, and
            // the full-screen clip is restored afterwards.
            g.drawImage(curveSignImage, k - j * 32, l, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

	public final void updateCars() {
		int i1 = 0;
		int j1 = 0;
		int amplitude = horizon.amplitude;
		for (int i = 0; i < 30; i++) {
			int n = i;
			if (carTypes[n] == -1) {
				continue;
			}
			switch (carTypes[n]) {
			case 2: // '\002'
				// The banner counts a lap when its sort key falls from 20 or more to below 20,
				// meaning the player has just passed it.
				j1 = carSortKeys[n];
				carSortKeys[n] = carTrackOffsets[n] - carTrackOffsets[0] >> 4;
				if (carSortKeys[n] < 20 && j1 >= 20) {
					carLaps[0]++;
					// The first crossing only starts counting. Later crossings time the lap, may
					// set a best lap that blinks for 4 s, and in race type 3 run the elimination
					// check.
					if (carLaps[0] > 1) {
						long l2 = AppConfig.clock - lastLapTime;
						if (l2 < AppConfig.bestLapTime || AppConfig.bestLapTime == 0L) {
							AppConfig.bestLapTime = l2;
							dashboard.blinkStart = AppConfig.clock + 4000L;
						}
						lapTimeDelta = l2;
						lastLapTime = AppConfig.clock;
						if (AppConfig.gameState.raceType == 3) {
							handleLapCompleted();
						}
						if (!playerOut) {
							AppConfig.gameState.recordLapTime(selectedTrack, l2);
						}
					}
					// Passing the banner for the (lapCount+1)th time clamps the lap display,
					// stores the total race time and starts the finish wait.
					if (carLaps[0] == AppConfig.gameState.lapCount + 1) {
						carLaps[0] = AppConfig.gameState.lapCount;
						raceStartTime = AppConfig.clock - raceStartTime;
						AppConfig.gameState.recordRaceTime(raceStartTime, tickCount);
						finishTimer = AppConfig.clock + FINISH_WAIT_MS;
					}
				}
				if (carSortKeys[n] < 0) {
					carTypes[n] = -1;
				}
				break;
			case 1: // '\001'
				int i2;
				// Hidden rivals in race type 3 are frozen: not moved, not re-keyed.
				if ((i2 = (n - (5 - AppConfig.gameState.hiddenCount))) <= 0 || AppConfig.gameState.raceType != 3) {
					carSortKeys[n] = carTrackOffsets[n] - carTrackOffsets[0] >> 4;
					// One lap in offset units. A rival a full lap behind or ahead of the player
					// gets a key folded back into the visible range, using 2000 as the wrap for
					// rivals behind.
					i2 = horizon.pointCount * speedTable[6];
					// wrap the distance around the lap length
					if (carTrackOffsets[0] - carTrackOffsets[n] >= i2) {
						carSortKeys[n] = (2000 - ((carTrackOffsets[0] - carTrackOffsets[n]) - i2)) >> 4;
					}
					if (carTrackOffsets[n] - carTrackOffsets[0] >= i2) {
						carSortKeys[n] = (carTrackOffsets[n] - carTrackOffsets[0]) - i2 >> 4;
					}
					if (carTrackOffsets[n] - carTrackOffsets[0] >= (i2 << 1)) {
						carSortKeys[n] = ((carTrackOffsets[n] - carTrackOffsets[0]) - (i2 << 1)) >> 4;
					}

					// The lateral screen position uses the row of the clamped key. carSpeeds[n] is
					// the lane factor: 175 + row*lane/100 + lane/32.
					if ((i2 = carSortKeys[n]) < 0) {
						i2 = 0;
					} else if (i2 > 300) {
						i2 = 300;
					}
					i2 = horizon.colorMap[469 - i2];
					int k3 = i2;
					int j5 = 175 + (k3 * carSpeeds[n]) / 100 + (carSpeeds[n] >> 5);
					carX[n] = j5 + horizon.rowShift[i2] + horizon.xBias;
					carTrackOffsets[n] += carVelocities[n];
					int b;
					// The speed gain shrinks with speed: (450 - v)/30, at least 1, so v = 0 gains
					// 15.
					if ((b = (450 - carVelocities[n]) / 30) < 1) {
						b = 1;
					}
					// Target speed falls on curves, three times as much for playerChoice 0, and by
					// 200 more when object slot 7's key exceeds 200. The loss is capped at 250,
					// and lower-index rivals aim higher: for n = 1 on a straight the target is 350
					// + 112 = 462.
					j5 = amplitude;
					if (AppConfig.gameState.playerChoice == 0) {
						j5 = amplitude * 3;
					}
					if (j5 < 0) {
						j5 = -j5;
					}
					if (carSortKeys[7] > 200) {
						j5 += 200;
					}
					if (j5 > 250) {
						j5 = 250;
					}
					int i3 = ((350 - j5) + ((8 - n) << 4));
					// Slopes change rival speed with a gain and shift set by playerChoice.
					if (carVelocities[n] > 40 && horizon.baseLine != 0) {
						carVelocities[n] += (horizon.baseLine * (AppConfig.gameState.playerChoice + 10)) >> (AppConfig.gameState.playerChoice + 3);
					}
					if (startCountdown == 0) {
						if (carVelocities[n] < i3) {
							carVelocities[n] += b + boostFrames;
							// leaderAhead uses hysteresis on the gap to rival 1: it turns on when
							// the player leads by more than 1000 and off when trailing by more
							// than 2500, and it picks which cap applies.
							if ((i2 = carTrackOffsets[0] - carTrackOffsets[1]) > 1000 && !leaderAhead) {
								leaderAhead = true;
							}
							if (i2 < -2500 && leaderAhead) {
								leaderAhead = false;
							}
							if (leaderAhead) {
								if (carVelocities[n] > 280 + speedLimits[0]) {
									carVelocities[n] = 280 + speedLimits[0];
								}
							} else if (carVelocities[n] > 280 - speedLimits[1]) {
								carVelocities[n] = 280 - speedLimits[1];
							}
						} else if (carVelocities[n] > i3) {
							// Over target, a leading player makes rivals slow at half rate.
							if (GameBase.position == 1) {
								carVelocities[n] -= b >> 1;
							} else {
								carVelocities[n] -= b;
							}
						}
					}
					startPositions[n] = carX[n];
					// boostFrames is decremented per rival processed, so a boost of 1 helps only
					// the first rival each frame.
					if (--boostFrames < 0) {
						boostFrames = 0;
					}
				}
				break;
			case 0: // '\0'
				carTrackOffsets[n] += carVelocities[0];
				// The player uses the fixed key 20 and moves by its own velocity.
				carSortKeys[n] = 20;
				break;
			default:
				carSortKeys[n] = carTrackOffsets[n] - carTrackOffsets[0] >> 4;
				if (carSortKeys[n] < 0) {
					carTypes[n] = -1;
				}
				break;
			}
		}
		for (int i = 0; i < 30; i++) {
			carDistances[i] = carTrackOffsets[i];
			carOrder[i] = i;
		}

		// sort draw order from farthest to nearest
		carDistances[0] += carVelocities[0] + 500;
		for (int i = 0; i < 30; i++) {
			for (int j = 0; j < 29; j++) {
				if (carDistances[carOrder[j]] <= carDistances[carOrder[j + 1]]) {
					int k = carOrder[j];
					carOrder[j] = carOrder[j + 1];
					carOrder[j + 1] = k;
				}
			}

		}
	}

	private static void resolveBump(int i, int j, int k) {
		int l;
		// Only rivals whose key is between 12 behind and 20 ahead of the player are tested, and
		// only after the countdown.
		if ((l = carSortKeys[k] - carSortKeys[0]) <= -12 || l >= 20 || startCountdown != 0) {
			return;
		}
		int i1;
		// The player sprite's horizontal span is recomputed from the frame and width saved while
		// drawing it.
		int j1 = (i1 = ListSerializer.spriteOffsetX[trackIndexCurrent] - playerSteerSmoothed) + carImageWidth;
		boolean flag = false;
		// A rival left edge inside the span pushes the player left and the rival right by 20, and
		// a right edge inside does the opposite.
		if (i > i1 && i < j1) {
			flag = true;
			carX[0] -= 20;
			carX[k] += 20;
		}
		if (j > i1 && j < j1) {
			flag = true;
			carX[0] += 20;
			carX[k] -= 20;
		}
		if (flag) {
			AppConfig.device.playClip(1);
			// A rival more than 6 keys ahead slows the player by 30 and speeds up rivals 1..k.
			// Otherwise the player gains 20, rivals k..5 drop to the player's speed minus 50, and
			// rival k switches lane between 0 and 200.
			if (l > 6) {
				carVelocities[0] -= 30;
				for (i1 = 1; i1 <= k; i1++) {
					carVelocities[i1] += 30;
				}

			} else {
                carVelocities[0] += 20;
                for (i1 = k; i1 < 6; i1++)
                {
                    carVelocities[i1] = carVelocities[0];
                    carVelocities[i1] -= 50;
                }

                if (carSpeeds[k] < 0)
                    carSpeeds[k] = 200;
                else
                    carSpeeds[k] = 0;
			}
			if (carVelocities[0] < 0) {
				carVelocities[0] = 0;
			}
		}
	}

	private static void handleLapCompleted() {
		// In race type 3 the player is out when placed at or behind the last remaining car: with
		// hiddenCount 0, position 6. That sets the finish timer and the out label.
		if (GameBase.position >= 6 - AppConfig.gameState.hiddenCount) {
			raceStartTime = AppConfig.clock - raceStartTime;
			AppConfig.gameState.recordRaceTime(raceStartTime, tickCount);
			finishTimer = AppConfig.clock + FINISH_WAIT_MS;
			playerOut = true;
		}
		// Each lap hides one more rival and updates the dashboard car count.
		AppConfig.gameState.hiddenCount++;
		Dashboard.setCarCount(6 - AppConfig.gameState.hiddenCount);
	}

	public final int[] readInts(byte buffer[], int length, int start) {
		// Reads length >> 2 integers, four bytes per step starting at start.
		int ai[] = new int[length >> 2];
		int k = 0;
		for (int i = 0; i < length; i += 4) {
			ai[k] = readInt(buffer, i + start);
			k++;
		}
		return ai;
	}

	// big-endian 32-bit value
	private static int readInt(byte[] data, int pos) {
		// Bytes 00 00 01 02 give 258. Each byte is masked with 255 so negative bytes do not extend
		// their sign.
		return (data[pos + 3] & 255)
				+ ((data[pos + 2] & 255) << 8)
				+ ((data[pos + 1] & 255) << 16) 
				+ ((data[pos] & 255) << 24);
	}
}
