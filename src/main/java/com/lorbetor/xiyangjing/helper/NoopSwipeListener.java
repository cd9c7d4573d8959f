/*
 * SwipeListener whose callback does nothing; InputSwipeHelper creates one as its default.
 */
package com.lorbetor.xiyangjing.helper;

class NoopSwipeListener implements SwipeListener {

    final InputSwipeHelper helper;

    NoopSwipeListener(InputSwipeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSwipeFinished() {
    }

}
