/*
 * Checks the demo programs through their windows and lookups. Each KeyDemo frame gets synthetic
 * key events from forwarded, and the test compares the presses that reach a recorded listener with
 * what that frame should pass on. The testusbdllthread window is looked for among all open frames,
 * and LangCode is checked for mapped and unmapped language ids.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;

import com.peltanex.testusbdllthread;
import com.peltanex.util.LangCode;

import org.junit.Test;

/** Job 10: the KeyDemo frames, testusbdllthread and LangCode (the frames need a display). */
public class DemoProgramsTest {

    /**
     * Dispatches presses (a negative code: a release), and one release, to the frame as AWT does;
     * returns the key codes its listener got.
     */
    static List<Integer> forwarded(JFrame frame, int... keyCodes) throws Exception {
        // Only KEY_PRESSED events reaching this listener are recorded; releases shape what the
        // frame does but are never listed.
        final List<Integer> got = new ArrayList<Integer>();
        frame.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                got.add(e.getKeyCode());
            }
        });
        // A negative code becomes a KEY_RELEASED of its absolute value, e.g. -VK_ALT releases Alt.
        for (int code : keyCodes)
            frame.dispatchEvent(new KeyEvent(frame, code < 0 ? KeyEvent.KEY_RELEASED : KeyEvent.KEY_PRESSED, 0, 0,
                    Math.abs(code), KeyEvent.CHAR_UNDEFINED));
        // Every sequence ends with a release, so the last press is always followed by one.
        frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED));
        assertTrue(frame.isVisible());
        // The frame is disposed here so that no test leaves a window open.
        frame.dispose();
        return got;
    }

    static List<Integer> keys(int... codes) {
        List<Integer> list = new ArrayList<Integer>();
        for (int c : codes)
            list.add(c);
        return list;
    }

    @Test
    public void msrFrameForwardsEveryPress() throws Exception {
        assertEquals(keys(KeyEvent.VK_A, KeyEvent.VK_F1), forwarded(new com.alrobex.jpos.KeyDemo(), KeyEvent.VK_A, KeyEvent.VK_F1));
    }

    @Test
    public void keylockFrameForwardsEveryOtherFunctionKey() throws Exception {
        // Of F1, F2, A, F3 and F7, only F1 and F3 are expected to come through.
        assertEquals(keys(KeyEvent.VK_F1, KeyEvent.VK_F3), forwarded(new com.galdato.jpos.KeyDemo(),
                KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_A, KeyEvent.VK_F3, KeyEvent.VK_F7));
    }

    @Test
    public void keyboardFrameForwardsAltOrCtrlAndTheNextKey() throws Exception {
        // The sequence is B, Alt pressed then released, A, C, Ctrl, D; only Alt and the A after it
        // are expected.
        assertEquals(keys(KeyEvent.VK_ALT, KeyEvent.VK_A), forwarded(new com.lantavel.jpos.KeyDemo(),
                KeyEvent.VK_B, KeyEvent.VK_ALT, -KeyEvent.VK_ALT, KeyEvent.VK_A, KeyEvent.VK_C, KeyEvent.VK_CONTROL, KeyEvent.VK_D));
    }

    @Test
    public void testusbdllthreadShowsItsWindow() throws Exception {
        // main returns no frame, so the window is searched for by title and visibility among all
        // frames.
        testusbdllthread.main(new String[0]);
        boolean shown = false;
        for (Frame f : Frame.getFrames())
            shown |= f.isVisible() && f.getTitle().equals("Sample example.keyboard. Test Application");
        assertTrue(shown);
    }

    @Test
    public void langCodeMapsUsbLanguageIds() {
        assertEquals(Locale.US, LangCode.getLocale(0x0409));
        assertEquals(Locale.CANADA_FRENCH, LangCode.getLocale(0x0C0C));
        // 0x080A is expected to give a locale with a language and no country.
        assertEquals(new Locale("es", ""), LangCode.getLocale(0x080A));
        // An id the table does not map gives null.
        assertNull(LangCode.getLocale(0x0401));
    }
}
