/*
 * Maps each payload to a DataDictionary of named values. create looks the payload up in a map and,
 * on a miss, builds the dictionary with describe and stores it; describe builds a fresh one on
 * every call. Map keys follow Payload equality, so payloads with the same string, even a
 * RawPayload and a plain Payload, share one entry, and whichever is described first sets its kind.
 */
package com.talbemex.dms.internal.payload;

import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.payload.RawPayload;
import com.talbemex.dms.readers.DataDictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the dictionary that describes a payload: its string, its kind and, for barcode payloads
 * ("Symbology/text"), the symbology and text. Dictionaries are cached per payload until clear().
 */
public class PayloadDictionaryFactory {

    private final Map<Payload, DataDictionary> cache = new HashMap<>();

    public synchronized DataDictionary create(Payload payload) {
        DataDictionary dictionary = cache.get(payload);
        if (dictionary == null) {
            dictionary = describe(payload);
            cache.put(payload, dictionary);
        }
        return dictionary;
    }

    /**
     * After this, the next create of any payload builds a new dictionary object.
     */
    public synchronized void clear() {
        cache.clear();
    }

    /**
     * Uncached.
     */
    public static DataDictionary describe(Payload payload) {
        DataDictionary dictionary = new DataDictionary();
        String text = payload.getPayloadString();
        dictionary.setValue("Payload", text);
        if (payload instanceof RawPayload) {
            dictionary.setValue("PayloadType", "Watermark");
            dictionary.setValue("Private", ((RawPayload) payload).isPrivate());
        } else {
            int slash = text.indexOf('/');
            // A slash at index 0, as in "/abc", also counts as Unknown, with Value "/abc".
            if (slash > 0) {
                dictionary.setValue("PayloadType", text.substring(0, slash));
                dictionary.setValue("Value", text.substring(slash + 1));
            } else {
                dictionary.setValue("PayloadType", "Unknown");
                dictionary.setValue("Value", text);
            }
        }
        return dictionary;
    }
}
