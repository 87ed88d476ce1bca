/*
 * Evaluates named atomic propositions on TLA configurations. registerAtomicPropositions drops
 * duplicate names, builds one tester per distinct name, and returns the tester index for each
 * input position. getAtomicPropositionValuations then runs the testers in that order. Until a
 * non-empty registration, valuations are empty.
 */
package tlc2.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import obp2.language.TLA.runtime.TLAConfiguration;
import obp2.language.TLA.runtime.TLATransitionRelation;
import obp2.runtime.core.IAtomicPropositionsEvaluator;
import obp2.runtime.core.defaults.DefaultLanguageService;

import plug.utils.Pair;

import tla2sany.semantic.ExprNode;
import tla2sany.semantic.OpDefNode;

import tlc2.util.Context;
import tlc2.value.BoolValue;
import tlc2.value.Value;

import util.UniqueString;

public class TLAAtomicPropositionsEvaluator extends DefaultLanguageService<TLAConfiguration, Pair<Action, StateVec>, Void>
		implements IAtomicPropositionsEvaluator<TLAConfiguration, Pair<Action, StateVec>, Void> {

	private final TLATransitionRelation transitionRelation;
	List<Predicate<TLAConfiguration>> testers;

	protected final List<String> atomicPropositions = new ArrayList<>();

	public TLAAtomicPropositionsEvaluator(TLATransitionRelation transitionRelation) {
		this.transitionRelation = transitionRelation;
	}

	/**
	 * For example, ["p","q","p"] returns [0,1,0] and builds two testers. An empty array returns
	 * early and leaves earlier testers and names in place.
	 */
	public int[] registerAtomicPropositions(String[] atomicPropositions) throws Exception {
		var indexes = new int[atomicPropositions.length];

		if (atomicPropositions.length < 1)
			return new int[0];

		testers = new ArrayList<Predicate<TLAConfiguration>>(atomicPropositions.length);
		this.atomicPropositions.clear();

		for (int i = 0; i < atomicPropositions.length; i++) {
			String proposition = atomicPropositions[i];

			var index = this.atomicPropositions.indexOf(proposition);

			if (index < 0) {
				indexes[i] = this.atomicPropositions.size();
				this.atomicPropositions.add(proposition);
			} else {
				indexes[i] = index;
				continue;
			}

			// Duplicates are found using the untrimmed string, but lookup uses the trimmed one, so
			// " p" and "p" take separate slots.
			UniqueString name = UniqueString.uniqueStringOf(atomicPropositions[i].trim());
			var node = transitionRelation.tool.defns.get(name);
			// A defined operator is evaluated; anything else is looked up as a state variable
			ExprNode body = null;
			if (node instanceof OpDefNode) {
				body = ((OpDefNode) node).getBody();
			}
			// An effectively final copy lets the lambda capture the operator body, which is null
			// when the name is not an operator definition.
			final ExprNode predicate = body;
			Predicate<TLAConfiguration> pred = c -> {
				final Value result;
				if (predicate == null) {
					result = c.state.lookup(name);
				} else {
					result = transitionRelation.tool.eval(predicate, Context.Empty, c.state);
				}
				if (result instanceof BoolValue)
					return ((BoolValue) result).val;
				// Any non-boolean result throws, including a null from the variable lookup.
				throw new RuntimeException("boolean result expected");
			};
			testers.add(pred);
		}

		return indexes;
	}

	@Override
	public boolean[] getAtomicPropositionValuations(final TLAConfiguration configuration) {
		if (testers == null || testers.size() < 1)
			return new boolean[0];

		// Slot i matches the index handed out at registration.
		final var result = new boolean[this.testers.size()];

		for (int i = 0; i < testers.size(); i++) {
			result[i] = testers.get(i).test(configuration);
		}

		return result;
	}
}
