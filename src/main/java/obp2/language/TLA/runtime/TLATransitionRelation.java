/*
 * Drives TLC's Tool as a transition relation. initialConfigurations checks the spec's assumptions,
 * then returns the initial states that are good and in the model. fireableTransitionsFrom asks the
 * Tool for each action's successors from a state and keeps the actions that yield any, paired with
 * those successors. fireOneTransition then filters those precomputed successors into target
 * configurations. Both public fields must be set before any of these methods run.
 */
package obp2.language.TLA.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obp2.core.IFiredTransition;
import obp2.core.defaults.FiredTransition;
import obp2.runtime.core.IConcurrentTransitionRelation;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.defaults.DefaultLanguageService;

import plug.utils.Pair;

import tla2sany.semantic.ExprNode;

import tlc2.output.EC;
import tlc2.output.MP;
import tlc2.tool.Action;
import tlc2.tool.StateVec;
import tlc2.tool.TLCState;
import tlc2.tool.Tool;

public class TLATransitionRelation
		extends
		DefaultLanguageService<TLAConfiguration, Pair<Action, StateVec>, Void>
		implements
		ITransitionRelation<TLAConfiguration, Pair<Action, StateVec>, Void>,
		IConcurrentTransitionRelation<TLATransitionRelation, TLAConfiguration, Pair<Action, StateVec>, Void> {

	public Tool tool;
	public Action[] actions;

	/**
	 * assumps and isAxiom are read in parallel by index, and axioms are skipped. The first false
	 * or throwing assumption prints a TLC error and returns false. No assumptions yields true.
	 */
	public boolean checkAssumptions() {
		ExprNode[] assumps = tool.getAssumptions();
		boolean[] isAxiom = tool.getAssumptionIsAxiom();

		for (int i = 0; i < assumps.length; i++) {
			try {
				if (isAxiom[i] || tool.isValid(assumps[i]))
					continue;
				MP.printError(EC.TLC_ASSUMPTION_FALSE, assumps[i].toString());
				return false;
			} catch (Exception e) {
				MP.printError(EC.TLC_ASSUMPTION_EVALUATION_ERROR, new String[] {
						assumps[i].toString(), e.getMessage() });
				return false;
			}
		}
		return true; // Assumptions are ok
	}

	public Set<TLAConfiguration> initialConfigurations() {
		// If the assumptions fail, the result is empty and exploration has no starting point.
		if (!checkAssumptions()) {
			return Collections.emptySet();
		}
		StateVec theInitStates = tool.getInitStates();
		Set<TLAConfiguration> result = new HashSet<>();
		for (int i = 0; i < theInitStates.size(); i++) {
			TLCState currentState = theInitStates.elementAt(i);
			// One bad initial state discards the whole set, including good states already
			// collected. States outside the model are dropped silently.
			if (tool.isGoodState(currentState)) {
				if (tool.isInModel(currentState)) {
					TLAConfiguration config = new TLAConfiguration();
					config.state = currentState;
					result.add(config);
				}
			} else {
				MP.printError(EC.TLC_INITIAL_STATE, currentState.toString());
				return Collections.emptySet();
			}
		}
		return result;
	}

	public List<Pair<Action, StateVec>> fireableTransitionsFrom(
			TLAConfiguration configuration) {
		List<Pair<Action, StateVec>> fireables = new ArrayList<>();
		for (Action currentAction : actions) {
			// Successors are computed once per action here. fireOneTransition reuses this StateVec
			// rather than recomputing it, so a pair must only be fired from the configuration it
			// came from.
			StateVec nextStates = tool.getNextStates(currentAction,
					configuration.state);
			if (!nextStates.empty())
				fireables
						.add(new Pair<Action, StateVec>(currentAction,
								nextStates));
		}
		return fireables;
	}

	public IFiredTransition<TLAConfiguration, Pair<Action, StateVec>, Void> fireOneTransition(
			TLAConfiguration source, Pair<Action, StateVec> fireable) {
		// Duplicate successor states collapse into one target through TLAConfiguration's equals
		// and hashCode.
		Set<TLAConfiguration> reachedTargets = new HashSet<>(fireable.b.size());
		for (int stateID = 0; stateID < fireable.b.size(); stateID++) {
			TLCState nextState = fireable.b.elementAt(stateID);
			if (tool.isGoodState(nextState)) {
				// A successor is kept only if it is in the model and passes isInActions with the
				// source state. A state that is not good prints an error and makes the method
				// return null instead of a transition.
				boolean inModel = tool.isInModel(nextState)
						&& tool.isInActions(source.state, nextState);
				if (inModel) {
					TLAConfiguration config = new TLAConfiguration();
					config.state = nextState;
					reachedTargets.add(config);
				}
			} else {
				MP.printError(EC.TLC_INITIAL_STATE, nextState.toString());
				return null;
			}
		}
		return new FiredTransition<TLAConfiguration, Pair<Action, StateVec>, Void>(
				source, reachedTargets, fireable, null);
	}

	@Override
	public TLATransitionRelation createCopy() {
		TLATransitionRelation runtime = new TLATransitionRelation();
		runtime.tool = tool;
		runtime.actions = tool.getActions();
		return runtime;
	}

}
