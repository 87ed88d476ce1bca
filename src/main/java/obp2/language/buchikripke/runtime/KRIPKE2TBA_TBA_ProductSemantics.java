/*
 * Builds the synchronous product of a Kripke model and a Büchi automaton as a transition relation
 * over KripkeBuchiConfiguration. An initial product state holds only a Büchi state, so its first
 * step moves the Kripke side into each Kripke initial configuration. Later steps fire each enabled
 * Kripke transition. For each Kripke target, that target's atomic-proposition valuation is loaded
 * into the module's shared apValuationEvaluator, and only the Büchi transitions whose guards hold
 * for it are paired with the Kripke move. fireOneTransition then applies such a pair, and a Kripke
 * state with no enabled transition gets a stuttering self loop so the product still has a
 * successor.
 */
package obp2.language.buchikripke.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import obp2.core.IBuchiConfiguration;
import obp2.core.IConfiguration;
import obp2.core.IFiredTransition;
import obp2.core.defaults.FiredTransition;
import obp2.runtime.core.IAtomicPropositionsEvaluator;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.defaults.DefaultLanguageService;

import plug.utils.Pair;

import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;

public class KRIPKE2TBA_TBA_ProductSemantics extends
		DefaultLanguageService<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void>
		implements
		ITransitionRelation<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> {

	public KRIPKE2TBA_TBA_ProductSemantics(KripkeBuchiLanguageModule languageModule){
		setModule(languageModule);
	}

	/**
	 * Fetched through the module on every call; the raw type means results are used unchecked.
	 */
	protected ITransitionRelation getKripkeTransitionRelation() {
		return ((KripkeBuchiLanguageModule) getModule()).kripke
				.getTransitionRelation();
	}

	protected ITransitionRelation getBuchiTransitionRelation() {
		return ((KripkeBuchiLanguageModule) getModule()).buchi
				.getTransitionRelation();
	}

	@Override
	public Set<KripkeBuchiConfiguration> initialConfigurations() {
		Set<? extends IBuchiConfiguration> buchiInitialSet = getBuchiTransitionRelation()
				.initialConfigurations();
		Set<KripkeBuchiConfiguration> result = new HashSet<>();
		for (IBuchiConfiguration b : buchiInitialSet) {
			KripkeBuchiConfiguration kbc = new KripkeBuchiConfiguration();
			// A null Kripke part marks a product state that has not taken its first step;
			// fireableTransitionsFrom tests exactly this.
			kbc.kripke = null;
			kbc.buchiState = b;
			result.add(kbc);
		}
		return result;
	}

	@Override
	public Collection<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>> fireableTransitionsFrom(
			KripkeBuchiConfiguration source) {
		Collection<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>> fireables = new ArrayList<>();

		// The action passed here is null, which KripkeBuchiRuntimeView shows as the Büchi initial
		// transition.
		if (source.kripke == null) {
			// no Kripke state yet: synchronize with the Kripke initial configurations
			getKripkeBuchiSynchronousTransitions(source,
					getKripkeTransitionRelation().initialConfigurations(),
					null, fireables);
			return fireables;
		}

		Collection<Object> fireableTransitions = getKripkeTransitionRelation()
				.fireableTransitionsFrom(source.kripke);
		// The count starts at all fireables and drops for each one found disabled; e.g. 3
		// fireables that all fire to null under blocking semantics leave 0, which adds the self
		// loop below.
		int numberOfFireableTransitions = fireableTransitions.size();
		for (Object kripkeFireable : fireableTransitions) {
			IFiredTransition<IConfiguration, ?, ?> kripkeTransition = getKripkeTransitionRelation()
					.fireOneTransition(source.kripke, kripkeFireable);
			// A null result counts as disabled only when the Kripke relation reports blocking
			// transitions.
			if (kripkeTransition == null
					&& getKripkeTransitionRelation().hasBlockingTransitions()) {
				--numberOfFireableTransitions;
				continue;// the transition was not enabled
			}
			// Each target of the Kripke transition becomes its own product candidate, paired with
			// every matching Büchi transition.
			getKripkeBuchiSynchronousTransitions(source,
					kripkeTransition.getTargets(),
					kripkeTransition.getAction(), fireables);
		}

		// This also holds when the Kripke relation returns no fireables at all; the self loop
		// keeps source.kripke as its target and carries the stuttering marker as its action.
		if (numberOfFireableTransitions == 0) {
			// apply self loop:
			getKripkeBuchiSynchronousTransitions(source,
					Collections.singleton(source.kripke),
					StutteringTransition.instance, fireables);
		}
		return fireables;

	}

	// marker action for the self loop added when the Kripke state has no enabled transition
	public static class StutteringTransition {
		/**
		 * One shared marker; KripkeBuchiRuntimeView recognises it with instanceof.
		 */
		public static StutteringTransition instance = new StutteringTransition();
	}

	@Override
	public IFiredTransition<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> fireOneTransition(
			KripkeBuchiConfiguration source,
			Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition> transition) {
		// The copy gets both components overwritten; the Kripke target is the first target of the
		// pair's Kripke part, which the helper below builds from one target each.
		KripkeBuchiConfiguration myNewState = source.createCopy();
		myNewState.kripke = transition.a.getTargets().iterator().next();
		// The guard of transition.b was already checked when the pair was built, so only the Büchi
		// target is taken from firing it again from the source Büchi state.
		IFiredTransition<? extends IBuchiConfiguration, ?, ?> buchiTransition = getBuchiTransitionRelation()
				.fireOneTransition(source.buchiState, transition.b);
		myNewState.buchiState = buchiTransition.getTarget(0);
		return new FiredTransition(source, myNewState, transition);
	}

	/**
	 * Appends to outFireables one pair per Kripke target and satisfied Büchi guard; the pair's
	 * Kripke part runs from source.kripke to that target with the given action (null, a Kripke
	 * action, or the stuttering marker).
	 */
	void getKripkeBuchiSynchronousTransitions(
			KripkeBuchiConfiguration source,
			Collection<IConfiguration> kripkeTargets,
			Object kripkeFireable,
			Collection<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>> outFireables) {
		IAtomicPropositionsEvaluator kripkeEvaluator = ((KripkeBuchiLanguageModule) getModule()).kripke
				.getAtomicPropositionEvaluator();
		for (IConfiguration target : kripkeTargets) {
			// The lock spans setting the valuation and evaluating every guard for this target, so
			// another thread sharing the module cannot swap the valuation mid-evaluation.
			synchronized (((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator) {
				((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator.setValuation(kripkeEvaluator.getAtomicPropositionValuations(target));
				Collection<GuardedTransition> buchiTransitions = getBuchiTransitionRelation()
						.fireableTransitionsFrom(source.buchiState);
				for (GuardedTransition transition : buchiTransitions) {
					// buchiEvaluator uses apValuationEvaluator as its default evaluator, so each
					// guard reads the valuation set just above.
					if (((KripkeBuchiLanguageModule) getModule()).buchiEvaluator.evaluate(transition
							.getGuard()))
						outFireables.add(new Pair<>(
								new FiredTransition(source.kripke, target,
										kripkeFireable), transition));
				}
			}
		}
	}
}
