/*
 * Shows three save slots, each backed by its own record store named "saveJNXN" plus the slot index
 * 0 to 2. It either writes a given SaveObj into the chosen slot or picks a stored one for loading.
 * Both constructors register two UI images and read every slot up front, so Paint only renders the
 * cached saveSlots array. On confirm, KeyPressed either calls saveRms and refreshes that slot's
 * cache entry, or copies the slot into the public save field.
 */
import MG.Engin.J2ME.MGConfig;
import MG.Engin.J2ME.MGPaintEngin;
import MG.Engin.J2ME.MGWorld;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class LoadAndSave {
	private int backgroundImage;

	private int selectedSlot;

	/**
	 * Cached slot contents; an entry is null when its store is missing or could not be read.
	 */
	private SaveObj[] saveSlots;

	/**
	 * In save mode this is the object to write; in load mode a confirm key sets it to the selected
	 * slot, which is null for an empty slot.
	 */
	public SaveObj save;

	private boolean saveMode;

	private int dialogImage;

	public LoadAndSave(SaveObj saveObj) {
		this.AddImage();
		this.save = saveObj;
		this.saveMode = true;
		this.saveSlots = new SaveObj[3];
		for (int i = 0; i < this.saveSlots.length; i++) {
			this.saveSlots[i] = this.readRms("saveJNXN" + i);
		}
	}

	public LoadAndSave() {
		this.AddImage();
		this.saveMode = false;
		this.saveSlots = new SaveObj[3];
		for (int i = 0; i < this.saveSlots.length; i++) {
			this.saveSlots[i] = this.readRms("saveJNXN" + i);
		}
	}

	/**
	 * Reads record 1 laid out as a UTF string, MAXMISSION bytes, DEADSTATE bytes and a UTF date;
	 * this order must match what saveRms writes through getBytes. Any failure, including a store
	 * that does not exist (create is false), is swallowed and yields null.
	 */
	public SaveObj readRms(String rsName) {
		RecordStore rs = null;
		SaveObj saveObj = null;
		try {
			rs = RecordStore.openRecordStore(rsName, false);
			byte[] busiData = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(busiData);
			DataInputStream dis = new DataInputStream(bais);
			String allPro = dis.readUTF();
			byte[] allMission = new byte[MGConfig.MAXMISSION];
			for (int i = 0; i < allMission.length; i++) {
				allMission[i] = dis.readByte();
			}
			byte[] deadState = new byte[MGConfig.DEADSTATE];
			for (int i = 0; i < deadState.length; i++) {
				deadState[i] = dis.readByte();
			}
			String currentDate = dis.readUTF();
            saveObj = new SaveObj(allPro, allMission, deadState);
            saveObj.currentDate = currentDate;
          
			bais.close();
			dis.close();
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return saveObj;
	}

	/**
	 * setRecord fails while a store has no record yet, so the catch falls through to a second open
	 * and addRecord, which gives a fresh store its first record, id 1. Returns false only when
	 * that second attempt also fails.
	 */
	public static boolean saveRms(SaveObj save, String rsName) {
		RecordStore rs = null;
		boolean createNewRs = false;
		try {
			rs = RecordStore.openRecordStore(rsName, true);
			byte[] data = save.getBytes();
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			createNewRs = true;
			try {
				rs.closeRecordStore();
			} catch (Exception ce) {
			}
		}
		// The first record does not exist yet, so add it instead
		if (createNewRs) {
			try {
				rs = RecordStore.openRecordStore(rsName, true);
				byte[] data = save.getBytes();
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
			} catch (Exception re) {
				re.printStackTrace();
				try {
					rs.closeRecordStore();
				} catch (Exception ce) {
				}
				return false;
			}
		}
		return true;
	}

	public void AddImage() {
		this.dialogImage = MGPaintEngin.addImageToSource("UI05");
		this.backgroundImage = MGPaintEngin.addImageToSource("UI101");
	}

	public void Run() {
	}

	/**
	 * Slot rows start at y = i * 90 + 17 with height 64, that is at 17, 107 and 197. The selected
	 * row gets a blue (255) fill 3 px lower and 3 px shorter, drawn before its dialog frame.
	 */
	public void Paint(Graphics g) {
		MGPaintEngin.drawMGImage(this.backgroundImage, 0.0F, 0.0F, g);
		for (int i = 0; i < 3; i++) {
			if (this.selectedSlot == i) {
				g.setColor(255);
				g.fillRect(0, i * 90 + 20, MGConfig.SW, 61);
			}
			MGPaintEngin.drawDialog(g, 0, i * 90 + 17, MGConfig.SW, 64, this.dialogImage);
		}
		g.setColor(65280);
		for (int i = 0; i < this.saveSlots.length; i++) {
			if (this.saveSlots[i] != null) {
				g.drawString(this.saveSlots[i].currentDate, 50, 30 + i * 90, 0);
				g.drawString(this.saveSlots[i].getMapName(), 50, 55 + i * 90, 0);
			} else {
				g.drawString(MGWorld.noRecordString, 50, 30 + i * 90, 0);
			}
		}
		g.setColor(16777215);
		MGPaintEngin.drawMGString(MGWorld.backString, MGConfig.SW, MGConfig.SH, g, 1);
		if (this.saveMode) {
			MGPaintEngin.drawMGString(MGWorld.saveString, 0, MGConfig.SH, g, 1);
		} else {
			MGPaintEngin.drawMGString(MGWorld.readString, 0, MGConfig.SH, g, 1);
		}
	}

	/**
	 * Up and down wrap the selection within 0..2, so down from 2 goes to 0. In save mode the cache
	 * is updated only if saveRms returns true.
	 */
	public void KeyPressed(int key) {
		if (key == MGConfig.G_DOWN) {
			this.selectedSlot++;
			if (this.selectedSlot > 2) {
				this.selectedSlot = 0;
			}
		} else if (key == MGConfig.G_UP) {
			this.selectedSlot--;
			if (this.selectedSlot < 0) {
				this.selectedSlot = 2;
			}
		} else if ((key == MGConfig.G_FIRE) || (key == MGConfig.G_LEFT_SOFT)) {
			if (this.saveMode) {
				if (saveRms(this.save, "saveJNXN" + this.selectedSlot)) {
					this.saveSlots[this.selectedSlot] = this.save;
				}
			} else {
				this.save = this.saveSlots[this.selectedSlot];
			}
		}
	}

	public void KeyRelease(int key) {
	}

	public void DisposeImage() {
		MGPaintEngin.disposeImageDataSource(this.backgroundImage);
		MGPaintEngin.disposeImageDataSource(this.dialogImage);
	}
}
