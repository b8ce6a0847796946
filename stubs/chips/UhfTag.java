// Stand-in for a UHF (EPC Gen2) tag in the field of the stand-in reader com.rscja.deviceapi.RFIDWithUHF: TID, public EPC memory, the QT-private EPC memory of M4QT tags, and the passwords of its reserved memory.
package chips;

import java.util.Locale;

import server.AlvalinRecords;

public class UhfTag {
    /** TID bank, hex */
    public final String tid;
    /** public profile EPC, hex */
    public final String epc;
    /** private profile EPC (QT tags), hex; null when the tag has no private profile */
    public final String privateEpc;
    /** access password, 8 hex; all zeros means unprotected */
    public final String accessPassword;
    /** power in dBm the reader needs to reach the tag */
    public int minPower;

    public UhfTag(String tid, String epc, String privateEpc, String accessPassword) {
        this.tid = tid.toUpperCase(Locale.ROOT);
        this.epc = epc.toUpperCase(Locale.ROOT);
        this.privateEpc = privateEpc == null ? null : privateEpc.toUpperCase(Locale.ROOT);
        this.accessPassword = accessPassword.toUpperCase(Locale.ROOT);
    }

    /**
     * A tag as provisioned for a UHF record: the EPC holds the salt number and the vid; an M4QT
     * tag also gets the record's private key as its private EPC, behind the record's password.
     */
    public static UhfTag provision(AlvalinRecords.Chip chip) {
        boolean qt = AlvalinRecords.M4QT.equals(chip.type);
        return new UhfTag(chip.tagId, chip.saltNo() + chip.vid, qt ? chip.privateKey() : null,
                qt ? chip.password() : "00000000");
    }

    /** Everything of this tag written onto another chip of the same model, whose TID is tid. */
    public UhfTag copyOnto(String tid) {
        return new UhfTag(tid, epc, privateEpc, accessPassword);
    }

    /** UII as an inventory reports it: PC word and EPC */
    public String uii() {
        return uiiBank(false).substring(4);
    }

    /**
     * A memory bank's words as hex. The UII bank is StoredCRC, PC and EPC of the public profile,
     * or of the private one when asked for and the tag has it.
     */
    public String bank(String bank, boolean privateProfile) {
        switch (bank) {
            case "RESERVED":
                return "00000000" + accessPassword;
            case "UII":
                return uiiBank(privateProfile);
            case "TID":
                return tid;
            default:
                return "";
        }
    }

    private String uiiBank(boolean privateProfile) {
        String e = privateProfile && privateEpc != null ? privateEpc : epc;
        String pcEpc = String.format("%04X", (e.length() / 4) << 11) + e;
        return String.format("%04X", crc16(AlvalinRecords.hex(pcEpc))) + pcEpc;
    }

    /** EPC Gen2 CRC-16 over PC and EPC */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return ~crc & 0xFFFF;
    }
}
