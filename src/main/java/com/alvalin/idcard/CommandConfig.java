/*
 * Byte sequences sent to the card, one public static array per operation named by its field. All
 * are shared, so a caller that adds data must build a new array, for example with
 * StringUtils.concatByteArray, rather than write into these.
 */
package com.alvalin.idcard;

public class CommandConfig {

    /**
     * Twelve bytes long, unlike each other array here, which is five bytes.
     */
    public static final byte[] selectCommand = new byte[]{0x00, (byte) 0xA4, 0x00, 0x00, 0x07, (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x02, 0x00};

    public static final byte[] eraseCommand = new byte[]{(byte) 0xA0, (byte) 0x9D, 0x00, 0x00, 0x00};

    public static final byte[] pinCommand = new byte[]{(byte) 0xA0, (byte) 0x9A, 0x00, 0x00, 0x50};

    public static final byte[] createCommand = new byte[]{(byte) 0xA0, (byte) 0x9B, 0x00, 0x00, 0x50};
    public static final byte[] importCommand = new byte[]{(byte) 0xA0, (byte) 0x9E, 0x00, 0x00, 0x70};

    public static final byte[] confirmCreateCommand = new byte[]{(byte) 0xA0, (byte) 0x9C, 0x00, 0x00, 0x00};

    public static final byte[] addressCommand = new byte[]{(byte) 0xA0, (byte) 0x86, 0x00, 0x01, 0x14};

    /**
     * Differs from cardPublicKeyCommand only in its fourth byte (0x01 against 0x00).
     */
    public static final byte[] publicKeyCommand = new byte[]{(byte) 0xA0, (byte) 0x87, 0x00, 0x01, 0x41};

    public static final byte[] cardPublicKeyCommand = new byte[]{(byte) 0xA0, (byte) 0x87, 0x00, 0x00, 0x41};

    public static final byte[] signCommand = new byte[]{(byte) 0xA0, (byte) 0x85, 0x00, 0x01, 0x50};


    public static final byte[] openSessionCommand = new byte[]{(byte) 0xA0, (byte) 0x95, 0x00, 0x00, 0x00};

    public static final byte[] sendAppPublicKeyCommand = new byte[]{(byte) 0xA0, (byte) 0x98, 0x00, 0x00, 0x41};
    public static final byte[] getCardPublicKeyCommand = new byte[]{(byte) 0xA0, (byte) 0x9F, 0x00, 0x00, 0x41};

    public static final byte[] getCardRandomCommand = new byte[]{(byte) 0xA0, (byte) 0x17, 0x00, 0x00, 0x20};

}
