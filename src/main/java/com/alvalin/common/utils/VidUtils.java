/*
 * Turns scanned QR text and URLs into vid strings and checks links against two fixed locations. A
 * raw vid is taken from the last path segment, a vid query parameter or the text itself. formatVid
 * pads a value to 64 hex digits behind a 0x prefix, while parseVidFromURL and cleanVidPrefixV go
 * the other way by dropping the prefix or a 24-zero lead. Other helpers read vid/cid/did or d/c/b
 * query parameters and rebuild a URL that keeps only vid.
 */
package com.alvalin.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.alvalin.prosdk.network.bean.ExternalVerifyRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VidUtils {

    /**
     * A path segment or vid parameter shorter than this is not taken as the vid.
     */
    public final static int VID_LENGTH_MIN = 20;
    private static final String PRO_STANDARD_URL = "v.alvalin.com";
    private static final String PRO_DOWNLOAD_URL = "pro.alvalin.com/download";

    private final static String HEX_PREFIX = "0x";
    /**
     * Stripping these 24 zeros from a 64-digit padded value leaves the 40 significant digits.
     */
    private final static String ZERO_24 = "000000000000000000000000";

    public static boolean checkURL(String str) {

        // matches() must cover the whole string, so any whitespace after the scheme makes it fail;
        // only http and https are accepted.
        Pattern p = Pattern.compile("^(https?://)(\\S)+");
        Matcher match = p.matcher(str);

        return match.matches();
    }

    public static boolean isInWhiteList(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url.trim());
        if (uri != null && uri.getScheme() == null) {
            uri = Uri.parse("http://" + url.trim());
        }
        if (uri == null || uri.isOpaque()) {
            return false;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath();

        // The host must equal the standard host exactly, so a subdomain fails; for the download
        // rule, host plus path only has to begin with the prefix, so deeper paths under it also
        // pass.
        if (PRO_STANDARD_URL.equals(host) || (host + path).startsWith(PRO_DOWNLOAD_URL)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * qrScanner's result may be custom Url、standard URL or a Raw Vid Code .
     */
    public static String parseVidFromURL(String qrScannerResult) {

        if (TextUtils.isEmpty(qrScannerResult)) {
            return "";
        }

        Uri uri = Uri.parse(qrScannerResult);
        if (uri != null) {
            // A last path segment of at least 20 chars wins over the query parameter; the vid
            // parameter is read only when the segment is too short and the URI is hierarchical.
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment != null && lastSegment.length() >= VID_LENGTH_MIN) {
                qrScannerResult = lastSegment;
            } else if (!uri.isOpaque()) {
                String vidQuery = uri.getQueryParameter("vid");
                if (!TextUtils.isEmpty(vidQuery) && vidQuery.length() >= VID_LENGTH_MIN) {
                    qrScannerResult = vidQuery;
                }
            }
        }

        // Prefix removal and zero removal exclude each other, so "0x" plus 64 padded digits loses
        // only the prefix and keeps its leading zeros.
        if (qrScannerResult.startsWith(HEX_PREFIX) || qrScannerResult.startsWith("0X")) {
            qrScannerResult = qrScannerResult.substring(2);
        } else if (qrScannerResult.startsWith(ZERO_24) && qrScannerResult.length() == 64) {
            qrScannerResult = qrScannerResult.replaceFirst(ZERO_24, "");
        }

        return qrScannerResult;
    }

    public static String formatVid(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // Lower-casing first also turns a "0X" prefix into "0x" before cleanHexPrefix runs.
        id = id.toLowerCase();

        if (id.contains("/")) {
            id = id.substring(id.lastIndexOf("/") + 1).trim();
        }

        String nodeStr = cleanHexPrefix(id);
        int length = nodeStr.length();
        StringBuilder builder = new StringBuilder();
        // A 40-digit id gets 64 - 40 = 24 zeros, giving "0x" plus 64 digits; an id already 64 or
        // more digits long is kept unpadded.
        int offset = 64 - length;
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                builder.append("0");
            }
        }
        builder.append(nodeStr);

        return HEX_PREFIX + builder.toString();
    }

    /**
     * Undoes formatVid for padded values: "0x" plus 24 zeros plus 40 digits becomes the 40 digits.
     * Unpadded input only loses its prefix and is lower-cased.
     */
    public static String cleanVidPrefixV(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return "";
        }
        vid = vid.toLowerCase();
        vid = cleanHexPrefix(vid);
        if (vid.startsWith(ZERO_24) && vid.length() == 64) {
            vid = vid.replaceFirst(ZERO_24, "");
        }

        return vid;
    }

    /**
     * A null list throws; a null or empty element becomes "" through formatVid.
     */
    public static List<String> formatVidList(List<String> list) {
        List<String> result = new ArrayList<>();
        for (String s : list) {
            result.add(formatVid(s));
        }
        return result;
    }

    private static String cleanHexPrefix(String input) {
        if (containsHexPrefix(input)) {
            return input.substring(2);
        } else {
            return input;
        }
    }

    private static boolean containsHexPrefix(String input) {
        // The length check keeps charAt(1) in range for one-char input.
        return input != null && input.length() > 1
                && input.charAt(0) == '0' && (input.charAt(1) == 'x' || input.charAt(1) == 'X');
    }

    /**
     * Returns null unless the text is an http(s) URL carrying non-empty vid, cid and did
     * parameters; the values are stored as found, without formatVid.
     */
    public static ExternalVerifyRequest getExVerifyRequest(String qrScannerResult) {
        if (!checkURL(qrScannerResult)) {
            return null;
        }

        Uri uri = Uri.parse(qrScannerResult);
        if (uri != null && !uri.isOpaque()) {
            String vid = uri.getQueryParameter("vid");
            String cid = uri.getQueryParameter("cid");
            String did = uri.getQueryParameter("did");
            if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(did)) {
                ExternalVerifyRequest request = new ExternalVerifyRequest();
                request.setVid(vid);
                request.setCid(cid);
                request.setDid(did);
                return request;
            }
        }
        return null;
    }

    /**
     * True only for a hierarchical URI whose d, c and b parameters are all non-empty.
     */
    public static boolean isCustomId(String qrScannerResult) {
        if (TextUtils.isEmpty(qrScannerResult)) {
            return false;
        }

        Uri uri = Uri.parse(qrScannerResult);
        if (uri != null && !uri.isOpaque()) {
            String d = uri.getQueryParameter("d");
            String c = uri.getQueryParameter("c");
            String b = uri.getQueryParameter("b");

            if (!TextUtils.isEmpty(d) && !TextUtils.isEmpty(c) && !TextUtils.isEmpty(b)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // 去除URL中除vid外的其他参数
    public static String removeUnusedQueryPara(String url, String vid) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!checkURL(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }
        // clearQuery drops every existing parameter, so the result carries only the given vid;
        // path and host are kept.
        return uri.buildUpon().clearQuery().appendQueryParameter("vid", vid).build().toString();
    }
}
