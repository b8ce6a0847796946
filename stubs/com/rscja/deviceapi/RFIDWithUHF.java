// Stand-in for the handheld's UHF reader module (its SDK is not served by the registry): power, inventory, filters and reads act on the stand-in tags placed in FIELD.
package com.rscja.deviceapi;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import chips.UhfTag;

/**
 * Commands fail (false, null) while the module is powered off and, for tag commands, while an
 * inventory runs. Filters select tags by the bits of a memory bank (bit addresses and lengths);
 * the UII bank starts with StoredCRC and PC, so its EPC starts at bit 0x20.
 */
public class RFIDWithUHF {

    public enum BankEnum {
        RESERVED, UII, TID, USER
    }

    /** Tags in the reader's field. */
    public static final List<UhfTag> FIELD = new CopyOnWriteArrayList<>();

    /** False on a device without the UHF module: getInstance gives null and init fails. */
    public static volatile boolean present = true;

    private static RFIDWithUHF instance;

    private static final class Filter {
        final int ptr;
        final int len;
        final String data;

        Filter(int ptr, int len, String data) {
            this.ptr = ptr;
            this.len = len;
            this.data = data;
        }
    }

    private final Map<BankEnum, Filter> filters = new EnumMap<>(BankEnum.class);
    private boolean powerOn;
    private int power = 30;
    private boolean epcTidMode;
    private boolean qt;
    private boolean inventory;
    private int next;

    private RFIDWithUHF() {
    }

    public static synchronized RFIDWithUHF getInstance() {
        if (!present) {
            return null;
        }
        if (instance == null) {
            instance = new RFIDWithUHF();
        }
        return instance;
    }

    public synchronized boolean init() {
        powerOn = present;
        return powerOn;
    }

    public synchronized boolean free() {
        powerOn = false;
        inventory = false;
        return true;
    }

    public synchronized boolean isPowerOn() {
        return powerOn && present;
    }

    public synchronized boolean setPower(int power) {
        if (!isPowerOn() || power < 0 || power > 30) {
            return false;
        }
        this.power = power;
        return true;
    }

    public synchronized boolean setEPCTIDMode(boolean on) {
        if (!isPowerOn()) {
            return false;
        }
        epcTidMode = on;
        return true;
    }

    /** On: QT tags answer inventories with their private profile. */
    public synchronized boolean setQTPara(boolean on) {
        if (!isPowerOn()) {
            return false;
        }
        qt = on;
        return true;
    }

    /** Selects tags whose bank holds data from bit ptr on, lenBits long; lenBits 0 clears the bank's filter. */
    public synchronized boolean setFilter(BankEnum bank, int ptr, int lenBits, String data, boolean save) {
        if (!isPowerOn()) {
            return false;
        }
        if (lenBits == 0) {
            filters.remove(bank);
        } else {
            filters.put(bank, new Filter(ptr, lenBits, data));
        }
        return true;
    }

    public synchronized boolean startInventoryTag(int flag, int initQ) {
        if (!isPowerOn()) {
            return false;
        }
        inventory = true;
        next = 0;
        return true;
    }

    public synchronized boolean stopInventory() {
        inventory = false;
        return isPowerOn();
    }

    /**
     * The next tag the running inventory saw: [TID ("" unless EPC+TID mode), UII]. The tags in
     * reach come round again and again; null at the end of each round, as an empty buffer.
     */
    public synchronized String[] readTagFromBuffer() {
        if (!inventory || !isPowerOn()) {
            return null;
        }
        List<UhfTag> seen = inReach(true);
        if (next >= seen.size()) {
            next = 0;
            return null;
        }
        UhfTag tag = seen.get(next++);
        return new String[]{epcTidMode ? tag.tid : "", tag.bank("UII", qt).substring(4)};
    }

    /** UII of one tag in reach, or null. */
    public synchronized String inventorySingleTag() {
        if (inventory || !isPowerOn()) {
            return null;
        }
        List<UhfTag> seen = inReach(true);
        return seen.isEmpty() ? null : seen.get(0).bank("UII", qt).substring(4);
    }

    /** Reads cnt words from word ptr of bank, of the private profile, on the tag the filter selects. */
    public String readDataWithQT(String accessPwd, BankEnum filterBank, int filterPtr, int filterLen, String filterData,
                                 BankEnum bank, int ptr, int cnt) {
        return read(accessPwd, filterBank, filterPtr, filterLen, filterData, bank, ptr, cnt, true);
    }

    public String readData(String accessPwd, BankEnum filterBank, int filterPtr, int filterLen, String filterData,
                           BankEnum bank, int ptr, int cnt) {
        return read(accessPwd, filterBank, filterPtr, filterLen, filterData, bank, ptr, cnt, qt);
    }

    public String readDataEx(String accessPwd, BankEnum bank, int ptr, int cnt) {
        return read(accessPwd, bank, 0, 0, "", bank, ptr, cnt, qt);
    }

    private synchronized String read(String accessPwd, BankEnum filterBank, int filterPtr, int filterLen,
                                     String filterData, BankEnum bank, int ptr, int cnt, boolean privateProfile) {
        if (inventory || !isPowerOn()) {
            return null;
        }
        for (UhfTag tag : inReach(false)) {
            if (filterLen > 0 && !matches(tag.bank(filterBank.name(), false), filterPtr, filterLen, filterData)) {
                continue;
            }
            // a protected tag opens only to its access password
            if (!"00000000".equals(tag.accessPassword) && !tag.accessPassword.equalsIgnoreCase(accessPwd)) {
                return null;
            }
            String words = tag.bank(bank.name(), privateProfile);
            if (ptr < 0 || cnt <= 0 || (ptr + cnt) * 4 > words.length()) {
                return null;
            }
            return words.substring(ptr * 4, (ptr + cnt) * 4);
        }
        return null;
    }

    /** Tags the power reaches, and with filtered, those the filters select. */
    private List<UhfTag> inReach(boolean filtered) {
        List<UhfTag> out = new ArrayList<>();
        for (UhfTag tag : FIELD) {
            if (tag.minPower > power) {
                continue;
            }
            boolean selected = true;
            if (filtered) {
                for (Map.Entry<BankEnum, Filter> f : filters.entrySet()) {
                    Filter filter = f.getValue();
                    selected &= matches(tag.bank(f.getKey().name(), qt), filter.ptr, filter.len, filter.data);
                }
            }
            if (selected) {
                out.add(tag);
            }
        }
        return out;
    }

    /** Whether the bits [ptr, ptr+len) of memory equal the first len bits of data (both hex). */
    private static boolean matches(String memory, int ptr, int len, String data) {
        if (data == null || data.length() * 4 < len || memory.length() * 4 < ptr + len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (bit(memory, ptr + i) != bit(data, i)) {
                return false;
            }
        }
        return true;
    }

    private static int bit(String hex, int i) {
        return (Character.digit(hex.charAt(i / 4), 16) >> (3 - i % 4)) & 1;
    }
}
