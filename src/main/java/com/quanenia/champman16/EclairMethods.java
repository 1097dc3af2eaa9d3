/*
 * Static wrappers over the multi-touch MotionEvent calls that truncate coordinates to int and
 * report at most two pointers.
 */
package com.quanenia.champman16;

import android.view.MotionEvent;

class EclairMethods {
    static int getPointerCount(MotionEvent e) {
        int count = e.getPointerCount();
        if ( count > 2 ) {
            count = 2;
        }
        return count;
    }

    static int getPointerId(MotionEvent e, int id) {
        return e.getPointerId(id);
    }

    static int getX(MotionEvent e, int id) {
        return (int)e.getX(id);
    }

    static int getY(MotionEvent e, int id) {
        return (int)e.getY(id);
    }

}
