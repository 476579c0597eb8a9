/*
 * Sends recorded audio bytes to a recognition service as an HTTP POST on a background thread and
 * turns the XML reply into a RecognitionResult. start stores the bytes and launches a thread whose
 * run calls recognize. recognize builds the query URL, adding a preload ID read from the "preload"
 * record store. postDocument writes the body, and readResponse checks the status, saves any
 * preload headers through storePreloadId and hands the text to parseXmlResults. Other threads poll
 * progress through the volatile state field and the public result field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

import tagit.TAGit;

public final class AudioSubmission implements Runnable {
	private String handsetId = "69";
	private String ownerIdentifier;
	private byte[] audioData;
	private Thread worker;
	/**
	 * Holds the last SUBSCRIPTION value parsed from a response.
	 */
	private String subscription = null;
	private TAGit app;
	/**
	 * Written by parseXmlResults before state becomes 5, then again by run with the returned
	 * value; volatile because other threads poll it.
	 */
	public volatile RecognitionResult result;
	/**
	 * Values set in this class are 0 when started, 4 while posting and 5 once a request completes.
	 */
	public volatile int state; // 6 marks a failed request

	/**
	 * Exceptions from the application calls are only logged, so handsetId keeps its default and
	 * ownerIdentifier may stay null.
	 */
	public AudioSubmission(TAGit parent) {
		try {
			app = parent;
			ownerIdentifier = app.getOwnerIdentifier();
			handsetId = Integer.toString(app.getHandsetID());
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.audiosubmission: " + e.toString());
		}
	}

	/**
	 * Each call starts a new worker thread; state is reset to 0 before the thread starts, so the
	 * new run begins from 0 rather than from the previous outcome.
	 */
	public final void start(byte[] samples){
		try {
			if (samples == null) {
				TAGit.IMerror("resourceName is null");
			}
			audioData = samples;
			worker = new Thread(this);
			setState(0);
			worker.start();
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.start: " + e.toString());
		}
	}

	/**
	 * Only clears the fields; a thread that is already running is not interrupted.
	 */
	public final void stop() {
		try {
			worker = null;
			audioData = null;
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.stop: " + e.toString());
		}
	}

	/**
	 * Holds this object's lock for the whole request, so two runs on the same instance do not
	 * overlap.
	 */
	public final void run() {
		try {
			synchronized (this) {
				result = recognize(audioData);
			}
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.run: " + e.toString());
		}
	}

	private RecognitionResult recognize(byte[] data){
		try {
			// First, stop quickly if the form is no longer running
			if (!app.isRFormStillRunning()) {
				return null;
			}

			RecognitionResult ret = null;
			String postUrl = null;

			try {
				// The query carries the handset ID and owner identifier captured in the
				// constructor, plus a fixed ph value.
				postUrl = (TAGit.recognitionURL + "?id=" + handsetId + "&ownerIdentifier=" +
						ownerIdentifier + "&ph=3334445555");

				// If we have a preload ID use it
				String pre;
				if ((pre = readPreloadId()) != "") {
					postUrl += ("&preload=" + pre);
				}

				TAGit.IMinfo("post URL: " + postUrl);

				// and get the results
				setState(4);
				ret = postDocument(postUrl, data);
				// postDocument and readResponse set 6 on failure; otherwise 5 is set here, even
				// when the form stopped mid-request and the result is null.
				if (state != 6) {
					setState(5);
				}
			} catch (Exception e) {
				TAGit.IMerror("douserrcognition: " + e.toString());
			}
			return(ret);
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.douserrecognition: " + e.toString());
			return null;
		}
	}

	public final void setState(int newState) {
		try {
			state = newState;
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.setstate: " + e.toString());
		}
	}

	private RecognitionResult postDocument(String postUrl,
			                               byte[] data) {
		try {
			HttpConnection conn;
			// The audio is copied to the connection in chunks of up to 512 bytes.
			byte[] buf = new byte[512];
			OutputStream os = null;
			int read;
			ByteArrayInputStream soundStream = null;
			// step records how far setup got, so the error log shows which call failed, for
			// example 4 when opening the output stream threw.
			int step = 0;
			RecognitionResult ret;
			conn = null;

			try {
				if (app.isRFormStillRunning()) { // We're still listening to the user.
					soundStream = new ByteArrayInputStream(data);
					step = 1;
					conn = (HttpConnection) Connector.open(postUrl);
					step = 2;
					conn.setRequestMethod(HttpConnection.POST);
					step = 3;
					// The header is set before the output stream is opened, which connects.
					conn.setRequestProperty("Content-type", "application/octet-stream");
					step = 4;
					os = conn.openOutputStream();
					step = 5;
					while ((read = soundStream.read(buf)) != -1) {
						os.write(buf, 0, read);
					}
				}
			} catch (Exception e) {
				TAGit.IMerror("postdocument: " + step + "   " + e.toString());
				// Marking the failure lets the finally block close the connection; returning here
				// skips readResponse.
				state = 6;
				return null;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (soundStream != null) {
						soundStream.close();
					}
					// A failed request is not read, so its connection is closed here.
					if ((state == 6) && (conn != null)) {
						conn.close();
					}
				} catch (Exception e) {
				}
			}

			// On success the connection is still open and readResponse closes it; conn is null
			// here if the form had stopped before sending.
			ret = readResponse(conn);
			return(ret);
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.postdocument: " + e.toString());
			return null;
		}
	}

	/**
	 * Reads record 1 of the preload store, which is the first record storePreloadId adds to a new
	 * store; each byte becomes one char, so an ASCII ID comes back unchanged, and a missing store
	 * throws and yields an empty string.
	 */
	private String readPreloadId() {
		RecordStore preloadRS;
		byte[] bytes;
		String s;

		try {
			preloadRS = RecordStore.openRecordStore("preload", false);
			bytes = preloadRS.getRecord(1);
			preloadRS.closeRecordStore();

			s = "";
			for (int i = 0; i < bytes.length; i++) {
				s += (char)bytes[i];
			}
		} catch (Exception e) {
			TAGit.IMinfo("audiosubmission.checkpreloadid: " + e.toString());
			return("");
		}
		return(s);
	}

	// Parses metadata out of XML and populates the corresponding fields inside
	// a RecognitionResult object
	private RecognitionResult parseXmlResults(String ret) {
		try {
			RecognitionResult result = null;
			String album = null;
			String artist = null;
			String title = null;
			String art = null;
			String wall = null;
			String ring = null;
			String sms = null;
			String rec = null;
			String full = null;

			int indx; // index in the xml feed
			int end;  // end index in the xml feed

			TAGit.IMinfo("XML response: " + ret);

			try {
				String albumtxt = "<ALBUM>";
				String albumendtxt = "</ALBUM>";

				String artisttxt = "<ARTIST>";
				String artistendtxt = "</ARTIST>";

				String titletxt = "<TRACK_TITLE>";
				String titleendtxt = "</TRACK_TITLE>";

				String arttxt = "<ALBUM_ART>";
				String artendtxt = "</ALBUM_ART>";

				String subtxt = "<SUBSCRIPTION>";
				String subendtxt = "</SUBSCRIPTION>";

				String waltxt = "<WALLPAPER>";
				String walendtxt = "</WALLPAPER>";

				String ringtxt = "<RINGER>";
				String ringendtxt = "</RINGER>";

				String smsmesstxt = "<SMS_MESSAGE>";
				String smsmesendtxt = "</SMS_MESSAGE>";

				String recommendtxt = "<RECOMMEND>";
				String recommendendtxt = "</RECOMMEND>";

				String fulltxt = "<FULL_SONG>";
				String fullendtxt = "</FULL_SONG>";

				// Takes the text between the first opening tag and the first closing tag, e.g.
				// "<ALBUM>X</ALBUM>" gives indx 0, start 7 and end 8, so "X". A closing tag placed
				// before its opening tag makes substring throw, which sets state 6.
				if ((((indx = ret.indexOf(albumtxt)) != -1) &&
					 ((end = ret.indexOf(albumendtxt)) != -1))) {
					album = ret.substring((indx + albumtxt.length()), end);
				}

				if ((((indx = ret.indexOf(artisttxt)) != -1) &&
					 ((end = ret.indexOf(artistendtxt))!= -1))) {
					artist = ret.substring((indx + artisttxt.length()), end);
				}

				if ((((indx = ret.indexOf(titletxt)) != -1) &&
					 ((end = ret.indexOf(titleendtxt))!= -1))) {
					title = ret.substring((indx + titletxt.length()), end);
				}

				// Fields whose tags are missing stay null.
				result = new RecognitionResult(album, artist, title);

				if ((((indx = ret.indexOf(arttxt)) != -1) &&
					 ((end = ret.indexOf(artendtxt))!= -1))) {
					art = ret.substring((indx + arttxt.length()), end);
					result.albumArt = art;
					TAGit.IMinfo("ALBUM ART: " + art);
				}

				// A SUBSCRIPTION tag marks the result as needing a subscription; without one it
				// counts as subscribed.
				if ((((indx = ret.indexOf(subtxt)) != -1) &&
					 ((end = ret.indexOf(subendtxt))!= -1))) {
					subscription = ret.substring((indx + subtxt.length()), end);
					result.subscriptionUrl = subscription;
					result.resultType = HelpStrings.subscriptionNeededResult;
				} else {
					result.resultType = HelpStrings.subscribedResult;
				}

				if (((indx = ret.indexOf(waltxt)) != -1) &&
				    ((end = ret.indexOf(walendtxt)) != -1)) {
					wall = ret.substring((indx + waltxt.length()), end);
					// The literal text "null" from the server is treated as no value.
					if (wall.compareTo("null") == 0) {
						wall = null;
					}
					result.wallpaper = wall;
				}

				if (((indx = ret.indexOf(ringtxt)) != -1) &&
					((end = ret.indexOf(ringendtxt)) != -1)) {
					ring = ret.substring(indx + ringtxt.length(), end);
					if (ring.compareTo("null") == 0) {
						ring = null;
					}
					result.ringer = ring;
				}

				if (((indx = ret.indexOf(recommendtxt)) != -1) &&
					((end = ret.indexOf(recommendendtxt)) != -1)) {
					rec = ret.substring(indx + recommendtxt.length(), end);
					if (rec.compareTo("null") == 0) {
						rec = null;
					}
					result.recommend = rec;
				}

				if (((indx = ret.indexOf(fulltxt)) != -1) &&
					((end = ret.indexOf(fullendtxt)) != -1)) {
					full = ret.substring(indx + fulltxt.length(), end);
				}
				// fullSong is assigned on every successful parse, so a missing tag clears it to
				// null.
				if ((full == null) || (full.compareTo("null") == 0)) {
					full = null;
				}
				result.fullSong = full;

				if (((indx = ret.indexOf(smsmesstxt)) != -1) &&
					((end = ret.indexOf(smsmesendtxt)) != -1)) {
					sms = ret.substring(indx + smsmesstxt.length(), end);
					if (sms.compareTo("null") == 0) {
						sms = null;
					}
					result.smsMessage = sms;
				}

				// The result is published before state 5, so a poller that sees 5 reads it.
				this.result = result;
				state = 5;
			} catch (Exception e) {
				TAGit.IMerror("ANALYZING EXCEPTION: " + e.toString());
				// A parse failure sets state 6, which turns the return value below into null.
				state = 6;
			}

			if (state != 6) {
				return(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.parseXMLResults: " + e.toString());
			return null;
		}
	}

	private RecognitionResult readResponse(HttpConnection conn) {
		try {
			int rc;
			InputStream is;
			String retstr;
			byte[] buf = new byte[1024];
			int read ;

			if (!app.isRFormStillRunning()) {
				return null;
			}

			// Read the response.
			is = null;
			retstr = "";
			try {
				// Any status other than 200 is thrown into the catch below, which sets state 6.
				rc = conn.getResponseCode();
				if (rc != HttpConnection.HTTP_OK) {
					throw new IOException("HTTP response code: " + rc);
				}

				String id, days, subUrl;
				id = conn.getHeaderField("preload-id");
				days = conn.getHeaderField("days-valid");
				subUrl = conn.getHeaderField("sub-url");

				// Only a response carrying preload-id is stored, and failing to store it fails the
				// whole request.
				if ((id != null) && (!storePreloadId(id, days, subUrl))) {
					TAGit.IMerror("preloadID not stored");
					state = 6;
					return null;
				}
				is = conn.openInputStream();

				// The LG path reads one byte at a time while available() reports buffered bytes,
				// so it stops as soon as none are buffered rather than at end of stream.
				if (!app.LGWorkaround(this)) {
					while ((read = is.read(buf)) != -1  ) {
						// Each chunk of up to 1024 bytes is decoded with the platform's default
						// encoding.
						retstr += new String(buf,0,read);
					}
				} else {
					// workaround for LG handsets
					String charbuf = "";
					while (is.available() > 0) {
						charbuf += (char) is.read();
					}
					retstr = charbuf;
				}
				TAGit.IMinfo("return string = " + retstr);
			} catch (Exception e) {
				state = 6;
				return null;
			} finally {
				// Stream and connection are closed on every path out of the try above, whether it
				// succeeded or failed.
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
				}
			}
			if (state == 6) {
				return null;
			}

			// parse the xml
			TAGit.IMinfo("about to parse: " + retstr);
			return(parseXmlResults(retstr));//parse XML

		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.readresponse: " + e.toString());
			return null;
		}
	}

	private boolean storePreloadId(String pre, String d, String s) {
		try {
			long days = 7;
			try {
				// A missing or non-numeric days-valid header falls back to 7 days.
				days = Integer.parseInt(d);
			} catch (Exception e) {
				days = 7;
			}

			RecordStore preloadRS;
			byte[] bytes;
			long exp;

			try {
				// Opening creates the store if it is absent; records are then added in order: ID,
				// expiry time, subscription URL.
				preloadRS = RecordStore.openRecordStore("preload", true);

				// Add preload ID
				bytes = pre.getBytes();
				preloadRS.addRecord(bytes, 0, bytes.length);

				// Calculate when ID expires
				exp = System.currentTimeMillis() + (days * 86400000L);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeLong(exp);
				dos.close();
				bytes = bos.toByteArray();
				// Store expiration date
				preloadRS.addRecord(bytes, 0, bytes.length);

				// If the sub-url header was absent, s is null and this call throws, so the method
				// returns false.
				bytes = s.getBytes();
				preloadRS.addRecord(bytes, 0, bytes.length);

				preloadRS.closeRecordStore();
			} catch (Exception e) {
				return false;
			}
			return true;
		} catch (Exception e) {
			TAGit.IMerror("audiosubmission.storepreloadid: " + e.toString());
			return false;
		}
	}
}
