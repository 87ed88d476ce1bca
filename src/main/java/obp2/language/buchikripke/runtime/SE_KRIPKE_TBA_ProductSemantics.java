/*
 * Builds the synchronous product of a Kripke structure and a transition-based Büchi automaton,
 * both reached through the owning KripkeBuchiLanguageModule. Product states pair a Kripke
 * configuration with a Büchi state, and initial states are every combination of the two initial
 * sets. Each Kripke step is paired with the Büchi transitions whose guards hold for the
 * atomic-proposition valuation of that step. When no Kripke step yields a target, the product
 * stutters on the current Kripke state. fireOneTransition then advances both components of a pair
 * chosen from fireableTransitionsFrom.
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

/**
 * Product transitions are pairs of a single-target Kripke fired transition and the Büchi guarded
 * transition it synchronizes with.
 */
public class SE_KRIPKE_TBA_ProductSemantics extends DefaultLanguageService<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> implements ITransitionRelation<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void>{
	/**
	 * When true, the valuation handed to the Büchi guards gains an extra deadlock proposition at
	 * index 0, shifting the Kripke propositions up by one.
	 */
	boolean hasDeadlockAP = false;
	
	public SE_KRIPKE_TBA_ProductSemantics(KripkeBuchiLanguageModule languageModule) {
		setModule(languageModule);
	}
	
	protected ITransitionRelation<IConfiguration, Object, ?> getKripkeTransitionRelation() {
		return ((KripkeBuchiLanguageModule) getModule()).kripke.getTransitionRelation();
	}
	protected ITransitionRelation<IBuchiConfiguration, GuardedTransition, ?> getBuchiTransitionRelation() {
		return ((KripkeBuchiLanguageModule) getModule()).buchi.getTransitionRelation();
	}
	@Override
	public Set<KripkeBuchiConfiguration> initialConfigurations() {
		Set<KripkeBuchiConfiguration> result = new HashSet<KripkeBuchiConfiguration>();
		// Cartesian product: 2 Kripke initial states and 3 Büchi initial states give up to 6
		// product states, fewer if the set merges equal configurations.
		for(IConfiguration cKripke : getKripkeTransitionRelation().initialConfigurations())
			for (IBuchiConfiguration cBuchi : getBuchiTransitionRelation().initialConfigurations()) {
				KripkeBuchiConfiguration kbc = new KripkeBuchiConfiguration();
				kbc.kripke = cKripke;
				kbc.buchiState = cBuchi;
				result.add(kbc);
			}
		return result;
	}

	@Override
	public Collection<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>> fireableTransitionsFrom(KripkeBuchiConfiguration source) {
		Collection<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>> synchronousFireables = new ArrayList<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>>();
		Collection<Object> KFireableTransitions = getKripkeTransitionRelation().fireableTransitionsFrom(source.kripke);
		// Counts Kripke steps that still have a target; each blocked step lowers it, so 3
		// fireables with 2 blocked leave 1 and no stutter.
		int numberOfFireableTransitions = KFireableTransitions.size();
		for (Object kripkeFireable : KFireableTransitions) {
			IFiredTransition<IConfiguration, ?, ?> kripkeTransition = getKripkeTransitionRelation().fireOneTransition(source.kripke, kripkeFireable);
			// A null result, null targets or an empty target set are all treated as a blocked
			// step.
			if (kripkeTransition == null || kripkeTransition.getTargets() == null || kripkeTransition.getTargets().isEmpty()) {
				if (getKripkeTransitionRelation().hasBlockingTransitions())
					numberOfFireableTransitions--;
				else // The model does not have any blocking transitions but the method returned null/empty targets
					throw new RuntimeException("The runtime " + getKripkeTransitionRelation() + " does not have blocking transitions, yet it didn't produce a target when firing " + kripkeFireable + " in " + source.kripke);
			} else
				getKripkeBuchiSynchronousTransitions(source, kripkeTransition, synchronousFireables);
		}
		// This also covers a Kripke state with no fireable transitions at all, since the count
		// then starts at 0.
		if (numberOfFireableTransitions == 0) // no Kripke transition produced a target: stutter on the current state
			getKripkeBuchiSynchronousTransitions(source, KRIPKE2TBA_TBA_ProductSemantics.StutteringTransition.instance, synchronousFireables);
		return synchronousFireables;
	}
	
