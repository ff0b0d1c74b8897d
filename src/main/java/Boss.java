/*
 * Models one stage boss: the constructor takes position, health and score from the canvas's
 * current stage, and stages 4 to 6 reuse the sprite, size-table entries and drawing layout of
 * stages 1 to 3 by subtracting 3. update() moves it, fire(type) spawns a bullet pattern through
 * the canvas's spawnBullet, draw() and drawDeath() render it, hit() lowers health and die() awards
 * the score and starts the stage-clear sequence. The class reads frame and explodeTimer to time
 * attacks and explosions but never advances them, so they must be stepped from outside. Many
 * patterns change phase by comparing health with halves or thirds of maxHealth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Package-private and final; most of its state sits in non-private fields that the canvas can read
 * and set directly, such as posX, health, frame and explodeTimer.
 */
final class Boss {

    /**
     * Anchor point of the boss: every bullet in fire() starts from it or a fixed offset, and
     * draw() places the sprite relative to it inside the 128 by 160 area that draw() restores as
     * the clip.
     */
    int posX, posY;
    /**
     * Pixels per movement step; update() applies them only on ticks divisible by 3, so a speed of
     * 1 covers one pixel per three ticks.
     */
    private int speedX, speedY;
    /**
     * Lowered only by hit(); fire() compares it with halves and thirds of maxHealth to choose a
     * pattern phase, and nothing here clamps it at zero.
     */
    int health;
    /**
     * maxHealth is fixed by the constructor as the base of those thresholds; score is added to the
     * canvas once, by the first die() call.
     */
    private int maxHealth, score;
    /**
     * active goes false in die() and stops update(), fire() and hit(); entered turns true once
     * posY reaches 30, and until then hit() ignores damage.
     */
    boolean active, entered;
    /**
     * Set by die() so that its one-time effects run only on the first call.
     */
    private boolean dying;
    /**
     * Stays null if the image load in the constructor throws, because that exception is swallowed.
     */
    Image sprite;
    /**
     * Drives the death animation in draw(), drawDeath() and die(); this class only resets it to 0
     * and never advances it.
     */
    int explodeTimer;
    /**
     * Attack clock that fire() uses to place volleys in frame windows; like explodeTimer it is
     * only reset here.
     */
    int frame;
    /**
     * Per-stage value paired the same way as the sprites: 140 for stages 1 and 4, 200 for 2 and 5,
     * 210 for 3 and 6.
     */
    int attackCycle;
    /**
     * Taken from the canvas's size tables at the mapped index 1 to 3; draw() uses them for the
     * clip box and for centring.
     */
    private int spriteWidth, spriteHeight;
    /**
     * Set to 8 by each volley of fire(6) and reset in the constructor; nothing in this class
     * counts it down.
     */
    int shieldTimer;

    /**
     * Canvas that supplies the stage, tick counter, random source, trig tables and player
     * position, and receives spawned bullets, score and stage-clear flags.
     */
    private final GameCanvas game;

