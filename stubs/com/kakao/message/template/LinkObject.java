// Stand-in for the Kakao SDK's message link (a sharing service that is not served here): a web link and the app's execution parameters.
package com.kakao.message.template;

public class LinkObject {
    public final String mobileWebUrl;
    public final String androidExecutionParams;

    private LinkObject(Builder builder) {
        mobileWebUrl = builder.mobileWebUrl;
        androidExecutionParams = builder.androidExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mobileWebUrl;
        private String androidExecutionParams;

        public Builder setMobileWebUrl(String mobileWebUrl) {
            this.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            this.androidExecutionParams = androidExecutionParams;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
