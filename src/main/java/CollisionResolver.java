/**
 * Resolves how a sprite Anchor moves against the other anchors in ResourceHub.objects and against
 * the 16-pixel tile grid from ScreenLayout. moveAndCollide first dispatches contacts and tries to
 * push the sprite clear of a solid anchor, then advanceInDirection snaps it against, or slides it
 * round, blocking tiles. Push and slide steps call back into each other through short 2-pixel
 * sidesteps. updateMonsters drives patrolling anchors toward the sprite and starts an encounter
 * when one touches it. All methods share static scratch fields holding the box edges read last, so
 * the slide methods depend on their caller having filled the own* fields for the same sprite, and
 * calls must not run concurrently.
 */
public final class CollisionResolver {
    /**
     * Contact code of the anchor checked last; it is only read by the dispatch right after it is
     * computed.
     */
    private static int lastContact;
    /**
     * Box edges of the moving sprite as last read. The slide methods read these instead of asking
     * the sprite, so they must hold the current sprite's box before any slide call.
     */
    private static int ownLeft;
    private static int ownTop;
    private static int ownRight;
    private static int ownBottom;
    /**
     * Box edges of the obstacle compared last, written by overlapsBox and tryPushAsideFrom.
     */
    private static int otherLeft;
    private static int otherTop;
    private static int otherRight;
    private static int otherBottom;

    /**
     * Needs both an even frameIndex and a frame of non-zero width; checkContact likewise ignores
     * anchors whose frame has zero width.
     */
    public static boolean isAlignedMover(Anchor sprite) {
        return (sprite.frameIndex % 2 == 0 && sprite.getFrameLeft() != sprite.getFrameRight());
    }

    /**
     * Moves the sprite dist pixels along its direction. Returns true if a push-aside or a slide
     * moved or snapped it. While flying, contacts are only dispatched and no anchor pushes the
     * sprite aside. Otherwise tryPushAside both dispatches contacts and tries the push.
     */
    public static boolean moveAndCollide(Anchor sprite, int dist) {
        // While flying, every anchor's contact is dispatched and no push is tried, so control
        // always reaches the tile step.
        if (MainCanvas.isFlying) {
            for (int i = 3; i < ResourceHub.objectCount; i++) {
                lastContact = checkContact(sprite, ResourceHub.objects[i]);
                if (lastContact != -1) {
                    MainCanvas.handleContact(i, lastContact);
                }
            }
        } else if (tryPushAside(sprite, sprite.state, dist, false)) {
            // A push already placed the sprite against an anchor, so the tile step is skipped on
            // this call.
            return true;
        }
        // advanceInDirection only snaps or slides when a tile lies within dist; false means it
        // left the sprite where it was.
        return advanceInDirection(sprite, dist);
    }

