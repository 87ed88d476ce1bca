/*
 * Drives the TLA+ language module that the registry builds for example/Counter.tla. From the
 * single initial state x = 0 it takes the first fireable three times, reaching 1, 2 and then 0
 * again. It then registers atomic propositions by name and checks their valuations and the tree
 * projection of the record variable last. A second test checks that a spec whose assumption fails
 * yields no initial configuration.
 */
package obp2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import obp2.core.registry.LanguageModuleRegistry;
import obp2.language.TLA.runtime.TLAConfiguration;
import obp2.runtime.core.IAtomicPropositionsEvaluator;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.TreeItem;
import plug.utils.Pair;

@SuppressWarnings({ "rawtypes", "unchecked" })
class TLATest {

	@Test
	void exploresTheCounterSpecThroughTheRegistry() throws Exception {
		ILanguageModule module = LanguageModuleRegistry.getLanguageModule(Paths.get("example/Counter.tla"));
		ITransitionRelation relation = module.getTransitionRelation();
		Set<TLAConfiguration> initial = relation.initialConfigurations();
		assertEquals(1, initial.size());
		TLAConfiguration zero = initial.iterator().next();

		// from x = 0 only Up has a successor: Wrap is left out
		List<Pair> fireables = List.copyOf(relation.fireableTransitionsFrom(zero));
		assertEquals(1, fireables.size());
		// The label of a fireable cites the position of its action in the spec.
		assertTrue(module.getTreeProjector().projectFireable(fireables.get(0)).name.contains("line 12"));
		TLAConfiguration one = (TLAConfiguration) relation.fireOneTransition(zero, fireables.get(0)).getTarget(0);
		TLAConfiguration two = (TLAConfiguration) relation.fireOneTransition(one, relation.fireableTransitionsFrom(one).iterator().next()).getTarget(0);
		// From x = 2 the step wraps to 0, recorded in last as from 2 to 0.
		TLAConfiguration wrapped = (TLAConfiguration) relation.fireOneTransition(two, relation.fireableTransitionsFrom(two).iterator().next()).getTarget(0);

		IAtomicPropositionsEvaluator evaluator = module.getAtomicPropositionEvaluator();
		// Registering "x", a variable that is not boolean, makes valuation throw; registering
		// again with two names gives valuations of two entries.
		assertArrayEquals(new int[] { 0, 1, 2 }, evaluator.registerAtomicPropositions(new String[] { "AtMax", "wrapped", "x" }));
		assertThrows(RuntimeException.class, () -> evaluator.getAtomicPropositionValuations(two));
		evaluator.registerAtomicPropositions(new String[] { "AtMax", "wrapped" });
		// x = 1 satisfies neither, x = 2 gives AtMax, and after the wrap only wrapped holds.
		assertArrayEquals(new boolean[] { false, false }, evaluator.getAtomicPropositionValuations(one));
		assertArrayEquals(new boolean[] { true, false }, evaluator.getAtomicPropositionValuations(two));
		assertArrayEquals(new boolean[] { false, true }, evaluator.getAtomicPropositionValuations(wrapped));

		// The record is shown in TLA+ syntax, with one child per field written as "name = value".
		TreeItem last = module.getTreeProjector().projectConfiguration(wrapped).children.stream()
				.filter(item -> ((TreeItem) item).name.startsWith("last")).findFirst().get();
		assertEquals("last = [from |-> 2, to |-> 0]", last.name);
		assertEquals(List.of("from = 2", "to = 0"), last.children.stream().map(item -> item.name).toList());
	}

	@Test
	void aFailingAssumptionGivesNoInitialConfiguration() {
		// The module still loads; only the initial set is empty.
		ILanguageModule module = LanguageModuleRegistry.getLanguageModule(Paths.get("src/test/resources/Assume.tla"));
		assertTrue(module.getTransitionRelation().initialConfigurations().isEmpty());
	}
}
