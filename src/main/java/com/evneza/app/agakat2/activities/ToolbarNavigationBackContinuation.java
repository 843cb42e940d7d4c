/*
 * Continuation chained onto the current fragment's task by ToolbarNavigationClickListener. It
 * reaches the activity through that listener's field and returns null, so the continued task
 * yields no value.
 */
package com.evneza.app.agakat2.activities;

import bolts.Continuation;
import bolts.Task;

class ToolbarNavigationBackContinuation implements Continuation<Boolean, Object> {
    final ToolbarNavigationClickListener outer;

    ToolbarNavigationBackContinuation(ToolbarNavigationClickListener outer) {
        this.outer = outer;
    }

    @Override
    public Object then(Task<Boolean> task) throws Exception {
        // Runs popBackStackTo(1) only when the current fragment's task yields true.
        if (task.getResult().booleanValue()) outer.activity.popBackStackTo(1);
        return null;
    }
}
