/*
 * Runs the Kaleemat MIDlet with no window and works each of its screens as a phone user would.
 * startMIDlet launches it once, and each job then fires commands by their labels, types into the
 * search field or presses keys through the shared display. It then polls with await until the
 * screen or the result list has changed. The static display and mainForm carry state from job to
 * job, so the name order matters: job01 captures mainForm, later jobs start and end on it, and
 * job10 ends the MIDlet. Results are read through reflection on private fields, and each entry is
 * fetched on the event thread with callSerially.
 */
package com.norradex.kaleemat;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.KeypadCanvas;
import unnamed.Results;
import unnamed.ResultItem;

/**
 * Each job of the MIDlet, worked as a phone user would, in MicroEmulator with no window.
 * One MIDlet runs for the whole class; the jobs run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KaleematTest {
    /**
     * The running MIDlet's DisplayAccess, set once in startMIDlet; every helper reads the current
     * screen and sends commands and keys through it.
     */
    static DisplayAccess display;
    /**
     * Set by job01. Item 0 is the search TextField and item 1 the result list, which shown(),
     * firstVisible() and lastVisible() read reflectively, so a later job run alone would meet null
     * here.
     */
    static Form mainForm;

    @BeforeClass
    public static void startMIDlet() {
        // The class loader option is there so that the test's casts to KeypadCanvas and ResultItem
        // and its reads of Kaleemat.instance work on the classes the MIDlet itself runs.
        Headless.main(new String[] {"--usesystemclassloader", "com.norradex.kaleemat.Kaleemat"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The first screen may not be set yet when the launch call comes back, so the test polls
        // rather than reading getCurrent at once.
        await("the welcome screen", () -> display.getCurrent() != null);
    }

    @Test
    public void job01WelcomeScreenThenMainFormAndAbout() {
        Form splash = (Form) display.getCurrent();
        // The welcome form holds an image at item 0 and the credit text at item 2.
        assertTrue(splash.get(0) instanceof ImageItem);
        assertTrue(((StringItem) splash.get(2)).getText().contains("حسنين محمد مخلوف"));
        command("موافق");
        await("the main form", () -> "كلمات القرآن".equals(display.getCurrent().getTitle()));
        mainForm = (Form) display.getCurrent();
        command("حول كلمات القرآن");
        // The about command shows the very same welcome Form again, so the check is by identity
        // and not by title.
        await("the welcome screen again", () -> display.getCurrent() == splash);
        command("موافق");
        await("the main form again", () -> display.getCurrent() == mainForm);

        // an error, as painting shows it, is left with the alert's موافق
        Kaleemat.instance.showError("Error in paint:");
        // showError puts up an Alert in front of the main form.
        await("the error alert", () -> display.getCurrent() instanceof javax.microedition.lcdui.Alert);
        command("موافق");
        await("the main form after the error", () -> display.getCurrent() == mainForm);
    }

    @Test
    public void job02AutomaticSearchOnceTypingPauses() {
        type("الرح");
        // No بحث command is sent: once typing pauses, the worker searches on its own, finding
        // three entries for الرح.
        await("results with no command", () -> shown() != null && shown().size() == 3);
        // Each entry reads as word|location, built by entries().
        assertEquals("[الرَّحْمَٰنِ|1#001, الرَّحْمَٰنِ الرَّحِيمِ|1#003, الرَّحِيمِ|1#001]", entries(shown()));
    }

    @Test
    public void job03SettingsAreSavedAndLoaded() throws Exception {
        command("الضبط");
        // Choice group 0 sets the font size, where index 2 is saved as Font.SIZE_LARGE. Group 1
        // holds two flags, both cleared here.
        Form form = awaitForm("الضبط");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(1)).setSelectedFlags(new boolean[] {false, false});
        command("موافق");
        await("the main form", () -> display.getCurrent() == mainForm);
        // Passing false means the store must already exist, so this also proves that pressing
        // موافق wrote it.
        RecordStore rs = RecordStore.openRecordStore("settings", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(
                rs.enumerateRecords(null, null, false).nextRecord()));
        // Record layout: one int for the font size, then one boolean for each flag of group 1, in
        // order.
        assertEquals(javax.microedition.lcdui.Font.SIZE_LARGE, saved.readInt());
        assertFalse(saved.readBoolean());
        assertFalse(saved.readBoolean());

        // another record, as an earlier run would have left, is brought back by loadSettings
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(javax.microedition.lcdui.Font.SIZE_SMALL);
        out.writeBoolean(false);
        out.writeBoolean(true);
        // Overwrites the first record with SIZE_SMALL, false, true, as an earlier run could have
        // left it; loadSettings must then map SIZE_SMALL back to index 0.
        rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        Kaleemat.instance.loadSettings();
        command("الضبط");
        form = awaitForm("الضبط");
        assertEquals(0, ((ChoiceGroup) form.get(0)).getSelectedIndex());
        assertFalse(((ChoiceGroup) form.get(1)).isSelected(0));
        assertTrue(((ChoiceGroup) form.get(1)).isSelected(1));
        command("موافق");
        await("the main form", () -> display.getCurrent() == mainForm);
    }

    @Test
    public void job04WordSearchByCommand() {
        // ask waits until the worker is idle before pressing بحث, so the command answers exactly
        // this text.
        ask("اياك");
        await("the results of بحث", () -> shown() != null && shown().size() == 1);
        Results found = shown();
        assertEquals("[إِيَّاكَ نَعْبُدُ|1#005]", entries(found));
        assertEquals("نخصك وحدك بالعبادة والطاعة", get(found, 0, "meaning"));

        // An empty query clears the result list to null, raises no alert and leaves the main form
        // current.
        ask("");
        await("no results and no error", () -> shown() == null);
        assertSame(mainForm, display.getCurrent());
    }

    @Test
    public void job05LocationSearch() {
        // The list holds surah 2's entries from 2#001 onwards, 17 in all, and scrolls so the asked
        // verse is the first one shown. Index 0 is 2#001 and index 6 is 2#255.
        search("2#255");
        assertEquals(17, shown().size());
        assertEquals("2#001", location(shown(), 0));
        assertEquals(6, firstVisible());
        assertEquals("2#255", location(shown(), firstVisible()));

        // A surah number alone lists every verse of that surah.
        search("112");
        assertEquals("[قُلْ هُوَ اللَّهُ أَحَدٌ|112#001, الصَّمَدُ|112#002, لَمْ يَلِدْ وَلَمْ يُولَدْ|112#003, "
                + "كُفُوًا أَحَدٌ|112#004]", entries(shown()));
        search("1#");
        // For 1#, the last of the 13 entries, index 12, is 1#007.
        assertEquals(13, shown().size());
        assertEquals("1#007", location(shown(), 12));

        // asked again while the worker still reads the last answer: the new request is not lost
        Object documents = field(field(Kaleemat.instance, "searcher"), "thezaurus");
        Thread worker = (Thread) field(Kaleemat.instance, "workerThread");
        // A new request is typed and sent while the worker is stalled. After the monitor is
        // released, the list must show the four entries of 112# and not the answer to 2#.
        synchronized (documents) {
            ask("2#");
            // The top stack frame lying in DocumentStore confirms that the worker is blocked on
            // reading documents and not somewhere else.
            await("the worker reading the answer", () -> worker.getState() == Thread.State.BLOCKED
                    && worker.getStackTrace()[0].getClassName().endsWith("DocumentStore"));
            type("112#");
            command("بحث");
        }
        await("the second answer", () -> shown() != null && shown().size() == 4);
    }

    @Test
    public void job06SurahList() {
        command("اختر سورة");
        await("the surah list", () -> display.getCurrent() instanceof javax.microedition.lcdui.List);
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) display.getCurrent();
        assertEquals(114, list.size());
        // Indexes are zero-based, so 111 is surah 112. Choosing it fills the field with 112# and
        // searches at once.
        list.setSelectedIndex(111, true);
        display.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
        await("the main form", () -> display.getCurrent() == mainForm);
        assertEquals("112#", searchField().getString());
        assertEquals(4, shown().size());
        assertEquals("112#004", location(shown(), 3));
    }

    @Test
    public void job07ArabicKeypad() {
        command("ادخل نص عربي");
        await("the keypad", () -> display.getCurrent() instanceof KeypadCanvas);
        KeypadCanvas keypad = (KeypadCanvas) display.getCurrent();
        key(keypad.getKeyCode(Canvas.FIRE));                 // ا, where the cursor starts
        key(keypad.getKeyCode(Canvas.UP));                   // wraps to the last row
        key(keypad.getKeyCode(Canvas.UP));
        key(keypad.getKeyCode(Canvas.LEFT));
        key(keypad.getKeyCode(Canvas.FIRE));                 // ل
        key(keypad.getKeyCode(Canvas.LEFT));
        key(keypad.getKeyCode(Canvas.FIRE));                 // م
        key(Canvas.KEY_NUM0);
        key(keypad.getKeyCode(Canvas.FIRE));
        key(Canvas.KEY_STAR);
        // After these keys the text is the three letters plus a trailing space. KEY_POUND then
        // removes the last character.
        await("the typed text", () -> "الم ".equals(keypad.text));
        key(Canvas.KEY_POUND);
        await("one letter less", () -> "الم".equals(keypad.text));
        // موافق on the keypad copies its text into the main form's search field.
        command("موافق");
        await("the main form", () -> display.getCurrent() == mainForm);
        assertEquals("الم", searchField().getString());
    }

    @Test
    public void job08Help() {
        command("تعليمات");
        // The help form has an empty title, and awaitForm tells it apart from the main form by
        // identity.
        Form help = awaitForm("");
        assertTrue(((StringItem) help.get(0)).getText().startsWith("برنامج \"كلمات القرآن\""));
        command("موافق");
        await("the main form", () -> display.getCurrent() == mainForm);

        command("ادخل نص عربي");
        await("the keypad", () -> display.getCurrent() instanceof KeypadCanvas);
        Displayable keypad = display.getCurrent();
        // Help opened from the keypad returns to the keypad, so it takes two presses of موافق to
        // get back to the main form.
        command("تعليمات");
        assertTrue(((StringItem) awaitForm("").get(0)).getText().startsWith("اضغط الاسهم"));
        command("موافق");
        await("the keypad again", () -> display.getCurrent() == keypad);
        command("موافق");
        await("the main form", () -> display.getCurrent() == mainForm);
    }

    @Test
    public void job09ResultListPagesWithKeys2And8() {
        search("2#");
        // lastVisible below 16 proves the answer runs to more than one page.
        await("the first page painted", () -> lastVisible() > 0 && lastVisible() < 16);
        int firstPageEnd = lastVisible();
        // KEY_NUM8 sets firstVisible at once to the entry after the last one shown: a first page
        // ending at 5 gives 6. lastVisible changes only on the next paint, hence the await.
        resultKey(Canvas.KEY_NUM8);
        assertEquals(firstPageEnd + 1, firstVisible());
        await("the second page painted", () -> lastVisible() > firstPageEnd);
        int secondPageEnd = lastVisible();
        resultKey(Canvas.KEY_NUM8);
        assertEquals(secondPageEnd + 1, firstVisible());
        await("the third page painted", () -> lastVisible() >= secondPageEnd + 1);
        resultKey(Canvas.KEY_NUM2);
        // KEY_NUM2 goes back one page, so that the page ends no later than the entry where the
        // third page began.
        await("a page back, ending where the third page begins", () -> firstVisible() <= secondPageEnd);
    }

    @Test
    public void job10Exit() {
        command("خروج");
        // Exit ends the MIDlet, so the bridge no longer reports Kaleemat.instance as the current
        // MIDlet.
        await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Kaleemat.instance);
    }

    // ---------------------------------------------------------------- helpers

    static void await(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to ten seconds, then fails with the description of what was
        // awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static Form awaitForm(String title) {
        // mainForm is ruled out so that a title match cannot be taken from the form the test just
        // left.
        await("the form " + title, () -> display.getCurrent() instanceof Form
                && display.getCurrent() != mainForm && title.equals(display.getCurrent().getTitle()));
        return (Form) display.getCurrent();
    }

    static void command(String label) {
        // Looks up the commands of the current screen's UI and fires the first one whose label
        // matches, with the current displayable as source; the test fails if none matches.
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                display.commandAction(c, display.getCurrent());
                return;
            }
        }
        fail("no command " + label + " on " + display.getCurrent());
    }

    /**
     * A key for the result list, delivered on the event thread as the phone's form delivers it:
     * MicroEmulator 2.0.4 gives a CustomItem neither focus nor keys.
     */
    static void resultKey(int keyCode) {
        onEventThread(() -> {
            ((ResultItem) mainForm.get(1)).keyPressed(keyCode);
            return null;
        });
    }

    /** Runs on the event thread, as painting does: results are read from one stream at a time. */
    static <T> T onEventThread(java.util.function.Supplier<T> task) {
        java.util.concurrent.CompletableFuture<T> done = new java.util.concurrent.CompletableFuture<>();
        // callSerially runs the task on the event thread, and the future hands its value back,
        // waiting at most ten seconds.
        javax.microedition.lcdui.Display.getDisplay(Kaleemat.instance).callSerially(() -> done.complete(task.get()));
        try {
            return done.get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void key(int keyCode) {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // The pause gives the canvas time to handle the key before the next one.
        try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    static TextField searchField() {
        return (TextField) mainForm.get(0);
    }

    /** Types into the search field: the form tells the MIDlet, as it does for the phone's keys. */
    static void type(String text) {
        searchField().setString(text);
        // setString alone does not notify the form's listener, so the change is reported
        // explicitly, as a user's typing would be.
        searchField().notifyStateChanged();
    }

    /** Types, and once the worker has taken the change in, asks with "بحث". */
    static void ask(String text) {
        type(text);
        Thread worker = (Thread) field(Kaleemat.instance, "workerThread");
        // A WAITING worker has taken in the typed change and is idle, so بحث starts a new search
        // and does not race with the automatic one.
        await("the worker waiting", () -> worker.getState() == Thread.State.WAITING);
        command("بحث");
    }

    /** Asks with "بحث", then waits for the result list to show the answer. */
    static void search(String text) {
        Results before = shown();
        ask(text);
        // A new answer is a new Results object, so the previous one is compared by identity.
        await("the results of " + text, () -> shown() != before && shown() != null);
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself; an inherited field, or one
            // that is missing, ends in an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The results that the result list shows. */
    static Results shown() {
        return (Results) field(mainForm.get(1), "results");
    }

    static int firstVisible() {
        return (Integer) field(mainForm.get(1), "firstVisible");
    }

    static int lastVisible() {
        return (Integer) field(mainForm.get(1), "lastVisible");
    }

    static String get(Results results, int index, String name) {
        return onEventThread(() -> {
            try {
                // get may read from the dictionary's stream, so it runs on the event thread beside
                // painting, and its IOException fails the test.
                return (String) results.get(index).get(name);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    static String location(Results results, int index) {
        return get(results, index, "location");
    }

    static String entries(Results results) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            // One entry per result, for example الصَّمَدُ|112#002.
            out.add(get(results, i, "word") + "|" + location(results, i));
        }
        return out.toString();
    }
}
