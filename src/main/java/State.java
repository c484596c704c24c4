/**
 * The ending and game-over sequence of script events 58, 59 and 32: mode picks the sequence (0
 * is game over) and count is its frame counter, advanced once a frame while DeviceInfo.gameOver
 * is set.
 */
public final class State {
    public static int count = 0;
    public static int mode = 0;

    public static void update() {
        // No upper bound; the counter only grows until reset puts it back to zero.
        count++;
    }

    public static void reset() {
        count = 0;
        mode = 0;
    }

    /**
     * Turns the lead hero to face the given direction (0 up, 1 down, 2 left, 3 right).
     */
    public static void setLeadHeroFacing(int facing) {
        Anchor hero = ResourceHub.objects[BattleManager.teamIds[0]];
        hero.place(hero.x, hero.y, (byte) facing);
        // The facing goes both through place and into state, so both hold the same value.
        hero.state = (byte) facing;
    }
}
