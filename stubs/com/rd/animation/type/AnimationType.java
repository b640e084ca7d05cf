// Stand-in for the page indicator library (no registry here serves it): the animation kinds the app names.
package com.rd.animation.type;

public enum AnimationType {
    THIN_WORM
}
