/*
 * Serves a Büchi automaton both as a transition relation and as a source of atomic propositions.
 * Initial configurations are built from the automaton's initial state names, and fireables are
 * found by matching each transition's source name. Firing returns one new configuration for the
 * target name without reading the guard. getAtomicPropositions walks every guard through addAtoms.
 */
package obp2.language.buchi.runtime;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import obp2.core.IFiredTransition;
import obp2.core.defaults.FiredTransition;
import obp2.runtime.core.IAtomicPropositionsProvider;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.defaults.DefaultLanguageService;

import properties.BuchiAutomata.BuchiAutomataModel.BuchiDeclaration;
import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;
import properties.PropositionalLogic.PropositionalLogicModel.And;
import properties.PropositionalLogic.PropositionalLogicModel.Atom;
import properties.PropositionalLogic.PropositionalLogicModel.Expression;
import properties.PropositionalLogic.PropositionalLogicModel.Not;
import properties.PropositionalLogic.PropositionalLogicModel.Or;

/**
 * The transition relation of a Büchi automaton. A state's fireables are all its transitions: the
 * product checks their guards. Its atomic propositions are the atoms of the guards.
 */
public class BuchiRuntime extends DefaultLanguageService<BuchiConfiguration, GuardedTransition, Void>
		implements ITransitionRelation<BuchiConfiguration, GuardedTransition, Void>, IAtomicPropositionsProvider {
	public final BuchiDeclaration buchiAutomaton;

	public BuchiRuntime(BuchiDeclaration buchiAutomaton) {
		this.buchiAutomaton = buchiAutomaton;
	}

	@Override
	public Set<BuchiConfiguration> initialConfigurations() {
		// The LinkedHashSet keeps the declared order of the initial states.
		Set<BuchiConfiguration> result = new LinkedHashSet<>();
		for (String state : buchiAutomaton.initialStates)
			result.add(new BuchiConfiguration(state));
		return result;
	}

	@Override
	public List<GuardedTransition> fireableTransitionsFrom(BuchiConfiguration source) {
		// Each call scans every transition and keeps declaration order; the list that
		// Stream.toList returns is unmodifiable.
		return buchiAutomaton.transitions.stream().filter(t -> t.source.equals(source.buchiState)).toList();
	}

	@Override
	public IFiredTransition<BuchiConfiguration, GuardedTransition, Void> fireOneTransition(BuchiConfiguration source,
			GuardedTransition transition) {
		// This never returns null, so no fireable of this relation is skipped as disabled.
		return new FiredTransition<>(source, new BuchiConfiguration(transition.target), transition);
	}

	@Override
	public Collection<String> getAtomicPropositions() {
		// Duplicates collapse in first-seen order: guards a && !b and b give a, b.
		Set<String> atoms = new LinkedHashSet<>();
		for (GuardedTransition transition : buchiAutomaton.transitions)
			addAtoms(transition.getGuard(), atoms);
		return atoms;
	}

	/**
	 * Any expression that is none of Atom, Not, And or Or contributes no atom.
	 */
	static void addAtoms(Expression expression, Set<String> atoms) {
		if (expression instanceof Atom atom)
			atoms.add(atom.name());
		else if (expression instanceof Not not)
			addAtoms(not.operand(), atoms);
		else if (expression instanceof And and) {
			addAtoms(and.left(), atoms);
			addAtoms(and.right(), atoms);
		} else if (expression instanceof Or or) {
			addAtoms(or.left(), atoms);
			addAtoms(or.right(), atoms);
		}
	}
}
