/*
 * Lets the user type a ten-digit phone number and sends the recognised song's SMS text to it on a
 * background thread. Digit keys build the number, and clear or left keys delete digits or leave
 * the screen. Once ten digits are entered, the send soft key returns to the previous screen and
 * starts a thread whose run calls sendSms. If the send fails, it shows the shared InfoCanvas,
 * which initialize has already filled with an error message. Images and box metrics are static,
 * are rebuilt by setupScreen, and are released in hideNotify. The weNeedToFlipSoftKeys flag swaps
 * the roles of the two soft keys and replaces the soft-key image with a drawn text bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import tagit.TAGit;

public final class SmsCanvas extends Canvas implements Runnable {
    /**
     * Height of the drawn soft-key bar when the keys are flipped: the font height plus 4, for
     * example 16 + 4 = 20.
     */
    private static final int softKeyBarHeight;
    /**
     * These images and metrics are static, so every instance shares them; setupScreen rebuilds
     * them and hideNotify drops the images.
     */
    private static Image header;
    private static Image logo;
    private static int cornerRadius;
    private static int padding;
    private static int boxHeight;
    private static int boxWidth;
    private static SoftKeyLayout buttons;
    private TAGit midlet;
    private InfoCanvas infoCanvas;
    private boolean initialized = false;
    /**
     * Holds 0 to 10 digit characters, and exactly 10 is required to enable sending.
     */
    private String phoneDigits = "";
    private String messageText;
    /**
     * Must be set before a send, because sendSms reads its smsMessage without a null check on this
     * field.
     */
    public RecognitionResult songResult;
    private static final Font font;
    /**
     * Swaps between the send-and-back image and the back-only image as the digit count reaches or
     * leaves 10.
     */
    private static Image sendImage;

    public SmsCanvas(TAGit midlet) {
        try {
            this.midlet = midlet;
            this.setFullScreenMode(true);
            // Fetched once and reused as the error screen for failed sends.
            this.infoCanvas = midlet.getInformationCanvas();
            this.phoneDigits = "";
        } catch (Exception ex) {
            TAGit.IMerror("smscanvas.smscanvas: " + ex.toString());
        }

    }

    private void setupScreen() {
        try {
            // The logo is loaded only when the compact property is not "true"; otherwise it stays
            // null and is neither drawn nor counted in the layout.
            if (!"true".equalsIgnoreCase(this.midlet.getProperty("compact"))) {
                logo = TAGit.createImage(ResourceKeys.logoImage);
            }

            header = TAGit.createImage(ResourceKeys.headerImage);
            // The soft-key image is chosen to match the current digit count, so a screen shown
            // again with a full number still offers Send.
            if (this.phoneDigits.length() == 10) {
                sendImage = TAGit.createImage(ResourceKeys.sendSoftKeysImage);
            } else {
                sendImage = TAGit.createImage(ResourceKeys.backSoftKeyImage);
            }

            // For example, a font 16 pixels high gives a corner radius of 16, a box height of 16 +
            // 4 = 20, and a box width of the sample number's width + 4 + 32.
            cornerRadius = font.getHeight();
            padding = 2;
            boxHeight = cornerRadius + 2 * padding;
            boxWidth = font.stringWidth("000 000 0000") + 2 * padding + 2 * cornerRadius;
            // Touch areas for pointerPressed come from this layout.
            buttons = new SoftKeyLayout(sendImage);
        } catch (Exception ex) {
            TAGit.IMerror("smscanvas.setupscreen: " + ex.toString());
        }

    }

    /**
     * The two-line wording is tried first, then a three-line wording if any line is too wide. If
     * even that does not fit, it logs a silent error and returns the three lines anyway.
     */
    private Vector buildLines() {
        Vector lines = new Vector();
        lines.addElement("Enter a number to send");
        lines.addElement("Artist, Track, and a Link:");
        if (!fitsScreen(lines)) {
            lines.removeAllElements();
            lines.addElement("Enter a number to");
            lines.addElement("send Artist, Track");
            lines.addElement("and a Link:");
        }

        if (!fitsScreen(lines)) {
            this.midlet.IMSilentError("need to make text fit on SMSCanvas");
        }

        return lines;
    }

    private static boolean fitsScreen(Vector lines) {
        for(int i = 0; i < lines.size(); ++i) {
            // The >= means a line exactly as wide as the screen also counts as not fitting.
            if (font.stringWidth((String)lines.elementAt(i)) >= TAGit.globalScreenWidth) {
                return false;
            }
        }

        return true;
    }

    private static int centerX(String text) {
        // The result can be negative for text wider than the screen; for example, a 200-pixel
        // string on a 176-pixel screen starts at x = -12.
        return (TAGit.globalScreenWidth - font.stringWidth(text)) / 2;
    }

    private static int centerX(int width) {
        return (TAGit.globalScreenWidth - width) / 2;
    }

    public final void sizeChanged(int width, int height) {
        this.midlet.sizeChanged(width, height);
        // The next paint rebuilds the images and metrics for the new size.
        this.initialized = false;
        this.repaint();
    }

    public final void pointerPressed(int x, int y) {
        this.midlet.vibrateForPointerPressed();
        // The left area goes back, or sends when the keys are flipped and 10 digits are entered.
        // The right area responds only at 10 digits, sending normally or going back when flipped.
        if (buttons.getLskArea().contains(x, y)) {
            if (!TAGit.weNeedToFlipSoftKeys) {
                this.goBack();
            } else if (this.phoneDigits.length() == 10) {
                this.startSending();
            }
        } else if (buttons.getRskArea().contains(x, y) && this.phoneDigits.length() == 10) {
            if (TAGit.weNeedToFlipSoftKeys) {
                this.goBack();
            } else {
                this.startSending();
            }
        }

    }

    private void initialize() {
        try {
            this.setupScreen();
            // Filling the error screen here means it is ready before any send can fail.
            this.showSendError();
            this.initialized = true;
        } catch (Exception ex) {
            TAGit.IMerror("smscanvas.init: " + ex.toString());
        }

    }

    private void sendSms() {
        // The number is copied and the field cleared first, so the field is empty after every
        // attempt, whether it succeeded or failed.
        String number = this.phoneDigits;
        this.phoneDigits = "";
        MessageConnection connection = null;

        try {
            this.messageText = this.songResult.smsMessage;
            if (this.messageText == null) {
                this.messageText = ResourceKeys.defaultSmsText;
            }

            // keep the payload within a single SMS
            if (this.messageText.length() > 151) {
                // For example, a 200-character message keeps only characters 0 to 150.
                this.messageText = this.messageText.substring(0, 151);
            }

            String address = "sms://+1" + number;
            connection = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(this.messageText);
            connection.send(message);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The error screen is shown from the sending thread, with the text set by
            // showSendError.
            this.midlet.display.show(this.infoCanvas);
        } finally {
            // Closing happens in finally so the connection is released after both success and
            // failure.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

    }

    private void showSendError() {
        try {
            this.infoCanvas.setHeader(header);
            this.infoCanvas.setFooter(TAGit.createImage(ResourceKeys.backSoftKeyImage));
            this.infoCanvas.setBody(null);
            this.infoCanvas.canOpenLink = false;
            this.infoCanvas.text = "Could not Send the SMS";
        } catch (Exception ex) {
            TAGit.IMerror("smscanvas.seterrormessage: " + ex.toString());
        }

    }

    public final void keyPressed(int keyCode) {
        this.midlet.vibrateForKeyPressed();
        // On some handsets the raw key code is first translated into a digit code, chosen by two
        // manufacturer constants or by two handset IDs.
        if (this.midlet.getManufacturer() == TAGit.UTSTARCOM) {
            keyCode = KeyMapper.mapAltKeyToDigit(keyCode);
        } else if (this.midlet.getManufacturer() == TAGit.PANTECH) {
            keyCode = KeyMapper.mapNumpadKey(keyCode);
        } else if (this.midlet.getHandsetID() == 372 || this.midlet.getHandsetID() == 373) {
            keyCode = KeyMapper.mapOtherKeyToDigit(keyCode);
        }

        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            this.appendDigit(keyCode);
        } else if (this.getGameAction(keyCode) == Canvas.LEFT || KeyMapper.isClearKey(keyCode) || KeyMapper.isDeleteKey(keyCode)) {
            if (this.phoneDigits.length() > 0) {
                this.deleteDigit();
            } else {
                this.goBack();
            }
        } else if (KeyMapper.isLeftSoftKey(keyCode)) {
            if (!TAGit.weNeedToFlipSoftKeys) {
                this.goBack();
            } else if (this.phoneDigits.length() == 10) {
                this.startSending();
            }
        } else if ((KeyMapper.isRightSoftKey(keyCode) || this.midlet.getManufacturer() == TAGit.UTSTARCOM && keyCode == 8) && this.phoneDigits.length() == 10) {
            if (TAGit.weNeedToFlipSoftKeys) {
                this.goBack();
            } else {
                this.startSending();
            }
        }

        this.repaint();
    }

    private void deleteDigit() {
        int length = this.phoneDigits.length();
        if (length > 0) {
            this.phoneDigits = this.phoneDigits.substring(0, length - 1);
            // Going from 10 digits to 9 switches back to the back-only soft-key image.
            if (this.phoneDigits.length() == 9) {
                sendImage = TAGit.createImage(ResourceKeys.backSoftKeyImage);
            }

            this.repaint();
        }

    }

    private void appendDigit(int keyCode) {
        // Turns a digit key code into its value; for example KEY_NUM7 becomes 7.
        keyCode -= Canvas.KEY_NUM0;
        // Digits typed after the tenth are ignored.
        if (this.phoneDigits.length() < 10) {
            this.phoneDigits = this.phoneDigits + keyCode;
            if (this.phoneDigits.length() == 10) {
                sendImage = TAGit.createImage(ResourceKeys.sendSoftKeysImage);
            }

            this.repaint();
        }

    }

    private void goBack() {
        try {
            this.midlet.display.show(this.midlet.displayStore.pop("smscanvas.leftsoftbutton"));
        } catch (Exception ex) {
            TAGit.IMerror("smscanvas.leftsoftbutton: " + ex.toString());
        }

    }

    private void startSending() {
        try {
            // Goes back first, so that a send that fails at once shows its error over the results.
            this.goBack();
            (new Thread(this)).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void hideNotify() {
        // Dropping the shared images and requesting garbage collection frees memory while hidden.
        // The cleared flag makes showNotify or paint reload everything.
        header = null;
        sendImage = null;
        logo = null;
        System.gc();
        this.initialized = false;
    }

    public final void showNotify() {
        this.setFullScreenMode(true);
        if (!this.initialized) {
            this.initialize();
        }

        this.repaint();
    }

    /**
     * Splits the leftover height into items + 1 equal gaps, where items is 2, or 3 with the logo.
     * For example, a 220-pixel screen with a 40-pixel header and a 20-pixel bar leaves 160. A
     * 20-pixel box, a 30-pixel logo and two 16-pixel lines use 82, so each gap is (160 - 82) / 4 =
     * 19. On any exception it returns 0.
     */
    private int computeBufferHeight(Vector lines) {
        try {
            int items = 2;
            if (!"true".equalsIgnoreCase(this.midlet.getProperty("compact"))) {
                ++items;
            }

            TAGit.IMinfo("numOfItems = " + items);
            int usedHeight = boxHeight + ("true".equalsIgnoreCase(this.midlet.getProperty("compact")) ? 0 : logo.getHeight()) + font.getHeight() * lines.size();
            int availableHeight = TAGit.globalScreenHeight - header.getHeight() - (TAGit.weNeedToFlipSoftKeys ? softKeyBarHeight : sendImage.getHeight());
            return (availableHeight - usedHeight) / (items + 1);
        } catch (Exception ex) {
            TAGit.IMerror("smscanvas.getbufferheight: " + ex.toString());
            return 0;
        }
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        this.midlet.updateMemStatus();
        if (!this.initialized) {
            this.initialize();
        }

        // The lines are rebuilt on every paint, so the wording follows the current screen width.
        Vector lines = this.buildLines();
        int buffer = this.computeBufferHeight(lines);
        TAGit.IMinfo("buffer = " + buffer);
        // The text block starts one gap below the header, and each line advances by the font
        // height plus 2.
        int y = header.getHeight() + buffer;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, TAGit.globalScreenWidth, TAGit.globalScreenHeight);
        g.setColor(0, 0, 0);

        for(int i = 0; i < lines.size(); ++i) {
            String line = (String)lines.elementAt(i);
            g.drawString(line, centerX(line), y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight() + 2;
        }

        g.setColor(0, 0, 255);
        // One more gap separates the text from the number box, and another separates the box from
        // the logo.
        y += buffer;
        int boxY = y;
        g.drawRoundRect(centerX(boxWidth), y, boxWidth, boxHeight, cornerRadius, cornerRadius);
        String number = formatPhoneNumber(this.phoneDigits);
        g.setColor(0, 0, 0);
        g.drawString(number, centerX(number), y + padding, Graphics.TOP | Graphics.LEFT);
        y = boxY + (boxHeight + buffer);
        // The header is drawn after the body, so it covers anything that ran up into the top area.
        if (header != null) {
            g.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (logo != null) {
            g.drawImage(logo, centerX(logo.getWidth()), y, Graphics.TOP | Graphics.LEFT);
        }

        if (sendImage != null) {
            // Unflipped keys draw the image at the bottom edge, while flipped keys draw a text bar
            // instead.
            if (!TAGit.weNeedToFlipSoftKeys) {
                g.drawImage(sendImage, 0, TAGit.globalScreenHeight - sendImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
                this.drawFlippedSoftKeys(g);
            }
        }

        TAGit.drawDebugBanner(g);
    }

    // groups the digits as "000 000 0000"
    private static String formatPhoneNumber(String digits) {
        // Partial numbers are grouped as they grow: 12 stays 12, 12345 becomes 123 45, and
        // 12345678 becomes 123 456 78.
        if (digits != null && digits.length() > 0) {
            String formatted = null;
            int length = digits.length();
            if (length < 4) {
                formatted = digits;
            } else {
                String areaCode = digits.substring(0, 3);
                if (length < 7) {
                    formatted = areaCode + " " + digits.substring(3);
                } else {
                    formatted = areaCode + " " + digits.substring(3, 6);
                    if (length > 6) {
                        formatted = formatted + " " + digits.substring(6);
                    }
                }
            }

            return formatted;
        } else {
            return "";
        }
    }

    public final void run() {
        // Runs on the thread started by startSending, so the network send does not block the UI
        // thread.
        this.sendSms();
    }

    private void drawFlippedSoftKeys(Graphics g) {
        try {
            if (!TAGit.weNeedToFlipSoftKeys) {
                return;
            }

            g.setColor(0x79C6);
            g.fillRect(0, TAGit.globalScreenHeight - softKeyBarHeight, TAGit.globalScreenWidth, TAGit.globalScreenHeight);
            g.setColor(0xFFFFFF);
            // Send is centred at one sixth of the width and Back at five sixths, both
            // bottom-anchored 2 pixels above the screen edge. On a 176-pixel screen that gives x =
            // 29 and x = 145, and Send appears only at 10 digits.
            int labelX = TAGit.globalScreenWidth / 6;
            int labelY = TAGit.globalScreenHeight - 2;
            if (this.phoneDigits.length() == 10) {
                g.drawString("Send", labelX, labelY, Graphics.BOTTOM | Graphics.HCENTER);
            }

            g.drawString("Back", labelX * 5, labelY, Graphics.BOTTOM | Graphics.HCENTER);
        } catch (Exception ex) {
            TAGit.IMerror("myidsform.drawflippedsoftkeys: " + ex.toString());
        }

    }

    static {
        // TAGit.font must already be set when this class loads, because every layout metric here
        // derives from it.
        font = TAGit.font;
        softKeyBarHeight = font.getHeight() + 4;
    }
}
