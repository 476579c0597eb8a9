/*
 * Records a fixed-length audio clip on a background thread and leaves the encoded bytes in
 * recordedData for the owning TAGit object to read. startRecording spawns a thread that runs
 * run(), which opens a capture player, streams into a memory buffer, waits out the record time in
 * short slices, and then commits through stopRecording. The public state field moves to 1 when
 * capture starts, to 3 on a capture failure off the emulator, and otherwise to 2 when the pass
 * ends. On the emulator, a bundled clip loaded at construction replaces the captured data on every
 * other pass.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

import tagit.TAGit;

public final class TagRecorder implements Runnable
{

    private Thread thread;
    public int state;
    public byte recordedData[];
    /**
     * Static, so the record time set by the most recently constructed recorder applies to every
     * instance.
     */
    private static int recordTime = 10000;
    private String recordUri;
    /**
     * minRemaining is both the divisor that sets the wait slice and the remaining time at which
     * the wait loop stops.
     */
    private int remaining, interval, minRemaining;
    private Player player;
    private RecordControl recordControl;
    private static ByteArrayOutputStream substituteBuffer;
    private InputStream substituteStream;
    /**
     * Static, so the every-other-pass substitution alternates across all recorders, not per
     * instance.
     */
    private static boolean substituteToggle = true;
    private TAGit tagit;

    public TagRecorder(TAGit tagit) throws Exception
    {
        this.thread = null;
        try
        {
            this.tagit = tagit;
            // Must run after tagit is assigned, because setRecordTime reads the handset ID from
            // it.
            setRecordTime();
            minRemaining = 100;
            if(!tagit.isEmulator)
            {
                // When the platform property matches the toolkit string, the recorder sets the
                // emulator flag itself and preloads the substitute clip, which is only ever loaded
                // here.
                if("SunMicrosystems_wtk".equalsIgnoreCase(System.getProperty("microedition.platform")))
                {
                    tagit.isEmulator = true;
                    loadSubstitute();
                }
            }
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.tagrecorder: " + ex.toString());
        }
    }

    private void setRecordTime()
    {
        try
        {
            // Handset IDs in this list get 15000 ms of recording, and all others get 10000 ms.
            switch(tagit.getHandsetID())
            {
            case 156:
            case 157:
            case 158:
            case 163:
            case 164:
            case 165:
            case 169:
            case 170:
                recordTime = 15000;
                break;
            default:
                recordTime = 10000;
            }
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.setrecordtime: " + ex.toString());
        }
        
    }

    private void loadSubstitute()
    {
        try
        {
            tagit.IMinfo("substituteRecording");
            int read;
            byte chunk[] = new byte[512];
            substituteBuffer = new ByteArrayOutputStream();
            // A missing resource leaves substituteBuffer empty, so any later substitution hands
            // over a zero-length array.
            substituteStream = getClass().getResourceAsStream(tagit.buildResPath("substitute.amr"));
            if(substituteStream != null)
            {
                while((read = substituteStream.read(chunk)) != -1) 
                    substituteBuffer.write(chunk, 0, read);
            }
            tagit.IMinfo("end substituteRecording");
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.readinsubstitute: " + ex.toString());
        }
        finally
        {
            try
            {
                if(substituteStream != null)
                    substituteStream.close();
            }
            catch(Exception ex) { }
        }
    }

    public final void startRecording()
    {
        try
        {
            // No thread is created unless the main controller is running, so recordedData and
            // state are left as they were.
            if(MainController.isRunning())
            {
                thread = new Thread(this);
                thread.start();
            }
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.startrecorder: " + ex.toString());
        }
    }

    public final void stopRecording()
    {
        try
        {
            // Clearing the thread reference does not stop run(), which keeps going until its own
            // checks return.
            thread = null;
            tagit.IMinfo("TagRecorder.stop(): committing recordControl");
            // Commit finishes the recording and flushes the encoded data into the stream set by
            // setRecordStream, which is why run() calls this before toByteArray.
            if(recordControl != null)
                recordControl.commit();
            System.gc();
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.stop: " + ex.toString());
        }
    }

    public final void run()
    {
        ByteArrayOutputStream output;
        String enc;
        double logPoint;
        logPoint = 0.0D;
        output = null;
        try
        {
            // Reset on every pass, so a cancellation only affects the recording it was set during.
            tagit.recordingCancelled = false;
            if(MainController.isRunning())
            {
                synchronized(this)
                {
                    try
                    {
                        // Closes any player left open by an earlier pass, so a new capture device
                        // can be opened.
                        if(player != null)
                        {
                            player.close();
                            player = null;
                            System.gc();
                        }
                        logPoint = 1.0D;
                        // stopping early skips the state update and the substitute track
                        if(!MainController.isRunning())
                            return;
                        recordUri = "capture://audio";
                        enc = tagit.getProperty("recEncoding");
                        // A null or empty recEncoding property leaves the plain capture URI, so
                        // the device's default encoding is used.
                        if(enc != null && !enc.equals(""))
                            recordUri = recordUri + "?encoding=" + enc;
                        logPoint = 2.0D;
                        if(!MainController.isRunning())
                            return;
                        player = Manager.createPlayer(recordUri);
                        player.realize();
                        if(!MainController.isRunning())
                            return;
                        recordControl = (RecordControl)player.getControl("RecordControl");
                        output = new ByteArrayOutputStream();
                        logPoint = 3.0D;
                        if(!MainController.isRunning())
                            return;
                        recordControl.setRecordStream(output);
                        logPoint = 3.1D;
                        recordControl.startRecord();
                        logPoint = 3.2D;
                        player.start();
                        logPoint = 4.0D;
                        setState(1);
                        // Example: 10000 / 100 gives 100 ms slices, and the loop below stops after
                        // 99 waits, when remaining reaches 100. With 15000 ms, the slices are 150
                        // ms and the loop stops after 100 waits.
                        interval = recordTime / minRemaining;
                        remaining = recordTime;
                        logPoint = 5.0D;
                        do
                        {
                            // wait() needs this object's monitor, which the enclosing synchronized
                            // block holds. Each pass also rechecks MainController.isRunning, so
                            // shutdown ends recording within one interval.
                            wait(interval);
                            remaining -= interval;
                        } while(remaining > minRemaining && MainController.isRunning());
                        logPoint = 6.0D;
                        // On cancellation or shutdown, the data is neither committed nor copied,
                        // so recordedData keeps its previous value.
                        if(!tagit.recordingCancelled && MainController.isRunning())
                        {
                            logPoint = 8.0D;
                            stopRecording();
                            recordedData = output.toByteArray();
                        }
                    }
                    catch(Exception ex)
                    {
                        // On the emulator, failures are not logged and the state is not set to 3,
                        // so substitution and the final state 2 still follow.
                        if(!tagit.isEmulator)
                        {
                            tagit.IMerror("***recording failure= " + logPoint + "  " + ex.toString());
                            setState(3);
                        }
                    }
                    // This runs even after a successful capture, so on alternate passes the
                    // substitute clip overwrites the recorded bytes.
                    if(tagit.isEmulator && MainController.isRunning())
                        if(substituteToggle)
                        {
                            tagit.IMinfo("substituting track now.");
                            recordedData = substituteBuffer.toByteArray();
                            substituteToggle = false;
                        } else
                        {
                            tagit.IMinfo("skipping track substitution.");
                            substituteToggle = true;
                        }
                    // State 3 from a failure is kept, and every other finished pass reports state
                    // 2.
                    if(state != 3)
                        setState(2);
                }
            }
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.run: " + ex.toString());
        }
        finally
        {
            try
            {
                thread = null;
                // Closing the player in finally releases the capture device, whether the pass
                // ended normally, returned early or failed.
                player.close();
                player = null;
                System.gc();
            }
            catch(Exception ex){
            ex.printStackTrace();
            }
            try
            { 
            	if(output != null) {
            		output.close(); 
            	}
            }  
            catch(Exception ex){
            ex.printStackTrace();
           }
        }
    }

    public final void setState(int newState)
    {
        try
        {
            // The field is public and written without synchronization, so other threads may read
            // it while run() changes it.
            state = newState;
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.setstate: " + ex.toString());
        }
    }

    public final void deleteRecording()
    {
        try
        {
            // Dropping the only reference held here lets the recorded bytes be collected by the
            // following gc call.
            recordedData = null;
            System.gc();
        }
        catch(Exception ex)
        {
            tagit.IMerror("tagrecorder.deleterecording: " + ex.toString());
        }
    }

}
