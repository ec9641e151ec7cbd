// Stand-in for the Kakao SDK's message content (a sharing service that is not served here): title, description and link (a plain-text share carries no image).
package com.kakao.message.template;

public class ContentObject {
    public final String title;
    public final String description;
    public final LinkObject link;

    private ContentObject(Builder builder) {
        title = builder.title;
        description = builder.description;
        link = builder.link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, link);
    }

    public static class Builder {
        private final String title;
        private final LinkObject link;
        private String description;

        Builder(String title, LinkObject link) {
            this.title = title;
            this.link = link;
        }

        // spelled as the app calls it
        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
