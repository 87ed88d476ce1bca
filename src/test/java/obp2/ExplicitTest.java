/*
 * Exercises the explicit-state language module that the registry returns for example/counter.json.
 * It fires one transition from the initial configuration, registers and evaluates atomic
 * propositions on both configurations, and checks the tree projections of a configuration and a
 * fireable. A second test covers a JSON file that is no program, an unknown extension, and an
 * unknown proposition text.
 */
package obp2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obp2.core.IFiredTransition;
import obp2.core.registry.LanguageModuleRegistry;
import obp2.language.explicit.runtime.ExplicitConfiguration;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.TreeItem;

@SuppressWarnings({ "rawtypes", "unchecked" })
class ExplicitTest {
	static final Path COUNTER = Paths.get("example/counter.json");

	@Test
	void exploresTheCounterThroughTheRegistry() throws Exception {
		ILanguageModule module = LanguageModuleRegistry.getLanguageModule(COUNTER);
		ITransitionRelation relation = module.getTransitionRelation();
		ExplicitConfiguration initial = (ExplicitConfiguration) relation.initialConfigurations().iterator().next();
		assertArrayEquals(new int[] { 0, 0 }, initial.values);

		// getTarget(0) takes the first target of the fired transition; from x = 1 the fireables
		// are the plain integers 2 and 3.
		IFiredTransition fired = relation.fireOneTransition(initial, relation.fireableTransitionsFrom(initial).iterator().next());
		ExplicitConfiguration one = (ExplicitConfiguration) fired.getTarget(0);
		assertArrayEquals(new int[] { 1, 0 }, one.values);
		assertEquals(List.of(2, 3), relation.fireableTransitionsFrom(one));

		// The repeated text "x == 1" gets the index of its first registration, so the indexes are
		// {0, 1, 0} and each valuation holds two entries, one per distinct proposition.
		int[] indexes = module.getAtomicPropositionEvaluator()
				.registerAtomicPropositions(new String[] { "x == 1", "y == 0", "x == 1" });
		assertArrayEquals(new int[] { 0, 1, 0 }, indexes);
		// At x = 1, y = 0 both propositions hold; at the initial x = 0 only y == 0 does.
		assertArrayEquals(new boolean[] { true, true }, module.getAtomicPropositionEvaluator().getAtomicPropositionValuations(one));
		assertArrayEquals(new boolean[] { false, true }, module.getAtomicPropositionEvaluator().getAtomicPropositionValuations(initial));

		TreeItem view = module.getTreeProjector().projectConfiguration(one);
		assertEquals("counter.json", view.name);
		assertEquals(List.of("x = 1", "y = 0"), view.children.stream().map(c -> ((TreeItem) c).name).toList());
		assertEquals("to state 3", module.getTreeProjector().projectFireable(3).name);
	}

	@Test
	void rejectsWhatIsNoProgram(@TempDir Path directory) throws Exception {
		// A JSON array parses but is no program, so the registry answers null, whereas a .txt path
		// throws an exception whose message ends with the file name.
		Path notAProgram = Files.writeString(directory.resolve("list.json"), "[1, 2]");
		assertNull(LanguageModuleRegistry.getLanguageModule(notAProgram));
		assertTrue(assertThrows(IllegalArgumentException.class, () -> LanguageModuleRegistry.getLanguageModule(directory.resolve("counter.txt")))
				.getMessage().endsWith("counter.txt"));

		// A proposition must be written exactly as declared: "x==1" without spaces is not found.
		ILanguageModule module = LanguageModuleRegistry.getLanguageModule(COUNTER);
		assertThrows(NoSuchElementException.class,
				() -> module.getAtomicPropositionEvaluator().registerAtomicPropositions(new String[] { "x==1" }));
	}
}
