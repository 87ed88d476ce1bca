/*
 * Combines a Kripke module and a Büchi module into one product language module. The constructor
 * picks the product transition relation by semantics, gives each distinct Büchi atomic proposition
 * an index, registers them with the Kripke evaluator so it can value them, and makes the shared
 * valuation evaluator the default of the guard evaluator the product semantics uses. Closing
 * closes both components.
 */
package obp2.language.buchikripke.runtime;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obp2.core.IConfiguration;
import obp2.core.IFiredTransition;
import obp2.runtime.core.IAtomicPropositionsEvaluator;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.LanguageModule;

import plug.utils.Pair;

import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;
import properties.PropositionalLogic.interpreter.EvaluatorSpaghetti;
import properties.PropositionalLogic.interpreter.atom.AtomArrayValuationEvaluator;

public class KripkeBuchiLanguageModule extends
		LanguageModule<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> {

	public ILanguageModule kripke;
	public ILanguageModule buchi;
	/**
	 * JSON accepts "state-only" and "state-event" as aliases; SE_KRIPKE_TBA is marked as Jackson's
	 * default enum value.
	 */
	public static enum Semantics {
		@JsonAlias("state-only") KRIPKE2TBA_TBA,
		@JsonEnumDefaultValue @JsonAlias("state-event") SE_KRIPKE_TBA
	};
	public final EvaluatorSpaghetti buchiEvaluator = new EvaluatorSpaghetti();
	/**
	 * Mutable valuation shared by all product steps; it is overwritten for each Kripke target
	 * while locked.
	 */
	public final AtomArrayValuationEvaluator apValuationEvaluator;

	public KripkeBuchiLanguageModule(ILanguageModule kripke,
			ILanguageModule buchi, Semantics semantics) throws Exception {
		this.kripke = kripke;
		this.buchi = buchi;
		// The product semantics constructor only stores this module, so it may be created before
		// the evaluators below are wired.
		switch (semantics) {
		case KRIPKE2TBA_TBA:
			transitionRelation = new KRIPKE2TBA_TBA_ProductSemantics(this);
			break;
			case SE_KRIPKE_TBA:
			transitionRelation = new SE_KRIPKE_TBA_ProductSemantics(this);
		}

		// atoms from buchi:
		List<String> atoms = new ArrayList<>();
		Map<String, Integer> atomMap = new HashMap<>();
		// Nulls and repeats are skipped so indices are consecutive in first-seen order; e.g. [p,
		// q, p, null, r] gives p=0, q=1, r=2, and the registered array lists atoms in that same
		// order.
		int idx = 0;
		for (String atom : buchi.getAtomicPropositionsProvider()
				.getAtomicPropositions()) {
			if (atom != null && !atomMap.containsKey(atom)) {
				atomMap.put(atom, idx++);
				atoms.add(atom);
			}
		}
		IAtomicPropositionsEvaluator kripkeEvaluator = kripke
				.getAtomicPropositionEvaluator();
		kripkeEvaluator.registerAtomicPropositions(atoms.toArray(new String[0]));

		apValuationEvaluator = new AtomArrayValuationEvaluator(atomMap);
		buchiEvaluator.setDefaultEvaluator(apValuationEvaluator);
		treeProjector = new KripkeBuchiRuntimeView(this);
	}

	@Override
	public void close() throws Exception {
		kripke.close();
		buchi.close();
	}
}
