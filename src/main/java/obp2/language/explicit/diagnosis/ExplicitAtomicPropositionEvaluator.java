package obp2.language.explicit.diagnosis;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import obp2.language.explicit.runtime.ExplicitConfiguration;
import obp2.language.explicit.runtime.ExplicitTransitionRelation;
import obp2.runtime.core.IAtomicPropositionsEvaluator;
import obp2.runtime.core.defaults.DefaultLanguageService;

/**
 * Evaluates propositions of the form "name == integer" against the variable values of a
 * configuration.
 */
public class ExplicitAtomicPropositionEvaluator
        extends DefaultLanguageService<ExplicitConfiguration, Integer, Void>
        implements IAtomicPropositionsEvaluator<ExplicitConfiguration, Integer, Void> {

    // gives access to the program, and thus to the index of each variable
    private final ExplicitTransitionRelation transitionRelation;

    /**
     * Stays null until registerAtomicPropositions runs, so valuations can only be requested after
     * registration.
     */
    List<EqualityCondition> testers;

    protected final List<String> atomicPropositions = new ArrayList<>();

    /**
     * Builds a new atomic propositions evaluator over the given transition relation.
     */
    public ExplicitAtomicPropositionEvaluator(ExplicitTransitionRelation transitionRelation) {
        this.transitionRelation = transitionRelation;
    }

    /**
     * Registers a list of propositions with the analysis engine. This causes an internal indexation of
     * the result of propositions. The result is a valuation: a boolean array, with a boolean value for
     * each registered propositions.
     *
     * @param atomicPropositions a set of atomic propositions describing the desired property that some
     *                           configurations of the system could satisfy
     * @return a list of indices representing the position for each of the processed values in the
     * evaluation array
     */
    @Override
    public int[] registerAtomicPropositions(String[] atomicPropositions) throws Exception {
        int[] indexes = new int[atomicPropositions.length];

        // create a list with room for the registered propositions
        testers = new ArrayList<>(atomicPropositions.length);
        // Each registration replaces the previous set, so indices start again from 0.
        this.atomicPropositions.clear();

        for (int i = 0; i < atomicPropositions.length; i++) {
            String proposition = atomicPropositions[i];

            // if the proposition has not been registered yet, do so, return assigned index
            int index = this.atomicPropositions.indexOf(proposition);
            // Duplicates share one slot and one tester. For example, ["x == 1", "y == 2", "x ==
            // 1"] returns [0, 1, 0] and builds two testers.
            if (index < 0) {

                // we register a new position, up next, at the end of the list of atomic propositions
                indexes[i] = this.atomicPropositions.size();
                // This list and testers must grow together so that position k in both refers to
                // the same proposition.
                this.atomicPropositions.add(proposition);
                // parse the atomic proposition code, create an evaluation tester object
                EqualityCondition tester = parse(atomicPropositions[i]);
                // there is an evaluation tester for every distinct atomic proposition
                testers.add(tester);
            } else {
                indexes[i] = index;
            }
        }
        // return the indexation array
        return indexes;
    }

    /**
     * Evaluates all registered atomic propositions on any given configuration. Every position of the
     * result array matches every position of the list of propositions that was registered with the
     * {@link #registerAtomicPropositions(String[])} method.
     *
     * @param configuration the configuration in which the atomic propositions are to be evaluated
     * @return a boolean value for each evaluated atomic proposition
     */
    @Override
    public boolean[] getAtomicPropositionValuations(ExplicitConfiguration configuration) {
        // The array has one entry per distinct proposition, which can be fewer than were passed
        // in; callers reach each entry through the indexes returned at registration. A variable
        // name missing from program.variables gives null, and unboxing it throws
        // NullPointerException.
        boolean[] valuation = new boolean[testers.size()];

        // for each registered atomic proposition, retrieve its valuation in the given configuration
        for (int i = 0; i < testers.size(); i++) {
            // the proposition holds when the variable's value in the configuration equals the expected value
            valuation[i] = configuration.values[transitionRelation.program.variables.get(testers.get(i).variable)] == testers.get(i).value;
        }

        // return the evaluation array
        return valuation;
    }

    /**
     * Needs at least three whitespace-separated tokens. For example, "x == 3" gives variable "x"
     * and value 3. "x==3" is a single token, so it throws NoSuchElementException. A non-integer
     * value throws NumberFormatException, and extra tokens are ignored.
     */
    public EqualityCondition parse(String code) {
        EqualityCondition condition = new EqualityCondition();
        StringTokenizer tokenizer = new StringTokenizer(code);

        condition.variable = tokenizer.nextToken(); // first token is variable name
        // The operator token is skipped without being checked.
        tokenizer.nextToken(); // second token is ==; ignored.
        condition.value = Integer.parseInt(tokenizer.nextToken()); // third token is value
        return condition;
    }

    /**
     * Shadows the package-level EqualityCondition inside this class, so this is the type that
     * testers holds.
     */
    class EqualityCondition {
        String variable;
        int value;
    }
}
