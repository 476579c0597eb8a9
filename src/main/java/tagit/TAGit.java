/*
 * Starts the MIDlet, holds the settings shared across the app, and moves the user between screens.
 * The constructor reads application properties into static fields, works out the screen width,
 * height and font from them, and builds the activation screen. startApp then shows the logger, a
 * preload trial screen, or the activation screen. Other classes read the static fields directly
 * (font, resfolder, screen sizes, vibration and soft-key flags). The recording flow runs through
 * restartRecordForm, and handleRecordFormBackgrounded or handleRecordFormException tear the
 * MainController down again. startApp must set instance before exitApp or showTrialInfo rely on
 * it.
 */
package tagit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.DisplayMonitor;
import unnamed.TrialCanvas;
import unnamed.InfoCanvas;
import unnamed.DisplayHistory;
import unnamed.AudioSubmission;
import unnamed.RecognitionResult;
import unnamed.SongIdCollector;
import unnamed.LogForm;
import unnamed.TagitScreen;
import unnamed.Logger;
import unnamed.TagResultsForm;
import unnamed.RecordErrorCanvas;
import unnamed.NoMatchCanvas;
import unnamed.ActivationScreen;
import unnamed.MainController;


public class TAGit extends MIDlet {
   /**
    * Set only through setDebug; gates console output, showLog and drawDebugBanner.
    */
   private static boolean debugEnabled = false;
   public static boolean isEmulator = false;
   /**
    * Replaced by applySpecialFont for some handset IDs; drawDebugBanner sizes its strip from this
    * font's height.
    */
   public static Font font = Font.getDefaultFont();
   /**
    * Set by startApp and startAppWithLog and cleared by exitApp; showTrialInfo passes it on, so it
    * must be set before a trial screen is built.
    */
   public static TAGit instance;
   /**
    * Filled from the "ScreenWidth" property and later replaced by sizeChanged; used as the folder
    * segment in resource paths and parsed into globalScreenWidth.
    */
   public static String resfolder = "";

   private TagitScreen logScreen = null;
   
   private boolean exitRequested = false;
   /**
    * Taken from "CarrierDeviceId", or from "PreId" when that is empty; loadPreloadTrial parses it
    * as a number.
    */
   private String ownerIdentifier = "";
   
   /**
    * Created lazily by getIDCollector; getSongIDCollector returns null until then.
    */
   private SongIdCollector idCollector = null;
   
   /**
    * First screen shown by startApp when no preload trial is found; also passed to the
    * error-logging overloads.
    */
   public ActivationScreen displayable;
   /**
    * Back stack used by goBack and handleRecordFormBackgrounded.
    */
   public DisplayHistory displayStore;
   /**
    * Null until restartRecordForm first runs, and set back to null after the form is backgrounded
    * so the next restart builds a new one.
    */
   public MainController recordForm = null;

   private InfoCanvas informationCanvas = null;
   
   //****** MANUFACTURER CODES ********
   public static final int EMULATOR = 1;
   public static final int NOKIA = 2;
   public static final int MOTOROLA = 3;
   public static final int LG = 4;
   public static final int SONY = 5;
   public static final int SAMSUNG = 6;
   public static final int BLACKBERRY = 7;
   public static final int PANTECH = 8;
   public static final int UTSTARCOM = 9;
   
   /**
    * Zero means not yet worked out; getManufacturer caches its result here.
    */
   private static int manufacturerCode = 0;

   

   public long set_time;
   public DisplayMonitor display;
   /**
    * Makes startApp choose the first screen only once, so resuming after a pause keeps the current
    * screen.
    */
   public boolean started;
   public boolean recordingCancelled;
   private static boolean paused = false;
   /**
    * Set by every static IMerror call and read by hasError; nothing shown here clears it.
    */
   private static boolean error = false;
   private Thread recordFormThread = null;

   private RecordErrorCanvas recordFormErrorHandler;
   

   
   /**
    * Read from the "handsetID" property, or replaced by mmc_id; drives the screen height, font,
    * trust and workaround switches.
    */
   private static int handsetID = 0;

