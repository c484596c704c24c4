/*
 * Turns a touch point into key bits for MainCanvas.heldKeys and draws the matching on-screen
 * controls over a 640x360 screen. setTouch stores the point in touchX/touchY, picks a zone table
 * from MainCanvas.curScene and the menuOpen, overlayShown, confirmShown and Dialog flags, then ORs
 * in the bits of the first zone hit. draw makes the same kind of choice to pick one of five
 * layouts, and each control is drawn pressed or released by passing the bits of its zone to
 * MainCanvas.isKeyPressed. The image fields must be assigned before draw runs, and resetAll is the
 * only method here that clears held bits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudOverlay {
  /**
   * A strip of four equal frames side by side. The left and right pads use frames 0 and 1 when
   * released and frames 2 and 3 when pressed, so a 200-pixel-wide sheet gives 50-pixel frames
   * starting at 0, 50, 100 and 150.
   */
  public static Image hudSheet;
  
  /**
   * Laid out the same way as hudSheet, with four frames, and used for the top and bottom pads at x
   * 47.
   */
  public static Image sideSheet;
  
  /**
   * buttonImage and buttonPressedImage are read with the same source rectangles, so the two images
   * must share one layout.
   */
  public static Image buttonImage;
  
  public static Image buttonPressedImage;
  
  /**
   * Source for the 98x32 corner labels. Different layouts and scenes cut different rectangles from
   * it.
   */
  public static Image labelSheet;
  
  /**
   * touchX and touchY use -1 as the no-touch value. setTouch stops before any zone test when
   * either one is -1.
   */
  public static int touchX = -1;
  
  public static int touchY = -1;
  
  // Each zone is { key bits, x, y, width, height }.
  private static final int[][] menuZones = new int[][] { { 131072, 0, 322, 105, 45 }, { 262144, 535, 322, 105, 45 } };
  
  /**
   * Zone table for scene 10. It has three round buttons on the right (bits 8, 512 and 1), two
   * top-corner keys, a four-way pad on the left and a large button at the bottom right. Each pad
   * zone sets two bits at once, for example 4112 = 4096 + 16.
   */
  private static final int[][] gameZones = new int[][] { 
      { 8, 479, 266, 50, 50 }, { 512, 503, 208, 50, 50 }, { 1, 564, 193, 50, 50 }, { 131072, 0, 0, 
        105, 45 }, { 262144, 535, 0, 105, 45 }, { 4112, 20, 230, 35, 75 }, { 8256, 130, 230, 35, 75 }, { 16388, 55, 195, 75, 35 }, { 33024, 55, 306, 75, 35 }, { 65568, 
        543, 255, 77, 77 } };
  
  /**
   * Holds the same zones as gameZones without the three round buttons.
   */
  private static final int[][] pauseZones = new int[][] { { 131072, 0, 0, 105, 45 }, { 262144, 535, 0, 105, 45 }, { 4112, 20, 230, 35, 75 }, { 8256, 130, 230, 35, 75 }, { 16388, 55, 195, 
        75, 35 }, { 33024, 55, 306, 75, 35 }, { 65568, 
        543, 255, 77, 77 } };
  
  /**
   * Holds the same seven entries as pauseZones but is used only for scene 8.
   */
  private static final int[][] overlayZones = new int[][] { { 131072, 0, 0, 105, 45 }, { 262144, 535, 0, 105, 
        45 }, { 4112, 20, 230, 35, 75 }, { 8256, 130, 230, 35, 75 }, { 16388, 55, 195, 75, 
        35 }, { 33024, 55, 306, 75, 35 }, { 65568, 
        543, 255, 77, 77 } };
  
  /**
   * Holds the pad zones and the large button without the top-corner keys, which matches layout 4
   * drawing no corner labels.
   */
  private static final int[][] lightZones = new int[][] { { 4112, 20, 230, 35, 75 }, { 8256, 130, 230, 35, 75 }, { 16388, 55, 195, 75, 35 }, { 33024, 55, 306, 75, 35 }, { 65568, 
        543, 255, 77, 77 } };
  
  /**
   * A single zone covering the whole screen, so while it is active any touch on the screen sets
   * bit 2048.
   */
  private static final int[][] fullZones = new int[][] { { 2048, 0, 0, 640, 360 } };
  
  private static void clearTouch() {
    touchX = -1;
    touchY = -1;
  }
  
  // Sets the key bits of the first zone containing the touch point.
  private static boolean hitsAnyZone(int[][] zones) {
    // Entries are tried in table order and the first hit wins. Neighbouring pad zones share an
    // edge, so a touch at (55, 230) lies in both the 4112 and 16388 zones and only sets 4112.
    for (byte i = 0; i < zones.length; i = (byte)(i + 1)) {
      if (isInside(touchX, touchY, zones[i][1], zones[i][2], zones[i][3], zones[i][4])) {
        // Bits are OR-ed into MainCanvas.heldKeys and never cleared here. A key stays set until resetAll
        // runs, even after the finger moves to another zone.
        MainCanvas.heldKeys |= zones[i][0];
        return true;
      } 
    } 
    return false;
  }
  
  /**
   * Both edges count as inside, so a zone of width 50 at x 479 accepts x from 479 to 529, which is
   * 51 columns.
   */
  private static boolean isInside(int x, int y, int zx, int zy, int zw, int zh) {
    return (x - zx >= 0 && x - zx <= zw && y - zy >= 0 && y - zy <= zh);
  }
  
  /**
   * All bounds are strict, so a touch on column 0 or row 0 counts as off screen even though
   * menuZones and the corner zones start at 0.
   */
  public static boolean isTouchOnScreen() {
    return (touchX > 0 && touchY > 0 && touchX < 640 && touchY < 360);
  }
  
  /**
   * Stores the point even when no zone is hit or the scene is not listed, so isTouchOnScreen still
   * sees it. Scenes outside the switch set no bits.
   */
  public static void setTouch(int x, int y) {
    touchX = x;
    touchY = y;
    // A release reported as (-1, -1) only clears the stored point. Held bits stay set until
    // resetAll runs.
    if (touchX == -1 || touchY == -1)
      return; 
    // Each case must agree with the matching case in drawForState, so that touchable zones line up
    // with the controls drawn on screen.
    switch (MainCanvas.curScene) {
      case -2:
        if (MainCanvas.menuOpen) {
          hitsAnyZone(pauseZones);
        } else {
          hitsAnyZone(menuZones);
        } 
        return;
      case -3:
      case 5:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
        // While the overlay is shown these scenes take no touch input at all. Breaking out of the
        // switch has the same effect as returning.
        if (MainCanvas.overlayShown)
          break; 
        hitsAnyZone(pauseZones);
        return;
      case 4:
        // With the confirm prompt up, any touch on screen answers it through bit 2048, and
        // drawForState draws no controls.
        if (MainCanvas.confirmShown) {
          hitsAnyZone(fullZones);
        } else {
          hitsAnyZone(lightZones);
        } 
        return;
      case 8:
        hitsAnyZone(overlayZones);
        return;
      case 10:
        // An open dialog or a shown overlay turns off every game zone, so touches are left for
        // other handlers.
        if (Dialog.isOpen())
          return; 
        if (MainCanvas.overlayShown)
          return; 
        hitsAnyZone(gameZones);
        return;
      // On screen 3 the zone tables are the other way round from screen -2. A confirm prompt
      // uses menuZones, which sit at the bottom corners, and the draw for layout 0 places labels
      // at y 323 to match.
      case 3:
        if (MainCanvas.confirmShown) {
          hitsAnyZone(menuZones);
        } else {
          hitsAnyZone(pauseZones);
        } 
        return;
    } 
  }
  
  /**
   * This clears key bits as well as the touch point. resetTouch leaves MainCanvas.heldKeys as it is.
   */
  public static void resetAll() {
    clearTouch();
    MainCanvas.heldKeys = 0;
  }
  
  public static void resetTouch() {
    clearTouch();
  }
  
  /**
   * Picks a layout number for the current scene. Layouts 2 and 3 draw identical controls, and
   * scenes not listed draw nothing.
   */
  private static void drawForState(Graphics g) {
    switch (MainCanvas.curScene) {
      // With the menu closed, touches still hit menuZones but nothing is drawn for them here.
      case -2:
        if (MainCanvas.menuOpen)
          drawLayout(g, (byte)2); 
        return;
      case -3:
      case 5:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
        drawLayout(g, (byte)2);
        return;
      case 4:
        if (!MainCanvas.confirmShown)
          drawLayout(g, (byte)4); 
        return;
      case 8:
        drawLayout(g, (byte)3);
        return;
      case 10:
        if (Dialog.isOpen())
          return; 
        drawLayout(g, (byte)1);
        return;
      case 3:
        if (MainCanvas.confirmShown) {
          drawLayout(g, (byte)0);
        } else {
          drawLayout(g, (byte)2);
        } 
        return;
    } 
  }
  
  /**
   * Skips drawing whenever the overlay is shown. setTouch does not check the overlay for scene 8,
   * so touches can still reach overlayZones there while no controls are drawn.
   */
  public static void draw(Graphics g) {
    if (MainCanvas.overlayShown)
      return; 
    drawForState(g);
  }
  
  /**
   * Draws one control set. Each pressed state comes from MainCanvas.isKeyPressed with the same bit
   * value that the matching zone ORs into heldKeys.
   */
  private static void drawLayout(Graphics g, byte layout) {
    // Resets the clip to the full screen so that a clip left by earlier drawing cannot cut off the
    // controls.
    g.setClip(0, 0, 640, 360);
    switch (layout) {
      case 0:
        UiRenderer.drawImageClipped(g, labelSheet, 4, 77, 98, 32, 0, 5, 323);
        UiRenderer.drawImageClipped(g, labelSheet, 107, 77, 98, 32, 0, 537, 323);
        return;
      case 1:
        // Pressed uses frame 2 (x = width/2) and released uses frame 0. The right pad below uses
        // frames 3 and 1, and sideSheet follows the same pattern.
        if (MainCanvas.isKeyPressed(4112)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 2, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 25, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, 0, 0, hudSheet.getWidth() / 4, hudSheet.getHeight(), 0, 
              25, 226);
        } 
        if (MainCanvas.isKeyPressed(8256)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4 * 3, 0, hudSheet
              .getWidth() / 4, hudSheet.getHeight(), 0, 122, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 122, 226);
        } 
        if (MainCanvas.isKeyPressed(16388)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 2, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 204);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, 0, 0, sideSheet.getWidth() / 4, sideSheet.getHeight(), 0, 
              47, 204);
        } 
        if (MainCanvas.isKeyPressed(33024)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4 * 3, 0, sideSheet
              .getWidth() / 4, sideSheet.getHeight(), 0, 47, 300);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 300);
        } 
        // Layout 1 cuts its corner labels from different rectangles than layouts 2 and 3, so the
        // in-game labels look different from the pause ones.
        UiRenderer.drawImageClipped(g, labelSheet, 108, 4, 98, 32, 0, 5, 5);
        UiRenderer.drawImageClipped(g, labelSheet, 107, 41, 98, 32, 0, 537, 5);
        // The large button is drawn at (544, 262), while its zone starts at (543, 255).
        if (MainCanvas.isKeyPressed(65568)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 74, 80, 77, 77, 0, 544, 262);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 74, 80, 77, 77, 0, 544, 262);
        } 
        if (MainCanvas.isKeyPressed(1)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 96, 11, 50, 50, 0, 564, 193);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 96, 11, 50, 50, 0, 564, 193);
        } 
        // While the tutorial flag is set, this button blinks whether or not its key is held: it
        // shows the pressed image when frameCount % 12 is 0 to 5 and the normal image when it is 6
        // to 11. For example, frame 17 gives 5 and shows the pressed image.
        if (Tutorial.highlightButton) {
          if (MainCanvas.frameCount % 12 < 6) {
            UiRenderer.drawImageClipped(g, buttonPressedImage, 9, 85, 50, 50, 0, 479, 266);
          } else {
            UiRenderer.drawImageClipped(g, buttonImage, 9, 85, 50, 50, 0, 479, 266);
          } 
        } else if (MainCanvas.isKeyPressed(8)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 9, 85, 50, 50, 0, 479, 266);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 9, 85, 50, 50, 0, 479, 266);
        } 
        if (MainCanvas.isKeyPressed(512)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 33, 27, 50, 50, 0, 503, 208);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 33, 27, 50, 50, 0, 503, 208);
        } 
        break;
      // Layout 2 draws the pad, both corner labels and the large button, matching the zones in
      // pauseZones.
      case 2:
        if (MainCanvas.isKeyPressed(4112)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 2, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 25, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, 0, 0, hudSheet.getWidth() / 4, hudSheet.getHeight(), 0, 
              25, 226);
        } 
        if (MainCanvas.isKeyPressed(8256)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4 * 3, 0, hudSheet
              .getWidth() / 4, hudSheet.getHeight(), 0, 122, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 122, 226);
        } 
        if (MainCanvas.isKeyPressed(16388)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 2, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 204);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, 0, 0, sideSheet.getWidth() / 4, sideSheet.getHeight(), 0, 
              47, 204);
        } 
        if (MainCanvas.isKeyPressed(33024)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4 * 3, 0, sideSheet
              .getWidth() / 4, sideSheet.getHeight(), 0, 47, 300);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 300);
        } 
        UiRenderer.drawImageClipped(g, labelSheet, 3, 4, 98, 32, 0, 5, 5);
        UiRenderer.drawImageClipped(g, labelSheet, 3, 41, 98, 32, 0, 537, 5);
        if (MainCanvas.isKeyPressed(65568)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 74, 80, 77, 77, 0, 544, 262);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 74, 80, 77, 77, 0, 544, 262);
        } 
        break;
      // Layout 3 repeats layout 2 exactly, so changing one without the other makes scene 8 look
      // different from the pause scenes.
      case 3:
        if (MainCanvas.isKeyPressed(4112)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 2, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 25, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, 0, 0, hudSheet.getWidth() / 4, hudSheet.getHeight(), 0, 
              25, 226);
        } 
        if (MainCanvas.isKeyPressed(8256)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4 * 3, 0, hudSheet
              .getWidth() / 4, hudSheet.getHeight(), 0, 122, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 122, 226);
        } 
        if (MainCanvas.isKeyPressed(16388)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 2, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 204);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, 0, 0, sideSheet.getWidth() / 4, sideSheet.getHeight(), 0, 
              47, 204);
        } 
        if (MainCanvas.isKeyPressed(33024)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4 * 3, 0, sideSheet
              .getWidth() / 4, sideSheet.getHeight(), 0, 47, 300);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 300);
        } 
        UiRenderer.drawImageClipped(g, labelSheet, 3, 4, 98, 32, 0, 5, 5);
        UiRenderer.drawImageClipped(g, labelSheet, 3, 41, 98, 32, 0, 537, 5);
        if (MainCanvas.isKeyPressed(65568)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 74, 80, 77, 77, 0, 544, 262);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 74, 80, 77, 77, 0, 544, 262);
        } 
        break;
      // Layout 4 draws the pad and the large button with no corner labels, in step with lightZones
      // having no corner zones.
      case 4:
        if (MainCanvas.isKeyPressed(4112)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 2, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 25, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, 0, 0, hudSheet.getWidth() / 4, hudSheet.getHeight(), 0, 
              25, 226);
        } 
        if (MainCanvas.isKeyPressed(8256)) {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4 * 3, 0, hudSheet
              .getWidth() / 4, hudSheet.getHeight(), 0, 122, 226);
        } else {
          UiRenderer.drawImageClipped(g, hudSheet, hudSheet.getWidth() / 4, 0, hudSheet.getWidth() / 4, 
              hudSheet.getHeight(), 0, 122, 226);
        } 
        if (MainCanvas.isKeyPressed(16388)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 2, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 204);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, 0, 0, sideSheet.getWidth() / 4, sideSheet.getHeight(), 0, 
              47, 204);
        } 
        if (MainCanvas.isKeyPressed(33024)) {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4 * 3, 0, sideSheet
              .getWidth() / 4, sideSheet.getHeight(), 0, 47, 300);
        } else {
          UiRenderer.drawImageClipped(g, sideSheet, sideSheet.getWidth() / 4, 0, sideSheet.getWidth() / 4, 
              sideSheet.getHeight(), 0, 47, 300);
        } 
        if (MainCanvas.isKeyPressed(65568)) {
          UiRenderer.drawImageClipped(g, buttonPressedImage, 74, 80, 77, 77, 0, 544, 262);
        } else {
          UiRenderer.drawImageClipped(g, buttonImage, 74, 80, 77, 77, 0, 544, 262);
        } 
        break;
    } 
  }
}