    /**
     * Stops at the first anchor that updateMonster reports as caught, so the later anchors get no
     * approach or state update that frame.
     */
    public static boolean updateMonsters(Anchor sprite) {
        // Like every scan in this class, this one starts at slot 3, so the first three slots of
        // ResourceHub.objects are never checked.
        for (int i = 3; i < ResourceHub.objectCount; i += (byte) 1) {
            if (updateMonster(sprite, ResourceHub.objects[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean updateMonster(Anchor sprite, Anchor item) {
        // Only patrolling anchors act. An inactive one just runs its idle update, and while the
        // sprite flies they only swing in place.
        if (!item.patrol) {
            return false;
        }
        if (!item.isActive()) {
            item.updateIdle();
            return false;
        }
        if (MainCanvas.isFlying) {
            item.updateSwing();
            return false;
        }
        // Sight test compares the item's frame with the sprite's box, strict on each side. When
        // out of sight, a chasing item (state -1) heads home, an idle one (state 0) swings, and
        // any other state gets no update.
        if (item.getFrameLeft() >= sprite.boxRight() || item.getFrameTop() >= sprite.boxBottom() || item.getFrameRight() <= sprite.boxLeft() || item.getFrameBottom() <= sprite.boxTop()) {
            switch (item.state) {
                case (byte) -1:
                    item.moveTowardHome();
                    break;
                case (byte) 0:
                    item.updateSwing();
                    break;
            }
            return false;
        }
        // Within sight range: the item steps toward the sprite
        if (item.x > sprite.x) {
            // Steps are 3 px per axis per call, so a diagonal offset closes on both axes at once,
            // while an axis with equal coordinates stays still.
            item.moveX(-3);
        } else if (item.x < sprite.x) {
            item.moveX(3);
        }
        if (item.y > sprite.y) {
            item.moveY(-3);
        } else if (item.y < sprite.y) {
            item.moveY(3);
        }
        // Marks the item as chasing, so once it is out of sight it takes the moveTowardHome
        // branch.
        item.state = (byte) -1;
        // Catch test uses the other pair of rectangles, the item's box against the sprite's frame,
        // and runs after the step, so a step that closes the gap can catch on the same call.
        if (item.boxLeft() >= sprite.getFrameRight() || item.boxTop() >= sprite.getFrameBottom() || item.boxRight() <= sprite.getFrameLeft() || item.boxBottom() <= sprite.getFrameTop()) {
            return false;
        }
        if (MainCanvas.isFlying) {
            item.updateSwing();
            return false;
        }
        // On a catch, the item's level seeds the battle and the item is deactivated so it cannot
        // trigger again. A pending encounter and transition 7 start, and returning true stops
        // updateMonsters.
        BattleScene.baseLevel = item.level;
        item.setActive(false);
        MainCanvas.encounterPending = true;
        MainCanvas.startTransition(7);
        return true;
    }

    /** Returns the contact code for the other anchor (64 item, 8 talk, 32 enter), or -1 if none. */
    public static int checkContact(Anchor source, Anchor other) {
        // Only solid or special anchors can make contact. Patrol and ground anchors never do, and
        // inactive ones only when special.
        if (!other.solid && !other.special) {
            return -1;
        }
        if (other.patrol || other.ground || (other.inactive && !other.special)) {
            return -1;
        }
        // A frame with zero width never makes contact.
        if (other.getFrameLeft() == other.getFrameRight()) {
            return -1;
        }
        // Overlap of the other anchor's frame with the source's box; boxes that only share an edge
        // do not count.
        if (other.getFrameLeft() >= source.boxRight() || other.getFrameTop() >= source.boxBottom() || other.getFrameRight() <= source.boxLeft() || other.getFrameBottom() <= source.boxTop()) {
            return -1;
        }
        if (other.special) {
            // Only kind 0 items are withheld while flying; other kinds fall through to the
            // progress check.
            switch (other.itemKind) {
                case (byte) 0:
                    if (MainCanvas.isFlying) {
                        return -1;
                    }
            }
            // The item appears only once the story progress reaches requiredProgress
            // and it is not collected yet.
            if (MainCanvas.getStoryProgress() < other.requiredProgress || !MainCanvas.isNotCollected(other.collectedIndex)) {
                return -1;
            }
            return 64;
        } else if (other.triggered && other.isActive()) {
            UiRenderer.spawnEffect(RandomUtil.nextInt(7, 12), other);
            Midlet.gameCanvas.addEnergy(3);
            MainCanvas.markAchieved(other.getTriggerTarget());
            other.setActive(false);
            return -1;
        } else if (other.talkable) {
            return 8;
        } else {
            if (other.enterable) {
                return 32;
            }
        }
        return -1;
    }

    /**
     * True on any solid anchor overlap, and also when the tile under the sprite's x,y is blocked (id
     * 0 or -2).
     */
    public static boolean collidesWithAnyOrTile(Anchor sprite) {
        for (int i = 3; i < ResourceHub.objectCount; i += (byte) 1) {
            if (overlapsBox(sprite, ResourceHub.objects[i])) {
                return true;
            }
        }
        // The tile is sampled at the sprite's x,y point, not at its box corners. For example, x 40
        // and y 75 read column 2, row 4.
        return isBlockedTile(ScreenLayout.getTile(sprite.x / 16, sprite.y / 16));
    }

    /**
     * Strict inequalities, so boxes that only share an edge do not overlap. A zero-width obstacle
     * never blocks.
     */
    private static boolean overlapsBox(Anchor sprite, Anchor obstacle) {
        // Uses the same filter as tryPushAsideFrom (solid, active, not patrol, not special), so an
        // overlap reported here is one that a push would react to.
        if (!obstacle.solid || obstacle.inactive) {
            return false;
        }
        if (obstacle.patrol || obstacle.special) {
            return false;
        }
        // Edges go through the shared fields, overwriting whatever a caller stored there.
        ownLeft = sprite.boxLeft();
        ownTop = sprite.boxTop();
        ownRight = sprite.boxRight();
        ownBottom = sprite.boxBottom();
        otherLeft = obstacle.boxLeft();
        otherTop = obstacle.boxTop();
        otherRight = obstacle.boxRight();
        otherBottom = obstacle.boxBottom();
        if (otherLeft == otherRight) {
            return false;
        }
        if (otherLeft < ownRight && otherTop < ownBottom && otherRight > ownLeft && otherBottom > ownTop) {
            return true;
        }
        return false;
    }

    /**
     * Scans the anchors in order, dispatching each contact before its push attempt, and stops at
     * the first push, so later anchors get no dispatch in that pass. Each nested call from a nudge
     * or slide scans and dispatches again. skipPush is passed through so that a push made there
     * does not nudge.
     */
    private static boolean tryPushAside(Anchor subject, byte travelDir, int dist, boolean skipPush) {
        for (int i = 3; i < ResourceHub.objectCount; i++) {
            lastContact = checkContact(subject, ResourceHub.objects[i]);
            if (lastContact != -1) {
                MainCanvas.handleContact(i, lastContact);
            }
            if (tryPushAsideFrom(subject, ResourceHub.objects[i], travelDir, dist, skipPush)) {
                return true;
            }
        }
        return false;
    }

    /**
     * travelDir 0 up, 1 down, 2 left, 3 right. Only solid, active, non-item anchors block. The
     * move is refused when the tiles on the far side of the obstacle block that direction. A gap
     * of at least dist means the obstacle is not reached yet. Otherwise the subject is placed 1 px
     * clear of the obstacle's facing edge. Example: otherBottom 40, subject.y 50, ownTop 44 gives
     * y = 40 + 6 + 1 = 47, a top edge of 41.
     */
    private static boolean tryPushAsideFrom(Anchor subject, Anchor other, byte travelDir, int dist, boolean skipPush) {
        if (!other.solid || other.inactive) {
            return false;
        }
        if (!other.patrol && !other.special) {
            ownLeft = subject.boxLeft();
            ownTop = subject.boxTop();
            ownRight = subject.boxRight();
            ownBottom = subject.boxBottom();
            otherLeft = other.boxLeft();
            otherTop = other.boxTop();
            otherRight = other.boxRight();
            otherBottom = other.boxBottom();
            if (otherLeft == otherRight) {
                return false;
            }
            switch (travelDir) {
                case 0:
                    if (!isBlockingUp(ScreenLayout.getTile(ownLeft / 16, otherBottom / 16)) && !isBlockingUp(ScreenLayout.getTile(ownRight / 16, otherBottom / 16))) {
                        // A gap of ownTop - otherBottom at least dist means the move stops short;
                        // the other three tests drop obstacles beside or below the subject.
                        if (ownTop - otherBottom >= dist || otherLeft >= ownRight || otherTop >= ownBottom || otherRight <= ownLeft) {
                            return false;
                        }
                        subject.setY(otherBottom + (subject.y - ownTop) + 1);
                        // Nudges and slides pass skipPush true, so a push made during them stops
                        // here instead of nudging again and recursing.
                        if (skipPush) {
                            return true;
                        }
                        // Steps 2 px sideways, away from the obstacle's x, so the subject can work
                        // round its corner.
                        nudgeHorizontally(subject, other);
                        return true;
                    }
                    return false;
                case 1:
                    if (!isBlockingDown(ScreenLayout.getTile(ownLeft / 16, otherTop / 16)) && !isBlockingDown(ScreenLayout.getTile(ownRight / 16, otherTop / 16))) {
                        if (otherTop - ownBottom >= dist || otherLeft >= ownRight || otherRight <= ownLeft || otherBottom <= ownTop) {
                            return false;
                        }
                        // Example: otherTop 60, subject.y 50 and ownBottom 56 give y = 60 - 6 - 1
                        // = 53, a bottom edge of 59.
                        subject.setY(otherTop + (subject.y - ownBottom) - 1);
                        if (skipPush) {
                            return true;
                        }
                        nudgeHorizontally(subject, other);
                        return true;
                    }
                    return false;
                case 2:
                    if (!isBlockingLeft(ScreenLayout.getTile(otherRight / 16, ownTop / 16)) && !isBlockingLeft(ScreenLayout.getTile(otherRight / 16, ownBottom / 16))) {
                        if (ownLeft - otherRight >= dist || otherLeft >= ownRight || otherTop >= ownBottom || otherBottom <= ownTop) {
                            return false;
                        }
                        // The left edge lands at otherRight + 1. For example, otherRight 80, x 90
                        // and ownLeft 84 give x = 87, a left edge of 81.
                        subject.setX(otherRight + (subject.x - ownLeft) + 1);
                        if (skipPush) {
                            return true;
                        }
                        nudgeVertically(subject, other);
                        return true;
                    }
                    return false;
                case 3:
                    if (!isBlockingRight(ScreenLayout.getTile(otherLeft / 16, ownTop / 16)) && !isBlockingRight(ScreenLayout.getTile(otherLeft / 16, ownBottom / 16))) {
                        if (otherLeft - ownRight >= dist || otherTop >= ownBottom || otherRight <= ownLeft || otherBottom <= ownTop) {
                            return false;
                        }
                        // The right edge lands at otherLeft - 1, mirroring the left case.
                        subject.setX(otherLeft + (subject.x - ownRight) - 1);
                        if (skipPush) {
                            return true;
                        }
                        nudgeVertically(subject, other);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Refreshes the own* fields from the pushed position, because the slide call reads them. A
     * sprite right of the obstacle's x goes right; otherwise, equal x included, it goes left. Each
     * side first tries an anchor check at 2 px, then a tile slide, and takes a plain 2 px step
     * only when the slide found nothing to adjust.
     */
    private static void nudgeHorizontally(Anchor sprite, Anchor obstacle) {
        ownLeft = sprite.boxLeft();
        ownTop = sprite.boxTop();
        ownRight = sprite.boxRight();
        ownBottom = sprite.boxBottom();
        if (sprite.x > obstacle.x) {
            if (tryPushAside(sprite, (byte) 3, 2, true)) {
                return;
            }
            if (!slideRight(sprite, 2)) {
                sprite.moveX(2);
                return;
            }
            return;
        }
        if (tryPushAside(sprite, (byte) 2, 2, true)) {
            return;
        }
        if (!slideLeft(sprite, 2)) {
            sprite.moveX(-2);
        }
    }

    /**
     * Vertical counterpart: a sprite below the obstacle's y moves down, otherwise up, with the
     * same order of anchor check, tile slide, then plain step.
     */
    private static void nudgeVertically(Anchor sprite, Anchor obstacle) {
        ownLeft = sprite.boxLeft();
        ownTop = sprite.boxTop();
        ownRight = sprite.boxRight();
        ownBottom = sprite.boxBottom();
        if (sprite.y > obstacle.y) {
            if (tryPushAside(sprite, (byte) 1, 2, true)) {
                return;
            }
            if (!slideDown(sprite, 2)) {
                sprite.moveY(2);
                return;
            }
            return;
        }
        if (tryPushAside(sprite, (byte) 0, 2, true)) {
            return;
        }
        if (!slideUp(sprite, 2)) {
            sprite.moveY(-2);
        }
    }

    /**
     * Non-solid sprites skip the tile checks entirely. state picks the slide as in
     * tryPushAsideFrom: 0 up, 1 down, 2 left, 3 right.
     */
    private static boolean advanceInDirection(Anchor sprite, int dist) {
        if (!sprite.solid) {
            return false;
        }
        // Fills the shared fields that the slide methods read.
        ownLeft = sprite.boxLeft();
        ownTop = sprite.boxTop();
        ownRight = sprite.boxRight();
        ownBottom = sprite.boxBottom();
        switch (sprite.state) {
            case 0:
                return slideUp(sprite, dist);
            case 1:
                return slideDown(sprite, dist);
            case 2:
                return slideLeft(sprite, dist);
            case 3:
                return slideRight(sprite, dist);
            default:
                return false;
        }
    }

    /**
     * col is the tile column under the sprite's x, and row is the row of the box top. snap is the
     * shift that puts the top edge 1 px below that row's upper boundary: ownTop 37 gives row 2 and
     * snap 32 - 37 + 1 = -4. With dist 3 that boundary is out of reach and nothing happens; with
     * dist 5 the tile above is examined.
     */
    private static boolean slideUp(Anchor sprite, int dist) {
        int row = ownTop / 16;
        int col = sprite.x / 16;
        int snap = (row * 16) - ownTop + 1;
        if (snap <= (-dist)) {
            return false;
        }
        byte tileAbove = ScreenLayout.getTile(col, row - 1);
        // Solid tiles (9 and up) stop the sprite and are passed to DeviceInfo.handleTile.
        if (isSolidTile(tileAbove)) {
            sprite.moveY(snap);
            DeviceInfo.handleTile(tileAbove);
            return true;
        } else if (MainCanvas.isFlying) {
            if (!isSpecialTile(tileAbove)) {
                return false;
            }
            sprite.moveY(snap);
            return true;
        } else if (isBlockingUp(tileAbove)) {
            sprite.moveY(snap);
            if (isBlockingRight(ScreenLayout.getTile(col + 1, row)) || isBlockingUp(ScreenLayout.getTile(col + 1, row - 1))) {
                if (!isBlockingLeft(ScreenLayout.getTile(col - 1, row)) && !isBlockingUp(ScreenLayout.getTile(col - 1, row - 1))) {
                    if (tryPushAside(sprite, (byte) 2, 2, true)) {
                        return true;
                    }
                    sprite.moveX(-2);
                    return true;
                }
                return true;
            } else if (tryPushAside(sprite, (byte) 3, 2, true)) {
                return true;
            } else {
                sprite.moveX(2);
                return true;
            }
        } else {
            // Box straddles two columns: slip around the corner of the neighbouring tile
            int leftCol = ownLeft / 16;
            if (leftCol == ownRight / 16) {
                return false;
            }
            // Example: ownLeft 20, ownRight 36 and x 28 give col 1, equal to leftCol. If the
            // up-right tile blocks, moveX(32 - 36 - 1) = -5 puts the right edge at 31, inside col
            // 1.
            if (col == leftCol) {
                if (!isBlockingUp(ScreenLayout.getTile(col + 1, row - 1))) {
                    return false;
                }
                sprite.moveY(snap);
                sprite.moveX(((col + 1) * 16) - ownRight - 1);
                tryPushAside(sprite, (byte) 2, 2, true);
                return true;
            } else if (!isBlockingUp(ScreenLayout.getTile(col - 1, row - 1))) {
                return false;
            } else {
                sprite.moveY(snap);
                sprite.moveX((col * 16) - ownLeft + 1);
                tryPushAside(sprite, (byte) 3, 2, true);
                return true;
            }
        }
    }

    /**
     * snap puts the bottom edge 5 px above the next row boundary. ownBottom 70 gives row 4 and
     * snap 80 - 70 - 5 = 5, so only dist 6 and up reach it. snap is at most 11 and can be
     * negative, down to -4, which lifts the sprite.
     */
    private static boolean slideDown(Anchor sprite, int dist) {
        int row = ownBottom / 16;
        int col = sprite.x / 16;
        int snap = ((row + 1) * 16) - ownBottom - 5;
        if (snap >= dist) {
            return false;
        }
        byte tileBelow = ScreenLayout.getTile(col, row + 1);
        if (isSolidTile(tileBelow)) {
            sprite.moveY(snap);
            DeviceInfo.handleTile(tileBelow);
            return true;
        } else if (MainCanvas.isFlying) {
            if (!isSpecialTile(tileBelow)) {
                return false;
            }
            sprite.moveY(snap);
            return true;
        } else if (isBlockingDown(tileBelow)) {
            sprite.moveY(snap);
            if (isBlockingRight(ScreenLayout.getTile(col + 1, row)) || isBlockingDown(ScreenLayout.getTile(col + 1, row + 1))) {
                if (!isBlockingLeft(ScreenLayout.getTile(col - 1, row)) && !isBlockingDown(ScreenLayout.getTile(col - 1, row + 1))) {
                    if (tryPushAside(sprite, (byte) 2, 2, true)) {
                        return true;
                    }
                    sprite.moveX(-2);
                    return true;
                }
                return true;
            } else if (tryPushAside(sprite, (byte) 3, 2, true)) {
                return true;
            } else {
                sprite.moveX(2);
                return true;
            }
        } else {
            // Corner slip as in slideUp, checking the tile below-right or below-left.
            int leftCol = ownLeft / 16;
            if (leftCol == ownRight / 16) {
                return false;
            }
            if (col == leftCol) {
                if (!isBlockingDown(ScreenLayout.getTile(col + 1, row + 1))) {
                    return false;
                }
                sprite.moveY(snap);
                sprite.moveX(((col + 1) * 16) - ownRight - 1);
                tryPushAside(sprite, (byte) 2, 2, true);
                return true;
            } else if (!isBlockingDown(ScreenLayout.getTile(col - 1, row + 1))) {
                return false;
            } else {
                sprite.moveY(snap);
                sprite.moveX((col * 16) - ownLeft + 1);
                tryPushAside(sprite, (byte) 3, 2, true);
                return true;
            }
        }
    }

    /**
     * snap puts the left edge 4 px right of its column's boundary, so it lies between -11 and 4.
     * For example, ownLeft 50 gives col 3 and snap 48 - 50 + 4 = 2, a move to the right.
     */
    private static boolean slideLeft(Anchor sprite, int dist) {
        int col = ownLeft / 16;
        int row = sprite.y / 16;
        int snap = (col * 16) - ownLeft + 4;
        if (snap <= (-dist)) {
            return false;
        }
        byte tileLeft = ScreenLayout.getTile(col - 1, row);
        if (isSolidTile(tileLeft)) {
            sprite.moveX(snap);
            DeviceInfo.handleTile(tileLeft);
            return true;
        }
        int upperRow;
        if (MainCanvas.isFlying) {
            if (!isSpecialTile(tileLeft)) {
                return false;
            }
            sprite.moveX(snap);
            return true;
        } else if (isBlockingLeft(tileLeft)) {
            sprite.moveX(snap);
            if (isBlockingLeft(ScreenLayout.getTile(col - 1, row + 1)) || isBlockingDown(ScreenLayout.getTile(col, row + 1))) {
                // upperRow here is the row above the sprite.
                upperRow = row - 1;
                if (isBlockingLeft(ScreenLayout.getTile(col - 1, upperRow)) || isBlockingUp(ScreenLayout.getTile(col, upperRow))) {
                    return true;
                } else if (tryPushAside(sprite, (byte) 0, 2, true)) {
                    return true;
                } else {
                    sprite.moveY(-2);
                    return true;
                }
            } else if (tryPushAside(sprite, (byte) 1, 2, true)) {
                return true;
            } else {
                sprite.moveY(2);
                return true;
            }
        } else {
            // In this branch upperRow is the row of the box top; a box inside one row has no
            // corner to slip round.
            upperRow = ownTop / 16;
            if (upperRow == ownBottom / 16) {
                return false;
            }
            // When the sprite's y is in the top row, it is pulled up so its bottom edge ends 1 px
            // above the next row, then an anchor is sought upward.
            if (row == upperRow) {
                if (!isBlockingLeft(ScreenLayout.getTile(col - 1, row + 1))) {
                    return false;
                }
                sprite.moveX(snap);
                sprite.moveY(((row + 1) * 16) - ownBottom - 1);
                tryPushAside(sprite, (byte) 0, 2, true);
                return true;
            } else if (!isBlockingLeft(ScreenLayout.getTile(col - 1, row - 1))) {
                return false;
            } else {
                sprite.moveX(snap);
                sprite.moveY((row * 16) - ownTop + 1);
                tryPushAside(sprite, (byte) 1, 2, true);
                return true;
            }
        }
    }

    /**
     * col comes from ownRight - 5, so a box reaching up to 4 px into the next column still counts
     * in the earlier one. ownRight 66 gives col 3 and snap 64 - 66 - 1 = -3, pulling the right
     * edge back to 63; ownRight 60 gives snap 3.
     */
    private static boolean slideRight(Anchor sprite, int dist) {
        int col = (ownRight - 5) / 16;
        int row = sprite.y / 16;
        int snap = ((col + 1) * 16) - ownRight - 1;
        if (snap >= dist) {
            return false;
        }
        byte tileRight = ScreenLayout.getTile(col + 1, row);
        if (isSolidTile(tileRight)) {
            sprite.moveX(snap);
            DeviceInfo.handleTile(tileRight);
            return true;
        }
        int upperRow;
        if (MainCanvas.isFlying) {
            if (!isSpecialTile(tileRight)) {
                return false;
            }
            sprite.moveX(snap);
            return true;
        } else if (isBlockingRight(tileRight)) {
            sprite.moveX(snap);
            if (isBlockingRight(ScreenLayout.getTile(col + 1, row + 1)) || isBlockingDown(ScreenLayout.getTile(col, row + 1))) {
                upperRow = row - 1;
                if (isBlockingRight(ScreenLayout.getTile(col + 1, upperRow)) || isBlockingUp(ScreenLayout.getTile(col, upperRow))) {
                    return true;
                } else if (tryPushAside(sprite, (byte) 0, 2, true)) {
                    return true;
                } else {
                    sprite.moveY(-2);
                    return true;
                }
            } else if (tryPushAside(sprite, (byte) 1, 2, true)) {
                return true;
            } else {
                sprite.moveY(2);
                return true;
            }
        } else {
            upperRow = ownTop / 16;
            if (upperRow == ownBottom / 16) {
                return false;
            }
            if (row == upperRow) {
                if (!isBlockingRight(ScreenLayout.getTile(col + 1, row + 1))) {
                    return false;
                }
                sprite.moveX(snap);
                sprite.moveY(((row + 1) * 16) - ownBottom - 1);
                tryPushAside(sprite, (byte) 0, 2, true);
                return true;
            } else if (!isBlockingRight(ScreenLayout.getTile(col + 1, row - 1))) {
                return false;
            } else {
                sprite.moveX(snap);
                sprite.moveY((row * 16) - ownTop + 1);
                tryPushAside(sprite, (byte) 1, 2, true);
                return true;
            }
        }
    }

    /**
     * Ids 9 and up stop the move in every slide, before the flying or side checks.
     */
    private static boolean isSolidTile(byte id) {
        return id >= (byte) 9;
    }

    /**
     * Only ids 0 and -2 count as blocked.
     */
    private static boolean isBlockedTile(byte id) {
        return id == (byte) 0 || id == (byte) -2;
    }

    /**
     * -2 and below; consulted only while flying, and also covers the blocked id -2.
     */
    private static boolean isSpecialTile(byte id) {
        return id <= (byte) -2;
    }

    // Tile classes per side; blocked tiles (0, -2) count for every side
    private static boolean isBlockingUp(byte id) {
        // Besides 0 and -2, id 3 blocks only up, 6 blocks up and right, and 7 blocks up and left.
        switch (id) {
            case -2:
            case 0:
            case 3:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    private static boolean isBlockingDown(byte id) {
        // Id 1 blocks only down, 5 blocks down and right, and 8 blocks down and left.
        switch (id) {
            case -2:
            case 0:
            case 1:
            case 5:
            case 8:
                return true;
            default:
                return false;
        }
    }

    private static boolean isBlockingLeft(byte id) {
        // Id 4 blocks only left, 7 blocks left and up, and 8 blocks left and down.
        switch (id) {
            case -2:
            case 0:
            case 4:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    private static boolean isBlockingRight(byte id) {
        // Id 2 blocks only right, 5 blocks right and down, and 6 blocks right and up.
        switch (id) {
            case -2:
            case 0:
            case 2:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }
}
