/*
 * Runs a purchase made by text message. startPurchase records which messageTable row is being
 * bought, builds the message body and its destination, and opens a MenuScreen prompt. showSending
 * switches to a waiting screen, and sendSms sends the message on a new thread through SmsSender.
 * applyPurchase then applies the row's effect and shows either that row's closing text or
 * failText. level, smsCommand and smsAddress are set by startPurchase and read by the later steps,
 * so startPurchase must run first. GameCanvas.fullRedraw serves as a guard: startPurchase does
 * nothing while it is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SmsPurchase {
    /**
     * Row index into messageTable. startPurchase sets it; showStageHint and the switch in
     * applyPurchase read it.
     */
    public static int level;
    public static String sendingText;
    public static String failText;
    public static String smsCommand;
    public static String smsAddress;
    /**
     * There are eleven rows, numbered 0 to 10, which match the cases in applyPurchase. Column 1 is
     * the prompt shown by startPurchase, column 2 is the text shown by showStageHint after a
     * success, and column 3 is appended to the message body.
     */
    public static final String[][] messageTable;
    /**
     * Holds the first int read from the resource. It becomes "NOFILE" when readFileKey returns
     * null.
     */
    private static String deviceCode;
    /**
     * Key inserted into the message body by startPurchase. It comes from readFileKey, or is
     * "NOFILE" when that returns null.
     */
    private static String fileTag;
    
    static {
        SmsPurchase.level = 0;
        SmsPurchase.sendingText = "\u77ed\u4fe1\u53d1\u9001\u4e2d\uff0c\u8bf7\u7b49\u5f85...";
        SmsPurchase.failText = "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002";
        SmsPurchase.smsCommand = null;
        SmsPurchase.smsAddress = null;
        messageTable = new String[][] { { "1", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u60a8\u7684\u4f53\u529b\u4e0d\u8db3\u3002\u524d\u65b9\u654c\u4eba\u51f6\u72e0\uff0c\u7acb\u523b\u8865\u6ee1\u4f53\u529b,\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u4f53\u529b\u5df2\u7ecf\u8865\u6ee1\uff0c\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "23", "01" }, { "1", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u60a8\u7684\u80fd\u91cf\u4e0d\u8db3\u3002\u8865\u6ee1\u80fd\u91cf\uff0c\u66f4\u6709\u6548\u7684\u6253\u51fb\u654c\u4eba\uff01\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u80fd\u91cf\u5df2\u7ecf\u8865\u6ee1\uff0c\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "24", "02" }, { "2", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u53ef\u539f\u5730\u590d\u6d3b\uff0c\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u4ece\u539f\u5730\u590d\u6d3b\uff0c\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "16", "03" }, { "2", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u606d\u559c\u8fc7\u5173\uff01\u7cbe\u5f69\u771f\u5b9e\u7684\u529f\u592b\u4f53\u9a8c\u7ed3\u675f\uff01\u63a5\u4e0b\u6765\u6709\u66f4\u5389\u5bb3\u7684\u654c\u4eba\u548c\u7cbe\u7f8e\u7684\u5173\u5361\u7b49\u60a8\u6311\u6218\uff01\u7ee7\u7eed\u5192\u9669\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u540e\u9762\u8fd8\u6709\u66f4\u523a\u6fc0\u7684\u5185\u5bb9\uff0c\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "14", "04" }, { "2", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u5fc5\u6740\u4e4b\u540e\u6309\u201c0\u201d\u952e\uff0c\u6f5c\u85cf\u7740\u7684\u7b2c\u4e8c\u6bb5\u5fc5\u6740\u5c31\u4f1a\u51fa\u73b0\uff01\u7acb\u5373\u9886\u609f\u52c7\u731b\u65e0\u654c\u7684\u9ad8\u7ea7\u9690\u85cf\u5fc5\u6740\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u7b2c\u4e00\u6bb5\u5fc5\u6740\u4e4b\u540e\u6309\u201c0\u201d\u952e\uff0c\u53ef\u4ee5\u4f7f\u7528\u66f4\u5389\u5bb3\u7684\u9690\u85cf\u5fc5\u6740\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "29", "05" }, { "2", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u4e8c\u6bb5\u5fc5\u6740\u4e4b\u540e\u6309\u201c0\u201d\u952e\uff0c\u6f5c\u85cf\u7740\u7684\u7b2c\u4e09\u6bb5\u5fc5\u6740\u5c31\u4f1a\u51fa\u73b0\uff01\u8fd9\u662f\u6700\u7ec8\u6700\u5f3a\u7684\u5fc5\u6740\uff01\u7acb\u5373\u9886\u609f\u52c7\u731b\u65e0\u654c\u7684\u6700\u7ec8\u9690\u85cf\u5fc5\u6740\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u7b2c\u4e8c\u6bb5\u5fc5\u6740\u4e4b\u540e\u6309\u201c0\u201d\u952e\uff0c\u53ef\u4ee5\u4f7f\u7528\u66f4\u5389\u5bb3\u7684\u9690\u85cf\u5fc5\u6740\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "29", "06" }, { "2", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u6709\u4e9b\u654c\u4eba\u5f88\u5389\u5bb3\uff01\u8d76\u5feb\u9886\u609f\u201c\u80fd\u91cf\u8ff8\u53d1\u201d\uff0c\u5927\u5e45\u63d0\u5347\u653b\u51fb\u529b\uff01\u6309\u201c*\u201d\u952e\u91ca\u653e\uff01\u9886\u609f\u6700\u7ec8\u7684\u62db\u6570\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u6309\u201c*\u201d\u952e\uff0c\u53ef\u4ee5\u4f7f\u7528\u6700\u5389\u5bb3\u7684\u80fd\u91cf\u8ff8\u53d1\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "12", "07" }, { "1", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u6280\u80fd\u7b49\u7ea7\u4e0d\u591f\uff01\u65e0\u6cd5\u4f7f\u7528\u68d2\u5b50\uff01\u9886\u609f\u4f7f\u7528\u6280\u5de7\uff0c\u6325\u821e\u5c06\u654c\u4eba\u6253\u98de\u7684\u68d2\u5b50\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u6309\u201c5\u201d\u6216\u786e\u8ba4\u952e\u6361\u8d77\u6b66\u5668\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "11", "08" }, { "1", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u6280\u80fd\u7b49\u7ea7\u4e0d\u591f\uff01\u65e0\u6cd5\u4f7f\u7528\u780d\u5200\uff01\u9886\u609f\u4f7f\u7528\u6280\u5de7\uff0c\u6325\u821e\u55dc\u8840\u7684\u5927\u5200\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u6309\u201c5\u201d\u6216\u786e\u8ba4\u952e\u6361\u8d77\u6b66\u5668\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "11", "09" }, { "1", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u6280\u80fd\u7b49\u7ea7\u4e0d\u591f\uff01\u65e0\u6cd5\u4f7f\u7528\u6218\u65a7\uff01\u9886\u609f\u4f7f\u7528\u6280\u5de7\uff0c\u6325\u821e\u5f3a\u6709\u529b\u7684\u6218\u65a7\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u6309\u201c5\u201d\u6216\u786e\u8ba4\u952e\u6361\u8d77\u6b66\u5668\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "11", "10" }, { "1", "\u4eb2\u7231\u7684\u73a9\u5bb6\uff0c\u6280\u80fd\u7b49\u7ea7\u4e0d\u591f\uff01\u65e0\u6cd5\u4f7f\u7528\u76ae\u640b\u5b50\uff01\u9886\u609f\u4f7f\u7528\u6280\u5de7\uff0c\u6325\u821e\u76ae\u640b\u5b50\u3002\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1(2\u5143/\u6761,\u5171\u8ba12\u5143,\u4e0d\u542b\u901a\u4fe1\u8d39)\u5c06\u83b7\u5f97\u6c38\u4e45\u4f7f\u7528\u6743\u3002\u5ba2\u670d020-55501234", "\u611f\u8c22\u60a8\u7684\u4f7f\u7528\uff0c\u6309\u201c5\u201d\u6216\u786e\u8ba4\u952e\u6361\u8d77\u6b66\u5668\uff01\u7ee7\u7eed\u4f53\u9a8c\u7cbe\u5f69\u523a\u6fc0\u7684\u5192\u9669\u5427\uff01", "11", "11" } };
    }
    
    /**
     * Falling back to "NOFILE" keeps a usable tag in the message body when the resource cannot be
     * read.
     */
    private static void initFileTag() {
        final String file = readFileKey();
        if (file != null) {
            SmsPurchase.fileTag = file;
        }
        else {
            SmsPurchase.deviceCode = "NOFILE";
            SmsPurchase.fileTag = "NOFILE";
        }
    }
    
    // Builds the key from three ints stored in the bundled resource "/w.w"; null if the resource is missing or unreadable.
    private static String readFileKey() {
        String key = null;
        final InputStream resourceAsStream = GameCanvas.midlet.getClass().getResourceAsStream("/w.w");
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        if (resourceAsStream != null) {
            try {
                SmsPurchase.deviceCode = String.valueOf(dataInputStream.readInt());
                // deviceCode is assigned before the other two ints are read. With ints 7, 8 and 9
                // the key is "G7W8PS9". An IOException leaves key null, so initFileTag uses the
                // fallback.
                key = "G" + SmsPurchase.deviceCode + "W" + dataInputStream.readInt() + "PS" + dataInputStream.readInt();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    dataInputStream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return key;
    }
    
    /**
     * itemIndex must be a row of messageTable, 0 to 10. Any other value throws at the messageTable
     * lookup, after fullRedraw and level have already been set.
     */
    public static void startPurchase(final GameScene gameScene, final int itemIndex) {
        // While fullRedraw is set, a further request returns at once, so a second purchase cannot
        // overwrite level or the message body. The line after the early return sets the flag
        // before any other work.
        if (GameCanvas.fullRedraw) {
            return;
        }
        SmsPurchase.level = itemIndex;
        GameCanvas.fullRedraw = true;
        // Reads the resource on every purchase, so fileTag and deviceCode reflect the latest read.
        initFileTag();
        GameCanvas.startTime = Clock.now();
        SmsPurchase.smsAddress = String.valueOf(106610985);
        // The body is "J 236", then fileTag, then "PM", then column 3 of the row. With the
        // fallback tag and row 0 this gives "J 236NOFILEPM01".
        SmsPurchase.smsCommand = new StringBuffer().append("J 236").append(SmsPurchase.fileTag).append("PM").append(SmsPurchase.messageTable[SmsPurchase.level][3]).toString();
        // If the player is in state 1, it is set back to state 0 before the prompt screen opens.
        if (gameScene.player.state == 1) {
            gameScene.player.setState2((byte)0);
        }
        MenuScreen.paddingTop = 10;
        MenuScreen.cellWidth = GameCanvas.lineHeight;
        MenuScreen.cellSize = MenuScreen.cellWidth;
        // listHeight is 208 minus one cell, the top padding and 6. rowsPerPage divides what is
        // left after two boxTop margins by the cell size. For example, with lineHeight 16 and
        // boxTop 4: listHeight is 208 - 16 - 10 - 6 = 176, and rowsPerPage is (176 - 8) / 16 = 10,
        // using integer division.
        MenuScreen.listHeight = 208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6;
        MenuScreen.rowsPerPage = (MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth;
        // A zero row count is raised to one, so a tall font still shows at least one line per
        // page.
        if (MenuScreen.rowsPerPage == 0) {
            MenuScreen.rowsPerPage = 1;
        }
        MenuScreen.enterState(28);
        // The prompt text from column 1 is wrapped to panelWidth with textFont, and each wrapped
        // line becomes one list item.
        MenuScreen.menu.setItems(NumberPainter.wrapText(SmsPurchase.messageTable[SmsPurchase.level][1], GameCanvas.textFont, GameCanvas.panelWidth));
    }
    
    /**
     * Uses the same layout computation as startPurchase, then enters state 30 with failText
     * wrapped to the panel width.
     */
    private static void showFailure() {
        MenuScreen.paddingTop = 10;
        MenuScreen.cellWidth = GameCanvas.lineHeight;
        MenuScreen.cellSize = MenuScreen.cellWidth;
        MenuScreen.listHeight = 208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6;
        MenuScreen.rowsPerPage = (MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth;
        if (MenuScreen.rowsPerPage == 0) {
            MenuScreen.rowsPerPage = 1;
        }
        MenuScreen.enterState(30);
        MenuScreen.menu.setItems(NumberPainter.wrapText(SmsPurchase.failText, GameCanvas.textFont, GameCanvas.panelWidth));
    }
    
    /**
     * Uses the same layout as startPurchase, then enters state 31 with column 2 of the current row
     * wrapped to the panel width.
     */
    private static void showStageHint() {
        MenuScreen.paddingTop = 10;
        MenuScreen.cellWidth = GameCanvas.lineHeight;
        MenuScreen.cellSize = MenuScreen.cellWidth;
        MenuScreen.listHeight = 208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6;
        MenuScreen.rowsPerPage = (MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth;
        if (MenuScreen.rowsPerPage == 0) {
            MenuScreen.rowsPerPage = 1;
        }
        MenuScreen.enterState(31);
        MenuScreen.menu.setItems(NumberPainter.wrapText(SmsPurchase.messageTable[SmsPurchase.level][2], GameCanvas.textFont, GameCanvas.panelWidth));
    }
    
    /**
     * Uses the same layout as startPurchase, then enters state 29 with sendingText wrapped to the
     * panel width.
     */
    public static void showSending() {
        MenuScreen.paddingTop = 10;
        MenuScreen.cellWidth = GameCanvas.lineHeight;
        MenuScreen.cellSize = MenuScreen.cellWidth;
        MenuScreen.listHeight = 208 - MenuScreen.cellSize - MenuScreen.paddingTop - 6;
        MenuScreen.rowsPerPage = (MenuScreen.listHeight - (GameCanvas.boxTop << 1)) / MenuScreen.cellWidth;
        if (MenuScreen.rowsPerPage == 0) {
            MenuScreen.rowsPerPage = 1;
        }
        MenuScreen.enterState(29);
        MenuScreen.menu.setItems(NumberPainter.wrapText(SmsPurchase.sendingText, GameCanvas.textFont, GameCanvas.panelWidth));
    }
    
    public static void sendSms() {
        // The send runs on its own thread, so this returns immediately and reports no result. It
        // uses the address and body from the last startPurchase; if startPurchase never ran, both
        // are null.
        new Thread(new SmsSender(SmsPurchase.smsAddress, SmsPurchase.smsCommand)).start();
    }
    
    /**
     * On success, level decides the effect. Row 0 heals, row 1 refills energy, and row 2 does
     * both. Row 3 sets one of three GameCanvas flags, chosen by frameCount 0, 1 or 2. Rows 4 to 10
     * each set one GameCanvas flag. Rows 3 to 10 then persist through SettingsStore.saveSettings.
     * Any exception is printed and swallowed, and in that case neither follow-up screen is shown.
     */
    public static void applyPurchase(final GameScene gameScene, final boolean success) {
        try {
            if (success) {
                switch (SmsPurchase.level) {
                    case 0: {
                        gameScene.player.fullHeal();
                        break;
                    }
                    case 1: {
                        gameScene.player.fullEnergy();
                        break;
                    }
                    case 2: {
                        gameScene.player.fullHeal();
                        gameScene.player.fullEnergy();
                        break;
                    }
                    case 3: {
                        // A frameCount outside 0 to 2 sets no flag, but the settings are still
                        // saved.
                        switch (GameCanvas.frameCount) {
                            case 0: {
                                GameCanvas.sleeping = true;
                                break;
                            }
                            case 1: {
                                GameCanvas.gameOver = true;
                                break;
                            }
                            case 2: {
                                GameCanvas.won = true;
                                break;
                            }
                        }
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 4: {
                        GameCanvas.lost = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 5: {
                        GameCanvas.paused = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 6: {
                        GameCanvas.muted = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 7: {
                        GameCanvas.debugMode = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 8: {
                        GameCanvas.keyLocked = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 9: {
                        GameCanvas.needsLayout = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                    case 10: {
                        GameCanvas.hasFocus = true;
                        SettingsStore.saveSettings();
                        break;
                    }
                }
                // Shown after every successful call, including levels with no matching case, which
                // change nothing.
                showStageHint();
            }
            else {
                showFailure();
            }
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
