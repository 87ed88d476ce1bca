/*
 * Builds Kripke–Büchi product modules. For a ".kripkebuchi" file, getRuntime reads the JSON
 * description, resolves the model path beside that file, turns all named LTL properties into one
 * Büchi automaton and combines it with the model's module from the registry. The static helpers
 * build the state-event product from a properties file, either as one supplier for a named
 * property or as a map with one supplier per property. Every path ends in product, which closes
 * both components when construction fails. isInAcceptAll tests product states against a cached set
 * of accept-all Büchi states.
 */
package obp2.language.buchikripke.runtime;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.PrintWriter;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import obp2.core.IConfiguration;
import obp2.core.IFiredTransition;
import obp2.core.registry.LanguageModuleRegistry;
import obp2.language.buchi.runtime.BuchiConfiguration;
import obp2.language.buchi.runtime.BuchiPlugin;
import obp2.language.buchi.runtime.BuchiRuntime;
import obp2.language.buchi.runtime.BuchiRuntimeView;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ILanguagePlugin;
import obp2.runtime.core.LanguageModule;

import plug.utils.Pair;

import properties.BuchiAutomata.BuchiAutomataModel.BuchiDeclaration;
import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;
import properties.BuchiAutomata.analysis.AcceptAllExtractor;
import properties.LTL.transformations.LTL2Buchi;

public class KripkeBuchiPlugin implements ILanguagePlugin<URI, KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> {
	@Override
	public String[] getExtensions() {
		return new String[] { ".kripkebuchi" };
	}

	@Override
	public String getName() {
		return "Kripke-Buchi";
	}

	@Override
	public boolean isOmegaRegular() {
		return true;
	}

	@Override
	public Function<URI, ILanguageModule<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void>> languageModuleFunction() {
		// Refers to the instance getRuntime(URI); the static overloads take other parameters.
		return this::getRuntime;
	}

