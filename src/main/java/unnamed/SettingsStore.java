/*
 * Saves and restores ten GameCanvas boolean flags as one ten-byte record in the RecordStore named
 * by storeName. Each flag takes one byte, with true stored as 0 and false as 1, and loadSettings
 * decodes with the same order and inversion. Both directions use record ID 1. readRecord yields
 * null when the store or the record is missing, and then the flags stay as they were.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsStore {
    // RecordStore name
    public static String storeName="tencent";

    /**
     * write setting to RecordStore
     */
    public static void saveSettings(){
        // Byte positions must match the indices read in loadSettings, or flags trade places on
        // reload.
        byte[] data = new byte[10];
        data[0] = (byte)(GameCanvas.sleeping?0:1);
        data[1] = (byte)(GameCanvas.gameOver?0:1);
        data[2] = (byte)(GameCanvas.won?0:1);
        data[3] = (byte)(GameCanvas.lost?0:1);
        data[4] = (byte)(GameCanvas.paused?0:1);
        data[5] = (byte)(GameCanvas.muted?0:1);
        data[6] = (byte)(GameCanvas.debugMode?0:1);
        data[7] = (byte)(GameCanvas.keyLocked?0:1);
        data[8] = (byte)(GameCanvas.needsLayout?0:1);
        data[9] = (byte)(GameCanvas.hasFocus?0:1);

        writeRecord(storeName,data);
    }

    /**
     * load setting from RecordStore
     */
    public static void loadSettings()
    {
        byte[] data = readRecord(storeName);
        if(data != null){            
            // Any byte other than 0 reads as false. The record needs at least ten bytes or
            // indexing throws.
            GameCanvas.sleeping = (data[0]==0);
            GameCanvas.gameOver = (data[1]==0);
            GameCanvas.won = (data[2]==0);
            GameCanvas.lost = (data[3]==0);
            GameCanvas.paused = (data[4]==0);
            GameCanvas.muted = (data[5]==0);
            GameCanvas.debugMode = (data[6]==0);
            GameCanvas.keyLocked = (data[7]==0);
            GameCanvas.needsLayout = (data[8]==0);
            GameCanvas.hasFocus = (data[9]==0);
         }
    }

    /*写RecordStore*/
    private static void writeRecord(String s, byte[] adatj) {
        RecordStore rs = null;
        try {
            // Passing true creates the store on first save.
            rs = RecordStore.openRecordStore(s, true);

            // setRecord needs record 1 to exist, so an empty store first gets an empty placeholder
            // record to hold that ID.
            if(rs.getNumRecords() < 1) {
                // record数从1开始
                rs.addRecord(null, 0, 0); 
            }

            rs.setRecord(1, adatj, 0, adatj.length);
        }
        catch(RecordStoreException e) {
            e.printStackTrace();
        }
        finally {
            // The finally block closes the store even when a write failed. rs stays null if
            // opening threw.
            try {
                if(rs != null) {
                    rs.closeRecordStore();
                }
            }
            catch(RecordStoreNotOpenException e) {
                e.printStackTrace();
            } 
            catch(RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /* read RecordStore */
    private static byte[] readRecord(String s) {
        RecordStore rs = null;
        try {
            // Passing false makes a missing store throw RecordStoreNotFoundException, a
            // RecordStoreException, which the catch turns into a null result.
            rs = RecordStore.openRecordStore(s, false);

            byte[] data = null;
            if((rs != null) && (rs.getNumRecords() >= 1))
            {
                data = rs.getRecord(1); //从1开始，May be null.
                
            }

            return data;
        }
        catch(RecordStoreException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if(rs != null) {
                    rs.closeRecordStore();
                }
            }
            catch(RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
            catch(RecordStoreException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception, giving the same null as a missing record.
        return null;
    }

}
