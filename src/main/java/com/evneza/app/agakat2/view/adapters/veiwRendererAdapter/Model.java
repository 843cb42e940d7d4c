package com.evneza.app.agakat2.view.adapters.veiwRendererAdapter;

/**
 * getType() picks the registered renderer and decides item identity when the adapter diffs lists.
 */
public interface Model {
    /**
     * Returns the type of the model.
     *
     * @return int "类型"
     */
    int getType();
}
