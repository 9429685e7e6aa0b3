// Stand-in for ShareSDK's platform base class (cn.sharesdk.framework.Platform, not served by any registry).
package cn.sharesdk.framework;

public abstract class Platform {

    /** ShareSDK's share type for a web page (title, image, url). */
    public static final int SHARE_WEBPAGE = 4;

    public abstract String getName();

    /** What is shared to a platform. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "ShareParams{type=" + shareType + ", title=" + title + ", text=" + text
                    + ", imageUrl=" + imageUrl + ", url=" + url + "}";
        }
    }
}
