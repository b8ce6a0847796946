package com.talbemex.dms.resolver;

/**
 * One piece of content a payload resolves to: a title and its content, usually a web address.
 */
public class ContentItem {
    private final String title;
    private final String content;

    public ContentItem(String title, String content) {
        this.title = title != null ? title : "";
        this.content = content != null ? content : "";
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
