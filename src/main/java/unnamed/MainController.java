/*
 * Runs one song-tagging pass on a full-screen canvas, using a worker thread: an idle pause, a
 * spoken prompt, a recording of at most twenty seconds, a transmit prompt and a submission of the
 * recorded bytes, then a results, no-match or subscription screen. start spawns the worker that
 * executes run, and run re-checks the static running flag between steps so that quitRunning,
 * called from hides, timeouts or errors, ends the pass early. The worker writes the static stage
 * and calls repaint, and paint chooses the background and scrolling wave from stage. The static
 * navigating flag tells hideNotify that a screen change came from the app itself.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import tagit.TAGit;

public final class MainController
  extends Canvas
  implements Runnable
{
  /**
   * Set just before the app itself shows another screen; hideNotify clears it, so only the next
   * hide is exempt from stopping the pass.
   */
  public static boolean navigating = false;
  public static boolean recordingEnabled = false;
  /**
   * Read by the worker thread and cleared through quitRunning from UI callbacks such as
   * hideNotify, hence volatile; being static, it is shared by every instance.
   */
  private static volatile boolean running = true;
  /**
   * Set only by playTrack on a Samsung audio error and reset by prepareRecording at the start of
   * each pass.
   */
  private static boolean audioFailed = false;
  private Image idleImage;
  private Image listenImage;
  private Image analyzeImage;
  private Image listenWaveImage;
  private Image analyzeWaveImage;
  private static Image overlayImage;
  /**
   * Milliseconds slept between repaints while waiting on the recorder or the submission.
   */
  private static int pollInterval;
  /**
   * Horizontal wave offset, advanced 15 pixels per paint and wrapped by the wave width, so it
   * stays in 0 up to width minus one.
   */
  private static int scrollOffset;
  /**
   * Two thirds of the global screen height, divided first: a height of 320 gives 320 / 3 = 106,
   * then 212.
   */
  private int waveY = 0;
  private TAGit tagIt;
  /**
   * Starts with all fields null and is replaced by the submitter's result after an analysis that
   * completes while running.
   */
  private RecognitionResult matchResult = new RecognitionResult(null, null, null);
  private SongIdCollector idCollector;
  private AudioSubmission audioSubmitter;
  private TagRecorder audioRecorder;
  public Thread worker = null;
  /**
   * Bytes taken from the recorder after a completed listen and handed to the submitter;
   * freeResources clears it.
   */
  private byte[] recordedAudio;
  private Player player;
  /**
   * Both timeouts count from this moment, so the sixty-second analysis limit includes the time
   * spent listening.
   */
  private long recordStartTime;
  // Screen stage: 0 = before listening, 1 = recording, 4 = analyzing
  private static int stage = 0;
  /**
   * Cleared by sizeChanged and hideNotify so that the next paint reloads the images and recomputes
   * waveY.
   */
  private static boolean initialized = false;
  
  public MainController(TAGit midlet)
  {
    tagIt = midlet;
    // initScreen reads the collector through tagIt, so the midlet must be stored first.
    initScreen();
  }
  
  public final void sizeChanged(int width, int height)
  {
    tagIt.sizeChanged(width, height);
    // The next paint sees this and calls initScreen, which recomputes waveY from the global screen
    // height.
    initialized = false;
    repaint();
  }
  
  /**
   * On any failure initialized stays false, so paint retries the whole load on every repaint.
   */
  private void initScreen()
  {
    try
    {
      setFullScreenMode(true);
      waveY = (TAGit.globalScreenHeight / 3 * 2);
      

      pollInterval = 70;
      idCollector = tagIt.getIDCollector();
      

      idleImage = TAGit.createImage(ResourceKeys.IDLE_SCREEN);
      listenImage = TAGit.createImage(ResourceKeys.LISTEN_SCREEN);
      analyzeImage = TAGit.createImage(ResourceKeys.ANALYZE_SCREEN);
      
      listenWaveImage = TAGit.createImage(ResourceKeys.LISTEN_WAVE);
      analyzeWaveImage = TAGit.createImage(ResourceKeys.ANALYZE_WAVE);
      overlayImage = TAGit.createImage(ResourceKeys.OVERLAY);
      initialized = true;
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.recordform: " + e.toString(), this);
    }
  }
  
  /**
   * While a pass is running a key only vibrates; going back is possible only once running has been
   * cleared.
   */
  public final void keyPressed(int keyCode)
  {
    tagIt.vibrateForKeyPressed();
    TAGit.IMinfo("keypressed in recordform.");
    if (!isRunning()) {
      handleBackButton();
    }
  }
  
  public final void pointerPressed(int x, int y)
  {
    tagIt.vibrateForPointerPressed();
    if (!isRunning()) {
      handleBackButton();
    }
  }
  
  /**
   * navigating is set before the popped screen is shown, so the hideNotify that follows consumes
   * the flag instead of treating the hide as an interruption.
   */
  private void handleBackButton()
  {
    try
    {
      quitRunning("recordform.backbutton");
      worker = null;
      navigating = true;
      tagIt.display.show(tagIt.displayStore.pop("recordform.backbutton"));
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.backbutton: " + e.toString(), this);
    }
  }
  
  public final void showNotify()
  {
    try
    {
      Logger.logInfo("recordform.shownotify called");
      TAGit.IMinfo("entering showNotify()");
      setFullScreenMode(true);
      repaint();
      TAGit.IMinfo("leaving showNotify()");
      repaint();
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.showNotify: " + e.toString(), this);
    }
  }
  
  public final void hideNotify()
  {
    try
    {
      // The navigating flag marks a hide that the app caused itself, by going back or showing
      // results. That hide is consumed once and leaves the recording running. Any other hide stops
      // the flow, except on Nokia handsets that isSupportedHandset rejects.
      if (navigating)
      {
        navigating = false;
        System.gc();
      }
      else if (isSupportedHandset()) {
        quitRunning("recordform.hidenotify");
      }
      // Every hide forces the images to be reloaded on the next paint.
      initialized = false;
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.hideNofity: " + e.toString(), this);
    }
  }
  
  // Tells whether hiding the screen should stop the recording on this handset
  private boolean isSupportedHandset()
  {
    // For every manufacturer other than Nokia the answer is always true. For Nokia, only
    // handset IDs 92 and 95 return true.
    if (tagIt.getManufacturer() != TAGit.NOKIA) {
      return true;
    }
    switch (tagIt.getHandsetID())
    {
    case 92: 
    case 95: 
      return true;
    }
    return false;
  }
  
  /**
   * Tears down player, submitter and recorder, and can be called from a thread other than the
   * worker.
   */
  public final synchronized void stopRecording()
  {
    try
    {
      // With a start time of zero, both timeout checks compare the current time against 20000 and
      // 60000, which the current clock time exceeds, so any polling loop still running ends at
      // once.
      recordStartTime = 0L;
      quitRunning("recordform.stop");
      worker = null;
      if (player != null) {
        player.close();
      }
      if (audioSubmitter != null)
      {
        audioSubmitter.stop();
        audioSubmitter = null;
      }
      if (audioRecorder != null)
      {
        audioRecorder.stopRecording();
        audioRecorder.deleteRecording();
        audioRecorder = null;
      }
      System.gc();
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.stop: " + e.toString(), this);
    }
  }
  
  /**
   * Plays the AMR resource trackPath + ".amr" at volume 50 for about one second, then closes it,
   * blocking the calling thread for that second; any earlier player is closed first.
   */
  private void playTrack(String trackPath)
  {
    try
    {
      if (player != null)
      {
        player.close();
        player = null;
        System.gc();
      }
      player = Manager.createPlayer(getClass().getResourceAsStream(trackPath + ".amr"), "audio/amr");
      player.realize();
      

      VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
      volumeControl.setLevel(50);
      player.start();
      Thread.sleep(1000L);
      player.stop();
      player.close();
    }
    catch (Exception e)
    {
      // An audio error is treated as fatal only for Samsung. On that manufacturer,
      // audioFailed is set, which makes run abort before the next step. For other manufacturers
      // the error is ignored.
      if (tagIt.getManufacturer() == TAGit.SAMSUNG)
      {
        tagIt.IMSilentError("recordform.playaudiotrack: " + e.toString());
        audioFailed = true;
        tagIt.handleRecordFormException(audioFailed);
      }
    }
  }
  
  /**
   * Steps run in a fixed order, prepare, listen, analyze, free and report, and the flags are
   * checked after each one so a stopped pass is reported through handleRecordFormBackgrounded
   * rather than continuing.
   */
  public final void run()
  {
    TAGit.IMinfo("********* Entering RecordForm.run()");
    try
    {
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.run1: ");
        return;
      }
      prepareRecording();
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.run2: ");
        return;
      }
      listen();
      if ((!isRunning()) || (audioFailed))
      {
        tagIt.handleRecordFormBackgrounded("recordform.run3: ");
        return;
      }
      analyze();
      // Resources are released before the running check, so the recorder and submitter are freed
      // even when the pass was stopped during analysis.
      freeResources();
      if ((!isRunning()) || (audioFailed))
      {
        tagIt.handleRecordFormBackgrounded("recordform.run4: ");
        return;
      }
      reportResult();
      // After reporting, the backgrounded handler runs only for a stop that was not caused by an
      // audio failure.
      if ((!isRunning()) && (!audioFailed)) {
        tagIt.handleRecordFormBackgrounded("recordform.run5: ");
      }
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.run: " + e.toString(), this);
      tagIt.handleRecordFormException(audioFailed);
    }
    finally
    {
      System.gc();
    }
  }
  
  private void reportResult()
  {
    try
    {
      // Any resultType other than subscribedResult is treated as an invalid subscription. A result
      // with album, artist and title all null counts as no match.
      if (matchResult.resultType == HelpStrings.subscribedResult)
      {
        if ((matchResult.album == null) && (matchResult.artist == null) && (matchResult.title == null)) {
          showNoMatch();
        } else {
          showResults();
        }
      }
      else {
        showInvalidSubscription();
      }
      repaint();
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.report: " + e.toString(), this);
    }
  }
  
  /**
   * Resets stage, running and audioFailed for a new pass and keeps an existing recorder for reuse,
   * then shows the idle screen for two seconds.
   */
  private void prepareRecording()
  {
    try
    {
      stage = 0;
      repaint();
      running = true;
      setFullScreenMode(true);
      audioFailed = false;
      if (audioRecorder == null) {
        audioRecorder = new TagRecorder(tagIt);
      }
      TAGit.IMinfo("RecordForm is sleeping");
      Thread.sleep(2000L);
      TAGit.IMinfo("RecordForm is awake again");
      System.gc();
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.prepare: " + e.toString(), this);
    }
  }
  
  /**
   * Shows the listening screen, plays the start prompt, waits two seconds, then records until the
   * recorder state becomes 2 or 3, twenty seconds pass, or running is cleared.
   */
  private void listen()
  {
    try
    {
      stage = 1;
      repaint();
      TAGit.IMinfo("RecordForm is about to listen");
      if (!isRunning()) {
        throw new Exception("No longer running!");
      }
      audioRecorder.state = 0;
      Thread.sleep(200L);
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.listen: ");
        return;
      }
      playTrack(tagIt.buildResPath("Startrecord"));
      TAGit.IMinfo("RecordForm is sleeping for record message");
      Thread.sleep(2000L);
      TAGit.IMinfo("RecordForm is starting the recorder");
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.listen: ");
        return;
      }
      audioRecorder.startRecording();
      recordStartTime = System.currentTimeMillis();
      // Each iteration repaints and sleeps pollInterval, so the wave moves about every 70 ms.
      while ((isStillRecording()) && (!shouldStopListening()) && (isRunning())) {
        pauseBetweenUpdates();
      }
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.listen: ");
        return;
      }
      audioRecorder.stopRecording();
      if (isRunning())
      {
        // Only a pass still running keeps the recorded bytes for analyze.
        recordedAudio = audioRecorder.recordedData;
        System.gc();
      }
      else
      {
        tagIt.handleRecordFormBackgrounded("recordform.listen: ");
      }
    }
    catch (InterruptedException e) {}catch (Exception e)
    {
      quitRunning("recordform.listen");
      tagIt.IMerror("recordform.listen: " + e.toString(), this);
      tagIt.handleRecordFormException(audioFailed);
    }
  }
  
  /**
   * Debug mode skips this time limit, but isStillRecording applies the same twenty seconds
   * regardless, so debug only avoids the error log and the forced state 3. Started at 1000 ms, the
   * limit is reached at 21000 ms.
   */
  private boolean shouldStopListening()
  {
    if ((System.currentTimeMillis() >= recordStartTime + 20000L) && (!TAGit.getDebug()))
    {
      tagIt.IMerror("Listening Timeout", this);
      audioRecorder.stopRecording();
      audioRecorder.state = 3;
      return true;
    }
    if (audioRecorder.state == 3)
    {
      tagIt.IMerror("RecordForm got a recording exception", this);
      return true;
    }
    return false;
  }
  
  /**
   * Any exception, such as a missing recorder, is logged and ends the wait by returning false.
   */
  private boolean isStillRecording()
  {
    try
    {
      if ((audioRecorder.state == 2) || (audioRecorder.state == 3) || (System.currentTimeMillis() >= recordStartTime + 20000L)) {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.stillrecording: " + e.toString(), this);
    }
    return false;
  }
  
  /**
   * Shows the analyzing screen, plays the transmit prompt, creates the submitter once, submits
   * recordedAudio, then polls until state 5, a stop condition or a cleared running flag.
   */
  private void analyze()
  {
    try
    {
      stage = 4;
      repaint();
      TAGit.IMinfo("RecordForm is about to analyze");
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.analyze1: ");
        return;
      }
      Thread.sleep(200L);
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.analyze2: ");
        return;
      }
      playTrack(tagIt.buildResPath("transmit"));
      Thread.sleep(200L);
      if ((audioSubmitter == null) && (isRunning())) {
        audioSubmitter = new AudioSubmission(tagIt);
      }
      if (!isRunning())
      {
        tagIt.handleRecordFormBackgrounded("recordform.analyze3: ");
        return;
      }
      audioSubmitter.start(recordedAudio);
      while ((isStillAnalyzing()) && (!shouldStopAnalysis()) && (isRunning())) {
        pauseBetweenUpdates();
      }
      if (isRunning())
      {
        matchResult = audioSubmitter.result;
        if (matchResult == null)
        {
          quitRunning("recordform.analyze");
          // This throw lands in the method's own catch, which clears running again, logs the
          // message and calls handleRecordFormException.
          throw new Exception("audioSubmit didn't return a tag, failed silently");
        }
      }
      else
      {
        tagIt.handleRecordFormBackgrounded("recordform.analyze4: ");
      }
    }
    catch (Exception e)
    {
      quitRunning("recordform.analyze2");
      tagIt.IMerror("recordform.analyze: " + e.toString(), this);
      tagIt.handleRecordFormException(audioFailed);
    }
  }
  
  /**
   * The sixty seconds run from recordStartTime; after a full twenty-second recording, two 200 ms
   * pauses and the one-second prompt, about 38.6 seconds remain for the submission.
   */
  private boolean shouldStopAnalysis()
  {
    try
    {
      if ((System.currentTimeMillis() >= recordStartTime + 60000L) && (!TAGit.getDebug()))
      {
        tagIt.IMerror("TimeOut", this);
        audioSubmitter.stop();
        // State 6 is forced so the submitter records that it was stopped by the timeout.
        audioSubmitter.setState(6);
        return true;
      }
      if (audioSubmitter.state == 6)
      {
        TAGit.IMerror("Exception in audioSubmit");
        return true;
      }
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.analyzingexceptionthrown: " + e.toString(), this);
    }
    return false;
  }
  
  /**
   * Only state 5 ends the wait; an exception here, such as a null submitter, is logged and also
   * ends it.
   */
  private boolean isStillAnalyzing()
  {
    try
    {
      if (audioSubmitter.state == 5) {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.stillanalyzing: " + e.toString(), this);
    }
    return false;
  }
  
  /**
   * The recorder is released only when recorded bytes exist; otherwise it stays for
   * prepareRecording to reuse.
   */
  public final void freeResources()
  {
    try
    {
      repaint();
      if (audioSubmitter != null)
      {
        audioSubmitter.stop();
        audioSubmitter = null;
      }
      if ((recordedAudio != null) && (audioRecorder != null))
      {
        audioRecorder.deleteRecording();
        recordedAudio = null;
        audioRecorder = null;
      }
      System.gc();
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.freeresources: " + e.toString(), this);
    }
  }
  
  private void showInvalidSubscription()
  {
    try
    {
      tagIt.showTrialInfo(0L, "", false);
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.showinvalidsubscription: " + e.toString(), this);
      tagIt.handleRecordFormException(audioFailed);
    }
  }
  
  /**
   * navigating is set before the results screen appears so the resulting hide does not stop the
   * flow; if the collector refuses the song, the refusal is only logged and no screen change
   * follows.
   */
  private void showResults()
  {
    try
    {
      if (idCollector.addSong(matchResult))
      {
        navigating = true;
        Session.reset();
        tagIt.showTagResults(matchResult);
      }
      else
      {
        TAGit.IMerror("tag not stored");
      }
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.addshowresults: " + e.toString(), this);
      tagIt.handleRecordFormException(audioFailed);
    }
  }
  
  private void showNoMatch()
  {
    try
    {
      tagIt.showStatusScreen();
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.shownomatch: " + e.toString(), this);
      tagIt.handleRecordFormException(audioFailed);
    }
  }
  
  /**
   * Each call advances the wave by one repaint and then waits pollInterval milliseconds.
   */
  private void pauseBetweenUpdates()
  {
    try
    {
      repaint();
      Thread.sleep(pollInterval);
    }
    catch (Exception e)
    {
      tagIt.IMerror("recordform.notifyupdate: " + e.toString(), this);
    }
  }
  
  public final void start()
  {
    try
    {
      // Setting running before the thread starts lets the first check in run pass.
      running = true;
      worker = new Thread(this);
      worker.start();
    }
    catch (Exception e) {}
  }
  
  /**
   * A stage other than 0, 1 or 4 draws only the overlay. With a wave 240 wide and offset 230,
   * copies are drawn at 230 and -10, and the offset becomes 245 % 240 = 5.
   */
  public final void paint(Graphics g)
  {
    tagIt.updateMemStatus();
    if (!initialized) {
      initScreen();
    }
    try
    {
      setFullScreenMode(true);
      if (stage == 0)
      {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The background image starts at the origin over a white fill.
        g.drawImage(idleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      else if (stage == 1)
      {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(listenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Draw the wave twice, the second copy one image width to the left, so the gap left by
        // scrolling is always filled. waveY is the wave's vertical centre.
        g.drawImage(listenWaveImage, scrollOffset, waveY, Graphics.VCENTER | Graphics.LEFT);
        g.drawImage(listenWaveImage, scrollOffset - listenWaveImage.getWidth(), waveY, Graphics.VCENTER | Graphics.LEFT);
        scrollOffset = ((scrollOffset + 15) % listenWaveImage.getWidth());
      }
      else if (stage == 4)
      {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(analyzeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(analyzeWaveImage, scrollOffset, waveY, Graphics.VCENTER | Graphics.LEFT);
        g.drawImage(analyzeWaveImage, scrollOffset - analyzeWaveImage.getWidth(), waveY, Graphics.VCENTER | Graphics.LEFT);
        scrollOffset = ((scrollOffset + 15) % analyzeWaveImage.getWidth());
      }
      if (overlayImage != null) {
        // The overlay sits in the lower right corner of the global screen size.
        g.drawImage(overlayImage, TAGit.globalScreenWidth, TAGit.globalScreenHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }
    catch (Exception e) {}
    // Drawn outside the try, so the banner appears even when the screen drawing fails.
    TAGit.drawDebugBanner(g);
  }
  
  public static boolean isRunning()
  {
    return running;
  }
  
  /**
   * On the emulator it returns early, so no caller can clear running there.
   */
  public static void quitRunning(String caller)
  {
    if (TAGit.isEmulator) {
      return;
    }
    TAGit.IMinfo("quitrunning called by " + caller);
    running = false;
  }
}
