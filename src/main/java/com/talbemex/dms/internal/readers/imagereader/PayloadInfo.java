package com.talbemex.dms.internal.readers.imagereader;

import com.talbemex.dms.internal.payload.PayloadDictionaryFactory;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.DataDictionary;

/**
 * The payload dictionary of a watermark payload, built as PayloadDictionaryFactory builds it.
 */
final class PayloadInfo {

    private PayloadInfo() {
    }

    static DataDictionary of(Payload payload) {
        return PayloadDictionaryFactory.describe(payload);
    }
}
