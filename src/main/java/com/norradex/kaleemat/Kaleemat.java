/*
 * Runs a phone application that looks up word meanings either by typed text or by a surah#verse
 * location, showing the matches in a result item under a text field. The UI thread handles
 * commands and text edits. A worker thread started in startApp runs a small state machine that
 * waits on this object's monitor, searches through a Searcher and refreshes the result view. Both
 * threads share searchRequested, lastInput, lastInputTime, searchActive, searchMode, lastSearch
 * and results; edits and the search command set these fields and call notify to wake the worker.
 * Font size, auto-search and splash flags are kept in a record store.
 */
package com.norradex.kaleemat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.ArabicMatcher;
import unnamed.PropertyMap;
import unnamed.DigitMatcher;
import unnamed.SettingsForm;
import unnamed.KeypadCanvas;
import unnamed.TextMatcher;
import unnamed.ResultItem;
import unnamed.EntryRenderer;
import unnamed.Searcher;
import unnamed.Results;

/**
 * MIDlet for looking up the meanings of words of the Quran, by word
 * or by location (surah#verse).
 */
public class Kaleemat extends MIDlet
                    implements CommandListener, ItemStateListener, Runnable {
    /**
     * Static handle to the most recently constructed MIDlet, assigned in the constructor.
     */
    public static Kaleemat instance;
    public Kaleemat(){
        instance = this;
        display = Display.getDisplay(this);
    }
    /**
     * The workerThread check makes a resume after pauseApp a no-op, so forms, searcher and thread
     * are built only once.
     */
    public void startApp(){
        if(workerThread != null){
            return; // resumed after pauseApp: already running
        }
        try{
            // Must run before loadSettings, because loadSettings reads textView.plainFont and
            // textView is created inside getMainForm.
            getMainForm();
            searcher = new Searcher("/kaleemat");

            // searchMode and these flags are set before loadSettings, since loadSettings derives
            // searchActive from searchMode and may override autoSearchEnabled and displayOption.
            searchActive = autoSearchEnabled = true;
            searchMode = SEARCH_WORD;
            running = true;
            lastInput = "";
            loadSettings();

            // launch thread
            workerThread = new Thread(this);
            // The thread is started only after running is true; otherwise run would leave its loop
            // at once.
            workerThread.start();
            // show initial display
            Display.getDisplay(this).setCurrent(displayOption ? getSplashForm() : mainForm);
        }catch(Exception ex){
            showError("Error in init:" + ex.toString());
            ex.printStackTrace();
        }
    }
    public void pauseApp(){
    }
    /**
     * Clearing running and then calling notifyAll wakes a worker blocked in wait, so it re-checks
     * its loop condition and ends.
     */
    public void destroyApp(boolean unconditional){
        running = false;
        synchronized(this) {
            this.notifyAll();
        }
    }
    /* ------------------------------------------------------------
     * MAIN FORM AND COMMANDS
     * ------------------------------------------------------------*/
    private Form mainForm;
    /**
     * Commands are compared by identity in commandAction, so each must stay the same instance once
     * created.
     */
    private Command searchCommand;
    private Command aboutCommand;
    private Command exitCommand;
    private Command selectSurahCommand;
    private Command okCommand;
    private Command arabicInputCommand;
    private Command settingsCommand;
    private Command helpCommand;

    private TextField searchField;
    private ResultItem resultCanvas;
    /**
     * The forms and lists below are built lazily on first use and reused afterwards.
     */
    private KeypadCanvas arabicInputForm;
    private SettingsForm settingsForm;
    private List surahList;
    private Form helpForm;
    private Displayable splashForm;

    // we need to know previous form to go back to in case of help menu
    private Displayable previousDisplay;

    /**
     * searchMode is chosen in itemStateChanged: input starting with a digit selects
     * SEARCH_LOCATION, anything else SEARCH_WORD.
     */
    private static final int SEARCH_WORD     = 1;
    private static final int SEARCH_LOCATION = 2;
    private int searchMode;

    // drawing context elements
    private EntryRenderer textView;
    /**
     * -1 leaves the result list position alone; any other value is the top index applied in
     * updateResultView after a surah#verse search.
     */
    private int scrollIndex;

    // search db
    private TextMatcher wordMatcher     = new ArabicMatcher();
    private TextMatcher locationMatcher = new DigitMatcher();
    private Searcher searcher;

    // worker thread parameters
    private boolean searchActive;
    /**
     * autoSearchEnabled is the user setting, while searchActive is the effective flag: it is
     * forced to false whenever the input is a location.
     */
    private boolean autoSearchEnabled;  // set to true for full auto search
    private boolean running;
    private Thread workerThread;
    /**
     * Time of the last word-mode edit; the worker waits until 1000 ms after it before showing
     * auto-search results.
     */
    private long lastInputTime;
    /**
     * Last text seen in the search field, normalized so it is never null; the worker compares it
     * with lastSearch to tell whether the results are stale.
     */
    private String lastInput;
    private Results results;

    // request full search invocation
    private boolean searchRequested;

    /**
     * Text that the latest searchWord call ran on, or null if the field gave no text.
     */
    private String lastSearch;
    private boolean displayOption = true; // true to display splash screen on startup
    private Display display;
    private final static String RECORD_STORE_NAME = "settings";

    /**
     * Builds the main form on first call. okCommand is created here but not added to this form; it
     * is shared by the other screens. The result item gets the form height minus the field's
     * preferred height minus a 5-pixel margin, e.g. 300 - 40 - 5 = 255.
     */
    private Form getMainForm(){
        if(mainForm == null){
            mainForm = new Form("كلمات القرآن");

            okCommand = new Command("موافق", Command.BACK, 1);


            searchCommand = new Command("بحث" ,Command.OK, 1);
            mainForm.addCommand(searchCommand);

            selectSurahCommand = new Command("اختر سورة" ,Command.SCREEN, 2);
            mainForm.addCommand(selectSurahCommand);

            arabicInputCommand = new Command("ادخل نص عربي" ,Command.SCREEN, 3);
            mainForm.addCommand(arabicInputCommand);

            settingsCommand = new Command("الضبط" ,Command.SCREEN, 4);
            mainForm.addCommand(settingsCommand);

            aboutCommand = new Command( "حول كلمات القرآن" ,
                                        Command.HELP, 5);
            mainForm.addCommand(aboutCommand);

            helpCommand = new Command( "تعليمات" , Command.HELP, 6);
            mainForm.addCommand(helpCommand);

            exitCommand = new Command("خروج" ,Command.EXIT, 7);
            mainForm.addCommand(exitCommand);

            searchField = new TextField("", "", 20, TextField.ANY);
            searchField.setConstraints(TextField.NON_PREDICTIVE);
            // Requests the Arabic Unicode block input mode. Devices may treat this as a hint only.
            searchField.setInitialInputMode("UCB_ARABIC");
            mainForm.append(searchField);

            int width  = mainForm.getWidth();
            int height = mainForm.getHeight() - searchField.getPreferredHeight() - 5;

            textView = new EntryRenderer(Display.getDisplay(this), Font.getDefaultFont());
            resultCanvas = new ResultItem(textView, width, height);
            resultCanvas.host = this;
            mainForm.append(resultCanvas);

            // set command listeners
            mainForm.setCommandListener(this);
            mainForm.setItemStateListener(this);
        }
        return mainForm;
    }
    /**
     * Dispatches on the command and on the screen it came from. okCommand is shared by several
     * screens, so each OK branch also tests d. Any exception becomes an error alert that names the
     * command and screen.
     */
    public void commandAction(Command c, Displayable d){
        try{
            if(c == exitCommand){
                destroyApp(false);
                notifyDestroyed();
                return;
            }
            if(c == searchCommand){
                // The search itself runs on the worker thread; this only sets the flag under the
                // monitor and wakes it.
                synchronized(this) {
                    searchRequested = true;
                    this.notify();
                }
                return;
            }
            if(c == aboutCommand){
                Display.getDisplay(this).setCurrent(getSplashForm());
                return;
            }
            if(c == selectSurahCommand){
                if(surahList == null){
                    surahList = new List("اختر سورة", List.IMPLICIT, EntryRenderer.surahNames, null);
                    surahList.addCommand(okCommand);
                    surahList.setCommandListener(this);
                }
                Display.getDisplay(this).setCurrent(surahList);
                return;
            }
            // IMPLICIT lists fire SELECT_COMMAND on selection. The index is zero-based, so the
            // third entry gives "3#".
            if((c == okCommand || c == List.SELECT_COMMAND) && d == surahList){
                int surah = surahList.getSelectedIndex() + 1;
                searchField.setString(surah + "#");
                // setString does not fire the item state listener, so it is called by hand to
                // switch searchMode to location before searching.
                itemStateChanged(searchField);
                // Location searches are not auto-run by the worker, so this one is done right here
                // before the view refresh.
                searchWord();
                updateResultView();
                Display.getDisplay(this).setCurrent(mainForm);
                return;
            }
            if(c == arabicInputCommand){
                if(arabicInputForm == null){
                    arabicInputForm = new KeypadCanvas();
                    arabicInputForm.addCommand(okCommand);
                    arabicInputForm.addCommand(helpCommand);
                    arabicInputForm.setCommandListener(this);
                }
                // Cleared on every open so the keypad starts empty rather than showing earlier
                // text.
                arabicInputForm.text = "";
                Display.getDisplay(this).setCurrent(arabicInputForm);
                return;
            }
            if(c == okCommand && d == arabicInputForm){
                searchField.setString(arabicInputForm.text);
                // Manual call again, so the copied text updates the mode and auto-search timing
                // and wakes the worker.
                itemStateChanged(searchField);
                Display.getDisplay(this).setCurrent(mainForm);
                return;
            }
            if(c == settingsCommand){
                if(settingsForm == null){
                    settingsForm = new SettingsForm();
                    settingsForm.addCommand(okCommand);
                    settingsForm.setCommandListener(this);
                }
                settingsForm.setFont(textView.plainFont);
                settingsForm.setAutoSearch(autoSearchEnabled);
                settingsForm.setShowWelcome(displayOption);
                Display.getDisplay(this).setCurrent(settingsForm);
                return;
            }
            if(c == okCommand && d == settingsForm){
                // Applies the chosen font before saveSettings, which stores textView.plainFont's
                // size.
                textView.initFonts(settingsForm.getFont());

                // update auto search settings
                autoSearchEnabled = settingsForm.isAutoSearch();
                displayOption     = settingsForm.isShowWelcome();
                // Location input keeps auto-search off even when the setting is on.
                searchActive      = searchMode == SEARCH_WORD ? autoSearchEnabled
                                                                : false;
                saveSettings();
                Display.getDisplay(this).setCurrent(mainForm);
                return;
            }
            if(c == helpCommand && d == mainForm){
                previousDisplay = d;
                Display.getDisplay(this).setCurrent(
                       getTextForm(
"برنامج \"كلمات القرآن\" يمكنك من البحث عن معاني الكلمات في (القرآن الكريم) من كتاب \"كلمات القرآن تفسير وبيان\" لفضيلة الأستاذ الشيخ (حسنين محمد مخلوف)." +
"اكتب الكلمة المراد البحث عنها أو جزء منها واختر الأمر \"بحث\".\n" +
"يمكنك تشغيل خاصية البحث التلقائي من شاشة \"الضبط\" وسوف يقوم البرنامج بالبحث تلقائيا عند التوقف عن الكتابة.\n" +
"يمكنك عرض معاني جميع الكلمات في آية معينة عن طريق كتابة (رقم السورة#رقم الآية) في خانة البحث ثم اختيار الأمر \"بحث\", إذا كنت لا تذكر رقم السورة يمكنك الاختيار من قائمة السور عن طريق الاختيار \"اختر سورة\".\n" +
"إذا كان هاتفك لا يدعم الكتابة بالعربية يمكنك اختيار الحروف العربية من على الشاشة عن طريق اختيار الأمر \"ادخل نص عربي\"."));
                return;
            }
            if(c == helpCommand && d == arabicInputForm){
                previousDisplay = d;
                Display.getDisplay(this).setCurrent(
                    getTextForm(
"اضغط الاسهم للتنقل بين الحروف.\n" +
"اضغط زر الاختيار لكتابة الحرف الحالي.\n" +
"اضغط المفتاح \"0\" لادخال المسافة.\n" +
"اضغط أحد المفتاحين \"*\" أو \"#\" لمسح آخر حرف تم كتابته"
));
                return;
            }
            if(c == okCommand && d == splashForm){
                Display.getDisplay(this).setCurrent(mainForm);
                return;
            }
            if(c == okCommand && d == helpForm){
                Display.getDisplay(this).setCurrent(previousDisplay);
                return;
            }
            if(c == okCommand && d instanceof Alert){
                Display.getDisplay(this).setCurrent(mainForm);
                return;
            }
        }catch(Exception ex){
            showError("Error in command:" + c.getLabel() + " in disp:" + d.getTitle() + "->" + ex.toString());
        }
    }
    /**
     * Reuses one help form: its content is replaced on each call, and it is given okCommand and
     * this listener only when first created.
     */
    private Displayable getTextForm(String text){
        if(helpForm == null){
            helpForm = new Form("");
            helpForm.setCommandListener(this);
            Display.getDisplay(this).setCurrent(helpForm);
            helpForm.addCommand(okCommand);
        }
        helpForm.deleteAll();
        helpForm.append(text);
        return helpForm;
    }
    /**
     * Builds the about/splash form once and caches it. If loading either image throws IOException,
     * nothing is cached and null is returned.
     */
    private Displayable getSplashForm(){
        try{
            if(splashForm == null){
                Form form = new Form("");
                form.append(
                    new ImageItem(null,
                        Image.createImage("/splash.png"),
                        ImageItem.LAYOUT_CENTER,
                        null));
                form.append(
                        new ImageItem("Qamar Soft\n" +
                                      "لصناعة البرمجيات\n" +
                                      "http://www.qamarsoft.example/\n",
                        Image.createImage("/NorraDex.png"),
                        ImageItem.LAYOUT_CENTER,
                        null));
                StringItem sourceItem = new StringItem(null,
                        "المصدر: كتاب \"كلمات القرآن تفسير وبيان\"" +
                        " لفضيلة الأستاذ الشيخ حسنين محمد مخلوف"
                      );
                sourceItem.setLayout(Item.LAYOUT_CENTER);
                form.append(sourceItem);
                form.setCommandListener(this);
                form.addCommand(okCommand);
                splashForm = form;
            }
            return splashForm;
        }catch(IOException e){
        }
        return null;
    }
    /**
     * Pushes the current results to the result item. textView.mode follows the search mode (1 for
     * word, 2 for location). A stored scrollIndex then positions the list on the requested verse.
     */
    private void updateResultView(){
        textView.mode = searchMode == SEARCH_WORD ? 1 : 2;
        if(searchMode == SEARCH_WORD){
            resultCanvas.setLabel("");
        }else{
            try{
                if(results != null && results.size() > 0){
                    // surah title of the first result (not shown)
                    PropertyMap props = results.get(0);
                    String loc       = (String) props.get("location");
                    String surahNoS  = loc.substring(0, loc.indexOf('#'));
                    int surah        = Integer.parseInt(surahNoS);
                    String surahName = EntryRenderer.surahNames[surah - 1];
                    String surahTitle = "سورة " + surahName;
                }
            }catch(IOException ioe){
          ioe.printStackTrace();
            }
        }
        resultCanvas.setResults(results);
        if(scrollIndex != -1){
            resultCanvas.setTopIndex(scrollIndex);
        }
    }
    /**
     * Runs one search on the field's text and stores it in results and lastSearch. In location
     * mode, "2" becomes "2#", and "2#" is used as given. "2#5" is split into prefix "2#" and verse
     * "005". A verse of 3 or more digits is left unchanged.
     */
    private void searchWord() throws IOException{
        // perform actual searching
        String word = null;
        if((word = searchField.getString()) == null){
            lastSearch = null;
            results = null;
            return;
        }
        // Reset first so word searches and surah-only searches never scroll.
        scrollIndex = -1;
        // if match the location format
        if(searchMode == SEARCH_LOCATION){
            // for location searching we support the surah only format
            // as well as the surah#verse format.
            int index = word.indexOf('#');
            if(index == -1){
                results  = searcher.search("location", word + '#', locationMatcher);
            }else if(index == word.length() - 1){
                results  = searcher.search("location", word, locationMatcher);
            }else{
                String prefix = word.substring(0, index + 1);
                String verse  = word.substring(index + 1);

                // normalize verse number to 3 digits format
                if(verse.length() == 1){
                    verse = "00" + verse;
                }else if(verse.length() == 2){
                    verse = "0" + verse;
                }

                // search for the word location in result
                results  = searcher.search("location", prefix + verse, locationMatcher);
                // The verse search fixes the scroll target, and the surah search supplies the list
                // shown. If the first hit of "2#005" is at 1040 and that of "2#" is at 1000,
                // scrollIndex becomes 40.
                if(results != null){
                    // at this point we need to get the offset of the word
                    scrollIndex = results.position(0);
                    results  = searcher.search("location", prefix, locationMatcher);
                    scrollIndex -= results.position(0);
                }else{
                    results  = searcher.search("location", prefix, locationMatcher);
                }
            }
        }else{
            // execute search
            results  = searcher.search("word", word, wordMatcher);
        }
        // Recorded after the search so the worker can compare it with lastInput and detect edits
        // made while the search ran.
        lastSearch = word;
    }
    /**
     * Worker state machine. State 0 waits for a notify: an explicit request searches and shows
     * results, otherwise an active auto-search moves to state 1. State 1 searches until lastSearch
     * matches lastInput. State 3 waits out the 1000 ms pause after the last edit, then shows
     * results. The loop ends when running is cleared.
     */
    public void run(){
        try{
            int state = 0;
            while(running){
                switch(state){
                    case 0: {
                        // wait for input or a search request
                        boolean search = false;
                        synchronized(this){
                            try{
                                // Waiting only when no request is pending keeps a search command
                                // issued before the worker reached wait from being lost.
                                if(!searchRequested){
                                    this.wait();
                                }
                            }catch(InterruptedException ie){
                            ie.printStackTrace();
                            }
                            // A notify from a text edit or from destroyApp leaves searchRequested
                            // false, so the code below falls back to auto-search or the loop
                            // check.
                            if(searchRequested){
                                search = true;
                                searchRequested = false;
                            }
                        }
                        // explicit search request, otherwise start auto search if active
                        if(search){
                            // do search
                            searchWord();
                            updateResultView();
                        }else if(searchActive){
                            state = 1;
                        }
                        break;
                    }
                    case 1: {
                        // wait for a moment for search value to stabilize
                        String lastSearchTmp;
                        String lastInputTmp;
                        // Repeats because the user may keep typing while searchWord runs; each
                        // pass reads the latest input.
                        do{
                            lastSearchTmp = lastSearch == null ? "" : lastSearch;
                            lastInputTmp  = lastInput == null ? "" : lastInput;
                            if(!lastSearchTmp.equals(lastInputTmp)){
                                searchWord();
                            }
                            // repeat while input changes
                        }while(searchActive && !lastSearchTmp.equals(lastInputTmp));
                        // if input stopped
                        if(searchActive && lastSearchTmp.equals(lastInputTmp)){
                            state = 3;
                            break;
                        }
                        if(!searchActive){
                            state = 0;
                        }
                        break;
                    }
                    case 3: {
                        long now = System.currentTimeMillis();
                        // With the last keystroke at t=5000 and now at 5300, wait is true and the
                        // worker sleeps 700 ms. A new edit's notify can end the sleep early.
                        boolean wait = now < lastInputTime + 1000;
                        if(wait){
                            synchronized(this){
                                try{
                                    this.wait(lastInputTime + 1000 - now);
                                }catch(InterruptedException ie){
                                ie.printStackTrace();
                                }
                            }
                            now = System.currentTimeMillis();
                        }
                        // Still true after the wait only if a newer edit moved lastInputTime
                        // forward, so the search is rerun in state 1, or dropped if auto-search
                        // was switched off.
                        wait = now < lastInputTime + 1000;
                        if(wait && searchActive){
                            state = 1;
                        }else if(wait && !searchActive){
                            state = 0;
                        }else if(!wait){
                            // update result view
                            updateResultView();
                            state = 0;
                        }
                        break;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reacts only to real text changes. It normalizes null to "", picks the mode from the first
     * character (e.g. "2#5" is location, a word is word mode) and stamps the time in word mode. It
     * then wakes the worker, which in location mode goes back to waiting for the search command.
     */
    public void itemStateChanged(Item item){
        try{
            if(item == searchField){
                String input = searchField.getString();
                if(input == null){
                    input = "";
                }
                if(!input.equals(lastInput)){
                    lastInput = input;
                    searchMode = lastInput.length() > 0 &&
                                 Character.isDigit(lastInput.charAt(0)) ? SEARCH_LOCATION
                                                                        : SEARCH_WORD;
                    if(searchMode == SEARCH_WORD){
                        searchActive = autoSearchEnabled;
                        // update last input time
                        lastInputTime = System.currentTimeMillis();
                    }else{
                        // disable automatic search
                        searchActive = false;
                    }
                    // activate worker thread
                    synchronized(this){
                        this.notify();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Deletes and recreates the store so it holds just this one record. The fields are an int font
     * size, then the auto-search and splash booleans, the same order loadSettings reads. Record
     * store and I/O errors are ignored, leaving the settings unsaved.
     */
    public final void saveSettings(){
        try{
            // remove record store
            try{
                RecordStore.deleteRecordStore(RECORD_STORE_NAME);
            }catch(Exception ex){
            }
            // Deleting may fail when no store exists yet, which is why that error is ignored
            // before creating it here.
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);

            // first item font size
            out.writeInt(textView.plainFont.getSize());
            out.writeBoolean(autoSearchEnabled);
            out.writeBoolean(displayOption);
            out.flush();
            byte[] buffer = bout.toByteArray();
            try{
                rs.addRecord(buffer, 0, buffer.length);
            }finally{
                rs.closeRecordStore();
            }
            out.close();
        }
        catch(RecordStoreFullException rsfe){
        }
        catch(RecordStoreNotFoundException rsfe){
        }
        catch(RecordStoreException rsfe){
        }
        catch(IOException ioe){
        }
    }
    /**
     * Opens without creating, so on first run the not-found exception is caught and the defaults
     * from startApp stay. Each record is applied in turn, so with several records the last one
     * read wins.
     */
    public final void loadSettings(){
        try{
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while(re.hasNextElement()){
                byte[] buffer = re.nextRecord();
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(buffer));
                int size = din.readInt();
                // update font size
                Font fnt = textView.plainFont;
                // Keeps the current face and style and only swaps in the stored size.
                fnt = Font.getFont(
                        fnt.getFace(),
                        fnt.getStyle(),
                        size);
                textView.initFonts(fnt);

                autoSearchEnabled = din.readBoolean();
                displayOption     = din.readBoolean();
                // Same rule as in commandAction: auto-search stays off while the input is a
                // location.
                searchActive      = searchMode == SEARCH_WORD ? autoSearchEnabled
                                                                 : false;
                din.close();
            }
            rs.closeRecordStore();
        }
        catch(RecordStoreFullException rsfe){
        }
        catch(RecordStoreNotFoundException rsfe){
        }
        catch(RecordStoreException rsfe){
        }
        catch(IOException ioe){
        }
    }
    /**
     * The alert stays up until OK is pressed; commandAction's Alert branch then returns to the
     * main form.
     */
    public final void showError(String err){
        Alert alert = new Alert("Error in command",
                                "error message:" + err,
                                null,
                                AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(this);
        alert.addCommand(okCommand);
        display.setCurrent(alert);
    }
    /**
     * Display.setCurrentItem also makes the item's containing screen, the main form, current.
     */
    public final void focusSearchField(){
        display.setCurrentItem(searchField);
    }
}
