package com.alvalin.prosdk.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * URI identifier codes of the NFC Forum URI record type: the first payload byte stands for the
 * prefix of the url.
 */
class UriPrefix {
    static final Map<Byte, String> URI_PREFIX_MAP;

    static {
        String[] prefixes = {
                "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
                "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://",
                "nfs://", "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:",
                "pop:", "sip:", "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://",
                "tcpobex://", "irdaobex://", "file://", "urn:epc:id:", "urn:epc:tag:",
                "urn:epc:pat:", "urn:epc:raw:", "urn:epc:", "urn:nfc:"
        };
        Map<Byte, String> map = new HashMap<>();
        for (int i = 0; i < prefixes.length; i++) {
            map.put((byte) i, prefixes[i]);
        }
        URI_PREFIX_MAP = Collections.unmodifiableMap(map);
    }

    private UriPrefix() {
    }
}
