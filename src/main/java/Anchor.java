/*
 * A positioned sprite that carries graphics data from a sprite file and state decoded from one
 * world entry. applyConfig sets its position, flags and flag-specific fields. draw tests the
 * bounds against the camera, loads the current frame's frame and hit boxes, blits each part
 * through UiRenderer, then advances the animation. Patrol objects move with updateSwing and go
 * back to their start through moveTowardHome or updateIdle. tryStep hands movement to
 * CollisionResolver, and the box getters return whatever boxes the latest visible draw loaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Anchor {
    /**
     * Counts half-steps: draw reads animation entry frameIndex >> 1, so each entry is shown for
     * two draws.
     */
    public byte frameIndex = 0;
    public short x = 0;
    public short y = 0;
    public byte animIndex = 0;
    public boolean visible = false;
    public boolean inactive = false;
    public boolean solid = false;
    public boolean patrol = false;
    public boolean talkable = false;
    public boolean ground = false;
    public boolean enterable = false;
    public boolean special = false;
    public boolean triggered = false;
    /**
     * -127 means no value here. getScriptId, getEnterTarget and getTriggerTarget also return -127
     * when their flag is unset.
     */
    private byte scriptId = -127;
    private short linkedId = -127;
    /**
     * These -100 defaults stay in place until a config writes over them: the enterable branch sets
     * the attack fields, and the special branch sets itemKind, requiredProgress and
     * collectedIndex.
     */
    public byte attackDelay = -100;
    public byte attackCooldown = -100;
    public byte attackRange = -100;
    public byte itemKind = -100;
    public byte requiredProgress = -100;
    public byte collectedIndex = -1;
    public int idleLimit;
    public int idleTimer;
    /**
     * Last direction taken by tryStep. resetToHome sets it back to 0.
     */
    public byte state = 0;
    /**
     * Patrol start position copied from the config position. resetToHome and moveTowardHome return
     * the object here.
     */
    private int homeX;
    private int homeY;
    public byte level;
    /**
     * velocity is the current per-call step, and updateSwing flips its sign. baseVel keeps the
     * configured value so resetToHome can restore it. swingCounter counts the steps since the last
     * flip.
     */
    private byte velocityX;
    private byte velocityY;
    private byte swingLimitX;
    private byte swingLimitY;
    private byte baseVelX;
    private byte baseVelY;
    private byte swingCounterX;
    private byte swingCounterY;
    public byte typeId = -1;
    private Image image;
    private byte[][] partData;
    private byte[][][] frameData;
    private byte[][] animData;
    /**
     * Each box is a set of offsets from (x, y). bound is the view box tested by updateVisible.
     * frame and hit feed the getFrame and box getters, and each visible draw reloads them from the
     * current frame.
     */
    private short boundBottom = 0;
    private short boundLeft = -20;
    private short boundRight = 13;
    private short boundTop = -30;
    private short frameBottom = 0;
    private short frameLeft = -6;
    private short frameRight = 6;
    private short frameTop = -5;
    private short hitBottom = 2;
    private short hitLeft = -7;
    private short hitRight = 7;
    private short hitTop = -7;
    private int frameTick;
    /**
     * Kept between parts. A part whose mode byte is outside 0 to 3 reuses the mode of the part
     * drawn before it.
     */
    public int drawMode = 0;
    public boolean mirrored = false;

    /**
     * The image and arrays are stored by reference, so instances made by copyOf share graphics
     * data but keep their own position, flags and animation state.
     */
    public Anchor(Image image, byte[][] partData, byte[][][] frameData, byte[][] animData) {
        frameIndex = 0;
        x = 0;
        y = 0;
        animIndex = 0;
        this.image = image;
        this.partData = partData;
        this.frameData = frameData;
        this.animData = animData;
    }

    /**
     * Config layout: byte 0 is the animation and byte 1 holds the flag bits. The remaining bytes
     * depend on the flags: special needs 13 bytes, patrol and enterable 11, triggered 8, ground or
     * talkable 7, and the rest 6.
     */
    public final void applyConfig(short[] position, byte[] data) {
        x = position[0];
        y = position[1];
        animIndex = data[0];
        short flags = RandomUtil.toUnsigned(data[1]);
        inactive = (flags & 1) != 0;
        solid = (flags & 2) != 0;
        patrol = (flags & 4) != 0;
        talkable = (flags & 8) != 0;
        ground = (flags & 0x10) != 0;
        enterable = (flags & 0x20) != 0;
        special = (flags & 0x40) != 0;
        triggered = (flags & 0x80) != 0;
        if (!special) {
            // Non-special objects read their view box from bytes 2 to 5 as signed offsets.
            boundBottom = data[2];
            boundLeft = data[3];
            boundRight = data[4];
            boundTop = data[5];
        }
        // Special objects are always inactive and get a zero view box. Their frame box comes from
        // byte pairs joined by combineBytes.
        if (special) {
            boundBottom = 0;
            boundLeft = 0;
            boundRight = 0;
            boundTop = 0;
            inactive = true;
            frameBottom = (short) RandomUtil.combineBytes(data[2], data[3]);
            frameLeft = (short) RandomUtil.combineBytes(data[4], data[5]);
            frameRight = (short) RandomUtil.combineBytes(data[6], data[7]);
            frameTop = (short) RandomUtil.combineBytes(data[8], data[9]);
            itemKind = data[10];
            requiredProgress = data[11];
            collectedIndex = data[12];
            return;
        }
        // Ground or talkable skips straight to scriptId. Otherwise patrol wins over enterable, and
        // enterable over triggered. Enterable and triggered share linkedId.
        if (!ground && !talkable) {
            if (patrol) {
                homeX = position[0];
                homeY = position[1];
                // Patrol bytes are 6 for level, 7 and 8 for base velocity, and 9 and 10 for swing
                // limits. Taking home from the position makes resetToHome return to the placed
                // spot.
                level = data[6];
                baseVelX = velocityX = data[7];
                baseVelY = velocityY = data[8];
                swingLimitX = data[9];
                swingLimitY = data[10];
                idleTimer = 0;
                idleLimit = 24;
                return;
            }
            if (enterable) {
                linkedId = (short) RandomUtil.combineBytes(data[6], data[7]);
                attackDelay = data[8];
                attackCooldown = data[9];
                attackRange = data[10];
                // An inactive object never passes updateVisible, so an enterable object whose
                // target is already achieved is not drawn.
                if (MainCanvas.isAchieved(linkedId)) {
                    inactive = true;
                    return;
                }
            } else if (triggered) {
                linkedId = (short) RandomUtil.combineBytes(data[6], data[7]);
                // A linkedId of -1 skips this check, so that triggered object keeps the activity
                // its flag byte gave it.
                if (MainCanvas.isAchieved(linkedId) && linkedId != -1) {
                    inactive = true;
                }
            }
            return;
        }
        scriptId = data[6];
    }

    public static Anchor copyOf(Anchor other) {
        // Only graphics carry over. Position, flags, boxes and config fields start from the field
        // defaults, so applyConfig or place must follow.
        return new Anchor(other.image, other.partData, other.frameData, other.animData);
    }

    /**
     * The result is also stored in visible, which tickAndCheck reads. draw calls this method on
     * every call.
     */
    public final boolean updateVisible() {
        Anchor self;
        boolean visibleNow;
        if (inactive) {
            self = this;
            visibleNow = false;
        } else {
            self = this;
            // Any part of the box inside the 640x360 view counts. For example, with the camera at
            // (0,0), x=100, y=50 and the default bounds: 113>=0, 80<=640, 50>=0 and 20<=360, so
            // the object is visible.
            if (boundRight + x >= ScreenLayout.getCameraX() && boundLeft + x <= ScreenLayout.getCameraX() + 640 && boundBottom + y >= ScreenLayout.getCameraY() && boundTop + y <= ScreenLayout.getCameraY() + 360) {
                visibleNow = true;
            } else {
                visibleNow = false;
            }
        }
        self.visible = visibleNow;
        return visible;
    }

    /**
     * setAnimIndex restarts the animation even when anim equals the current one.
     */
    public final void place(int newX, int newY, byte anim) {
        x = (short) newX;
        this.y = (short) newY;
        setAnimIndex(anim);
    }

    /**
     * Hit box in world coordinates. It uses the offsets loaded by the last visible draw, or the
     * defaults -7, -7, 7, 2 before any draw.
     */
    public final int boxLeft() {
        return x + hitLeft;
    }

    public final int boxTop() {
        return y + hitTop;
    }

    public final int boxRight() {
        return x + hitRight;
    }

    public final int boxBottom() {
        return y + hitBottom;
    }

    /**
     * For special objects this box comes from the config. They are inactive, so draw never reloads
     * it.
     */
    public final int getFrameLeft() {
        return x + frameLeft;
    }

    public final int getFrameTop() {
        return y + frameTop;
    }

    public final int getFrameRight() {
        return x + frameRight;
    }

    public final int getFrameBottom() {
        return y + frameBottom;
    }

    /**
     * typeId starts at -1, so hasType(-1) is true until a type is assigned.
     */
    public final boolean hasType(byte type) {
        if (typeId == type) {
            return true;
        }
        return false;
    }

    /**
     * Byte 6 becomes scriptId only for ground or talkable objects, and every other object reports
     * -127.
     */
    public final int getScriptId() {
        if (!ground && !talkable) {
            return -127;
        }
        return scriptId;
    }

    /**
     * Enter and trigger targets share linkedId. The enterable branch takes precedence when it is
     * written, so an object with both flags reports the same id from both getters.
     */
    public final short getEnterTarget() {
        if (enterable) {
            return linkedId;
        }
        return -127;
    }

    public final short getTriggerTarget() {
        if (triggered) {
            return linkedId;
        }
        return -127;
    }

    public final void setX(int value) {
        x = (short) value;
    }

    public final void setY(int value) {
        y = (short) value;
    }

    /**
     * Going back to step 0 and clearing frameTick makes tickAndCheck start a fresh count for the
     * new animation.
     */
    public final void setAnimIndex(byte index) {
        frameIndex = 0;
        frameTick = 0;
        this.animIndex = index;
    }

    public final boolean isAnimIndex(byte index) {
        if (index == animIndex) {
            return true;
        }
        return false;
    }

    public final void moveX(int delta) {
        x += delta;
    }

    public final void moveY(int delta) {
        y += delta;
    }

    public final boolean isActive() {
        if (!inactive) {
            return true;
        }
        return false;
    }

    public final void setActive(boolean active) {
        inactive = !active;
    }

    private void advanceFrame() {
        frameIndex++;
        // Each animation step is shown for two ticks
        if (frameIndex >= animData[animIndex].length << 1) {
            frameIndex = 0;
        }
    }

    /**
     * Only visible calls made while frameIndex is 0, at a loop boundary, are counted. With
     * threshold 3 the third counted call returns true and resets the count. A threshold of 1 or
     * less returns true on every counted call.
     */
    public final boolean tickAndCheck(int threshold) {
        if (visible && frameIndex == 0) {
            frameTick++;
            if (frameTick >= threshold) {
                frameTick = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Only visible objects are drawn and animated, so animation pauses off screen and while an
     * object is inactive.
     */
    public final void draw(Graphics graphics) {
        if (updateVisible()) {
            if (animIndex >= animData.length) {
                System.out.println(new StringBuffer().append("now_A = ").append(animIndex).toString());
                System.out.println(new StringBuffer().append("ALength = ").append(animData.length).toString());
                System.out.println("\u753b\u753b\u6570\u7ec4\u8d8a\u754c\u4e86\u3002\u3002\u3002\u3002");
            }
            // Rows of a frame: row 0 is the frame box, row 1 the hit box, and rows 2 onward are
            // parts. Each part row holds a partData index, a placement mode, an x offset in bytes
            // 2 and 3, and a y offset in bytes 4 and 5.
            short frame = RandomUtil.toUnsigned(animData[animIndex][this.frameIndex >> 1]);
            frameBottom = frameData[frame][0][0];
            frameLeft = frameData[frame][0][1];
            frameRight = frameData[frame][0][2];
            frameTop = frameData[frame][0][3];
            hitBottom = frameData[frame][1][0];
            hitLeft = frameData[frame][1][1];
            hitRight = frameData[frame][1][2];
            hitTop = frameData[frame][1][3];
            // The first three world objects use a fixed hit box
            if (this == ResourceHub.objects[0] || this == ResourceHub.objects[1] || this == ResourceHub.objects[2]) {
                hitBottom = 3;
                hitLeft = -11;
                hitRight = 15;
                hitTop = -8;
            }
            int length = frameData[frame].length;
            for (int part = 2; part < length; part++) {
                int drawX = x + (short) RandomUtil.combineBytes(frameData[frame][part][2], frameData[frame][part][3]) - ScreenLayout.getCameraX();
                int drawY = y + (short) RandomUtil.combineBytes(frameData[frame][part][4], frameData[frame][part][5]) - ScreenLayout.getCameraY();
                // Modes shift the draw point back by the part's size from partData: byte 0
                // vertically, byte 1 horizontally. Example: x=100, y=50, camera (0,0), offsets
                // (10,-20), mode 3, byte 1 = 8, byte 0 = 12 gives drawX 102 and drawY 18.
                switch (frameData[frame][part][1]) {
                    case 0:
                        drawMode = 0;
                        break;
                    case 1:
                        drawMode = 1;
                        drawY -= RandomUtil.toUnsigned(partData[frameData[frame][part][0]][0]);
                        break;
                    case 2:
                        drawMode = 2;
                        drawX -= RandomUtil.toUnsigned(partData[frameData[frame][part][0]][1]);
                        break;
                    case 3:
                        drawMode = 3;
                        drawX -= RandomUtil.toUnsigned(partData[frameData[frame][part][0]][1]);
                        drawY -= RandomUtil.toUnsigned(partData[frameData[frame][part][0]][0]);
                        break;
                    default:
                        break;
                }
                // Mirroring replaces only the mode passed to drawImageSlice. The position shift
                // chosen by the case above still applies.
                if (mirrored) {
                    drawMode = 2;
                }
                UiRenderer.drawImageSlice(graphics, image, (short) RandomUtil.combineBytes(partData[frameData[frame][part][0]][2], partData[frameData[frame][part][0]][3]),
                        (short) RandomUtil.combineBytes(partData[frameData[frame][part][0]][4], partData[frameData[frame][part][0]][5]), RandomUtil.toUnsigned(partData[frameData[frame][part][0]][1]),
                        RandomUtil.toUnsigned(partData[frameData[frame][part][0]][0]), drawMode, drawX, drawY);
            }
            advanceFrame();
            return;
        }
    }

    /**
     * Each axis moves on its own, and an axis with zero velocity stays still. The counter rises
     * before the comparison, so the object takes swingLimit+1 steps each way. Example: velocity 3
     * and limit 2 give three steps of +3 (9 pixels), a flip, then three steps of -3 back to the
     * start.
     */
    public final void updateSwing() {
        if (velocityX != 0) {
            swingCounterX++;
            moveX(velocityX);
            if (swingCounterX > swingLimitX) {
                swingCounterX = 0;
                velocityX = (byte) -velocityX;
            }
        }
        if (velocityY != 0) {
            swingCounterY++;
            moveY(velocityY);
            if (swingCounterY > swingLimitY) {
                swingCounterY = 0;
                velocityY = (byte) -velocityY;
            }
        }
    }

    /**
     * Steps 4 pixels in a direction (0 up, 1 down, 2 left, 3 right; -1 keeps state) through the
     * collision rules, which may block, slide or push the sprite instead. False when it did not
     * move.
     */
    public final boolean tryStep(byte direction) {
        if (direction != -1) {
            state = direction;
        }
        if (state < 0 || state > 3) {
            return false;
        }
        // Position is compared before and after, so a step that collision fully blocks returns
        // false.
        int oldX = x;
        int oldY = y;
        // When moveAndCollide returns false, the plain 4-pixel step in state's direction is
        // applied here. When it returns true, whatever position it set stands.
        if (!CollisionResolver.moveAndCollide(this, 4)) {
            switch (state) {
                case 0:
                    moveY(-4);
                    break;
                case 1:
                    moveY(4);
                    break;
                case 2:
                    moveX(-4);
                    break;
                default:
                    moveX(4);
                    break;
            }
        }
        return x != oldX || y != oldY;
    }

    public final void updateIdle() {
        idleTimer++;
        // With the patrol idleLimit of 24 the threshold is 384, so the reset happens on the call
        // where idleTimer reaches 385.
        if (idleTimer > idleLimit << 4) {
            resetToHome();
        }
    }

    /**
     * Reactivates the object, clears state and both counters, and restores the base velocities, so
     * the swing restarts from home in its configured direction.
     */
    private void resetToHome() {
        idleTimer = 0;
        inactive = false;
        state = 0;
        setX(homeX);
        setY(homeY);
        velocityX = baseVelX;
        velocityY = baseVelY;
        swingCounterX = 0;
        swingCounterY = 0;
    }

    /**
     * Moves 2 pixels per axis per call, then snaps once both axes are within 2. Example: x 105 and
     * homeX 100 go to 103, then 101, and then resetToHome sets 100 if y is also close.
     */
    public final void moveTowardHome() {
        if (x > homeX) {
            moveX(-2);
        } else if (x < homeX) {
            moveX(2);
        }
        if (y > homeY) {
            moveY(-2);
        } else if (y < homeY) {
            moveY(2);
        }
        if (Math.abs(x - homeX) < 2 && Math.abs(y - homeY) < 2) {
            resetToHome();
        }
    }
}
