/*
 * Text flows from getBuchiDeclaration, which parses each non-blank line, through nnf to translate,
 * which builds the automaton breadth-first from a work queue. The parser keeps its tokens, cursor
 * and current line number in fields: parseDeclaration resets the first two, getBuchiDeclaration
 * the third, and error reads the line number. translate names states with name, splits each
 * state's obligations into covers with expand, and turns a cover's literals into a guard with
 * guard. Formulas are records, so structurally equal formulas are equal keys in the sets and maps
 * that identify states.
 */
package properties.LTL.transformations;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import properties.BuchiAutomata.BuchiAutomataModel.BuchiDeclaration;
import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;
import properties.PropositionalLogic.PropositionalLogicModel.And;
import properties.PropositionalLogic.PropositionalLogicModel.Atom;
import properties.PropositionalLogic.PropositionalLogicModel.Expression;
import properties.PropositionalLogic.PropositionalLogicModel.Not;
import properties.PropositionalLogic.PropositionalLogicModel.True;

/**
 * Translates LTL declarations, "name = formula" a line, into a transition-based Büchi automaton
 * with one acceptance set that accepts exactly the words satisfying all the declared formulas.
 *
 * The formula is put in negation normal form; a tableau expands each set of obligations into
 * covers (literals that the letter must satisfy, obligations for the next position), which gives
 * an automaton with one acceptance set per until: a transition is accepting for "f U g" unless it
 * postponed "f U g". A level counter then degeneralises these sets into one.
 */
public class LTL2Buchi {
	// op is one of ap, true, false, !, X, U, R, &&, ||; atom names an ap
	record Formula(String op, String atom, Formula left, Formula right) {
	}

	/**
	 * One way to meet a state's obligations in a single step: the literals that the letter must
	 * make true, the obligations for the next state, and the untils that were put off.
	 */
	record Cover(Set<Formula> literals, Set<Formula> next, Set<Formula> postponed) {
	}

	static final Formula TRUE = new Formula("true", null, null, null);
	static final Formula FALSE = new Formula("false", null, null, null);
	/**
	 * The alternatives are tried in order: "||", a bar-quoted atom, an identifier, "[]", "<>",
	 * "&&", "->", or one of ! ( ) =. Leading whitespace is matched outside group 1.
	 */
	static final Pattern TOKEN = Pattern.compile("\\s*(\\|\\||\\|[^|]*\\||[A-Za-z_][A-Za-z0-9_]*|\\[\\]|<>|&&|->|[!()=])");
	static final Set<String> KEYWORDS = Set.of("true", "false", "X", "U", "R");
	// binary operators, from the loosest binding to the tightest
	static final String[] BINARY = { "->", "||", "&&", "R", "U" };
	/**
	 * Negation pushed through a binary operator swaps it for its dual; X needs none, and "->"
	 * never reaches nnf because the parser rewrites it.
	 */
	static final Map<String, String> DUAL = Map.of("U", "R", "R", "U", "&&", "||", "||", "&&");

	private final PrintWriter messages;
	private List<String> tokens;
	private int position;
	private int lineNumber;

	public LTL2Buchi(PrintWriter messages) {
		this.messages = messages;
	}

	/**
	 * @return the automaton of the conjunction of the formulas declared in the text
	 */
	public BuchiDeclaration getBuchiDeclaration(String ltl) {
		Formula conjunction = TRUE;
		lineNumber = 0;
		for (String line : ltl.split("\\R")) {
			lineNumber++;
			if (line.isBlank())
				continue;
			Formula declared = parseDeclaration(line);
			// Declarations nest to the left: d1, d2 and d3 give (d1 && d2) && d3; with no
			// non-blank line the result stays TRUE.
			conjunction = conjunction == TRUE ? declared : new Formula("&&", null, conjunction, declared);
		}
		return translate(nnf(conjunction, false));
	}

	Formula parseDeclaration(String line) {
		tokens = new ArrayList<>();
		position = 0;
		Matcher matcher = TOKEN.matcher(line);
		int end = 0;
		// Each token must start exactly where the last one ended, so a character that no
		// alternative matches stops with an error; trailing whitespace needs no token.
		while (end < line.length() && !line.substring(end).isBlank()) {
			if (!matcher.find(end) || matcher.start() != end)
				throw error("a formula", line.substring(end).trim());
			tokens.add(matcher.group(1));
			end = matcher.end();
		}
		String name = next();
		if (!isName(name))
			throw error("a name", name);
		expect("=");
		Formula formula = binary(0);
		// peek returns "" past the last token, so this checks that the whole line was consumed.
		expect("");
		return formula;
	}

