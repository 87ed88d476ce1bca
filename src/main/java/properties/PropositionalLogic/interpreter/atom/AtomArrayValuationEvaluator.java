package properties.PropositionalLogic.interpreter.atom;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Answers an atom from the valuation set last: the value at the atom's index.
 */
public class AtomArrayValuationEvaluator implements Predicate<String> {
	// atom -> index in the valuation
	public final Map<String, Integer> atomicPropositions;
	boolean[] valuation;

	public AtomArrayValuationEvaluator(Map<String, Integer> atomIndex) {
		this.atomicPropositions = atomIndex;
	}

	public void setValuation(boolean[] valuation) {
		this.valuation = valuation;
	}

	@Override
	public boolean test(String atom) {
		return valuation[atomicPropositions.get(atom)];
	}
}
