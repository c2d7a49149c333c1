/*
 * Simulates and draws one projectile of an artillery game, chosen by a numeric type that setupType
 * handles from 0 to 30. A constructor places the bullet, derives its velocity from angle and
 * power, and lets setupType pick the image and the per-tick flags. Each update call moves it
 * through updateMotion, which applies per-type paths and then wind and gravity from the shared
 * per-type tables. update then animates and emits effects and walks the tick's movement looking
 * for terrain and player contact; explode applies craters, debris and per-type actions before
 * reporting to Arena.manager.onBulletDone. Leaving the level also reports. Images are shared
 * statics loaded by cinitclone and released by clears.
 */
package game.coreLG;

import c.Debris;
import c.ItemBank;
import c.Obstacle;
import c.SoundPlayer;
import c.Sprite;
import c.Static;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {

    int posX;
    int posY;
    /**
     * Aim point for the constructors that take one. Types 3 and 15 pin posX to it, type 3 explodes
     * on reaching targetY, and type 27 steers towards it.
     */
    private int targetX;
    private int targetY;
    /**
     * Position reported to onBulletDone as the hit point: on a contact, it is the position reached
     * by this tick's motion, before posX and posY are moved back to the contact pixel.
     */
    private int hitX;
    private int hitY;
    /**
     * Launch point, recorded after the 12 pixel lift but before the launch offset. When a terrain
     * contact and a player contact fall in the same tick, the one nearer this point wins.
     */
    private int startX;
    private int startY;

    /**
     * End points of the two chain effects that type 14 spawns each tick, mirrored about the bullet
     * along its launch angle.
     */
    private int chainX1, chainX2, chainY1, chainY2;
    private int velX;
    private int velY;
    /**
     * Wind carry in hundredths: each tick adds wind times windTable[type] / 100, velX takes the
     * whole hundreds and the rest carries over. For example, 250 adds 2 to velX and leaves 50.
     */
    private int accelRemainder = 0;
    /**
     * Gravity carry in tenths, kept the same way. With a table value of 4, velY grows on the third
     * and fifth of every five ticks: 12 gives 1 with 2 left over, and 10 gives 1 with 0 left over.
     */
    private int gravityRemainder = 0;
    /**
     * Tick counter for the type 15 beam; update and paint both key its stages off it.
     */
    private int fallFrames;
    /**
     * These four are set once from the launch direction. bounceVelX pushes against that direction
     * when an obstacle is hit, bounceDir pulls type 21 back while it falls, and sideStep is type
     * 22's walking step.
     */
    private int bounceVelX = 0;
    private int bounceVelY = 0;
    private int bounceDir = 0;
    private int sideStep = 0;
    /**
     * Flip value passed to sprite.draw: 0 when moving right and 2 otherwise. It is updated only
     * for mirrored types.
     */
    private int facing = 0;
    /**
     * previewPath keeps the live position here while it simulates, and leaves the simulated
     * landing in previewX and previewY for explode of type 26.
     */
    private int savedX;
    private int savedY;
    private int previewX;
    private int previewY;
    private int deltaX;
    private int deltaY;
    /**
     * Top-left corner of the current player's 24 by 24 hit box, recomputed for each player in
     * update.
     */
    private int targetLeft;
    private int targetTop;
    private int steps;
    /**
     * Type 14 swing: the offset moves by swingStep each tick, the direction flips every third
     * tick, and the step shrinks to 3 and then to 0 as velY nears power.
     */
    private int swingOffset = 0;
    private int swingTimer = 0;
    private int swingStep = 4;
    /**
     * Per-type tick counter: the life of type 22, the flight of type 25, the rain of type 28, the
     * sinking of type 30, and the plunge delay of types 17 and 19.
     */
    private int ageTicks = 0;
    /**
     * Fall speed of a sliding type 22. posY grows by half of it each tick, and it resets to 0 when
     * ground is found.
     */
    private int slideSpeed = 0;
    /**
     * Fall counter for type 21, capped at 2; it scales the pull back against the launch direction.
     */
    private int airTime;
    /**
     * Tick count for type 27, which explodes when this reaches 15000.
     */
    private int flightTicks = 0;

    /**
     * Set by type 26 when it levels off, so that explode draws the previewed trajectory.
     * releaseTerrainLock clears it on any contact or exit.
     */
    private boolean lockedToTerrain = false;
    /**
     * Set only when a type 17 plunge fires; it tells explode to split the shell.
     */
    private boolean triggered = false;
    /**
     * Once this is set at the top of its arc, type 28 stops moving and counts down to its
     * explosion.
     */
    private boolean raining = false;
    private boolean hasRotation = false;
    private boolean mirrored = false;
    private boolean trailing = false;
    private boolean smoking = false;
    private boolean looping = false;
    private boolean swinging = false;
    private boolean loopingBackward = false;
    private boolean reachedEdge;
    /**
     * Type 15 explodes on any tick that finds this set. setupType sets it, so the first tick
     * explodes.
     */
    private boolean pendingExplosion = false;
    /**
     * False only for type 15, which then runs the fallFrames stages and is painted as a beam.
     */
    private boolean plainShot = true;
    private boolean drawsTrail = false;
    private boolean swingForward = false;
    private boolean sliding = false;

    private Image staticImage = null;
    private Sprite sprite = null;
    private int frame = 0;
    private int frameTimer = 0;
    /**
     * Index of the firing player in BoardState.players. It is used for the plunge delay, for the
     * type 5 teleport and for onBulletDone.
     */
    private byte dataIndex;
    private int angle;
    /**
     * Launch power. It also scales particle spread and several per-type lifetimes, and type 27
     * raises it as it speeds up.
     */
    private int power;

    private static Image missileImage;
    private static Image stoneImage;
    private static Image electricImage;
    static Image bombImage;
    private static Image specialBulletImage;
    private static Image rangcuaImage;
    private static Image grenadeImage;
    private static Image webImage;
    private static Image chuoiImage;
    private static Image rocketImage;
    private static Image rocket2Image;
    private static Image gaBullImage;
    private static Image goldImage;
    private static Image boomerangImage;
    private static Image chuotImage;
    private static Image thunderImage;
    private static Image hammerImage;
    private static Image missile13Image;
    private static Image pitImage;
    private static Image spikeImage;
    private static Image starImage;
    static Image gunIconImage;
    private static ItemBank itemBank;

    /**
     * Bullet kind. It indexes windTable and gravityTable, so it must lie within their bounds.
     */
    byte type;
    /**
     * Per-type wind and gravity factors, read by every updateMotion call. cinitclone and clears
     * set both tables to null, so they must be assigned before any bullet moves.
     */
    public static byte [] windTable;
    public static byte [] gravityTable;

    static {
        Static.regClass(11);
        cinitclone();
    }

    /**
     * Loads every bullet image from the item bank and then drops the bank reference. It also nulls
     * the two physics tables, so whatever fills them must run after this.
     */
    public static void cinitclone() {
        itemBank = new ItemBank("/item/item");
        missileImage = itemBank.getImage("missile.png");
        stoneImage = itemBank.getImage("stone.png");
        electricImage = itemBank.getImage("electric.png");
        bombImage = itemBank.getImage("bomb.png");
        specialBulletImage = itemBank.getImage("specialbullet.png");
        rangcuaImage = itemBank.getImage("rangcuaBull.png");
        grenadeImage = itemBank.getImage("grenade.png");
        webImage = itemBank.getImage("web.png");
        chuoiImage = itemBank.getImage("chuoi.png");
        gaBullImage = itemBank.getImage("gaBull.png");
        rocketImage = itemBank.getImage("rocket.png");
        rocket2Image = itemBank.getImage("rocket2.png");
        goldImage = itemBank.getImage("trungvang.png");
        boomerangImage = itemBank.getImage("boomerang.png");
        chuotImage = itemBank.getImage("chuotBull.png");
        thunderImage = itemBank.getImage("thienthach.png");
        hammerImage = itemBank.getImage("hammer.png");
        missile13Image = itemBank.getImage("13Missile.png");
        pitImage = itemBank.getImage("khoang.png");
        spikeImage = itemBank.getImage("daodat.png");
        starImage = itemBank.getImage("saobang.png");
        gunIconImage = itemBank.getImage("gunIcon.png");
        itemBank = null;
        windTable = null;
        gravityTable = null;
    }

    /**
     * Fires from x, y. posY is lifted by 12 and startX, startY keep that point; the position then
     * moves 20 pixels along the aim. Every type except 24 spawns effect 0 at the launch point, and
     * a sound plays.
     */
    public Bullet(byte type, int x, int y, int angle, byte power, byte dataIndex) {
        this.type = type;
        posX = x;
        posY = y - 12;
        startX = posX;
        startY = posY;
        this.angle = angle;
        this.power = power;
        this.dataIndex = dataIndex;
        // computeVelocity must run before setupType, because markRolling picks looping or
        // loopingBackward from the sign of velX.
        applyLaunchOffset();
        computeVelocity();
        setupType(type);
        if (type != 24) {
            Arena.effects.spawn(posX, posY, (byte) 0);
        }
        SoundPlayer.play(1);
    }

    /**
     * Same launch as the first constructor, but with an aim point stored for the types that use
     * one. This form plays no sound and spawns the launch effect for every type.
     */
    public Bullet(byte type, int x, int y, int angle, byte power, byte dataIndex, int targetX, int targetY) {
        this.type = type;
        this.posX = x;
        this.targetX = targetX;
        this.targetY = targetY;
        posY = y - 12;
        startX = posX;
        startY = posY;
        this.angle = angle;
        this.power = power;
        this.dataIndex = dataIndex;
        applyLaunchOffset();
        computeVelocity();
        setupType(type);
        Arena.effects.spawn(posX, posY, (byte) 0);
    }

    /**
     * This form sets no velocity or launch offset. velX stays 0, so rolling types start looping
     * backward.
     */
    public Bullet(byte type, int x, int y, byte dataIndex, int targetX, int targetY) {
        this.type = type;
        posX = x;
        posY = y;
        startX = posX;
        startY = posY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.dataIndex = dataIndex;
        setupType(type);
    }

    /**
     * Picks the image and drawing flags for each type. Types 13, 14 and 15 get no image; paint
     * draws only the beam of type 15.
     */
    private void setupType(int type) {
        switch (type) {
            case 0:
                staticImage = stoneImage;
                trailing = true;
                break;
            case 1:
                sprite = new Sprite(missileImage, 12, 12);
                hasRotation = true;
                trailing = true;
                break;
            case 2:
                sprite = new Sprite(electricImage, 16, 16);
                looping = true;
                break;
            case 3:
                sprite = new Sprite(bombImage, 24, 24);
                looping = true;
                smoking = true;
                break;
            case 4:
            case 16:
                sprite = new Sprite(specialBulletImage, 32, 32);
                trailing = true;
                looping = true;
                break;
            case 5:
                sprite = new Sprite(specialBulletImage, 32, 32);
                trailing = true;
                break;
            case 6:
            case 12:
                sprite = new Sprite(rangcuaImage, 12, 12);
                markRolling();
                smoking = true;
                break;
            case 7:
                sprite = new Sprite(grenadeImage, 16, 16);
                markRolling();
                trailing = true;
                break;
            case 8:
                sprite = new Sprite(webImage, 12, 12);
                markRolling();
                trailing = true;
                break;
            case 9:
                sprite = new Sprite(chuoiImage, 14, 14);
                markRolling();
                break;
            case 10:
                sprite = new Sprite(rocketImage, 12, 12);
                hasRotation = true;
                smoking = true;
                break;
            case 11:
                sprite = new Sprite(rangcuaImage, 12, 12);
                markRolling();
                smoking = true;
                break;
            case 13:
                drawsTrail = true;
                break;
            case 14:
                swinging = true;
                break;
            case 15:
                pendingExplosion = true;
                plainShot = false;
                break;
            case 17:
                sprite = new Sprite(hammerImage, 20, 20);
                looping = true;
                mirrored = true;
                break;
            case 18:
                sprite = new Sprite(hammerImage, 20, 20);
                looping = true;
                mirrored = true;
                break;
            case 19:
                sprite = new Sprite(gaBullImage, 20, 20);
                hasRotation = true;
                break;
            case 20:
                sprite = new Sprite(goldImage, 12, 11);
                looping = true;
                break;
            case 21:
                sprite = new Sprite(boomerangImage, 16, 16);
                looping = true;
                break;
            case 22:
                sprite = new Sprite(chuotImage, 25, 13);
                looping = true;
                mirrored = true;
                break;
            case 23:
                sprite = new Sprite(starImage, 15, 15);
                looping = true;
                hasRotation = true;
                break;
            case 24:
                sprite = new Sprite(thunderImage, 27, 28);
                looping = true;
                break;
            case 25:
                sprite = new Sprite(spikeImage, 16, 16);
                looping = true;
                break;
            case 26:
                sprite = new Sprite(rocket2Image, 15, 15);
                hasRotation = true;
                break;
            case 27:
                sprite = new Sprite(rocket2Image, 15, 15);
                hasRotation = true;
                break;
            case 28:
                sprite = new Sprite(missile13Image, 23, 23);
                looping = false;
                break;
            case 29:
                sprite = new Sprite(rocket2Image, 15, 15);
                hasRotation = true;
                break;
            case 30:
                sprite = new Sprite(pitImage, 32, 32);
                looping = true;
                break;
        }
        if (sprite == null && staticImage != null) {
            staticImage.getWidth();
            staticImage.getHeight();
        }
    }

    /**
     * Maps a code from 0 to 8 onto a bullet type; for example, 3 gives 9 and 8 gives 17. Any other
     * code maps to type 0.
     */
    public static byte convertType(byte type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 9;
            case 4:
                return 10;
            case 5:
                return 11;
            case 6:
                return 19;
            case 7:
                return 21;
            case 8:
                return 17;
            default:
                return 0;
        }
    }

    /**
     * Splits power into velX and velY using the angle. Each product is shifted right by 10, which
     * divides by 1024, so a trig value of 512 with power 20 gives 10. velY is negated so that a
     * positive sine moves up the screen. Type 25 flips its stored angle first. The bounce and side
     * values take the side opposite to velX or along it.
     */
    private void computeVelocity() {
        if (type == 25) {
            angle = -angle;
        }
        velX = MathUtil.cos(MathUtil.normalizeAngle(angle)) * power >> 10;
        velY = -(MathUtil.sin(MathUtil.normalizeAngle(angle)) * power >> 10);
        bounceVelX = (velX > 0) ? -2 : 2;
        bounceVelY = -2 - power >> 4;
        bounceDir = (velX > 0) ? -1 : 1;
        sideStep = (velX > 0) ? 2 : -2;
    }

    /**
     * Moves the position 20 pixels along the aim with the same shift by 10. y is subtracted
     * because screen y grows downward.
     */
    private void applyLaunchOffset() {
        posX += MathUtil.cos(MathUtil.normalizeAngle(angle)) * 20 >> 10;
        posY -= MathUtil.sin(MathUtil.normalizeAngle(angle)) * 20 >> 10;
    }

    /**
     * A velX of exactly 0 counts as backward.
     */
    private void markRolling() {
        if (velX > 0) {
            looping = true;
        } else {
            loopingBackward = true;
        }
    }

    /**
     * Tests posX, posY against a 20 pixel wide column for each obstacle, reaching from y -100 down
     * to the obstacle's y. The first match logs the position and returns true; an empty list
     * returns false.
     */
    private boolean collidesWithObstacle() {
        Vector list;
        if ((list = BattleField.obstacles).size() >= 0) {
            for (int i = 0; i < list.size(); ++i) {
                Obstacle obstacle = (Obstacle) list.elementAt(i);
                if (MathUtil.pointInRect(posX, posY, obstacle.x, -100, 20, obstacle.y + 100)) {
                    MathUtil.log("xBull= " + posX + " yBull= " + posY);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True only for types 3 and 15, which fall onto targetX instead of testing for contact along
     * their path.
     */
    private boolean isDropping() {
        if (type != 3 && type != 15) {
            return false;
        }
        return true;
    }

    /**
     * Advances one tick. Most types add their velocity to the position. Types 22, 25, 27, 28 and
     * 30 follow their own rules below, and type 15 does not move. Afterwards every type gets wind
     * and gravity, and an obstacle contact adds the bounce values.
     */
    private void updateMotion() {
        if (type != 22 && type != 25 && type != 27 && type != 28 && type != 30 && type != 15) {
            posX += velX;
            posY += velY;
        } else {
            // Type 22 walks. When nothing solid lies 5 pixels above it, it steps sideStep
            // sideways; it stops falling if any of three points 4 pixels below is solid, and
            // otherwise starts sliding if no obstacle holds it. It explodes on the tick ageTicks
            // reaches three times power, and an obstacle lifts it by 4.
            if (type == 22) {
                Bullet bullet = this;
                if (bullet.sliding) {
                    ++bullet.slideSpeed;
                    bullet.posY += bullet.slideSpeed / 2;
                }
                if (bullet.collidesWithObstacle()) {
                    bullet.posY -= 4;
                }
                ++bullet.ageTicks;
                if (bullet.ageTicks < 3 * bullet.power) {
                    if (!Arena.terrain.isSolid(bullet.posX, bullet.posY - 5)) {
                        bullet.posX += bullet.sideStep;
                        if (Arena.terrain.isSolid(bullet.posX - 8, bullet.posY + 4) || Arena.terrain.isSolid(bullet.posX + 8, bullet.posY + 4) || Arena.terrain.isSolid(bullet.posX, bullet.posY + 4)) {
                            --bullet.posY;
                            bullet.slideSpeed = 0;
                            bullet.sliding = false;
                        } else if (!bullet.collidesWithObstacle()) {
                            bullet.sliding = true;
                        }
                    }
                } else if (bullet.ageTicks == 3 * bullet.power) {
                    bullet.explode();
                }
            }
            // Type 25 moves with velY subtracted. Wherever its point is solid it cuts a crater and
            // throws a particle. It explodes once it leaves the level width, goes below the level
            // height, or has posY under 100.
            if (type == 25) {
                Bullet bullet = this;
                bullet.posX += bullet.velX;
                bullet.posY -= bullet.velY;
                ++bullet.ageTicks;
                if (Arena.terrain.isSolid(bullet.posX, bullet.posY)) {
                    Arena.effects.spawnParticle(bullet.posX, bullet.posY, MathUtil.randomInt(4 + bullet.power / 3), MathUtil.randomRange(-8 - bullet.power / 3, -5 - bullet.power / 3), (byte) 2);
                    Arena.terrain.makeCrater(bullet.posX, bullet.posY, bullet.type);
                }
                if (bullet.posX < 0 || bullet.posX > Level.width || bullet.posY > Level.height || bullet.posY < 100) {
                    bullet.explode();
                }
            }
            if (type == 27) {
                // homing: turn towards the target and speed up
                Bullet bullet = this;
                int dx = targetX - bullet.posX;
                int dy = bullet.targetY - bullet.posY;
                int targetAngle;
                // Steering happens only while the target angle is within 90 of the heading or the
                // target is more than 64 pixels away (4096 is 64 squared). Within 5 the heading
                // snaps to the target; otherwise it turns by 13 towards the shorter side.
                if (Math.abs((targetAngle = MathUtil.angleOf(dx, dy)) - bullet.angle) < 90 || dx * dx + dy * dy > 4096) {
                    if (Math.abs(targetAngle - bullet.angle) < 5) {
                        bullet.angle = targetAngle;
                    } else if (targetAngle - bullet.angle >= 0 && targetAngle - bullet.angle < 180 || targetAngle - bullet.angle < -180) {
                        bullet.angle = MathUtil.normalizeAngle(bullet.angle + 13);
                    } else {
                        bullet.angle = MathUtil.normalizeAngle(bullet.angle - 13);
                    }
                }
                // Power grows by 1024 each tick until it reaches 7168. Starting from power 20 this
                // takes seven ticks and ends at 7188.
                if (bullet.power < 7168) {
                    bullet.power += 1024;
                }
                bullet.velX = MathUtil.cos(bullet.angle) * bullet.power >> 10;
                bullet.velY = MathUtil.sin(bullet.angle) * bullet.power >> 10;
                // The step adds the distance to the target and the new velocity, then shifts the
                // sum right by 10.
                int stepX = (dx + bullet.velX) >> 10;
                bullet.posX += stepX;
                int stepY = (dy + bullet.velY) >> 10;
                bullet.posY += stepY;
                ++bullet.flightTicks;
                if (bullet.flightTicks == 15000) {
                    bullet.flightTicks = 0;
                    bullet.explode();
                }
            }
            // Type 28 flies on its velocity until raining is set, then holds still and explodes on
            // the 20th tick after that.
            if (type == 28) {
                Bullet bullet = this;
                MathUtil.log("Rain= " + bullet.raining);
                if (!bullet.raining) {
                    bullet.posX += bullet.velX;
                    bullet.posY += bullet.velY;
                } else {
                    ++bullet.ageTicks;
                    if (bullet.ageTicks == 20) {
                        bullet.ageTicks = 0;
                        bullet.explode();
                    }
                }
            }
            // Type 30 sinks 2 pixels a tick. While in solid ground it cuts a crater 5 pixels above
            // its point and throws two particles. It explodes when ageTicks reaches twice power,
            // which is 40 ticks for power 20.
            if (type == 30) {
                Bullet bullet = this;
                bullet.posY += 2;
                if (Arena.terrain.isSolid(bullet.posX, bullet.posY)) {
                    Arena.terrain.makeCrater(bullet.posX, bullet.posY - 5, bullet.type);
                    Arena.effects.spawnParticle(bullet.posX, bullet.posY, MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
                    Arena.effects.spawnParticle(bullet.posX, bullet.posY, -MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
                }
                ++bullet.ageTicks;
                if (bullet.ageTicks == bullet.power << 1) {
                    bullet.explode();
                }
            }
        }
        // Wind and gravity apply to every type, including the types that set their own position
        // above.
        accelRemainder += (Arena.wind * windTable[type] / 100);
        // On the way down (velY above 0), type 21 is also pulled towards its launch side. Launched
        // right, bounceDir is -1, so velX loses 1 and then 2 on every later falling tick.
        if (type != 21) {
            velX += accelRemainder / 100;
        } else if (velY <= 0) {
            velX += accelRemainder / 100;
        } else {
            velX += accelRemainder / 100;
            airTime++;
            if (airTime > 2) {
                airTime = 2;
            }
            velX += airTime * bounceDir;
        }
        accelRemainder %= 100;
        gravityRemainder += gravityTable[type];
        velY += gravityRemainder / 10;
        gravityRemainder %= 10;
        // The bounce values are added again on each tick the point stays inside an obstacle
        // column.
        if (collidesWithObstacle()) {
            velX += bounceVelX;
            velY += bounceVelY;
        }
    }

    /**
     * Only type 26 is affected: on any contact or exit, the lock clears and the manager mode goes
     * back to 1.
     */
    private void releaseTerrainLock() {
        if (type == 26) {
            lockedToTerrain = false;
            Arena.manager.mode = 1;
        }
    }

    /**
     * Runs updateMotion until the point is solid or more than 500 pixels outside the level, keeps
     * that point in previewX and previewY, and puts the position back. Only the position is
     * restored; velocity and the carry fields keep their simulated values.
     */
    private void previewPath() {
        savedX = posX;
        savedY = posY;
        while (!Arena.terrain.isSolid(posX, posY) && posY < Level.height + 500 && posY > -500 && posX < Level.width + 500 && posX > -500) {
            updateMotion();
        }
        previewX = posX;
        previewY = posY;
        posX = savedX;
        posY = savedY;
    }

    /**
     * Runs one tick. The position before the move is kept so that the contact tests cover the
     * whole segment moved this tick, not just its end point.
     */
    public final void update() {
        boolean objFound = false;
        boolean terrainFound = false;
        int terrainHitX = 0;
        int terrainHitY = 0;
        int objHitX = 0;
        int objHitY = 0;
        int terrainPrevX = 0;
        int terrainPrevY = 0;
        int objPrevX = 0;
        int objPrevY = 0;
        int oldX = posX;
        int oldY = posY;
        updateMotion();
        // Type 14's chain: the offset swings back and forth, and the two chain effects sit at the
        // position plus and minus the offset along the launch angle.
        if (swinging) {
            Bullet bullet = this;
            if (bullet.swingForward) {
                bullet.swingOffset += bullet.swingStep;
            } else {
                bullet.swingOffset -= bullet.swingStep;
            }
            // With power 30, a velY from 20 to 23 slows the step to 3, and a velY of 24 or more
            // stops the swing and recentres it.
            if (bullet.velY >= bullet.power - 10 && bullet.velY < bullet.power - 6) {
                bullet.swingStep = 3;
            } else if (bullet.velY >= bullet.power - 6) {
                bullet.swingStep = 0;
                bullet.swingOffset = 0;
            }
            bullet.chainX1 = bullet.posX + (MathUtil.cos(MathUtil.normalizeAngle(bullet.angle)) * bullet.swingOffset >> 10);
            bullet.chainY1 = bullet.posY - (MathUtil.sin(MathUtil.normalizeAngle(bullet.angle)) * bullet.swingOffset >> 10);
            bullet.chainX2 = bullet.posX - (MathUtil.cos(MathUtil.normalizeAngle(bullet.angle)) * bullet.swingOffset >> 10);
            bullet.chainY2 = bullet.posY - -(MathUtil.sin(MathUtil.normalizeAngle(bullet.angle)) * bullet.swingOffset >> 10);
            Arena.effects.spawn(bullet.chainX1, bullet.chainY1, (byte) 7);
            Arena.effects.spawn(bullet.chainX2, bullet.chainY2, (byte) 7);
            ++bullet.swingTimer;
            if (bullet.swingTimer == 3) {
                bullet.swingTimer = 0;
                bullet.swingForward = !bullet.swingForward;
            }
        }
        // Types 3 and 15 never pass targetX: once the position crosses it in the direction of
        // travel, it is pinned there.
        if (isDropping() && ((posX > targetX && velX > 0) || (posX < targetX && velX < 0))) {
            posX = targetX;
        }
        if (drawsTrail) {
            Bullet bullet = this;
            Arena.effects.spawn(bullet.posX, bullet.posY, (byte) 1);
        }
        if (hasRotation) {
            // The frame follows the direction moved this tick, at two frames per 45: a direction
            // of 90 gives frame 4.
            frame = (MathUtil.angleOf(posX - oldX, posY - oldY) << 1) / 45;
        }
        if (mirrored) {
            Bullet bullet = this;
            if (bullet.velX > 0) {
                bullet.facing = 0;
            } else {
                bullet.facing = 2;
            }
        }
        if (looping) {
            animate(false);
        } else if (loopingBackward) {
            animate(true);
        }
        if (trailing) {
            emitTrail((byte) 0);
        }
        if (smoking) {
            emitTrail((byte) 1);
        }
        // Type 4 sets the shared special flag while the arena phase is 0; leaving the level clears
        // it again.
        if (type == 4 && Arena.phase == 0) {
            Arena.specialActive = true;
        }
        if (!isDropping()) {
            // Types 22, 25 and 30 skip the terrain walk because they handle the ground inside
            // updateMotion.
            if (type != 22 && type != 25 && type != 30) {
                // walk the segment from the old position to the new one, looking for solid terrain
                int walkY = oldY;
                int walkX = oldX;
                int dx = posX - walkX;
                int dy = posY - walkY;
                int stepX = 0;
                int overflowStepX = 0;
                int overflowStepY = 0;
                int stepY = 0;
                if (dx < 0) {
                    stepX = -1;
                    overflowStepX = -1;
                } else if (dx > 0) {
                    stepX = 1;
                    overflowStepX = 1;
                }
                if (dy < 0) {
                    overflowStepY = -1;
                } else if (dy > 0) {
                    overflowStepY = 1;
                }
                // The longer axis sets the step count, and the error term decides when the other
                // axis steps as well. For dx 5 and dy -2, the points checked relative to the old
                // position are (0,0), (1,0), (2,-1), (3,-1), (4,-2) and (5,-2), so both ends are
                // tested. With no movement, one point is tested.
                int major = Math.abs(dx);
                int minor = Math.abs(dy);
                if (major <= minor) {
                    major = Math.abs(dy);
                    minor = Math.abs(dx);
                    if (dy < 0) {
                        stepY = -1;
                    } else if (dy > 0) {
                        stepY = 1;
                    }
                    stepX = 0;
                }
                int errorAcc = major >> 1;
                int step = 0;
                int[] hitPoint;
                while (true) {
                    if (step > major) {
                        hitPoint = null;
                        break;
                    } else if (Arena.terrain.isSolid(walkX, walkY)) {
                        hitPoint = new int[] {walkX, walkY};
                        break;
                    } else {
                        if ((errorAcc += minor) >= major) {
                            errorAcc -= major;
                            walkX += overflowStepX;
                            walkY += overflowStepY;
                        } else {
                            walkX += stepX;
                            walkY += stepY;
                        }
                        ++step;
                    }
                }
                if (hitPoint != null) {
                    // terrainPrevX and terrainPrevY keep the position reached this tick for hitX,
                    // while posX later moves back to the first solid pixel.
                    terrainPrevX = posX;
                    terrainPrevY = posY;
                    terrainHitX = hitPoint[0];
                    terrainHitY = hitPoint[1];
                    terrainFound = true;
                }
            }
            // Plunge types act on the tick when ageTicks equals the owner's plungeDelay. ageTicks
            // is at least 1 here, so a delay of 0 or below never fires. Type 17 previews its
            // landing, then explodes with triggered set so that explode splits it.
            if (isPlungeType(type)) {
                ++ageTicks;
                byte plungeDelay = BoardState.players[dataIndex].plungeDelay;
                if (ageTicks == plungeDelay && type == 17) {
                    triggered = true;
                    Arena.manager.mode += 3;
                    previewPath();
                    hitX = posX;
                    hitY = posY;
                    explode();
                }
                // Type 19 does not explode here; it sets the manager mode to 2 and passes its
                // position to BattleField.
                if (ageTicks == plungeDelay && type == 19) {
                    Arena.manager.mode = 2;
                    BattleField.onChickenBullet(posX, posY);
                }
            }
            // Types 5, 6, 22 and 30 skip the player test.
            if (type != 6 && type != 5 && type != 22 && type != 30) {
                // steps is the longer axis of this tick's movement. Each sample point is the old
                // position plus step/steps of the movement, using integer division, and no
                // movement gives no samples.
                deltaX = posX - oldX;
                deltaY = posY - oldY;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    steps = Math.abs(deltaX);
                } else {
                    steps = Math.abs(deltaY);
                }
                for (int slot = 0; slot < BoardState.players.length; ++slot) {
                    if (BoardState.players[slot] != null) {
                        // targetLeft and targetTop hold the left and top of the 24x24 player
                        // box, x - 12 and y - 24. The rectangle test on the movement span is a
                        // quick reject before the per-pixel walk. The first player found ends the
                        // search, so one tick hits at most one player.
                        targetLeft = BoardState.players[slot].x - 12;
                        targetTop = BoardState.players[slot].y - 24;
                        if (MathUtil.rectsIntersect(deltaX > 0 ? oldX : oldX + deltaX, deltaY > 0 ? oldY : oldY + deltaY, Math.abs(deltaX), Math.abs(deltaY), targetLeft, targetTop, 24, 24)) {
                            for (int step = 0; step < steps; ++step) {
                                if (MathUtil.pointInRect(oldX + step * deltaX / steps, oldY + step * deltaY / steps, targetLeft, targetTop, 24, 24)) {
                                    // takeHit receives 0 when the bullet moves right and 2
                                    // otherwise, the same values that facing uses.
                                    BoardState.players[slot].takeHit(velX > 0 ? 0 : 2);
                                    objPrevX = posX;
                                    objPrevY = posY;
                                    objHitX = oldX + step * deltaX / steps;
                                    objHitY = oldY + step * deltaY / steps;
                                    releaseTerrainLock();
                                    objFound = true;
                                }
                                if (objFound)
                                    break;
                            }
                        }
                    }
                    if (objFound)
                        break;
                }
            }
            // When both contacts occur, the one nearer the start point wins and terrain wins ties.
            // Either way, hitX keeps the position reached this tick and posX moves to the contact
            // point before explode.
            if (terrainFound) {
                if (objFound) {
                    int distTerrain = MathUtil.distance(startX, startY, terrainHitX, terrainHitY);
                    int distObj;
                    if ((distObj = MathUtil.distance(startX, startY, objHitX, objHitY)) < distTerrain) {
                        hitX = objPrevX;
                        hitY = objPrevY;
                        posX = objHitX;
                        posY = objHitY;
                        releaseTerrainLock();
                        explode();
                        return;
                    }
                }
                hitX = terrainPrevX;
                hitY = terrainPrevY;
                posX = terrainHitX;
                posY = terrainHitY;
                releaseTerrainLock();
                explode();
                return;
            } else if (objFound) {
                hitX = objPrevX;
                hitY = objPrevY;
                posX = objHitX;
                posY = objHitY;
                releaseTerrainLock();
                explode();
                return;
            }
            // Type 26 at the top of its arc (velY exactly 0 after this tick) locks, sets manager
            // mode 4, previews its landing and explodes at once, so explode can show the preview
            // path.
            if (type == 26 && velY == 0) {
                lockedToTerrain = true;
                Arena.manager.mode = 4;
                previewPath();
                explode();
            }
            // Type 28 starts raining at the same kind of apex, and updateMotion then holds it in
            // place.
            if (type == 28 && velY == 0) {
                raining = true;
                looping = true;
            }
            // Type 23 throws three effects within 5 pixels of its point on every tick.
            if (type == 23) {
                Arena.effects.spawn(posX - MathUtil.randomInt(5), posY - MathUtil.randomInt(5), (byte) 11);
                Arena.effects.spawn(posX + MathUtil.randomInt(5), posY + MathUtil.randomInt(5), (byte) 11);
                Arena.effects.spawn(posX + MathUtil.randomInt(5), posY - MathUtil.randomInt(5), (byte) 11);
            }
        } else {
            // Type 3 explodes exactly at the target once it has fallen to targetY.
            if (type == 3 && posY >= targetY) {
                posX = targetX;
                posY = targetY;
                explode();
                return;
            } else if (type == 15) {
                // Type 15 starts as a beam with pendingExplosion set. It explodes on its first tick
                // and again at fallFrames 5 and 8, and reports done at 26. explode does not report
                // for this type.
                if (!plainShot) {
                    ++fallFrames;
                    if (fallFrames == 26) {
                        Arena.manager.onBulletDone(this, true, posX, posY, hitX, hitY, dataIndex);
                        return;
                    } else if (fallFrames == 5 || fallFrames == 8) {
                        pendingExplosion = true;
                    }
                }
                if (pendingExplosion) {
                    pendingExplosion = false;
                    explode();
                }
            }
        }
        // checkBoundary runs on each tick until it first returns true and then never again for
        // this bullet. Type 0 passes kind 1 and every other type passes 0.
        if (Level.boundaryEnabled && !reachedEdge) {
            int terrainKind = 0;
            if (type == 0) {
                terrainKind = 1;
            }
            if (Level.checkBoundary(posX, posY, (byte) terrainKind)) {
                reachedEdge = true;
            }
        }
        // Out of play means more than margin pixels past either side, or more than 100 pixels
        // below the level; type 19 gets 500 pixels sideways. Nothing bounds the top, so a high
        // shot keeps updating. Leaving reports a miss (false) to the manager without exploding.
        int margin = type != 19 ? 100 : 500;
        if (posX >= -margin && posX <= Level.width + margin && posY <= Level.height + 100) {
            return;
        } else {
            if (Arena.specialActive) {
                Arena.specialActive = false;
            }
            hitX = posX;
            hitY = posY;
            releaseTerrainLock();
            Arena.manager.onBulletDone(this, false, posX, posY, hitX, hitY, dataIndex);
            return;
        }
    }

    /**
     * Applies the hit for the current type. It then sets PlayerState.shotKind, reports to the
     * manager unless the type is 15 (whose last update reports instead), and refreshes the players
     * when Flags asks for it.
     */
    private void explode() {
        // Types 4, 14, 13 and 23 pass the position to BattleField. Types 16, 17, 26, 28, 30 and 5
        // have their own effects, type 8 leaves a level object, and every other type craters with
        // particles.
        if (type == 4) {
            BattleField.onSpecialBullet(posX, posY);
        } else if (type == 14) {
            BattleField.onChainBullet(posX, posY);
        } else if (type == 13) {
            BattleField.onTrailBullet(posX, posY);
        } else if (type == 23) {
            BattleField.onStarBullet(posX, posY);
        } else if (type == 16) {
            new Debris(posX, posY, (byte) 0);
            Arena.manager.onSpecialHit(posX, posY);
        } else if (type == 17) {
            // Type 17 splits only when the plunge has set triggered; a contact before the delay
            // only craters.
            if (triggered) {
                Arena.manager.splitBullet(posX, posY, (byte) power, angle);
            }
            new Debris(posX, posY, (byte) 0);
            Arena.terrain.makeCrater(posX, posY, type);
        } else if (type == 26) {
            System.out.println("VY= " + velY);
            // savedX, savedY to previewX, previewY is the path that previewPath recorded just
            // before this call.
            if (lockedToTerrain) {
                Arena.manager.showTrajectory(savedX, savedY, previewX, previewY);
            }
            new Debris(posX, posY, (byte) 0);
            Arena.terrain.makeCrater(posX, posY, type);
        } else if (type == 28) {
            BattleField.onRainBullet(posX, posY);
            new Debris(posX, posY, (byte) 0);
        } else if (type == 30) {
            new Debris(posX, posY, (byte) 1);
        } else if (type == 5) {
            // Type 5 moves the firing player to the hit point and marks them landed and not
            // airborne.
            BoardState.teleport(dataIndex, (short) posX, (short) posY);
            BoardState.players[dataIndex].landed = true;
            BoardState.players[dataIndex].airborne = false;
            new Debris(posX, posY, (byte) 1);
        } else if (type != 8) {
            Arena.terrain.makeCrater(posX, posY, type);
            // Each of two bursts throws two particles. The kind is 3 with a chance of one in
            // chance and 2 otherwise: one in two for types 0, 7 and 3, and one in three for the
            // rest. Type 19 always uses kind 8.
            int chance = 3;
            if (type == 0 || type == 7 || type == 3)
                chance = 2;
            int burst = 0;
            while (burst < 2) {
                byte particleType = 3;
                if (MathUtil.rng.nextInt(chance) < 1) {
                    particleType = 3;
                } else {
                    particleType = 2;
                }
                if (type == 19) {
                    particleType = 8;
                }
                Arena.effects.spawnParticle(posX, posY, MathUtil.randomInt(4 + power / 3), MathUtil.randomRange(-8 - power / 3, -5 - power / 3), particleType);
                Arena.effects.spawnParticle(posX, posY, MathUtil.randomInt(3 + power / 3), MathUtil.randomRange(-8 - power / 3, -4 - power / 3), particleType);
                ++burst;
            }
            // Type 3 spreads debris and effects 30 pixels to either side, 5 pixels lower.
            if (type == 3) {
                new Debris(posX - 30, posY + 5, (byte) 0);
                new Debris(posX, posY, (byte) 0);
                new Debris(posX + 30, posY + 5, (byte) 0);
                Arena.effects.spawn(posX - 30, posY + 5, (byte) 4);
                Arena.effects.spawn(posX, posY, (byte) 4);
                Arena.effects.spawn(posX + 30, posY + 5, (byte) 4);
            } else if (type == 15) {
                new Debris(posX, posY + 20, (byte) 0);
                Arena.effects.spawn(posX, posY, (byte) 4);
            } else if (type != 13) {
                if (type == 19) {
                    Arena.effects.spawnParticle(posX, posY, MathUtil.randomInt(4 + power / 3), MathUtil.randomRange(-8 - power / 3, -5 - power / 3), (byte) 10);
                } else if (type == 22) {
                    new Debris(posX - 30, posY + 5, (byte) 0);
                    new Debris(posX, posY, (byte) 0);
                    new Debris(posX + 30, posY + 5, (byte) 0);
                    Arena.effects.spawnParticle(posX, posY, MathUtil.randomInt(4 + power / 3), MathUtil.randomRange(-8 - power / 3, -5 - power / 3), (byte) 9);
                } else {
                    new Debris(posX, posY, (byte) 0);
                    Arena.effects.spawn(posX, posY, (byte) 4);
                }
            }
            if (BattleField.hasObstacles) {
                System.out.println("voi rong ");
                Vector obstacles = BattleField.obstacles;
                for (int index = 0; index < obstacles.size(); ++index) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(index);
                    if (posX < obstacle.x + 10) {
                        obstacle.getClass();
                    }
                }
            }
            SoundPlayer.play(0);
            TerrainMidlet.vibrate(100);
        } else {
            // Type 8 adds a LevelObject 21 pixels left of and 20 pixels above the hit point,
            // instead of a crater.
            Level.addObject(new LevelObject(posX - 21, posY - 20, LevelObject.webKind));
            new Debris(posX, posY, (byte) 1);
        }
        // shotKind is 2 for the falling types 3 and 15 and 1 for every other type.
        if (isDropping()) {
            PlayerState.shotKind = 2;
        } else {
            PlayerState.shotKind = 1;
        }
        if (type != 15) {
            Arena.manager.onBulletDone(this, true, posX, posY, hitX, hitY, dataIndex);
        }
        if (Flags.refreshPlayers) {
            BoardState.refresh();
            Flags.refreshPlayers = false;
        }
    }

    /**
     * True for types 4, 14, 16, 23 and 28.
     */
    public static boolean isSwingType(int type) {
        if (type != 4 && type != 14 && type != 16 && type != 23 && type != 28) {
            return false;
        }
        return true;
    }

    /**
     * True for types 17 and 19, the types for which update counts a plunge delay.
     */
    public static boolean isPlungeType(int type) {
        if (type != 17 && type != 19) {
            return false;
        }
        return true;
    }

    /**
     * Types 3, 4 and 20 take their frame from the global frame counter, alternating 0 and 1 every
     * two frames. Other types step one frame and wrap at sprite.frameCount. Only looping or
     * looping backward types reach here, and each of them has a sprite.
     */
    private void animate(boolean backward) {
        if (!backward) {
            if (type == 3) {
                // A frameCount of 5 gives 2 % 2 = 0 and 6 gives 1, so the frame changes every two
                // counts.
                frame = Arena.frameCount / 2 % 2;
            } else if (type == 4) {
                frame = Arena.frameCount / 2 % 2;
            } else if (type == 20) {
                frame = Arena.frameCount / 2 % 2;
            } else {
                ++frame;
            }
            if (frame == sprite.frameCount) {
                frame = 0;
            }
        } else {
            if (type == 4) {
                frame = Arena.frameCount / 2 % 2;
            } else {
                --frame;
            }
            if (frame < 0) {
                frame = sprite.frameCount - 1;
            }
        }
    }

    /**
     * Spawns the effect on every fourth call: the counter runs 1, 2, 3, and then 4 spawns the
     * effect and resets.
     */
    private void emitTrail(byte effectType) {
        ++frameTimer;
        if (frameTimer > 3) {
            Arena.effects.spawn(posX, posY, effectType);
            frameTimer = 0;
        }
    }

    /**
     * A sprite or the static image is drawn at posX, posY; drawImage's anchor 3 is HCENTER |
     * VCENTER, which centres the image. A bullet with neither draws only the type 15 beam.
     */
    public final void paint(Graphics graphics) {
        if (sprite != null) {
            sprite.draw(frame, posX, posY, facing, 3, graphics);
            return;
        }
        if (staticImage != null) {
            graphics.drawImage(staticImage, posX, posY, 3);
            return;
        } else {
            // The beam runs from y -100 to 20 pixels below posY, so its height is posY + 120.
            // Nested bands narrow as fallFrames rises: four bands below 15, three at 15 and 16,
            // two from 17 to 19, one from 20 to 22, and none from 23 on.
            if (!plainShot) {
                Graphics gfx = graphics;
                Bullet bullet = this;
                int left = bullet.posX - 10;
                if (bullet.fallFrames < 15) {
                    gfx.setColor(16771821);
                    gfx.fillRect(left, -100, 20, bullet.posY + 20 - -100);
                    gfx.setColor(16756407);
                    gfx.fillRect(left + 2, -100, 16, bullet.posY + 20 - -100);
                    gfx.setColor(16737907);
                    gfx.fillRect(left + 5, -100, 10, bullet.posY + 20 - -100);
                    gfx.setColor(15745615);
                    gfx.fillRect(left + 8, -100, 4, bullet.posY + 20 - -100);
                }
                if (bullet.fallFrames >= 15 && bullet.fallFrames < 17) {
                    gfx.setColor(16771821);
                    gfx.fillRect(left + 3, -100, 14, bullet.posY + 20 - -100);
                    gfx.setColor(16737907);
                    gfx.fillRect(left + 5, -100, 10, bullet.posY + 20 - -100);
                    gfx.setColor(15745615);
                    gfx.fillRect(left + 8, -100, 4, bullet.posY + 20 - -100);
                }
                if (bullet.fallFrames >= 17 && bullet.fallFrames < 20) {
                    gfx.setColor(16771821);
                    gfx.fillRect(left + 6, -100, 8, bullet.posY + 20 - -100);
                    gfx.setColor(15745615);
                    gfx.fillRect(left + 8, -100, 4, bullet.posY + 20 - -100);
                }
                if (bullet.fallFrames >= 20 && bullet.fallFrames < 23) {
                    gfx.setColor(16771821);
                    gfx.fillRect(left + 8, -100, 4, bullet.posY + 20 - -100);
                }
            }
            return;
        }
    }

    /**
     * Releases every shared image and both tables; cinitclone loads the images again.
     */
    public static void clears() {
        missileImage = null;
        stoneImage = null;
        electricImage = null;
        bombImage = null;
        specialBulletImage = null;
        rangcuaImage = null;
        grenadeImage = null;
        webImage = null;
        chuoiImage = null;
        rocketImage = null;
        rocket2Image = null;
        gaBullImage = null;
        goldImage = null;
        boomerangImage = null;
        chuotImage = null;
        thunderImage = null;
        hammerImage = null;
        missile13Image = null;
        pitImage = null;
        spikeImage = null;
        starImage = null;
        gunIconImage = null;
        itemBank = null;
        windTable = null;
        gravityTable = null;
    }
}
