/*
 * Runs one enemy's fight logic once per frame and draws it. update reads the player and stage,
 * computes distance values once, and applies global gates: a frozen phase, a not-yet-engaged wait,
 * and a pause while the player is in an effect state. It then handles hurt, fall, lie, rise,
 * attack, aim and other timed states. Idle and walking states go to a per-kind chooser. Choosers
 * pick a destination through tryApproach, tryRetreat, stepAside, dodge, patrol, startPatrol or
 * jumpAway, and the flags wandering, followingPath, pausing and patrolling record which walk is
 * under way. The state-1 branches read those flags and clear them on arrival or failure.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy whose behaviour is chosen by type, which start sets to 0 to 4. Kind 0 also has a
 * mode from 0 to 3. Each update picks one branch from the current state and returns. setState maps
 * most states straight onto sprite frame sets, so state numbers must stay in step with the sprite
 * data.
 */
public final class Actor extends Creature
{
    /**
     * Stays false until the player leaves the stage bounds while this actor is in view, until
     * setState enters a hit or knockdown state, or until world.subState 3 or 4 or world.cleared
     * holds. While false, update only aims and animates, and isUntouchable returns true.
     */
    public boolean engaged = false;
    /**
     * Pattern that performAttack runs for kind 4. startAttack sets it to 0 to 4. When it is 1, the
     * finished attack sequence ends in state 3 instead of idle.
     */
    public int attackType = 0;
    /**
     * Has two uses. For kind 4 it is the number of attack animations to play in state 4: 2 to 5
     * for attackType 2, otherwise 1. For kind 3, chase counts patrols with it, and the third
     * completed patrol leads to a rest and slam.
     */
    public int attempts = 0;
    /**
     * Completed kind-4 attack animations in the current sequence. It is compared with attempts,
     * and both are reset to 0 when the sequence ends.
     */
    public int turnCount = 0;
    /**
     * Explosion animation for kind 3. It is created when the actor enters state 15 and is read
     * only in state 15, so it stays null until then.
     */
    public FrameCursor effect = null;
    /**
     * World position of the explosion, drawn with the same scroll mapping as the body. It is
     * picked at random within half a body width sideways and 2 to body height above posY, and
     * picked again each time the animation loops.
     */
    public int effectX = 0;
    public int effectY = 0;
    /**
     * Behaviour mode for kind 0, 0 to 3. It picks the chooser in update and feeds the chance,
     * cooldown and dodge tables.
     */
    private byte mode = 0;
    /**
     * Set by tryApproach. For kinds 0 to 2 and 4, a walk in state 1 with this set ends on arrival
     * in an attack or idle. For kind 3 it is set when the rest in state 3 should end with a slam
     * instead of idle.
     */
    private boolean wandering = false;
    /**
     * Set by tryRetreat. While it holds, state 1 walks the three-leg route of stepPath instead of
     * a straight line.
     */
    private boolean followingPath = false;
    /**
     * Set by stepAside so that arrival in state 1 goes idle. For kind 3, startPause sets it: the
     * body is then hidden by draw, counts as untouchable, and chase waits 3 s before re-entering.
     */
    public boolean pausing = false;
    /**
     * Set by startPatrol. While it holds, the kind-0 and kind-2 choosers walk to the player's row,
     * and engage walks up and down the stage.
     */
    private boolean patrolling = false;
    /**
     * Destination of the current walk, dodge, jump or charge, set by the helper that started the
     * move.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Current leg of stepPath, from 0 to 3. tryRetreat resets it to 0.
     */
    private int phase = 0;
    /**
     * Row used for the first two legs of stepPath, so a retreat moves vertically, then
     * horizontally, then to targetY.
     */
    private int pathY = 0;
    /**
     * Reference distance for the attack zone, the nearby zone and the approach, retreat and dodge
     * targets.
     */
    private int sightRange = 0;
    /**
     * Fixed at 20 by start. It sets row offsets for retreat, dodge and step-aside targets, and the
     * row gap for the kind-3 slam hit.
     */
    private int meleeRange = 0;
    /**
     * Angle from the actor toward a target, stored when kind 1 starts aiming, when patrol picks a
     * target, or when kind 4 starts a close attack. The kind-1 dash in state 4 moves along it.
     */
    private int aimAngle = 0;
    /**
     * Time the kind-3 hidden pause began. chase re-enters the actor once 3000 ms have passed since
     * then.
     */
    private long waitStart = 0L;
    /**
     * Length in ms of a kind-3 rest in state 3: 3000 after it first engages, 2000 after three
     * patrols, and 1000 after a slam.
     */
    private long delay = 0L;

    /**
     * The Creature constructor takes the scene and sprite data. start then sets kind, state and
     * ranges.
     */
    public Actor(GameScene scene, SpriteData data) {
        super(scene, data);
    }

    /**
     * sightRange is one and a half body widths, for example a width of 40 gives 40 + 20 = 60. The
     * attack zone, the nearby zone and every approach or dodge distance scale from it.
     */
    public final void start(byte type, byte initialState) {
        this.type = type;
        // type is assigned first because setState reads it when it decides whether a knockdown
        // engages the actor.
        setState(initialState);
        sightRange = body.getWidth() + (body.getWidth() >> 1);
        meleeRange = 20;
        // Per-update move size, and the base arrival tolerance passed to stepToward and isNear.
        // Several moves double or quadruple it.
        stepX = 4;
        stepY = 4;
    }