	@Override
	public IFiredTransition<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> fireOneTransition(KripkeBuchiConfiguration source, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition> transition) {
		KripkeBuchiConfiguration myNewState = source.createCopy();
		// Pairs built by getKripkeBuchiSynchronousTransitions hold exactly one target, so the
		// first target is the Kripke successor.
		myNewState.kripke = transition.a.getTargets().iterator().next();
		
		IFiredTransition<? extends IBuchiConfiguration, ? , ?> buchiTransition = 
				getBuchiTransitionRelation().fireOneTransition(source.buchiState, transition.b);
		// Takes the first Büchi target as the new Büchi state.
		myNewState.buchiState = buchiTransition.getTarget(0);
		return new FiredTransition(source, myNewState, transition);
	}

	/**
	 * Appends one pair per Kripke target and per Büchi transition whose guard holds; passing
	 * StutteringTransition.instance selects the stuttering case.
	 */
	void getKripkeBuchiSynchronousTransitions(KripkeBuchiConfiguration source, Object kripkeFiredTransition, Collection<Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>> outFireables) {
		Object kripkeFireable = null;
		Object kripkePayload = null;
		Collection<IConfiguration> kripkeTargets;
		boolean isDeadlock = false;
		if (kripkeFiredTransition == KRIPKE2TBA_TBA_ProductSemantics.StutteringTransition.instance) {
			kripkeFireable = kripkeFiredTransition;
			// Stuttering keeps the Kripke component on the source state.
			kripkeTargets = Collections.singleton(source.kripke);
			isDeadlock = true;
		} else {
			IFiredTransition<IConfiguration, Object, Object> transition = (IFiredTransition<IConfiguration, Object, Object>) kripkeFiredTransition;
			kripkeFireable = transition.getAction();
			kripkePayload = transition.getPayload();
			kripkeTargets = transition.getTargets();
		}
		IAtomicPropositionsEvaluator<IConfiguration, Object, Object> apEvaluator = ((KripkeBuchiLanguageModule) getModule()).kripke.getAtomicPropositionEvaluator();
		for (IConfiguration kripkeTarget : kripkeTargets) {
			// The lock spans both setting the valuation on the shared module evaluator and
			// evaluating the guards, so concurrent callers cannot swap in another valuation
			// between the two steps.
			synchronized (((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator) {
				if (!isDeadlock) { // If it is not deadlock transition, compute the AP information from Kripke semantics. 
					// The action argument becomes null only when the action is the same object as
					// the fired transition itself.
					boolean[] valuation = apEvaluator.getAtomicPropositionValuations(source.kripke, kripkeFireable == kripkeFiredTransition ? null : kripkeFireable, kripkePayload, kripkeTarget);
					if (!hasDeadlockAP) {
						((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator.setValuation(valuation);
					} else {
						// the deadlock AP takes the first position, followed by the Kripke valuation
						boolean[] v = new boolean[valuation.length+1];
						// In this branch isDeadlock is false, so a Kripke valuation [true, false]
						// becomes [false, true, false].
						v[0] = isDeadlock;
						System.arraycopy(valuation, 0, v, 1, valuation.length);
						((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator.setValuation(v);
					}
				} else { // Stuttering transition: all APs are false, except the deadlock AP if present
					// A new boolean array starts all false, sized to the full proposition list,
					// which already includes the deadlock slot if present.
					boolean[] valuation = new boolean[((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator.atomicPropositions.size()];
					if (hasDeadlockAP)
						valuation[0] = true;
					((KripkeBuchiLanguageModule) getModule()).apValuationEvaluator.setValuation(valuation);
				}
	
				// finds matching Buchi transitions
				Collection<GuardedTransition> buchiTransitions = getBuchiTransitionRelation().fireableTransitionsFrom(source.buchiState);
				// Every Büchi transition from the current Büchi state is checked against the same
				// valuation, so a step can pair with several Büchi transitions or with none.
				for (GuardedTransition buchiTransition : buchiTransitions)
					if (((KripkeBuchiLanguageModule) getModule()).buchiEvaluator.evaluate(buchiTransition.getGuard()))
						outFireables.add(new Pair<IFiredTransition<IConfiguration,Object, Object>, GuardedTransition>(new FiredTransition(source.kripke, kripkeTarget, kripkeFireable), buchiTransition));
			}
		}
	}
}
