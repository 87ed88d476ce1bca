/*
 * Projects an explicit configuration as a tree rooted at the relation's file name, with one child
 * per entry of program.variables in that map's iteration order. A fireable is projected as the
 * target state number it holds.
 */
package obp2.language.explicit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obp2.language.explicit.runtime.ExplicitConfiguration;
import obp2.language.explicit.runtime.ExplicitTransitionRelation;
import obp2.runtime.core.TreeItem;
import obp2.runtime.core.defaults.DefaultTreeProjector;

/**
 * Shows a configuration as one "name = value" child per variable, and a fireable by its target
 * state.
 */
public class ExplicitRuntimeView extends DefaultTreeProjector<ExplicitConfiguration, Integer, Void> {
    private final ExplicitTransitionRelation relation;

    public ExplicitRuntimeView(ExplicitTransitionRelation relation) {
        this.relation = relation;
    }

    @Override
    public TreeItem projectConfiguration(ExplicitConfiguration configuration) {
        List<TreeItem> children = new ArrayList<>();
        // A variable's map value is its index into values: x mapped to 1, with values [4, 7],
        // shows "x = 7".
        for (Map.Entry<String, Integer> variable : relation.program.variables.entrySet())
            children.add(new TreeItem(variable.getKey() + " = " + configuration.values[variable.getValue()]));
        return new TreeItem(relation.fileName, children);
    }

    @Override
    public TreeItem projectFireable(Integer target) {
        return new TreeItem("to state " + target);
    }
}
