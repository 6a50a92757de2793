import javax.microedition.rms.RecordStore;

/**
 * The six save slots, one record store each.
 */
public class ProfileStore {

    /** The saved game of slot n, or null when the slot is empty. */
    public static byte[] read(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("profile" + slot, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(int slot, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("profile" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("profile write error " + e);
        }
    }

    /**
     * Build/ReBuild: deletes the current slot's save, makes the game in memory a new one and
     * shows the new-profile notice over the list.
     */
    public void reset() {
        try {
            RecordStore.deleteRecordStore("profile" + GameCore.currentProfile);
        } catch (Exception e) {
        }
        GameCore.loadProfile(GameCore.currentProfile);
        GameCore.loadProfileSlot(GameCore.currentProfile);
        MainMenu.profileMenuState = 0;
        MainMenu.screenState = 7;
    }
}
