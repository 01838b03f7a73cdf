package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one purchase SMS on its own thread, then reports the result to SmsPurchase.applyPurchase.
 * Only a message that was really sent counts; any failure reports false.
 */
public final class SmsSender implements Runnable {
    private String address;
    private String command;

    public SmsSender(String address, String command) {
        this.address = address;
        this.command = command;
    }

    public final void run() {
        // Stays false unless send returns without throwing.
        boolean sent = false;
        MessageConnection connection = null;
        try {
            // Where no SMS service exists (MicroEmulator) the open gives null or throws, so the
            // send fails and the purchase stays unpaid.
            connection = (MessageConnection)Connector.open("sms://" + this.address);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.command);
            connection.send(message);
            sent = true;
        } catch (Throwable error) {
            error.printStackTrace();
            sent = false;
        }
        // Closed after success and failure alike; a failing close does not change sent.
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
        // Purchases start only from the GameScene, so it is the active screen here.
        SmsPurchase.applyPurchase((GameScene)GameCanvas.activeScreen, sent);
    }
}