	/**
	 * The operand comes from the next, tighter level and the right side from this same level, so
	 * operators are right-associative: a U b U c is a U (b U c), and a -> b becomes !a || b.
	 */
	Formula binary(int level) {
		if (level == BINARY.length)
			return unary();
		Formula left = binary(level + 1);
		if (!peek().equals(BINARY[level]))
			return left;
		next();
		Formula right = binary(level);
		if (BINARY[level].equals("->"))
			return new Formula("||", null, new Formula("!", null, left, null), right);
		return new Formula(BINARY[level], null, left, right);
	}

	Formula unary() {
		String token = next();
		switch (token) {
		case "!":
		case "X":
			return new Formula(token, null, unary(), null);
		case "[]":
			return new Formula("R", null, FALSE, unary());
		case "<>":
			return new Formula("U", null, TRUE, unary());
		case "true":
			return TRUE;
		case "false":
			return FALSE;
		case "(":
			Formula formula = binary(0);
			expect(")");
			return formula;
		}
		if (isName(token))
			return new Formula("ap", token, null, null);
		// A bar-quoted token becomes an atom with the bars removed: |a b| names the atom a b.
		if (token.length() > 1 && token.startsWith("|") && !token.equals("||"))
			return new Formula("ap", token.substring(1, token.length() - 1), null, null);
		throw error("a formula", token);
	}

	boolean isName(String token) {
		return token.matches("[A-Za-z_][A-Za-z0-9_]*") && !KEYWORDS.contains(token);
	}

	String peek() {
		return position < tokens.size() ? tokens.get(position) : "";
	}

	String next() {
		String token = peek();
		position++;
		return token;
	}

	void expect(String token) {
		String found = next();
		if (!found.equals(token))
			throw error(token.isEmpty() ? "the end of the line" : "'" + token + "'", found);
	}

	IllegalArgumentException error(String expected, String found) {
		String message = "line " + lineNumber + ": expected " + expected + " but found "
				+ (found.isEmpty() ? "the end of the line" : "'" + found + "'");
		// The message is printed and flushed before the exception is thrown, so it shows even if
		// the caller catches the exception.
		messages.println(message);
		messages.flush();
		return new IllegalArgumentException(message);
	}

	/**
	 * negated tells whether an odd number of negations sit above. Constants flip, atoms become "!"
	 * literals, double negations cancel, X passes the flag down, and binary operators take their
	 * dual. For example, !(a U b) gives (!a) R (!b).
	 */
	static Formula nnf(Formula formula, boolean negated) {
		switch (formula.op) {
		case "true":
		case "false":
			return formula.op.equals("true") != negated ? TRUE : FALSE;
		case "ap":
			return negated ? new Formula("!", null, formula, null) : formula;
		case "!":
			return nnf(formula.left, !negated);
		case "X":
			return new Formula("X", null, nnf(formula.left, negated), null);
		default:
			return new Formula(negated ? DUAL.get(formula.op) : formula.op, null,
					nnf(formula.left, negated), nnf(formula.right, negated));
		}
	}

	/**
	 * Collects each distinct until once, by record equality, in preorder; this order fixes the
	 * levels of the degeneralisation counter.
	 */
	static void untils(Formula formula, List<Formula> out) {
		if (formula == null)
			return;
		if (formula.op.equals("U") && !out.contains(formula))
			out.add(formula);
		untils(formula.left, out);
		untils(formula.right, out);
	}