   //*******MEMORY INFO************
   private static long freeMemory = 0;
   private static long totalMemory = 0;
   private static long peakUsedMemory = 0;
   /**
    * Zero means no sample yet; updateMemStatus takes its first reading as the minimum.
    */
   private static long minUsedMemory;
   private static long usedMemory = 0;
   
   /**
    * Fixed per handset by applyScreenHeight, otherwise set through setScreenSizes.
    */
   public static int globalScreenHeight = 0;
   public static int globalScreenWidth = 0;
   
   /**
    * Set by handleRecordFormException and cleared by restartRecordForm; while true,
    * handleRecordFormBackgrounded returns at once.
    */
   public static boolean recordingErrorThrown = false;
   public static boolean weNeedToFlipSoftKeys = false;
   public static boolean vibrateForKeyPresses = false;
   public static boolean vibrateForPointerPresses = false;
   
   public static String recognitionURL = "";

   /**
    * Replaces handsetID when the owner identifier is exactly "2411".
    */
   public static int mmc_id = 0;
   
   /**
    * Set by the "viewlog" property; makes every startApp open the logger instead of the normal
    * flow.
    */
   public static boolean justShowLogger = false;
   
   public static boolean useAltSplash = false;

   /**
    * Reused across results; created on the first showTagResults call.
    */
   private TagResultsForm tagResultsForm;

    /**
     * TAGit's entry point
     */
    public TAGit(){
        // Order matters: loadDescriptors must run first, because parseScreenWidth reads resfolder
        // and the height and font steps switch on handsetID. Any exception is logged and skips the
        // remaining steps, which can leave displayable null.
        try{

        display = new DisplayMonitor(this);
        displayStore = new DisplayHistory(this);

        started = false;

        //turn logging on
        enableLogging(true);

        loadDescriptors();
        parseScreenWidth();
        applyScreenHeight();
        applySpecialFont();
        displayable = new ActivationScreen(this, true);

        }catch (Exception e){
            IMerror("tagit.tagit: " + e.toString());
        }
    }

    /**
     * starts the app so that the log screen is showing
     */
    public void startAppWithLog(){
        // setDebug(true) must come before showLog, which does nothing while debugging is off.
        try{
            instance = this;
            setDebug(true);
            showLog();
        }catch (Exception e){
            IMerror("tagit.fakeStartApp: " + e.toString());
        }
    }

    /**
     *  Launches tagit
     */
    public void startApp(){
        try{
            // started is never set on this path, so each resume goes back to the logger.
            if(justShowLogger){
               startAppWithLog();
               return;
            }
            instance = this;
            IMinfo("TAGIT: Starting app");
            if(!started){
                // When a trial is found, loadPreloadTrial shows the trial canvas itself, so the
                // activation screen is shown only when it returns false.
                if(!loadPreloadTrial()){
                   display.show(displayable);
                }
                started = true;
            }

        }catch (Exception e){
            IMerror("tagit.startApp: " + e.toString());
        }
    }

    /**
     * Called when the app gets paused
     */
    public void pauseApp(){
        try{
            Logger.logInfo("TAGIT: Pausing app");
            IMinfo("TAGIT: Pausing app");
            // Stops an active recording so it doesn't keep running while the app is paused.
            if(MainController.isRunning()){
                MainController.quitRunning("tagit.pauseapp");
            }
            
        }catch (Exception e){
            IMerror("tagit.pauseApp: " + e.toString());
        }

    }

