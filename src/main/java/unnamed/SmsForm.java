/*
 * Collects a ten-digit phone number and texts a recognition result's SMS message to it on a
 * background thread. commandAction checks the length, copies the number, starts the thread and
 * returns to the previous displayable without waiting for the send. run calls sendMessage, which
 * builds the address, truncates the text and sends it, and then resets the number, source and
 * message fields.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import tagit.TAGit;

public final class SmsForm extends Form implements CommandListener, Runnable {
	private TAGit app;
	private static final Command sendCommand = new Command("Send",
			Command.OK, 1);
	private static final Command backCommand = new Command("Back",
			Command.BACK, 2);
	private static final Command okCommand = new Command("OK",
			Command.OK, 3);
	private TextField numberField;
	public RecognitionResult source;
	private String messageText;
	private String phoneNumber = "SMSForm.";
	
	public SmsForm(RecognitionResult source, TAGit app) {
		super("ShareID");
		
		try {
			this.app = app;
			this.source = source;
			// Input is capped at 10 digits. Sending needs exactly 10 digits because "+1" is
			// prefixed later.
			this.numberField = new TextField("Touch the text box\nand enter a number to\nsend Artist, Track,\nand a Link:", "", 10, TextField.NUMERIC);
			this.addCommand(backCommand);
			this.addCommand(sendCommand);
			this.append(this.numberField);
			this.setCommandListener(this);
		} catch(Exception e) {
			app.IMerror("SMSForm.SMSForm: "+e.toString(), this);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		Displayable ms;
		try {
			TAGit.IMinfo("*command action*");
			String message = c.getLabel();
			// Commands are matched by label or by identity; Back pops displayStore and shows what
			// it returns.
			if (message.equals("Back") || c.equals(backCommand)) {
				ms = app.displayStore.pop("smsform.commandaction");
				app.display.show(ms);
				return;
			} else if (message.equals("Send") || c.equals(sendCommand) || c.equals(okCommand)) {
				TAGit.IMinfo("*command action send*");
				// With fewer than ten digits the form stays open and nothing is sent.
				if (this.numberField.getString().length() == 10) {
					this.phoneNumber = this.numberField.getString();
					// Sending blocks, so it runs on a new thread while the previous screen is
					// shown at once.
					Thread sender = new Thread(this);
					sender.start();
					ms = app.displayStore.pop("smsform.commandaction2");
					app.display.show(ms);
				} else {
					TAGit.IMinfo("not sending: 10 Digits needed");
				}
			}
		} catch(Exception e) {
			app.IMerror("SMSForm.commandAction: " + e.toString(), this);
		}
	}

	
	private void sendMessage() {
		MessageConnection conn = null;
		try {
			// The source's message is used, or defaultSmsText when that is null.
			this.messageText = this.source.smsMessage;
			if (this.messageText == null) {
				this.messageText = ResourceKeys.defaultSmsText;
			}
			// The text is cut to its first 151 characters, so a 200-character message loses its
			// last 49.
			if (this.messageText.length() > 151) {
				this.messageText = this.messageText.substring(0, 151);
			}
			String addr = "sms://+1" + this.phoneNumber;
			conn = (MessageConnection) Connector.open(addr);
			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(addr);
			message.setPayloadText(this.messageText);
			conn.send(message);
			this.phoneNumber = "";
			this.numberField.setString("");
			this.source = null;
			this.messageText = "";
			app.updateMemStatus();
		} catch (Exception e) {
			TAGit.IMerror("SMSForm.send: " + e.toString());
		} finally {
			// The connection is closed whether or not the send succeeded.
			if (conn != null) {
						try {
							conn.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

			}
		}
	}

	public final void run() {
		try {
			// The fields are reset here as well, so they are cleared even when sendMessage threw
			// before its own reset.
			this.sendMessage();
			this.phoneNumber = "";
			this.numberField.setString("");
			this.source = null;
			this.messageText = "";
		} catch (Exception e) {
			app.IMerror("SMSForm.run: " + e.toString(), this);
		}

	}
}
