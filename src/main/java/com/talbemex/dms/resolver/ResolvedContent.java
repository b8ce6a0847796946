package com.talbemex.dms.resolver;

import com.talbemex.dms.payload.Payload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a payload resolved to: the payload and its content items, in the resolver's order. A
 * resolved payload has at least one item.
 */
public class ResolvedContent {
    private final Payload payload;
    private final List<ContentItem> contentItems;

    public ResolvedContent(Payload payload, List<ContentItem> contentItems) {
        this.payload = payload;
        this.contentItems = Collections.unmodifiableList(new ArrayList<>(contentItems));
    }

    public Payload getPayload() {
        return payload;
    }

    public List<ContentItem> getContentItems() {
        return contentItems;
    }
}
