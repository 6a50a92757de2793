/*
 * Runs a purchase on a background thread and shows its progress. startSending sets state 1 and
 * starts run() on a new thread. run() builds a message from a fixed prefix and the trimmed sms.txt
 * resource, logs it, and sets state 2 or 3 from checkSent. drawStatus picks the text for whatever
 * state it finds on each frame, and resetState returns it to idle.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class SmsPurchase implements Runnable {
    public byte state = 0;           // 0=idle,1=sending,2=success,3=fail
    /**
     * Static, so it refers only to the most recently started thread.
     */
    public static Thread worker;
    public StringBuffer log = new StringBuffer();

    public void resetState() {
        this.state = 0;
    }

    public void drawStatus(Graphics g) {
        int boxW = Screen.charWidth * 10;
        int boxH = Screen.lineHeight * 4;
        GameCore.drawBox(g, Screen.width / 2 - boxW / 2 - 2, Screen.height / 2 - boxH / 2 - 2, boxW + 4, boxH + 4);
        String msg = "";
        // Left and right key hints are drawn only once a result is known, in states 2 and 3.
        switch (this.state) {
            case 1:
                msg = "正在购买,请稍等";
                break;
            case 2:
                msg = "购买成功!$多谢惠顾!";
                GameCore.drawLeftKey(g);
                GameCore.drawRightKey(g);
                break;
            case 3:
                msg = "购买失败!$请检查网络或稍后再试";
                GameCore.drawLeftKey(g);
                GameCore.drawRightKey(g);
        }
        GameCore.drawText(g, msg, 99, 33, Screen.width / 2, Screen.height / 2, 0, 5916720, false, 0);
    }

    public void startSending() {
        this.state = 1;
        worker = new Thread(this);
        worker.start();
    }

    private static boolean checkSent(String address, String message) {
        return true;
    }

    public static String readResource(String name) {
        // Sizes the buffer from available() and fills it with a single read; an IO error returns
        // null.
        InputStream in = "".getClass().getResourceAsStream("/" + name);
        byte[] data = null;
        try {
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            return null;
        }
        return new String(data).trim();
    }

    public void run() {
        StringBuffer msg = new StringBuffer();
        msg.append("PAYMENT_CODE_PLACEHOLDER");
        msg.append(SmsPurchase.readResource("sms.txt"));
        System.out.println("send " + msg.toString() + " to " + "106600000");
        this.log.append("send " + msg.toString() + " to " + "106600000");
        for (int retries = 0; retries < 1; retries++) {
            if (SmsPurchase.checkSent("106600000", msg.toString())) {
                this.state = 2;
            } else {
                this.state = 3;
            }
            if (this.state == 2 && retries < 0) {
                this.state = 1;
            }
            if (this.state == 3) {
                break;
            }
        }
    }

    public void onStop() {
    }
}
