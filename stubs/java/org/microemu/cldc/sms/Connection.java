/*
 * Stand-in for the phone's SMS transport (a device). MicroEmulator finds the connection for
 * "sms://" by this class name; put before the jsr-120 jar on the classpath, it replaces that jar's
 * empty one. send delivers a text message by appending its address and text, one message a line
 * (address, a tab, the text), to an outbox file: the system property sms.outbox names it, by
 * default sms-outbox.txt in the working directory. A message without an address, or an outbox
 * that can't be written, fails the send with an IOException, as a failed send does on a phone.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        // BINARY_MESSAGE, which JSR-120 connections accept, is refused here too.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages are sent here: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress();
        if (to == null || to.length() == 0) {
            throw new IOException("the message has no address");
        }
        Writer outbox = new OutputStreamWriter(
                new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
        try {
            outbox.write(to + "\t" + ((TextMessage) message).getPayloadText() + "\n");
        } finally {
            outbox.close();
        }
        ((Text) message).timestamp = new Date();
    }

    public void close() {
    }

    /**
     * JSR-120 returns the segment count, or 0 for a message that can't be sent; this stub throws.
     */
    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException();
    }

    public Message receive() throws IOException {
        throw new IOException("this transport only sends");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this transport only sends");
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;
        private Date timestamp;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
