package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

	private static RecordStore store;

	/**
	 * Saves the current level to the record store.
	 */
	public static void saveGame() {
		try {
			// Delete existing save data and do a fresh open.
			deleteSave();
			store = RecordStore.openRecordStore("kungfu", true);
			// The level is stored as four big-endian bytes, for example 258 becomes 0, 0, 1, 2.
			byte[] data = intToBytes(GameCanvas.unlockedLevels);

			// Record ids start at 1, so an empty placeholder record is added before setRecord(1).
			if (store.getNumRecords() < 1) {
				store.addRecord(null, 0, 0);
			}

			store.setRecord(1, data, 0, data.length);
			GameCanvas.hasSave = true;

			store.closeRecordStore();
			store = null;
		} catch (Exception exc) {
			exc.printStackTrace();
			closeStore();
		}
	}

	/**
	 * Loads the saved level from the record store.
	 * If the store cannot be opened or holds no save yet, falls back to level 1.
	 */
	public static final void loadGame() {
		try {
			byte[] data = null;
			store = RecordStore.openRecordStore("kungfu", true);

			if (store == null) {
				GameCanvas.hasSave = false;
				GameCanvas.unlockedLevels = 1;
			} else {
				if (store != null && store.getNumRecords() >= 1) {
					data = store.getRecord(1);
				}

				if (data == null) {
					GameCanvas.hasSave = false;
					GameCanvas.unlockedLevels = 1;
				} else {
					GameCanvas.unlockedLevels = bytesToInt(data, 0);
					GameCanvas.hasSave = true;
				}

				store.closeRecordStore();
				store = null;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			closeStore();
		}
	}

	/** Deletes the save record. */
	public static void deleteSave() {
		try {
			if (store != null) {
				store.closeRecordStore();
				store = null;
			}
			RecordStore.deleteRecordStore("kungfu");
		} catch (RecordStoreException ignored) {
		}
	}

	/** Closes the store that a failed save or load left open. */
	private static void closeStore() {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException ignored) {
		}
		store = null;
	}

	private static byte[] intToBytes(int val) {
		byte[] b = new byte[] {0, 0, 0, 0};
		b[0] = (byte) (0xFF & (val >> 24));
		b[1] = (byte) (0xFF & (val >> 16));
		b[2] = (byte) (0xFF & (val >> 8));
		b[3] = (byte) (0xFF & (val >> 0));
		return b;
	}

	/**
	 * Reads four big-endian bytes starting at firstIndex; the array needs at least firstIndex + 4
	 * bytes.
	 */
	private static int bytesToInt(byte[] array, int firstIndex) {
		return ((255 & array[firstIndex + 0]) << 24) + ((255 & array[firstIndex + 1]) << 16) + ((255 & array[firstIndex + 2]) << 8) + ((255 & array[firstIndex + 3]) << 0);
	}

}
