// Stand-in for the image zoom-crop library's bounds interface (no registry here serves it).
package io.togoto.imagezoomcrop.photoview;

import android.graphics.Rect;

public interface IGetImageBounds {
    Rect getImageBounds();
}
