/*
 * Checks the LTL-to-Büchi translation by running its automata on words of space-separated letters,
 * where an atom holds when its name occurs in the letter and "-" makes none hold. The accepts
 * helper decides acceptance of a lasso word by searching the graph of (state, position) nodes, and
 * after runs a finite word over all runs at once. Further tests check the accept-all states found
 * by AcceptAllExtractor and the messages for syntax errors.
 */
package properties;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import properties.BuchiAutomata.BuchiAutomataModel.BuchiDeclaration;
import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;
import properties.BuchiAutomata.analysis.AcceptAllExtractor;
import properties.LTL.transformations.LTL2Buchi;
import properties.PropositionalLogic.interpreter.EvaluatorSpaghetti;

class LTL2BuchiTest {

	static BuchiDeclaration automaton(String ltl) {
		// Each declaration is a "name = formula" line; the translator's printed output goes to a
		// StringWriter and is discarded.
		return new LTL2Buchi(new PrintWriter(new StringWriter())).getBuchiDeclaration(ltl);
	}

	// the transitions that read a letter (the atoms that hold, "-" for none) from a state
	static List<GuardedTransition> enabled(BuchiDeclaration automaton, String state, String letter) {
		EvaluatorSpaghetti evaluator = new EvaluatorSpaghetti();
		// Substring matching: the letter "ab" makes both a and b hold, and the letter "x==1" makes
		// the atom x==1 hold.
		evaluator.setDefaultEvaluator(letter::contains);
		return automaton.transitions.stream()
				.filter(t -> t.source.equals(state) && evaluator.evaluate(t.getGuard())).toList();
	}

	/**
	 * An empty result means no run survives the word.
	 */
	static Set<String> after(BuchiDeclaration automaton, String word) {
		Set<String> states = new HashSet<>(automaton.initialStates);
		for (String letter : word.split(" ")) {
			Set<String> next = new HashSet<>();
			for (String state : states)
				enabled(automaton, state, letter).forEach(t -> next.add(t.target));
			states = next;
		}
		return states;
	}

	/**
	 * Whether the automaton accepts the lasso word prefix loop loop loop ...: some accepting edge
	 * between nodes (state, position) lies on a cycle reachable from the start.
	 */
	static boolean accepts(String ltl, String prefix, String loop) {
		BuchiDeclaration automaton = automaton(ltl);
		// For prefix "- -" and loop "a", the word is [-, -, a] and loopStart is 2; trim keeps an
		// empty prefix from adding an empty letter.
		List<String> word = List.of((prefix + " " + loop).trim().split(" "));
		int loopStart = prefix.isEmpty() ? 0 : prefix.split(" ").length;
		Set<List<Object>> reached = reach(automaton, word, loopStart, automaton.initialStates.stream().map(s -> List.<Object>of(s, 0)).toList());
		// An accepting transition from a reachable node lies on a cycle when that node can be
		// reached again from the transition's successor.
		for (List<Object> node : reached)
			for (GuardedTransition t : enabled(automaton, (String) node.get(0), word.get((Integer) node.get(1))))
				if (t.accepting && reach(automaton, word, loopStart, List.of(successor(t, node, word, loopStart))).contains(node))
					return true;
		return false;
	}

	/**
	 * Moving past the last letter wraps to loopStart: with three letters and loopStart 2, position
	 * 2 goes to 3, which becomes 2.
	 */
	static List<Object> successor(GuardedTransition t, List<Object> node, List<String> word, int loopStart) {
		int position = (Integer) node.get(1) + 1;
		return List.of(t.target, position == word.size() ? loopStart : position);
	}

	/**
	 * Breadth-first search; positions are bounded by the word length, so the set of nodes is
	 * finite and the loop ends.
	 */
	static Set<List<Object>> reach(BuchiDeclaration automaton, List<String> word, int loopStart, List<List<Object>> from) {
		Set<List<Object>> reached = new HashSet<>(from);
		Deque<List<Object>> work = new ArrayDeque<>(from);
		while (!work.isEmpty()) {
			List<Object> node = work.remove();
			for (GuardedTransition t : enabled(automaton, (String) node.get(0), word.get((Integer) node.get(1)))) {
				List<Object> next = successor(t, node, word, loopStart);
				if (reached.add(next))
					work.add(next);
			}
		}
		return reached;
	}

	@Test
	void acceptsExactlyTheWordsThatSatisfyTheFormula() {
		assertTrue(accepts("p = <> a", "- -", "a"));
		// With no prefix and the loop "-", a never holds.
		assertFalse(accepts("p = <> a", "", "-"));
		assertTrue(accepts("p = [] a", "", "a"));
		assertFalse(accepts("p = [] a", "a -", "a"));
		assertTrue(accepts("p = a U b", "a a b", "-"));
		assertFalse(accepts("p = a U b", "", "a"));
		assertFalse(accepts("p = a U b", "-", "b"));
		assertTrue(accepts("p = [] <> a", "", "- a"));
		assertFalse(accepts("p = [] <> a", "a a", "-"));
		assertTrue(accepts("p = X a", "- a", "-"));
		assertFalse(accepts("p = X a", "a -", "a"));
		// Here no a appears before the third letter, where b fails.
		assertTrue(accepts("p = !(a R b)", "b b -", "b"));
		// The letter "ab" sets a before b first fails, so the word is rejected.
		assertFalse(accepts("p = !(a R b)", "b ab -", "-"));
		assertFalse(accepts("p = !(a R b)", "", "b"));
		assertTrue(accepts("p = |x==1| -> X b", "x==1", "b"));
		assertFalse(accepts("p = |x==1| -> X b", "x==1", "-"));
		// Accepted words satisfy both declarations: "a b" followed by "-" forever breaks [] !b,
		// and "-" forever breaks <> a.
		assertTrue(accepts("p = <> a\n\nq = [] !b", "-", "a"));
		assertFalse(accepts("p = <> a\n\nq = [] !b", "a b", "-"));
		assertFalse(accepts("p = <> a\n\nq = [] !b", "", "-"));
	}

	@Test
	void findsTheAcceptAllStates() {
		BuchiDeclaration eventually = automaton("p = <> a");
		Set<String> acceptAll = AcceptAllExtractor.acceptAllSet(eventually);
		// The initial states are not accept-all, but reading a reaches one that is.
		assertTrue(Collections.disjoint(acceptAll, eventually.initialStates));
		assertFalse(Collections.disjoint(acceptAll, after(eventually, "a")));

		BuchiDeclaration both = automaton("p = <> a && <> b");
		acceptAll = AcceptAllExtractor.acceptAllSet(both);
		// After a alone, b is still awaited, so no reached state is accept-all.
		assertTrue(Collections.disjoint(acceptAll, after(both, "a a")));
		assertFalse(Collections.disjoint(acceptAll, after(both, "a b")));

		assertTrue(AcceptAllExtractor.acceptAllSet(automaton("p = [] a")).isEmpty());
	}

	@Test
	void reportsSyntaxErrors() {
		// Messages cite the line of the declaration text and what the parser expected there.
		Exception e = assertThrows(IllegalArgumentException.class, () -> automaton("p = <> a\nq = (a U"));
		assertEquals("line 2: expected a formula but found the end of the line", e.getMessage());
		e = assertThrows(IllegalArgumentException.class, () -> automaton("p = (a || b"));
		assertEquals("line 1: expected ')' but found the end of the line", e.getMessage());
	}
}
