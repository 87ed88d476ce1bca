/*
 * Tests the product of the explicit deadlock.json model with a Büchi automaton for "<> |x == 1|",
 * built through the registry from a .kripkebuchi description written to a temporary directory. The
 * default state-event product and the state-only product chosen by the "semantics" key are each
 * stepped with step, which fires every fireable and collects its label, while x reads the model's
 * first variable. A third test builds the products for the properties declared in
 * example/counter.ltl and checks the error for an unknown property name.
 */
package obp2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obp2.core.registry.LanguageModuleRegistry;
import obp2.language.buchikripke.runtime.KRIPKE2TBA_TBA_ProductSemantics;
import obp2.language.buchikripke.runtime.KripkeBuchiConfiguration;
import obp2.language.buchikripke.runtime.KripkeBuchiLanguageModule;
import obp2.language.buchikripke.runtime.KripkeBuchiPlugin;
import obp2.language.buchikripke.runtime.SE_KRIPKE_TBA_ProductSemantics;
import obp2.language.explicit.runtime.ExplicitConfiguration;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.TreeItem;

@SuppressWarnings({ "rawtypes", "unchecked" })
class KripkeBuchiTest {
	// Written verbatim into the JSON description, so it is made absolute.
	static final Path DEADLOCK = Paths.get("src/test/resources/deadlock.json").toAbsolutePath();
	static final Path PROPERTIES = Paths.get("example/counter.ltl");

	// The semantics fragment is spliced in just before the closing brace: "" keeps the default,
	// while ", \"semantics\": \"state-only\"" adds the key.
	static ILanguageModule product(Path directory, String semantics) throws Exception {
		Path description = directory.resolve("deadlock.kripkebuchi");
		Files.writeString(description, "{\"model\": \"" + DEADLOCK + "\", \"properties\": {\"p\": \"<> |x == 1|\"}"
				+ semantics + "}");
		return LanguageModuleRegistry.getLanguageModule(description);
	}

	// the targets of all fireables from a configuration, and the labels of these fireables
	static List<KripkeBuchiConfiguration> step(ILanguageModule module, Object source, List<String> labels) {
		// Labels and targets are appended in the same loop, so index i of both refers to the same
		// fireable; getTarget(0) keeps the first target of each fired transition.
		ITransitionRelation relation = module.getTransitionRelation();
		List<KripkeBuchiConfiguration> targets = new ArrayList<>();
		for (Object fireable : relation.fireableTransitionsFrom(source)) {
			labels.add(module.getTreeProjector().projectFireable(fireable).name);
			targets.add((KripkeBuchiConfiguration) relation.fireOneTransition(source, fireable).getTarget(0));
		}
		return targets;
	}

	static int x(KripkeBuchiConfiguration configuration) {
		// The model part of a product configuration is an ExplicitConfiguration, whose values[0]
		// is x in deadlock.json.
		return ((ExplicitConfiguration) configuration.kripke).values[0];
	}

