/*
 * Runs NFC exchanges with a tag on the handler's looper thread, driven by messages whose object is
 * a Tag, a Command or a Boolean. A Tag message stores the tag and its Ndef, checks the chip
 * through MifareUltralight, sets its lock bits and records the outcome in isChecked. A Command
 * message is carried out only after a passed check: its encoded bytes are written as an NDEF MIME
 * record, then the tag is polled until a record answering the command id appears. Each decoded
 * Response, or an error value, goes to reportListener. tag, ndef and isChecked persist across
 * messages, so a Tag message must come before any command.
 */
package com.alvalin.sensor.connect;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.os.Looper;
import android.os.Message;

import com.alvalin.common.utils.LogUtils;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.prosdk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class WorkerThreadHandler extends WorkerHandler {

    /**
     * Last discovered tag; cleared by setRelease and after any IO failure.
     */
    private Tag tag;
    /**
     * Ndef view of tag, null when the tag has no NDEF support; every non-Tag message needs it.
     */
    private Ndef ndef;
    /**
     * True only after the chip check passed and Ndef was found; Command messages are refused while
     * false.
     */
    private boolean isChecked;

    public WorkerThreadHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void setRelease() {
        // Clearing both makes later Command or Boolean messages report null until a new Tag
        // message arrives; isChecked is left as is.
        tag = null;
        ndef = null;
    }

    /**
     * Passes results to the listener from the base handler; with no listener set, results are
     * dropped.
     */
    private void report(Object result) {
        if (reportListener != null) {
            reportListener.report(result);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        // A Tag message always gets through; any other message needs an existing Ndef and a
        // non-null object, otherwise null is reported.
        if (ndef == null || obj == null) {
            if (!(obj instanceof Tag)) {
                report(null);
                return;
            }
        }
        try {
            if (obj instanceof Tag) {
                // Get Tag from discover
                tag = (Tag) obj;
                // Get Ndef
                ndef = Ndef.get(tag);
                // Check the tag type and block lock bits
                isChecked = blockLockBits();
                // blockLockBits has already reported the reason, so no second report is made.
                if (!isChecked) {
                    return;
                }
                if (ndef == null) {
                    isChecked = false;
                    report(R.string.noNdefFound_message);
                } else {
                    isChecked = true;
                }
            } else if (obj instanceof Command) {
                // Write and Read Ndef message
                if (isChecked) {
                    byte[] payload = ((Command) obj).encode();
                    // The false flag makes even the first read fetch the live NDEF message instead
                    // of the cached one.
                    responseResult(writeReadNdef(payload, false));
                } else {
                    report("tag error");
                }
            } else if(obj instanceof Boolean) {
                // Connecting then closing only probes the link; an IOException here is reported as
                // null and drops the tag.
                if (!ndef.isConnected()) {
                    ndef.connect();
                    ndef.close();
                }
            }
        } catch (IOException | NullPointerException e) {
            // Dropping tag and Ndef means the next Command needs a fresh Tag message.
            report(null);
            tag = null;
            ndef = null;
        }
    }

    private void responseResult(List<Response> responses) {
        // Null or empty means no answering record arrived before the try count, the time limit or
        // a slow read ended the poll.
        if (responses == null || responses.isEmpty()) {
            report(R.string.noNdefFound_message);
        } else {
            for (Response response : responses) {
                report(response);
            }
        }
    }

    private List<Response> writeReadNdef(byte[] payload, boolean isCachedMsg) {
        List<Response> responses = null;
        try {
            ndef.connect();
            try {
                writeNdef(payload);
                // Polling stops after 80 reads, after 8000 ms, or on a matching answer. Each pass
                // sleeps at least 50 ms, so 80 fast reads take about 4000 ms and the try count
                // ends first; with slow reads the elapsed time ends it.
                int tries = 80;
                long startTime = System.currentTimeMillis(); // Timeout relative to this time
                long elapsedTime = 0;
                while ((tries > 0) && ((responses == null) || responses.isEmpty()) &&
                        (elapsedTime < 8000)) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {}
                    tries--;
                    responses = readNdef(isCachedMsg);
                    // Only the first read may use the cached message; every later read fetches
                    // from the tag.
                    isCachedMsg = false;
                    LogUtils.d("readNdef: tries - " + tries + ", responses: " + responses);
                    // Not valid response from NTAG SMART SENSOR
                    if ((responses != null) && (!responses.isEmpty()) &&
                            !isCorrespond(responses, payload)) {
                        // Records answering a different command id make the request be written
                        // again, and polling goes on with responses reset to null.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {}
                        writeNdef(payload);
                        responses = null;
                        LogUtils.d("again writeNdef ");
                    }
                    elapsedTime = System.currentTimeMillis() - startTime;
                }
            } catch (TimeoutException e) {
                // A read slower than 1000 ms ends polling; responses still holds the null or empty
                // value from the previous pass, which responseResult reports as no NDEF found.
                e.printStackTrace();
            } finally {
                // The connection opened above is closed on every exit from the poll.
                if (ndef != null) {
                    ndef.close();
                }
            }
        } catch (IOException | NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
        return responses;
    }

    private void writeNdef(byte[] payload) throws IOException {
        LogUtils.d("Request payload: " + StringUtils.bytesToHexString(payload));
        // The payload goes out as one MIME record of a fixed type; a FormatException is only
        // logged, so polling still goes ahead.
        NdefRecord record = NdefRecord.createMime("n/p", payload);
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{record});
        try {
            ndef.writeNdefMessage(ndefMessage);
        } catch (FormatException e) {
            e.printStackTrace();
        }
    }

    private List<Response> readNdef(boolean isCached) throws IOException, TimeoutException {
        long now = System.currentTimeMillis();
        List<Response> responses = null;
        NdefMessage message;
        try {
            if (isCached) {
                message = ndef.getCachedNdefMessage();
            } else {
                message = ndef.getNdefMessage();
            }
            // The check runs after the read returns, so it cannot cut a blocking read short; it
            // only rejects one that took over 1000 ms.
            if (System.currentTimeMillis() - now > 1000) {
                throw new TimeoutException();
            }
            if (message == null) {
                return null;
            }
            NdefRecord[] records = message.getRecords();
            if (records == null) {
                return null;
            }
            // Records that do not decode are skipped; the list stays null until the first one that
            // does.
            for (NdefRecord record : records) {
                Response msg = decode(record);
                if (msg != null) {
                    if (responses == null) {
                        responses = new ArrayList<>();
                    }
                    responses.add(msg);
                }
            }
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return responses;
    }

    private Response decode(NdefRecord r) {
        if (r == null) {
            return null;
        }
        byte[] data = r.getPayload();
        // Only MIME records whose second byte is 1 are responses
        if (r.getTnf() == NdefRecord.TNF_MIME_MEDIA &&
                data != null && data.length >= 2 &&
                data[1] == 1) {
            // Response.decode receives the whole payload, marker byte included.
            return Response.decode(data);
        } else {
            return null;
        }
    }

    private boolean isCorrespond(List<Response> responses, byte[] data) {
        // Check whether any response answers the command id in the request
        for (Response response : responses) {
            // The request's first payload byte is compared with each response's command id; with
            // the non-empty list the caller passes, no match yields false.
            if (response.getResponseCommandId() == data[0]) {
                return true;
            }
        }
        return responses.isEmpty();
    }


    // Check the tag's reply to command 0x60
    private boolean checkType(MifareUltralight ntag) throws IOException {
        byte [] detectCmd = new byte[1];
        detectCmd[0] = (byte)0x60;

        // The reply must be exactly 8 bytes with fixed values at indexes 0 to 3 and 7; indexes 4
        // to 6 are not compared.
        byte[] details = ntag.transceive(detectCmd);
        return (null != details)
                && (details.length == 8)
                && (0x00 == details[0]) && (0x04 == details[1])
                && (0x04 == details[2]) && (0x06 == details[3])
                && (0x03 == details[7]);
    }

    private boolean checkStaticLockBits(MifareUltralight ntag) throws IOException {
        // readPages returns four pages, 16 bytes, starting at page 2, so bytes 0 to 3 are page 2
        // itself.
        byte[] pages = ntag.readPages(2);

        if ((null == pages) || (pages.length != 16) ||
                ((pages[2] & (byte)0xF8) != 0) ||
                ((pages[3]) != 0)) {
            // Page 2
            //  Byte 2, check upper five bits are not set.
            //  Byte 3, check that none are set.
            return false;
        }

        // If any of the lower three bits of byte 2 is clear, page 2 is rewritten with them set,
        // other bytes unchanged; e.g. 0x01 becomes 0x07.
        if ((pages[2] & (byte)0x07) != (byte)0x07) {
            // Try to set lock bits.
            byte[] cmd = new byte[4];
            System.arraycopy(pages, 0, cmd, 0, 4);
            cmd[2] |= (byte)0x07;
            ntag.writePage(2, cmd);
        }
        return true;
    }

    private boolean checkDynamicLockBits(MifareUltralight ntag) throws IOException {
        // Bytes 0 to 3 of the 16 read are page 226.
        byte[] pages = ntag.readPages(226);
        if ((null == pages) || (pages.length != 16) ||
                (pages[0] != 0) ||
                ((pages[1] & (byte)0x3F) != 0)) {
            // Page 226
            // Byte 0, must be 0
            // Byte 1, check lower six bits are not set
            // Byte 3, not checked.
            return false;
        }

        // Here byte 2 is replaced by 0x7F rather than OR-ed, so its top bit is written as 0; e.g.
        // 0x85 becomes 0x7F.
        if ((pages[2] & (byte)0x7F) != (byte)0x7F) {
            // Try to set lock bits.
            byte[] cmd = new byte[4];
            System.arraycopy(pages, 0, cmd, 0, 4);
            cmd[2] = (byte)0x7F;
            ntag.writePage(226, cmd);
        }
        return true;
    }

    private boolean blockLockBits() {
        boolean rval = true;
        try {
            MifareUltralight ntag = MifareUltralight.get(tag);
            ntag.connect();
            if (ntag.isConnected()) {
                boolean isValid;
                try {
                    if (checkType(ntag)) {
                        // Both checks run before their results are combined, so the static bits
                        // may still be written when the dynamic check fails.
                        boolean isDyn = checkDynamicLockBits(ntag);
                        boolean isSta = checkStaticLockBits(ntag);
                        if (isDyn && isSta) {
                            isValid = true;
                        } else {
                            report(R.string.lockBitsSet_message);
                            isValid = false;
                        }
                    } else {
                        report(R.string.noNtagSmartSensor_message);
                        isValid = false;
                    }
                } finally {
                    // Closed even when a check throws, before Ndef is used on the same tag.
                    ntag.close();
                }
                rval = isValid;
            } else {
                // connect returned without a link; this counts as a failed check with no report.
                rval = false;
            }
        } catch (IOException | NullPointerException | IllegalStateException e) {
            // A tag without MifareUltralight, or one that fails while being checked, is refused
            report(R.string.noNtagSmartSensor_message);
            rval = false;
        }
        return rval;
    }

}
