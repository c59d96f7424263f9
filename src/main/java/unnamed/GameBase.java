/*
 * Tracks race setup, cup runs and saved progress, and persists them in two record stores. Progress
 * lives in static fields shared by all instances: unlock-all flags, the three best lap times per
 * track, best cup points and medals per category and cup, and the cup run in progress with its six
 * cars and their points. A race goes through resetPlayer for track, type and laps, applyCup for
 * the six car ids, then finishRace for standings. Cup races add up through addRacePoints and
 * finishEvent. Each LevelData.levelData[category][cup] row holds a points threshold, an icon and a
 * level, then one track, race type and lap triple per race.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameBase {
    /**
     * Points for places 1 to 6; points[0] also gives the per-race maximum in getMaxPoints.
     */
    private static final int[] points = {10, 6, 4, 3, 2, 1};

    /**
     * Player's place counted from 1, so 6 is last of six; applyCup sets 1 for race type 2.
     */
    public static int position = 6;
    public static int focusRow;
    public static int state;
    public static int[] tuning = new int[5];
    /**
     * Three fastest times per track in ascending order, with 0 as an empty slot; its 9 rows set
     * the track count used throughout.
     */
    public static long[][] bestLaps = new long[9][3];

    private static boolean carsFree, tracksFree, modesFree;
    /**
     * Seven car ids reordered by shuffleCars; pickCars takes the first five that differ from the
     * player's car.
     */
    private static int[] driverOrder = {0, 1, 2, 3, 4, 5, 6};
    private static int[][] cupPoints = new int[3][7];
    private static int[][] medal = new int[3][7];
    /**
     * The saved cup run: category and cup (-1 when none), races done, player's car and difficulty.
     */
    private static int runCat, runCup, runCount, runCar, runDiff;
    /**
     * Car id and accumulated points per run slot; slot 0 is the player.
     */
    private static int[] runCars = new int[6];
    private static int[] runPoints = new int[6];

    public int phase;
    public int raceType;
    public int hiddenCount;
    public byte playerChoice;
    public int selectedRow;
    public int pickedTrack;
    public int colorSlot;
    public int slot;
    public int lapCount;
    public int[] carIds;
    public int stageId;
    public int tier;
    public int category;
    public int cupId;
    public int levelIndex;
    public boolean newRecord;
    public boolean cupFinished;
    public boolean flagChanged;
    public int slotA, slotB, slotC;
    public int timed;
    public int[][] standings;
    public int markedId;
    public int best;
    private boolean raceDone;
    private long raceTime;
    private int place;

    /**
     * Allocates the per-race arrays and loads saved state; -1 in phase, the slot fields, markedId
     * and best means not set.
     */
    public int process() {
        carIds = new int[6];
        standings = new int[6][2];
        loadAll();
        phase = -1;
        slotA = slotB = slotC = -1;
        markedId = -1;
        best = -1;
        lapCount = 2;
        position = 6;
        return 0;
    }

    public final void prepare() {
        try {
            // IO errors are dropped, so callers carry on whether or not the save worked.
            saveSettings();
        } catch (IOException e) {
        }
    }

    public final void resetPlayer() {
        switch (phase) {
            // Draws with randomValue over the count of unlocked tracks and takes the unlocked
            // track at that rank: with tracks 0, 2 and 5 unlocked, a draw of 1 picks track 2. With
            // none unlocked, pickedTrack keeps its old value. A draw of 2 for the type becomes 3,
            // so this phase never picks type 2.
            case 0:
                int n = 0;
                for (int t = 0; t < bestLaps.length; t++) if (!isTrackLocked(t)) n++;
                n = RallyGameScreen.randomValue(n);
                for (int t = 0; t < bestLaps.length; t++) {
                    if (!isTrackLocked(t) && n-- == 0) pickedTrack = t;
                }
                raceType = RallyGameScreen.randomValue(3);
                if (raceType == 2) raceType = 3;
                lapCount = raceType == 3 ? 3 : 2;
                break;
            case 1:
                pickedTrack = getTrackOf(cupId, levelIndex);
                raceType = getRaceType(cupId, levelIndex);
                lapCount = getLapCount(cupId, levelIndex);
                break;
            case 2:
                // Race type 2 takes its lap count from stageId.
                raceType = 2;
                lapCount = stageId;
                break;
            default:
                break;
        }
    }

    public final void applyCup() {
        // Cup races reuse the run's saved cars so points accumulate per car; other races shuffle
        // and pick a fresh field.
        if (phase == 1) {
            for (int k = 1; k < 6; k++) carIds[k] = runCars[k];
            carIds[0] = selectedRow;
        } else {
            shuffleCars();
            pickCars(carIds);
        }
        markedId = raceType == 1 ? carIds[1] : -1;
        position = raceType == 2 ? 1 : 6;
    }

    public final void endEvent() {
        raceDone = false;
        raceTime = 0L;
        // Copies the chosen difficulty into the saved run only when flagChanged was set.
        if (flagChanged) {
            runDiff = playerChoice;
            flagChanged = false;
        }
    }

    public final void recordLapTime(int track, long ms) {
        long[] b = bestLaps[track];
        int i = 0;
        while (i < b.length && b[i] != 0L && b[i] <= ms) i++;
        if (i == b.length) return;
        for (int j = b.length - 1; j > i; j--) b[j] = b[j - 1];
        b[i] = ms;
        // Only a new best for the track sets newRecord, the score and a deadline 4000 past
        // AppConfig.clock.
        if (i == 0) {
            newRecord = true;
            AppConfig.score = (int) ms;
            AppConfig.newRecordUntil = AppConfig.clock + 4000L;
        }
    }

    public final void recordRaceTime(long ms, int frames) {
        // Only the first time after raceDone was cleared by endEvent or resetCars is kept.
        if (!raceDone) {
            raceDone = true;
            raceTime = ms;
        }
    }

    public final void finishRace() {
        // Race type 2 has one row, with the player's time in the points column.
        if (raceType == 2) {
            standings[0][0] = selectedRow;
            standings[0][1] = (int) raceTime;
            focusRow = 0;
        } else {
            // AI slots still running; the eliminated ones (highest slots first) go last
            int running = 5;
            // Example: hiddenCount 2 and position 4 give 4 + 2 = 6, below 7, so running is 3;
            // position 5 gives 7, so running is 4.
            if (raceType == 3) running = position + hiddenCount >= 7 ? 6 - hiddenCount : 5 - hiddenCount;
            if (running < 0) running = 0;
            int[] order = new int[6];
            for (int k = 1; k < 6; k++) order[k - 1] = k;
            // Sorts only the first running AI slots by their carTrackOffsets entry, highest first;
            // slot 0 in order[5] is overwritten by the shift below.
            sortByKey(order, running, RallyGameScreen.carTrackOffsets);
            // The player goes in at their place, but never below the running cars. With running 5
            // and position 3, focusRow is 2, the entries from index 2 move down one, and order[2]
            // becomes 0.
            focusRow = Math.min(position, running + 1) - 1;
            for (int r = 5; r > focusRow; r--) order[r] = order[r - 1];
            order[focusRow] = 0;
            for (int r = 0; r < 6; r++) {
                standings[r][0] = carIds[order[r]];
                standings[r][1] = points[r];
            }
        }
        timed = 0;
        prepare();
        if (phase == 1) AppConfig.stage.handleCommand(-38);
        else AppConfig.stage.setItem(true, 19, AppConfig.demoMode == 0 ? -20 : 87);
    }

    /**
     * Each car id occurs once in runCars, since pickCars skips the player's id, so the break finds
     * the single slot for each standing.
     */
    public final void addRacePoints() {
        for (int r = 0; r < 6; r++) {
            for (int k = 0; k < 6; k++) {
                if (runCars[k] == standings[r][0]) {
                    runPoints[k] += standings[r][1];
                    break;
                }
            }
        }
        runCount++;
        levelIndex = runCount;
    }

    public final void finishEvent() {
        levelIndex = runCount;
        int[] order = {0, 1, 2, 3, 4, 5};
        // The sort is stable, so tied totals keep slot order and the player (slot 0) ranks ahead
        // of ties.
        sortByKey(order, 6, runPoints);
        for (int r = 0; r < 6; r++) {
            standings[r][0] = runCars[order[r]];
            standings[r][1] = runPoints[order[r]];
            if (order[r] == 0) focusRow = r;
        }
        timed = 1;
        // The cup ends once the races done reach its race count from getRowCount.
        cupFinished = levelIndex >= getRowCount(cupId);
        if (cupFinished) {
            place = focusRow + 1;
            best = medal[category][cupId];
            // A medal only ever improves, and cupPoints keeps the player's best run total per cup.
            int m = medalForPlace(cupId, place);
            if (m > best) medal[category][cupId] = m;
            int old = getTotal();
            if (runPoints[0] > cupPoints[category][cupId]) cupPoints[category][cupId] = runPoints[0];
            int now = getTotal();
            slotA = slotB = slotC = -1;
            // Reports each category threshold this cup crossed, for example old 40 and now 55
            // against a threshold of 50. slotC is the category, slotB its lowest-indexed car and
            // slotA the lowest track it uses that no earlier category uses. If several are
            // crossed, the highest category wins; an unlock-all flag skips its part.
            for (int c = 1; c < LevelData.levelRows.length && !modesFree; c++) {
                if (old >= LevelData.levelRows[c] || now < LevelData.levelRows[c]) continue;
                slotC = c;
                for (int car = AppConfig.stageTable.length - 1; car >= 0 && !carsFree; car--) {
                    if (AppConfig.stageTable[car][4] == c) slotB = car;
                }
                for (int t = bestLaps.length - 1; t >= 0 && !tracksFree; t--) {
                    boolean older = false;
                    for (int lc = 0; lc < c; lc++) older |= uses(lc, t);
                    if (!older && uses(c, t)) slotA = t;
                }
            }
            // Clears the run so levelCount and getFilledRow report 0 afterwards.
            runCup = -1;
            runCount = 0;
        }
        prepare();
    }

    public final boolean canAdvance() {
        // True once any cup points exist or a run has races done.
        return getTotal() > 0 || runCount > 0;
    }

    public final int levelCount() {
        // Races done, but only when the current category and cup are the saved run.
        return runCat == category && runCup == cupId ? runCount : 0;
    }

    public final int getFilledRow(int cup) {
        return runCat == category && runCup == cup ? runCount : 0;
    }

    /**
     * Does not clear the run's points; resetScores does that.
     */
    public final void setLevels(int cat, int cup) {
        runCat = cat;
        runCup = cup;
        runCount = 0;
    }

    public final void resetScores() {
        for (int k = 0; k < 6; k++) runPoints[k] = 0;
        runCount = 0;
    }

    public final void applySelection() {
        runCar = selectedRow;
        // Fills the run's cars from the current driverOrder, so shuffleCars should come first for
        // a new field.
        pickCars(runCars);
    }

    public final void loadLevel() {
        selectedRow = runCar;
        playerChoice = (byte) runDiff;
    }

    public final void shuffleCars() {
        // Fisher–Yates shuffle: each position swaps with a draw from randomValue(i + 1).
        for (int i = driverOrder.length - 1; i > 0; i--) {
            int j = RallyGameScreen.randomValue(i + 1);
            int v = driverOrder[i];
            driverOrder[i] = driverOrder[j];
            driverOrder[j] = v;
        }
    }

    public final void initPositions() {
        // Also clears every cup's points, medals and the saved run.
        clearCups();
        for (int k = 0; k < 6; k++) {
            standings[k][0] = driverOrder[k];
            standings[k][1] = 0;
        }
        levelIndex = 0;
        slotA = slotB = slotC = -1;
    }

    public final void resetCars() {
        hiddenCount = 0;
        markedId = -1;
        position = 6;
        raceDone = false;
    }

    public final void clearRun() {
        // Wipes unlock flags, best laps and cups, then saves the empty state.
        clearProgress();
        prepare();
    }

    public final void unlockCars() {
        carsFree = true;
        prepare();
    }

    public final void unlockTracks() {
        tracksFree = true;
        prepare();
    }

    public final void unlockModes() {
        modesFree = true;
        prepare();
    }

    public final boolean isCategoryLocked(int cat) {
        // A category opens when the total cup points reach LevelData.levelRows[cat], unless modes
        // are unlocked.
        return !modesFree && getTotal() < LevelData.levelRows[cat];
    }

    public final boolean isDone(int cup) {
        // True while the total is below this cup's threshold in levelData[category][cup][0],
        // unless modes are unlocked.
        return !modesFree && getTotal() < LevelData.levelData[category][cup][0];
    }

    public final boolean isLocked(int car) {
        // A car is locked while its category, stageTable[car][4], is locked.
        return !carsFree && isCategoryLocked(AppConfig.stageTable[car][4]);
    }

    public final boolean isTrackLocked(int track) {
        // A track opens as soon as any unlocked category has a cup that races on it.
        if (tracksFree) return false;
        for (int c = 0; c < LevelData.levelData.length; c++) {
            if (!isCategoryLocked(c) && uses(c, track)) return false;
        }
        return true;
    }

    public final boolean isStarted(int car) {
        return AppConfig.stageTable[car][4] < category;
    }

    public final int getRowCount(int cup) {
        // Three header ints, then three per race: a row of length 12 has 3 races.
        return (LevelData.levelData[category][cup].length - 3) / 3;
    }

    public final int getIconId(int cup) {
        return LevelData.levelData[category][cup][1];
    }

    public final int getLevel(int cup) {
        return LevelData.levelData[category][cup][2];
    }

    public final int getTrackOf(int cup, int i) {
        return LevelData.levelData[category][cup][3 + 3 * i];
    }

    public final int getRaceType(int cup, int i) {
        return LevelData.levelData[category][cup][4 + 3 * i];
    }

    public final int getLapCount(int cup, int i) {
        return LevelData.levelData[category][cup][5 + 3 * i];
    }

    public static int iconFor(int track) {
        // lookupTable holds two ints per track; this reads the second.
        return AppConfig.lookupTable[2 * track + 1];
    }

    /**
     * The result depends only on the current category: its first car index, or 0 when none
     * matches.
     */
    public final int getTrack(int cup) {
        for (int car = 0; car < AppConfig.stageTable.length; car++) {
            if (AppConfig.stageTable[car][4] == category) return car;
        }
        return 0;
    }

    public final int getMedal(int cup) {
        return medal[category][cup];
    }

    public final int medalForPlace(int cup, int place) {
        // Place 1 gives 2, place 2 gives 1, place 3 gives 0, and anything else -1, the same value
        // clearCups uses for no medal.
        return place > 0 && place < 4 ? 3 - place : -1;
    }

    public final int getPlace() {
        return place;
    }

    public final int getPoints(int cat) {
        int sum = 0;
        for (int k = 0; k < LevelData.levelData[cat].length; k++) sum += cupPoints[cat][k];
        return sum;
    }

    public final int getMaxPoints(int cat) {
        int sum = 0;
        // Each race counts at points[0]: a cup of length 12 adds 3 * 10 = 30.
        for (int k = 0; k < LevelData.levelData[cat].length; k++) sum += (LevelData.levelData[cat][k].length - 3) / 3 * points[0];
        return sum;
    }

    public final int getTotal() {
        int sum = 0;
        for (int c = 0; c < LevelData.levelData.length; c++) sum += getPoints(c);
        return sum;
    }

    public final int getMaxTotal() {
        int sum = 0;
        for (int c = 0; c < LevelData.levelData.length; c++) sum += getMaxPoints(c);
        return sum;
    }

    /**
     * With selectedRow among the seven driver ids, the other five slots always fill; otherwise the
     * first five ids are used.
     */
    private void pickCars(int[] ids) {
        ids[0] = selectedRow;
        int k = 1;
        for (int i = 0; i < driverOrder.length && k < ids.length; i++) {
            if (driverOrder[i] != selectedRow) ids[k++] = driverOrder[i];
        }
    }

    private static boolean uses(int cat, int track) {
        for (int k = 0; k < LevelData.levelData[cat].length; k++) {
            int[] row = LevelData.levelData[cat][k];
            // Track ids sit at index 3 and every third index after it.
            for (int j = 3; j < row.length; j += 3) if (row[j] == track) return true;
        }
        return false;
    }

    // stable, highest key first: order[0..n) holds indexes into key
    private static void sortByKey(int[] order, int n, int[] key) {
        // Insertion sort; the strict less-than never moves an equal key past another, which keeps
        // ties in order.
        for (int i = 1; i < n; i++) {
            int v = order[i];
            int j = i;
            for (; j > 0 && key[order[j - 1]] < key[v]; j--) order[j] = order[j - 1];
            order[j] = v;
        }
    }

    private static void clearProgress() {
        carsFree = tracksFree = modesFree = false;
        for (int t = 0; t < bestLaps.length; t++) {
            for (int i = 0; i < bestLaps[t].length; i++) bestLaps[t][i] = 0L;
        }
        clearCups();
    }

    // points, medals and the cup run
    private static void clearCups() {
        for (int c = 0; c < 3; c++) {
            for (int k = 0; k < 7; k++) {
                cupPoints[c][k] = 0;
                // -1 means no medal yet.
                medal[c][k] = -1;
            }
        }
        runCat = runCup = -1;
        runCount = runCar = runDiff = 0;
        for (int k = 0; k < 6; k++) runCars[k] = runPoints[k] = 0;
    }

    public static void loadAll() {
        // Defaults first: option slots 6 to 12 are 1 and the rest 0, with progress cleared.
        for (int i = 0; i < AppConfig.slotValues.length; i++) AppConfig.slotValues[i] = i >= 6 && i <= 12 ? 1 : 0;
        clearProgress();
        // Reads store 1 (options) before store 0 (progress), in the exact field order saveSettings
        // writes.
        for (int s = 1; s >= 0; s--) {
            try {
                RecordStore rs = RecordStore.openRecordStore(AppConfig.codeNames[s], false);
                byte[] data;
                try {
                    data = rs.getRecord(1);
                } finally {
                    rs.closeRecordStore();
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                if (s == 1) {
                    // Options are copied only after every int has been read, so a short record
                    // leaves the defaults in place.
                    int[] v = new int[AppConfig.slotValues.length];
                    for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                    System.arraycopy(v, 0, AppConfig.slotValues, 0, v.length);
                } else {
                    carsFree = in.readBoolean();
                    tracksFree = in.readBoolean();
                    modesFree = in.readBoolean();
                    for (int t = 0; t < bestLaps.length; t++) {
                        for (int i = 0; i < bestLaps[t].length; i++) bestLaps[t][i] = in.readLong();
                    }
                    for (int c = 0; c < 3; c++) {
                        for (int k = 0; k < 7; k++) cupPoints[c][k] = in.readInt();
                    }
                    for (int c = 0; c < 3; c++) {
                        for (int k = 0; k < 7; k++) medal[c][k] = in.readInt();
                    }
                    runCat = in.readInt();
                    runCup = in.readInt();
                    runCount = in.readInt();
                    runCar = in.readInt();
                    runDiff = in.readInt();
                    for (int k = 0; k < 6; k++) runCars[k] = in.readInt();
                    for (int k = 0; k < 6; k++) runPoints[k] = in.readInt();
                }
            } catch (Exception e) {
                // A missing or short progress record resets progress, so no half-read values
                // remain.
                if (s == 0) clearProgress();
            }
        }
    }

    public static void saveSettings() throws IOException {
        // Store 0 holds progress and store 1 the options, each as record 1.
        for (int s = 0; s < 2; s++) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            if (s == 1) {
                for (int i = 0; i < AppConfig.slotValues.length; i++) out.writeInt(AppConfig.slotValues[i]);
            } else {
                out.writeBoolean(carsFree);
                out.writeBoolean(tracksFree);
                out.writeBoolean(modesFree);
                for (int t = 0; t < bestLaps.length; t++) {
                    for (int i = 0; i < bestLaps[t].length; i++) out.writeLong(bestLaps[t][i]);
                }
                for (int c = 0; c < 3; c++) {
                    for (int k = 0; k < 7; k++) out.writeInt(cupPoints[c][k]);
                }
                for (int c = 0; c < 3; c++) {
                    for (int k = 0; k < 7; k++) out.writeInt(medal[c][k]);
                }
                out.writeInt(runCat);
                out.writeInt(runCup);
                out.writeInt(runCount);
                out.writeInt(runCar);
                out.writeInt(runDiff);
                for (int k = 0; k < 6; k++) out.writeInt(runCars[k]);
                for (int k = 0; k < 6; k++) out.writeInt(runPoints[k]);
            }
            out.flush();
            byte[] data = buf.toByteArray();
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(AppConfig.codeNames[s], true);
                // The first save adds the record; later saves overwrite it. RecordStoreException
                // is dropped, while IOException from writing the stream reaches the caller.
                if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
                else rs.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
            } finally {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (RecordStoreException e) {
                    }
                }
            }
        }
    }
}
