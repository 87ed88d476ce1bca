package obp2.runtime.core;

public interface IAtomicPropositionsEvaluator<C, A, P> {
	/**
	 * @return for each proposition, the index of its value in the valuations
	 */
	int[] registerAtomicPropositions(String[] atomicPropositions) throws Exception;

	boolean[] getAtomicPropositionValuations(C configuration);

	/**
	 * The valuation of a step, for state-event semantics: the target's, unless a language
	 * overrides it.
	 */
	default boolean[] getAtomicPropositionValuations(C source, A fireable, P payload, C target) {
		return getAtomicPropositionValuations(target);
	}
}
