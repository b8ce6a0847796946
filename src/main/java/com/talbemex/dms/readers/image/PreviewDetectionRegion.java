package com.talbemex.dms.readers.image;

import android.graphics.RectF;

/**
 * A detection region given on the visible preview. The region of interest is normalized to the
 * visible part of the frame and is mapped into the full frame: with the visible region
 * (0, 0.25, 1, 0.75) the region of interest (0, 0, 1, 0.5) becomes (0, 0.25, 1, 0.5).
 */
public class PreviewDetectionRegion extends DetectionRegion {

    private PreviewDetectionRegion(RectF rect) {
        super(rect);
    }

    public static Builder Builder(RectF visibleRegion) {
        return new Builder(visibleRegion);
    }

    public static class Builder {
        private final RectF visibleRegion;
        private RectF regionOfInterest = new RectF(0, 0, 1, 1);

        private Builder(RectF visibleRegion) {
            this.visibleRegion = visibleRegion;
        }

        public Builder setRegionOfInterest(RectF regionOfInterest) {
            this.regionOfInterest = regionOfInterest;
            return this;
        }

        /**
         * @throws IllegalArgumentException when either region is missing, empty or not within
         *                                  (0,0,1,1)
         */
        public PreviewDetectionRegion build() {
            checkNormalized(visibleRegion, "visible region");
            checkNormalized(regionOfInterest, "region of interest");
            float width = visibleRegion.width();
            float height = visibleRegion.height();
            RectF frameRect = new RectF(
                    visibleRegion.left + regionOfInterest.left * width,
                    visibleRegion.top + regionOfInterest.top * height,
                    visibleRegion.left + regionOfInterest.right * width,
                    visibleRegion.top + regionOfInterest.bottom * height);
            return new PreviewDetectionRegion(frameRect);
        }

        private static void checkNormalized(RectF rect, String name) {
            if (rect == null || !(rect.left >= 0f && rect.top >= 0f && rect.right <= 1f && rect.bottom <= 1f)
                    || !(rect.left < rect.right && rect.top < rect.bottom)) {
                throw new IllegalArgumentException("Invalid " + name + ": " + rect);
            }
        }
    }
}
