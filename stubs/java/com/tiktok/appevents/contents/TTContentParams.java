package com.tiktok.appevents.contents;

/**
 * Stand-in (see TikTokBusinessSdk): one item of a purchase.
 */
public class TTContentParams {
    public String contentId;
    public String contentCategory;
    public String brand;
    public double price;
    public int quantity;
    public String contentName;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final TTContentParams params = new TTContentParams();

        public Builder setContentId(String contentId) {
            params.contentId = contentId;
            return this;
        }

        public Builder setContentCategory(String contentCategory) {
            params.contentCategory = contentCategory;
            return this;
        }

        public Builder setBrand(String brand) {
            params.brand = brand;
            return this;
        }

        public Builder setPrice(double price) {
            params.price = price;
            return this;
        }

        public Builder setQuantity(int quantity) {
            params.quantity = quantity;
            return this;
        }

        public Builder setContentName(String contentName) {
            params.contentName = contentName;
            return this;
        }

        public TTContentParams build() {
            return params;
        }
    }
}
