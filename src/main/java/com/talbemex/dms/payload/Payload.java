package com.talbemex.dms.payload;

/**
 * A detected payload, identified by its payload string. Two payloads with the same string are
 * equal.
 */
public class Payload {
    private final String payloadString;

    public Payload(String payloadString) {
        this.payloadString = payloadString != null ? payloadString : "";
    }

    public String getPayloadString() {
        return payloadString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Payload && payloadString.equals(((Payload) o).payloadString);
    }

    @Override
    public int hashCode() {
        return payloadString.hashCode();
    }

    @Override
    public String toString() {
        return payloadString;
    }
}
