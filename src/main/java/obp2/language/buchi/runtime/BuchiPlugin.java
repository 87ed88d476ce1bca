package obp2.language.buchi.runtime;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.LanguageModule;

import properties.LTL.transformations.LTL2Buchi;

/**
 * Builds Büchi language modules from a properties file: one "name = formula" declaration a line,
 * one automaton per declared name.
 */
public class BuchiPlugin {

	public static ILanguageModule getLanguageModule(Path propertiesFile, String name) throws IOException {
		Supplier<ILanguageModule> supplier = getLanguageModuleSupplierMap(propertiesFile).get(name);
		if (supplier == null)
			throw new IllegalArgumentException("no property " + name + " in " + propertiesFile);
		return supplier.get();
	}

	/**
	 * One lazy supplier per declared name, in the file's order.
	 */
	public static Map<String, Supplier<ILanguageModule>> getLanguageModuleSupplierMap(Path propertiesFile) throws IOException {
		Map<String, Supplier<ILanguageModule>> result = new LinkedHashMap<>();
		for (String line : Files.readAllLines(propertiesFile))
			if (!line.isBlank())
				result.put(line.split("=", 2)[0].trim(), () -> {
					BuchiRuntime buchiRuntime = new BuchiRuntime(
							new LTL2Buchi(new PrintWriter(System.out)).getBuchiDeclaration(line));
					return new LanguageModule(buchiRuntime, null, buchiRuntime,
							new BuchiRuntimeView(), null);
				});
		return result;
	}
}
