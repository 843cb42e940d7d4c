package com.evneza.app.agakat2.activities;

import bolts.Continuation;
import bolts.Task;

class FeedActivity$9$1 implements Continuation<Boolean, Object> {
    final FeedActivity$9 outer;

    FeedActivity$9$1(FeedActivity$9 outer) {
        this.outer = outer;
    }

    @Override
    public Object then(Task<Boolean> task) throws Exception {
        // Runs popBackStackTo(1) only when the current fragment's task yields true.
        if (task.d().booleanValue()) outer.activity.popBackStackTo(1);
        return null;
    }
}