    /**
     * Reads the stage from the canvas at each use, so the stage must be set before a Boss is
     * built; the boss starts active but not entered.
     */
    Boss(GameCanvas g) {
        game = g;
        active = true;
        entered = false;
        dying = false;
        explodeTimer = 0;
        frame = 0;
        shieldTimer = 0;

        // Only stages 1 to 6 set position and stats; any other stage leaves health, maxHealth and
        // attackCycle at zero.
        switch (GameCanvas.getStage(game)) {
            case 1:
                // Stages 1 to 3 start on screen at y 100, so update() never runs the entry descent
                // for them and they count as entered on the first active frame.
                posX = 97;
                posY = 100;
                health = 2000;
                maxHealth = 2000;
                score = 10000;
                attackCycle = 140;
                break;

            case 2:
                posX = 97;
                posY = 100;
                health = 3200;
                maxHealth = 3200;
                score = 20000;
                attackCycle = 200;
                break;

            case 3:
                posX = 97;
                posY = 100;
                health = 4200;
                maxHealth = 4200;
                score = 30000;
                attackCycle = 210;
                break;

            // Stages 4 to 6 start 80 pixels above the top edge; update() adds 1 per call while
            // posY is below 30, so 110 calls bring it from -80 to 30, after which it counts as
            // entered and can be hit.
            case 4:
                posX = 64;
                posY = -80;
                health = 4000;
                maxHealth = 4000;
                score = 10000;
                attackCycle = 140;
                break;

            case 5:
                posX = 64;
                posY = -80;
                // Only stage 5 sets a starting speed; the other stages keep zero speed until
                // update() assigns one.
                speedX = 1;
                speedY = 1;
                health = 6200;
                maxHealth = 6200;
                score = 20000;
                attackCycle = 200;
                break;

            case 6:
                posX = 64;
                posY = -80;
                health = 12000;
                maxHealth = 12000;
                score = 30000;
                attackCycle = 210;
                break;
        }

        // stages 4-6 reuse the sprites of stages 1-3
        spriteWidth = GameCanvas.getBossSpriteWidth(game)[(GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)];
        spriteHeight = GameCanvas.getBossSpriteHeight(game)[(GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)];

        try {
            // A failed load is swallowed, so sprite stays null.
            sprite = Image.createImage("/boss_" + ((GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)) + ".png");
        } catch (Exception e) {
        }
    }

