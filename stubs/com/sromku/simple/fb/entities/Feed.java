// Stand-in for Simple Facebook's Feed, a post to publish (Facebook can't be had here).
package com.sromku.simple.fb.entities;

public class Feed {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        /**
         * Every setter ignores its value, unlike the real builder, so the Feed is empty.
         */
        public Feed build() {
            return new Feed();
        }
    }
}