	@Test
	void stateEventProductIsTheDefaultAndStuttersOnADeadlock(@TempDir Path directory) throws Exception {
		ILanguageModule module = product(directory, "");
		assertInstanceOf(SE_KRIPKE_TBA_ProductSemantics.class, module.getTransitionRelation());
		Set<Object> acceptAll = new HashSet<>();
		KripkeBuchiConfiguration initial = (KripkeBuchiConfiguration) module.getTransitionRelation().initialConfigurations().iterator().next();
		assertEquals(0, x(initial));
		assertFalse(KripkeBuchiPlugin.isInAcceptAll(initial, module, acceptAll));
		// The projection lists the Büchi part first, then the model part named after its file.
		assertEquals(List.of("büchi", "deadlock.json"), module.getTreeProjector().projectConfiguration(initial).children.stream()
				.map(item -> ((TreeItem) item).name).toList());

		// x == 1 holds on the target, so both the accepting and the waiting transition are taken
		List<String> labels = new ArrayList<>();
		List<KripkeBuchiConfiguration> targets = step(module, initial, labels);
		assertEquals(2, targets.size());
		// The order of the two targets is not relied on: the accepting one is found by its label,
		// the model step "to state 1", then "/\", then the Büchi guard, while the other transition
		// is guarded by true.
		int acceptingIndex = labels.get(0).startsWith("to state 1\n/\\\n[|x == 1|] -> ") ? 0 : 1;
		assertTrue(labels.get(1 - acceptingIndex).startsWith("to state 1\n/\\\n[true] -> "));
		KripkeBuchiConfiguration accepted = targets.get(acceptingIndex);
		assertEquals(1, x(accepted));
		assertTrue(KripkeBuchiPlugin.isInAcceptAll(accepted, module, acceptAll));

		// x = 1 has no successor: the product stutters, reading a valuation where no proposition
		// holds, so the waiting state can only wait
		for (KripkeBuchiConfiguration target : targets) {
			// Cleared so that each target's check sees only its own labels: each target steps
			// once, to itself, under the "Buchi stuttering" label.
			labels.clear();
			assertEquals(List.of(target), step(module, target, labels));
			assertEquals(List.of("Buchi stuttering"), labels);
		}
	}

	@Test
	void stateOnlyProductStartsBeforeTheModel(@TempDir Path directory) throws Exception {
		// The state-only semantics selects KRIPKE2TBA_TBA_ProductSemantics.
		ILanguageModule module = product(directory, ", \"semantics\": \"state-only\"");
		assertInstanceOf(KRIPKE2TBA_TBA_ProductSemantics.class, module.getTransitionRelation());
		KripkeBuchiConfiguration initial = (KripkeBuchiConfiguration) module.getTransitionRelation().initialConfigurations().iterator().next();
		// Before the first step the product has no model configuration, which the projection shows
		// as "<not present>" in the second child.
		assertNull(initial.kripke);
		assertEquals("<not present>", module.getTreeProjector().projectConfiguration(initial).children.get(1).name);

		// the first step reads x = 0, where x == 1 does not hold: only the waiting transition
		List<String> labels = new ArrayList<>();
		List<KripkeBuchiConfiguration> targets = step(module, initial, labels);
		// A single fireable, the initial transition, leads to x = 0, whose Büchi state is not in
		// the accept-all set.
		assertEquals(List.of("Buchi initial transition"), labels);
		assertEquals(0, x(targets.get(0)));
		assertFalse(KripkeBuchiPlugin.isInAcceptAll(targets.get(0), module, new HashSet<>()));
	}

	@Test
	void buildsProductsForTheDeclaredProperties() throws Exception {
		Map<String, Supplier<ILanguageModule>> suppliers = KripkeBuchiPlugin.getLanguageModuleSupplierMap(DEADLOCK, PROPERTIES);
		// Keys come out in declaration order of counter.ltl, "raised" then "cycles", as the list
		// comparison requires.
		assertEquals(List.of("raised", "cycles"), List.copyOf(suppliers.keySet()));
		ILanguageModule module = suppliers.get("cycles").get();
		assertInstanceOf(SE_KRIPKE_TBA_ProductSemantics.class, module.getTransitionRelation());
		// Apart from true, every guard of the "cycles" automaton is |x == 0|, deduplicated to a
		// single entry.
		assertEquals(List.of("|x == 0|"), List.copyOf(KripkeBuchiPlugin.getBuchiDeclaration(
				(KripkeBuchiLanguageModule) module).transitions.stream()
				.map(t -> t.getGuard().toString()).filter(g -> !g.equals("true")).distinct().toList()));

		assertNotNull(KripkeBuchiPlugin.getModelSupplier("raised", PROPERTIES, DEADLOCK).get());
		// The failure arrives as a RuntimeException whose cause names the property and the
		// properties file.
		Exception e = assertThrows(RuntimeException.class, () -> KripkeBuchiPlugin.getModelSupplier("unknown", PROPERTIES, DEADLOCK).get());
		assertEquals("no property unknown in example/counter.ltl", e.getCause().getMessage());
	}
}
