// Stand-in for Simple Facebook's Feed, a post to publish (Facebook can't be had here).
package com.sromku.simple.fb.entities;

public class Feed {

    String name, caption, description, picture, link;

    public static class Builder {
        private final Feed feed = new Feed();

        public Builder setName(String name) {
            feed.name = name;
            return this;
        }

        public Builder setCaption(String caption) {
            feed.caption = caption;
            return this;
        }

        public Builder setDescription(String description) {
            feed.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            feed.picture = picture;
            return this;
        }

        public Builder setLink(String link) {
            feed.link = link;
            return this;
        }

        public Feed build() {
            return feed;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