	BuchiDeclaration translate(Formula formula) {
		List<Formula> untils = new ArrayList<>();
		untils(formula, untils);
		BuchiDeclaration automaton = new BuchiDeclaration();
		// a state is a set of obligations and the level of the degeneralisation counter
		Map<List<Object>, String> names = new HashMap<>();
		Deque<List<Object>> work = new ArrayDeque<>();
		Set<List<Object>> seen = new HashSet<>();
		automaton.initialStates.add(name(List.of(Set.of(formula), 0), names, work, automaton));
		while (!work.isEmpty()) {
			List<Object> state = work.remove();
			List<Cover> covers = new ArrayList<>();
			expand(new ArrayList<>((Set<Formula>) state.get(0)), Set.of(), Set.of(), Set.of(), covers);
			for (Cover cover : covers) {
				int level = (Integer) state.get(1);
				// The level moves past each until, in order, that this cover does not postpone;
				// reaching the end makes the transition accepting and resets the target's level to
				// 0. With untils u0 and u1, level 0 and only u1 postponed, the level stops at 1
				// and the transition is not accepting. With no untils, every transition is
				// accepting.
				while (level < untils.size() && !cover.postponed.contains(untils.get(level)))
					level++;
				boolean accepting = level == untils.size();
				String target = name(List.of(cover.next, accepting ? 0 : level), names, work, automaton);
				Expression guard = guard(cover.literals);
				// Different covers can give the same source, target, guard and flag; the
				// transition is added only the first time.
				if (seen.add(List.of(names.get(state), target, guard, accepting)))
					automaton.transitions.add(new GuardedTransition(names.get(state), target, guard, accepting));
			}
		}
		return automaton;
	}

	String name(List<Object> state, Map<List<Object>, String> names, Deque<List<Object>> work, BuchiDeclaration automaton) {
		String name = names.get(state);
		if (name == null) {
			// States are named s0, s1 and so on in discovery order, so the initial state is s0.
			name = "s" + names.size();
			names.put(state, name);
			automaton.states.add(name);
			work.add(state);
		}
		return name;
	}

	/**
	 * Adds to out each cover of the obligations in todo, given what is already chosen.
	 */
	void expand(List<Formula> todo, Set<Formula> literals, Set<Formula> next, Set<Formula> postponed, List<Cover> out) {
		if (todo.isEmpty()) {
			out.add(new Cover(literals, next, postponed));
			return;
		}
		Formula f = todo.get(0);
		List<Formula> rest = todo.subList(1, todo.size());
		switch (f.op) {
		case "true":
			expand(rest, literals, next, postponed, out);
			break;
		case "ap":
		case "!":
			Formula negation = f.op.equals("!") ? f.left : new Formula("!", null, f, null);
			if (!literals.contains(negation))
				expand(rest, plus(literals, f), next, postponed, out);
			break;
		case "X":
			expand(rest, literals, plus(next, f.left), postponed, out);
			break;
		case "&&":
			expand(push(rest, f.left, f.right), literals, next, postponed, out);
			break;
		case "||":
			expand(push(rest, f.left), literals, next, postponed, out);
			expand(push(rest, f.right), literals, next, postponed, out);
			break;
		case "U": // g, or f and postpone f U g
			expand(push(rest, f.right), literals, next, postponed, out);
			// postponed records this until so that translate's level counter sees it was put off
			// here.
			expand(push(rest, f.left), literals, plus(next, f), plus(postponed, f), out);
			break;
		case "R": // f and g, or g and f R g again
			expand(push(rest, f.left, f.right), literals, next, postponed, out);
			expand(push(rest, f.right), literals, plus(next, f), postponed, out);
			break;
		} // false has no cover
	}

	/**
	 * Each call returns a fresh copy, so sibling branches of expand never share sets.
	 */
	static Set<Formula> plus(Set<Formula> set, Formula formula) {
		Set<Formula> result = new HashSet<>(set);
		result.add(formula);
		return result;
	}

	static List<Formula> push(List<Formula> list, Formula... formulas) {
		List<Formula> result = new ArrayList<>(List.of(formulas));
		result.addAll(list);
		return result;
	}

	static Expression guard(Set<Formula> literals) {
		List<Expression> conjuncts = new ArrayList<>();
		for (Formula literal : literals)
			conjuncts.add(literal.op.equals("!") ? new Not(new Atom(literal.left.atom)) : new Atom(literal.atom));
		// Sorting on the text with "!" removed orders a and !b as if they were a and b, and keeps
		// the guard's order apart from the HashSet's iteration order.
		conjuncts.sort(Comparator.comparing(e -> e.toString().replace("!", "")));
		// With no literal the guard is True; otherwise the conjuncts nest to the left, so c0, c1,
		// c2 become And(And(c0, c1), c2).
		Expression guard = new True();
		for (int i = 0; i < conjuncts.size(); i++)
			guard = i == 0 ? conjuncts.get(0) : new And(guard, conjuncts.get(i));
		return guard;
	}
}
