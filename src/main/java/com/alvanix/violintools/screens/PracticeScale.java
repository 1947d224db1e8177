/*
 * A screen whose show() does nothing, so it has only what BaseScreen provides.
 */
package com.alvanix.violintools.screens;

import com.alvanix.violintools.ViolinTools;

public class PracticeScale extends BaseScreen {


    public PracticeScale(ViolinTools _main) {
        super(_main);
    }

    @Override
    public void show() {
    }
}
