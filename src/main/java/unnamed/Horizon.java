/*
 * Builds and draws a pseudo-3D road view one screen row at a time, and schedules the track events
 * that change it. `reset` walks the `endpoints` waypoints into the `columnX`/`columnY` centreline
 * and fills the lookup tables, and `buildScene` lays out the edges, height profile and lane
 * stripes. Each frame, `update` runs `advanceEvents` and then `updateHeights`, and `paint` draws
 * the rows from `targetRows`, `edgeTables` and `rowShift` before rebuilding `rowShift` for the
 * next frame. Most buffers and colours are static, so every instance shares them. `allocate` must
 * run before `reset`, because `reset` indexes the arrays that `allocate` creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Horizon {

    // ── Track data (assigned externally) ──
    public int[] sceneHeights = null;
    /**
     * Pairs of (lap, value) read by `advanceEvents` through two cursors, one matched against the
     * lap after the current one and one against the current lap.
     */
    public int[] eventSource = null;
    /**
     * Sequence of `patternTable` row numbers; a new entry is consumed each time lane stripe 0
     * wraps, and a value of 0 spawns nothing.
     */
    public int[] trackPlan = null;
    public int[] planSteps = null;
    public int[] eventSteps = null;
    /**
     * Flat x,y waypoint list (even index x, odd index y) that `reset` joins with straight segments
     * to form the centreline.
     */
    public int[] endpoints = null;

    // ── Static scratch buffers (shared across render passes) ────────
    /** x-coordinates of track centre line computed in {@link #reset} */
    public static int[] columnX        = new int[1024];
    /** y-coordinates of track centre line */
    public static int[] columnY        = new int[1024];
    /** Per-row height delta table — populated by `updateHeights()` */
    public static int[] heightDelta    = new int[120];
    /**
     * Per-row target vertical offset for rows 0..111, written by `updateHeights` and approached
     * scanline by scanline in `paint`.
     */
    public static int[] targetRows     = new int[720];
    /**
     * Lane stripe positions, initialised to {@code i * laneHeight}
     * and advanced in {@link Horizon#advanceEvents}.
     */
    public static int[] laneOffsets    = new int[16];
    /** Base line recorded per row during {@link #paint} */
    public static int[] rowDepths      = new int[120];
    /** Height profile: scene heights copied from index 233, terminated by 110 at index 470 */
    public static int[] colorMap       = new int[500];
    /** Road edge positions per row, built in {@link #initEdges} */
    public static int[][] edgeTables   = new int[4][120];
    /** Per-row horizontal curve offset */
    public static int[] rowShift          = new int[120];
    /** Per-row stripe colour, rebuilt on each paint call */
    public static int[] paletteRow            = new int[210];
    /**
     * Two stripe colours, alternated by lane parity; `paint` treats a run marked with the first
     * value (255) as the A/C ground pair and any other as the D/B pair.
     */
    public static int[] palette        = {255, 14737632};

    /**
     * Number of centreline points `reset` wrote into `columnX`/`columnY`.
     */
    public int pointCount = 0;
    /**
     * Screen y of row 0 before `baseLine` and `targetRows` move it.
     */
    public static int baseRow     = 245;
    /**
     * Horizontal shift added to both road edges on every scanline.
     */
    public static int xBias     = -48;


    // ── Effect state (reset in reset(), updated in advanceEvents / updateHeights) ────
    public int effectTime = 0;
    /**
     * Added to profile values when mapping them to rows; `reset` sets 400 and the effect branch
     * forces 0.
     */
    public int scrollOffset = 0;
    /**
     * Angle in 0..359 that the effect sweeps downward by the speed step each frame.
     */
    public int heading = 0;
    public int distance = 0;
    public int depth = 0;
    /**
     * Lane cycle length in profile entries, equal to 233 plus the `sceneHeights` length once
     * `buildScene` has run.
     */
    public int laneHeight = 0;
    /**
     * Smallest screen y reached by any row in the last `updateHeights`, or `baseRow` when no
     * effect runs.
     */
    public int threshold = 0;
    /**
     * First row `paint` draws; rows before it lie above the raised horizon.
     */
    public int minIndex = 0;
    /**
     * Running vertical offset that `paint` walks one pixel per scanline toward each row's target.
     */
    public int baseLine;
    /**
     * Base index for the slope curve in `heightDelta`, fed from the profile while slope mode runs.
     */
    public int scrollPos = 0;
    /**
     * Accumulated velocity in 1/16 units; `paint` reads `timeCounter >> 4` as a profile index.
     */
    public int timeCounter = 0;
    public int fadeTimer = 0;
    public int tilt = 0;
    public int phase = 0;
    /**
     * Cursor into `eventSteps` for pairs whose lap equals the current lap plus one.
     */
    public int eventIndex = 0;
    /**
     * Cursor into `planSteps`, advanced each time stripe 0 wraps.
     */
    public int planIndex = 0;
    /**
     * Car track offset / 16 + 300, the forward base for spawned pattern objects.
     */
    public int originY = 0;
    /**
     * Cursor into `eventSteps` for pairs whose lap equals the current lap.
     */
    public int dataIndex = 0;
    /**
     * Slope strength: set to event value + 10, then decayed toward 0 by speed in `paint` once
     * slope mode ends.
     */
    public int amplitude = 0;
    /**
     * 1 while a slope event drives `scrollPos` from the profile, and 0 after a zero-valued event.
     */
    public int slopeMode = 0;

    // ── Lookup tables ──────────────────────────────────────────────────────
    public static AngleLookup angleLookup;
    /**
     * The A/B pair is replaced by event values above 350 and C/D by 300..350; each `prev` field
     * keeps the colour being faded out.
     */
    public static int colorA = 9654545;
    public static int colorB = 7946501;
    public static int colorC = 9654545;
    public static int colorD = 7946501;
    public static int prevColorA = 9654545;
    public static int prevColorB = 7946501;
    public static int prevColorC = 9654545;
    public static int prevColorD = 7946501;
    /**
     * Fade weights that `setPalette` sets to 255; `blend` moves from the previous colour back to
     * the new one as they count down.
     */
    public static int fadeA = 0;
    public static int fadeB = 0;
    /**
     * Per-row horizontal jitter added to both edges, drawn at random in `reset`.
     */
    public static int[] rowNoise;
    /**
     * One scanline of pixels, `columns` wide, passed to `drawRGB` in texture mode 0.
     */
    public static int[] lineColors;
    public static int texU;
    public static int texV;
    /**
     * Texture scroll term; it is also compared with `transitionFrame` to decide which palette a
     * depth uses.
     */
    public static int frame;
    /**
     * `reciprocals[i] = 10000 / i` for depths 1..100, used as the texture v coordinate.
     */
    public static int[] reciprocals;
    /**
     * Signed distance of each column from screen centre times 62, divided by depth to give texture
     * u.
     */
    public static int[] rowOffsets;
    public static int[] scaleTable;
    /**
     * Eight 64-entry texture palettes; `selectPalette` picks one by event value minus 201.
     */
    public static int[][] palettes;
    public static int[] currentPalette;
    public static int[] previousPalette;
    /**
     * Value of `frame` when the palette last changed; a depth keeps the previous palette while
     * `frame - depth` is below it.
     */
    public static int transitionFrame;
    public static int paletteIndex;

    /**
     * RGB colours read in pairs: `setPalette` takes entries 2k and 2k+1 for pair k.
     */
    public static final int[] colorTable = {
        5867551, 4221714, 5594410, 5989165, 3619867, 3948830,
        4339756, 4931120, 11969148, 9467730, 5974052, 4725787, 12632256, 8683900,
        8549230, 11052452, 8421504, 7959411, 11513775, 13881809, 12632256,
        11053224, 12632319, 15461375, 12829949, 9803771, 330747, 330747
    };

    /**
     * Each row is a flat list of (kind, forward offset, lateral) triples passed to `spawnObject`;
     * rows are chosen by `planSteps` values, and the empty rows spawn nothing.
     */
    public static final int[][] patternTable = {
        new int[0],
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 35, 120, -600, 36, 220, -600, 35, 320, -600, 36, 420, -600, 35, 520, -600, 8, 120, 
600, 12, 220, 600, 8, 320, 600, 12, 420, 600},
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 22, 110, -600, 22, 170, -600, 22, 230, -600, 22, 290, -600, 35, 100, 600, 35, 200, 600, 35, 300, 600, 35, 400, 600},
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 22, 110, 600, 22, 170, 600, 22, 230, 600, 22, 290, 600, 35, 100, -600, 35, 200, -600, 35, 300, -600, 35, 400, -600, 10, 100, -600, 10, 200, -600, 10, 300, -600},
        {12, 100, -600, 8, 150, -600, 7, 200, -600, 12, 250, -600, 7, 300, -600, 8, 350, -600, 12, 400, -600},
        {40, 10, -600, 25, 20, -600, 12, 0, -600, 8, 100, -600, 12, 200, -600, 8, 300, -600, 12, 400, -600, 12, 0, 600, 8, 100, 600, 12, 200, 600, 8, 300, 600, 12, 400, 600},
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 40, 10, 600, 40, 110, 600, 40, 210, 600, 40, 310, 600, 40, 410, 600, 22, 110, -600, 22, 170, -600, 22, 230, -600, 22, 290, -600},
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 35, 100, -600, 35, 200, -600, 35, 300, -600, 23, 100, -600, 23, 200, -600, 23, 300, -600, 35, 100, 600, 35, 200, 600, 35, 300, 600, 35, 400, 600},
        {25, 0, 700, 28, 200, 700, 27, 400, 700, 12, 0, 600, 8, 100, 600, 12, 200, 600, 8, 300, 600, 12, 400, 600, 12, 0, -600, 8, 100, -600, 12, 200, -600, 8, 300, -600, 12, 400, -600},
        {32, 90, 400, 12, 100, 600, 32, 190, 400, 8, 200, 600, 32, 290, 400, 7, 300, 600, 32, 390, 400, 12, 400, 600},
        {22, 10, 600, 22, 210, 600, 22, 410, 600},
        {38, 0, 600, 39, 50, 600, 38, 100, 600, 39, 150, 600, 38, 200, 600, 39, 250, 600, 38, 300, 600, 39, 350, 600, 38, 400, 600, 12, 0, -600, 8, 100, -600, 7, 200, -600, 12, 300, -600, 8, 400, -600},
        {38, 0, -600, 39, 50, -600, 38, 100, -600, 39, 150, -600, 38, 200, -600, 39, 250, -600, 38, 300, -600, 39, 350, -600, 38, 400, -600, 12, 0, 600, 8, 100, 600, 7, 200, 600, 12, 300, 600, 8, 400, 600},
        {12, 0, 600, 8, 100, 600, 7, 200, 600, 12, 300, 600, 8, 400, 600, 12, 0, -600, 8, 100, -600, 7, 200, -600, 12, 300, -600, 8, 400, -600},
        {10, 0, -600, 10, 100, -600, 10, 200, -600, 10, 300, -600, 10, 400, -600, 35, 0, -600, 35, 100, -600, 35, 200, -600, 35, 300, -600, 35, 400, -600},
        {11, 0, 600, 11, 100, 600, 11, 200, 600, 11, 300, 600, 11, 400, 600, 35, 0, 600, 35, 100, 600, 35, 200, 600, 35, 300, 600, 35, 400, 600},
        {37, 0, 0},
        {35, 0, -600, 36, 100, -600, 35, 200, -600, 36, 300, -600, 35, 400, -600, 38, 0, 600, 39, 50, 600, 38, 100, 600, 39, 150, 600, 38, 200, 600, 39, 250, 600, 38, 300, 600, 39, 350, 600, 38, 400, 600},
        {35, 0, 600, 36, 100, 600, 35, 200, 600, 36, 300, 600, 35, 400, 600, 12, 0, -600, 8, 100, -600, 7, 200, -600, 12, 300, -600, 8, 400, -600},
        {37, 0, 0},
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 22, 110, 600, 22, 170, 600, 22, 230, 600, 22, 290, 600, 35, 100, -600, 35, 200, -600, 35, 300, -600, 35, 400, -600, 10, 100, -600, 10, 200, -600, 10, 300, -600},
        {2, 160, 0, 34, 140, 0, 34, 100, 0, 34, 60, 0, 34, 20, 0, 12, 120, -600, 12, 220, -600, 12, 320, -600, 12, 420, -600, 12, 520, -600, 35, 120, 600, 36, 220, 600, 35, 320, 600, 36, 420, 600, 11, 120, 600, 11, 220, 600, 11, 320, 600},
        {27, 0, -700, 27, 100, -700, 25, 150, -500, 28, 200, -500, 30, 250, -700, 28, 350, -500, 30, 400, -700},
        {25, 0, -510, 28, 40, -500, 27, 110, -700, 25, 155, -500, 28, 190, -530, 27, 230, -700, 25, 350, -520, 28, 360, -500, 30, 400, -700, 26, 0, 500, 29, 30, 550, 27, 80, 700, 26, 110, 510, 29, 220, 505, 30, 260, 700, 26, 310, 500, 29, 350, 550, 27, 390, 700},
        {22, 10, 600, 22, 210, -600, 22, 410, 600},
        {25, 0, -510, 28, 40, -500, 25, 100, -500, 28, 25, -530, 25, 350, -520, 28, 360, -500, 26, 0, 500, 29, 30, 550, 26, 150, 510, 29, 220, 505, 26, 310, 500, 29, 350, 550},
        {41, 0, 400, 41, 120, -460, 41, 180, 400, 41, 230, -460, 41, 310, 400},
        {41, 0, 400},
        new int[0]
    };

    /**
     * Screen width in pixels, taken from `GameContext` by `allocate`.
     */
    public int columns;
    /**
     * Largest screen y that `paint` and `drawSpan` draw.
     */
    public int bottomLimit;

    // ── initialisation ────────────────────────────────────────────────
    public final void allocate() {
        // The 111-entry tables cover depths 0..110, while `reset` fills only indices 1..100;
        // `palettes` is allocated here but filled elsewhere.
        columns = GameContext.columnCount();
        bottomLimit = GameContext.bottomLimit();
        palettes = new int[8][64];
        reciprocals = new int[111];
        rowOffsets = new int[columns];
        scaleTable = new int[111];
        rowNoise = new int[111];
    }

    /**
     * Clears the effect state, aliases the track arrays, rebuilds the centreline from the
     * waypoints, rerolls row noise and refills the depth tables. It needs `endpoints` with at
     * least four entries, `angleLookup`, and the arrays from `allocate`.
     */
    public final void reset() {
        int waypointIndex = 0;
        int running;

        dataIndex = 0;
        eventIndex = 0;
        planIndex = 0;
        laneHeight = 0;
        amplitude = 0;
        scrollPos = 0;
        fadeTimer = 0;
        slopeMode = 0;
        tilt = 0;
        scrollOffset = 400;
        heading = 150;
        distance = 500;
        depth = 500;
        effectTime = 0;

        // Use the externally-loaded track data
        planSteps = trackPlan;
        // These are aliases, not copies, so later writes to `eventSource` or `trackPlan` are seen
        // through `eventSteps` and `planSteps`.
        eventSteps = eventSource;

        // Recompute track centreline from waypoints
        int posX = endpoints[0] << 8;
        // Positions are 8.8 fixed point: the integer part is `>> 8`, and the trig steps add
        // fractional pixels.
        int posY = endpoints[1] << 8;
        int targetX = (endpoints[2]) << 8;
        int targetY = (endpoints[3]) << 8;
        int angle = angleBetween(posX, posY, targetX, targetY);
        int startAngle = angle + 0;
        if (startAngle >= 360) startAngle -= 360;
        // The two table reads sit 90 entries apart and give the x and y increments per point in
        // the same fixed-point scale.
        int stepX = BaseCanvas.trigTable[startAngle + 90];
        int stepY = BaseCanvas.trigTable[startAngle];

        running = 1;
        pointCount = 0;
        // Each axis advances until its integer part equals the target. When both match, or more
        // than 500 points exist, the next waypoint pair becomes the target. Example: with 8
        // endpoint values, targets are pairs 1, 2 and 3, and the loop ends when `waypointIndex`
        // reaches 6.
        while (running == 1) {
            columnX[pointCount] = posX >> 8;
            columnY[pointCount] = posY >> 8;
            if (posX >> 8 != targetX >> 8) posX += stepX;
            if (posY >> 8 != targetY >> 8) posY += stepY;
            if (posX >> 8 == targetX >> 8 && posY >> 8 == targetY >> 8 || pointCount > 500) {
                waypointIndex += 2;
                if (waypointIndex >= endpoints.length - 2) {
                    waypointIndex = 0;
                    running = 0;
                }
                targetX = (endpoints[waypointIndex + 2]) << 8;
                targetY = (endpoints[waypointIndex + 3]) << 8;
                int nextAngle = angleBetween(posX, posY, targetX, targetY);
                stepX = BaseCanvas.trigTable[nextAngle + 90];
                stepY = BaseCanvas.trigTable[nextAngle];
            }
            ++pointCount;
        }
        new StringBuffer().append("mpoint ").append(pointCount);

        // Randomize horizon noise
        for (int i = 0; i < rowNoise.length; i++) {
            // The bound grows with row depth: 2 at row 0, 14 at row 48 and 29 at row 110.
            rowNoise[i] = RallyGameScreen.randomValue(2 + (i >> 2));
        }

        // Clear track colour buffer
        lineColors = new int[columns * 1];
        for (int i = 0; i < lineColors.length; i++) {
            lineColors[i] = 0;
        }
        // Fill rendering lookup tables
        for (int i = 1; i <= 100; i++) {
            // Example: i = 4 gives `scaleTable` 96 × `columns` and `reciprocals` 2500; index 0 is
            // not written.
            scaleTable[i] = (100 - i) * columns;
            reciprocals[i] = 10000 / i;
        }
        for (int j = columns - 1; j > 4; j--) {
            // Example with 240 columns: column 120 gets 0, column 239 gets 7378 and column 5 gets
            // -7130; columns 0..4 keep their earlier values.
            rowOffsets[j] = 62 * (j - (columns >> 1));
        }

        // Zero makes `frame - depth < transitionFrame` false once `frame` is at least the depth,
        // so the current palette is used.
        transitionFrame = 0;
    }

    /**
     * Emit the first obstacle pattern onto the road.
     */
    public final void emitPattern() {
        // Restarts all cursors and spawns the pattern named by `planSteps[0]`, placing it from the
        // last `originY` stored by `advanceEvents`.
        dataIndex = 0;
        planIndex = 0;
        eventIndex = 0;
        for (int i = 0; i < patternTable[planSteps[planIndex]].length; i += 3) {
            // `+` binds tighter than `<<`, so the position is `(originY + offset) << 4`; originY
            // 310 with offset 160 gives 7520.
            RallyGameScreen.spawnObject(
                patternTable[planSteps[planIndex]][i],
                originY + patternTable[planSteps[planIndex]][i + 1] << 4,
                patternTable[planSteps[planIndex]][i + 2]);
        }
    }

    // ── per-frame update ───────────────────────────────────────────────
    /**
     * Update slope height arrays and track state.
     */
    public final void update(RallyGameScreen screen) {
        // Events run first so that an effect or slope started this frame already shapes this
        // frame's heights.
        advanceEvents(screen);
        updateHeights(screen);
    }

    /**
     * Prepare the scene: build the road edges, load the height profile,
     * place the lane stripes and clear the row tables.
     */
    public final void buildScene() {
        // `initEdges` reads `speedTable`, which must be filled before this call.
        initEdges();

        for (int j = 0; j < colorMap.length; j++) {
            colorMap[j] = 0;
        }
        // The profile sits at index 233 onward; a 200-entry profile fills 233..432 and sets
        // `laneHeight` to 433, and index 470 is then set to 110.
        int idx = 233;
        for (int j = 0; j < sceneHeights.length; j++) {
            colorMap[idx] = sceneHeights[j];
            idx++;
        }
        colorMap[470] = 110;
        laneHeight = idx;

        for (int j = 0; j < 16; j++) {
            // Offsets are in 1/16 units and wrap at `laneHeight × 16`, so stripe j starts j/16 of
            // the way around the cycle; with `laneHeight` 433, stripe 1 reads profile index 27.
            laneOffsets[j] = j * laneHeight;
        }

        // Clears indices 0..119 of both tables, the length of `heightDelta`.
        for (int j = 0; j < heightDelta.length; j++) {
            heightDelta[j] = 0;
            targetRows[j] = 0;
        }
    }

    /**
     * Builds two edge pairs outward from the `speedTable` base positions: tables 0 and 3 widen by
     * `speedTable[2]` hundredths of a pixel per row, and tables 1 and 2 by `speedTable[5]`.
     * Example: a step of 150 gives a 15-pixel spread at row 10.
     */
    private static void initEdges() {
        int outerOffset = 0;
        int innerOffset = 0;
        for (int i = 0; i < 120; ++i) {
            edgeTables[0][i] = RallyGameScreen.speedTable[0] - outerOffset / 100;
            edgeTables[3][i] = RallyGameScreen.speedTable[1] + outerOffset / 100;
            outerOffset += RallyGameScreen.speedTable[2];
            edgeTables[1][i] = RallyGameScreen.speedTable[3] - innerOffset / 100;
            edgeTables[2][i] = RallyGameScreen.speedTable[4] + innerOffset / 100;
            innerOffset += RallyGameScreen.speedTable[5];
        }
    }

    /** Build the per-row target heights of the active effect and the slope curve table. */
    private void updateHeights(RallyGameScreen screen) {
        // The effect branch sweeps `heading` and `depth` by speed, then maps each distinct profile
        // value to a row. Rows whose running distance lies in 0..330 are raised by a trig-shaped
        // height. Example: `effectTime` 400 gives `logStep` 64, so a table value of 200 yields -50
        // - 64 = -114.
        if (effectTime > 0) {
            int nLines = effectTime;
            int magnet = -999;

            int markerAngle = -1;
            int unusedRow = 0;
            int logStep = 25600 / nLines;

            for (int j = 0; j < 110; j++) {
                targetRows[j] = 0;
            }

            int speedStep;
            // Speed is in 1/64 units here, but any positive speed moves the sweep by at least 1.
            if ((speedStep = RallyGameScreen.carVelocities[0] >> 6) == 0
                && RallyGameScreen.carVelocities[0] > 0) {
                speedStep = 1;
            }

            scrollOffset = 0;
            heading -= speedStep;
            if (heading < 0) heading += 360;
            depth -= speedStep;
            if (depth < -270) effectTime = 0;
            distance = depth;
            int angle = heading;

            for (int j = 230; j < 470; ++j) {
                // `magnet` skips runs of equal profile values, so each distinct value sets its row
                // once, while `angle` and `distance` still advance per entry.
                if (colorMap[j] != magnet) {
                    int sinIndex;
                    if ((sinIndex = angle - 90) < 0) sinIndex += 360;
                    if (sinIndex >= 360) sinIndex -= 360;
                    if (sinIndex >= 360) sinIndex -= 360;
                    int rowHeight = -BaseCanvas.trigTable[sinIndex] * 100 / nLines - logStep;
                    int row;
                    // Three consecutive rows are written, so indices up to 111 can change; the 110
                    // sentinel at profile index 470 is never below 110 and is skipped.
                    if ((row = colorMap[j] + scrollOffset) >= 510) row -= 510;
                    if (row < 110) {
                        if (distance <= 330 && distance >= 0) {
                            targetRows[row] = rowHeight;
                            targetRows[row + 1] = rowHeight;
                            targetRows[row + 2] = rowHeight;
                            if (row == 3) markerAngle = angle;
                        } else {
                            targetRows[row] = 0;
                            targetRows[row + 1] = 0;
                            targetRows[row + 2] = 0;
                        }
                    }
                    magnet = colorMap[j];
                }
                ++angle;
                ++distance;
            }

            int markerIndex;
            // Row 3's angle, if reached, is stepped back 5, 10 and 15 degrees to fill rows 2, 1
            // and 0 so the top of the curve is continuous.
            if (markerAngle != -1) {
                for (int j = 2; j >= 0; --j) {
                    markerAngle -= 5;
                    if ((markerIndex = markerAngle - 90) < 0) markerIndex += 360;
                    if (markerIndex >= 360) markerIndex -= 360;
                    if (markerIndex >= 360) markerIndex -= 360;
                    targetRows[j] = -BaseCanvas.trigTable[markerIndex] * 100 / nLines - logStep;
                }
            }
        }

        int lowestRow = baseRow;
        int lowestIndex = 0;
        // Finds the row with the smallest screen y, `baseRow + targetRows[j] + j`; without the
        // effect every row keeps its natural order and row 0 is highest.
        if (effectTime > 0) {
            lowestRow = 1000;
            for (int j = 0; j < 110; ++j) {
                if (baseRow + targetRows[j] + j < lowestRow) {
                    lowestRow = baseRow + targetRows[j] + j;
                    lowestIndex = j;
                }
            }
        }

        threshold = lowestRow;
        minIndex = lowestIndex;

        // Slope curve table
        for (int i = 0; i < 90; ++i) {
            // Writes two entries per step at `scrollPos` minus a scaled trig value. With
            // `scrollPos` 0 every write lands on indices 0 and 1, and with `amplitude` 0 the
            // written values are 0.
            int curve = BaseCanvas.trigTable[i] * amplitude >> 8;
            int offset = BaseCanvas.trigTable[i + 90] * scrollPos >> 8;
            heightDelta[scrollPos - offset] = curve - amplitude;
            heightDelta[scrollPos - offset + 1] = curve - amplitude;
        }
    }

    /** Move the scrolling track stripes forward according to the car's speed. */
    private final void advanceEvents(RallyGameScreen screen) {
        // Reverse speed is treated as standing still, so stripes never move backward.
        int velocity;
        if ((velocity = RallyGameScreen.carVelocities[0]) < 0) velocity = 0;

        originY = (RallyGameScreen.carTrackOffsets[0] >> 4) + 300;

        // Track profile adaptation
        if (eventIndex < eventSteps.length && eventSteps[eventIndex] == RallyGameScreen.carLapIndex[0] + 1) {
            // These events match one lap ahead; values under 200 set `tilt` negated, and only one
            // pair is consumed per call.
            if (eventSteps[eventIndex + 1] < 200) {
                tilt = -eventSteps[eventIndex + 1];
            }
            eventIndex += 2;
        }

        // Perspective scheduling
        if (dataIndex < eventSteps.length && eventSteps[dataIndex] == RallyGameScreen.carLapIndex[0]) {
            // Value 0 ends slope mode; 400 and up start the effect with that value as its
            // duration; 300..399 swap ground colours; 200..299 switch the texture palette; any
            // other non-zero value starts a slope with amplitude value + 10.
            if (eventSteps[dataIndex + 1] != 0) {
                if (eventSteps[dataIndex + 1] >= 400) {
                    depth = 280;
                    heading = 290;
                    effectTime = eventSteps[dataIndex + 1];
                } else if (eventSteps[dataIndex + 1] >= 300) {
                    setPalette(eventSteps[dataIndex + 1]);
                } else if (eventSteps[dataIndex + 1] >= 200) {
                    selectPalette(eventSteps[dataIndex + 1]);
                } else {
                    slopeMode = 1;
                    amplitude = eventSteps[dataIndex + 1] + 10;
                    scrollPos = 0;
                    timeCounter = 0;
                    fadeTimer = 100;
                    phase = 270;
                }
            } else {
                slopeMode = 0;
            }
            dataIndex += 2;
            // After the final event pair, `fadeTimer` and `phase` are restarted.
            if (dataIndex >= eventSteps.length) {
                fadeTimer = 100;
                phase = 270;
            }
        }

        // Lane scrolling
        timeCounter += velocity;
        // Stripes advance by speed in 1/16 units. Only stripe 0's wrap advances the plan and
        // spawns a pattern; with `laneHeight` 433 and speed 32, that happens about every 217
        // frames.
        for (int i = 0; i < 16; i++) {
            laneOffsets[i] += velocity;
            if (laneOffsets[i] >> 4 >= laneHeight) {
                laneOffsets[i] -= laneHeight << 4;
                if (i == 0) {
                    planIndex++;
                    if (planIndex < planSteps.length && planSteps[planIndex] != 0) {
                        for (int j = 0; j < patternTable[planSteps[planIndex]].length; j += 3) {
                            RallyGameScreen.spawnObject(
                                patternTable[planSteps[planIndex]][j],
                                originY + patternTable[planSteps[planIndex]][j + 1] << 4,
                                patternTable[planSteps[planIndex]][j + 2]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks stripe rows, then draws rows 0..109 from the top down. Each row spans one or more
     * scanlines while `baseLine` walks to the row's target, with road edges filled over a textured
     * ground span. It then rebuilds `rowShift` and ages the fade and slope state.
     */
    public final void paint(Graphics graphics) {
        int stripeColor = palette[0];
        int unusedCount = 0;
        int[] rowColors = paletteRow;
        int unusedOffset = 0;
        baseLine = targetRows[0];
        for (int i3 = rowColors.length - 1; i3 >= 0; i3--) {
            rowColors[i3] = 0;
        }

        // Mark the lane stripe rows with alternating colours
        for (int i3 = 0; i3 < 16; i3++) {
            // A stripe's colour stays in effect for the rows below it until the next marked row,
            // because `stripeColor` changes only on non-zero entries.
            rowColors[colorMap[laneOffsets[i3] >> 4]] = palette[i3 & 1];
        }
        int rowY;
        // The loop also stops at the first row whose top falls below `bottomLimit`.
        for (int i = 0; i < 110 && (rowY = baseRow + baseLine + i) <= bottomLimit; ++i) {
            if (rowColors[i] != 0) {
                stripeColor = rowColors[i];
            }
            rowDepths[i] = baseLine;
            int rowDone = 0;
            int leftStep = 0;
            int leftShift = 0;
            int rightStep = 0;
            int rightShift = 0;
            // Edge change to the next row, in 8.8 fixed point, divided by the scanlines this row
            // spans. Example: a 4-pixel change over a gap of 2 gives 512, that is 2 pixels per
            // scanline.
            if (baseLine - targetRows[i] != 0) {
                leftStep = (edgeTables[0][i] + rowShift[i] - (edgeTables[0][i + 1] + rowShift[i + 1]) << 8) / (baseLine - targetRows[i]);
                rightStep = (edgeTables[3][i] + rowShift[i] - (edgeTables[3][i + 1] + rowShift[i + 1]) << 8) / (baseLine - targetRows[i]);
            }
            // Row 0 is never drawn, and neither are rows above the effect's `minIndex`.
            if (i > 0 && i >= minIndex) {
                // One scanline per pass; `baseLine` moves one step toward `targetRows[i]`, so a
                // row takes 1 + |gap| scanlines and `baseLine` carries over to the next row.
                while (rowDone == 0) {
                    int y = baseRow + baseLine + i - 1;
                    int leftEdge = edgeTables[0][i] + rowShift[i] + xBias + (leftShift >> 8) + rowNoise[i];
                    int rightEdge = edgeTables[3][i] + rowShift[i] + xBias + (rightShift >> 8) + rowNoise[i];
                    // Above speed 30 both edges get random jitter to suggest vibration.
                    if (RallyGameScreen.carVelocities[0] > 30) {
                        leftEdge += RallyGameScreen.randomValue(5);
                        rightEdge += RallyGameScreen.randomValue(5);
                    }
                    int rightWidth = columns - rightEdge;
                    // The full-width ground span is painted first so the edge fills overdraw it;
                    // its depth grows with the row and the current offset.
                    drawSpan(graphics, i + 20 + baseLine, 0, y, columns);

                    // Ground rows
                    if (stripeColor == 0xFF) {
                        // Left and right get different colour pairs depending on the stripe, so
                        // alternate stripes swap sides.
                        if (rightEdge < columns) {
                            // The right fill never starts further left than -32.
                            if (rightEdge < -(1 << 5)) {
                                rightEdge = -(1 << 5);
                            }
                            if (fadeA > 0) {
                                graphics.setColor(blend(colorA, prevColorA, fadeA));
                            } else {
                                graphics.setColor(colorA);
                            }
                            graphics.fillRect(rightEdge, y, rightWidth, 1);
                        }
                        if (leftEdge >= 0) {
                            if (fadeB > 0) {
                                graphics.setColor(blend(colorC, prevColorC, fadeB));
                            } else {
                                graphics.setColor(colorC);
                            }
                            graphics.fillRect(0, y, leftEdge, 1);
                        }
                    } else {
                        if (leftEdge >= 0) {
                            if (fadeB > 0) {
                                graphics.setColor(blend(colorD, prevColorD, fadeB));
                                // `fadeB` and `fadeA` count down only on scanlines drawn in the
                                // non-255 stripe colour, one per scanline.
                                fadeB--;
                            } else {
                                graphics.setColor(colorD);
                            }
                            graphics.fillRect(0, y, leftEdge, 1);
                        }
                        if (rightEdge < columns) {
                            if (rightEdge < -(1 << 5)) {
                                rightEdge = -(1 << 5);
                            }
                            if (fadeA > 0) {
                                graphics.setColor(blend(colorB, prevColorB, fadeA));
                                fadeA--;
                            } else {
                                graphics.setColor(colorB);
                            }
                            graphics.fillRect(rightEdge, y, rightWidth, 1);
                        }
                    }

                    if (baseLine - targetRows[i] == 0) {
                        rowDone = 1;
                    } else if (baseLine < targetRows[i]) {
                        ++baseLine;
                    } else if (baseLine > targetRows[i]) {
                        --baseLine;
                    }
                    leftShift += leftStep;
                    rightShift += rightStep;
                }
                // Draw the pending highlight rectangle once, then clear it
                if (RallyGameScreen.finishHighlight[0] != -1) {
                    // A pending highlight is drawn after the first drawn row and then cleared, so
                    // it appears once per request.
                    graphics.setColor(0x00E0E0E0);
                    graphics.fillRect(RallyGameScreen.finishHighlight[0], RallyGameScreen.finishHighlight[1],
                        RallyGameScreen.finishHighlight[2], RallyGameScreen.finishHighlight[3]);
                    RallyGameScreen.finishHighlight[0] = -1;
                }
            }
        }

        int curveOffset = 0;
        for (int i5 = 0; i5 < rowShift.length; i5++) {
            // Curve offsets apply from the next frame. Each row shifts by its slope delta plus an
            // accumulated `-startPositions[0] / 100`; for example, 50 gives -5 at row 10.
            rowShift[i5] = (short) (heightDelta[i5] + curveOffset / 100);
            curveOffset -= RallyGameScreen.startPositions[0];
        }

        int speedStep;
        // Speed is in 1/16 units here, with a minimum step of 1 while moving.
        if ((speedStep = RallyGameScreen.carVelocities[0] >> 4) == 0 && RallyGameScreen.carVelocities[0] > 0) {
            speedStep = 1;
        }
        // While a slope is active, `fadeTimer` climbs to 460 and is then held at 470; otherwise
        // `phase` climbs, and both reset to 0 after 460.
        if (amplitude != 0) {
            if (fadeTimer < 460) {
                fadeTimer += speedStep;
            } else {
                fadeTimer = 470;
            }
        } else if (phase < 460) {
            phase += speedStep;
        } else {
            fadeTimer = 0;
            phase = 0;
        }

        // During slope mode the curve base follows the profile at the travelled distance; past
        // profile index 440 it is fixed at 110 and painting returns early.
        if (slopeMode == 1 && scrollPos < 90) {
            scrollPos = colorMap[timeCounter >> 4];
            if (timeCounter >> 4 >= 440) {
                scrollPos = 110;
                return;
            }
        } else if (slopeMode == 0) {
            // After slope mode ends, amplitude shrinks toward 0 by speed / 16 per frame and is
            // clamped at 0 from either sign.
            if (amplitude > 0) {
                amplitude -= RallyGameScreen.carVelocities[0] >> 4;
                if (amplitude < 0) {
                    amplitude = 0;
                    return;
                }
            } else if (amplitude < 0) {
                amplitude += RallyGameScreen.carVelocities[0] >> 4;
                if (amplitude > 0) {
                    amplitude = 0;
                }
            }
        }

    }

    /**
     * Event 351 selects colour pair 0 for A/B, and 301 selects pair 0 for C/D; 353, for example,
     * loads `colorTable[4]` and `[5]`. The old colours become the fade source at full weight.
     */
    private static void setPalette(int i) {
        if (i > 350) {
            i -= 351;
            prevColorA = colorA;
            prevColorB = colorB;
            colorA = colorTable[i << 1];
            colorB = colorTable[(i << 1) + 1];
            fadeA = (1 << 8) - 1;
        } else {
            i -= 301;
            prevColorC = colorC;
            prevColorD = colorD;
            colorC = colorTable[i << 1];
            colorD = colorTable[(i << 1) + 1];
            fadeB = (1 << 8) - 1;
        }
    }

    /**
     * Value 201 selects palette 0; the index is also stored in the game state's colour slot.
     */
    private static void selectPalette(int i) {
        previousPalette = currentPalette;
        paletteIndex = i - 201;
        currentPalette = palettes[paletteIndex];
        // Stamping `frame` makes every depth use the old palette at first; once `frame` has
        // advanced by n, depths up to n switch, so the change spreads from near to far.
        transitionFrame = frame;
        AppConfig.gameState.colorSlot = paletteIndex;
    }

    /**
     * Draws one ground scanline, textured by depth. Depths outside 1..99 and rows below
     * `bottomLimit` draw nothing, which keeps `reciprocals` reads in range.
     */
    private void drawSpan(Graphics graphics, int depth, int x, int y, int width) {
        if (depth >= 100 || depth <= 0) return;
        if (y > bottomLimit) return;

        switch (RallyGameScreen.tiltConfig[0]) {
            // Mode 0 computes one colour per 4-column block from the right edge and writes the
            // whole scanline with `drawRGB`.
            case 0: {
                int base = reciprocals[depth];
                for (int j = columns - 1; j > 0; j -= 4) {
                    texU = rowOffsets[j] / depth >> 2;
                    texV = (base >> 2) + frame;
                    int idx = (texU + (texV << 6)) % 64;
                    int color;
                    if (frame - depth < transitionFrame) {
                        color = previousPalette[idx];
                    } else {
                        color = currentPalette[idx];
                    }
                    if (RallyGameScreen.tiltConfig[1] == 0 && depth > 70) {
                        // `depth - 70 << 2` is `(depth - 70) × 4`, so fog toward black reaches
                        // weight 116 at depth 99.
                        color = blend(color, 0, (depth - 70 << 2));
                    }
                    graphics.setColor(color);
                    lineColors[j] = color;
                    lineColors[j - 1] = color;
                    lineColors[j - 2] = color;
                    lineColors[j - 3] = color;
                }
                graphics.drawRGB(lineColors, 0, columns, x, y, columns, 1, false);
                break;
            }
            // Mode 1 uses one texture sample, from column 0, for the whole scanline.
            case 1: {
                texU = rowOffsets[0] / depth >> 2;
                texV = (reciprocals[depth] >> 2) + frame;
                int idx = (texU + texV) % 64;
                int color;
                if (frame - depth < transitionFrame) {
                    color = previousPalette[idx];
                } else {
                    color = currentPalette[idx];
                }
                if (RallyGameScreen.tiltConfig[1] == 0 && depth > 70) {
                    color = blend(color, 0, (depth - 70 << 2));
                }
                graphics.setColor(color);
                graphics.fillRect(x, y, width, 1);
                break;
            }
            // Any other mode fills the scanline with palette entry 0.
            default: {
                int color;
                if (frame - depth < transitionFrame) {
                    color = previousPalette[0];
                } else {
                    color = currentPalette[0];
                }
                if (RallyGameScreen.tiltConfig[1] == 0 && depth > 70) {
                    color = blend(color, 0, (depth - 70 << 2));
                }
                graphics.setColor(color);
                graphics.fillRect(x, y, width, 1);
                break;
            }
        }
    }

    /**
     * Blend two RGB colours per channel: {@code c1 + (c2 - c1) * amount / 256},
     * with {@code amount} clamped to 0..255.
     */
    public static final int blend(int colorFrom, int colorTo, int amount) {
        // Example: blending 0xFF0000 toward black at 128 gives red 255 + (-255 × 128 >> 8) = 255 -
        // 128 = 127, because the arithmetic shift rounds down. Masking each channel keeps it
        // within a byte.
        int r1 = (colorFrom >> 16) & 0xFF;
        int g1 = (colorFrom >> 8) & 0xFF;
        int b1 = colorFrom & 0xFF;
        int r2 = (colorTo >> 16) & 0xFF;
        int g2 = (colorTo >> 8) & 0xFF;
        int b2 = colorTo & 0xFF;

        int dr = r2 - r1;
        int dg = g2 - g1;
        int db = b2 - b1;

        if (amount > 255) amount = 255;
        else if (amount < 0) amount = 0;

        int result;
        return result = ((r1 + (dr * amount >> 8) & 0xFF) << 16)
            + ((g1 + (dg * amount >> 8) & 0xFF) << 8)
            + (b1 + (db * amount >> 8) & 0xFF);
    }


    /**
     * Finds the direction from (x1, y1) to (x2, y2) in degrees 0..359: the x difference over the
     * distance, scaled by 1000, is looked up and then mirrored by the signs. Example: a table
     * value of 30 with y1 < y2 becomes 330, then 150 after subtracting 180. Coincident points give
     * ratio 0.
     */
    private int angleBetween(int x1, int y1, int x2, int y2) {
        int ratio = 0;
        int length = 0;
        int mirrored = 0;
        if ((length = approxLength(x1, y1, x2, y2)) != 0) {
            ratio = (x1 - x2) * 1000 / length;
        }
        if (ratio < 0) {
            ratio = -ratio;
            mirrored = 1;
        }
        if (ratio >= angleLookup.size) {
            ratio = angleLookup.size - 1;
        }
        int angle = angleLookup.table[ratio + angleLookup.offset];
        if (mirrored == 1) {
            angle = 180 - angle;
        }
        if (y1 - y2 < 0) {
            angle = 360 - angle;
        }
        angle -= 180;
        if (angle < 0) {
            angle = 360 + angle;
        }
        return angle;
    }

    /**
     * Rounds the distance up to an integer by counting up from the larger axis difference.
     * Example: y1 - y2 = 4 and x1 - x2 = 3 give sum 25, start 4, and one increment returns 5.
     */
    private static int approxLength(int x1, int y1, int x2, int y2) {
        int dySquared = (y1 - y2) * (y1 - y2);
        int dxSquared = (x1 - x2) * (x1 - x2);
        int sum = dySquared + dxSquared;
        int length;
        if (dySquared > dxSquared) {
            length = y1 - y2;
        } else {
            length = x1 - x2;
        }
        while (length * length < sum) {
            ++length;
        }
        return length;
    }

}
