/*
 * Stand-in for the game framework (headless, no drawing): a slider over the autoplay spin counts ("values"
 * in the config; -1 for until a feature); the index picks the value.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.autoplay;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.utils.binding.properties.IntegerProperty;

import java.util.ArrayList;
import java.util.List;

public class AutoplaySlider extends Pane {

    private final IntegerProperty index = new IntegerProperty(0);
    private final List<Integer> values = new ArrayList<>();

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.isArray("values")) {
            values.clear();
            JMM.intCollection(cfg.get("values"), values);
        }
    }

    public List<Integer> getValues() {
        return values;
    }

    public IntegerProperty indexProperty() {
        return index;
    }

    public Integer getValue() {
        return values.isEmpty() ? 0 : values.get(Math.max(0, Math.min(index.get(), values.size() - 1)));
    }
}