    /**
     * Each active case clips to a box of sprite size at the same top-left corner it draws at, so
     * nothing of the image spills past that box.
     */
    protected final void draw(Graphics g) {
        if (active) {
            switch ((GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)) {
                case 1:
                    // Mapped stage 1 centres the sprite vertically and shifts it 10 pixels right
                    // of centre: a 60-pixel-wide sprite at posX 64 would have its left edge at 64
                    // - 30 + 10 = 44.
                    g.setClip(posX - spriteWidth / 2 + 10, posY - spriteHeight / 2, spriteWidth, spriteHeight);
                    g.drawImage(sprite, posX - spriteWidth / 2+10, posY - spriteHeight / 2, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                case 4:
                    // Mapped stage 2 places the sprite without using its size, with the top-left
                    // corner 25 pixels up and left of posX, posY.
                    g.setClip(posX - 25, posY - 25, spriteWidth, spriteHeight);
                    g.drawImage(sprite, posX - 25, posY - 25, Graphics.TOP | Graphics.LEFT);
                    // Each draw() call while active also advances a canvas counter for mapped
                    // stages 2 and 3, so calling draw() more or less often changes that counter.
                    GameCanvas.nextBossCounter(game);
                    break;
                case 3:
                    // Mapped stage 3 keeps the horizontal placement of stage 1 but puts the top
                    // edge 45 pixels above posY.
                    g.setClip(posX - spriteWidth / 2 + 10, posY - 45, spriteWidth, spriteHeight);
                    g.drawImage(sprite, posX - spriteWidth / 2 + 10, posY - 45, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.nextBossCounter(game);
                    break;
            }
        } else if ((explodeTimer > 0) && (explodeTimer < 20)) {
            if (((GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)) == 1) {
                g.drawImage(sprite, posX - spriteWidth / 2+10, posY - spriteHeight / 2, Graphics.TOP | Graphics.LEFT);
            }
            if (((GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)) == 2) {
                g.drawImage(sprite, posX - 25, posY - 25, Graphics.TOP | Graphics.LEFT);
            }
            if (((GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)) == 3) {
                g.drawImage(sprite, posX - spriteWidth / 2 + 10, posY - 45, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the clip to the full 128 by 160 area so that later drawing is not cut to the
        // boss box.
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Below 20 three bursts sit at fixed offsets; from 20 on, eight explosions spread outward
     * two pixels per tick, so at explodeTimer 25 the corners are 10 pixels out.
     */
    protected final void drawDeath(Graphics g) {
        // All three bursts get explodeTimer as their animation frame, so they play in step at posX
        // minus 20, posX plus 20 and the centre.
        if (explodeTimer < 20) {
            game.drawBombAt(g, explodeTimer, posX - 20, posY - 20);
            game.drawBombAt(g, explodeTimer, posX + 20, posY - 20);
            game.drawBombAt(g, explodeTimer, posX, posY);
        } else {
            // t restarts at 0 when explodeTimer reaches 20, and each explosion also gets t as its
            // frame.
            int t = explodeTimer - 20;
            game.drawExplosionAt(g, t, posX - (t << 1), posY - (t << 1));
            game.drawExplosionAt(g, t, posX, posY - (t << 1));
            game.drawExplosionAt(g, t, posX + (t << 1), posY - (t << 1));
            game.drawExplosionAt(g, t, posX - (t << 1), posY);
            game.drawExplosionAt(g, t, posX + (t << 1), posY);
            game.drawExplosionAt(g, t, posX - (t << 1), posY + (t << 1));
            game.drawExplosionAt(g, t, posX, posY + (t << 1));
            game.drawExplosionAt(g, t, posX + (t << 1), posY + (t << 1));
        }
    }

    /**
     * Below y 30 the boss moves down one pixel per call whatever its speed; from 30 on it is
     * marked entered and, for every mapped stage 1 to 3, speedY becomes 1 at y 30 and -2 at y 80.
     */
    protected final void update() {
        if (active) {
            if (posY < 30) {
                posY++;
            } else {
                if (posY >= 30) {
                    entered = true;
                    switch ((GameCanvas.getStage(game) > 3) ? GameCanvas.getStage(game) - 3 : GameCanvas.getStage(game)) {
                        case 1:
                            // The bounce relies on landing exactly on 30 and 80: rising by 2 from
                            // 80 passes 78, 76 and so on down to 32 and hits 30 because 80 - 30 is
                            // even, and falling by 1 meets every value. Stages 1 to 3, starting at
                            // y 100, meet neither value, so their speedY stays 0 and they keep
                            // that height.
                            if (posY == 30) {
                                speedY = 1;
                            }
                            if (posY == 80) {
                                speedY = -2;
                            }
                            break;

                        case 2:
                            if (posY == 30) {
                                speedY = 1;
                            }
                            if (posY == 80) {
                                speedY = -2;
                            }
                            break;
                        case 3:
                            if (posY == 30) {
                                speedY = 1;
                            }
                            if (posY == 80) {
                                speedY = -2;
                            }
                            break;
                    }
                    // Only stage 5 has a horizontal speed; it turns back at x 25 and 103, so the
                    // boss sways across the screen and stays within it.
                    if ((posX <= 25 && speedX < 0) || (posX >= 103 && speedX > 0)) {
                        // Stage 5, starting at x 64 with speedX 1, reaches 103 after 39 steps (117
                        // ticks) and turns back; the check also requires the speed to point
                        // outward, so a boss resting on a bound is not flipped again.
                        speedX = -speedX;
                    }
                    // Movement steps happen only on ticks divisible by 3, while the bound checks
                    // above run on every call.
                    if (GameCanvas.getTick(game) % 3 == 0) {
                        posX += speedX;
                        posY += speedY;
                    }
                }
            }
        }
    }

    // type selects the attack pattern; the first argument of each spawn call is the bullet kind
    protected final void fire(int type) {
        if (active) {
            // Most patterns fire only inside fixed frame windows or on frame multiples, but type
            // 3, type 9, the low-health branch of type 4 and the random shot in the top phase of
            // type 10 fire on every call.
            switch (type) {
                case 0:
                    // Alternating fans every four frames: frame 12 (12 % 8 == 4) fires five
                    // bullets whose second velocity runs from -16 to 16, and frame 16 fires four
                    // from -12 to 12, so the gaps interleave.
                    if (frame % 8 == 4) {
                        game.spawnBullet(5, posX, posY - 5, -30, -16);
                        game.spawnBullet(5, posX, posY - 3, -30, -8);
                        game.spawnBullet(5, posX, posY - 1, -30, 0);
                        game.spawnBullet(5, posX, posY - 3, -30, 8);
                        game.spawnBullet(5, posX, posY - 5, -30, 16);

                    } else if (frame % 8 == 0) {
                        game.spawnBullet(5, posX, posY - 4, -30, -12);
                        game.spawnBullet(5, posX, posY - 2, -30, -4);
                        game.spawnBullet(5, posX, posY - 2, -30, 4);
                        game.spawnBullet(5, posX, posY - 4, -30, 12);

                    }
                    break;
                case 1:
                    // One five-way spread split into two volleys: three bullets on frames
                    // divisible by 10 with second velocity -20, -12 and -4, then two on frames
                    // ending in 5 with 4 and 12.
                    if (frame % 10 == 0) {
                        game.spawnBullet(1, posX, posY, -20, -20);

                        game.spawnBullet(1, posX - 10, posY, -20, -12);

                        game.spawnBullet(1, posX + 10, posY, -20, -4);

                    } else if (frame % 10 == 5) {
                        game.spawnBullet(1, posX - 5, posY, -20, 4);

                        game.spawnBullet(1, posX + 5, posY, -20, 12);

                    }
                    break;
                case 2:
                    // From half health up, an eight-bullet ring on frames 100 to 105: at
                    // local_frame 0 the velocities are the four axes at 60 and the four diagonals
                    // (±60, ±60), and each later frame shifts every pair by 10 or 7, turning the
                    // ring, for 48 bullets in all. The window is tested on the boss that the
                    // canvas returns, while local_frame uses this boss's frame.
                    if (health >= maxHealth / 2) {
                        if ((game.getBoss().frame >= 100) && (game.getBoss().frame < 106)) {
                            int local_frame = frame - 100;

                            game.spawnBullet(1, posX, posY, -local_frame * 10, -60);
                            game.spawnBullet(1, posX, posY, local_frame * 10, 60);
                            game.spawnBullet(1, posX, posY, -60, local_frame * 10);
                            game.spawnBullet(1, posX, posY, 60, -local_frame * 10);
                            game.spawnBullet(1, posX, posY, -60 - (local_frame * 7), -60 + (local_frame * 7));
                            game.spawnBullet(1, posX, posY, -60 + (local_frame * 7), 60 + (local_frame * 7));
                            game.spawnBullet(1, posX, posY, 60 - (local_frame * 7), -60 - (local_frame * 7));
                            game.spawnBullet(1, posX, posY, 60 + (local_frame * 7), 60 - (local_frame * 7));
                        }
                    } else {
                        if ((game.getBoss().frame >= 100) && (game.getBoss().frame < 120)) {
                            // Math.abs of a remainder by 16 gives 0 to 15, so ang is 16 to 31 and
                            // only that range of the trig tables is used; below half health three
                            // such shots leave from three points on each frame from 100 to 119.
                            int ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                            game.spawnBullet(5, posX - 12, posY + 12, game.getCosTable()[ang] * 3, (game.getSinTable()[ang]) * 3);
                            ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                            game.spawnBullet(5, posX, posY + 6, game.getCosTable()[ang] * 3, (game.getSinTable()[ang]) * 3);
                            ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                            game.spawnBullet(5, posX + 12, posY + 12, game.getCosTable()[ang] * 3, (game.getSinTable()[ang]) * 3);
                        }
                    }
                    break;

                case 3:
                    int alfa = 0;
                    // alfa runs from 0 to 9 twice, over frames 0 to 19 and again over 20 to 39,
                    // and stays 0 outside them; frame 27 gives (27 - 20) >> 1 = 3, so the table
                    // indices move on by 6.
                    if ((frame >= 0) && (frame < 20)) {
                        alfa = frame >> 1;
                    }
                    if ((frame >= 20) && (frame < 40)) {
                        alfa = (frame - 20) >> 1;
                    }

                    if (health >= maxHealth / 2) {
                        // Unary minus binds before the shift, so -c << 2 equals -4 times c. Below
                        // half health four bullets leave 20 pixels lower, with cosine indices 24,
                        // 16, 8 and 0 plus twice alfa, reaching index 42 at alfa 9, scaled by 6.
                        game.spawnBullet(5, posX, posY, -game.getCosTable()[8 + (alfa << 1)] << 2, (game.getSinTable()[16 + (alfa << 1)]) << 2);
                        game.spawnBullet(5, posX, posY, -game.getCosTable()[16 + (alfa << 1)] << 2, (game.getSinTable()[16 + (alfa << 1)]) << 2);
                    } else {
                        game.spawnBullet(5, posX, posY + 20, -game.getCosTable()[24 + (alfa << 1)] * 6, (game.getSinTable()[16 + (alfa << 1)]) * 6);
                        game.spawnBullet(5, posX, posY + 20, -game.getCosTable()[16 + (alfa << 1)] * 6, (game.getSinTable()[16 + (alfa << 1)]) * 6);
                        game.spawnBullet(5, posX, posY + 20, -game.getCosTable()[8 + (alfa << 1)] * 6, (game.getSinTable()[16 + (alfa << 1)]) * 6);
                        game.spawnBullet(5, posX, posY + 20, -game.getCosTable()[alfa << 1] * 6, (game.getSinTable()[16 + (alfa << 1)]) * 6);
                    }
                    break;

                case 4:
                    if (health >= maxHealth / 2) {
                        // Above half health on every sixth frame: co takes the six values 2, 4 and
                        // so on up to 12, and each spawns three bullets that share one first
                        // velocity while the second is scaled by 3, 2 and 1, making 18 bullets per
                        // volley.
                        if (frame % 6 == 0) {
                            for (int co = 2; co <= 12; co += 2) {
                                game.spawnBullet(5, posX, posY, -game.getCosTable()[co + 24] * 6, (game.getSinTable()[(co) + 16]) * 3);
                                game.spawnBullet(5, posX, posY, -game.getCosTable()[co + 24] * 6, (game.getSinTable()[(co) + 16]) << 1);
                                game.spawnBullet(5, posX, posY, -game.getCosTable()[co + 24] * 6, (game.getSinTable()[(co) + 16]));
                            }
                        }
                    } else {
                        if (health < maxHealth / 2) {
                            // Below half health this loop runs on every call, twelve bullets with
                            // both velocities scaled by 8.
                            for (int co = 2; co <= 12; co += 2) {
                                game.spawnBullet(1, posX, posY, -game.getCosTable()[co + 8] << 3, (game.getSinTable()[(co) + 16]) << 3);
                                game.spawnBullet(1, posX, posY, -game.getCosTable()[co] << 3, (game.getSinTable()[(co) + 16]) << 3);
                            }
                        }
                    }
                    break;

                case 5:
                    // Type 5 spawns nothing.
                    break;
                case 6:
                    // Three volleys, at frames 15, 35 and 55; each sets shieldTimer to 8 and
                    // spawns one kind-3 bullet from 50 pixels below, plus nine mirrored pairs from
                    // 32 pixels either side using table indices 16 to 32, 19 bullets in all.
                    if ((frame == 15) || (frame == 35) || (frame == 55)) {
                        shieldTimer = 8;
                        game.spawnBullet(3, posX, posY + 50, 0, 40);
                        for (int tc = 0; tc < 9; tc++) {
                            game.spawnBullet(5, posX - 32, posY, -game.getCosTable()[16 + (tc << 1)] * 6, (game.getSinTable()[16 + (tc << 1)]) * 6);
                            game.spawnBullet(5, posX + 32, posY, -game.getCosTable()[16 + (tc << 1)] * 6, (game.getSinTable()[16 + (tc << 1)]) * 6);
                        }
                    }
                    break;

                case 7:
                    // Four six-frame rings, at frames 80, 90, 100 and 110; the rings at 80 and 100
                    // mirror the first velocity of those at 90 and 110, which match type 2, so the
                    // ring turns one way and then the other.
                    if ((game.getBoss().frame >= 80) && (game.getBoss().frame < 86)) {
                        int local_frame = frame - 80;

                        game.spawnBullet(1, posX, posY, local_frame * 10, -60);
                        game.spawnBullet(1, posX, posY, -local_frame * 10, 60);
                        game.spawnBullet(1, posX, posY, 60, local_frame * 10);
                        game.spawnBullet(1, posX, posY, -60, -local_frame * 10);
                        game.spawnBullet(1, posX, posY, 60 + (local_frame * 7), -60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, 60 - (local_frame * 7), 60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, -60 + (local_frame * 7), -60 - (local_frame * 7));
                        game.spawnBullet(1, posX, posY, -60 - (local_frame * 7), 60 - (local_frame * 7));
                    } else if ((game.getBoss().frame >= 90) && (game.getBoss().frame < 96)) {
                        int local_frame = frame - 90;

                        game.spawnBullet(1, posX, posY, -local_frame * 10, -60);
                        game.spawnBullet(1, posX, posY, local_frame * 10, 60);
                        game.spawnBullet(1, posX, posY, -60, local_frame * 10);
                        game.spawnBullet(1, posX, posY, 60, -local_frame * 10);
                        game.spawnBullet(1, posX, posY, -60 - (local_frame * 7), -60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, -60 + (local_frame * 7), 60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, 60 - (local_frame * 7), -60 - (local_frame * 7));
                        game.spawnBullet(1, posX, posY, 60 + (local_frame * 7), 60 - (local_frame * 7));
                    } else if ((game.getBoss().frame >= 100) && (game.getBoss().frame < 106)) {
                        int local_frame = frame - 100;

                        game.spawnBullet(1, posX, posY, local_frame * 10, -60);
                        game.spawnBullet(1, posX, posY, -local_frame * 10, 60);
                        game.spawnBullet(1, posX, posY, 60, local_frame * 10);
                        game.spawnBullet(1, posX, posY, -60, -local_frame * 10);
                        game.spawnBullet(1, posX, posY, 60 + (local_frame * 7), -60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, 60 - (local_frame * 7), 60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, -60 + (local_frame * 7), -60 - (local_frame * 7));
                        game.spawnBullet(1, posX, posY, -60 - (local_frame * 7), 60 - (local_frame * 7));
                    } else if ((game.getBoss().frame >= 110) && (game.getBoss().frame < 116)) {
                        int local_frame = frame - 110;
                        game.spawnBullet(1, posX, posY, -local_frame * 10, -60);
                        game.spawnBullet(1, posX, posY, local_frame * 10, 60);
                        game.spawnBullet(1, posX, posY, -60, local_frame * 10);
                        game.spawnBullet(1, posX, posY, 60, -local_frame * 10);
                        game.spawnBullet(1, posX, posY, -60 - (local_frame * 7), -60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, -60 + (local_frame * 7), 60 + (local_frame * 7));
                        game.spawnBullet(1, posX, posY, 60 - (local_frame * 7), -60 - (local_frame * 7));
                        game.spawnBullet(1, posX, posY, 60 + (local_frame * 7), 60 - (local_frame * 7));
                    }
                    break;
                case 8:
                    if (health >= maxHealth / 2) {
                        // Above half health one bullet per frame across frames 150 to 189, in four
                        // ten-frame sweeps through indices 16 to 34, with the sign of the first
                        // velocity flipping each sweep.
                        if ((frame >= 150) && (frame < 160)) {
                            int local_frame = frame - 150;
                            game.spawnBullet(1, posX, posY, -game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                        if ((frame >= 160) && (frame < 170)) {
                            int local_frame = frame - 160;
                            game.spawnBullet(1, posX, posY, game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                        if ((frame >= 170) && (frame < 180)) {
                            int local_frame = frame - 170;
                            game.spawnBullet(1, posX, posY, -game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                        if ((frame >= 180) && (frame < 190)) {
                            int local_frame = frame - 180;
                            game.spawnBullet(1, posX, posY, game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                    } else {
                        // Below half health each sweep instead fires a mirrored pair from 25
                        // pixels left and right and 25 below, the two always opposite in their
                        // first velocity.
                        if ((frame >= 150) && (frame < 160)) {
                            int local_frame = frame - 150;
                            game.spawnBullet(1, posX - 25, posY + 25, -game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                            game.spawnBullet(1, posX + 25, posY + 25, game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                        if ((frame >= 160) && (frame < 170)) {
                            int local_frame = frame - 160;
                            game.spawnBullet(1, posX - 25, posY + 25, game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                            game.spawnBullet(1, posX + 25, posY + 25, -game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                        if ((frame >= 170) && (frame < 180)) {
                            int local_frame = frame - 170;
                            game.spawnBullet(1, posX - 25, posY + 25, -game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                            game.spawnBullet(1, posX + 25, posY + 25, game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                        if ((frame >= 180) && (frame < 190)) {
                            int local_frame = frame - 180;
                            game.spawnBullet(1, posX - 25, posY + 25, game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                            game.spawnBullet(1, posX + 25, posY + 25, -game.getCosTable()[16 + (local_frame << 1)] * 6, game.getSinTable()[16 + (local_frame << 1)] * 6);
                        }
                    }
                    break;
                case 9:
                    // Three kind-6 shots per call at random indices 16 to 31, scaled by 8.
                    int ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                    game.spawnBullet(6, posX, posY, game.getCosTable()[ang] << 3, (game.getSinTable()[ang]) << 3);

                    ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                    game.spawnBullet(6, posX, posY, game.getCosTable()[ang] << 3, (game.getSinTable()[ang]) << 3);

                    ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                    game.spawnBullet(6, posX, posY, game.getCosTable()[ang] << 3, (game.getSinTable()[ang]) << 3);

                    break;
                case 10:
                    // Thirds of maxHealth choose the phase: with maxHealth 12000 the integer
                    // division gives 4000, so the top phase starts at 4000 << 1 = 8000 and the
                    // last at 4000.
                    if (health >= (maxHealth / 3) << 1) {
                        // ang is the variable declared under case 9, whose scope is the whole
                        // switch block; it is assigned here before use, so the code compiles even
                        // when type 10 is the case entered.
                        ang = 16 + Math.abs(game.getRandom().nextInt() % 16);
                        game.spawnBullet(5, posX, posY, game.getCosTable()[ang] << 2, (game.getSinTable()[ang]) << 2);
                        // Ring windows start at frames 40, 70, 120 and 150; an offset of 0 to 5
                        // fires that frame's ring, with even entries turning one way and odd
                        // entries turning the mirror way.
                        int[] alfa_local = {frame - 40, frame - 70, frame - 120, frame - 150};
                        for (int c = 0; c < 4; c++) {
                            if ((alfa_local[c] < 6) && (alfa_local[c] >= 0)) {
                                if (c % 2 == 0) {
                                    game.spawnBullet(1, posX, posY, alfa_local[c] * 10, -60);
                                    game.spawnBullet(1, posX, posY, -alfa_local[c] * 10, 60);
                                    game.spawnBullet(1, posX, posY, 60, alfa_local[c] * 10);
                                    game.spawnBullet(1, posX, posY, -60, -alfa_local[c] * 10);
                                    game.spawnBullet(1, posX, posY, 60 + (alfa_local[c] * 7), -60 + (alfa_local[c] * 7));
                                    game.spawnBullet(1, posX, posY, 60 - (alfa_local[c] * 7), 60 + (alfa_local[c] * 7));
                                    game.spawnBullet(1, posX, posY, -60 + (alfa_local[c] * 7), -60 - (alfa_local[c] * 7));
                                    game.spawnBullet(1, posX, posY, -60 - (alfa_local[c] * 7), 60 - (alfa_local[c] * 7));
                                } else {
                                    game.spawnBullet(1, posX, posY, -alfa_local[c] * 10, -60);
                                    game.spawnBullet(1, posX, posY, alfa_local[c] * 10, 60);
                                    game.spawnBullet(1, posX, posY, -60, alfa_local[c] * 10);
                                    game.spawnBullet(1, posX, posY, 60, -alfa_local[c] * 10);
                                    game.spawnBullet(1, posX, posY, -60 - (alfa_local[c] * 7), -60 + (alfa_local[c] * 7));
                                    game.spawnBullet(1, posX, posY, -60 + (alfa_local[c] * 7), 60 + (alfa_local[c] * 7));
                                    game.spawnBullet(1, posX, posY, 60 - (alfa_local[c] * 7), -60 - (alfa_local[c] * 7));
                                    game.spawnBullet(1, posX, posY, 60 + (alfa_local[c] * 7), 60 - (alfa_local[c] * 7));
                                }
                            }
                        }
                    }
                    if ((health >= maxHealth / 3) && (health < (maxHealth / 3) << 1)) {
                        // (frame - 40) % 20 == 0 holds exactly when frame is a multiple of 20.
                        // setVelocity has to run before getVelocity is read, because the aimed
                        // velocity passes through shared canvas state.
                        if ((frame - 40) % 20 == 0) {
                            GameCanvas.setVelocity(game, GameCanvas.aim(posX, posY, GameCanvas.getPlayerX(game), GameCanvas.getPlayerY(game), 4));
                            game.spawnBullet(3, posX, posY, game.getVelocity()[0], game.getVelocity()[1]);
                        }
                    }
                    // At health exactly maxHealth / 3 this block and the one above both qualify,
                    // so both fire; here two shots are aimed at the points (0, 120) and (128, 120)
                    // with the same last aim argument of 4.
                    if (health <= maxHealth / 3) {
                        if ((frame - 40) % 20 == 0) {
                            GameCanvas.setVelocity(game, GameCanvas.aim(posX, posY, 0, 120, 4));
                            game.spawnBullet(3, posX, posY, game.getVelocity()[0], game.getVelocity()[1]);

                            GameCanvas.setVelocity(game, GameCanvas.aim(posX, posY, 128, 120, 4));
                            game.spawnBullet(3, posX, posY, game.getVelocity()[0], game.getVelocity()[1]);
                        }
                    }
                    break;
                case 11:
                    // From a third of maxHealth up, every tenth frame one kind-4 shot is aimed at
                    // (42, 160) when the player is at or right of the boss and at (84, 160)
                    // otherwise; below a third, two kind-2 bullets leave with first velocities -60
                    // and 60.
                    if (health >= maxHealth / 3) {
                        if ((frame - 120) % 10 == 0) {
                            if (GameCanvas.getPlayerX(game) >= posX) {
                                GameCanvas.setVelocity(game, GameCanvas.aim(posX, posY, 42, 160, 4));
                                game.spawnBullet(4, posX, posY, game.getVelocity()[0], game.getVelocity()[1]);
                            } else {
                                GameCanvas.setVelocity(game, GameCanvas.aim(posX, posY, 84, 160, 4));
                                game.spawnBullet(4, posX, posY, game.getVelocity()[0], game.getVelocity()[1]);
                            }
                        }
                    } else {
                        if ((frame - 120) % 10 == 0) {
                            game.spawnBullet(2, posX, posY, -60, 20);
                            game.spawnBullet(2, posX, posY, 60, 20);
                        }
                    }
            }
        }
    }

    protected final void hit(int damage) {
        // Damage is ignored before the entry descent ends and after death; health may drop below
        // zero, and hit() never calls die() itself.
        if (active && entered) {
            health -= damage;
        }
    }

    /**
     * Score and the explosion flag and frames are applied only on the first call; later calls just
     * check for the end of the explosion.
     */
    protected final void die() {
        if (!dying) {
            // active goes false at once, so draw() switches to its post-death branch and update(),
            // fire() and hit() stop acting.
            active = false;
            GameCanvas.addScore(game, score);
            GameCanvas.setBossExploding(game, true);
            // 40 explosion frames are passed to the canvas; the clear check below uses 39, the
            // last of the values 0 to 39.
            GameCanvas.setBossExplodeFrames(game, 40);
        }
        // Set after the block, so the score is added only once even when die() runs on every tick.
        dying = true;

        // The stage is cleared only when explodeTimer equals exactly 39, so the caller must call
        // this on each tick without skipping that value.
        if (explodeTimer == 39) {
            GameCanvas.setStageCleared(game, true);
            GameCanvas.setClearDelay(game, 100);
        }
    }
}
