/*
 * Stand-in for MMAPI's RecordControl (JSR-135), which MicroEmulator's jar lacks and no registry
 * here serves. It holds only the members the app calls. MicroEmulator's Manager gives no player
 * for capture://audio, so on this host no object ever implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * MMAPI's RecordControl also declares stopRecord, reset, setRecordLocation and setRecordSizeLimit.
 */
public interface RecordControl extends Control
{
    /** Sets the stream the recording is written to; must come before startRecord. */
    void setRecordStream(OutputStream stream);

    /** Starts recording into the record stream. */
    void startRecord();

    /** Ends the recording and flushes it into the record stream. */
    void commit() throws IOException;
}