    /**
     * Called whenever tagit needs to terminate
     * @param unconditional
     * @throws MIDletStateChangeException
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Refuses a conditional destroy by throwing; an unconditional one returns without any
        // cleanup.
        if (!unconditional) throw new MIDletStateChangeException("");
        }

    /**
     * Exits tagit
     * @throws MIDletStateChangeException
     */
    public static void exitApp() throws MIDletStateChangeException {
        // Needs instance to be non-null; it is nulled afterwards, so a second call throws
        // NullPointerException.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Turns debugging information on and off
     * @param shouldEnableDebugging
     */
    public void setDebug(boolean shouldEnableDebugging){
        debugEnabled = shouldEnableDebugging;
    }

    /**
     * Toggles logging
     * @param enabled
     */
   public void enableLogging(boolean enabled){
       
       try{
            // Logger.configure runs only on enable; disabling just switches the flag off.
            if (enabled){
                Logger.setLoggingEnabled(true);
                Logger.configure("logger", null, null, true, true);
            }else{
                Logger.setLoggingEnabled(false);
            }
       }catch (Exception e){
            IMerror("tagit.enablelogging: " + e.toString());

       }
   }

   /**
    * displays the tagit logger
    */
   public void showLog(){
       try{
           // The whole method does nothing unless debugging is on.
           if(getDebug()){
               final Displayable displayable;
               // Only a Canvas is pushed, so goBack from the log returns to it; other screen types
               // are not recorded.
               if ((displayable = display.currentDisplayable) != null
                       && displayable instanceof Canvas) {
                   displayStore.push(displayable);
               }

               // Built once and reused, keeping its contents between visits.
               if(logScreen == null){
                   logScreen = new LogForm(this);
               }
               display.show(logScreen);
               
           }
       }catch (Exception e){
            IMerror("tagit.showLog: " + e.toString());
       }
   }

    /**
     * Shows the previous displayable from the history
     */
    public void goBack(){
        try{
            // Pops the back stack with a caller tag; any failure is logged and the current screen
            // stays.
            display.show(displayStore.pop("tagit.goback"));
        }catch (Exception e){
            IMerror("tagit.goback: " + e.toString());
        }

    }

    /**
     * returns true if debugging is enabled. false otherwise.
     * @return
     */
    public static boolean getDebug(){
        return debugEnabled;
    }
    
    /**
     * Returns the SongIdCollector, creating it if needed.
     * @return
     */
    public SongIdCollector getIDCollector() {
        // Created on first use; later calls return the same collector.
        if (idCollector == null) {
            synchronized (this) {
                idCollector = new SongIdCollector(this);
            }
        }

        return idCollector;
    }

   
    public InfoCanvas getInformationCanvas() {
        if (informationCanvas == null) {
            informationCanvas = new InfoCanvas(this);
        }
        return informationCanvas;
    }
    
    /**
     * Creates the record form, or stops the existing one
     */
    private void initRecordForm(){
        try{
            // An existing controller is stopped and reused rather than rebuilt.
            if (recordForm == null) {
                recordForm = new MainController(this);
            }else{
                recordForm.stopRecording();
            }
        }catch (Exception e){
            IMerror("tagit.getrecordform: " + e.toString(), displayable);
        }
    }

    /**
     * Restarts the record form and shows it
     */
    public void restartRecordForm(final Displayable currentDisplay) {
        try{
           
            // Clears the log store and the error flag before a fresh recording, so backgrounding
            // is handled again.
            Logger.deleteLogStore();
            recordingErrorThrown = false;
            initRecordForm();
          
            // A results form is not pushed, so going back from recording skips past the old
            // result.
            if(currentDisplay != null && !(currentDisplay instanceof TagResultsForm)){
            //if current display not null, and not a result form, push it onto
            //the stack
            displayStore.push(currentDisplay);
            
            }
            // The controller is started before it is shown.
            recordForm.start();
            IMinfo("restarting record form.");
            display.show(recordForm);
           
            
        }catch (Exception e){
            IMerror("initializing recordForm: " + e.toString(), this.displayable);
        }

    }
    
    /**
     * Returns the exit request flag
     * @return
     */
    public boolean getExitRequest(){
        return exitRequested;
    }

    /**
     * Sets the exit request flag
     */
    public void setExitRequest(boolean exitFlag){
        exitRequested = exitFlag;
    }

    /**
     * Returns the owner identifier
     * @return
     */
    public String getOwnerIdentifier() {
        return ownerIdentifier;
    }

    /**
     * returns the handsetID
     * @return
     */
    public int getHandsetID() {
        return handsetID;
    }

    /**
     * Returns the app property, or "" if it is "null" or can't be read
     * @param propName
     * @return
     */
    public String getProperty(String propName){
        // getAppProperty returns null for a missing key, and that null is returned as is. Only the
        // literal text "null" (any case) or a thrown exception gives "". Callers comparing with
        // "true".equalsIgnoreCase treat null as false, while Integer.parseInt(null) throws.
        try{
            final String appProperty = getAppProperty(propName);
            if (!"null".equalsIgnoreCase(appProperty)) {
                return appProperty;
            }
        } catch (Exception e) {
            IMinfo("Failed to retrieve property " + propName + ":" + e.toString());
            return "";
        }
        return "";
    }

    /**
     * sets a number of descriptive variables.
     */
    private void loadDescriptors() {
        // prop tracks the key being read so the error message names the step that failed. Any
        // exception ends the method: for example, a missing "handsetID" makes parseInt throw, so
        // "mmc-id", "CarrierDeviceId" and "PreId" are never read and ownerIdentifier stays "".
        String prop = "";

        try {
            prop = "use-alt-splash";
            if ("true".equalsIgnoreCase(getProperty(prop))) {
                useAltSplash = true;
            }

            prop = "viewlog";
            if ("true".equalsIgnoreCase(getProperty(prop))) {
                justShowLogger = true;
            }

            prop = "recognitionURL";
            recognitionURL = getProperty(prop);

            prop = "ScreenWidth";
            // The width text also names the resource folder, e.g. "240" leads buildResPath to
            // "/res/240/...".
            resfolder = getProperty(prop);
           
           prop = "Flip-SoftKeys";
           if ("true".equalsIgnoreCase(getProperty(prop))) {
                weNeedToFlipSoftKeys = true;
           }
           
           prop = "vibrate-for-keypress";
           if ("true".equalsIgnoreCase(getProperty(prop))) {
                vibrateForKeyPresses = true;
           }
           
           prop = "vibrate-for-pointerpress";
           if ("true".equalsIgnoreCase(getProperty(prop))) {
                vibrateForPointerPresses = true;
           }
            
            prop = "handsetID";
            handsetID = Integer.parseInt(getProperty(prop));

            prop = "mmc-id";
            mmc_id = Integer.parseInt(getProperty(prop));


            prop = "CarrierDeviceId";
            ownerIdentifier = getProperty(prop);

            prop = "PreId";
            // "PreId" is the fallback when no carrier ID was read.
            if (ownerIdentifier == null || "".equals(ownerIdentifier)) {
                IMinfo("using preid");
                ownerIdentifier = getProperty(prop);
            } else if (ownerIdentifier.equals("2411")) {
                IMinfo("using mmc trial");
                handsetID = mmc_id;
            }
        } catch (Exception e) {
            IMerror("tagit.setdescriptors failed at "
                    + prop + " : " + e.toString());
        }

    }

    /**
     * returns the emnum manufacturer code
     * @return
     */
    public int getManufacturer(){

        // Returns the cached code after the first call.
        if (manufacturerCode != 0) {
            return manufacturerCode;
        }
        final String platform = System.getProperty("microedition.platform");
        // Every branch of the chain below assigns a code, so the final value depends only on
        // "manu". A missing or unknown "manu" gives EMULATOR.
        if("SunMicrosystems_wtk".equalsIgnoreCase(platform)){
             
            manufacturerCode = EMULATOR;
        }
        String manu = getProperty("manu");
        IMinfo("Manufacturer is set to " + manu);
        if ("emulator".equalsIgnoreCase(manu)) {
            
            manufacturerCode = EMULATOR;
        } else if ("nokia".equalsIgnoreCase(manu)) {
            
            manufacturerCode = NOKIA;
        } else if ("motorola".equalsIgnoreCase(manu) || "moto".equalsIgnoreCase(manu)) {
          
            manufacturerCode = MOTOROLA;
        } else if ("lg".equalsIgnoreCase(manu)) {
           
            manufacturerCode = LG;
        } else if ("sony".equalsIgnoreCase(manu)) {
           
            manufacturerCode = SONY;
        } else if ("samsung".equalsIgnoreCase(manu)) {
          
            manufacturerCode = SAMSUNG;
        } else if ("blackberry".equalsIgnoreCase(manu) || "rim".equalsIgnoreCase(manu)) {
           
            manufacturerCode = BLACKBERRY;
        } else if ("pantech".equalsIgnoreCase(manu)) {
            
            manufacturerCode = PANTECH;
        } else if ("utstarcom".equalsIgnoreCase(manu)) {
           
            manufacturerCode = UTSTARCOM;
        } else{
             manufacturerCode = EMULATOR;
        }
        return manufacturerCode;
    }

    /**
     * Returns the SongIdCollector without creating it
     * @return
     */
    public SongIdCollector getSongIDCollector(){
        return idCollector;
    }

    /**
     * Prints only while debugging is enabled; logging through Logger is not affected.
     */
    public static void sendToConsole(String s){
       if(debugEnabled){
            System.out.println(s);
       }
   }

   /**
    * Logs through Logger always and echoes to the console when debugging is on.
    */
   public static void IMinfo(String s){
        Logger.logInfo(s);
       sendToConsole("INFO: " + s);
   }

   /**
    * Same as IMerror, but doesn't set the error flag
    * @param s
    */
   public void IMSilentError(String s){
       Logger.logError(s);
       sendToConsole("ERROR: " + s);
   }


   /**
    * Sets the static error flag, unlike IMSilentError; both instance overloads route through here.
    */
   public static void IMerror(String s){
       error = true;
       Logger.logError(s);
       sendToConsole("ERROR: " + s);

   }

   /**
    * The exception text is added with no separator.
    */
   public void IMerror(String s, Exception e){
      IMerror(s+e.toString());
   }

   public void IMerror(String s, Displayable returnDisplayable){
       IMerror(s);
       
   }

   /**
    * implementation of preload trial
    * @return
    */
   private boolean loadPreloadTrial(){
       try{
           // Only a numeric owner ID below 10000 and not 4668 counts as preloaded. For example,
           // "2411" goes on to the record store, while "12345", "" or non-digits return false.
           int id = Integer.parseInt(getOwnerIdentifier());
           if(id >= 10000 || id == 4668){
               //not a preloaded app
               return false;
           }
       }catch (Exception e){
           //means this is not a preloaded app
           return false;
       }
       try{
           RecordStore rs;
           // With createIfNecessary false, a missing store throws, which lands in the catch and
           // returns false.
           rs = RecordStore.openRecordStore("preload",false);

           //get the expiration date
           byte [] rawExpiration = rs.getRecord(2);

           ByteArrayInputStream bais = new ByteArrayInputStream(rawExpiration);
           DataInputStream dis = new DataInputStream(bais);
           long expirationDate = dis.readLong();

           byte [] rawURL = rs.getRecord(3);

           String url = "";
           // Each byte becomes one char of the same value. Negative bytes are sign-extended, so
           // bytes above 0x7F become chars 0xFF80 to 0xFFFF.
           for (int j = 0; j < rawURL.length; j++){
               url += (char)rawURL[j];
           }

           // The expired argument is passed as true here.
           showTrialInfo(expirationDate,url,true);

           rs.closeRecordStore();
           return true;
       }catch (Exception e){
           //no usable preload trial data
       }

       return false;
       
   }

   /**
    * Shows the trial info
    * @param millis
    * @param openURL
    * @param expired
    */
    public void showTrialInfo(long millis, String openURL, boolean expired){
        // Uses the static instance, which startApp sets before loadPreloadTrial runs.
        TrialCanvas trialCanvas = new TrialCanvas(instance, millis, openURL,expired);
        display.show(trialCanvas);
    }

    /**
     * Clears the log store and then deletes each record store in its own try, so a missing store
     * doesn't stop the later deletions; the app exits afterwards even if some deletions failed.
     */
    public void deleteRMS(){
        Logger.deleteLogStore();

        try{
            RecordStore.deleteRecordStore("preload");
        }catch (Exception e){
            //do nothing
        }

        try{
            RecordStore.deleteRecordStore("ImageStore");
        }catch (Exception e){
            //do nothing
        }

        try{
            RecordStore.deleteRecordStore("TagStore");
        }catch (Exception e){
            //do nothing
        }

        //finish anyway
            try{
                exitApp();
            }catch(Exception ex){

            }
    }

    public void showStatusScreen(){
        
        // The navigating flag is set before the no-match screen is shown.
        NoMatchCanvas noMatchCanvas = new NoMatchCanvas(this);
        MainController.navigating = true;
        display.show(noMatchCanvas);
    }


    /**
     * Returns true if this handset needs the LG workaround for the given object.
     * @param caller object to check
     * @return true if the workaround applies
     */
    public boolean LGWorkaround(Object caller) {
        // True only for the listed handset IDs and only when the caller is an AudioSubmission or a
        // SongIdCollector. For example, ID 150 with a SongIdCollector gives true, while ID 154 or
        // any other caller gives false.
        switch (getHandsetID()) {
            case 150:
            case 151:
            case 152:
            case 153:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 168:
                if (caller instanceof AudioSubmission) {
                    return true;
                }
                if (caller instanceof SongIdCollector) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Called when the record form gets hidden by the OS or another app.
     * Stops the recording and returns to the previous screen.
     */
    public void handleRecordFormBackgrounded(String callingClass) {
        // While an error is being handled, the error canvas owns recovery, so backgrounding is
        // ignored.
        if (recordingErrorThrown) {
            
            return;
       }
       Logger.logInfo("Recordform was backgrounded by OS, called by " + callingClass);
        // Interrupts the thread that reported the backgrounding.
        Thread.currentThread().interrupt();

        // Returns to the previous screen before the controller is torn down.
        display.show(displayStore.pop("tagit.handlerecordformbackgrounded"));
        if (recordForm != null) {
            recordForm.stopRecording();

            recordForm.freeResources();
        }
        recordForm = null;

        System.gc();
        // Also drops the references to the error handler and its thread.
        destroyRFormErrorThread();

    }

    public void handleRecordFormException(boolean showMusicError) {
        // Sets the flag first so a backgrounding report arriving meanwhile is ignored. The error
        // canvas runs on its own thread and gets the current recordForm, which may be null.
        Thread.currentThread().interrupt();
        recordingErrorThrown = true;

        recordFormErrorHandler = new RecordErrorCanvas(this, showMusicError, recordForm);

        recordFormThread = new Thread(recordFormErrorHandler);

        recordFormThread.start();
    }

    /**
     * Drops the references only; the thread itself is not stopped here.
     */
    public void destroyRFormErrorThread() {
        recordFormThread = null;
        recordFormErrorHandler = null;

        System.gc();
    }

    /**
     * For example, resfolder "240" and "logo.png" give "/res/240/logo.png"; an empty resfolder
     * gives "/res//logo.png".
     */
    public String buildResPath(final String filename) {

        return "/res/" + resfolder + "/" + filename;
    }

    /**
     * Loads an image from the resource folder of the current screen width
     * @param filename
     * @return the image, or null if it can't be loaded
     */
    public static Image createImage(String filename) {
        // Builds the same path as buildResPath. An IOException is logged and gives null; any other
        // exception gives null without logging, so callers must check for null.
        try {
            filename = "/res/" + resfolder + "/" + filename;
            return Image.createImage(filename);
        } catch (IOException e) {
            IMerror("TAGit.creatImage: " + filename + " : " + e.toString());
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-numeric or missing width leaves globalScreenWidth at 0.
     */
    private static void parseScreenWidth() {
        try {
            globalScreenWidth = Integer.parseInt(resfolder);
           
        } catch (Exception ex) {
        }
    }

    /**
     * Sets fixed heights for exactly the handset IDs that trustScreenSize rejects, so
     * setScreenSizes never overwrites them. Other handsets keep 0 until setScreenSizes runs.
     */
    private void applyScreenHeight() {
        try {
            switch (getHandsetID()) {
                case 89:
                    globalScreenHeight = 300;
                    break;

                case 58:
                case 57:
                    globalScreenHeight = 240;
                    break;
                case 168:
                case 166:
                    globalScreenHeight = 225;
                    break;
                case 61:
                case 59:
                case 92:
                case 95:
                    globalScreenHeight = 320;
                    break;
                case 367:
                case 368:
                    globalScreenHeight = 205;
                    break;
                case 169:
                case 170:
                    globalScreenHeight = 320;
                    break;

            }
        } catch (Exception e) {
        }
    }
    /**
     * Returns true if the recordform is still running
     * @return
     */
    public boolean isRFormStillRunning() {
        return MainController.isRunning();
    }

    /**
     * Other handset IDs keep the default font.
     */
    private void applySpecialFont() {
        try {
            switch (getHandsetID()) {
                case 700:
                case 701:
                case 751:
                case 98:
                case 99:
                    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    break;
                case 62:
                    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    break;
            }
        } catch (Exception e) {
            IMerror("tagit.setspecialfont: " + e.toString());
        }
    }

    

    /**
     * used = total - free. For example, a first reading of 500000 sets both minimum and peak to
     * 500000; a later 400000 lowers the minimum and leaves the peak as it was.
     */
    public void updateMemStatus() {

        Runtime rt = Runtime.getRuntime();
       
        freeMemory = rt.freeMemory();
        totalMemory = rt.totalMemory();
        
        usedMemory = totalMemory - freeMemory;
        if (usedMemory > peakUsedMemory) {
            peakUsedMemory = usedMemory;
        }

        if (minUsedMemory == 0) {
            minUsedMemory = usedMemory;
        } else {
            if (usedMemory < minUsedMemory) {
                minUsedMemory = usedMemory;
            }
        }

    }

    /**
     * resfolder is updated even when the sizes are not trusted. For example, sizeChanged(320, 240)
     * makes images load from "/res/320/".
     */
    public void sizeChanged(int screenWidth, int screenHeight) {
        setScreenSizes(screenWidth, screenHeight);
        resfolder = String.valueOf(screenWidth);
    }
    public void setScreenSizes(int screenWidth, int screenHeight) {
        if (trustScreenSize()) {
            globalScreenHeight = screenHeight;
            globalScreenWidth = screenWidth;
        }
    }

    /**
     * Rejects the reported size for the same handset IDs that get a fixed height in
     * applyScreenHeight.
     */
    public boolean trustScreenSize() {
        switch (getHandsetID()) {
            case 57:
            case 58:
            case 59:
            case 61:
            case 89:
            case 92:
            case 95:
            case 166:
            case 168:
            case 169:
            case 170:
            case 367:
            case 368:
                sendToConsole("we don't trust this devices reported screen size");
                return false;
            default:
                return true;
        }

    }

     /**
      * A null result throws. The form is shown and repainted only when setResult accepts the
      * result; otherwise the current screen stays.
      */
     public void showTagResults(RecognitionResult result) throws Exception {
        IMinfo("entering showtagresults");
        System.gc();
        if (result == null) {
            throw new Exception("Cannot display ID if tag is null");
        }
       
        if (tagResultsForm == null) {
            tagResultsForm = new TagResultsForm(this);
        }
        if (tagResultsForm.setResult(result)) {
           display.show(tagResultsForm);
           display.repaint();
        }

        IMinfo("leaving showtagresults");
     }
     
     /**
      * True only for handset IDs 701 and 751.
      */
     public boolean hasDifferentScreenSizes() {
         switch(getHandsetID()) {
             case 701:
             case 751:
                return true;
             default:
                return false;

         }
     }
     
     /**
      * Vibrates for 40 ms only when the "vibrate-for-pointerpress" property enabled it.
      */
     public void vibrateForPointerPressed() {
         if (vibrateForPointerPresses == false)
             return;
         
         Display.getDisplay(this).vibrate(40);
     }
     
     /**
      * Same as vibrateForPointerPressed, but gated by the key-press property.
      */
     public void vibrateForKeyPressed() {
         if (vibrateForKeyPresses == false)
             return;
            
        Display.getDisplay(this).vibrate(40);
         
     }
     
     public void vibrateFor(final int ms) {
         Display.getDisplay(this).vibrate(ms);
     }

    /**
     * Draws a black strip one font height down, font height plus 2 tall and as wide as
     * globalScreenWidth, with white text centred in it. With a width of 0 the strip is empty and
     * the text is anchored at x = 0.
     */
    public static void drawDebugBanner(Graphics g) {
        if (!debugEnabled) {
            return;
        }
        g.setColor(0x0);
        int fontHeight = TAGit.font.getHeight();
        g.fillRect(0, fontHeight, globalScreenWidth, fontHeight + 2);
        g.setColor(0xFFFFFF);
        g.drawString("Debug Mode On", globalScreenWidth / 2, fontHeight + 1, Graphics.HCENTER | Graphics.TOP);
    }

    public static boolean isPaused(){
        return paused;
    }

    /**
     * True after any call to the static IMerror, directly or through its overloads; IMSilentError
     * leaves it unchanged.
     */
    public static boolean hasError(){
        return  error;
    }
    
}