    /**
     * Per-frame tick. The distance values are computed once from the positions at the start of the
     * frame and passed down to the choosers, so anything that moves the actor during this call is
     * not reflected in them until the next frame. Exactly one branch runs, and most end with
     * return.
     */
    public final void update() {
        // Any exception is printed and swallowed, so a failing frame leaves the actor as it was
        // and the game loop continues.
        try {
            Fighter player = world.player;
            TileMap stage = world.stage;

            int px = player.posX;
            int py = player.posY;
            // World x of the left screen edge, the inverse of the screen mapping in draw: screen x
            // 0 gives posX = scrollX - viewX. chase uses it to re-enter at the visible edge.
            int margin = stage.scrollX - stage.viewX;
            // World x of the right screen edge, found the same way as margin with viewW added.
            // chase places a re-entering actor here when its target lay beyond it.
            int rightEdge = stage.scrollX + stage.viewW - stage.viewX;

            // Step within the current animation. It indexes the kind-1 speed table and the aim
            // wait table, and it is compared with the frame count in performAttack.
            int step = getBodyStep();
            int distance = getDistance(player);
            int dx = getDistanceX(px);
            int dy = getDistanceY(py);
            boolean rightOf = isRightOf(player);
            boolean below = isBelow(player);

            // In sub-state 2 the actor only turns toward the player and animates. No timers, hits
            // or movement run.
            if (world.subState == 2) {
                aimAt(player);
                advanceBody();
                return;
            }

            // Forces engagement. With subState 3 or cleared, the chooser block at the end is
            // skipped as well, and the actor falls through to jumpAway.
            if (world.subState == 3 || world.subState == 4 || world.cleared) {
                engaged = true;
            }

            if (!engaged) {
                aimAt(player);
                advanceBody();
                // The actor wakes only when both tests pass in the same frame. Kind 3 starts with
                // a 3000 ms rest in state 3 before its first patrol.
                if (stage.isOutOfBounds(player) && isInView(stage)) {
                    engaged = true;
                    if (type == 3) {
                        setState((byte) 3);
                        delay = 3000L;
                        return;
                    }
                }
                return;
            }

            // Nothing runs while the player is in an effect state, not even animation, so all
            // timers keep counting against stateTime.
            if (player.isEffectState()) {
                return;
            }

            // State 2 is the hurt reaction. It is checked first so that a hit can end in death
            // before any other state logic runs.
            if (state == 2) {
                if (life <= 0) {
                    if (type == 3) {
                        setState((byte) 15);
                        // Kind 3 does not fall down. It switches to the explosion state, and
                        // startTimer marks timerStart, from which the 3 s removal wait is
                        // measured.
                        effect = new FrameCursor(world.bombExploreSprites);
                        effectX = posX + MathUtil.randomInRange(-(body.getWidth() >> 1), body.getWidth() >> 1);
                        effectY = posY - MathUtil.randomInRange(2, body.getHeight());
                        startTimer(Clock.now());
                        return;
                    }
                    // Other kinds fall through state 5 and then lie in state 8, where death is
                    // handled.
                    setState((byte) 5);
                    return;
                }

                // shake sideways while hurt
                shakePhase ^= 1;
                // The toggled shakePhase is turned into a draw offset of -1 or +1 px. draw adds drawOffsetX to
                // screen x but not to the shadow.
                if (shakePhase == 0) {
                    drawOffsetX = -1;
                } else if (shakePhase == 1) {
                    drawOffsetX = 1;
                }

                // Kind 3 is knocked back 5 px each frame only when it was hit while it was neither
                // walking (1) nor charging (4). In that case a 5% roll per frame can send it on a
                // new patrol. If it was hit mid-move, it returns to that move after 50 ms.
                if (type == 3) {
                    if (stateBeforeHit != 1 && stateBeforeHit != 4) {
                        slide(-5);
                        if (MathUtil.rollPercent(5)) {
                            patrol(stage, py);
                            wandering = false;
                            attempts = 0;
                        }

                        if (Clock.now() - stateTime > 700L && advanceBodyOrEnd()) {
                            setState((byte) 0);
                            wandering = false;
                            attempts = 0;
                            // If the actor was pushed beyond 20 px outside the scroll limits, it
                            // hides and waits in state 1. For example, with minScroll 0, a posX of
                            // -25 starts the pause, and chase later re-enters it at the screen
                            // edge.
                            if (posX >= stage.minScroll - 20 && posX <= stage.maxScroll + 20) {
                                return;
                            }
                            startPause();
                            setState((byte) 1);
                            return;
                        }
                        return;
                    }

                    if (Clock.now() - stateTime > 50L && advanceBodyOrEnd()) {
                        // stateBeforeHit holds the state from before the first hit of the chain,
                        // because setState records it only when entering state 2 from another
                        // state.
                        setState(stateBeforeHit);
                        return;
                    }
                    return;
                }

                // The actor turns to face the player only while the player is in state 11.
                if (player.state == 11 && type != 3) {
                    aimAt(player);
                }

                // A kick pushes the actor back by the kick's own per-subframe amount from
                // Fighter.kickSlides.
                if (player.isEnergyAttack() && player.state == 10) {
                    slide(-Fighter.kickSlides[player.body.subFrame]);
                }

                // The hurt reaction lasts at least 800 ms and until the animation finishes,
                // whichever comes later.
                if (Clock.now() - stateTime > 800L && advanceBodyOrEnd()) {
                    setState((byte) 0);
                    return;
                }
                return;
            }

            // Knocked down. Falling waits until the player's hitPause runs out, then the actor
            // lies down in state 8 on landing.
            if (state == 5 && type != 3) {
                // The fall is frozen while the player's hitPause is positive, so the knockdown
                // lines up with the player's hit stop.
                if (player.hitPause > 0) {
                    return;
                }

                // Moves the falling body each frame, using the kind and the facing direction.
                nudge(type, isMirrored());
                if (advanceBodyOrEnd()) {
                    setState((byte) 8);
                    return;
                }
                return;
            }

            // Kind 3 uses state 5 as the wind-up of its slam, reached from the state-3 rest. When
            // the animation ends, it moves to the slam in state 6.
            if (state == 5 && type == 3) {
                if (advanceBodyOrEnd()) {
                    setState((byte) 6);
                    return;
                }
                return;
            }

            // Idle-style animations: 9 to 12 for any kind, plus state 3 for kind 4, which it
            // reaches after a grenade volley. While the player is in the attack zone, each frame
            // has a 20% chance of a melee attack and then an 8% chance of a dodge. Otherwise the
            // state ends with its animation.
            if (state == 11 || state == 3 && type == 4 || state == 9 || state == 10 || state == 12) {
                if (isInAttackZone(dx, dy)) {
                    if (MathUtil.rollPercent(20)) {
                        startAttack(0);
                        return;
                    }

                    if (MathUtil.rollPercent(8)) {
                        dodge(stage, px, py, rightOf, below);
                        return;
                    }
                }

                if (advanceBodyOrEnd()) {
                    setState((byte) 0);
                    return;
                }
                return;
            }

            if (state == 15 && type == 3) {
                // The explosion loops for as long as the timer runs, and each loop starts at a new
                // random spot on the body.
                if (effect.advanceOrEnd()) {
                    effect.resetFrame();
                    effectX = posX + MathUtil.randomInRange(-(body.getWidth() >> 1), body.getWidth() >> 1);
                    effectY = posY - MathUtil.randomInRange(2, body.getHeight());
                }

                // Measured from timerStart, not stateTime. The body is removed 3 s after that mark.
                if (Clock.now() - timerStart >= 3000L) {
                    // While the boss is alive and GameCanvas.frameCount is 1, this death clears
                    // the stage. Result screen, sub-state 3 and player state 0 are set instead of
                    // a bonus.
                    if (world.bossAlive && GameCanvas.frameCount == 1) {
                        world.cleared = true;
                        timerActive = false;
                        requestRemoval();
                        world.loadResultImage(true);
                        world.subState = 3;
                        player.setState2((byte) 0);
                        return;
                    }
                    timerActive = false;
                    requestRemoval();
                    spawnBonus(stage);
                    // Only after the bonus is spawned is the stage checked for a clear, which may
                    // move to the next wave limit.
                    if (world.isStageClear()) {
                        advanceWave(stage);
                    }
                    return;
                }
                return;
            }

            // Lying down. A living actor gets up after 1.5 s. A dead one is either removed once
            // isDead holds and its wait runs out, or is marked dead.
            if (state == 8 && type != 3) {
                if (life <= 0) {
                    // On the first dead frame isDead is false, so the actor is only marked. On
                    // later frames it waits, counted from timerStart, before removal.
                    if (isDead()) {
                        long wait = 1000L;
                        // Kind 4 stays on screen for 5 s after death, and other kinds for 1 s.
                        if (type == 4) {
                            wait = 5000L;
                        }

                        if (Clock.now() - timerStart > wait) {
                            timerActive = false;
                            requestRemoval();
                            // Kind 0 drops its held item before the bonus spawns. Kind 4 goes
                            // straight to the result screen and spawns no bonus and advances no
                            // wave.
                            if (type == 0) {
                                releaseItem();
                            } else if (type == 4) {
                                world.loadResultImage(true);
                                world.subState = 3;
                                world.player.setState2((byte) 0);
                                return;
                            }

                            spawnBonus(world.stage);
                            if (world.isStageClear()) {
                                advanceWave(world.stage);
                            }
                            return;
                        }
                    } else {
                        markDead();
                        if (type == 4) {
                            // Setting cleared makes every actor engaged and skips the choosers
                            // from the next frame on.
                            world.cleared = true;
                        }
                    }

                    // The purchase request is made only for kinds 0 to 2 with maxLife of at least
                    // 300, at least 3000 ms after GameCanvas.startTime, and when GameCanvas.muted
                    // is false. It is checked on every dead frame in state 8 until the actor is
                    // removed.
                    if (Clock.now() - GameCanvas.startTime >= 3000L && (type == 0 || type == 1 || type == 2) && !GameCanvas.muted && maxLife >= 300) {
                        SmsPurchase.startPurchase(world, 6);
                    }
                    return;
                }

                // A living actor lies for 1500 ms and then gets up through state 6.
                if (Clock.now() - stateTime > 1500L) {
                    setState((byte) 6);
                    return;
                }
                return;
            }

            // Dodge move with double tolerance, for example stepX 4 allows 8 px. It stays in state
            // 7 while stepToward returns true and isNear has not reported arrival, and
            // otherwise goes idle.
            if (state == 7 && type != 3) {
                // Doubled, so with stepX 4 the dodge counts as arrived within 8 px.
                int rangeX = stepX << 1;
                int rangeY = stepY << 1;
                advanceBody();
                if (stepToward(targetX, targetY, rangeX, rangeY) && !isNear(targetX, targetY, rangeX, rangeY)) {
                    return;
                }

                setState((byte) 0);
                return;
            }

            // Getting up ends with the animation. Kind 4 then dodges right away, which moves it
            // out of reach.
            if (state == 6 && type != 3) {
                if (advanceBodyOrEnd()) {
                    setState((byte) 0);
                    if (type == 4) {
                        dodge(stage, px, py, rightOf, below);
                        return;
                    }
                }
                return;
            }

            // The kind-3 slam. On each frame, if the player can act and is within 20 rows, there
            // is a 30% chance of 10 damage, a hurt state and a 5 px push. After 800 ms the actor
            // rests 1000 ms with wandering cleared, so the rest ends in idle and not in another
            // slam.
            if (state == 6 && type == 3) {
                advanceBody();
                if (player.canAct() && dy < meleeRange && MathUtil.rollPercent(30)) {
                    player.takeHit(10);
                    player.setState2((byte) 2);
                    player.slide(-5);
                }

                if (Clock.now() - stateTime >= 800L) {
                    setState((byte) 3);
                    delay = 1000L;
                    wandering = false;
                    return;
                }
                return;
            }

            if (state == 4 && type != 3) {
                if (type == 4) {
                    // Runs every frame of the attack. Melee checks hit continuously, and
                    // projectile patterns fire only on their release frame.
                    performAttack(stage, player, step, rightOf, dy);
                    // A finished animation counts one attempt. For example, with attackType 2 and
                    // attempts 3, three full animations play before the actor leaves state 4.
                    if (advanceBodyOrEnd()) {
                        ++turnCount;
                        if (turnCount >= attempts) {
                            if (attackType == 1) {
                                setState((byte) 3);
                            } else {
                                setState((byte) 0);
                            }

                            turnCount = 0;
                            attempts = 0;
                            return;
                        }
                        // setState(4) would return at once because the state is already 4, so the
                        // frame set is restarted directly to play the next attempt.
                        body.setFrame(4);
                        return;
                    }
                    return;
                }

                // Melee damage is dealt only while the stage is still being fought. Kind 0 strikes
                // with its held item, so the item's damage, effect and knockdown rule apply.
                if (world.subState != 3 && !world.cleared) {
                    if (type == 0) {
                        tryHit(heldItem, player, rightOf, dy);
                    } else {
                        tryHit(this, player, rightOf, dy);
                    }
                }

                // Kind 1 dashes along the angle stored when it aimed. The table is indexed by
                // getBodyStep, so that value must be 0 to 9. Speed drops as it rises, for example
                // 0 gives 16 and 8, and 6 gives 4 and 2.
                if (type == 1) {
                    int[] speeds = new int[]{8, 8, 8, 6, 4, 3, 2, 1, 0, 0};
                    tryMove(aimAngle, speeds[step] << 1, speeds[step]);
                }

                if (type == 0) {
                    // Each kind has a minimum attack time: kind 0 needs 700 ms, kind 2 needs 250
                    // ms, and the others only need their animation to finish.
                    if (Clock.now() - stateTime > 700L && advanceBodyOrEnd()) {
                        setState((byte) 0);
                        return;
                    }
                    return;
                }

                if (type == 2) {
                    if (Clock.now() - stateTime > 250L && advanceBodyOrEnd()) {
                        setState((byte) 0);
                        return;
                    }
                    return;
                }

                if (advanceBodyOrEnd()) {
                    setState((byte) 0);
                    return;
                }
                return;
            }

            // Aiming before an attack. The wait table has two entries, so getBodyStep must be 0 or
            // 1 here. If the wait ends while airborne, stateTime is reset and the full wait runs
            // again.
            if (state == 14) {
                long[] waits = new long[]{500L, 600L};
                if (Clock.now() - stateTime > waits[getBodyStep()]) {
                    stateTime = Clock.now();
                    if (advanceBodyOrEnd()) {
                        // Aiming always ends in the attack state. For kind 1 this is the dash
                        // along aimAngle.
                        setState((byte) 4);
                        return;
                    }
                }
                return;
            }

            // Kind-1 guard pose, entered through tryBlock. The actor keeps turning to face the
            // player and drops the guard after 2 s.
            if (state == 3 && type == 1) {
                aimAt(player);
                if (Clock.now() - stateTime > 2000L) {
                    setState((byte) 0);
                    return;
                }
                return;
            }

            if (state == 3 && type == 3) {
                advanceBody();
                // How the rest ends depends on wandering. If it is set (after three patrols), the
                // actor winds up a slam through state 5. Otherwise it goes idle, and attempts
                // resets so that three new patrols follow.
                if (Clock.now() - stateTime > delay) {
                    if (wandering) {
                        setState((byte) 5);
                        return;
                    }
                    setState((byte) 0);
                    attempts = 0;
                    return;
                }
                return;
            }

            // Kind-2 special strike, chosen by chooseSpecial. It checks for a hit every frame and
            // lasts at least 500 ms and until the animation ends.
            if (state == 3 && type == 2) {
                tryHit(this, player, rightOf, dy);
                if (Clock.now() - stateTime > 500L && advanceBodyOrEnd()) {
                    setState((byte) 0);
                    return;
                }
                return;
            }

            // The jump-away move from jumpAway. The actor steps toward the target until it is
            // near, and nothing here moves it out of state 13 afterwards.
            if (state == 13) {
                advanceBody();
                if (!isNear(targetX, targetY, stepX, stepY)) {
                    stepToward(targetX, targetY, stepX, stepY);
                    return;
                }
                return;
            }

            if (world.subState != 3 && !world.cleared) {
                if (type != 3) {
                    aimAt(player);
                }

                if (type == 1) {
                    chooseRangedAction(stage, px, py, distance, dx, dy, rightOf, below);
                    return;
                }

                if (type == 0) {
                    // Mode 0 is the far chooser, 1 the close chooser, 2 the general chooser and 3
                    // the fast chooser. Any other mode does nothing here, so the actor stays idle.
                    if (getMode() == 0) {
                        chooseFarAction(stage, px, py, distance, dx, dy, rightOf, below);
                        return;
                    }
                    if (getMode() == 1) {
                        chooseCloseAction(stage, px, py, distance, dx, dy, rightOf, below);
                        return;
                    }
                    if (getMode() == 2) {
                        chooseAction(stage, px, py, distance, dx, dy, rightOf, below);
                        return;
                    }
                    if (getMode() == 3) {
                        chooseFastAction(stage, px, py, distance, dx, dy, rightOf, below);
                        return;
                    }
                    return;
                }

                if (type == 4) {
                    engage(player, stage, px, py, distance, dx, dy, rightOf, below);
                    return;
                }

                if (type == 2) {
                    chooseAttack(stage, px, py, dx, dy, rightOf, below);
                    return;
                }

                if (type == 3) {
                    chase(player, stage, py, dy, rightOf, margin, rightEdge);
                }
                return;
            }

            // Reached only when the stage is in sub-state 3 or cleared. The first call sets state
            // 13, and later frames are caught by the state-13 branch above.
            jumpAway(px, py, rightOf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws shadow, body, held item, health bar and explosion. Screen x is viewX + posX - scrollX
     * plus the hurt jitter in drawOffsetX.
     */
    public final void draw(Graphics graphics) {
        try {
            // A removed actor draws nothing, not even its explosion.
            if (removalRequested) {
                return;
            }

            TileMap stage;
            int screenX = (stage = world.stage).viewX + posX - stage.scrollX + drawOffsetX;
            int screenY = stage.viewY + posY - stage.scrollY + drawOffsetY;
            FrameCursor cursor = body;

            // blink while the timer runs
            if (timerActive) {
                // Toggles every drawn frame while the timer runs, so the body, held item and bar
                // show only on every other frame. The explosion keeps drawing.
                blinkPhase ^= 1;
            } else {
                blinkPhase = 0;
            }

            if (blinkPhase == 0) {
                // A paused kind-3 actor is hidden, but its explosion and health bar code still
                // run.
                if (!pausing || type != 3) {
                    if (type == 3 && state == 15) {
                        cursor.draw(graphics, screenX, screenY);
                    } else {
                        // The shadow is drawn at the unshaken position, so only the body jitters
                        // when hurt.
                        int shadowX = screenX - drawOffsetX;
                        int shadowY = screenY - drawOffsetY;
                        // Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the shadow is centred
                        // on the point.
                        graphics.drawImage(world.shadowImage0, shadowX, shadowY, 3);
                        cursor.draw(graphics, screenX, screenY);
                    }
                }

                if (type == 0) {
                    // The held item is moved to the actor's position, takes its mirroring, and
                    // shows the frame set for the actor's state at the same subframe. Its sprite
                    // data therefore needs a frame set for every actor state.
                    FrameCursor itemBody = heldItem.body;
                    heldItem.posX = posX;
                    heldItem.posY = posY;
                    itemBody.mirrored = cursor.mirrored;
                    itemBody.setFrameAt(state, cursor.subFrame);
                    heldItem.draw(graphics, screenX, screenY);
                }

                // The health bar shows only while hurt or falling, 5 px above the body.
                if (state == 2 || state == 5) {
                    int barWidth = cursor.getWidth();
                    int barX = screenX - (barWidth >> 1);
                    int barY = screenY - cursor.getHeight() - 5;
                    graphics.setColor(5197647);
                    graphics.fillRect(barX, barY, barWidth, 5);
                    // The fill is scaled to the inner width. For example, with a body 40 wide,
                    // life 150 and maxLife 300, the fill is 150 * 38 / 300 = 19 px. A living actor
                    // always shows at least 1 px.
                    int filled = life * (barWidth - 2) / maxLife;
                    if (life > 0 && filled == 0) {
                        filled = 1;
                    }

                    graphics.setColor(16316416);
                    graphics.fillRect(barX + 1, barY + 1, filled, 3);
                }
            }

            if (type == 3 && state == 15) {
                int effectScreenX = stage.viewX + effectX - stage.scrollX;
                int effectScreenY = stage.viewY + effectY - stage.scrollY;
                effect.draw(graphics, effectScreenX, effectScreenY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Logs the actor's index and kind so that a failing enemy can be found. The frame
            // simply skips drawing the rest.
            System.out.println("Enemy render error :  index == " + ownerIndex + " type == " + type + "   " + ex.toString());
        }
    }

    /**
     * Sets a walk target sightRange beside the player, with up to 15 px of sideways and 10 rows of
     * vertical jitter, then clamps it to the map and walk area. For example, with the player at x
     * 200 and sightRange 60, x lands between 245 and 275 on one side. If the spot lies outside the
     * stage limits, kind 4 takes the other side, and the other kinds retreat instead.
     */
    private void tryApproach(TileMap stage, int offsetY, int baseX, int baseY, boolean rightOf, boolean below) {
        int jitter = 0;
        if (rightOf) {
            targetX = baseX + sightRange;
        } else {
            targetX = baseX - sightRange;
        }

        jitter = MathUtil.randomInRange(-15, 15);
        targetX += jitter;
        if (stage.isOutsideLimits(targetX)) {
            if (type == 4) {
                if (rightOf) {
                    targetX = baseX - sightRange;
                } else {
                    targetX = baseX + sightRange;
                }
            } else {
                // Hands over to the retreat logic, which can hand back here when its own target is
                // also outside the limits.
                tryRetreat(stage, offsetY, baseX, baseY, rightOf, below);
                return;
            }
        }
        targetY = baseY;
        jitter = MathUtil.randomInRange(-10, 10);
        targetY += jitter;
        targetX = stage.clampMapX(targetX);
        targetY = stage.clampWalkY(targetY);
        // State 1 with wandering set. The state-1 branch ends this walk in an attack or idle on
        // arrival.
        setState((byte) 1);
        wandering = true;
    }

    /**
     * Targets sightRange + 20 px beyond the player, on the side opposite to tryApproach, and
     * routes there with stepPath. For example, with the player at 200 and sightRange 60, x is 120
     * plus or minus 15.
     */
    private void tryRetreat(TileMap stage, int offsetY, int baseX, int baseY, boolean rightOf, boolean below) {
        int jitter = 0;
        if (rightOf) {
            targetX = baseX - sightRange - 20;
        } else {
            targetX = baseX + sightRange + 20;
        }

        jitter = MathUtil.randomInRange(-15, 15);
        targetX += jitter;
        if (stage.isOutsideLimits(targetX)) {
            tryApproach(stage, offsetY, baseX, baseY, rightOf, below);
        } else {
            // If the actor is already more than meleeRange rows from the player, the first leg
            // keeps its current row. Otherwise it first moves 30 rows past the player's row, so
            // the walk around the player does not cross it.
            if (offsetY > meleeRange) {
                pathY = posY;
            } else if (below) {
                pathY = baseY + meleeRange + 10;
            } else {
                pathY = baseY - meleeRange - 10;
            }

            pathY = stage.clampWalkY(pathY);
            targetY = baseY;
            jitter = MathUtil.randomInRange(-10, 10);
            targetY += jitter;
            targetY = stage.clampWalkY(targetY);
            // The route starts again from its first leg each time a retreat is chosen.
            phase = 0;
            setState((byte) 1);
            followingPath = true;
        }
    }

    /**
     * Sets a target 176 px past the player and faces away from it. The move is carried out by the
     * state-13 branch of update.
     */
    private void jumpAway(int baseX, int baseY, boolean rightOf) {
        if (rightOf) {
            targetX = baseX + 176;
        } else {
            targetX = baseX - 176;
        }

        body.mirrored = !rightOf;
        targetY = baseY;
        setState((byte) 13);
    }

    /**
     * Like an approach, it targets sightRange beside the player but moves 40 rows off the player's
     * row, counting meleeRange. Setting pausing makes the state-1 branch return to idle when the
     * actor arrives.
     */
    private void stepAside(TileMap stage, int baseX, int baseY, boolean rightOf, boolean below) {
        int jitter = 0;
        if (rightOf) {
            targetX = baseX + sightRange;
        } else {
            targetX = baseX - sightRange;
        }

        jitter = MathUtil.randomInRange(-15, 15);
        targetX += jitter;
        if (below) {
            targetY = baseY + meleeRange + 20;
        } else {
            targetY = baseY - meleeRange - 20;
        }

        jitter = MathUtil.randomInRange(-10, 10);
        targetY += jitter;
        targetX = stage.clampMapX(targetX);
        targetY = stage.clampWalkY(targetY);
        setState((byte) 1);
        pausing = true;
    }

    /**
     * Picks a spot sightRange + 20 px from the player on the actor's side and 40 rows off the
     * player's row. Near a stage end it takes the other side so the target stays reachable. For
     * example, with sightRange 60, the target is 80 px sideways. An ongoing dodge is never
     * restarted.
     */
    private void dodge(TileMap stage, int baseX, int baseY, boolean rightOf, boolean below) {
        if (state == 7 && type != 3) return;

        if (rightOf) {
            if (!stage.isNearEnd(posX)) {
                targetX = baseX + sightRange + 20;
            } else {
                targetX = baseX - sightRange - 20;
            }
        } else if (stage.isNearStart(posX)) {
            targetX = baseX + sightRange + 20;
        } else {
            targetX = baseX - sightRange - 20;
        }

        if (below) {
            targetY = baseY + meleeRange + 20;
        } else {
            targetY = baseY - meleeRange - 20;
        }

        targetX = stage.clampMapX(targetX);
        targetY = stage.clampWalkY(targetY);
        setState((byte) 7);
    }

    /**
     * In engage, moveDirection 0 decreases posY and 1 increases it. The other kinds' patrol branches
     * ignore it and walk to the player's row instead.
     */
    private void startPatrol(boolean upward) {
        setState((byte) 1);
        patrolling = true;
        if (upward) {
            moveDirection = 0;
            return;
        }
        moveDirection = 1;
    }

    /**
     * General chooser for kind 0 in mode 2. Idle frames pick a move, and walking frames advance
     * the move that wandering, pausing or followingPath describe.
     */
    private void chooseAction(TileMap stage, int px, int py, int distance, int dx, int dy, boolean rightOf, boolean below) {
        try {
            // Checked every frame in states 0 and 1, so a walk can turn into an attack as soon as
            // the player enters the zone.
            if (isInAttackZone(dx, dy) && (state == 0 || state == 1) && MathUtil.rollPercent(40)) {
                setState((byte) 4);
                return;
            }

            if (state == 0) {
                advanceBody();
                // An actor outside the scroll limits first steps back in beside the player.
                if (posX < stage.minScroll || posX > stage.maxScroll) {
                    stepAside(stage, px, py, rightOf, below);
                    return;
                }

                if (isNearby(dx, dy)) {
                    if (MathUtil.rollPercent(70)) {
                        dodge(stage, px, py, rightOf, below);
                        return;
                    }
                    return;
                }

                // Beyond 100 px the actor only repositions. Closer in, it rolls for a move on
                // every frame.
                if (distance > 100) {
                    stepAside(stage, px, py, rightOf, below);
                } else {
                    int roll;
                    if ((roll = MathUtil.randomBelow(100)) <= 5) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                    } else if (roll <= 20) {
                        tryRetreat(stage, dy, px, py, rightOf, below);
                    }

                    // Both roll sets can fire in the same frame. When both pick a move, the second
                    // target replaces the first.
                    if (Clock.now() - stateTime <= getCooldown()) {
                        return;
                    }

                    int nextRoll;
                    if ((nextRoll = MathUtil.randomBelow(100)) <= 15) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                    } else if (nextRoll <= 70) {
                        tryRetreat(stage, dy, px, py, rightOf, below);
                    } else {
                        // Refreshing stateTime restarts the cooldown, so the next planned move
                        // waits another full getCooldown.
                        stateTime = Clock.now();
                    }
                }
            } else {
                if (state != 1) {
                    return;
                }

                advanceBody();
                if (followingPath) {
                    if (!stepPath()) {
                        return;
                    }
                    if (isInAttackZone(dx, dy)) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 0);
                    }
                    followingPath = false;
                } else {
                    int rangeX;
                    int rangeY;
                    // Approach walks arrive within twice the step, and other walks within one
                    // step.
                    if (wandering) {
                        rangeX = stepX << 1;
                        rangeY = stepY << 1;
                    } else {
                        rangeX = stepX;
                        rangeY = stepY;
                    }

                    if (stepToward(targetX, targetY, rangeX, rangeY)) {
                        if (!isNear(targetX, targetY, rangeX, rangeY)) {
                            return;
                        }
                        if (wandering) {
                            if (isInAttackZone(dx, dy)) {
                                setState((byte) 4);
                            } else {
                                setState((byte) 0);
                            }
                            wandering = false;
                        } else {
                            // A walk with neither wandering nor pausing set keeps state 1 after
                            // arriving.
                            if (!pausing) {
                                return;
                            }
                            setState((byte) 0);
                            pausing = false;
                        }
                    } else {
                        // stepToward returning false ends the walk in idle and clears whichever
                        // flag was set.
                        setState((byte) 0);
                        if (!wandering) {
                            if (pausing) {
                                pausing = false;
                            }
                            return;
                        }
                        wandering = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fast chooser for kind 0 in mode 3. It has the same structure as chooseAction, with a 90%
     * attack roll and a 300 ms wait between planned moves.
     */
    private void chooseFastAction(TileMap stage, int px, int py, int distance, int dx, int dy, boolean rightOf, boolean below) {
        try {
            // stateTime moves 1 ms later on each frame that reaches this chooser, so the 300 ms
            // wait below lengthens by 1 ms per such frame.
            stateTime += 1L;
            if (isInAttackZone(dx, dy) && (state == 0 || state == 1) && MathUtil.rollPercent(90)) {
                setState((byte) 4);
                return;
            }

            if (state == 0) {
                advanceBody();
                if (posX < stage.minScroll || posX > stage.maxScroll) {
                    stepAside(stage, px, py, rightOf, below);
                    return;
                }

                if (isNearby(dx, dy)) {
                    if (MathUtil.rollPercent(10)) {
                        dodge(stage, px, py, rightOf, below);
                        return;
                    }
                    return;
                }

                if (distance > 100) {
                    stepAside(stage, px, py, rightOf, below);
                } else {
                    if (Clock.now() - stateTime <= 300L) {
                        return;
                    }

                    int roll;
                    // Rolls up to 50 approach, rolls up to 80 retreat, and anything else restarts
                    // the wait.
                    if ((roll = MathUtil.randomBelow(100)) <= 50) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                    } else if (roll <= 80) {
                        tryRetreat(stage, dy, px, py, rightOf, below);
                    } else {
                        stateTime = Clock.now();
                    }
                }
            } else {
                if (state != 1) {
                    return;
                }

                advanceBody();
                if (followingPath) {
                    if (!stepPath()) {
                        return;
                    }
                    if (isInAttackZone(dx, dy)) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 0);
                    }
                    followingPath = false;
                } else {
                    // Unlike chooseAction, approach walks here use the single-step tolerance.
                    if (stepToward(targetX, targetY, stepX, stepY)) {
                        if (!isNear(targetX, targetY, stepX, stepY)) {
                            return;
                        }
                        if (wandering) {
                            if (isInAttackZone(dx, dy)) {
                                setState((byte) 4);
                            } else {
                                setState((byte) 0);
                            }
                            wandering = false;
                        } else {
                            if (!pausing) {
                                return;
                            }
                            setState((byte) 0);
                            pausing = false;
                        }
                    } else {
                        setState((byte) 0);
                        if (!wandering) {
                            if (pausing) {
                                pausing = false;
                            }
                            return;
                        }
                        wandering = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Close chooser for kind 0 in mode 1. It attacks rarely, at 5% per frame in the zone. The idle
     * branch rolls among patrol, step-aside, retreat and dodge, with rates from the mode tables.
     */
    private void chooseCloseAction(TileMap stage, int px, int py, int distance, int dx, int dy, boolean rightOf, boolean below) {
        try {
            if (isInAttackZone(dx, dy) && (state == 0 || state == 1) && MathUtil.rollPercent(5)) {
                setState((byte) 4);
                return;
            }

            if (state != 0) {
                if (state == 1) {
                    advanceBody();
                    if (followingPath) {
                        // stepPath returns true only after all three legs are done. The actor then
                        // attacks if the player is in the zone, and goes idle otherwise.
                        if (stepPath()) {
                            if (isInAttackZone(dx, dy)) {
                                setState((byte) 4);
                            } else {
                                setState((byte) 0);
                            }
                            followingPath = false;
                            return;
                        }
                        return;
                    }

                    // Patrol keeps the current x and walks to the player's row. On arrival a low
                    // roll approaches or moves away and anything else goes idle.
                    if (patrolling) {
                        targetX = posX;
                        targetY = py;
                        if (stepToward(targetX, targetY, stepX, stepY)) {
                            if (isNear(targetX, targetY, stepX, stepY)) {
                                int roll;
                                // Rolls up to 3 approach, rolls from 4 to 6 retreat, and the rest
                                // go idle.
                                if ((roll = MathUtil.randomBelow(100)) <= 3) {
                                    tryApproach(stage, dy, px, py, rightOf, below);
                                } else if (roll <= 6) {
                                    tryRetreat(stage, dy, px, py, rightOf, below);
                                } else {
                                    setState((byte) 0);
                                }
                                patrolling = false;
                                return;
                            }
                            return;
                        }

                        setState((byte) 0);
                        if (patrolling) {
                            patrolling = false;
                        }
                        return;
                    }

                    if (stepToward(targetX, targetY, stepX, stepY)) {
                        if (isNear(targetX, targetY, stepX, stepY)) {
                            if (wandering) {
                                if (isInAttackZone(dx, dy)) {
                                    setState((byte) 4);
                                } else {
                                    setState((byte) 0);
                                }
                                wandering = false;
                                return;
                            }
                            if (pausing) {
                                setState((byte) 0);
                                pausing = false;
                                return;
                            }
                        }
                        return;
                    }

                    setState((byte) 0);
                    if (wandering) {
                        wandering = false;
                        return;
                    }
                    if (pausing) {
                        pausing = false;
                        return;
                    }
                }
                return;
            }

            advanceBody();
            // Uses the mode-1 dodge chance of 20%.
            if (isNearby(dx, dy) && MathUtil.rollPercent(getDodgeChance())) {
                dodge(stage, px, py, rightOf, below);
                return;
            }

            if (posX < stage.minScroll || posX > stage.maxScroll) {
                stepAside(stage, px, py, rightOf, below);
                return;
            }

            // Far away, the rolls per frame are: up to 5 patrols, up to 20 steps aside, up to 25
            // retreats, and anything else waits.
            if (distance > 100) {
                int roll;
                if ((roll = MathUtil.randomBelow(100)) <= 5) {
                    startPatrol(below);
                    return;
                }
                if (roll <= 20) {
                    stepAside(stage, px, py, rightOf, below);
                    return;
                }
                if (roll <= 25) {
                    tryRetreat(stage, dy, px, py, rightOf, below);
                    return;
                }
                return;
            }

            // 3% of close idle frames dodge at once, and the rest wait for the cooldown.
            if (!MathUtil.rollPercent(3)) {
                if (Clock.now() - stateTime > getCooldown()) {
                    int roll = MathUtil.randomBelow(100);
                    int retreatChance = getRetreatChance();
                    int approachChance = getApproachChance();
                    // With mode 1 the bands are 0 to 40 approach, 41 to 70 retreat (40 + 30), and
                    // the rest restart the cooldown.
                    if (roll <= approachChance) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                        return;
                    }
                    if (roll <= retreatChance + approachChance) {
                        tryRetreat(stage, dy, px, py, rightOf, below);
                        return;
                    }
                    stateTime = Clock.now();
                    return;
                }
                return;
            }

            dodge(stage, px, py, rightOf, below);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Far chooser for kind 0 in mode 0. It attacks at 2% per frame in the zone and mostly keeps
     * its distance with step-aside and patrol moves. It never retreats through stepPath, so
     * followingPath is not checked here.
     */
    private void chooseFarAction(TileMap stage, int px, int py, int distance, int dx, int dy, boolean rightOf, boolean below) {
        try {
            if (isInAttackZone(dx, dy) && (state == 0 || state == 1) && MathUtil.rollPercent(2)) {
                setState((byte) 4);
                return;
            }

            if (state != 0) {
                if (state == 1) {
                    advanceBody();
                    if (patrolling) {
                        targetX = posX;
                        targetY = py;
                        if (stepToward(targetX, targetY, stepX, stepY)) {
                            if (isNear(targetX, targetY, stepX, stepY)) {
                                int roll;
                                // Rolls up to 3 approach after the patrol, and the rest go idle.
                                if ((roll = MathUtil.randomBelow(100)) <= 3) {
                                    tryApproach(stage, dy, px, py, rightOf, below);
                                } else {
                                    setState((byte) 0);
                                }
                                patrolling = false;
                                return;
                            }
                            return;
                        }

                        setState((byte) 0);
                        if (patrolling) {
                            patrolling = false;
                        }
                        return;
                    }

                    if (stepToward(targetX, targetY, stepX, stepY)) {
                        if (isNear(targetX, targetY, stepX, stepY)) {
                            if (wandering) {
                                if (isInAttackZone(dx, dy)) {
                                    setState((byte) 4);
                                } else {
                                    setState((byte) 0);
                                }
                                wandering = false;
                                return;
                            }
                            if (pausing) {
                                setState((byte) 0);
                                pausing = false;
                                return;
                            }
                        }
                        return;
                    }

                    setState((byte) 0);
                    if (wandering) {
                        wandering = false;
                        return;
                    }
                    if (pausing) {
                        pausing = false;
                        return;
                    }
                }
                return;
            }

            advanceBody();
            if (isNearby(dx, dy) && MathUtil.rollPercent(getDodgeChance())) {
                dodge(stage, px, py, rightOf, below);
                return;
            }

            if (posX < stage.minScroll || posX > stage.maxScroll) {
                stepAside(stage, px, py, rightOf, below);
                return;
            }

            // Far away, rolls up to 20 step aside, rolls up to 40 patrol, and the rest wait.
            if (distance > 100) {
                int roll;
                if ((roll = MathUtil.randomBelow(100)) <= 20) {
                    stepAside(stage, px, py, rightOf, below);
                    return;
                }
                if (roll <= 40) {
                    startPatrol(below);
                    return;
                }
                return;
            }

            if (!MathUtil.rollPercent(3)) {
                if (Clock.now() - stateTime > getCooldown()) {
                    // With mode 0, only rolls up to 5 approach. Anything else restarts the 5000 ms
                    // cooldown.
                    if (MathUtil.randomBelow(100) <= getApproachChance()) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                        return;
                    }
                    stateTime = Clock.now();
                    return;
                }
                return;
            }

            dodge(stage, px, py, rightOf, below);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooser for kind 1, which keeps at mid range. Between 50 and 120 px it may aim and dash, and
     * inside 50 px it may dodge.
     */
    private void chooseRangedAction(TileMap stage, int px, int py, int distance, int dx, int dy, boolean rightOf, boolean below) {
        if (distance <= 120) {
            if (dx >= 50) {
                if ((state == 0 || state == 1) && MathUtil.rollPercent(7)) {
                    setState((byte) 14);
                    // The angle is fixed when aiming starts. The dash in state 4 follows it even
                    // if the player moves.
                    aimAngle = MathUtil.angleBetween(posX, posY, px, py);
                    return;
                }
            } else if (MathUtil.rollPercent(20)) {
                // A dodge sets state 7, so neither branch below runs on this frame.
                dodge(stage, px, py, rightOf, below);
            }
        }

        if (state == 0) {
            advanceBody();
            if (posX < stage.minScroll || posX > stage.maxScroll) {
                stepAside(stage, px, py, rightOf, below);
                return;
            }

            if (isNearby(dx, dy)) {
                if (MathUtil.rollPercent(20)) {
                    dodge(stage, px, py, rightOf, below);
                    return;
                }
            } else {
                // At 120 px or more the actor repositions with a step aside. Below that it plans
                // moves every 1500 ms.
                if (distance >= 120) {
                    stepAside(stage, px, py, rightOf, below);
                    return;
                }

                if (Clock.now() - stateTime >= 1500L) {
                    int roll;
                    // Rolls up to 15 approach, rolls up to 60 retreat, and the rest restart the
                    // 1500 ms wait.
                    if ((roll = MathUtil.randomBelow(100)) <= 15) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                        return;
                    }

                    if (roll <= 60) {
                        tryRetreat(stage, dy, px, py, rightOf, below);
                        return;
                    }

                    stateTime = Clock.now();
                    return;
                }

                // Between planned moves, each frame has a 20% chance of a retreat.
                if (MathUtil.rollPercent(20)) {
                    tryRetreat(stage, dy, px, py, rightOf, below);
                    return;
                }
            }
        } else if (state == 1) {
            advanceBody();
            if (isNearby(dx, dy) && MathUtil.rollPercent(5)) {
                dodge(stage, px, py, rightOf, below);
                return;
            }

            if (followingPath) {
                if (stepPath()) {
                    // After a retreat, the actor aims at once with a 30% chance if the player is
                    // at mid range.
                    if (distance <= 120 && dx >= 50 && MathUtil.rollPercent(30)) {
                        aimAngle = MathUtil.angleBetween(posX, posY, px, py);
                        setState((byte) 14);
                    } else {
                        setState((byte) 0);
                    }
                    followingPath = false;
                    return;
                }
            } else {
                if (stepToward(targetX, targetY, stepX, stepY)) {
                    if (isNear(targetX, targetY, stepX, stepY)) {
                        if (wandering) {
                            if (distance <= 120 && dx >= 50 && MathUtil.rollPercent(30)) {
                                setState((byte) 14);
                                aimAngle = MathUtil.angleBetween(posX, posY, px, py);
                            } else {
                                setState((byte) 0);
                            }
                            wandering = false;
                            return;
                        }
                        if (pausing) {
                            setState((byte) 0);
                            pausing = false;
                            return;
                        }
                    }
                } else {
                    setState((byte) 0);
                    if (wandering) {
                        wandering = false;
                        return;
                    }
                    if (pausing) {
                        pausing = false;
                    }
                }
            }
        }
    }

    /**
     * Chooser for kind 2. It uses horizontal bands instead of sightRange. Both flags hold for dx
     * from 30 to 50 with dy up to 15.
     */
    private void chooseAttack(TileMap stage, int px, int py, int dx, int dy, boolean rightOf, boolean below) {
        boolean inRange;
        if (dx >= 30 && dx <= 120 && dy <= 20) {
            inRange = true;
        } else {
            inRange = false;
        }

        boolean tooClose;
        if (dx <= 50 && dy <= 15) {
            tooClose = true;
        } else {
            tooClose = false;
        }

        // In range, 10% of frames in any state that reaches this chooser start a special.
        if (inRange && MathUtil.rollPercent(10)) {
            chooseSpecial();
            return;
        }

        if (state == 0) {
            advanceBody();
            if (posX < stage.minScroll || posX > stage.maxScroll) {
                stepAside(stage, px, py, rightOf, below);
                return;
            }

            if (tooClose) {
                if (MathUtil.rollPercent(70)) {
                    dodge(stage, px, py, rightOf, below);
                    return;
                }
            } else {
                // From 160 px the actor steps aside, from 120 px it may patrol, and closer in it
                // plans moves every 1500 ms.
                if (dx >= 160) {
                    stepAside(stage, px, py, rightOf, below);
                    return;
                }

                if (dx >= 120) {
                    if (MathUtil.rollPercent(12)) {
                        startPatrol(below);
                        return;
                    }
                } else if (Clock.now() - stateTime >= 1500L) {
                    int roll;
                    // Rolls up to 5 attack, up to 15 approach, up to 20 dodge, and the rest
                    // restart the wait.
                    if ((roll = MathUtil.randomBelow(100)) <= 5) {
                        setState((byte) 4);
                        return;
                    }

                    if (roll <= 15) {
                        tryApproach(stage, dy, px, py, rightOf, below);
                        return;
                    }

                    if (roll <= 20) {
                        dodge(stage, px, py, rightOf, below);
                        return;
                    }

                    stateTime = Clock.now();
                    return;
                }
            }
        } else if (state == 1) {
            advanceBody();
            if (tooClose && MathUtil.rollPercent(40)) {
                dodge(stage, px, py, rightOf, below);
                return;
            }

            if (patrolling) {
                targetX = posX;
                targetY = py;
                if (stepToward(targetX, targetY, stepX, stepY)) {
                    if (isNear(targetX, targetY, stepX, stepY)) {
                        int roll;
                        // Rolls up to 30 approach after the patrol, and the rest go idle.
                        if ((roll = MathUtil.randomBelow(100)) <= 30) {
                            tryApproach(stage, dy, px, py, rightOf, below);
                        } else {
                            setState((byte) 0);
                        }
                        patrolling = false;
                        return;
                    }
                } else {
                    setState((byte) 0);
                    if (patrolling) {
                        patrolling = false;
                    }
                }
                return;
            }

            if (stepToward(targetX, targetY, stepX, stepY)) {
                if (isNear(targetX, targetY, stepX, stepY)) {
                    if (wandering) {
                        if (inRange && MathUtil.rollPercent(80)) {
                            chooseSpecial();
                        } else if (tooClose) {
                            // If the 40% dodge roll fails, the actor stays in state 1 with
                            // wandering cleared.
                            if (MathUtil.rollPercent(40)) {
                                dodge(stage, px, py, rightOf, below);
                                return;
                            }
                        } else {
                            setState((byte) 0);
                        }
                        wandering = false;
                        return;
                    }
                    if (pausing) {
                        setState((byte) 0);
                        pausing = false;
                        return;
                    }
                }
            } else {
                setState((byte) 0);
                if (wandering) {
                    wandering = false;
                    return;
                }
                if (pausing) {
                    pausing = false;
                }
            }
        }
    }

    /**
     * Kind-3 movement. It patrols up to three times, charging or walking to a point past the stage
     * edge and hitting the player on the way. It then rests and slams. The limits are the world x
     * values of the left and right screen edges.
     */
    private void chase(Fighter player, TileMap stage, int py, int dy, boolean rightOf, int leftLimit, int rightLimit) {
        // A wide tolerance of 16 px with stepX 4, so a charge counts as arrived well before the
        // exact target.
        int rangeX = stepX << 2;
        int rangeY = stepY << 1;
        if (state == 0) {
            advanceBody();
            // attempts counts the patrols in this cycle. The third triggers a 2000 ms rest with
            // wandering set, which ends in the slam.
            if (attempts < 3) {
                patrol(stage, py);
                ++attempts;
                return;
            }
            setState((byte) 3);
            delay = 2000L;
            wandering = true;
            return;
        }

        if (state == 1 || state == 4) {
            advanceBody();
            if (pausing) {
                if (Clock.now() - waitStart >= 3000L) {
                    pausing = false;
                    // After the hidden wait, the actor re-enters at the screen edge on the side of
                    // its target. For example, a target at maxScroll + 30 beyond the right edge
                    // puts posX on that edge.
                    if (targetX > rightLimit) {
                        posX = rightLimit;
                    }

                    if (targetX < leftLimit) {
                        posX = leftLimit;
                    }

                    // After the last patrol it comes back on the player's row, and otherwise on a
                    // random walkable row.
                    if (attempts >= 3) {
                        posY = py;
                    } else {
                        posY = MathUtil.randomInRange(stage.minWalkY, stage.maxWalkY);
                    }

                    aimAt(player);
                    setState((byte) 0);
                    return;
                }
            } else {
                // Hits are checked on every frame of the walk or charge, with the body's own
                // hitbox.
                tryHit(this, player, rightOf, dy);
                stepToward(targetX, targetY, rangeX, rangeY);
                if (isNear(targetX, targetY, rangeX, rangeY)) {
                    startPause();
                }
            }
        }
    }

    /**
     * Starts the hidden wait that chase ends after 3000 ms.
     */
    private void startPause() {
        waitStart = Clock.now();
        pausing = true;
    }

    /**
     * Chooser for kind 4. Attack-zone rolls run every frame. Idle frames pick patrols, approaches,
     * dodges and projectile attacks. Patrolling sweeps the actor between the walk limits and fires
     * when rolls allow.
     */
    private void engage(Fighter player, TileMap stage, int px, int py, int distance, int dx, int dy, boolean rightOf, boolean below) {
        if (isInAttackZone(dx, dy)) {
            if (MathUtil.rollPercent(20)) {
                startAttack(0);
                return;
            }

            if (MathUtil.rollPercent(8)) {
                dodge(stage, px, py, rightOf, below);
                return;
            }
        }

        if (state == 0) {
            advanceBody();
            // Outside the scroll limits, kind 4 approaches; tryApproach flips it to the other side
            // rather than retreating.
            if (posX < stage.minScroll || posX > stage.maxScroll) {
                tryApproach(stage, dy, px, py, rightOf, below);
                return;
            }

            if (isNearby(dx, dy)) {
                if (MathUtil.rollPercent(15)) {
                    dodge(stage, px, py, rightOf, below);
                    return;
                }
            } else {
                // The patrol chance is 20% beyond 100 px and 10% closer in.
                if (distance > 100) {
                    if (MathUtil.rollPercent(20)) {
                        startPatrol(below);
                        return;
                    }
                } else if (MathUtil.rollPercent(10)) {
                    startPatrol(below);
                    return;
                }

                if (MathUtil.rollPercent(10)) {
                    tryApproach(stage, dy, px, py, rightOf, below);
                } else {
                    if (MathUtil.rollPercent(6)) {
                        dodge(stage, px, py, rightOf, below);
                        return;
                    }

                    if (MathUtil.rollPercent(10)) {
                        // Patterns are tried in order: 10% for a repeated grenade volley, then 10%
                        // for a single volley, then 6% for pattern 4. startAttack can refuse
                        // patterns 1 and 2, which leaves the actor idle.
                        startAttack(2);
                        patrolling = false;
                    } else if (MathUtil.rollPercent(10)) {
                        startAttack(1);
                        patrolling = false;
                    } else if (MathUtil.rollPercent(6)) {
                        startAttack(4);
                        patrolling = false;
                    }
                }

                // An approach or attack begun above keeps its state; a refused attack leaves the
                // actor idle for the rolls below.
                if (state != 0) {
                    return;
                }

                if (MathUtil.rollPercent(20)) {
                    // Plays one of the idle animations between 9 and 11. They are handled by the
                    // timed-state branch in update, which can still attack from them.
                    setState((byte) MathUtil.randomInRange(9, 11));
                    return;
                }

                if (MathUtil.rollPercent(20)) {
                    tryApproach(stage, dy, px, py, rightOf, below);
                    return;
                }
            }
        } else if (state == 1) {
            advanceBody();
            if (isNearby(dx, dy) && MathUtil.rollPercent(4)) {
                dodge(stage, px, py, rightOf, below);
                return;
            }

            if (patrolling) {
                // walk up and down between the stage limits
                if (moveDirection == 0) {
                    if (posY > stage.minWalkY) {
                        posY -= stepY;
                    } else {
                        moveDirection = 1;
                    }
                } else if (moveDirection == 1) {
                    if (posY < stage.maxWalkY) {
                        posY += stepY;
                    } else {
                        moveDirection = 0;
                    }
                }

                if (MathUtil.rollPercent(10)) {
                    tryApproach(stage, dy, px, py, rightOf, below);
                    patrolling = false;
                    return;
                }

                // On nearly the same row as the player, the actor prefers pattern 3. Off the row,
                // it tries patterns 2 and 4.
                if (dy < 5) {
                    if (MathUtil.rollPercent(20)) {
                        startAttack(3);
                        patrolling = false;
                        return;
                    }
                } else {
                    if (MathUtil.rollPercent(10)) {
                        startAttack(2);
                        patrolling = false;
                        return;
                    }

                    if (MathUtil.rollPercent(10)) {
                        startAttack(4);
                        patrolling = false;
                        return;
                    }
                }
            } else if (wandering) {
                if (stepToward(targetX, targetY, stepX << 1, stepY << 1)) {
                    if (isNear(targetX, targetY, stepX << 1, stepY << 1) && wandering) {
                        if (isInAttackZone(dx, dy)) {
                            // A close attack stores the angle to the player, taken when the attack
                            // starts.
                            startAttack(0);
                            aimAngle = MathUtil.angleBetween(posX, posY, player.posX, player.posY);
                        } else {
                            setState((byte) 0);
                        }
                        wandering = false;
                        return;
                    }
                } else {
                    setState((byte) 0);
                    if (wandering) {
                        wandering = false;
                    }
                }
            }
        }
    }

    /**
     * Inside this method type is the parameter, not the actor's kind. When GameCanvas.frameCount
     * is 0, patterns 1 and 2 are refused and the state is left unchanged. Pattern 2 gets 2 to 5
     * repeats, and the others get 1.
     */
    private void startAttack(int type) {
        if (GameCanvas.frameCount == 0 && (type == 1 || type == 2)) {
            return;
        }
        this.attackType = type;
        if (this.attackType == 2) {
            attempts = MathUtil.randomInRange(2, 5);
        } else {
            attempts = 1;
        }
        setState((byte) 4);
    }

    /**
     * Rolls up to 80 give a normal attack in state 4. The rest give the special in state 3, which
     * kind 2 handles with a repeated hit check.
     */
    private void chooseSpecial() {
        int roll;
        if ((roll = MathUtil.randomBelow(100)) <= 80) {
            setState((byte) 4);
            return;
        }
        setState((byte) 3);
    }

    /**
     * frame is the getBodyStep value. Projectiles leave on the second-to-last frame of the
     * animation.
     */
    private void performAttack(TileMap stage, Fighter player, int frame, boolean facing, int dy) {
        int frameCount = this.body.getFrameCount();
        switch (attackType) {
            // Melee pattern: the hitbox is tested on every frame of the animation.
            case 0:
                tryHit(this, player, facing, dy);
                return;
            case 1:
                if (frame == frameCount - 2) {
                    // The whole volley of 2 to 5 missiles is created in one frame at the actor's
                    // position.
                    int count = MathUtil.randomInRange(2, 5);
                    boolean inside = false;
                    // The missile variant depends on the actor's row. Variant 1 is used when the
                    // actor is more than 20 rows from both walk limits, and variant 5 near either
                    // limit.
                    if (posY > stage.minWalkY + 20 && posY < stage.maxWalkY - 20) {
                        inside = true;
                    }
                    for (int n = 0; n < count; n++) {
                        Missile shot;
                        if (inside) {
                            shot = new Missile(world, world.grenadeSprites, posX, posY, (byte) 1, facing);
                        } else {
                            shot = new Missile(world, world.grenadeSprites, posX, posY, (byte) 5, facing);
                        }
                        world.addActor(shot);
                    }
                    return;
                }
                break;
            case 2:
                if (frame == frameCount - 2) {
                    boolean inside = false;
                    if (posY > stage.minWalkY + 20 && posY < stage.maxWalkY - 20) {
                        inside = true;
                    }
                    Missile shot;
                    if (inside) {
                        shot = new Missile(world, world.grenadeSprites, posX, posY, (byte) 1, facing);
                    } else {
                        shot = new Missile(world, world.grenadeSprites, posX, posY, (byte) 5, facing);
                    }
                    world.addActor(shot);
                    return;
                }
                break;
            case 3:
                if (frame == frameCount - 2) {
                    Missile shot = new Missile(world, world.grenadeSprites, posX, posY, (byte) 3, facing);
                    world.addActor(shot);
                    return;
                }
                break;
            case 4:
                if (frame == frameCount - 2) {
                    Missile shot = new Missile(world, world.grenadeSprites, posX, posY, (byte) 4, facing);
                    world.addActor(shot);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only kind 1 can block. It returns true while the actor is already guarding in state 3. From
     * idle or walking, a 30% roll starts the guard and returns true. Everything else returns
     * false.
     */
    public final boolean tryBlock() {
        if (type == 1) {
            if (state != 0 && state != 1) {
                if (state == 3) {
                    return true;
                }
            } else if (MathUtil.rollPercent(30)) {
                setState((byte) 3);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true once all three legs are done. Each leg advances phase on the frame it finds the
     * actor within one step and does not move on that frame. For example, from (100,50) with pathY
     * 80 and target (200,60), the actor goes to (100,80), then (200,80), then (200,60). Leg 0
     * always uses the current posX, so that leg is purely vertical.
     */
    private boolean stepPath() {
        switch (phase) {
            case 0:
                if (isNear(posX, pathY, stepX, stepY)) {
                    phase++;
                } else {
                    stepToward(posX, pathY, stepX, stepY);
                }
                return false;
            case 1:
                if (isNear(targetX, pathY, stepX, stepY)) {
                    phase++;
                } else {
                    stepToward(targetX, pathY, stepX, stepY);
                }
                return false;
            case 2:
                if (isNear(targetX, targetY, stepX, stepY)) {
                    phase++;
                } else {
                    stepToward(targetX, targetY, stepX, stepY);
                }
                return false;
            case 3:
                return true;
            default:
                // An unexpected phase ends the route in idle.
                setState((byte) 0);
                followingPath = false;
                return false;
        }
    }

    public final void setState(byte newState) {
        try {
            // Repeating the current state is ignored, except for 2 and 3. These go through to
            // applyState again, so each new hit restarts the hurt state.
            if (state == newState && state != 2 && state != 3) {
                return;
            }
            // A hit engages any kind. A knockdown engages every kind but 3, whose state 5 is its
            // slam wind-up.
            if (newState == 2 || newState == 5 && type != 3) {
                engaged = true;
            }
            // Recorded only on the first hit, so chained hits keep the state from before the
            // chain.
            if (state != 2 && newState == 2) {
                stateBeforeHit = state;
            }
            super.applyState(newState);
            // States 13, 14 and 15 reuse frame sets 1, 9 and 2. Every other state uses the frame
            // set of the same number.
            if (state == 13) {
                body.setFrame(1);
                return;
            }
            if (state == 14) {
                body.setFrame(9);
                return;
            }
            if (state == 15) {
                body.setFrame(2);
                return;
            }
            body.setFrame(newState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes effect only when type is already 0, so it is called after start.
     */
    public final void setMode(byte mode) {
        if (type == 0) {
            this.mode = mode;
        }
    }

    /**
     * Returns -1 for the other kinds, so none of the mode branches in update match.
     */
    private byte getMode() {
        if (type == 0) {
            return mode;
        }
        return -1;
    }

    /**
     * Percent threshold compared with a randomBelow(100) roll when planning an approach. The mode
     * field is read directly, and unknown modes give 50.
     */
    private int getApproachChance() {
        switch (mode) {
            case 0:
                return 5;
            case 1:
                return 40;
            case 2:
                return 20;
            case 3:
                return 80;
            default:
                return 50;
        }
    }

    /**
     * Used as a second band stacked on the approach chance. For example, mode 2 gives approach up
     * to 20 and retreat up to 80.
     */
    private int getRetreatChance() {
        switch (mode) {
            case 0:
                return 2;
            case 1:
                return 30;
            case 2:
                return 60;
            case 3:
                return 10;
            default:
                return 50;
        }
    }

    /**
     * Minimum idle time in ms between planned moves, measured from stateTime.
     */
    private int getCooldown() {
        switch (mode) {
            case 0:
                return 5000;
            case 1:
                return 5000;
            case 2:
                return 5000;
            case 3:
                return 1000;
            default:
                return 5000;
        }
    }

    /**
     * Percent chance per idle frame of dodging while the player is nearby.
     */
    private int getDodgeChance() {
        switch (mode) {
            case 0:
                return 10;
            case 1:
                return 20;
            case 2:
                return 40;
            case 3:
                return 10;
            default:
                return 10;
        }
    }

    /**
     * A band in front of or behind the player. For example, with sightRange 60, dx must be 30 to
     * 90 and dy at most 10.
     */
    private boolean isInAttackZone(int dx, int dy) {
        int half = sightRange >> 1;
        if (dx >= half && dx <= sightRange + half && dy <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Closer than the attack zone. For example, with sightRange 60, dx must be up to 30 and dy at
     * most 10. dx of exactly 30 counts as both nearby and in the zone.
     */
    private boolean isNearby(int dx, int dy) {
        if (dx <= sightRange >> 1 && dy <= 10) {
            return true;
        }
        return false;
    }

    /**
     * A hit needs a player able to act, a non-empty hitbox on the attacker's current frame, an
     * overlap with the hurt box, and a row gap under the reach. A weapon supplies its own hit effect,
     * damage and knockdown.
     */
    private void tryHit(GameSprite attacker, Fighter target, boolean facing, int dy) {
        if (target.canAct()) {
            boolean hasBox = attacker.body.getHitWidth() != 0 && attacker.body.getHitHeight() != 0;
            if (hasBox) {
                int[] hitBox = attacker.getHitBox();
                int[] hurtBox = target.getSolidBox();
                boolean overlaps = GameCanvas.collides(hitBox, hurtBox);
                boolean isWeapon = attacker.category == 1;
                Hazard weapon = null;
                if (isWeapon) {
                    weapon = (Hazard) attacker;
                }
                // The allowed row gap is 10 for a weapon or kinds 0, 3 and 4, 15 for kind 1, and 6
                // for kind 2.
                int reach = 10;
                if (isWeapon) {
                    reach = 10;
                } else if (type == 1) {
                    reach = 15;
                } else if (type == 2) {
                    reach = 6;
                }
                if (overlaps && dy < reach) {
                    // The hit effect appears at the centre of the hitbox, with index 2 read as
                    // width and index 3 as height.
                    int hitX = hitBox[0] + (hitBox[2] >> 1);
                    int hitY = hitBox[1] + (hitBox[3] >> 1);
                    int effectKind = 2;
                    if (isWeapon) {
                        effectKind = weapon.getHitEffect();
                    }
                    int damage = getDamage();
                    if (isWeapon) {
                        damage = weapon.getDamage();
                    }
                    target.takeHit(damage);
                    spawnHitEffect(hurtBox, hitX, hitY, effectKind);
                    boolean knockDown;
                    if (isWeapon) {
                        knockDown = weapon.canHit(target);
                    } else {
                        knockDown = knocksDown();
                    }
                    // The target is turned to face the attacker before it reacts.
                    target.setMirrored(!facing);
                    if (knockDown) {
                        target.setState2((byte) 5);
                        return;
                    }
                    // Without a knockdown, the player is hurt and pushed back 5 px.
                    target.setState2((byte) 2);
                    target.slide(-5);
                }
            }
        }
    }

    /**
     * Damage of this body's own strike. Kind 0 strikes with its held item, so its weapon damage is
     * used instead. The kind-3 slam deals a fixed 10 in update.
     */
    private int getDamage() {
        if (type == 1) {
            return 50;
        }
        if (type == 2) {
            return 15;
        }
        if (type == 3) {
            return 20;
        }
        if (type == 4) {
            return 40;
        }
        return 20;
    }

    /**
     * Kinds 1, 3 and 4 knock down on every hit, and the bare body of kind 0 never does. Kind 2
     * knocks down only with the special's second-to-last frame.
     */
    private boolean knocksDown() {
        if (type == 1) {
            return true;
        }
        if (type == 3) {
            return true;
        }
        if (type == 2) {
            if (state == 3 && getBodyStep() == body.getFrameCount() - 2) {
                return true;
            }
            return false;
        }
        if (type == 4) {
            return true;
        }
        return false;
    }

    /**
     * True while not engaged. After that, kinds other than 3 are untouchable only while falling
     * (5) or lying (8), and kind 3 only while paused or exploding (15).
     */
    public final boolean isUntouchable() {
        if (!engaged) {
            return true;
        }
        if (state != 5 && state != 8 || type == 3) {
            if (!pausing && state != 15 || type != 3) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Targets a point 30 px past the stage's x limit on the side faced. Half the time it walks
     * there (state 1) and half the time it charges there along aimAngle (state 4).
     */
    private void patrol(TileMap stage, int y) {
        if (isMirrored()) {
            targetX = stage.minScroll - 30;
        } else {
            targetX = stage.maxScroll + 30;
        }

        targetY = y;
        aimAngle = MathUtil.angleBetween(posX, posY, targetX, targetY);
        if (MathUtil.rollPercent(50)) {
            setState((byte) 1);
            return;
        }
        setState((byte) 4);
    }

    /**
     * Called after a bonus spawns and the stage reports clear.
     */
    private void advanceWave(TileMap stage) {
        // With a boss alive, the wave limit does not move; only the spawn timer restarts.
        if (world.bossAlive) {
            world.lastSpawnTime = Clock.now();
            return;
        }
        // Advances through stage.breaks one step per clear. breakIndex can reach breaks.length,
        // for example 3 with three limits, and the clear after that sets exiting.
        if (stage.breakIndex <= stage.breaks.length - 1) {
            ++stage.breakIndex;
            world.pendingSpawn = true;
            return;
        }
        world.exiting = true;
    }
}
