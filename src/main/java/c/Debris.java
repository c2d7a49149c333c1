/*
 * A short-lived circle drawn at a fixed point. The constructor appends it to a list, Arena.debris
 * by default. The list's owner calls update once per tick, drops the circle once update returns
 * false, and calls paint in between. It lasts LIFE ticks.
 */
package c;

import game.coreLG.Arena;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A short explosion animation at a point: kind 0 a blast, 1 a puff. It puts itself on the
 * battle's list, which ages, draws and drops it.
 */
public class Debris {

    public static final int LIFE = 8;

    private final int x;
    private final int y;
    private final byte kind;
    private int age;

    public Debris(int x, int y, byte kind) {
        // Arena.debris must already be a Vector, which the Arena constructor ensures.
        this(x, y, kind, Arena.debris);
    }

    /** Puts itself on list, the battle's list of blasts. */
    protected Debris(int x, int y, byte kind, Vector list) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        list.addElement(this);
    }

    /** Ages by one tick; false once it is over. */
    public boolean update() {
        // Pre-increments, so update returns true for ages 1 to 7 and false on reaching 8.
        return ++age < LIFE;
    }

    public void paint(Graphics g) {
        // The radius grows from 4 by 2 px per tick for kind 0 and by 1 px otherwise. For example,
        // a blast at age 3 has radius 10.
        int r = 4 + age * (kind == 0 ? 2 : 1);
        // Blasts turn from yellow to orange at age 4 (LIFE / 2). Other kinds are gray.
        g.setColor(kind == 0 ? (age < LIFE / 2 ? 0xFFE040 : 0xFF6020) : 0xB0B0B0);
        g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
    }
}