	public ILanguageModule<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> getRuntime(URI modelURI) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			KripkeBuchiDescription description = mapper
					.readValue(modelURI.toURL(), KripkeBuchiDescription.class);
			Path modelPath = Paths.get(description.getModelPath());
			// A relative path is resolved against the description file's directory; e.g.
			// /a/b/x.kripkebuchi naming "m.fcr" gives /a/b/m.fcr.
			Path resolvedModelPath = modelPath.isAbsolute() ? modelPath
					: Paths.get(modelURI).getParent().resolve(modelPath);
			// Each property becomes one line "name = expression"; e.g. {p1: "[] a"} yields "p1 =
			// [] a\n", in the order of the map Jackson built.
			StringBuilder ltl = new StringBuilder();
			description.getProperties().forEach((name, expression) -> {
				ltl.append(name).append(" = ").append(expression).append("\n");
			});
			BuchiDeclaration buchiAutomaton = new LTL2Buchi(
					new PrintWriter(System.out)).getBuchiDeclaration(ltl
					.toString());
			BuchiRuntime buchiRuntime = new BuchiRuntime(buchiAutomaton);
			// Semantics come from the description, which defaults to state-event.
			return product(LanguageModuleRegistry
					.getLanguageModuleSupplier(resolvedModelPath).get(),
					new LanguageModule(buchiRuntime, null, buchiRuntime,
							new BuchiRuntimeView(), null),
							description.getSemantics());
		} catch (Exception e) {
			// Checked exceptions are wrapped because a Function cannot throw them.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Nothing is loaded until get is called, and each get builds fresh Kripke and Büchi modules.
	 */
	public static Supplier<ILanguageModule> getModelSupplier(String propertyToVerify, Path propertiesPath, Path modelPath) {
		return ()-> getRuntime(propertyToVerify, propertiesPath, modelPath);
	}

	private static ILanguageModule<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> getRuntime(String propertyToVerify, Path propertiesPath,Path modelPath) {
		try {
			ILanguageModule buchi = BuchiPlugin.getLanguageModule(propertiesPath,propertyToVerify);
			ILanguageModule kripke = LanguageModuleRegistry.getLanguageModule(modelPath);
			return product(kripke, buchi, KripkeBuchiLanguageModule.Semantics.SE_KRIPKE_TBA);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Supplier<ILanguageModule> getModelSupplier(String propertyToVerify, Path propertiesPath, Supplier<ILanguageModule> modelSupplier) {
		return ()-> getRuntime(propertyToVerify, propertiesPath, modelSupplier);
	}

	private static ILanguageModule<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> getRuntime(String propertyToVerify, Path propertiesPath, Supplier<ILanguageModule> modelSupplier) {
		try {
			ILanguageModule buchi = BuchiPlugin.getLanguageModule(propertiesPath, propertyToVerify);
			ILanguageModule kripke = modelSupplier.get();
			return product(kripke, buchi, KripkeBuchiLanguageModule.Semantics.SE_KRIPKE_TBA);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The Kripke supplier is looked up once; each entry's supplier builds a new product from fresh
	 * component modules on every get.
	 */
	public static Map<String, Supplier<ILanguageModule>> getLanguageModuleSupplierMap(Path modelPath, Path propertiesPath) {
		try {
			Supplier<ILanguageModule> kripkeSupplier = LanguageModuleRegistry.getLanguageModuleSupplier(modelPath);
			Map<String, Supplier<ILanguageModule>> buchiModuleSupplierMap = BuchiPlugin.getLanguageModuleSupplierMap(propertiesPath);
			// LinkedHashMap keeps the property order given by BuchiPlugin's map.
			Map<String, Supplier<ILanguageModule>> moduleSupplierMap = new LinkedHashMap<>();
			for(Map.Entry<String, Supplier<ILanguageModule>> entry: buchiModuleSupplierMap.entrySet()){
				moduleSupplierMap.put(entry.getKey(),()->{
					try {
						return product(kripkeSupplier.get(), entry.getValue().get(),
								KripkeBuchiLanguageModule.Semantics.SE_KRIPKE_TBA);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
			}
			return moduleSupplierMap;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the product; when that fails, the component modules given to it are closed.
	 */
	static KripkeBuchiLanguageModule product(ILanguageModule kripke, ILanguageModule buchi, KripkeBuchiLanguageModule.Semantics semantics) throws Exception {
		try {
			return new KripkeBuchiLanguageModule(kripke, buchi, semantics);
		} catch (Exception e) {
			kripke.close();
			buchi.close();
			// The original exception is rethrown after both closes; if a close itself throws, that
			// exception propagates instead.
			throw e;
		}
	}

	public static BuchiDeclaration getBuchiDeclaration(KripkeBuchiLanguageModule module){
		// The cast holds when the Büchi component's transition relation is a BuchiRuntime, as the
		// builders in this class make it.
		return ((BuchiRuntime)module.buchi.getTransitionRelation()).buchiAutomaton;
	}

	public static boolean isInAcceptAll(Object inConfiguration, Object inModule, Set<Object> ioAcceptAllSet){
		KripkeBuchiConfiguration iConfiguration = (KripkeBuchiConfiguration) inConfiguration;
		KripkeBuchiLanguageModule iModule = (KripkeBuchiLanguageModule) inModule;
		// An empty set means not yet computed: the first call fills it and later calls reuse it,
		// so one set must serve only modules with the same automaton; an empty extraction is
		// recomputed each call.
		if(ioAcceptAllSet.isEmpty()) {
			ioAcceptAllSet.addAll(AcceptAllExtractor.acceptAllSet(getBuchiDeclaration(iModule)));
		}

		// Membership is tested on the automaton state inside the product's Büchi configuration,
		// not on the product configuration.
		return ioAcceptAllSet.contains(((BuchiConfiguration)iConfiguration.buchiState).buchiState);
	}
}
