package obp2.language.explicit.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import obp2.core.IFiredTransition;
import obp2.core.defaults.FiredTransition;
import obp2.language.explicit.model.ExplicitProgram;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.defaults.DefaultLanguageService;

/**
 * A configuration's state is the row of program.states equal to its values; its fireables are the
 * target state numbers of that row's fanout.
 */
public class ExplicitTransitionRelation
        extends DefaultLanguageService<ExplicitConfiguration, Integer, Void>
        implements ITransitionRelation<ExplicitConfiguration, Integer, Void> {
    public final String fileName;
    public final ExplicitProgram program;

    public ExplicitTransitionRelation(String fileName, ExplicitProgram program) {
        this.fileName = fileName;
        this.program = program;
    }

    @Override
    public Set<ExplicitConfiguration> initialConfigurations() {
        return Collections.singleton(new ExplicitConfiguration(program.initial.clone()));
    }

    @Override
    public List<Integer> fireableTransitionsFrom(ExplicitConfiguration source) {
        int stateID = 0;
        // a configuration that is no state of the program leaves the index past the last row, and
        // getFireableTransitions throws
        while (stateID < program.states.length && !Arrays.equals(program.states[stateID], source.values))
            stateID++;
        List<Integer> fireables = new ArrayList<>();
        for (int target : program.getFireableTransitions(stateID))
            fireables.add(target);
        return fireables;
    }

    @Override
    public IFiredTransition<ExplicitConfiguration, Integer, Void> fireOneTransition(ExplicitConfiguration source, Integer target) {
        return new FiredTransition<>(source, new ExplicitConfiguration(program.states[target].clone()), target);
    }

    @Override
    public String toString() {
        return fileName;
    }
}
