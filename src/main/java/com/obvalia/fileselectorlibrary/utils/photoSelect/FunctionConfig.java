/*
 * Settings for one picker session, set through Builder and read back by getters. Every builder
 * field defaults to false or 0, so a config built without setMutiSelectMaxSize has maxSize 0 and
 * is refused by FileSelect.openGalleryMuti. mutiSelect is the only field the builder does not set:
 * it stays false until FileSelect writes it, and it is the only value that can change after build.
 * Being Serializable, a config can be placed in an Intent or Bundle as an extra.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import java.io.Serializable;

/**
 * 一次相册选择的功能配置：单选或多选、最多张数、能否选视频等
 */
public class FunctionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not copied from Builder. Single or multiple mode comes only from which FileSelect open
     * method is used.
     */
    private boolean mutiSelect;
    private int maxSize;
    private boolean enableVideo;
    private boolean enableCamera;
    private boolean enableEdit;
    private boolean enableCrop;
    private boolean enableRotate;
    private boolean cropSquare;
    private boolean enablePreview;

    private FunctionConfig(Builder builder) {
        this.maxSize = builder.maxSize;
        this.enableVideo = builder.enableVideo;
        this.enableCamera = builder.enableCamera;
        this.enableEdit = builder.enableEdit;
        this.enableCrop = builder.enableCrop;
        this.enableRotate = builder.enableRotate;
        this.cropSquare = builder.cropSquare;
        this.enablePreview = builder.enablePreview;
    }

    public static class Builder {
        private int maxSize;
        private boolean enableVideo;
        private boolean enableCamera;
        private boolean enableEdit;
        private boolean enableCrop;
        private boolean enableRotate;
        private boolean cropSquare;
        private boolean enablePreview;

        /**
         * 多选时最多可选张数
         */
        public Builder setMutiSelectMaxSize(int maxSize) {
            // No check is made here. Values of 0 or below are refused by openGalleryMuti, and
            // openGallerySingle does not read this value.
            this.maxSize = maxSize;
            return this;
        }

        /**
         * 是否显示并允许选择视频
         */
        public Builder setEnableVideo(boolean enableVideo) {
            this.enableVideo = enableVideo;
            return this;
        }

        public Builder setEnableCamera(boolean enableCamera) {
            this.enableCamera = enableCamera;
            return this;
        }

        public Builder setEnableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            this.enableCrop = enableCrop;
            return this;
        }

        public Builder setEnableRotate(boolean enableRotate) {
            this.enableRotate = enableRotate;
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            this.cropSquare = cropSquare;
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            this.enablePreview = enablePreview;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }

    public boolean isMutiSelect() {
        return mutiSelect;
    }

    /**
     * 由 FileSelect.openGallerySingle / openGalleryMuti 设置
     */
    public void setMutiSelect(boolean mutiSelect) {
        // Changing a shared config changes it for every holder of the same object, including the
        // default held by CoreConfig.
        this.mutiSelect = mutiSelect;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public boolean isEnableCamera() {
        return enableCamera;
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    public boolean isEnableCrop() {
        return enableCrop;
    }

    public boolean isEnableRotate() {
        return enableRotate;
    }

    public boolean isCropSquare() {
        return cropSquare;
    }

    public boolean isEnablePreview() {
        return enablePreview;
    }
}
