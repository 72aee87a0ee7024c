/*
 * Stand-in for ImageSelector (com.donkingliang.imageselector), an image picker not served on
 * Maven Central. start() opens ImageSelectorActivity, which lets the system picker choose the
 * images and returns their file paths to onActivityResult under SELECT_RESULT
 * (ArrayList<String>). Camera and preview are whatever the system picker offers.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    /** Result extra: ArrayList<String> of the chosen images' file paths. */
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private boolean single;
        private int maxSelectCount;

        Builder() {
        }

        /** The system picker decides whether it offers a camera. */
        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** The system picker decides whether it shows previews. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        /** At most this many paths come back; 0 or less means no limit. */
        public Builder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single);
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, maxSelectCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
