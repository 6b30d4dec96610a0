/*
 * Stand-in for com.google.firebase.appindexing.Indexable (Firebase App Indexing, not served by any
 * registry): one entry for the on-device index, made with its Builder.
 */
package com.google.firebase.appindexing;

public final class Indexable {

    private final String name;
    private final String url;
    private final String description;
    private final String image;

    private Indexable(Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
        this.description = builder.description;
        this.image = builder.image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public static class Builder {

        private String name;
        private String url;
        private String description;
        private String image;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        /**
         * Checks nothing, so an unset name or URL just stays null here, while Firebase's build()
         * rejects an Indexable without them.
         */
        public Indexable build() {
            return new Indexable(this);
        }
    }
}
