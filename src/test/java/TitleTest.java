/*
 * Starts each test on the title screen through reset() and picks its entries by index with
 * title(n): 0 is a new game, 1 Continue and 2 help. Scene -2 is the title and 4 the text page. A
 * new game is checked once scene 10 is reached on map 1, with every object loaded, the hero at
 * (64, 64), the starting items and the opening dialogue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The title screen: its entry list, the help page, a new game and Continue without a save. */
@RunWith(GameRunner.class)
public class TitleTest extends GameHarness {
    @Before
    public void title() throws Exception {
        reset();
    }

    @Test
    public void helpShowsTheIntroAndComesBack() throws Exception {
        title(2);
        assertEquals("text page", 4, MainCanvas.curScene);
        // assertSame checks that the private pageLines field refers to the intro text array
        // itself.
        assertSame(GameInfo.introTexts, get(MainCanvas.class, "pageLines"));
        key(DOWN);
        key(RSOFT);
        assertEquals("back on the title", -2, MainCanvas.curScene);
    }

    @Test
    public void newGameReachesMapOneWithTheOpening() throws Exception {
        title(0);
        toScene(10, 40);
        assertEquals(1, MainCanvas.mapIndex);
        for (int i = 0; i < ResourceHub.objectCount; i++) {
            assertNotNull("object " + i, ResourceHub.objects[i]);
        }
        assertEquals("hero x", 64, hero().x);
        assertEquals("hero y", 64, hero().y);
        // The starting bag holds items 300 and 303 and the seeds 101 and 102.
        int[] items = { 300, 303, 101, 102 };
        for (int item : items) {
            assertTrue("starting item " + item, count(item) > 0);
        }
        assertTrue("opening dialogue", Dialog.isOpen());
    }

    @Test
    public void eachDigitSheetHoldsTheTenDigitsOfItsFont() {
        // Fonts 1 to 3 each need a sheet at least ten cells wide, with cell width and height from
        // digitMetrics[font][0] and [1].
        for (int font = 1; font < 4; font++) {
            assertTrue("font " + font, ResourceHub.numberImages[font].getWidth() >= 10 * UiRenderer.digitMetrics[font][0]
                    && ResourceHub.numberImages[font].getHeight() >= UiRenderer.digitMetrics[font][1]);
        }
    }

    @Test
    public void continueWithoutASaveStaysOnTheTitle() throws Exception {
        title(1);
        frames(2);
        // With no save, Continue only shows a toast and stays on scene -2.
        assertEquals("\u6ca1\u6709\u5b58\u6863", toast());
        assertEquals(-2, MainCanvas.curScene);
    }
}
