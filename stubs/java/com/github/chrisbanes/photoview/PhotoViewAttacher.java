// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher of PhotoView (published only
// outside the registries reached here). It is a stand-in: a small pinch-zoom on the given
// ImageView, scaling its image matrix about the pinch focus.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;

    public PhotoViewAttacher(final ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        final ScaleGestureDetector detector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        float factor = d.getScaleFactor();
                        float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        factor = next / scale;
                        scale = next;
                        matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                        imageView.setImageMatrix(matrix);
                        return true;
                    }
                });
        imageView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return true;
        });
    }
}
