/*
 * Appends INFO and ERROR lines to a record store and reads them back, all through static members.
 * configure sets the store name, the auth mode and the writable flag that appendRecord uses when
 * it creates or opens the store, and loggingEnabled gates both log methods. Each read, append or
 * delete opens, uses and closes the store on its own, and these three methods are synchronized on
 * the class.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import tagit.TAGit;

public final class Logger {
    public static boolean loggingEnabled = true;
   	public static boolean authEnabled = true;
   	public static boolean writable = true;
    public static String storeName = "logger";
    public static String authUser = null;
    public static String authPassword = null;

   	public static void setLoggingEnabled(boolean enabled) {
   		loggingEnabled = enabled;
   	}

    public static void configure(String newStore, String newAuthUser, String newAuthPassword, boolean newAuthEnabled, boolean newWritable) {
        storeName = newStore;
        authUser = newAuthUser;
        authPassword = newAuthPassword;
        authEnabled = newAuthEnabled;
        writable = newWritable;
    }
    
    /**
     * Returns null rather than an empty vector when no store name is set, the store cannot be
     * opened, or no record could be read.
     */
    public static synchronized Vector readLogRecords() {
        if (storeName == null) {
            return null;
        }
        RecordStore recordStore = null;

        Vector contents = new Vector();
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            int recordCount = recordStore.getNumRecords();
            // Each id from 0 through the record count is tried; an id whose read throws is skipped
            // and the others are still read.
            for (int recordId = 0; recordId <=  recordCount; recordId++) {
                byte[] recordBuffer = null;
                try {
                    recordBuffer = recordStore.getRecord(recordId);
                } catch (Exception ex) {
                }

                if (recordBuffer != null) {
                    // Bytes are decoded with the platform default encoding, the same one
                    // appendRecord writes with.
                    contents.addElement(new String(recordBuffer));
                }
            }
        } catch (Exception e) {
            TAGit.sendToConsole("Can't open record store: " + storeName);
            e.printStackTrace();
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        if (contents.size() == 0) {
            contents = null;
        }
        return contents;
    }

    /**
     * False when deleteRecordStore throws, for example when the store is still open or does not
     * exist.
     */
    public static synchronized boolean deleteLogStore() {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static synchronized boolean appendRecord(String content) {
        if (storeName == null) {
            return false;
        }
           
        RecordStore recordStore = null;

        boolean success = false;
        try {
            if (content == null) {
                return false;
            }
            // The store is created if absent; authEnabled selects AUTHMODE_ANY, which lets any
            // MIDlet suite access it, and otherwise AUTHMODE_PRIVATE.
            recordStore = RecordStore.openRecordStore(storeName, true, authEnabled? RecordStore.AUTHMODE_ANY : RecordStore.AUTHMODE_PRIVATE, writable);
            byte[] recordBuffer = content.getBytes();
            recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            success = true;
        } catch (Exception e) {
        }

        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        // False when no store name is set, content is null, or any record-store call threw.
        return success;
    }

    private Logger() {
    }

 
    public static void logInfo(String msg) {
    	if (loggingEnabled) {
    		appendRecord("INFO: " + msg);
    	}
    }

    public static void logError(String msg) {
    	if (loggingEnabled) {
    		appendRecord("ERROR: " + msg);
    	}
    }
}
