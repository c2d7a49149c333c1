/*
 * Simulates one fired shot in a battle, from launch to impact. A constructor sets the start point,
 * the launch velocity from angle and power, and per-type display flags. The caller then runs
 * update once per tick and draw once per frame. update moves the shot through advance, runs the
 * per-type behaviour, tests this tick's path against terrain and player hitboxes, and ends the
 * shot through explode or Battle.bullets.finish. The images are static: the static initializer
 * loads them and clears releases them, and outside code must assign windTable and gravityTable
 * before any shot advances.
 */
package b.coreLG;

import b.Effect;
import b.ImageLoader;
import b.Sound;
import c.Sprite;
import b.Static;
import b.Target;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile {

	/**
	 * Current position. Each hit path overwrites it with the contact point just before explode
	 * runs.
	 */
	int posX;

	int posY;

	/**
	 * Aim point from the targeting constructors. Dropping types clamp to targetX, type 3 explodes
	 * at it, and type 27 steers toward it.
	 */
	private int targetX;

	private int targetY;

	/**
	 * Position held before being snapped to a contact point. It is passed to finish next to the
	 * snapped posX/posY.
	 */
	private int hitX;

	private int hitY;

	/**
	 * Launch point. When a tick hits both terrain and a player, the distance from here decides
	 * which hit counts.
	 */
	private int startX;

	private int startY;

	/**
	 * Points either side of a spinning type 14 shot, recomputed each tick from swingOffset; each
	 * one spawns effect 7.
	 */
	private int barrel1X;

	private int barrel2X;

	private int barrel1Y;

	private int barrel2Y;

	/**
	 * Movement per tick. Since advance adds velY to posY, a negative velY moves the shot up the
	 * screen.
	 */
	private int velX;

	private int velY;

	/**
	 * Gravity carried in tenths; only whole units are moved into velY.
	 */
	private int velYRemainder = 0;

	/**
	 * Wind carried in hundredths, with the same carry scheme as velYRemainder.
	 */
	private int velXRemainder = 0;

	/**
	 * Ticks counted for type 15 only; update ends the shot at 26, and draw narrows the beam by it.
	 */
	private int fuseTimer;

	/**
	 * Added to the velocity on every tick the shot sits inside an obstacle column, pushing against
	 * the direction of travel.
	 */
	private int bounceVelX = 0;

	private int bounceVelY = 0;

	/**
	 * Opposite sign to the launch velX. Type 21 uses it to accelerate back the way it came while
	 * descending.
	 */
	private int sideDir = 0;

	/**
	 * Horizontal step of 2 pixels in the launch direction, used by type 22 while it crawls.
	 */
	private int driftDir = 0;

	/**
	 * Transform passed to sprite.draw; only mirrored types change it, to 0 when moving right and 2
	 * otherwise.
	 */
	private int facing = 0;

	/**
	 * Position at the start of predictLanding, which puts it back afterwards; type 26 later fires
	 * its line from here.
	 */
	private int savedX;

	private int savedY;

	/**
	 * Where predictLanding's simulated flight first met solid terrain or left the wide bounds.
	 */
	private int landX;

	private int landY;

	/**
	 * Set only for type 26 when it reaches vertical speed zero in flight. resetPlanted clears it
	 * on any hit or exit, so the line fires only from the apex path.
	 */
	private boolean planted = false;

	/**
	 * Set for type 17 when its fuse ends, so that explode fires the split shots; an earlier impact
	 * only digs.
	 */
	private boolean triggered = false;

	/**
	 * Set for type 28 once velY reaches 0; from then advance stops moving it and counts down to
	 * the explosion.
	 */
	private boolean raining = false;

	/**
	 * Index of the shooting player in BoardState.players.
	 */
	private byte ownerIndex;

	/**
	 * When set, update picks the sprite frame from the direction moved this tick.
	 */
	private boolean rotates = false;

	private boolean mirrored = false;

	/**
	 * Unanimated picture, used only when no sprite was built (type 0).
	 */
	private Image image = null;

	private Sprite sprite = null;

	private int frameIndex = 0;

	/**
	 * Shared by both trail kinds. setSprite never sets trailing and smoking together, so no count
	 * is split between them.
	 */
	private int tickCounter = 0;

	private boolean trailing = false;

	private boolean smoking = false;

	private boolean animating = false;

	private boolean spinning = false;

	private boolean animatingBackward = false;

	/**
	 * Set once Level.checkZone reports the shot, so each shot is zone-checked until its first
	 * positive result only.
	 */
	private boolean tagged;

	/**
	 * Requests one explosion for type 15 on the next update; it is cleared as the explosion runs.
	 */
	private boolean pendingExplosion = false;

	/**
	 * False only for type 15, which makes draw paint the vertical beam instead of an image.
	 */
	private boolean plainShot = true;

	private boolean glowing = false;

	/**
	 * Launch angle. For type 27 it becomes the live heading and is turned in 13-degree steps.
	 */
	private int angle;

	/**
	 * Launch strength. It also scales the crawl time of type 22, the sink time of type 30 and
	 * debris speed, and type 27 raises it each tick.
	 */
	private int power;

	private static Image missileImage;

	private static Image stoneImage;

	private static Image electricImage;

	static Image bombImage;

	private static Image specialBulletImage;

	private static Image boomerangBulletImage;

	private static Image grenadeImage;

	private static Image webImage;

	private static Image bananaImage;

	private static Image rocketImage;

	private static Image rocket2Image;

	private static Image chickenImage;

	private static Image goldEggImage;

	private static Image boomerangImage;

	private static Image mouseImage;

	private static Image meteorImage;

	private static Image hammerImage;

	private static Image missile13Image;

	private static Image mineImage;

	private static Image knifeImage;

	private static Image starImage;

	static Image gunIconImage;

	private static ImageLoader imageLoader;

	byte type;

	/**
	 * Per-type wind factor in hundredths, indexed by type; advance reads it on every tick.
	 */
	public static byte[] windTable;

	/**
	 * Per-type gravity in tenths of a pixel per tick, indexed by type; advance reads it on every
	 * tick.
	 */
	public static byte[] gravityTable;

	/**
	 * Top-left of the 24-by-24 box for the player being tested: 12 pixels left of and 24 above
	 * that player's position.
	 */
	private int hitboxX;

	private int hitboxY;

	/**
	 * Number of points walked between the previous and the current position when testing player
	 * hitboxes.
	 */
	private int stepCount;

	/**
	 * Swing state of type 14. The offset grows or shrinks by swingStep and flips direction every
	 * third tick.
	 */
	private boolean swingBack = false;

	private int swingOffset = 0;

	private int swingTick = 0;

	private int swingStep = 4;

	/**
	 * Tick counter shared by types 22, 25, 30, 28 (after raining starts) and the timed types 17
	 * and 19.
	 */
	private int age = 0;

	/**
	 * Type 22 falling state. fallSpeed grows by 1 each falling tick and the shot drops fallSpeed/2
	 * pixels, so the drops run 0, 1, 1, 2, 2 and so on.
	 */
	private boolean dropping = false;

	private int fallSpeed = 0;

	/**
	 * Extra sideways push of type 21 while descending; it grows by 1 per tick and is capped at 2.
	 */
	private int sideSpeed;

	/**
	 * Type 27 lifetime in ticks; it explodes when this reaches 15000.
	 */
	private int lifeTicks = 0;

	/**
	 * Displacement over the current tick; update uses it for the box test and the point walk
	 * against players.
	 */
	private int lastDx;

	private int lastDy;

	static
    {
        Static.regClass(11);
        cinitclone();
    }

	/**
	 * Loads every sprite sheet through one ImageLoader, then drops the loader. It also sets
	 * windTable and gravityTable to null, so they must be assigned after this runs and before any
	 * shot advances.
	 */
	public static void cinitclone()
    {
        imageLoader = new ImageLoader("/item/item");
        missileImage = imageLoader.load("missile.png");
        stoneImage = imageLoader.load("stone.png");
        electricImage = imageLoader.load("electric.png");
        bombImage = imageLoader.load("bomb.png");
        specialBulletImage = imageLoader.load("specialbullet.png");
        boomerangBulletImage = imageLoader.load("rangcuaBull.png");
        grenadeImage = imageLoader.load("grenade.png");
        webImage = imageLoader.load("web.png");
        bananaImage = imageLoader.load("chuoi.png");
        chickenImage = imageLoader.load("gaBull.png");
        rocketImage = imageLoader.load("rocket.png");
        rocket2Image = imageLoader.load("rocket2.png");
        goldEggImage = imageLoader.load("trungvang.png");
        boomerangImage = imageLoader.load("boomerang.png");
        mouseImage = imageLoader.load("chuotBull.png");
        meteorImage = imageLoader.load("thienthach.png");
        hammerImage = imageLoader.load("hammer.png");
        missile13Image = imageLoader.load("13Missile.png");
        mineImage = imageLoader.load("khoang.png");
        knifeImage = imageLoader.load("daodat.png");
        starImage = imageLoader.load("saobang.png");
        gunIconImage = imageLoader.load("gunIcon.png");
        imageLoader = null;
        windTable = null;
        gravityTable = null;
    }

	/**
	 * Fired shot. It spawns 12 pixels above the given y and is then pushed 20 pixels along the aim
	 * by offsetSpawn. computeVelocity must come before setSprite, because setFacing reads velX.
	 * Every type except 24 gets a muzzle effect, and every shot plays sound 1.
	 */
	public Projectile(byte type, int x, int y, int deg, byte pow, byte owner)
    {
        this.type = type;
        posX = x;
        startX = posX;
        posY = y - 12;
        startY = posY;
        angle = deg;
        power = pow;
        ownerIndex = owner;
        offsetSpawn();
        computeVelocity();
        setSprite(type);
        if(type != 24)
            Battle.effects.spawn(posX, posY, (byte)0);
        Sound.play(1);
    }

	/**
	 * Aimed shot: same launch as a fired shot, but with no sound.
	 */
	public Projectile(byte type, int x, int y, int deg, byte pow, byte owner, int tx, int ty)
    {
        // The aim point stored here is what dropping types clamp to and what type 27 homes in on.
        this.type = type;
        posX = x;
        startX = posX;
        targetX = tx;
        targetY = ty;
        posY = y - 12;
        startY = posY;
        angle = deg;
        power = pow;
        ownerIndex = owner;
        offsetSpawn();
        computeVelocity();
        setSprite(type);
        Battle.effects.spawn(posX, posY, (byte)0);
    }

	/**
	 * Placed shot. It starts exactly at (x, y), with no 12-pixel lift, no spawn offset, no muzzle
	 * effect and no sound. angle, power and velocity stay 0, so setFacing takes the backward
	 * branch and only wind, gravity or type-specific code can move it.
	 */
	public Projectile(byte type, int x, int y, byte owner, int tx, int ty)
    {
        this.type = type;
        posX = x;
        posY = y;
        startX = posX;
        startY = posY;
        targetX = tx;
        targetY = ty;
        ownerIndex = owner;
        setSprite(type);
    }

	/**
	 * Chooses what draw shows (a sprite sheet with the given frame size, the plain stone image, or
	 * nothing) and sets the per-tick behaviour flags. Types 13 and 14 get no picture, type 15 is
	 * drawn as a beam, and any type not listed keeps every flag off.
	 */
	private void setSprite(int type)
    {
        switch(type)
        {
        case 0:
            image = stoneImage;
            trailing = true;
            break;

        case 1:
            sprite = new Sprite(missileImage, 12, 12);
            rotates = true;
            trailing = true;
            break;

        case 2:
            sprite = new Sprite(electricImage, 16, 16);
            animating = true;
            break;

        case 3:
            sprite = new Sprite(bombImage, 24, 24);
            animating = true;
            smoking = true;
            break;

        case 4:
        case 16:
            sprite = new Sprite(specialBulletImage, 32, 32);
            trailing = true;
            animating = true;
            break;

        case 5:
            sprite = new Sprite(specialBulletImage, 32, 32);
            trailing = true;
            break;

        case 12:
        case 6:
            sprite = new Sprite(boomerangBulletImage, 12, 12);
            setFacing();
            smoking = true;
            break;

        case 7:
            sprite = new Sprite(grenadeImage, 16, 16);
            setFacing();
            trailing = true;
            break;

        case 11:
            sprite = new Sprite(boomerangBulletImage, 12, 12);
            setFacing();
            smoking = true;
            break;

        case 8:
            sprite = new Sprite(webImage, 12, 12);
            setFacing();
            trailing = true;
            break;

        case 9:
            sprite = new Sprite(bananaImage, 14, 14);
            setFacing();
            break;

        case 19:
            sprite = new Sprite(chickenImage, 20, 20);
            rotates = true;
            break;

        case 10:
            sprite = new Sprite(rocketImage, 12, 12);
            rotates = true;
            smoking = true;
            break;

        case 20:
            sprite = new Sprite(goldEggImage, 12, 11);
            animating = true;
            break;

        case 21:
            sprite = new Sprite(boomerangImage, 16, 16);
            animating = true;
            break;

        case 22:
            sprite = new Sprite(mouseImage, 25, 13);
            animating = true;
            mirrored = true;
            break;

        case 24:
            sprite = new Sprite(meteorImage, 27, 28);
            animating = true;
            break;

        case 23:
            sprite = new Sprite(starImage, 15, 15);
            animating = true;
            rotates = true;
            break;

        case 13:
            glowing = true;
            break;

        case 14:
            spinning = true;
            break;

        case 15:
            pendingExplosion = true;
            plainShot = false;
            break;

        case 25:
            sprite = new Sprite(knifeImage, 16, 16);
            animating = true;
            break;

        case 17:
            sprite = new Sprite(hammerImage, 20, 20);
            animating = true;
            mirrored = true;
            break;

        case 18:
            sprite = new Sprite(hammerImage, 20, 20);
            animating = true;
            mirrored = true;
            break;

        case 28:
            sprite = new Sprite(missile13Image, 23, 23);
            animating = false;
            break;

        case 26:
            sprite = new Sprite(rocket2Image, 15, 15);
            rotates = true;
            break;

        case 27:
            sprite = new Sprite(rocket2Image, 15, 15);
            rotates = true;
            break;

        case 29:
            sprite = new Sprite(rocket2Image, 15, 15);
            rotates = true;
            break;

        case 30:
            sprite = new Sprite(mineImage, 32, 32);
            animating = true;
            break;
        }
        if(sprite == null && image != null)
        {
            image.getWidth();
            image.getHeight();
        }
    }

	/**
	 * Translates codes 0 to 8 into projectile types; for example code 3 gives type 9 and code 8
	 * gives type 17. Any other code falls back to type 0.
	 */
	public static byte mapType(byte code)
    {
        switch(code)
        {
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
        }
        return 0;
    }

	/**
	 * Turns angle and power into per-tick velocity. The >> 10 divides by 1024, and velY is negated
	 * so that a positive sine moves the shot up. bounceVelY parses as (-2 - power) >> 4, so power
	 * 30 gives -32 >> 4 = -2. A velX of exactly 0 counts as moving left in all three direction
	 * choices.
	 */
	private void computeVelocity()
    {
        // Type 25 flies with the angle mirrored; advance also subtracts velY for this type rather
        // than adding it.
        if(type == 25)
            angle = -angle;
        velX = (Util.cos(Util.normalizeAngle(angle)) * power) >> 10;
        velY = -((Util.sin(Util.normalizeAngle(angle)) * power) >> 10);
        bounceVelX = velX <= 0 ? 2 : -2;
        bounceVelY = -2 - power >> 4;
        sideDir = velX <= 0 ? 1 : -1;
        driftDir = velX <= 0 ? -2 : 2;
    }

	/**
	 * Moves the spawn point 20 pixels along the aim so the shot leaves from the barrel tip; a
	 * cosine value of 512 gives (512 * 20) >> 10 = 10 pixels sideways.
	 */
	private void offsetSpawn()
    {
        posX += (Util.cos(Util.normalizeAngle(angle)) * 20) >> 10;
        posY -= (Util.sin(Util.normalizeAngle(angle)) * 20) >> 10;
    }

	/**
	 * Only types with a direction-dependent spin call this: forward frames when moving right,
	 * backward frames otherwise.
	 */
	private void setFacing()
    {
        if(velX > 0)
        {
            animating = true;
            return;
        } else
        {
            animatingBackward = true;
            return;
        }
    }

	/**
	 * Tests the current position against a column at each Arena target: 20 pixels wide from
	 * target.x, running from y = -100 down to target.y. The first match returns true; an empty
	 * list returns false.
	 */
	private boolean hitsObstacle()
    {
        Vector targets = Arena.targets;
        if(targets.size() >= 0)
        {
            for(int index = 0; index < targets.size(); index++)
            {
                Target target = (Target)targets.elementAt(index);
                if(Util.pointInRect(posX, posY, target.x, -100, 20, target.y + 100))
                {
                    Util.log("xBull= " + posX + " yBull= " + posY);
                    return true;
                }
            }

            return false;
        } else
        {
            return false;
        }
    }

	/**
	 * Types 3 and 15 fall onto their target rather than travelling a free path; update and explode
	 * branch on this.
	 */
	private boolean isDropping()
    {
        if(type != 3 && type != 15)
            return false;
        return true;
    }

	/**
	 * Moves the shot one tick, then applies wind, gravity and any obstacle bounce. Types 22, 25,
	 * 27, 28, 30 and 15 skip the plain posX += velX step. Type 15 has no branch of its own, so
	 * advance never moves its position.
	 */
	private void advance()
    {
        if(type == 22 || type == 25 || type == 27 || type == 28 || type == 30 || type == 15)
        {
            Projectile self;
            int dxT;
            int dyT;
            int angleT;
            if(type == 22)
            {
                self = this;
                // Type 22 crawls along the ground. Over the first 3*power ticks it steps driftDir
                // whenever the point 5 pixels above it is open. If ground lies within 4 pixels
                // below (tested at its centre and 8 pixels either side) it climbs 1 pixel and
                // stops falling; otherwise it starts falling.
                if(self.dropping)
                {
                    self.fallSpeed++;
                    self.posY += self.fallSpeed / 2;
                }
                if(self.hitsObstacle())
                    self.posY -= 4;
                self.age++;
                if(self.age < 3 * self.power)
                {
                    if(!Battle.terrain.isSolid(self.posX, self.posY - 5))
                    {
                        self.posX += self.driftDir;
                        if(Battle.terrain.isSolid(self.posX - 8, self.posY + 4) || Battle.terrain.isSolid(self.posX + 8, self.posY + 4) || Battle.terrain.isSolid(self.posX, self.posY + 4))
                        {
                            self.posY--;
                            self.fallSpeed = 0;
                            self.dropping = false;
                        } else
                        if(!self.hitsObstacle())
                            self.dropping = true;
                    }
                } else
                if(self.age == 3 * self.power)
                    self.explode();
            }
            if(type == 25)
            {
                self = this;
                // Type 25 tunnels: while inside solid ground it digs and throws debris on every
                // tick. It explodes once it leaves the level sides or bottom, or rises above y =
                // 100.
                this.posX += self.velX;
                self.posY -= self.velY;
                self.age++;
                if(Battle.terrain.isSolid(self.posX, self.posY))
                {
                    Battle.effects.spawnFlying(self.posX, self.posY, Util.rand(4 + self.power / 3), Util.randRange(-8 - self.power / 3, -5 - self.power / 3), (byte)2);
                    Battle.terrain.dig(self.posX, self.posY, self.type);
                }
                if(self.posX < 0 || self.posX > Level.width || self.posY > Level.height || self.posY < 100)
                    self.explode();
            }
            if(type == 27)
            {
                self = this;
                dxT = targetX - self.posX;
                dyT = self.targetY - self.posY;
                // steer toward the target a few degrees per step
                if(Math.abs((angleT = Util.angle(dxT, dyT)) - self.angle) < 90 || dxT * dxT + dyT * dyT > 0x1000)
                    if(Math.abs(angleT - self.angle) < 5)
                        self.angle = angleT;
                    else
                    if(angleT - self.angle >= 0 && angleT - self.angle < 180 || angleT - self.angle < -180)
                        self.angle = Util.normalizeAngle(self.angle + 13);
                    else
                        self.angle = Util.normalizeAngle(self.angle - 13);
                // Power climbs by 1024 per tick until it reaches 7168 or more.
                if(self.power < 7168)
                    self.power += 1024;
                self.velX = (Util.cos(self.angle) * self.power) >> 10;
                self.velY = (Util.sin(self.angle) * self.power) >> 10;
                // Position moves by (offset to target + velocity) / 1024 per axis, so a target
                // 2048 pixels right with velX 0 moves the shot 2 pixels. velX and velY are
                // recomputed here each tick, which replaces whatever wind and gravity added on the
                // previous one.
                int moveX = (dxT + self.velX) >> 10;
                self.posX += moveX;
                int moveY = (dyT + self.velY) >> 10;
                self.posY += moveY;
                self.lifeTicks++;
                if(self.lifeTicks == 15000)
                {
                    self.lifeTicks = 0;
                    self.explode();
                }
            }
            if(type == 28)
            {
                self = this;
                Util.log("Rain= " + self.raining);
                // The shot moves freely until update marks it raining, which happens when velY is
                // exactly 0. It explodes 20 ticks after that.
                if(!self.raining)
                {
                    self.posX += self.velX;
                    self.posY += self.velY;
                } else
                {
                    self.age++;
                    if(self.age == 20)
                    {
                        self.age = 0;
                        self.explode();
                    }
                }
            }
            if(type == 30)
            {
                self = this;
                // Type 30 sinks 2 pixels per tick, digging 5 pixels above itself and throwing two
                // debris pieces while inside solid ground. It explodes on tick power*2, so power
                // 15 gives tick 30.
                posY += 2;
                if(Battle.terrain.isSolid(self.posX, self.posY))
                {
                    Battle.terrain.dig(self.posX, self.posY - 5, self.type);
                    Battle.effects.spawnFlying(self.posX, self.posY, Util.rand(5), Util.rand(5), (byte)2);
                    Battle.effects.spawnFlying(self.posX, self.posY, -Util.rand(5), Util.rand(5), (byte)2);
                }
                self.age++;
                if(self.age == self.power << 1)
                    self.explode();
            }
        } else
        {
            posX += velX;
            posY += velY;
        }
        // Wind scaled by the per-type factor accumulates in hundredths. Only whole units reach
        // velX and the rest stays in velXRemainder: a remainder of 250 adds 2 and keeps 50. Java's
        // % keeps the sign, so a leftward wind carries a negative remainder. This runs for every
        // type, including those moved by the branches above. The static setup and clears leave
        // windTable and gravityTable null, so both must be assigned before any projectile
        // advances.
        velXRemainder += ((Battle.wind * windTable[type]) / 100);
        // Type 21 gets an extra push only while velY > 0 (descending). With sideDir -1 the push
        // adds -1 and then -2 on each later tick, turning the shot back.
        if(type != 21)
            velX += velXRemainder / 100;
        else
        if(velY <= 0)
            velX += velXRemainder / 100;
        else
        {
            velX += velXRemainder / 100;
            sideSpeed++;
            if(sideSpeed > 2)
                sideSpeed = 2;
            velX += sideSpeed * sideDir;
        }
        velXRemainder %= 100;
        // Gravity uses the same carry scheme in tenths: a table value of 15 adds 1 to velY and
        // keeps 5, and on the next tick adds 2 and keeps 0.
        velYRemainder += gravityTable[type];
        velY += velYRemainder / 10;
        velYRemainder %= 10;
        // Applied on every tick inside a column, so the push builds up for as long as the shot
        // stays there.
        if(hitsObstacle())
        {
            velX += bounceVelX;
            velY += bounceVelY;
        }
    }

	/**
	 * Only type 26 is affected. Clearing planted keeps a shot that hit something or left the level
	 * from firing its line, and followMode goes back to 1.
	 */
	private void resetPlanted()
    {
        if(type == 26)
        {
            planted = false;
            Battle.bullets.followMode = 1;
        }
    }

	/**
	 * Runs advance on a throwaway path until it meets solid terrain or goes 500 pixels past any
	 * level edge, records the stop point in landX/landY, and restores posX/posY. Velocity, the
	 * remainders and the per-type counters keep whatever the simulated steps left in them.
	 */
	private void predictLanding()
    {
        savedX = posX;
        savedY = posY;
        while(!Battle.terrain.isSolid(posX, posY) && posY < Level.height + 500 && posY > -500 && posX < Level.width + 500 && posX > -500)
            advance();
        landX = posX;
        landY = posY;
        posX = savedX;
        posY = savedY;
    }

	/**
	 * Runs one tick. It moves the shot, updates the visuals, and then either handles dropping
	 * types or tests the path against terrain and players and acts on the nearer hit. It ends with
	 * the zone test and the bounds test. Each explode or finish call is followed by a return,
	 * except for the type 26 apex and the type 17 and 15 cases.
	 */
	public final void update()
    {
        int boardHit = 0;
        int lineHit = 0;
        int lineHitX = 0;
        int lineHitY = 0;
        int boardHitX = 0;
        int boardHitY = 0;
        int lineSavedX = 0;
        int lineSavedY = 0;
        int boardSavedX = 0;
        int boardSavedY = 0;
        // The position before moving; both the terrain walk and the player walk run from here to
        // the new position.
        int prevX = posX;
        int prevY = posY;
        advance();
        if(spinning)
        {
            Projectile self = this;
            if(self.swingBack)
                self.swingOffset += self.swingStep;
            else
                self.swingOffset -= self.swingStep;
            // The swing shrinks to step 3 once velY comes within 10 of power and stops completely
            // within 6, where the offset is also reset.
            if(self.velY >= self.power - 10 && self.velY < self.power - 6)
                self.swingStep = 3;
            else
            if(self.velY >= self.power - 6)
            {
                self.swingStep = 0;
                self.swingOffset = 0;
            }
            // barrel2 mirrors barrel1 through the centre: an offset of 8 along a zero-sine angle
            // puts the two points (8 * cos) >> 10 pixels either side.
            self.barrel1X = self.posX + ((Util.cos(Util.normalizeAngle(self.angle)) * self.swingOffset) >> 10);
            self.barrel1Y = self.posY - ((Util.sin(Util.normalizeAngle(self.angle)) * self.swingOffset) >> 10);
            self.barrel2X = self.posX - ((Util.cos(Util.normalizeAngle(self.angle)) * self.swingOffset) >> 10);
            self.barrel2Y = self.posY - -((Util.sin(Util.normalizeAngle(self.angle)) * self.swingOffset) >> 10);
            Battle.effects.spawn(self.barrel1X, self.barrel1Y, (byte)7);
            Battle.effects.spawn(self.barrel2X, self.barrel2Y, (byte)7);
            self.swingTick++;
            if(self.swingTick == 3)
            {
                self.swingTick = 0;
                self.swingBack = !self.swingBack;
            }
        }
        // A dropping shot is not allowed to pass targetX in the direction it travels; it is pinned
        // to it.
        if(isDropping() && (posX > targetX && velX > 0 || posX < targetX && velX < 0))
            posX = targetX;
        if(glowing)
        {
            Projectile self = this;
            Battle.effects.spawn(self.posX, self.posY, (byte)1);
        }
        if(rotates)
            frameIndex = (Util.angle(posX - prevX, posY - prevY) << 1) / 45;
        if(mirrored)
        {
            Projectile self = this;
            if(velX > 0)
                self.facing = 0;
            else
                self.facing = 2;
        }
        if(animating)
            cycleFrame(false);
        else
        if(animatingBackward)
            cycleFrame(true);
        if(trailing)
            emitTrail((byte)0);
        if(smoking)
            emitTrail((byte)1);
        // Battle.specialShot stays set while a type 4 shot flies in phase 0; the out-of-bounds
        // exit clears it.
        if(type == 4 && Battle.phase == 0)
            Battle.specialShot = true;
        if(isDropping())
        {
            // Type 3 explodes when it reaches targetY, snapped exactly onto the target point.
            if(type == 3 && posY >= targetY)
            {
                posX = targetX;
                posY = targetY;
                explode();
                return;
            }
            if(type == 15)
            {
                // setSprite starts type 15 with pendingExplosion set, so it explodes on its first
                // tick, then again at fuse 5 and 8. explode does not finish type 15, so the shot
                // lives until fuse 26 ends it here.
                if(!plainShot)
                {
                    fuseTimer++;
                    if(fuseTimer == 26)
                    {
                        Battle.bullets.finish(this, true, posX, posY, hitX, hitY, ownerIndex);
                        return;
                    }
                    if(fuseTimer == 5 || fuseTimer == 8)
                        pendingExplosion = true;
                }
                if(pendingExplosion)
                {
                    pendingExplosion = false;
                    explode();
                }
            }
        } else
        {
            // Types 22, 25 and 30 are skipped because advance already handles their contact with
            // terrain.
            if(type != 22 && type != 25 && type != 30)
            {
                // walk the segment from the previous position and stop at the first solid pixel
                int walkY = prevY;
                int walkX = prevX;
                int dx = posX - walkX;
                int dy = posY - walkY;
                int majorStepY = 0;
                int majorStepX = 0;
                int minorStepY = 0;
                int minorStepX = 0;
                if(dx < 0)
                    majorStepX = minorStepX = -1;
                else
                if(dx > 0)
                    majorStepX = minorStepX = 1;
                if(dy < 0)
                    minorStepY = -1;
                else
                if(dy > 0)
                    minorStepY = 1;
                // The axis with the larger move is the major one, and a tie makes y major. Every
                // step moves one pixel on the major axis, and each overflow of error steps
                // diagonally instead. For dx 4, dy 2 the points walked are (0,0), (1,1), (2,1),
                // (3,2), (4,2) from prev. Both ends are included, so a shot still inside ground at
                // prev hits at once, and a shot that did not move checks only prev.
                int majorLen = Math.abs(dx);
                int minorLen = Math.abs(dy);
                if(majorLen <= minorLen)
                {
                    majorLen = Math.abs(dy);
                    minorLen = Math.abs(dx);
                    if(dy < 0)
                        majorStepY = -1;
                    else
                    if(dy > 0)
                        majorStepY = 1;
                    majorStepX = 0;
                }
                int error = majorLen >> 1;
                int stepIndex = 0;
                int[] hit;
                while(true)
                {
                    if(stepIndex > majorLen)
                    {
                        hit = null;
                        break;
                    }
                    if(Battle.terrain.isSolid(walkX, walkY))
                    {
                        hit = new int[] {
                            walkX, walkY
                        };
                        break;
                    }
                    if((error += minorLen) >= majorLen)
                    {
                        error -= majorLen;
                        walkX += minorStepX;
                        walkY += minorStepY;
                    } else
                    {
                        walkX += majorStepX;
                        walkY += majorStepY;
                    }
                    stepIndex++;
                }
                if(hit != null)
                {
                    // The position before snapping becomes hitX/hitY, and the first solid pixel
                    // becomes the impact point.
                    lineSavedX = posX;
                    lineSavedY = posY;
                    lineHitX = hit[0];
                    lineHitY = hit[1];
                    lineHit = 1;
                }
            }
            if(isTimedType(type))
            {
                age++;
                // ownerIndex is the shooter's index here and in type 5's teleport, so it must name
                // a filled slot in BoardState.players. Timed types act only on the tick where
                // age equals that player's fuseTicks.
                byte t = BoardState.players[ownerIndex].fuseTicks;
                // Type 17 splits at the end of its fuse: it predicts where it would land, uses the
                // restored current position as the hit point, and explodes, where triggered makes
                // it fire the split shots.
                if(age == t && type == 17)
                {
                    triggered = true;
                    Battle.bullets.followMode += 3;
                    predictLanding();
                    hitX = posX;
                    hitY = posY;
                    explode();
                }
                // Type 19 keeps flying after dropping its egg, which happens only on the fuse
                // tick.
                if(age == t && type == 19)
                {
                    Battle.bullets.followMode = 2;
                    Arena.dropEgg(posX, posY);
                }
            }
            // Types 6, 5, 22 and 30 never test player hitboxes.
            if(type != 6 && type != 5 && type != 22 && type != 30)
            {
                lastDx = posX - prevX;
                lastDy = posY - prevY;
                // stepCount is the larger absolute move, so a shot that did not move checks no
                // points. Each walked point moves one pixel along the dominant axis and the same
                // share of the move along the other, so the points stay on this tick's path.
                if(Math.abs(lastDx) > Math.abs(lastDy))
                {
                    stepCount = Math.abs(lastDx);
                } else
                {
                    stepCount = Math.abs(lastDy);
                }
                for(int boardIndex = 0; boardIndex < BoardState.players.length; boardIndex++)
                    if(BoardState.players[boardIndex] != null)
                    {
                        hitboxX = BoardState.players[boardIndex].posX - 12;
                        hitboxY = BoardState.players[boardIndex].posY - 24;
                        // A cheap test first: the box swept by this tick's move against the
                        // player's box. Only on overlap does the point walk run.
                        if(Util.rectsIntersect(lastDx <= 0 ? prevX + lastDx : prevX, lastDy <= 0 ? prevY + lastDy : prevY, Math.abs(lastDx), Math.abs(lastDy), hitboxX, hitboxY, 24, 24))
                        {
                            for(int boardStep = 0; boardStep < stepCount; boardStep++)
                                if(Util.pointInRect(prevX + boardStep * lastDx / stepCount, prevY + boardStep * lastDy / stepCount, hitboxX, hitboxY, 24, 24))
                                {
                                    // The argument tells the player the shot came from the right
                                    // (2, when velX <= 0) or from the left (0).
                                    BoardState.players[boardIndex].hit(velX <= 0 ? 2 : 0);
                                    boardSavedX = posX;
                                    boardSavedY = posY;
                                    boardHitX = prevX + boardStep * lastDx / stepCount;
                                    boardHitY = prevY + boardStep * lastDy / stepCount;
                                    resetPlanted();
                                    boardHit = 1;
                                    break;
                                }

                        }
                        // The first player found in slot order takes the hit; later slots are not
                        // tested.
                        if(boardHit != 0)
                            break;
                    }

            }
            if(lineHit != 0)
            {
                if(boardHit != 0)
                {
                    // the nearer of terrain and player hit wins
                    int lineDist = Util.distance(startX, startY, lineHitX, lineHitY);
                    int boardDist;
                    // Strictly less, so at equal distance the terrain hit wins.
                    if((boardDist = Util.distance(startX, startY, boardHitX, boardHitY)) < lineDist)
                    {
                        hitX = boardSavedX;
                        hitY = boardSavedY;
                        posX = boardHitX;
                        posY = boardHitY;
                        resetPlanted();
                        explode();
                        return;
                    }
                }
                hitX = lineSavedX;
                hitY = lineSavedY;
                posX = lineHitX;
                posY = lineHitY;
                resetPlanted();
                explode();
                return;
            }
            if(boardHit != 0)
            {
                hitX = boardSavedX;
                hitY = boardSavedY;
                posX = boardHitX;
                posY = boardHitY;
                resetPlanted();
                explode();
                return;
            }
            // Type 26 acts on the exact tick its vertical speed is 0. predictLanding leaves
            // savedX/savedY at the current point and landX/landY at the ground point, and explode
            // fires its line between them.
            if(type == 26 && velY == 0)
            {
                planted = true;
                Battle.bullets.followMode = 4;
                predictLanding();
                explode();
            }
            if(type == 28 && velY == 0)
            {
                raining = true;
                animating = true;
            }
            if(type == 23)
            {
                // Three sparkles per tick, each within 5 pixels of the shot in a different
                // diagonal direction.
                Battle.effects.spawn(posX - Util.rand(5), posY - Util.rand(5), (byte)11);
                Battle.effects.spawn(posX + Util.rand(5), posY + Util.rand(5), (byte)11);
                Battle.effects.spawn(posX + Util.rand(5), posY - Util.rand(5), (byte)11);
            }
        }
        int margin;
        outOfBounds:
        {
            if(Level.zonesEnabled && !tagged)
            {
                int hitType = 0;
                // Type 0 is reported to the zone test as kind 1 and every other type as kind 0.
                if(type == 0)
                    hitType = 1;
                if(Level.checkZone(posX, posY, (byte)hitType))
                    tagged = true;
            }
            // The shot may go 100 pixels past either side (500 for type 19) and 100 below the
            // bottom. There is no upper limit, so a shot can climb freely.
            margin = ((type != 19) ? 100 : 500);
            if(posX < -margin)
                break outOfBounds;
            if(posX > Level.width + margin)
                break outOfBounds;
            if(posY > Level.height + 100)
                break outOfBounds;
            return;
        }
        // Leaving the level finishes the shot with false instead of true and without explode, so
        // it causes no dig, effects or mode change.
        if(Battle.specialShot)
            Battle.specialShot = false;
        hitX = posX;
        hitY = posY;
        resetPlanted();
        Battle.bullets.finish(this, false, posX, posY, hitX, hitY, ownerIndex);
    }

	/**
	 * Produces the impact for each type. Types 4, 14, 13 and 23 go to Arena, 16, 17, 26, 28 and 30
	 * have their own effects, 5 teleports the shooter, 8 leaves a web, and every other type digs
	 * with debris. All paths then set PlayerState.mode and, except type 15, finish the shot.
	 */
	private void explode()
    {
        if(type == 4)
            Arena.explodeSpecial(posX, posY);
        else
        if(type == 14)
            Arena.explodeSpin(posX, posY);
        else
        if(type == 13)
            Arena.explodeGlow(posX, posY);
        else
        if(type == 23)
            Arena.explodeStar(posX, posY);
        else
        if(type == 16)
        {
            new Effect(posX, posY, (byte)0);
            Battle.bullets.fireSpecial(posX, posY);
        } else
        if(type == 17)
        {
            // Only a shot whose fuse ran out splits; a type 17 that hits something earlier only
            // digs.
            if(triggered)
                Battle.bullets.fireSplit(posX, posY, (byte)power, angle);
            new Effect(posX, posY, (byte)0);
            Battle.terrain.dig(posX, posY, type);
        } else
        if(type == 26)
        {
            System.out.println("VY= " + velY);
            if(planted)
                Battle.bullets.fireLine(savedX, savedY, landX, landY);
            new Effect(posX, posY, (byte)0);
            Battle.terrain.dig(posX, posY, type);
        } else
        if(type == 28)
        {
            Arena.startRain(posX, posY);
            new Effect(posX, posY, (byte)0);
        } else
        if(type == 30)
        {
            new Effect(posX, posY, (byte)1);
        } else
        if(type == 5)
        {
            // Moves the shooter to the impact point and flags the shooter as teleported and
            // inactive; nothing is dug.
            BoardState.teleport(ownerIndex, (short)posX, (short)posY);
            BoardState.players[ownerIndex].teleported = true;
            BoardState.players[ownerIndex].active = false;
            new Effect(posX, posY, (byte)1);
        } else
        if(type != 8)
        {
            Battle.terrain.dig(posX, posY, type);
            // The debris kind is 2 when nextInt(chance) is 1 or more, otherwise 3. So kind 2 has
            // odds of 2 in 3, or 1 in 2 for types 0, 7 and 3, and type 19 always uses kind 8. Two
            // rounds of two pieces give four debris in all, and power/3 widens the speed ranges:
            // power 9 gives y ranges -11..-8 and -11..-7.
            int chance = 3;
            if(type == 0 || type == 7 || type == 3)
                chance = 2;
            int kind = 0;
            for(int p = 0; p < 2; p++)
            {
                kind = Util.random.nextInt(chance) >= 1 ? 2 : 3;
                if(type == 19)
                    kind = 8;
                Battle.effects.spawnFlying(posX, posY, Util.rand(4 + power / 3), Util.randRange(-8 - power / 3, -5 - power / 3), (byte)kind);
                Battle.effects.spawnFlying(posX, posY, Util.rand(3 + power / 3), Util.randRange(-8 - power / 3, -4 - power / 3), (byte)kind);
            }

            if(type == 3)
            {
                // Type 3 produces three blasts 30 pixels apart, the outer two 5 pixels lower.
                new Effect(posX - 30, posY + 5, (byte)0);
                new Effect(posX, posY, (byte)0);
                new Effect(posX + 30, posY + 5, (byte)0);
                Battle.effects.spawn(posX - 30, posY + 5, (byte)4);
                Battle.effects.spawn(posX, posY, (byte)4);
                Battle.effects.spawn(posX + 30, posY + 5, (byte)4);
            } else
            if(type == 15)
            {
                new Effect(posX, posY + 20, (byte)0);
                Battle.effects.spawn(posX, posY, (byte)4);
            } else
            if(type != 13)
                if(type == 19)
                    Battle.effects.spawnFlying(posX, posY, Util.rand(4 + power / 3), Util.randRange(-8 - power / 3, -5 - power / 3), (byte)10);
                else
                if(type == 22)
                {
                    new Effect(posX - 30, posY + 5, (byte)0);
                    new Effect(posX, posY, (byte)0);
                    new Effect(posX + 30, posY + 5, (byte)0);
                    Battle.effects.spawnFlying(posX, posY, Util.rand(4 + power / 3), Util.randRange(-8 - power / 3, -5 - power / 3), (byte)9);
                } else
                {
                    new Effect(posX, posY, (byte)0);
                    Battle.effects.spawn(posX, posY, (byte)4);
                }
            if(Arena.targetsActive)
            {
                System.out.println("voi rong ");
                Vector targets = Arena.targets;
                for(int t = 0; t < targets.size(); t++)
                {
                    Target target = (Target)targets.elementAt(t);
                    if(posX < target.x + 10)
                        target.getClass();
                }

            }
            Sound.play(0);
            TerrainMidlet.vibrate(100);
        } else
        {
            // The web is placed with its top-left 21 pixels left of and 20 pixels above the impact
            // point.
            Level.addObstacle(new Obstacle(posX - 21, posY - 20, Obstacle.WEB));
            new Effect(posX, posY, (byte)1);
        }
        // Dropping types 3 and 15 set PlayerState.mode to 2; all other types set 1.
        if(isDropping())
            PlayerState.mode = 2;
        else
            PlayerState.mode = 1;
        // Type 15 is left running here; its fuse in update finishes it at 26 ticks.
        if(type != 15)
            Battle.bullets.finish(this, true, posX, posY, hitX, hitY, ownerIndex);
        // The board is refreshed at most once per explosion, and only when the flag was set.
        if(Flags.needsRefresh)
        {
            BoardState.refresh();
            Flags.needsRefresh = false;
        }
    }

	/**
	 * Types 4, 14, 16, 23 and 28 count as special; explode gives each of them its own handling.
	 */
	public static boolean isSpecialType(int type)
    {
        if(type != 4 && type != 14 && type != 16 && type != 23 && type != 28)
            return false;
        return true;
    }

	/**
	 * Types 17 and 19 act when age reaches the shooter's fuseTicks.
	 */
	public static boolean isTimedType(int type)
    {
        if(type != 17 && type != 19)
            return false;
        return true;
    }

	private void cycleFrame(boolean backward)
    {
        // A true argument steps frames downward and wraps from 0 to the last frame. A false
        // argument steps upward and wraps at frameCount.
        if(!backward)
            if(type == 3)
            {
                // Types 3, 4 and 20 follow the battle clock instead of their own count: ticks 0
                // and 1 give frame 0, ticks 2 and 3 give frame 1, then it repeats.
                frameIndex = (Battle.tick / 2) % 2;
                if(frameIndex == sprite.frameCount)
                    frameIndex = 0;
            } else
            if(type == 4)
            {
                frameIndex = (Battle.tick / 2) % 2;
                if(frameIndex == sprite.frameCount)
                    frameIndex = 0;
            } else
            if(type == 20)
            {
                frameIndex = (Battle.tick / 2) % 2;
                if(frameIndex == sprite.frameCount)
                    frameIndex = 0;
            } else
            {
                frameIndex++;
                if(frameIndex == sprite.frameCount)
                    frameIndex = 0;
            }
        else
        {
            if(type == 4)
                frameIndex = (Battle.tick / 2) % 2;
            else
                frameIndex--;
            if(frameIndex < 0)
                frameIndex = sprite.frameCount - 1;
        }
    }

	/**
	 * Spawns one effect of the given kind on every fourth call: the counter runs 1 to 4, spawns,
	 * and starts again at 0.
	 */
	private void emitTrail(byte kind)
    {
        tickCounter++;
        if(tickCounter > 3)
        {
            Battle.effects.spawn(posX, posY, kind);
            tickCounter = 0;
        }
    }

	public final void draw(Graphics g)
    {
        if(sprite != null)
        {
            // Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the sprite and the image are both
            // centred on posX/posY.
            sprite.draw(frameIndex, posX, posY, facing, 3, g);
            return;
        }
        if(image != null)
        {
            g.drawImage(image, posX, posY, 3);
            return;
        }
        if(!plainShot)
        {
            // beam narrows as the fuse runs out
            Graphics canvas = g;
            Projectile self = this;
            // The beam runs from y = -100 down to 20 pixels below the shot, so posY 200 gives a
            // height of 320. Its layers are 20, 16, 10 and 4 pixels wide before fuse 15, then 14,
            // 10 and 4 until 17, then 8 and 4 until 20, then 4 alone until 23. After that nothing
            // is drawn until the fuse ends the shot at 26.
            int left = posX - 10;
            if(self.fuseTimer < 15)
            {
                canvas.setColor(16771821);
                canvas.fillRect(left, -100, 20, (self.posY + 20) - -100);
                canvas.setColor(16756407);
                canvas.fillRect(left + 2, -100, 16, (self.posY + 20) - -100);
                canvas.setColor(16737907);
                canvas.fillRect(left + 5, -100, 10, (self.posY + 20) - -100);
                canvas.setColor(15745615);
                canvas.fillRect(left + 8, -100, 4, (self.posY + 20) - -100);
            }
            if(self.fuseTimer >= 15 && self.fuseTimer < 17)
            {
                canvas.setColor(16771821);
                canvas.fillRect(left + 3, -100, 14, (self.posY + 20) - -100);
                canvas.setColor(16737907);
                canvas.fillRect(left + 5, -100, 10, (self.posY + 20) - -100);
                canvas.setColor(15745615);
                canvas.fillRect(left + 8, -100, 4, (self.posY + 20) - -100);
            }
            if(self.fuseTimer >= 17 && self.fuseTimer < 20)
            {
                canvas.setColor(16771821);
                canvas.fillRect(left + 6, -100, 8, (self.posY + 20) - -100);
                canvas.setColor(15745615);
                canvas.fillRect(left + 8, -100, 4, (self.posY + 20) - -100);
            }
            if(self.fuseTimer >= 20 && self.fuseTimer < 23)
            {
                canvas.setColor(16771821);
                canvas.fillRect(left + 8, -100, 4, (self.posY + 20) - -100);
            }
        }
    }

	/**
	 * Releases every shared image, the loader and both tables. Shots built after this get null
	 * images in setSprite, and advance has no tables to read, until cinitclone and the table setup
	 * run again.
	 */
	public static void clears()
    {
        missileImage = null;
        stoneImage = null;
        electricImage = null;
        bombImage = null;
        specialBulletImage = null;
        boomerangBulletImage = null;
        grenadeImage = null;
        webImage = null;
        bananaImage = null;
        rocketImage = null;
        rocket2Image = null;
        chickenImage = null;
        goldEggImage = null;
        boomerangImage = null;
        mouseImage = null;
        meteorImage = null;
        hammerImage = null;
        missile13Image = null;
        mineImage = null;
        knifeImage = null;
        starImage = null;
        gunIconImage = null;
        imageLoader = null;
        windTable = null;
        gravityTable = null;
    }
}
