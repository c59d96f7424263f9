/*
 * Prepares and starts a race and advances the race-start phase timer. requestRaceResources writes
 * track data, a list and hashKeys into a Collector, copies the entries into savedData and passes
 * them to GameContext.resources to load. beginRace then fetches lookups by key, reads their int
 * tables into the horizon, resets and builds the scene, and runs one physics, horizon and car
 * update. It also copies the chosen stage row into tuning. updateTimer moves AppConfig.phase from
 * 0 to 1 once phaseDeadline passes.
 */
package unnamed;

public final class GameInitializer extends GameBase {
    private static final long[] hashKeys = {493759218520088L, 484948362074933L, 493037710956676L, 503919311454328L, 504268838587773L, 504605213715064L, 504959702540698L, 505322051287558L, 505693070492277L, 506041124679477L, 506395075119622L, 506745830082391L, 507097807343242L, 500050622937816L};
    public long startTime;
    public static long[] savedData;

    public final int process() {
        super.process();
        return 0;
    }

    public final int updateTimer() {
        // startTime is 0 unless the clock reads negative, so elapsed time is normally the raw
        // clock. For example, with phaseDeadline 8000 at clock 5000, remainingTime is 3000.
        if (System.currentTimeMillis() < 0L) startTime = Long.MIN_VALUE;
        else startTime = 0L;

        switch (AppConfig.phase) {
            case 0:
                AppConfig.remainingTime = AppConfig.phaseDeadline - (System.currentTimeMillis() - startTime);
                // Once the countdown reaches zero, phase 1 begins with a fresh 1000 ms deadline
                // measured from now.
                if (AppConfig.remainingTime < 1L) {
                    AppConfig.phaseElapsed = System.currentTimeMillis() - startTime;
                    AppConfig.phase = 1;
                    AppConfig.phaseDeadline = System.currentTimeMillis() - startTime + 1000L;
                    AppConfig.remainingTime = 1000L;
                }
                break;
            case 1:
                // Phase 1 stops recomputing once remainingTime is no longer positive, so it stays
                // at its last value.
                if (AppConfig.remainingTime > 0L) AppConfig.remainingTime = AppConfig.phaseDeadline - (System.currentTimeMillis() - startTime);
                break;
            default:
                break;
        }

        return 0;
    }

    public static int requestRaceResources() {
        RallyGameScreen.selectedTrack = AppConfig.gameState.pickedTrack;
        Collector buf;
        TrackData.writeData(buf = new Collector());
        ListSerializer.write(buf);
        TrackData.writeLongs(buf, hashKeys);
        // finish must run before count is read and the entries are copied.
        buf.finish();

        savedData = new long[buf.count];
        // Each entry must be a Long for the cast.
        for (int i = 0; i < savedData.length; i++) savedData[i] = (Long) buf.get(i);
        // The buffer is released only after savedData holds its own values.
        buf.release();
        GameContext.resources.requestLoad(savedData);
        return 0;
    }

    public final void beginRace() {
        long[] saved = TrackData.currentTrack();
        AngleLookup rotY, rotX, rotZ, perspBias;
        rotY = GameContext.resources.findLookup(220565745806187L);
        Horizon.angleLookup = GameContext.resources.findLookup(224658242261779L);
        rotZ = GameContext.resources.findLookup(saved[0]);
        rotX = GameContext.resources.findLookup(saved[1]);
        perspBias = GameContext.resources.findLookup(saved[2]);
        RallyGameScreen.horizon.sceneHeights = AppConfig.screen.readInts(rotY.table, rotY.size, rotY.offset);
        RallyGameScreen.horizon.eventSource = AppConfig.screen.readInts(rotZ.table, rotZ.size, rotZ.offset);
        RallyGameScreen.horizon.trackPlan = AppConfig.screen.readInts(rotX.table, rotX.size, rotX.offset);
        RallyGameScreen.horizon.endpoints = AppConfig.screen.readInts(perspBias.table, perspBias.size, perspBias.offset);
        MenuRange.reset();
        RallyGameScreen.resetRace();
        RallyGameScreen.horizon.buildScene();
        // Steering is zeroed before the first physics step, so the physics, horizon and car
        // updates that follow all start from zero steering.
        RallyGameScreen.playerSteerSmoothed = RallyGameScreen.playerSteer = 0;
        RallyGameScreen.updatePhysics();
        RallyGameScreen.horizon.update(AppConfig.screen);
        AppConfig.screen.updateCars();
        AppConfig.screen.loadResources();
        // tuning must be no longer than a stageTable row, which has five values.
        for (int i = 0; i < tuning.length; i++) tuning[i] = AppConfig.stageTable[selectedRow][i];
        AppConfig.pauseStart = 0L;
        AppConfig.newRecordUntil = 0L;
        if (AppConfig.device != null) AppConfig.device.closePlayer(0);
    }

    public static void resetState() {
        GameBase.state = 3;
        RallyGameScreen.playerSteerSmoothed = RallyGameScreen.playerSteer = 0;
    }
}
