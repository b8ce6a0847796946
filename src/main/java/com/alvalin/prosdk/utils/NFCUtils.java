/*
 * Static helpers decode NFC NDEF records and tag responses. They rebuild URI records into full
 * URLs and keep a URL only if VidUtils.checkURL accepts it. They turn payload bytes into hex vid
 * and salt-version strings, find the private-key page from a response, and derive a 4-byte
 * password from a 20-byte vid. Each record helper copies from fixed payload offsets, so the
 * payload must be long enough for them.
 */
package com.alvalin.prosdk.utils;

import android.nfc.NdefRecord;
import android.text.TextUtils;

import com.alvalin.common.utils.StringUtils;
import com.alvalin.common.utils.VidUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class NFCUtils {
    public static final int DEFAULT_PRI_PAGE = 21; //Default private key page

    public static final int VID_SIZE_20 = 20;
    public static final int VID_SIZE_32 = 32;

    public static final String oldSaltVersion = "35353088";
    public static final String givenchyOldSaltVersion = "31313031";


    public static String getPrefixedUrlFromRecord(NdefRecord record) {
        byte[] payload = record.getPayload();

        // The first payload byte is looked up as the prefix code, and the rest of the payload is
        // appended after the prefix. For example, a 12-byte payload with an 8-byte prefix gives a
        // 19-byte URL. An empty payload throws here.
        String prefix = UriPrefix.URI_PREFIX_MAP.get(payload[0]);
        if (TextUtils.isEmpty(prefix)) {
            return "";
        }

        byte[] prefixBytes = prefix.getBytes(Charset.forName("UTF-8"));
        byte[] fullUrl = new byte[prefixBytes.length + payload.length - 1];
        System.arraycopy(prefixBytes, 0, fullUrl, 0, prefixBytes.length);
        System.arraycopy(payload, 1, fullUrl, prefixBytes.length, payload.length - 1);

        String url = new String(fullUrl, Charset.forName("UTF-8"));

        // the url is returned only if it passes the check
        if (!VidUtils.checkURL(url)) {
            return "";
        }

        return url;
    }

    public static String getContentFromRecord(NdefRecord record) {
        byte[] payload = record.getPayload();
        return new String(payload, StandardCharsets.UTF_8);
    }

    /**
     * get Url from Ndef record
     *
     * @return the url, or an empty string if it is not valid
     */
    public static String getUrlFromNdefRecord(NdefRecord record) {
        byte[] payload = record.getPayload();

        String prefix = UriPrefix.URI_PREFIX_MAP.get(payload[0]);
        // Unlike getPrefixedUrlFromRecord, this only rejects a missing prefix. A prefix that maps
        // to an empty string is kept, so the URL is just the rest of the payload.
        if (prefix == null) {
            return "";
        }
        byte[] prefixBytes = prefix.getBytes(Charset.forName("UTF-8"));
        byte[] fullUrl = new byte[prefixBytes.length + payload.length - 1];
        System.arraycopy(prefixBytes, 0, fullUrl, 0, prefixBytes.length);
        System.arraycopy(payload, 1, fullUrl, prefixBytes.length, payload.length - 1);

        String url = new String(fullUrl, Charset.forName("UTF-8"));

        if (VidUtils.checkURL(url)) {
            return url;
        }

        return "";
    }

    public static String getVidFromRecord(NdefRecord record) {
        byte[] payload = record.getPayload();

        return StringUtils.bytesToHexString(payload);
    }

    public static String getVidFromRecord(NdefRecord record, int vidSize) {
        byte[] payload = record.getPayload();

        byte[] vid = new byte[vidSize];
        // A 20-byte vid comes from payload offsets 2 to 21, so the payload needs 22 bytes; any
        // other size copies from offset 0.
        if (vidSize == VID_SIZE_20) {
            System.arraycopy(payload, 2, vid, 0, vidSize);
        } else {
            System.arraycopy(payload, 0, vid, 0, vidSize);
        }

        return StringUtils.bytesToHexString(vid);
    }

    public static String getSaltVersionFromRecord(NdefRecord record) {
        byte[] payload = record.getPayload();

        byte[] saltVersionByte = new byte[4];

        System.arraycopy(payload, 0, saltVersionByte, 0, saltVersionByte.length);

        return StringUtils.bytesToHexString(saltVersionByte);
    }

    /**
     * Get private key storage page number
     *
     * @return The page number of the private key.
     */
    public static int getPrivateKeyPageByCC(byte[] response) {
        byte[] privateKeyPageByte = new byte[1];
        // The page value is byte 2 of the response, so the response needs at least 3 bytes. If
        // byteToInt gives 10, the result is 10 * 2 + 4 - 7 = 17.
        System.arraycopy(response, 2, privateKeyPageByte, 0, 1);
        int privateKeyPage = StringUtils.byteToInt(privateKeyPageByte);
        return (privateKeyPage * 2) + 4 - 7;
    }

    /**
     * Used to generate the old password of a tag from its vid
     */
    public static String getGivenchyOldPassword(String epc) {
        // epc must decode to at least 20 bytes, because indexes up to 19 are read.
        byte[] vid = StringUtils.decodeHexString(epc);

        byte[] oldPassword = new byte[4];
        int a = (vid[0] & 0xFF) ^ (vid[1] & 0xFF) ^ (vid[2] & 0xFF);
        int b = (vid[13] & 0xFF) ^ (vid[14] & 0xFF) ^ (vid[15] & 0xFF);
        int c = (vid[17] & 0xFF) ^ (vid[18] & 0xFF) ^ (vid[19] & 0xFF);

        // a, b and c are each below 256, so the sum packs them into separate bytes; below, bit 19
        // - i decides whether vid[i] is taken.
        int v = (b << 16) + (a << 8) + c;

        int j = 0;

        for (int i = 0; j < 4 && i < 20; i++) {
            // if v & (1 << (19 - i)) != 0, then get it
            if ((v & (1 << (19 - i))) != 0) {
                oldPassword[j++] = vid[i];
                if (j == 5) {
                    break;
                }
            }
        }

        // if j < 5, v & (1 << (19 - i)) == 0, then get it
        if (j < 5) {
            // This second pass fills the remaining slots, in index order, with bytes whose bit is
            // clear. For example, if bits 19 and 17 are the only set bits in that range, the
            // result is vid[0], vid[2], vid[1], vid[3].
            for (int i = 0; j < 4 && i < 20; i++) {
                // if v & (1 << (19 - i)) == 0, then get it
                if ((v & (1 << (19 - i))) == 0) {
                    oldPassword[j++] = vid[i];
                    if (j == 5) {
                        break;
                    }
                }
            }
        }

        return StringUtils.bytesToHexString(oldPassword);
    }

}
