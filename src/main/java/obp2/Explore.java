/*
 * Explores each file named on the command line breadth-first through the module that its plug-in
 * builds. number gives each configuration not seen before the next integer, prints it as an
 * indented tree and queues it. The loop takes configurations from the queue, fires each of their
 * fireables and prints one line per reached target. Once the queue is empty it prints the counts
 * and, when the plug-in is omega-regular, a yes or no from KripkeBuchiPlugin.isInAcceptAll over
 * the numbered configurations.
 */
package obp2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import obp2.core.IFiredTransition;
import obp2.core.registry.LanguageModuleRegistry;
import obp2.language.buchikripke.runtime.KripkeBuchiPlugin;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ITransitionRelation;
import obp2.runtime.core.ITreeProjector;
import obp2.runtime.core.TreeItem;

/**
 * Explores each given file breadth-first through the language module that its plug-in builds,
 * printing every configuration, every transition and the counts, and for a Büchi product whether
 * it reached an accept-all state.
 */
public class Explore {

	public static void main(String[] args) throws Exception {
		for (String file : args)
			explore(Paths.get(file));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void explore(Path file) throws Exception {
		// The try-with-resources closes the module even when exploring throws.
		try (ILanguageModule module = LanguageModuleRegistry.getLanguageModule(file)) {
			ITransitionRelation relation = module.getTransitionRelation();
			ITreeProjector projector = module.getTreeProjector();
			// numbers is also the visited set: configurations are compared with equals and
			// hashCode, so one reached along two paths keeps its first number.
			Map<Object, Integer> numbers = new HashMap<>();
			Queue<Object> queue = new ArrayDeque<>();
			int transitions = 0;
			for (Object initial : relation.initialConfigurations())
				number(initial, numbers, queue, projector);
			while (!queue.isEmpty()) {
				Object source = queue.remove();
				for (Object fireable : relation.fireableTransitionsFrom(source)) {
					IFiredTransition fired = relation.fireOneTransition(source, fireable);
					// A fireable that turns out not to be enabled is skipped without printing or
					// counting.
					if (fired == null)
						continue;
					String label = projector.projectFireable(fireable).name.replace('\n', ' ');
					for (Object target : fired.getTargets()) {
						int targetNumber = number(target, numbers, queue, projector);
						System.out.println("#" + numbers.get(source) + " -> #" + targetNumber + " : " + label);
						// This counts targets, not fireables: a firing with two targets adds two.
						transitions++;
					}
				}
			}
			System.out.println(numbers.size() + " configurations, " + transitions + " transitions");
			if (LanguageModuleRegistry.getLanguagePlugin(file).isOmegaRegular()) {
				Set<Object> acceptAll = new HashSet<>();
				boolean reached = numbers.keySet().stream()
						.anyMatch(configuration -> KripkeBuchiPlugin.isInAcceptAll(configuration, module, acceptAll));
				System.out.println("accept-all reached: " + (reached ? "yes" : "no"));
			}
		}
	}

	static int number(Object configuration, Map<Object, Integer> numbers, Queue<Object> queue, ITreeProjector projector) {
		Integer number = numbers.get(configuration);
		if (number == null) {
			// Taking the current size gives dense numbers in discovery order: the first
			// configuration is #0, the next #1.
			number = numbers.size();
			numbers.put(configuration, number);
			queue.add(configuration);
			System.out.print("#" + number + " ");
			print(projector.projectConfiguration(configuration), "");
		}
		return number;
	}

	static void print(TreeItem item, String indent) {
		System.out.println(item.name);
		for (TreeItem child : item.children) {
			System.out.print(indent + "  ");
			print(child, indent + "  ");
		}
	}
}
